/*
 * Plain constants naming how a comparator is displayed, with no behavior.
 */
package dataexplorer.gui.common;

public enum ComparatorMode {
	HIDDEN, BAR, DIFF_ZERO, DIFF_BASE
}
