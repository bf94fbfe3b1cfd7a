/*
 * Two plain constants, HIDDEN and INTEGRATED, carrying no data or behavior.
 */
package dataexplorer.gui.common;

public enum ExistMode {
	HIDDEN, INTEGRATED,
}
