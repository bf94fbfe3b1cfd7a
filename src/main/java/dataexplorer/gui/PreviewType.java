package dataexplorer.gui;

/**
 * Different modes for making a preview.
 * <p>
 * A preview can show nothing, the current selection, or a horizontal
 * or vertical line-up.
 * 
 */
public enum PreviewType {
    /**
     * The order of the constants fixes their ordinal values, so reordering changes anything that
     * relies on them.
     */
    NONE,
    SELECTED, LINEUP_HORIZONTAL, LINEUP_VERTICAL
}
