/*
 * Top-level window that builds the application. main reads the setting and the existing examples,
 * finishes loading them, and opens this frame maximized. The constructor creates the tab panes in
 * a fixed order. Each pane is a Common whose draw panel and side panel go into one tab titled with
 * the pane's name, and the panes reach the setting, the examples and the shared color assigner
 * through this frame.
 */
package dataexplorer.gui;

import dataexplorer.data.stats.ExistingSet;
import dataexplorer.data.stats.Setting;
import dataexplorer.gui.assignmentviewer.AVCommon;
import dataexplorer.gui.existingbars.EBCommon;
import dataexplorer.gui.mapstats.MapCommon;
import dataexplorer.gui.solutionstats.SolCommon;
import dataexplorer.gui.tradeoff.TradeoffCommon;
import dataexplorer.io.ReadData;
import dataexplorer.io.ReadExisting;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Mainframe that initiates all corresponding panels and reads the setting file.
 *  
 */
public class MainFrame extends JFrame {

    private final Setting setting;
    private final ExistingSet existings;

    private final ColorAssigner colorassigner;
    private final SolCommon solution;
    private final MapCommon maps;
    private final EBCommon exviewer;
    private final AVCommon assignViewer;
    private final JTabbedPane tabs;
    private final TradeoffCommon tradeoff;

    public MainFrame(Setting setting, ExistingSet existings) {
        // Assigned before any pane is built, because panes receive this frame and Common reads the
        // setting and examples through it.
        this.setting = setting;
        this.existings = existings;
        
        // One assigner serves all panes, so a color picked in one tab updates every component
        // related to the same object.
        colorassigner = new ColorAssigner();

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setExtendedState(JFrame.MAXIMIZED_BOTH);

        setLayout(new BorderLayout());
        
        tabs = new JTabbedPane(JTabbedPane.TOP);
        add(tabs, BorderLayout.CENTER);
        
        // Tabs appear in the order of the addCommon calls. The name is both the tab title and the
        // key that Common.requestFocus searches for, so names must be unique.
        solution = new SolCommon(this, "Metrics Matrix");
        addCommon(solution);                
        
        tradeoff = new TradeoffCommon(this, "Trade-Off Matrix");
        addCommon(tradeoff);
        
        // The examples pane exists only when at least one example was loaded; otherwise the field
        // stays null.
        if (existings.getExistings().size() > 0) {
            exviewer = new EBCommon(this, "Examples Matrix");
            addCommon(exviewer);
        } else {
            exviewer = null;
        }
        
        maps = new MapCommon(this, "Map Statistics");
        addCommon(maps);
        
        assignViewer = new AVCommon(this, "Layout Viewer");
        addCommon(assignViewer);               
    }
    
    public ColorAssigner getColorAssigner() {
        return colorassigner;
    }

    /**
     * Fits only these three panes; the trade-off and examples panes keep their view.
     */
    public void zoomToFit() {
        solution.getDraw().zoomToFit();
        maps.getDraw().zoomToFit();
        assignViewer.getDraw().zoomToFit();
    }

    public JTabbedPane getTabs() {
        return tabs;
    }

    /**
     * Get Solution tab.
     * @return 
     */
    public SolCommon getSolution() {
        return solution;
    }    
    
    public AVCommon getAssignViewer() {
        return assignViewer;
    }
    
    /**
     * Add new tab using a common. This will take both the drawpanel and the 
     * sidepanel that was initialized in the common.
     * 
     * @param comm 
     */
    private void addCommon(Common comm) {
        JPanel panel = new JPanel();
        tabs.add(comm.getName(), panel);

        // The draw panel takes the center, so it gets all the space left over by the side panel on
        // the west edge.
        panel.setLayout(new BorderLayout());
        panel.add(comm.getDraw(), BorderLayout.CENTER);
        panel.add(comm.getSide(), BorderLayout.WEST);
    }     

    public Setting getSetting() {
        return setting;
    }

    public ExistingSet getExistings() {
        return existings;
    }
    
    public static void main(String[] args) {
        Setting setting = ReadData.readSetting();
        if (setting == null) {
            System.err.println("Couldn't read setting file. Restart program...");
            return;
        }
        ExistingSet existings = ReadExisting.readExisting();
        
        // The setting is finalized first because the examples are finalized against it. When no
        // examples could be read, an empty set is used, so the frame leaves out the examples tab.
        setting.finalizeLoad();
        if (existings == null) {
            existings = new ExistingSet();
        } else {
            existings.finalizeLoad(setting);
        }
        
        MainFrame mf = new MainFrame(setting, existings);
        // Fits the panes on the first resize, once the frame has a real size. The listener then
        // removes itself, so later resizes do not re-fit.
        mf.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                mf.zoomToFit();
                mf.removeComponentListener(this);
            }
        });
        mf.setVisible(true);
    }

}
