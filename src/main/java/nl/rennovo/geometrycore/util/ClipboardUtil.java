package nl.rennovo.geometrycore.util;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

/**
 * Access to the system clipboard.
 */
public class ClipboardUtil {

    /**
     * Puts text on the system clipboard.
     *
     * @param s the text
     */
    public static void setClipboardContents(String s) {
        StringSelection selection = new StringSelection(s);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }
}
