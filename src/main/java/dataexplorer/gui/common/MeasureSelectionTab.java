/*
 * Builds the "Measures" side tab. Every visible quality measure gets a row with its name and up to
 * two checkboxes, V for the plain value and N for the normalized value, and each checkbox is a
 * separate QMSelection option. Bulk-selection buttons, a MeasurementValue combo box and a "Restore
 * order" button follow the rows. order_to_checks is a permutation that decides the order
 * getSelectedMeasured returns and that move rearranges. The value options pass through
 * selectAllValue at the end of construction.
 */
package dataexplorer.gui.common;

import dataexplorer.data.stats.measures.MeasurementValue;
import dataexplorer.data.stats.measures.QualityMeasure;
import dataexplorer.gui.Common;
import dataexplorer.gui.QMSelection;
import dataexplorer.gui.Utils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import nl.rennovo.geometrycore.gui.sidepanel.SideTab;
import nl.rennovo.geometrycore.gui.sidepanel.TabbedSidePanel;

/**
 * Class to handle the selection modus UI for the QM analysis
 */
public class MeasureSelectionTab{

    private final Common common;
    private final QMSelection[] measureOptions; //option of each check, the display order is set by order_to_checks
    private final JCheckBox[] measureChecks;
    private final JComboBox valueCombo;
    /**
     * Maps display position p to an index into measureOptions and measureChecks.
     */
    private final int[] order_to_checks;

    public MeasureSelectionTab(Common common, TabbedSidePanel side) {
        this.common = common;

        SideTab tab = side.addTab("Measures");

        tab.makeCustomSplit(4, 0.6, 0.2, 0.2);

        // Header row: an empty cell over the names, then the V and N column titles.
        tab.addLabel("");
        tab.addLabel("V");
        tab.addLabel("N");

        // Collect the visible measures
        List<QualityMeasure> measures = new ArrayList<>();
        for(QualityMeasure qm: common.getSetting().getQualityMeasures()){
            if(!qm.isHidden()) measures.add(qm);
        }

        // Collect the measure options
        int cnt = 0;
        // Options are counted first so the arrays get exact sizes; a measure with both a value and
        // a normalized form counts twice.
        for(QualityMeasure qm: measures){
            if(qm.hasValue()) cnt++;
            if(qm.hasNormalized()) cnt++;
        }
        measureOptions = new QMSelection[cnt];

        measureChecks = new JCheckBox[cnt];

        order_to_checks = new int[cnt];
        resetOrder();

        // Setup the measure checkboxes
        cnt = 0;
        for(QualityMeasure qm: measures){
            tab.makeCustomSplit(4, 0.6, 0.2, 0.2);

            tab.addLabel(qm.getPaperName());

            if(qm.hasValue()){
                measureChecks[cnt] = tab.addCheckbox("", false, e->common.getDraw().repaint());
                measureOptions[cnt] = new QMSelection(qm, false);
                cnt++;
            } else{
                tab.addLabel("");
            }
            
            if(qm.hasNormalized()){
                measureChecks[cnt] = tab.addCheckbox("", false, e->common.getDraw().repaint());
                measureOptions[cnt] = new QMSelection(qm, true);
                cnt++;
            } else{
                tab.addLabel("");
            }
        }

        tab.makeCustomSplit(4, 0.6, 0.2, 0.2);
        tab.addLabel("All measures");
        tab.addButton("V", e->selectAllValue());
        tab.addButton("N", e->selectAllNorm());

        tab.makeCustomSplit(4, 0.6, 0.2, 0.2);
        tab.addLabel("No measures");
        tab.addButton("V", e->selectNoneValue());
        tab.addButton("N", e->selectNoneNorm());

        tab.makeCustomSplit(4, 0.6, 0.2, 0.2);
        tab.addLabel("all/nbr measures");
        tab.addButton("V", e->selectAPNvalue());
        tab.addButton("N", e->selectAPNnorm());

        tab.addSpace(2);
        
        valueCombo = tab.addComboBox(MeasurementValue.values(), MeasurementValue.AVERAGE, e->common.getDraw().repaint());

        tab.addSpace(2);

        tab.addButton("Restore order", e->resetOrder());

        selectAllValue();
    }

    /**
     * Clears only normalized options whose measure is not an SA, post-hoc or derived measure;
     * every other option keeps its state.
     */
    private void selectNoneNorm(){
        for(int i=0;i<measureChecks.length; i++){
            if( measureOptions[i].normalized && 
                !measureOptions[i].measure.isSAMeasure() &&
                !measureOptions[i].measure.isPostHoc() &&
                !measureOptions[i].measure.isDerived())
                measureChecks[i].setSelected(false);
        }
        common.getDraw().repaint();
    }

    /**
     * Like selectNoneNorm but for plain values, which must additionally be quality fields.
     */
    private void selectNoneValue(){
        for(int i=0;i<measureChecks.length; i++){
            if( measureOptions[i].measure.isQualityField() && 
                !measureOptions[i].normalized && 
                !measureOptions[i].measure.isSAMeasure() &&
                !measureOptions[i].measure.isPostHoc() &&
                !measureOptions[i].measure.isDerived())
                measureChecks[i].setSelected(false);
        }
        common.getDraw().repaint();
    }

    private void selectAllNorm(){
        for(int i=0;i<measureChecks.length; i++){
            if( measureOptions[i].normalized && 
                !measureOptions[i].measure.isSAMeasure() &&
                !measureOptions[i].measure.isPostHoc() &&
                !measureOptions[i].measure.isDerived()) measureChecks[i].setSelected(true);
        }
        common.getDraw().repaint();
    }

    /**
     * Also run once by the constructor, so these value options start out checked.
     */
    private void selectAllValue(){
        for(int i=0;i<measureChecks.length; i++){
            if( measureOptions[i].measure.isQualityField() && 
                !measureOptions[i].normalized && 
                !measureOptions[i].measure.isSAMeasure() &&
                !measureOptions[i].measure.isPostHoc() &&
                !measureOptions[i].measure.isDerived()) measureChecks[i].setSelected(true);
        }
        common.getDraw().repaint();
    }

    /**
     * Walks display positions through the permutation, so the result follows the user's current
     * order rather than creation order.
     */
    public List<QMSelection> getSelectedMeasured(){
        List<QMSelection> result = new ArrayList<>();
        for(int i=0; i<measureChecks.length; i++){
            if(measureChecks[order_to_checks[i]].isSelected()) result.add(measureOptions[order_to_checks[i]]);
        }
        return result;
    }

    public MeasurementValue getMeasurementValue(){
        // The combo box is raw, so the item needs a cast; it starts at AVERAGE.
        return (MeasurementValue) valueCombo.getSelectedItem();
    }

    public void resetOrder(){
        Utils.resetPermutationOrder(order_to_checks);
        common.getDraw().repaint();
    }

    /**
     * Delegates the reordering to Utils, passing the checkboxes along, then repaints with the new
     * order.
     */
    public void move(final int selected_element, final int selected_placebefore){
        Utils.movePermutationOrder(order_to_checks, selected_element, selected_placebefore, measureChecks);
        common.getDraw().repaint();
    }

    /**
     * Picks measures whose toString ends in "AP" or "N". It only ticks boxes and never clears
     * them, so it adds to the current selection, and unlike the other bulk actions it does not
     * exclude SA, post-hoc or derived measures.
     */
    private void selectAPNvalue() {
        for(int i=0;i<measureChecks.length; i++){
            String name = measureOptions[i].measure.toString();
            if( (name.endsWith("AP") || name.endsWith("N")) && 
                    !measureOptions[i].normalized) measureChecks[i].setSelected(true);
        }
        common.getDraw().repaint();
    }

    private void selectAPNnorm() {
        for(int i=0;i<measureChecks.length; i++){
            String name = measureOptions[i].measure.toString();
            if( (name.endsWith("AP") || name.endsWith("N")) &&
                        measureOptions[i].normalized) measureChecks[i].setSelected(true);
        }
        common.getDraw().repaint();
    }

}
