package dataexplorer.gui;

import dataexplorer.data.stats.ExistingSet;
import dataexplorer.data.stats.Setting;

import nl.rennovo.geometrycore.geometryrendering.GeometryPanel;
import nl.rennovo.geometrycore.gui.sidepanel.TabbedSidePanel;

/**
 * Common class for main panes in the GUI.
 * <p>
 * Every main "Common" class extends this and holds the Swing components 
 * that belong to that pane: a {@link GeometryPanel} and a side panel.
 * 
 * @param <TGDP> the type of the drawpanel for this Common class.
 * @param <TTSP> the type of the side panel for this Common class.
 */
public abstract class Common<TGDP extends GeometryPanel, TTSP extends TabbedSidePanel> {
    
    private final MainFrame mf;
    private final TGDP draw;
    private final TTSP side;
    private final String name;
    
    /**
     * Set by Screenshot.make for the length of one render.
     */
    private boolean screenshot;
    
    /**
     * createDraw and createSide run from this constructor, before a subclass's own fields are
     * initialized and before name is set, so they must not depend on either.
     */
    public Common(MainFrame mf, String name) {
        this.mf = mf;
        this.draw = createDraw();
        this.side = createSide();
        this.name = name;
    }
    
    /**
     * Make a new drawpanel for this Common class. This method is called only once.
     * 
     * @return 
     */
    protected abstract TGDP createDraw();
    
    /**
     * Make a new side panel for this Common class. This method is called 
     * only once.
     * 
     * @return 
     */
    protected abstract TTSP createSide();
    
    
    /**
     * Request to this panel's tab to be active.
     */
    public void requestFocus() {
        // Tabs are found by title, so name must equal the tab's title and be unique among the
        // tabs. Without a match, the selected tab stays but the draw panel still gets focus.
        for (int i = 0; i < mf.getTabs().getTabCount(); i++) {
            if (mf.getTabs().getTitleAt(i).equals(name)) {
                mf.getTabs().setSelectedIndex(i);
                break;
            }
        }
        draw.requestFocusInWindow();
        draw.revalidate();
        draw.repaint();
    }
    
    public String getName() {
        return name;
    }

    public Setting getSetting() {
        return mf.getSetting();
    }
    
    public ExistingSet getExistings() {
        return mf.getExistings();
    }
    
    public MainFrame getMf() {
        return mf;
    }

    public TGDP getDraw() {
        return draw;
    }

    public TTSP getSide() {
        return side;
    }
    
    public void setScreenshot(boolean screenshot) {
        this.screenshot = screenshot;
    }

    public boolean isScreenshot() {
        return screenshot;
    }
}
