/*
 * Draws a matrix of bar charts with one cell per selected quality measure (row) and optimization
 * (column), and one bar slot per selected grid showing that grid's best-trial measurement,
 * optionally set against a comparator optimization. drawScene reads every selection from the
 * shared TradeoffCommon side panel on each repaint. It lays out slot widths and per-row scales,
 * then draws bars group by group of grids sharing a map, and finally labels and an assignment
 * preview. Mouse moves and arrow keys update the hovered measure, optimization and grid, and
 * reloadHover refreshes the preview data that drawScene shows. Alt-drag reorders the measure and
 * optimization selections, and shift-click or Enter opens the hovered trial in the assignment
 * viewer.
 */
package dataexplorer.gui.tradeoff;

import dataexplorer.data.assignment.GridAssignment;
import dataexplorer.data.geometry.NamedGeometryCollection;
import dataexplorer.data.stats.Grid;
import dataexplorer.data.stats.Optimize;
import dataexplorer.data.stats.RegionMap;
import dataexplorer.data.stats.Solution;
import dataexplorer.data.stats.Trial;
import dataexplorer.data.stats.measures.Measurement;
import dataexplorer.data.stats.measures.MeasurementValue;
import dataexplorer.gui.PreviewType;
import dataexplorer.gui.QMSelection;
import dataexplorer.gui.Screenshot;
import dataexplorer.gui.Utils;
import dataexplorer.gui.common.AVRendering;
import dataexplorer.gui.common.ComparatorColor;
import dataexplorer.gui.common.ComparatorMode;
import dataexplorer.gui.common.ExistMode;
import dataexplorer.gui.common.LegendRendering;
import dataexplorer.gui.common.MatrixRendering;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.List;

import nl.rennovo.geometrycore.geometry.Vector;
import nl.rennovo.geometrycore.geometry.linear.LineSegment;
import nl.rennovo.geometrycore.geometry.linear.Rectangle;
import nl.rennovo.geometrycore.geometryrendering.GeometryPanel;
import nl.rennovo.geometrycore.geometryrendering.styling.Dashing;
import nl.rennovo.geometrycore.geometryrendering.styling.ExtendedColors;
import nl.rennovo.geometrycore.geometryrendering.styling.Hashures;
import nl.rennovo.geometrycore.geometryrendering.styling.SizeMode;
import nl.rennovo.geometrycore.util.Pair;

/**
 * Extension of GeometryPanel that renders a Tradeoffs plot
 *
 * @see Measurement quality measures (QMs)
 * @see Optimize optimization functions (Opts)
 */
public class TradeoffDrawPanel extends GeometryPanel {

    /**
     * Source of all selections, settings and colours; the panel reads them afresh on every draw
     * and event instead of caching them.
     */
    private final TradeoffCommon common;          //access to common elements

    private final double barborder = 1.5;           //line width of bar outlines
    private final double expairskip = 0.01;         //space between grids within one measure/opt pair
    private final double barskip = 0;               //space between bars within one grid

    private final MatrixRendering MR = new MatrixRendering();  //object controlling layout of the measure/opt pairs in the panel
    private final LegendRendering LR = new LegendRendering(); //object controlling the legend

    private Optimize hover_opt;            //highlighted optimization
    private QMSelection hover_msr;         //highlighted quality measure
    /**
     * Grid whose bars are highlighted and whose assignments are previewed; reloadHover must run
     * after every change so that the preview fields below match it.
     */
    private Grid hover_gridobject;                 //highlighted grid

    private NamedGeometryCollection hover_map;              //currently shown map
    private NamedGeometryCollection hover_grid;             //currently shown grid

    private GridAssignment hover_assignment_base;        //assignment shown as preview - base
    private GridAssignment hover_assignment_comparator;  //assignment shown as preview - comparator

    /**
     * Row and column indices of the cell where an alt-drag began, or null when no drag is active;
     * mouseDrag and mouseRelease act only while it is set.
     */
    private int[] drag_start;           //cell where the drag started
    /**
     * Indices of the cell currently under the pointer during a drag, passed to the matrix renderer
     * to draw the drag box; cleared together with drag_start when the drag ends.
     */
    private int[] drag_hover;

    /**
     * Instantiates new panel
     */
    public TradeoffDrawPanel(TradeoffCommon common) {
        // Only stores the shared access object; hover and drag state stay null until the first
        // mouse or key event.
        this.common = common;
    }

    @Override
    protected void drawScene() {
        setSizeMode(SizeMode.VIEW);

        // All selections are fetched on each repaint, so changes in the side panel take effect on
        // the next draw without any notification to this panel.
        List<Optimize> opts = common.getSide().getSelectedOptimized();
        List<QMSelection> msrs = common.getSide().getSelectedMeasured();
        List<Grid> grids = common.getSide().getSelectedGrids();

        MeasurementValue mval = common.getSide().getMeasurementValue();
        Optimize compareTo = common.getSide().getSelectedComparatorOptimize();

        boolean baselinetotop = common.getSide().isBaselineToTop();
        ExistMode exmode = common.getSide().getExistMode();
        ComparatorMode compmode = common.getSide().getComparatorMode();
        ComparatorColor compcol = common.getSide().getComparatorColor();

        //render mouse hovers
        if (common.getSide().isDrawHighlights()) {
            // Hover and drag boxes are drawn before the grid and bars so that they end up behind
            // them.
            MR.renderHovers(hover_msr, msrs, hover_opt, opts, getRenderer());
        }

        //render drag boxes
        MR.renderDrag(drag_start, drag_hover, msrs, opts, this);

        //render the grid matrix
        MR.renderGrid(msrs, opts, this);

        //initialize and render the legend
        if (common.getSide().isRenderLegend()) {
            // The legend is anchored at the right top of the first row's box and is sized for one
            // entry per selected grid.
            LR.initLegend(this, 10, MR.getRowBox(0, opts).rightTop(), grids.size());
        } else {
            LR.disable();
        }

        //fill up the legend
        for (Grid grid : grids) {
            // Entries are added even when the legend was disabled just above, so they follow the
            // same grid order as the bar slots.
            LR.addBarEntry(this, grid.map().getColor(), grid.toString());
        }

        //resolve the remainder of the variables
        double expairwidth = grids.isEmpty() ? 1 : (1 - expairskip * (grids.size() + 1)) / grids.size();

//        if width becomes too small below certain threshold, shrink the entire renderer
        if (expairwidth < 0.02) {
            // Once a slot would be narrower than 0.02, the slot width is fixed instead and the
            // whole cell is widened; with 60 grids the factor becomes 0.02*60 + 0.01*61 = 1.81.
            expairwidth = 0.02;
            MR.setWidthFactor(expairwidth * grids.size() + expairskip * (grids.size() + 1));
        } else {
            MR.setWidthFactor(1d);
        }

        // Only when base and comparator bars stand side by side does each get half of the slot; in
        // every other mode a bar fills the whole slot.
        double barwidth = (exmode == ExistMode.INTEGRATED && compmode == ComparatorMode.BAR)
                ? (expairwidth - barskip) / 2d //adjust width for side-by-side bars
                : expairwidth;

        // One scale per measure row: the bars of every grid and optimization in that row,
        // including comparator values, are divided by the same maximum so they stay comparable.
        double[] maxValues = new double[msrs.size()];
        Optimize[] comparator_opts = new Optimize[msrs.size()];
        for (int qm_index = 0; qm_index < msrs.size(); qm_index++) {
            QMSelection msr = msrs.get(qm_index);

            // An explicitly selected comparator applies to every row; otherwise each measure gets
            // the optimization found for it in the current setting, which may be null and then
            // disables comparison for that row.
            final Optimize comparator_opt = compareTo != null
                    ? compareTo
                    : Utils.findOptimizeForMeasure(msr.measure, common.getSetting());
            comparator_opts[qm_index] = comparator_opt;

            final double maxValue;
            if (msr.normalized) {
                // Normalized values are shown against a fixed ceiling of 100 rather than against
                // the data.
                maxValue = 100;
            } else {
                // Starting at a tiny positive number keeps the maximum above zero even when every
                // value is zero or negative, so it can be used as a scale divisor.
                double maxv = 0.00001;
                for (Grid grid : grids) {
                    for (Optimize opt : opts) {
                        Trial t = grid.getSolutions().get(opt).bestTrial();
                        Measurement mm = t.field(msr.measure);
                        double value = mval.apply(mm.getValue(), msr.measure, t.solution());
                        maxv = Math.max(maxv, value);
                        if (comparator_opt != null) {
                            Trial t_comp = grid.getSolutions().get(comparator_opt).bestTrial();
                            Measurement mm_comp = t_comp.field(msr.measure);
                            double value_comp = mval.apply(mm_comp.getValue(), msr.measure, t_comp.solution());
                            maxv = Math.max(maxv, value_comp);
                        }
                    }
                }
                maxValue = maxv;
            }
            maxValues[qm_index] = maxValue;
        }

        // In DIFF_ZERO mode the difference bars grow up or down from a zero level; this gray line
        // marks the vertical centre of each cell and is drawn for the case where the bars are
        // scaled from -maxValue to +maxValue.
        if (compmode == ComparatorMode.DIFF_ZERO && !(baselinetotop && compareTo == null) && common.getSide().isBaseline()) {
            this.pushGroup();
            for (int qm_index = 0; qm_index < msrs.size(); qm_index++) {
                for (int opt_index = 0; opt_index < opts.size(); opt_index++) {
                    Rectangle r = MR.getRect(qm_index, opt_index);
                    LineSegment ls = new LineSegment(new Vector(r.getLeft(), r.verticalCenter()), new Vector(r.getRight(), r.verticalCenter()));
                    this.setStroke(ExtendedColors.gray, 1, Dashing.SOLID);
                    this.setFill(null, Hashures.SOLID);
                    draw(ls);
                }

            }
            // Baseline lines are kept in their own group, separate from the bar groups that
            // follow.
            this.popGroup();
        }

        //for each group of columns of the same grid's map,
        for (int gridmap_index = 0; gridmap_index < grids.size(); ) {
            RegionMap map = grids.get(gridmap_index).map();
            int nextgridmap_index;
            // Advances past every following grid whose map is the same object, so consecutive
            // grids sharing a map form one group; grids with the same map that are not adjacent
            // form separate groups.
            for (nextgridmap_index = gridmap_index + 1; nextgridmap_index < grids.size() && grids.get(nextgridmap_index).map() == map; nextgridmap_index++);

            // One drawing group per run of same-map grids, containing their bars across every cell
            // of the matrix.
            this.pushGroup();

            //for each measured
            for (int qm_index = 0; qm_index < msrs.size(); qm_index++) {
                QMSelection msr = msrs.get(qm_index);

                final Optimize comparator_opt = comparator_opts[qm_index];
                final double maxValue = maxValues[qm_index];
                
                //for each optimization,
                for (int opt_index = 0; opt_index < opts.size(); opt_index++) {
                    Optimize opt = opts.get(opt_index);
                    pushGroup();

                    //render a bar for each selected overlay
                    for (int grid_index = gridmap_index; grid_index < nextgridmap_index; grid_index++) {

                        Grid grid = grids.get(grid_index);
                        // Only the best trial of each solution is shown; the same lookup is
                        // repeated for the comparator below.
                        Trial t = grid.getSolutions().get(opt).bestTrial();
                        //set the left coordinate locally in the square [0,1] x [0,1]
                        double left = grid_index * (expairwidth + expairskip) + expairskip;

                        Measurement mm = t.field(msr.measure);
                        final double value;
                        if (msr.normalized) {
                            value = mm.getNormvalue();
                        } else {
                            value = mval.apply(mm.getValue(), msr.measure, t.solution());
                        }

                        final double value_comp;
                        if (comparator_opt != null) {
                            Trial t_comp = grid.getSolutions().get(comparator_opt).bestTrial();
                            Measurement mm_comp = t_comp.field(msr.measure);
                            if (msr.normalized) {
                                value_comp = mm_comp.getNormvalue();
                            } else {
                                value_comp = mval.apply(mm_comp.getValue(), msr.measure, t_comp.solution());
                            }
                        } else {
                            // NaN marks that there is no comparator value; every case below checks
                            // it before building a comparator rectangle.
                            value_comp = Double.NaN;
                        }

                        //create the bar etc rectangles
                        Rectangle bar_t = null;
                        Rectangle bar_comp = null;

                        switch (compmode) {
                            case HIDDEN:
                                // Bars are built in cell-local units of slot position and raw
                                // value, then scaled by the row maximum and moved into cell
                                // (qm_index, opt_index).
                                bar_t = new Rectangle(left, left + barwidth, 0, value);
                                MR.scaleToMatrix(bar_t, maxValue);
                                MR.translateToMatrix(bar_t, qm_index, opt_index);
                                bar_comp = null;
                                break;
                            case BAR: {
                                bar_t = new Rectangle(left, left + barwidth, 0, value);
                                MR.scaleToMatrix(bar_t, maxValue);
                                MR.translateToMatrix(bar_t, qm_index, opt_index);

                                // The comparator bar fills the right end of the slot: directly right
                                // of the base bar in integrated mode, the whole slot otherwise.
                                left += expairwidth - barwidth;
                                if (!Double.isNaN(value_comp)) {
                                    bar_comp = new Rectangle(left, left + barwidth, 0, value_comp);
                                    MR.scaleToMatrix(bar_comp, maxValue);
                                    MR.translateToMatrix(bar_comp, qm_index, opt_index);
                                }
                                break;
                            }
                            case DIFF_BASE: {
                                bar_t = new Rectangle(left, left + barwidth, 0, value);
                                MR.scaleToMatrix(bar_t, maxValue);
                                MR.translateToMatrix(bar_t, qm_index, opt_index);
                                if (!Double.isNaN(value_comp)) {
                                    // The comparator rectangle covers only the gap between the two
                                    // values, whichever is larger; for value 30 and comparator 45
                                    // it spans 30..45 on top of the base bar.
                                    bar_comp = (value < value_comp) ? new Rectangle(left, left + barwidth, value, value_comp)
                                            : new Rectangle(left, left + barwidth, value_comp, value);
                                    MR.scaleToMatrix(bar_comp, maxValue);
                                    MR.translateToMatrix(bar_comp, qm_index, opt_index);
                                }
                                break;
                            }
                            case DIFF_ZERO: {
                                // No base bar is made in this mode, so only the signed difference
                                // is drawn; value 30 and comparator 45 give a bar from 0 up to 15,
                                // while comparator 20 gives one from -10 up to 0.
                                if (!Double.isNaN(value_comp)) {
                                    bar_comp = (value < value_comp) ? new Rectangle(left, left + barwidth, 0, value_comp - value)
                                            : new Rectangle(left, left + barwidth, value_comp - value, 0);
                                    // The lower bound is -maxValue; the upper bound drops to 0
                                    // when the baseline-to-top option is set and no explicit
                                    // comparator is chosen, and matches the condition that
                                    // suppresses the centre baseline line above.
                                    MR.scaleToMatrix(bar_comp, -maxValue, baselinetotop && compareTo == null ? 0 : maxValue);
                                    MR.translateToMatrix(bar_comp, qm_index, opt_index);
                                }
                                break;
                            }
                        }

                        //draw bars with the scale of the cell
                        
                        boolean sameCol = hover_opt == opt;                     
                        boolean sameRow = hover_msr == msr;  
                        
                        // A bar is outlined only for the hovered grid, and then in the hovered
                        // cell itself, in the hovered column or row when those options are on, or
                        // in every cell when the remainder option is on.
                        boolean highlight = hover_gridobject == grid && (
                                    (sameRow && sameCol) || 
                                    (sameCol && common.getSide().isDrawHoverInColumn()) || 
                                    (sameRow && common.getSide().isDrawHoverInRow()) ||
                                    common.getSide().isDrawHoverInRemainder()
                                );

                        
                        // Non-highlighted bars get a null stroke colour while keeping the same
                        // stroke width.
                        Color bordercolor = highlight ? common.getSide().getHighlightColor() : null;
                        this.setStroke(bordercolor, barborder, Dashing.SOLID);
                        // The base bar is drawn only in INTEGRATED exist mode; in other modes only
                        // the comparator or difference rectangle appears.
                        if (bar_t != null && exmode == ExistMode.INTEGRATED) {
                            this.setFill(grid.map().getColor(), Hashures.SOLID);
                            draw(bar_t);
                        }
                        if (bar_comp != null) {
                            Color compcolor;
                            switch(compcol) {
                                case EQUAL:
                                    compcolor = grid.map().getColor();
                                    break;
                                case DARK_LIGHT:
                                    // DARK_LIGHT darkens the comparator part when the comparator
                                    // value exceeds the base value and lightens it otherwise;
                                    // LIGHT_DARK below uses the reverse test.
                                    if (value < value_comp) compcolor = grid.map().getColor().darker().darker();
                                    else compcolor = grid.map().getColor().brighter().brighter();
                                    break;
                                case LIGHT_DARK:
                                    if (value > value_comp) compcolor = grid.map().getColor().darker().darker();
                                    else compcolor = grid.map().getColor().brighter().brighter();
                                    break;
                                case WORSE_BETTER:
                                    // WORSE_BETTER treats a comparator value above the base value
                                    // as the worse case.
                                    if (value < value_comp) {
                                        compcolor = common.getSide().getWorseColor();
                                    } else {
                                        compcolor = common.getSide().getBetterColor();
                                    }
                                    break;                                     
                                // Any other comparator colour setting uses the single fixed colour
                                // from the side panel.
                                default:
                                    compcolor = common.getSide().getFixedColor();                                   
                            }
                            
                            if(common.getSide().isFade()) {
                                // Fade paints the grid colour first and then lays the comparator
                                // colour over it with opacity equal to the difference as a share
                                // of the row maximum; value 20, comparator 50 and maximum 100 give
                                // alpha 0.3.
                                this.setFill(grid.map().getColor(), Hashures.SOLID);
                                draw(bar_comp);
                                double frac = Math.abs(value - value_comp) / maxValue;
                                this.setAlpha(frac);
                                this.setFill(compcolor, Hashures.SOLID);
                                draw(bar_comp);
                                // Alpha is reset so that later bars and labels are drawn fully
                                // opaque.
                                this.setAlpha(1);
                            } else {
                                this.setFill(compcolor, Hashures.SOLID);
                                draw(bar_comp);
                            }

                       }
                    }

                    popGroup();
                }
            }

            popGroup();

            // Jumps to the first grid of the next map group; the loop header has no increment of
            // its own.
            gridmap_index = nextgridmap_index;
        }

//        render hover texts
        if (common.getSide().isDrawHighlights()) {
            // With highlights off, null hovers are passed so that no label is emphasised.
            MR.renderLabels(msrs, opts, hover_msr, hover_opt, this);
        } else {
            MR.renderLabels(msrs, opts, null, null, this);
        }

        //draw the preview
        PreviewType pt = common.getSide().getPreviewType();
        // reloadHover clears the base assignment whenever no grid is hovered, so a non-null base
        // means hover_gridobject is set for the colour lookup below.
        if (hover_assignment_base != null && pt != PreviewType.NONE) {
            GridAssignment[] assigns;
            switch (pt) {
                case LINEUP_HORIZONTAL:
                case LINEUP_VERTICAL:
                    // Line-up previews show base and comparator together; without a comparator the
                    // case falls through to SELECTED and shows the base alone.
                    if (hover_assignment_comparator != null) {
                        assigns = new GridAssignment[]{hover_assignment_base, hover_assignment_comparator};
                        break;
                    }
                case SELECTED:
                    assigns = new GridAssignment[]{hover_assignment_base};
                    break;
                default:
                    // Other preview types build no assignment list, so nothing is rendered.
                    assigns = null;
                    break;
            }
            if (assigns != null) {
                AVRendering.renderLineup(hover_map, hover_grid, assigns, hover_gridobject.map().getColor(), 0, pt, common.getSide().getPreviewSize(), this, common);
            }
        }

    }

    /**
     * Get the bouding rectangle of this panel's content
     */
    @Override
    public Rectangle getBoundingRectangle() {

        List<Optimize> opts = common.getSide().getSelectedOptimized();
        List<QMSelection> msrs = common.getSide().getSelectedMeasured();
        // The bounds come from the matrix layout of the current measure and optimization
        // selections, independent of how many grids are shown.
        return MR.getBoundingRectangle(msrs, opts);

    }

    /**
     * Open assignment viewer with hovered assignments
     */
    private void showHoverAssignment() {
        if (hover_gridobject != null) {
            // Opens the best trial of the hovered grid under the hovered optimization, which is
            // the same trial whose bar is highlighted.
            common.getMf().getAssignViewer().setFromTrial(hover_gridobject.getSolutions().get(hover_opt).bestTrial());
            common.getMf().getAssignViewer().requestFocus();
        }
    }

    /**
     * React to user pressing the mouse in the panel
     *
     * @param loc
     * @param button
     * @param ctrl
     * @param shift
     * @param alt
     */
    @Override
    protected void mousePress(Vector loc, int button, boolean ctrl, boolean shift, boolean alt) {
        // Shift takes precedence over alt; a press without either modifier does nothing.
        if (shift) { //shift + click = open assignment viewer with the current solution
            showHoverAssignment();
        } else if (alt) {
            startDrag(loc);
        }
    }

    /**
     * Start dragging a measure/optimization cell to move it
     */
    private void startDrag(Vector loc) {
        // Converts the press location into row and column indices; if neither a measure nor an
        // optimization is found there, drag_start is cleared so that later drag and release events
        // are ignored.
        drag_start = MR.getContainingIndices(loc);
        Pair<QMSelection, Optimize> start = MR.getContaining(drag_start, common.getSide().getSelectedMeasured(), common.getSide().getSelectedOptimized());
        if (start.getFirst() == null && start.getSecond() == null) {
            drag_start = null;
        }
    }

    private void updateDrag(Vector loc) {
        // Only the indices are stored; the drag box is drawn from them on the next repaint.
        drag_hover = MR.getContainingIndices(loc);
    }

    private void endDrag(Vector loc) {

        int[] drag_end = MR.getContainingIndices(loc);

        //move the dragged measure and optimization to their new positions
        common.getSide().getMeasureSelection().move(drag_start[0], drag_end[0]);
        common.getSide().getOptimizationSelection().move(drag_start[1], drag_end[1]);

        // Clearing both fields ends the drag and removes the drag box from the next draw.
        drag_start = null;
        drag_hover = null;

    }

    /**
     * React to the user dragging the mouse in the panel
     *
     * @param loc
     * @param prevloc
     * @param button
     * @param ctrl
     * @param shift
     * @param alt
     */
    @Override
    protected void mouseDrag(Vector loc, Vector prevloc, int button, boolean ctrl, boolean shift, boolean alt) {
        if (drag_start != null) {
            updateDrag(loc);
            // Repaints on every drag step so that the drag box follows the pointer.
            repaint();
        }
    }

    /**
     * React to user releasing the mouse in the panel
     *
     * @param loc
     * @param button
     * @param ctrl
     * @param shift
     * @param alt
     */
    @Override
    protected void mouseRelease(Vector loc, int button, boolean ctrl, boolean shift, boolean alt) {
        if (drag_start != null) {
            // The reordering is applied only on release; the repaint then shows the new matrix
            // order.
            endDrag(loc);
            repaint();
        }
    }

    /**
     * Changes the grid on map-based hovering
     */
    private void changeHoverMap(int delta, boolean cont) {
        List<Grid> grids = common.getSide().getSelectedGrids();
        if (hover_gridobject != null) {
            // indexOf gives -1 for a grid no longer selected, so a step of +1 lands on the first
            // grid. When the step leaves the list and cont is set, the hover moves on to the
            // neighbouring row.
            int index = grids.indexOf(hover_gridobject) + delta;
            if (0 <= index && index < grids.size()) {
                hover_gridobject = grids.get(index);

                reloadHover();
                repaint();

            } else if (cont) {
                // Past either end of the grid list with cont set, the hover steps to the
                // neighbouring measure row while the grid stays the same.
                changeHoverRow(delta, true);
            }

        }
    }

    /**
     * Changes the grid on WS-based hovering
     */
    private void changeHoverWS(int delta, boolean cont) {
        List<Grid> grids = common.getSide().getSelectedGrids();
        if (hover_gridobject != null) {
            // Same stepping through the grid list as changeHoverMap, but leaving the list moves to
            // the neighbouring optimization column instead of a row.
            int index = grids.indexOf(hover_gridobject) + delta;
            if (0 <= index && index < grids.size()) {
                hover_gridobject = grids.get(index);

                reloadHover();
                repaint();

            } else if (cont) {
                changeHoverColumn(delta, true);
            }

        }

    }

    /**
     * Changes the hovered column
     */
    private void changeHoverColumn(int delta, boolean flip) {
        List<Optimize> opts = common.getSide().getSelectedOptimized();

        // indexOf gives -1 when nothing is hovered, so a step of +1 selects the first column; a
        // step past either end is ignored and no repaint happens.
        int opt_index = opts.indexOf(hover_opt) + delta;
        if (0 <= opt_index && opt_index < opts.size()) {
            hover_opt = opts.get(opt_index);
            reloadHover();
            repaint();
        }

    }

    /**
     * Changes the hovered row
     */
    private void changeHoverRow(int delta, boolean flip) {
        List<QMSelection> msrs = common.getSide().getSelectedMeasured();

        // Unlike the column variant, this repaints even when the step leaves the list and the row
        // stays unchanged.
        int qm_index = msrs.indexOf(hover_msr) + delta;
        if (0 <= qm_index && qm_index < msrs.size()) {
            hover_msr = msrs.get(qm_index);
            reloadHover();
        }
        repaint();
    }

    /**
     * React to user pressing a key on the panel
     *
     * @param keycode
     * @param ctrl
     * @param shift
     * @param alt
     */
    @Override
    protected void keyPress(int keycode, boolean ctrl, boolean shift, boolean alt) {
        // Shift with an arrow key moves between cells; a plain arrow steps through grids, with alt
        // letting the step continue into the next column (left/right) or row (up/down).
        switch (keycode) {
            case KeyEvent.VK_ENTER:
                showHoverAssignment();
                break;
            case KeyEvent.VK_RIGHT:
                if (shift) {
                    changeHoverColumn(1, false);
                } else {
                    changeHoverWS(1, alt);
                }
                break;
            case KeyEvent.VK_LEFT:
                if (shift) {
                    changeHoverColumn(-1, false);
                } else {
                    changeHoverWS(-1, alt);
                }
                break;
            case KeyEvent.VK_DOWN:
                if (shift) {
                    changeHoverRow(1, false);
                } else {
                    changeHoverMap(1, alt);
                }
                break;
            case KeyEvent.VK_UP:
                if (shift) {
                    changeHoverRow(-1, false);
                } else {
                    changeHoverMap(-1, alt);
                }
                break;
            case KeyEvent.VK_C:
                Screenshot.make(common, Screenshot.ScreenshotType.RASTER, "Tradeoff", true);
                break;
            case KeyEvent.VK_I:
                if (shift) {
                    Screenshot.make(common, Screenshot.ScreenshotType.IPE_CLIPBOARD, "Tradeoff", true);
                } else {
                    Screenshot.make(common, Screenshot.ScreenshotType.IPE, "Tradeoff", true);
                }
                break;

        }
    }

    /**
     * React to the user moving the mouse on the panel
     *
     * @param loc
     * @param ctrl
     * @param shift
     * @param alt
     */
    @Override
    protected void mouseMove(Vector loc, int button, boolean ctrl, boolean shift, boolean alt) {
        List<Optimize> opts = common.getSide().getSelectedOptimized();
        List<QMSelection> msrs = common.getSide().getSelectedMeasured();
        List<Grid> grids = common.getSide().getSelectedGrids();

        //recompute hover objects
        int msr_opt[] = MR.getContainingIndices(loc);
        // Either part of the pair may be null when the pointer is outside the matrix rows or
        // columns, and then no grid is hovered.
        Pair<QMSelection, Optimize> hover = MR.getContaining(msr_opt, msrs, opts);

        int msr = msr_opt[0];
        int opt = msr_opt[1];

        QMSelection new_hover_msr = hover.getFirst();
        Optimize new_hover_opt = hover.getSecond();
        Grid new_hover_gridobject = null;
        if (grids.size() > 0) {
            if (new_hover_msr != null && new_hover_opt != null) {
                // After these two calls loc is read as a position inside the cell, where the slot
                // area spans 0 to the width factor.
                MR.translateFromMatrix(loc, msr, opt);
                MR.scaleFromMatrix(loc, 1d);
                int index;
                if (loc.getX() / MR.getWidthFactor() <= 0) {
                    index = 0;
                } else if (loc.getX() / MR.getWidthFactor() >= 1) {
                    index = grids.size() - 1;
                } else {
                    // The cell width is split into equal parts, one per grid; with 3 grids, a
                    // width factor of 1 and x = 0.5, floor(1.5) picks grid 1, and positions at or
                    // beyond the edges are clamped to the first or last grid.
                    index = (int) Math.floor(grids.size() * loc.getX() / MR.getWidthFactor());
                }
                new_hover_gridobject = grids.get(index);
            }
        }

        //if anything changed, repaint
        boolean opt_changed = new_hover_opt != hover_opt;
        boolean msr_changed = new_hover_msr != hover_msr;
        if (opt_changed || msr_changed) {
            hover_opt = new_hover_opt;
            hover_msr = new_hover_msr;
            repaint();
        }

        // The preview assignments depend on the optimization, and the optimum comparator on the
        // measure, so they are reloaded when the column or row changes even if the grid stays the
        // same.
        if (new_hover_gridobject != hover_gridobject || opt_changed || msr_changed) {
            hover_gridobject = new_hover_gridobject;
            reloadHover();
            repaint();
        }

    }

    /**
     * Load the highlighted assignments
     */
    private void reloadHover() {
        if (hover_gridobject != null) {
            // Map and grid geometry are cached for the preview so that drawScene does not have to
            // look them up on each repaint.
            hover_map = hover_gridobject.map().getMapGeometry();
            hover_grid = hover_gridobject.getGridGeometry();
            Trial t = hover_gridobject.getSolutions().get(hover_opt).bestTrial();
            hover_assignment_base = t.getAssignment();
            hover_assignment_comparator = null;
            Optimize compareTo = common.getSide().getSelectedComparatorOptimize();
            
            // Chooses the comparator by the same rule as drawScene, so the preview compares
            // against the same optimization that the bars of the hovered row use.
            final Optimize comparator_opt = compareTo != null
                    ? compareTo
                    : Utils.findOptimizeForMeasure(hover_msr.measure, common.getSetting());
            
            if (comparator_opt != null) {
                Trial t_comp = hover_gridobject.getSolutions().get(comparator_opt).bestTrial();
                hover_assignment_comparator = t_comp.getAssignment();
            } else {
                hover_assignment_comparator = null;
            }
        } else {
            // With no hovered grid all preview fields are cleared, which turns the preview off in
            // drawScene.
            hover_map = null;
            hover_grid = null;
            hover_assignment_base = null;
            hover_assignment_comparator = null;
        }
    }
}
