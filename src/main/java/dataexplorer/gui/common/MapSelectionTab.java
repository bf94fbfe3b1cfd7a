/*
 * Builds the "Maps" side tab, with one checkbox and one colour button for each region map in the
 * setting, plus "All" and "None" buttons. mapOptions and mapChecks are parallel arrays, so index i
 * in each refers to the same map. Every control repaints the shared drawing after it changes
 * something, and getSelectedMaps reads the checkbox states back on demand.
 */
package dataexplorer.gui.common;

import dataexplorer.data.stats.RegionMap;
import dataexplorer.gui.Common;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import nl.rennovo.geometrycore.gui.sidepanel.SideTab;
import nl.rennovo.geometrycore.gui.sidepanel.TabbedSidePanel;

public class MapSelectionTab{

    private final Common common;
    /**
     * Its order matches mapChecks index for index; swap exchanges entries in both arrays together
     * so the pairing holds.
     */
    private final RegionMap[] mapOptions;
    private final JCheckBox[] mapChecks;

    public MapSelectionTab(Common common, TabbedSidePanel side) {
        this.common = common;

        mapOptions = common.getSetting().maps().toArray(new RegionMap[0]);

        mapChecks = new JCheckBox[mapOptions.length];

        SideTab tab = side.addTab("Maps");

        for(int i=0; i<mapOptions.length; i++){
            tab.makeCustomSplit(4, 0.6, 0.2);
            // Each checkbox starts selected, so every map is shown until the user unticks it; the
            // label is the map name in lower case.
            mapChecks[i] = tab.addCheckbox(mapOptions[i].getName().toLowerCase(), true, e->common.getDraw().repaint());
            // The empty-labelled button is registered with the colour assigner for this map;
            // clicking it hands the button itself to pickColor and then repaints.
            common.getMf().getColorAssigner().relate(mapOptions[i], tab.addButton("", e->{
                common.getMf().getColorAssigner().pickColor((JComponent) e.getSource());
                common.getDraw().repaint();
            }));
        }
        
        tab.addButton("All", e->{
            for(JCheckBox mapCheck : mapChecks){
                mapCheck.setSelected(true);
            }
            common.getDraw().repaint();
        });
        tab.addButton("None", e->{
            for(JCheckBox mapCheck : mapChecks){
                mapCheck.setSelected(false);
            }
            common.getDraw().repaint();
        });
    }
    
    /**
     * Exchanges the selection state and text of the two checkboxes together with their options, so
     * the boxes stay in place but show each other's map; an index outside the array makes this a
     * no-op.
     */
    private void swap(final int index, final int otherindex) {
        if(0 > index || index >= mapChecks.length) return;
        if(0 > otherindex || otherindex >= mapChecks.length) return;
        
        boolean selected = mapChecks[index].isSelected();
        String label = mapChecks[index].getText();
        RegionMap map = mapOptions[index];
        
        mapChecks[index].setSelected(mapChecks[otherindex].isSelected());
        mapChecks[index].setText(mapChecks[otherindex].getText());
        mapOptions[index] = mapOptions[otherindex];
        
        mapChecks[otherindex].setSelected(selected);
        mapChecks[otherindex].setText(label);
        mapOptions[otherindex] = map;
        
        common.getDraw().repaint();
    }

    /**
     * Returns a new list in array order, empty when nothing is checked.
     */
    public List<RegionMap> getSelectedMaps() {
        List<RegionMap> result = new ArrayList<>();
        for(int i=0; i<mapChecks.length; i++){
            if(mapChecks[i].isSelected()) result.add(mapOptions[i]);
        }
        return result;
    }
}
