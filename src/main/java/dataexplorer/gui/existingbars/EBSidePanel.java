/*
 * Builds the side panel that the existing-bars view reads its settings from. It holds three
 * selection tabs and an "Interact" tab of Swing controls. The getters read each control's state at
 * the moment they are called, so the drawing always reflects the current settings. Most controls
 * repaint the shared draw panel when changed. The highlight, hover and preview controls have no
 * listener, so their changes show only at the next repaint triggered elsewhere. The constructor
 * must finish addInteractTab before any getter is used, because the control fields are null until
 * then.
 */
package dataexplorer.gui.existingbars;

import dataexplorer.data.stats.Existing;
import dataexplorer.data.stats.Optimize;
import dataexplorer.data.stats.measures.MeasurementValue;
import dataexplorer.gui.PreviewType;
import dataexplorer.gui.QMSelection;
import dataexplorer.gui.common.ColorPicker;
import dataexplorer.gui.common.ComparatorColor;
import dataexplorer.gui.common.ComparatorMode;
import dataexplorer.gui.common.ExistMode;
import dataexplorer.gui.common.ExistingSelectionTab;
import dataexplorer.gui.common.MeasureSelectionTab;
import dataexplorer.gui.common.OptimizationSelectionTab;

import java.awt.Color;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JSpinner;

import nl.rennovo.geometrycore.gui.sidepanel.SideTab;
import nl.rennovo.geometrycore.gui.sidepanel.TabbedSidePanel;

public class EBSidePanel extends TabbedSidePanel {
    
    /**
     * Shared context; the listeners use it only to reach the draw panel and repaint it.
     */
    private final EBCommon common;
    
    private final MeasureSelectionTab measureSelection;
    private final OptimizationSelectionTab optimizationSelection;
    private final ExistingSelectionTab existingSelection;
    
    private JCheckBox checkHighlight;
    
    private JComboBox comboPreview;
    
    private JSpinner spinPreviewSize;
    
    private JSlider sliderSensitivity;
    
    private JCheckBox checkHoverRest;
    private JCheckBox checkHoverColumn;
    private JCheckBox checkHoverRow;
    
    private JComboBox comboComparatorMode;
    private JComboBox comboExistMode;
    private JComboBox comboComparatorColor;
    
    private ColorPicker colorFixed;
    private ColorPicker colorWorse;
    private ColorPicker colorBetter;
    private ColorPicker colorHighlight;
    private JCheckBox checkFade;
    
    private JCheckBox checkLegend;
    private JCheckBox checkBaseline;

    public EBSidePanel(EBCommon eb) {
        this.common = eb;
        
        // The optimization tab also receives the static EBCommon.separatedExisting value, which
        // the other two tabs do not get.
        optimizationSelection = new OptimizationSelectionTab(eb, this, EBCommon.separatedExisting);
        measureSelection = new MeasureSelectionTab(eb, this);
        existingSelection = new ExistingSelectionTab(eb, this);
        // Runs after the selection tabs are built and fills every control field that the getters
        // below dereference.
        addInteractTab();
        
    }
    
    public boolean isDrawHoverInColumn() {
        return checkHoverColumn.isSelected();
    }
    
    public boolean isDrawHoverInRow() {
        return checkHoverRow.isSelected();
    }
    
    public boolean isDrawHoverInRemainder() {
        return checkHoverRest.isSelected();
    }
    
    public int getSensitivity() {
        return sliderSensitivity.getValue();
    }
    
    public int getPreviewSize() {
        // The cast relies on the spinner having been created by addIntegerSpinner in
        // addInteractTab.
        return (Integer) spinPreviewSize.getValue();
    }
    
    public boolean isDrawHighlights() {
        return checkHighlight.isSelected();
    }
    
    public PreviewType getPreviewType() {
        // The cast is valid because the combo box is filled only with PreviewType.values(); the
        // same holds for the other enum combo getters.
        return (PreviewType) comboPreview.getSelectedItem();
    }
    
    public MeasurementValue getMeasurementValue() {
        return measureSelection.getMeasurementValue();
    }
    
    public List<Optimize> getSelectedOptimized() {
        return optimizationSelection.getSelectedOptimized();
    }
    
    public List<QMSelection> getSelectedMeasured() {
        return measureSelection.getSelectedMeasured();
    }
    
    public List<Existing> getSelectedExistings() {
        return existingSelection.getSelectedExistings();
    }
    
    public ExistMode getExistMode() {
        return (ExistMode) comboExistMode.getSelectedItem();
    }
    
    public ComparatorMode getComparatorMode() {
        return (ComparatorMode) comboComparatorMode.getSelectedItem();
    }
    
    public ComparatorColor getComparatorColor() {
        return (ComparatorColor) comboComparatorColor.getSelectedItem();
    }
    
    public Color getFixedColor() {
        return colorFixed.getColor();
    }
    
    public Color getHighlightColor() {
        return colorHighlight.getColor();
    }
    
    public Color getWorseColor() {
        return colorWorse.getColor();
    }
    
    public Color getBetterColor() {
        return colorBetter.getColor();
    }
    
    public boolean isFade() {
        return checkFade.isSelected();
    }
    
    public MeasureSelectionTab getMeasureSelection() {
        return measureSelection;
    }
    
    public OptimizationSelectionTab getOptimizationSelection() {
        return optimizationSelection;
    }
    
    public ExistingSelectionTab getExistingSelection() {
        return existingSelection;
    }
    
    public boolean isRenderLegend() {
        return checkLegend.isSelected();
    }
    
    public boolean isBaseline() {
        return checkBaseline.isSelected();
    }
    
    private void addInteractTab() {
        SideTab tab = addTab("Interact");
        
        comboExistMode = tab.addComboBox(ExistMode.values(), ExistMode.INTEGRATED,
                e -> common.getDraw().repaint());
        comboComparatorMode = tab.addComboBox(ComparatorMode.values(), ComparatorMode.DIFF_ZERO,
                e -> common.getDraw().repaint());
        
        comboComparatorColor = tab.addComboBox(ComparatorColor.values(), ComparatorColor.WORSE_BETTER,
                e -> common.getDraw().repaint());
        checkFade = tab.addCheckbox("Fade comparator", false,
                e -> common.getDraw().repaint());
        
        colorFixed = new ColorPicker(Color.black);
        // pick() runs before repaint so the redraw already sees the newly chosen colour; the other
        // three pickers follow the same pattern.
        colorFixed.addActionListener(e -> {
            colorFixed.pick();
            common.getDraw().repaint();
        });
        colorHighlight = new ColorPicker(Color.orange.brighter());
        colorHighlight.addActionListener(e -> {
            colorHighlight.pick();
            common.getDraw().repaint();
        });
        colorWorse = new ColorPicker(Color.red.darker());
        colorWorse.addActionListener(e -> {
            colorWorse.pick();
            common.getDraw().repaint();
        });
        colorBetter = new ColorPicker(Color.blue.brighter());
        colorBetter.addActionListener(e -> {
            colorBetter.pick();
            common.getDraw().repaint();
        });
        
        // Each makeSplit(2, 2) precedes two additions, so the Fixed/Highlight labels sit in the
        // row above their pickers, and likewise the Worse/Better labels.
        tab.makeSplit(2, 2);
        tab.addLabel("Fixed");
        tab.addLabel("Highlight");
        tab.makeSplit(2, 2);
        tab.addComponent(colorFixed);
        tab.addComponent(colorHighlight);
        tab.makeSplit(2, 2);
        tab.addLabel("Worse");
        tab.addLabel("Better");
        tab.makeSplit(2, 2);
        tab.addComponent(colorWorse);
        tab.addComponent(colorBetter);
        
        
        checkBaseline = tab.addCheckbox("Draw baseline", true,
                e -> common.getDraw().repaint());
        
        tab.addSpace(2);
        checkLegend = tab.addCheckbox("Render legend", true,
                e -> common.getDraw().repaint());
        
        tab.addSpace(2);
        // These four checkboxes pass a null listener, so toggling them triggers no repaint of its
        // own.
        checkHighlight = tab.addCheckbox("Highlight row/column", false, null);
        checkHoverRow = tab.addCheckbox("Highlight hover in row", false, null);
        checkHoverColumn = tab.addCheckbox("Highlight hover in column", true, null);
        checkHoverRest = tab.addCheckbox("Highlight hover in remainder", false, null);
        
        tab.addSpace(2);
        tab.addLabel("Preview method:");
        // Preview type and size also have no listener; the draw panel picks up their values when
        // it next queries them.
        comboPreview = tab.addComboBox(PreviewType.values(), PreviewType.LINEUP_HORIZONTAL, null);
        tab.addLabel("Preview size:");
        // Starts at 250, with a minimum of 50, a step of 50 and Integer.MAX_VALUE as the only
        // upper bound.
        spinPreviewSize = tab.addIntegerSpinner(250, 50, Integer.MAX_VALUE, 50, null);
        tab.addSpace(2);
        tab.addLabel("Shape sensitivity");
        // Ranges from 0 to 100 and starts at 5; each change repaints the view.
        sliderSensitivity = tab.addIntegerSlider(5, 0, 100, e -> common.getDraw().repaint());
    }
    
    
    
}
