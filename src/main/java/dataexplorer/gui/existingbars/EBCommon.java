/*
 * Provides factories that build an EBDrawPanel and an EBSidePanel, each given this object, and a
 * shared Optimize that EBDrawPanel compares by identity to mark the column showing Existing values
 * alone.
 */
package dataexplorer.gui.existingbars;

import dataexplorer.data.stats.Optimize;
import dataexplorer.gui.Common;
import dataexplorer.gui.MainFrame;

public class EBCommon extends Common<EBDrawPanel, EBSidePanel>{
    
    public static final Optimize separatedExisting = new Optimize("[Existing]");

    public EBCommon(MainFrame mf, String name) {
        super(mf, name);
    }
    
    @Override protected EBDrawPanel createDraw() {
        return new EBDrawPanel(this);
    }

    @Override protected EBSidePanel createSide() {
        return new EBSidePanel(this);
    }
    
}
