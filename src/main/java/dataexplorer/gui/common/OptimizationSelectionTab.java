/*
 * Builds the "Optimizations" side tab. The caller's dummy options come first, followed by every
 * non-hidden optimization from the setting, one checkbox each, with a spacer between the two
 * groups. As in the measures tab, the order_to_checks permutation sets the order
 * getSelectedOptimized returns and move changes it. Every option starts selected.
 */
package dataexplorer.gui.common;

import dataexplorer.data.stats.Optimize;
import dataexplorer.gui.Common;
import dataexplorer.gui.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;

import nl.rennovo.geometrycore.gui.sidepanel.SideTab;
import nl.rennovo.geometrycore.gui.sidepanel.TabbedSidePanel;

/**
 * Class to handle the selection modus UI for the QM analysis
 */
public class OptimizationSelectionTab{

    private final Common common;
    
    /**
     * Number of leading dummy options; it is used only to place the spacer.
     */
    private final int dummy_count;
    private final Optimize[] optimizeOptions; //option of each check, the display order is set by order_to_checks
    private final JCheckBox[] optimizeChecks;
    private final int[] order_to_checks;

    public OptimizationSelectionTab(Common common, TabbedSidePanel side, Optimize... dummies) {
        this.common = common;

        SideTab tab = side.addTab("Optimizations");
        
        List<Optimize> opts = new ArrayList<>();
        opts.addAll(Arrays.asList(dummies));
        for(Optimize opt : common.getSetting().getOptimizations()) {
            if(!opt.isHidden()) opts.add(opt);
        }

        dummy_count = dummies.length;
        optimizeOptions = opts.toArray(new Optimize[0]);
        
        optimizeChecks = new JCheckBox[optimizeOptions.length];

        order_to_checks = new int[optimizeOptions.length];
        resetOrder();

        // Setup the optimization checkboxes
        for(int i=0; i<optimizeOptions.length; i++){
            // The i > 0 guard means there is no spacer when there are no dummies; when every
            // option is a dummy, i never reaches dummy_count and no spacer is added either.
            if(i > 0 && i == dummy_count){
                tab.addSpace();
            }

            optimizeChecks[i] = tab.addCheckbox(optimizeOptions[i].getPaperName(), false, e->common.getDraw().repaint());
        }
        tab.addButton("All", e->selectAll());
        tab.addButton("None", e->selectNone());
        tab.addButton("all/nbr", e->selectAPNvalue());

        tab.addSpace(2);
        tab.addButton("Restore order", e->resetOrder());

        selectAll();
    }

    private void selectNone(){
        for(JCheckBox optimizeCheck : optimizeChecks){
            optimizeCheck.setSelected(false);
        }
        common.getDraw().repaint();
    }

    private void selectAll(){
        for(JCheckBox optimizeCheck : optimizeChecks){
            optimizeCheck.setSelected(true);
        }
        common.getDraw().repaint();
    }
    
    /**
     * Options whose getSingular is null are skipped, and matching ones are only ticked, never
     * cleared, so this adds to the current selection.
     */
    private void selectAPNvalue() {
        for(int i=0;i<optimizeChecks.length; i++){
            if(optimizeOptions[i].getSingular() != null) {
                String name = optimizeOptions[i].getSingular().toString();
                if(name.endsWith("AP") || name.endsWith("N")) optimizeChecks[i].setSelected(true);
            }
        }
        common.getDraw().repaint();
    }

    /**
     * Follows the display permutation, so the list reflects the user's current order.
     */
    public List<Optimize> getSelectedOptimized(){
        List<Optimize> result = new ArrayList<>();
        for(int i=0; i<optimizeChecks.length; i++){
            if(optimizeChecks[order_to_checks[i]].isSelected()) result.add(optimizeOptions[order_to_checks[i]]);
        }
        return result;
    }

    public void resetOrder(){
        Utils.resetPermutationOrder(order_to_checks);
        common.getDraw().repaint();
    }

    public void move(final int selected_element, final int selected_placebefore){
        Utils.movePermutationOrder(order_to_checks, selected_element, selected_placebefore, optimizeChecks);
        common.getDraw().repaint();
    }

}
