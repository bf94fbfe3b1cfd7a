/*
 * Side panel for the solution-statistics view: it holds four selection tabs and an "Interact" tab
 * of Swing controls. The drawing code reads the current control state through the getters. Most
 * Interact controls call repaint on common's draw panel when changed. Controls built with a null
 * listener trigger no repaint, so their new values show only on the next repaint. Each control
 * field is assigned in addInteractTab, which the constructor calls, so the getters depend on
 * construction having finished.
 */
package dataexplorer.gui.solutionstats;

import dataexplorer.data.stats.Existing;
import dataexplorer.data.stats.Optimize;
import dataexplorer.data.stats.RegionMap;
import dataexplorer.data.stats.measures.MeasurementValue;
import dataexplorer.gui.PreviewType;
import dataexplorer.gui.QMSelection;
import dataexplorer.gui.common.ExistingSelectionTab;
import dataexplorer.gui.common.MapSelectionTab;
import dataexplorer.gui.common.MeasureSelectionTab;
import dataexplorer.gui.common.OptimizationSelectionTab;
import dataexplorer.gui.common.ProfileShape;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JSpinner;

import nl.rennovo.geometrycore.gui.sidepanel.SideTab;
import nl.rennovo.geometrycore.gui.sidepanel.TabbedSidePanel;

public class SolSidePanel extends TabbedSidePanel {

    /**
     * Owning view, kept so the control listeners can reach its draw panel and repaint it.
     */
    private final SolCommon common;
    private final MeasureSelectionTab measureSelection;
    private final OptimizationSelectionTab optimizationSelection;
    private final MapSelectionTab mapSelection;
    private final ExistingSelectionTab existingSelection;

    private JCheckBox checkHighlight;
    private JComboBox comboPreview;
    private JSpinner spinPreviewSize;
    private JSlider sliderSensitivity;

    /**
     * Parallel arrays: shapeChecks[i] is the checkbox for shapeOptions[i], and both have the same
     * length.
     */
    private ProfileShape[] shapeOptions;
    private JCheckBox[] shapeChecks;
    private JSlider sliderShapeAlpha;

    private JCheckBox checkHoverRest;
    private JCheckBox checkHoverColumn;
    private JCheckBox checkHoverRow;

    private JCheckBox checkFilter;
    private JSpinner spinnerFilter;

    private JCheckBox checkLegend;
    private JCheckBox checkEquidistant;

    public SolSidePanel(SolCommon sol) {
        this.common = sol;
        this.optimizationSelection = new OptimizationSelectionTab(sol, this);
        this.measureSelection = new MeasureSelectionTab(sol, this);
        this.mapSelection = new MapSelectionTab(sol, this);
        this.existingSelection = new ExistingSelectionTab(sol, this);
        // Must stay in the constructor: every Interact control field is null until this runs, and
        // the getters dereference them without checks.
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

    public double getUnselectedShapeAlpha() {
        // Maps the 0..100 slider onto an alpha of 0.0..1.0, so the default of 25 gives 0.25.
        return sliderShapeAlpha.getValue() / 100.;
    }

    public int getSensitivity() {
        return sliderSensitivity.getValue();
    }

    public int getPreviewSize() {
        // The cast holds because addInteractTab creates this as an integer spinner: default 250,
        // minimum 50, step 50.
        return (Integer) spinPreviewSize.getValue();
    }

    public boolean isDrawHighlights() {
        return checkHighlight.isSelected();
    }

    public PreviewType getPreviewType() {
        return (PreviewType) comboPreview.getSelectedItem();
    }

    public MeasurementValue getMeasurementValue() {
        return measureSelection.getMeasurementValue();
    }

    /**
     * Returns the checked shapes in ProfileShape declaration order, or an empty list if none are
     * checked.
     */
    public List<ProfileShape> getSelectedShapes() {
        List<ProfileShape> result = new ArrayList<>();
        for (int i = 0; i < shapeChecks.length; i++) {
            if (shapeChecks[i].isSelected()) {
                result.add(shapeOptions[i]);
            }
        }
        return result;
    }

    public List<Optimize> getSelectedOptimized() {
        return optimizationSelection.getSelectedOptimized();
    }

    public List<QMSelection> getSelectedMeasured() {
        return measureSelection.getSelectedMeasured();
    }

    public List<RegionMap> getSelectedMaps() {
        return mapSelection.getSelectedMaps();
    }

    public List<Existing> getSelectedExistings() {
        return existingSelection.getSelectedExistings();
    }

    public boolean isFilter() {
        return checkFilter.isSelected();
    }

    public int getFilterPercentage() {
        // With the filter checkbox off this returns 100 whatever the spinner shows. For example, a
        // spinner at 20 yields 100 when unchecked and 20 when checked.
        return isFilter() ? (Integer) spinnerFilter.getValue() : 100;
    }

    public boolean isRenderLegend() {
        return checkLegend.isSelected();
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

    public boolean isEquidistant() {
        return checkEquidistant.isSelected();
    }

    private void addInteractTab() {
        SideTab tab = addTab("Interact");
        // The checkbox and spinner listeners only repaint; the draw panel reads the filter state
        // through isFilter and getFilterPercentage.
        checkFilter = tab.addCheckbox("Filter by aspect ratio", false, e -> common.getDraw().repaint());
        spinnerFilter = tab.addIntegerSpinner(20, 0, 100, 1, e -> common.getDraw().repaint());
        tab.addSpace(2);
        checkLegend = tab.addCheckbox("Render legend", true, e -> common.getDraw().repaint());
        checkEquidistant = tab.addCheckbox("Equidistant spacing", false, e -> common.getDraw().repaint());
        tab.addSpace(2);
        // These four hover and highlight checkboxes have no listener, so toggling them does not
        // repaint by itself.
        checkHighlight = tab.addCheckbox("Highlight row/column", false, null);
        checkHoverRow = tab.addCheckbox("Highlight hover in row", false, null);
        checkHoverColumn = tab.addCheckbox("Highlight hover in column", true, null);
        checkHoverRest = tab.addCheckbox("Highlight hover in remainder", false, null);
        tab.addSpace(2);
        tab.addLabel("Preview method:");
        // Offers every PreviewType with SELECTED preselected, which keeps the cast in
        // getPreviewType valid.
        comboPreview = tab.addComboBox(PreviewType.values(), PreviewType.SELECTED, null);
        tab.addLabel("Preview size:");
        // The upper bound of Integer.MAX_VALUE leaves the preview size effectively unbounded above
        // the 50 minimum.
        spinPreviewSize = tab.addIntegerSpinner(250, 50, Integer.MAX_VALUE, 50, null);
        tab.addSpace(2);
        tab.addLabel("Shape sensitivity");
        sliderSensitivity = tab.addIntegerSlider(5, 0, 100, e -> common.getDraw().repaint());
        // Both arrays are sized from this one values() result, which keeps their indices aligned
        // for getSelectedShapes.
        shapeOptions = ProfileShape.values();
        shapeChecks = new JCheckBox[shapeOptions.length];
        tab.addLabel("Show shapes:");
        for (int i = 0; i < shapeOptions.length; i++) {
            // All shapes start checked, and each checkbox is labelled with its enum constant's
            // toString.
            shapeChecks[i] = tab.addCheckbox(shapeOptions[i].toString(), true, e -> common.getDraw().repaint());
        }
        tab.addLabel("Unselected shape alpha:");
        sliderShapeAlpha = tab.addIntegerSlider(25, 0, 100, e -> common.getDraw().repaint());
    }

}
