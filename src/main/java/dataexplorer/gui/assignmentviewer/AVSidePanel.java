/*
 * Builds the viewer's side panel with two tabs: Input, whose combo boxes push the chosen existing
 * case, map, grid and optimization into AVCommon, and Aux, whose controls set drawing options and
 * repaint the draw panel. AVCommon and the draw panel read those options back through the public
 * getters. Choosing a map refills the grid list and resets the shared state, so the grid and
 * optimization must be picked after the map. Construction ends by applying the map combo's initial
 * selection.
 */
package dataexplorer.gui.assignmentviewer;

import dataexplorer.data.stats.Existing;
import dataexplorer.data.stats.Grid;
import dataexplorer.data.stats.Optimize;
import dataexplorer.data.stats.RegionMap;
import dataexplorer.data.stats.fields.GridField;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.ListCellRenderer;

import nl.rennovo.geometrycore.gui.sidepanel.SideTab;
import nl.rennovo.geometrycore.gui.sidepanel.TabbedSidePanel;

public class AVSidePanel extends TabbedSidePanel {

    private final AVCommon common;

    /**
     * Each combo box reports changes through a handler that forwards the selection, or null, to
     * the matching AVCommon setter.
     */
    private JComboBox comboExisting;
    private JComboBox comboMap;
    private JComboBox comboGrid;
    private JComboBox comboAssign;

    private JSlider sliderTangent;
    private JCheckBox checkAuxDisplacement;
    private JCheckBox checkDisplayBox;
    private JCheckBox checkTopoMap, checkTopoGrid;
    private JSlider sliderTangentLength;
    private JCheckBox checkRnB;
    private JSpinner spinLineThickness;
    private JCheckBox checkCropBox;

    public AVSidePanel(AVCommon av) {
        this.common = av;

        // The Input tab is built first; it finishes by calling changedMap, which already drives a
        // setMap and repaint on the shared state.
        addChooseTab();
        addAuxiliariesTab();
    }

    public boolean isCropBox() {
        return checkCropBox.isSelected();
    }

    public double getLineThickness() {
        // The spinner is created by addDoubleSpinner with a Double start value, so its value is
        // read back as Double.
        return (Double) spinLineThickness.getValue();
    }

    public boolean isAuxDisplacement() {
        return checkAuxDisplacement.isSelected();
    }

    public boolean isTopoMap() {
        return checkTopoMap.isSelected();
    }

    public boolean isTopoGrid() {
        return checkTopoGrid.isSelected();
    }

    public boolean isDisplayBox() {
        return checkDisplayBox.isSelected();
    }

    public boolean isRidgesAndBridges() {
        return checkRnB.isSelected();
    }

    public int getTangentLength() {
        return sliderTangentLength.getValue();
    }

    private void addAuxiliariesTab() {
        SideTab tab = addTab("Aux");

        tab.addLabel("Line thickness");
        // Starts at 2.0, ranges from 0.1 to 10.0 in steps of 0.1.
        spinLineThickness = tab.addDoubleSpinner(2.0, 0.1, 10.0, 0.1, e -> common.getDraw().repaint());

        checkAuxDisplacement = tab.addCheckbox("Displacement", true, e -> common.getDraw().repaint());

        tab.addLabel("Curve tangent angle");
        // Angle slider from 0 to 90 starting at 90; the length slider below runs from 0 to 100 and
        // starts at 20.
        sliderTangent = tab.addIntegerSlider(90, 0, 90, e -> common.getDraw().repaint());
        tab.addLabel("Curve tangent length");
        sliderTangentLength = tab.addIntegerSlider(20, 0, 100, e -> common.getDraw().repaint());

        tab.addSpace(2);
        checkRnB = tab.addCheckbox("Ridges n Bridges", false, e -> common.getDraw().repaint());
        checkTopoMap = tab.addCheckbox("Topology in map", false, e -> common.getDraw().repaint());
        checkTopoGrid = tab.addCheckbox("Topology in grid", false, e -> common.getDraw().repaint());

        tab.addSpace(2);
        checkDisplayBox = tab.addCheckbox("Display box", false, e -> common.getDraw().repaint());
        checkCropBox = tab.addCheckbox("Crop box", false, e -> common.getDraw().repaint());

        tab.addSpace(2);
        // Get opens the assignment table in a dialog; Save writes it straight to a file named
        // after the view.
        tab.addButton("Get assignment", e -> common.printAssignment(false));
        tab.addButton("Save assignment", e -> common.printAssignment(true));

    }

    public int getTangent() {
        return sliderTangent.getValue();
    }

    private void addChooseTab() {
        SideTab tab = addTab("Input");

        tab.addLabel("Existing maps");
        List<Existing> existings = common.getExistings().getExistings();
        // Each combo box starts with no selection (the null argument).
        comboExisting = tab.addComboBox(existings.toArray(), null, e -> changedExisting());
        tab.addSpace(2);

        tab.addLabel("Computed maps");
        Collection<RegionMap> maps = common.getSetting().maps();
        comboMap = tab.addComboBox(maps.toArray(), null, e -> changedMap());

        // Starts empty; changedMap fills it with the grids of the selected map.
        comboGrid = tab.addComboBox(new Object[0], null, e -> changedGrid());
        List<Optimize> opts = new ArrayList<>();
        // Hidden optimizations are left out of the selectable list.
        for (Optimize opt : common.getSetting().getOptimizations()) {
            if (!opt.isHidden()) {
                opts.add(opt);
            }
        }
        comboAssign = tab.addComboBox(opts.toArray(), null, e -> changedSol());
        // Shows each optimization by its paper name; the null entry, for no selection, shows as an
        // empty label.
        comboAssign.setRenderer(new ListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                if (value == null) {
                    return new JLabel("");
                }
                return new JLabel(((Optimize) value).getPaperName());
            }
        });

        changedMap();
    }

    private void changedExisting() {
        // Clearing the existing case clears all of the shared state, including any computed map,
        // grid and optimization.
        if (comboExisting.getSelectedItem() == null) {
            common.clear();
            return;
        }
        common.setExisting((Existing) comboExisting.getSelectedItem());
    }

    private void changedMap() {
        RegionMap map;
        if (comboMap.getSelectedItem() == null) {
            map = null;
        } else {
            map = (RegionMap) comboMap.getSelectedItem();
        }

        Grid[] grids;
        if (map == null) {
            grids = new Grid[0];
        } else {
            grids = map.grids().toArray(new Grid[0]);
            // Orders grids by ascending real whitespace, so the grid list reads from least to most
            // whitespace.
            Arrays.sort(grids, (a, b)
                    -> Double.compare(a.field(GridField.WHITESPACE_REAL), b.field(GridField.WHITESPACE_REAL)));
        }

        // A new model replaces the grid list, and the selection is cleared, so no old grid stays
        // chosen for the new map.
        comboGrid.setModel(new DefaultComboBoxModel(grids));
        comboGrid.setSelectedItem(null);

        // setMap also drops the shared grid and optimization, matching the cleared grid combo.
        common.setMap(map);
    }

    private void changedGrid() {
        Grid grid;
        // A null grid leaves the map shown but removes the grid and the assignment.
        if (comboGrid.getSelectedItem() == null) {
            grid = null;
        } else {
            grid = (Grid) comboGrid.getSelectedItem();
        }

        common.setGrid(grid);
    }

    private void changedSol() {
        Optimize opt;
        // A null optimization removes the computed assignment but keeps the map and grid.
        if (comboAssign.getSelectedItem() == null) {
            opt = null;
        } else {
            opt = (Optimize) comboAssign.getSelectedItem();
        }

        common.setOptimize(opt);
    }
}
