/*
 * Side panel for the map view: a map selection tab plus an "Interact" tab with a legend checkbox
 * and one checkbox per summary statistic, each of which repaints the draw panel.
 */
package dataexplorer.gui.mapstats;

import dataexplorer.data.stats.RegionMap;
import dataexplorer.data.stats.measures.SummaryStat.SummaryStatField;
import dataexplorer.gui.common.MapSelectionTab;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

import nl.rennovo.geometrycore.gui.sidepanel.SideTab;
import nl.rennovo.geometrycore.gui.sidepanel.TabbedSidePanel;

public class MapSidePanel extends TabbedSidePanel {
    
    private final MapCommon common;
    
    private final MapSelectionTab mapSelection;
    
    private JCheckBox checkLegend;
    private JCheckBox checkCoeffOnly;
    
    /**
     * Parallel arrays: checksSummary[i] toggles optionsSummary[i].
     */
    private SummaryStatField[] optionsSummary;
    private JCheckBox[] checksSummary;

    public MapSidePanel(MapCommon mc) {
        this.common = mc;
        mapSelection = new MapSelectionTab(mc, this);
        addInteractTab();
    }
    
    public boolean isRenderLegend() {
        return checkLegend.isSelected();
    }
    
    /**
     * Returns the checked statistics in enum order. The list is empty when none is checked, and
     * then the draw panel draws no statistic axes.
     */
    public List<SummaryStatField> getSelectedSummaryStatFields() {
        List<SummaryStatField> result = new ArrayList<>();
        for (int i = 0; i < checksSummary.length; i++) {
            if (checksSummary[i].isSelected()) {
                result.add(optionsSummary[i]);
            }
        }
        return result;
    }

    private void addInteractTab() {
        SideTab tab = addTab("Interact");
        
        checkLegend = tab.addCheckbox("Render legend", true,
                e -> common.getDraw().repaint());
        
        optionsSummary = SummaryStatField.values();
        checksSummary = new JCheckBox[optionsSummary.length];
        for (int i = 0; i < optionsSummary.length; i++) {
            checksSummary[i] = tab.addCheckbox(optionsSummary[i].toString(), 
                    i==0, e -> common.getDraw().repaint());
        }
    }
    
    public List<RegionMap> getSelectedMaps() {
        return mapSelection.getSelectedMaps();
    }
    
}
