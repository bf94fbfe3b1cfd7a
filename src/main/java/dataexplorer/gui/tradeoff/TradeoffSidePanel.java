/*
 * Builds the tradeoff viewer's side panel and exposes its current control state to the drawing
 * code. The constructor creates the optimization, measure and grid selection tabs, giving each the
 * shared TradeoffCommon and this panel, and then builds the "Interact" tab, whose widgets back the
 * remaining getters. The getters read the widgets live and cache nothing, so a repaint sees the
 * latest settings. Most interact controls call common.getDraw().repaint() on change. The
 * highlight, hover and preview controls have no listener and take effect only at the next repaint
 * triggered elsewhere.
 */
package dataexplorer.gui.tradeoff;

import dataexplorer.data.stats.Grid;
import dataexplorer.data.stats.Optimize;
import dataexplorer.data.stats.measures.MeasurementValue;
import dataexplorer.gui.PreviewType;
import dataexplorer.gui.QMSelection;
import dataexplorer.gui.common.ColorPicker;
import dataexplorer.gui.common.ComparatorColor;
import dataexplorer.gui.common.ComparatorMode;
import dataexplorer.gui.common.ExistMode;
import dataexplorer.gui.common.MapGridSelectionTab;
import dataexplorer.gui.common.MeasureSelectionTab;
import dataexplorer.gui.common.OptimizationSelectionTab;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.ListCellRenderer;

import nl.rennovo.geometrycore.gui.sidepanel.SideTab;
import nl.rennovo.geometrycore.gui.sidepanel.TabbedSidePanel;

/**
 * Control for the tradeoff viewer
 */
public class TradeoffSidePanel extends TabbedSidePanel
{
    /** link back to common data information */
    private final TradeoffCommon common;
    
    /** My selection control */
    private final MeasureSelectionTab measureSelection;
    
    /** My selection control */
    private final OptimizationSelectionTab optimizationSelection;
    
    /** My selection control */
    private final MapGridSelectionTab gridSelection;

    // UI components on the interaction tab
    private JCheckBox checkHighlight;
    /**
     * The combo boxes are raw types, and each getter casts the selected item to the enum or
     * Optimize type that addInteractTab filled that combo with.
     */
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
    private JComboBox comboCompareFixed;
    private JCheckBox checkCompareOptimum;
    private JCheckBox checkLegend;
    private JCheckBox checkBaseline;
    private JCheckBox checkBaselineToTop;
    
    /**
     * Every interact field is assigned inside addInteractTab, so a getter that reads one fails
     * with NullPointerException if called before this constructor returns. The selection tabs
     * receive this panel while it is still being constructed.
     */
    public TradeoffSidePanel(TradeoffCommon common)
    {
        this.common = common;
        this.optimizationSelection = new OptimizationSelectionTab(common, this);
        this.measureSelection = new MeasureSelectionTab(common, this);
        this.gridSelection = new MapGridSelectionTab(common, this);
        
        addInteractTab();
    }
    
    public boolean isDrawHoverInColumn()
    {
        return this.checkHoverColumn.isSelected();
    }
    
    public boolean isDrawHoverInRow()
    {
        return this.checkHoverRow.isSelected();
    }
    
    public boolean isDrawHoverInRemainder()
    {
        return this.checkHoverRest.isSelected();
    }
    
    public int getSensitivity()
    {
        return this.sliderSensitivity.getValue();
    }
    
    /**
     * The cast relies on the spinner model holding Integer values.
     */
    public int getPreviewSize()
    {
        return (Integer) this.spinPreviewSize.getValue();
    }
    
    public boolean isDrawHighlights()
    {
        return this.checkHighlight.isSelected();
    }
    
    public PreviewType getPreviewType()
    {
        return (PreviewType) this.comboPreview.getSelectedItem();
    }

    public MeasurementValue getMeasurementValue() 
    {
        return this.measureSelection.getMeasurementValue();
    }

    /**
     * These three delegate to the selection tabs, so each result reflects what that tab currently
     * has selected.
     */
    public List<Optimize> getSelectedOptimized() { return this.optimizationSelection.getSelectedOptimized(); }

    public List<QMSelection> getSelectedMeasured() { return this.measureSelection.getSelectedMeasured(); }

    public List<Grid> getSelectedGrids() { return this.gridSelection.getSelectedGrids(); }

    public ExistMode getExistMode() { return (ExistMode) this.comboExistMode.getSelectedItem(); }

    public ComparatorMode getComparatorMode() { return (ComparatorMode) this.comboComparatorMode.getSelectedItem(); }

    public ComparatorColor getComparatorColor() { return (ComparatorColor) this.comboComparatorColor.getSelectedItem(); }

    public boolean isRenderLegend() { return this.checkLegend.isSelected(); }

    public Color getFixedColor() { return this.colorFixed.getColor(); }

    public Color getHighlightColor() { return this.colorHighlight.getColor(); }

    public Color getWorseColor() { return this.colorWorse.getColor(); }

    public Color getBetterColor() { return this.colorBetter.getColor(); }

    public boolean isFade() { return this.checkFade.isSelected(); }

    public MeasureSelectionTab getMeasureSelection() { return measureSelection; }
    
    public OptimizationSelectionTab getOptimizationSelection() { return optimizationSelection; }
    
    public MapGridSelectionTab getGridSelectionTab() { return gridSelection; }

    /**
     * Returns null whenever "Compare to optimized" is ticked, whatever the fixed combo shows, and
     * otherwise returns the Optimize chosen in the fixed combo. Callers must read null as the
     * optimum case.
     */
    public Optimize getSelectedComparatorOptimize() {
        if (this.checkCompareOptimum.isSelected()) return null;
        return (Optimize) this.comboCompareFixed.getSelectedItem();
    }
    
    private void addInteractTab()
    {
        SideTab tab = addTab("Interact");
        
        // This checkbox is created first because the fixed combo's listener below unticks it.
        // Ticking it again switches back to the optimum without changing the combo.
        this.checkCompareOptimum = tab.addCheckbox("Compare to optimized", true, e -> common.getDraw().repaint());
        
        // make a list of all non-hidden optimizations
        List<Optimize> opts = new ArrayList<>();
        // Hidden optimizations are left out of the fixed choices. If none is visible, opts.get(0)
        // below throws IndexOutOfBoundsException and the panel cannot be built.
        for (Optimize opt : common.getSetting().getOptimizations())
        {
            if (!opt.isHidden()) opts.add(opt);
        }
        
        // Choosing a fixed optimization unticks "Compare to optimized", so
        // getSelectedComparatorOptimize returns that choice. The first visible optimization is the
        // initial selection.
        this.comboCompareFixed = tab.addComboBox(opts.toArray(), opts.get(0), e -> 
        {
            this.checkCompareOptimum.setSelected(false);
            common.getDraw().repaint();
        });
        
        // Shows each entry by its paper name instead of toString. The cast assumes the combo holds
        // only Optimize values, as filled above.
        this.comboCompareFixed.setRenderer(new ListCellRenderer()
        {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) 
            {
                return new JLabel(((Optimize)value).getPaperName());
            }
        });
        
        tab.addSpace(2);
        // INTEGRATED, DIFF_ZERO and WORSE_BETTER are what the viewer uses until the user changes
        // these combos.
        this.comboExistMode = tab.addComboBox(ExistMode.values(), ExistMode.INTEGRATED, e -> common.getDraw().repaint());
        this.comboComparatorMode = tab.addComboBox(ComparatorMode.values(), ComparatorMode.DIFF_ZERO, e -> common.getDraw().repaint());
        this.comboComparatorColor = tab.addComboBox(ComparatorColor.values(), ComparatorColor.WORSE_BETTER, e -> common.getDraw().repaint());
        this.checkFade = tab.addCheckbox("Fade comparator", false, e -> common.getDraw().repaint());
        
        this.colorFixed = new ColorPicker(Color.black);
        // Each picker's action first lets the user pick a new colour and then repaints, so the
        // drawing reads the new colour through the matching getter.
        this.colorFixed.addActionListener(e -> 
        {
            this.colorFixed.pick();
            common.getDraw().repaint();
        });
        this.colorHighlight = new ColorPicker(Color.orange.brighter());
        this.colorHighlight.addActionListener(e -> 
        {
            this.colorHighlight.pick();
            common.getDraw().repaint();
        });
        this.colorWorse = new ColorPicker(Color.red.darker());
        this.colorWorse.addActionListener(e -> 
        {
            this.colorWorse.pick();
            common.getDraw().repaint();
        });
        this.colorBetter = new ColorPicker(Color.blue.brighter());
        this.colorBetter.addActionListener(e -> 
        {
            this.colorBetter.pick();
            common.getDraw().repaint();
        });
        // Labels and pickers fill alternating rows of two, each row preceded by makeSplit. "Fixed"
        // and "Highlight" sit above their pickers, then "Worse" and "Better" above theirs, so
        // swapping the addComponent order would put the pickers under the wrong labels.
        tab.makeSplit(2, 2);
        tab.addLabel("Fixed");
        tab.addLabel("Highlight");
        tab.makeSplit(2, 2);
        tab.addComponent(this.colorFixed);
        tab.addComponent(this.colorHighlight);
        tab.makeSplit(2, 2);
        tab.addLabel("Worse");
        tab.addLabel("Better");
        tab.makeSplit(2, 2);
        tab.addComponent(this.colorWorse);
        tab.addComponent(this.colorBetter);
        
        this.checkBaseline = tab.addCheckbox("Draw baseline", true, e -> common.getDraw().repaint());
        // The label limits this option to DIFF ZERO with optimum comparison, but the panel does
        // not enforce that: isBaselineToTop just reports the checkbox state.
        this.checkBaselineToTop = tab.addCheckbox("Baseline to top (DIFF ZERO+OPT only)", false, e -> common.getDraw().repaint());
        tab.addSpace(2);
        
        this.checkLegend = tab.addCheckbox("Render legend", true, e -> common.getDraw().repaint());
        tab.addSpace(2);
        
        // These four checkboxes have no listener, so toggling one changes nothing on screen until
        // something else repaints.
        this.checkHighlight = tab.addCheckbox("Highlight row/column", false, null);
        this.checkHoverRow = tab.addCheckbox("Highlight hover in row", false, null);
        this.checkHoverColumn = tab.addCheckbox("Highlight hover in column", true, null);
        this.checkHoverRest = tab.addCheckbox("Highlight hover in remainder", false, null);
        tab.addSpace(2);
        
        tab.addLabel("Preview method:");
        this.comboPreview = tab.addComboBox(PreviewType.values(), PreviewType.LINEUP_HORIZONTAL, null);
        
        tab.addLabel("Preview size:");
        this.spinPreviewSize = tab.addIntegerSpinner(250, 50, Integer.MAX_VALUE, 50, null);
        tab.addSpace(2);
        
        tab.addLabel("Shape sensitivity");
        // Unlike the preview controls above, the sensitivity slider repaints on every change.
        this.sliderSensitivity = tab.addIntegerSlider(5, 0, 100, e -> common.getDraw().repaint());
    }

    public boolean isBaselineToTop() { return this.checkBaselineToTop.isSelected(); }

    public boolean isBaseline() { return this.checkBaseline.isSelected(); }
}
