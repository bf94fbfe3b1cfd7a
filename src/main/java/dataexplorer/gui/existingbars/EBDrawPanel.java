/*
 * Draws a matrix of bar charts with one cell per selected quality measure (row) and optimization
 * (column). Each cell holds one slot per selected Existing, showing its measured value and,
 * depending on the comparator mode, the value of the best trial of that Existing's solution for
 * the column. Every selection and setting is reread from the side panel through common on each
 * paint, and unit-cell rectangles are scaled and translated into place by the MatrixRendering MR.
 * Mouse moves and arrow keys keep hover_msr, hover_opt, hover_existing and the derived hover_trial
 * in step; these drive highlights and the preview. Alt-drag reorders rows and columns, and
 * shift-click or Enter opens the hovered assignment.
 */
package dataexplorer.gui.existingbars;

import dataexplorer.data.assignment.GridAssignment;
import dataexplorer.data.geometry.NamedGeometryCollection;
import dataexplorer.data.stats.Existing;
import dataexplorer.data.stats.Optimize;
import dataexplorer.data.stats.Solution;
import dataexplorer.data.stats.Trial;
import dataexplorer.data.stats.measures.Measurement;
import dataexplorer.data.stats.measures.MeasurementValue;
import dataexplorer.gui.PreviewType;
import dataexplorer.gui.QMSelection;
import dataexplorer.gui.Screenshot;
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

public class EBDrawPanel extends GeometryPanel {

    private final EBCommon common;
    /**
     * Stroke width of bar borders; the border gets a colour only on highlighted bars, and
     * otherwise the stroke colour is null.
     */
    private final double barborder = 1.5;
    /**
     * Gap before, between and after the Existing slots, as a fraction of a cell's unit width.
     */
    private final double expairskip = 1/100.0;
    /**
     * Gap subtracted from a slot before it is halved between the Existing bar and its comparator
     * in integrated BAR mode.
     */
    private final double barskip = 0;
    private final MatrixRendering MR = new MatrixRendering();
    private final LegendRendering LR = new LegendRendering();
    
    /**
     * Row, column and Existing under the cursor or picked with the keys; null when there is none.
     */
    private Optimize hover_opt;
    private QMSelection hover_msr;
    private Existing hover_existing;
    /**
     * Best trial of hover_existing's solution for hover_opt, kept in step by reloadHover and shown
     * by the lineup previews.
     */
    private Trial hover_trial;
    
    /**
     * Cell indices, row first and column second, where an alt-drag started; non-null only while a
     * drag is active.
     */
    private int[] drag_start;
    /**
     * Cell under the cursor during a drag, passed to renderDrag.
     */
    private int[] drag_hover;
    
    public EBDrawPanel(EBCommon common) {
        this.common = common;
    }
    
    @Override protected void drawScene() {
        setSizeMode(SizeMode.VIEW);
        List<Optimize> opts = common.getSide().getSelectedOptimized();
        List<QMSelection> msrs = common.getSide().getSelectedMeasured();
        List<Existing> exists = common.getSide().getSelectedExistings();
        
        MeasurementValue mval = common.getSide().getMeasurementValue();
        ExistMode exmode = common.getSide().getExistMode();
        ComparatorMode compmode = common.getSide().getComparatorMode();
        ComparatorColor compcol = common.getSide().getComparatorColor();

        
        if(common.getSide().isDrawHighlights()){
            MR.renderHovers(hover_msr, msrs, hover_opt, opts, getRenderer());
        }
        MR.renderDrag(drag_start, drag_hover, msrs, opts, this);
        
        MR.renderGrid(msrs, opts, this);
        
        if(common.getSide().isRenderLegend()){
            // The legend gets one bar entry per selected Existing and is anchored at the right top
            // of the first row box.
            LR.initLegend(this, 20, MR.getRowBox(0, opts).rightTop(), exists.size());
        }else{
            LR.disable();
        }
        
        for(Existing exist : exists){
            LR.addBarEntry(this, exist.getColor(), exist.getCaseName());
        }
                
        // Each cell is split into one slot per Existing, with expairskip gaps around the slots.
        // With 4 Existings a slot is (1 - 0.01*5)/4 = 0.2375 wide. An empty list gives 0 instead
        // of dividing by zero.
        double expairwidth = exists.isEmpty() ? 0 : (1 - expairskip * (exists.size()+1))/exists.size();
        // Only integrated BAR mode puts two bars in a slot, each (0.2375 - 0)/2 = 0.11875 wide;
        // every other case uses the whole slot.
        double barwidth = exmode==ExistMode.INTEGRATED && compmode==ComparatorMode.BAR ? (expairwidth - barskip) / 2 : expairwidth;
        
        // The gray line runs through each cell's vertical center, the midpoint of the
        // -maxValue..maxValue range that DIFF_ZERO bars are scaled over. The separated column has
        // no comparator bars, so it gets no line.
        if(compmode == ComparatorMode.DIFF_ZERO && common.getSide().isBaseline()){
            pushGroup();
            for(int qm_index = 0; qm_index < msrs.size(); qm_index++){
                for(int opt_index = 0; opt_index < opts.size(); opt_index++){
                    Optimize opt = opts.get(opt_index);
                    if(opt != EBCommon.separatedExisting){
                        Rectangle r = MR.getRect(qm_index, opt_index);
                        LineSegment ls = new LineSegment(new Vector(r.getLeft(), r.verticalCenter()), new Vector(r.getRight(), r.verticalCenter()));
                        setStroke(ExtendedColors.gray, 1, Dashing.SOLID);
                        setFill(null, Hashures.SOLID);
                        draw(ls);
                    }
                }
            }
            popGroup();
        }
        
        for(int qm_index = 0; qm_index < msrs.size(); qm_index++){
            QMSelection msr = msrs.get(qm_index);
            // One scale per row, shared by every column of that row.
            double maxValue;
            if(msr.normalized){
                maxValue = 100;
            }else{
                // Rows that are not normalized scale to the largest value among all Existings and
                // their comparators in every selected column. The tiny floor keeps the scale
                // positive when all values are zero or negative.
                maxValue = 1e-05;
                for(Existing ex : exists){
                    Measurement mm = ex.qualityField(msr.measure);
                    double value = mval.apply(mm.getValue(), msr.measure, ex);
                    maxValue = Math.max(maxValue, value);
                    for(Optimize opt : opts){
                        // An Existing without an experiment grid, or without a solution for this
                        // optimization, adds no comparator value.
                        if(ex.getExperimentGrid() == null){
                            continue;
                        }
                        Solution comp = ex.getExperimentGrid().getSolutions().get(opt);
                        if(comp == null){
                            continue;
                        }

                        Measurement mm_comp = comp.bestTrial().field(msr.measure);
                        double value_comp = mval.apply(mm_comp.getValue(), msr.measure, comp);
                        maxValue = Math.max(maxValue, value_comp);
                    }
                }
            }
            
            for(int opt_index = 0; opt_index < opts.size(); opt_index++){
                Optimize opt = opts.get(opt_index);
                for(int ex_index = 0; ex_index < exists.size(); ex_index++){
                    Existing ex = exists.get(ex_index);
                
                    // Slot start in the unit cell: with 4 Existings, index 2 starts at
                    // 2*(0.2375+0.01)+0.01 = 0.505.
                    double left = ex_index * (expairwidth+expairskip) + expairskip;

                    Measurement mm = ex.qualityField(msr.measure);
                    double value;
                    // Normalized rows use the stored normalized value against the fixed scale of
                    // 100; other rows apply the side panel's MeasurementValue.
                    if(msr.normalized){
                        value = mm.getNormvalue();
                    }else{
                        value = mval.apply(mm.getValue(), msr.measure, ex);
                    }
                    double value_comp;
                    // NaN marks "no comparator", and the bar cases below rely on it. As in the scale
                    // loop, a map without an experiment grid, or without a solution for this
                    // optimization, has none.
                    if(opt==EBCommon.separatedExisting || ex.getExperimentGrid() == null || ex.getExperimentGrid().getSolutions().get(opt) == null){
                        value_comp = Double.NaN;
                    }else{
                        Solution comp = ex.getExperimentGrid().getSolutions().get(opt);
                        Measurement mm_comp = comp.bestTrial().field(msr.measure);
                        if(msr.normalized){
                            value_comp = mm_comp.getNormvalue();
                        }else{                        
                            value_comp = mval.apply(mm_comp.getValue(), msr.measure, comp);
                        }
                    }

                    Rectangle bar_ex = null;
                    Rectangle bar_comp = null;

                    // The separated column only ever shows the Existing's own bar.
                    if(opt == EBCommon.separatedExisting){
                        bar_ex = new Rectangle(left, left+barwidth, 0, value);
                        MR.scaleToMatrix(bar_ex,  maxValue);
                        MR.translateToMatrix(bar_ex, qm_index, opt_index);
                    }else{
                        switch(compmode){
                            case HIDDEN:
                                bar_ex = new Rectangle(left, left+barwidth, 0, value);
                                MR.scaleToMatrix(bar_ex, maxValue);
                                MR.translateToMatrix(bar_ex, qm_index, opt_index);
                                bar_comp = null;
                                break;
                            case BAR:
                                bar_ex = new Rectangle(left, left+barwidth, 0, value);
                                MR.scaleToMatrix(bar_ex,  maxValue);
                                MR.translateToMatrix(bar_ex, qm_index, opt_index);
                                
                                // The comparator bar fills the right end of the slot: directly right
                                // of the existing bar in integrated mode, the whole slot otherwise.
                                left += expairwidth - barwidth;
                                
                                // In integrated mode left moves by 0.2375 - 0.11875, so the
                                // comparator takes the right half. A missing comparator leaves
                                // only the Existing bar.
                                if(!Double.isNaN(value_comp)){
                                    bar_comp = new Rectangle(left, left+barwidth, 0, value_comp);
                                    MR.scaleToMatrix(bar_comp,  maxValue);
                                    MR.translateToMatrix(bar_comp, qm_index, opt_index);
                                }
                                
                                break;
                            // DIFF_BASE keeps the Existing bar and lays a second bar in the same
                            // slot, spanning from the lower to the higher of the two values, so it
                            // covers the gap between them.
                            case DIFF_BASE:
                                bar_ex = new Rectangle(left, left+barwidth, 0, value);
                                MR.scaleToMatrix(bar_ex,  maxValue);
                                MR.translateToMatrix(bar_ex, qm_index, opt_index);

                                if(!Double.isNaN(value_comp)){
                                    if(value < value_comp){
                                        bar_comp = new Rectangle(left, left+barwidth, value, value_comp);
                                    }else{
                                        bar_comp = new Rectangle(left, left+barwidth, value_comp, value);
                                    }
                                    MR.scaleToMatrix(bar_comp,  maxValue);
                                    MR.translateToMatrix(bar_comp, qm_index, opt_index);
                                }

                                break;
                            // DIFF_ZERO draws only the difference, comparator minus Existing:
                            // upward from zero when the comparator is larger, downward otherwise.
                            // Value 30 against 45 gives a bar from 0 to 15.
                            case DIFF_ZERO:
                                if(!Double.isNaN(value_comp)){
                                    if(value < value_comp){
                                        bar_comp = new Rectangle(left, left+barwidth, 0, value_comp-value);
                                    }else{
                                        bar_comp = new Rectangle(left, left+barwidth, value_comp-value, 0);
                                    }
                                    
                                    // Scaled over -maxValue..maxValue so that bars in both
                                    // directions fit in the cell.
                                    MR.scaleToMatrix(bar_comp,  -maxValue, maxValue);
                                    MR.translateToMatrix(bar_comp, qm_index, opt_index);
                                }
                                break;
                        }
                    }
                    
                    // Only bars of the hovered Existing can highlight: always in the hovered cell,
                    // and in its column, its row or all other cells when the matching side panel
                    // option is set.
                    boolean sameCol = hover_opt == opt;
                    boolean sameRow = hover_msr == msr;
                    boolean highlight = hover_existing == ex && (
                            (sameRow && sameCol) ||
                            (sameCol && common.getSide().isDrawHoverInColumn()) ||
                            (sameRow && common.getSide().isDrawHoverInRow()) ||
                            common.getSide().isDrawHoverInRemainder()
                            );
                    



                    Color bordercolor = (highlight) ? common.getSide().getHighlightColor() : null;
                    setStroke(bordercolor, barborder, Dashing.SOLID);

                    // In any exist mode other than INTEGRATED, optimization columns show only
                    // comparator bars, and the Existing bar appears only in the separated column.
                    if(bar_ex != null && (opt==EBCommon.separatedExisting || exmode == ExistMode.INTEGRATED)){
                        setFill(ex.getColor(), Hashures.SOLID);
                        draw(bar_ex);
                    }
                    if(bar_comp != null){
                        Color compcolor;

                        // An unknown colour mode falls through to FIXED. WORSE_BETTER reads a
                        // value below value_comp as worse, and DARK_LIGHT as darker. Equal values
                        // give the better or brighter colour in every mode.
                        switch(compcol){
                            default:
                            case FIXED: compcolor = common.getSide().getFixedColor(); break;
                            case WORSE_BETTER: 
                                if(value < value_comp){
                                    compcolor = common.getSide().getWorseColor(); 
                                }else{
                                    compcolor = common.getSide().getBetterColor(); 
                                }   
                                break;
                            case EQUAL: compcolor = ex.getColor(); break;
                            case DARK_LIGHT:
                                if(value < value_comp){
                                    compcolor = ex.getColor().darker().darker();
                                }else{
                                    compcolor = ex.getColor().brighter().brighter();
                                }
                                break;
                            case LIGHT_DARK:
                                if(value > value_comp){
                                    compcolor = ex.getColor().darker().darker();
                                }else{
                                    compcolor = ex.getColor().brighter().brighter();
                                }
                                break;
                        }

                        // Fade first draws the bar in the Existing's colour, then overlays the
                        // comparator colour with opacity scaled by the gap: 40 against 70 with
                        // maxValue 100 gives alpha 0.3. Alpha is reset to 1 so later drawing stays
                        // opaque.
                        if(common.getSide().isFade()){
                            setFill(ex.getColor(), Hashures.SOLID);
                            draw(bar_comp);

                            double frac = Math.abs(value - value_comp)/maxValue;
                            setAlpha(frac);

                            setFill(compcolor, Hashures.SOLID);
                            draw(bar_comp);

                            setAlpha(1);
                        }else{
                            setFill(compcolor, Hashures.SOLID);
                            draw(bar_comp);
                        }
                    }
                }
            }
        }
        
        
        // Label highlighting follows the same side panel switch as the cell highlights.
        if(common.getSide().isDrawHighlights()){
            MR.renderLabels(msrs, opts, hover_msr, hover_opt, this);
        }else{
            MR.renderLabels(msrs, opts, null, null, this);
        }
        
        PreviewType pt = common.getSide().getPreviewType();
        // A preview is drawn only while an Existing is hovered and a preview type is chosen.
        if(hover_existing != null && pt != PreviewType.NONE){
            NamedGeometryCollection[] maps;
            NamedGeometryCollection[] grids;
            GridAssignment[] assigns;
            
            switch(pt){
                case LINEUP_HORIZONTAL:
                case LINEUP_VERTICAL:
                    // Lineups show the Existing beside its hovered best trial. Without such a
                    // trial the case falls through to SELECTED and shows the Existing alone.
                    if(hover_trial != null){
                        maps = new NamedGeometryCollection[]{hover_existing.getMapGeometry(), hover_trial.map().getMapGeometry()};
                        grids = new NamedGeometryCollection[]{hover_existing.getGridGeometry(), hover_trial.grid().getGridGeometry()};
                        assigns = new GridAssignment[]{hover_existing.getAssignment(), hover_trial.getAssignment()};
                        break;
                    }
                case SELECTED:
                    maps = new NamedGeometryCollection[]{hover_existing.getMapGeometry()};
                    grids = new NamedGeometryCollection[]{hover_existing.getGridGeometry()};
                    assigns = new GridAssignment[]{hover_existing.getAssignment()};
                    break;
                // Any other preview type leaves the arrays null, so the check below skips
                // rendering.
                default:
                    maps = null;
                    grids = null;
                    assigns = null;
                    break;
            }
            
            if(assigns != null){
                AVRendering.renderLineup(maps, grids, assigns, 
                        hover_existing.getColor(), 0, 
                        pt, common.getSide().getPreviewSize(), this, 
                        common);
            }
            
        }
    }

    /**
     * Bounds depend only on the selected rows and columns, not on the Existings or the modes.
     */
    @Override public Rectangle getBoundingRectangle() {
        List<Optimize> opts = common.getSide().getSelectedOptimized();
        List<QMSelection> msrs = common.getSide().getSelectedMeasured();
        
        
        return MR.getBoundingRectangle(msrs, opts);
    }

    /**
     * Loads the hovered Existing into the main frame's assignment viewer and focuses it; does
     * nothing when nothing is hovered.
     */
    private void showHoverAssignment() {
        if(hover_existing != null){
            common.getMf().getAssignViewer().setFromExisting(hover_existing);
            common.getMf().getAssignViewer().requestFocus();
        }
    }

    /**
     * Shift takes precedence over alt, so shift-alt-press opens the assignment instead of starting
     * a drag.
     */
    @Override protected void mousePress(Vector loc, int button, boolean ctrl, boolean shift, boolean alt) {
        if(shift){
            showHoverAssignment();
        }else if(alt){
            startDrag(loc);
        }
    }

    /**
     * A press outside every row and column cancels the drag by leaving drag_start null, which
     * mouseDrag and mouseRelease check.
     */
    private void startDrag(Vector loc){
        drag_start = MR.getContainingIndices(loc);
        Pair<QMSelection, Optimize> start = MR.getContaining(drag_start, common.getSide().getSelectedMeasured(), common.getSide().getSelectedOptimized());
        if(start.getFirst() == null && start.getSecond()== null){
            drag_start = null;
        }
    }
    
    private void updateDrag(Vector loc){
        drag_hover = MR.getContainingIndices(loc);
    }
    
    /**
     * Moves the dragged row from its start index to the end index in the measure selection, and
     * the column likewise in the optimization selection, then clears the drag state.
     */
    private void endDrag(Vector loc){
        int[] drag_end = MR.getContainingIndices(loc);
        common.getSide().getMeasureSelection().move(drag_start[0], drag_end[0]);
        common.getSide().getOptimizationSelection().move(drag_start[1], drag_end[1]);
        
        drag_start = null;
        drag_hover = null;
    }
    
    /**
     * Drag moves matter only while a drag begun by startDrag is active.
     */
    @Override protected void mouseDrag(Vector loc, Vector prevloc, int button, boolean ctrl, boolean shift, boolean alt) {
        if(drag_start != null){
            updateDrag(loc);
            repaint();
        }
    }
    
    @Override protected void mouseRelease(Vector loc, int button, boolean ctrl, boolean shift, boolean alt) {
        if(drag_start != null){
            endDrag(loc);
            repaint();
        }
    }

    /**
     * Steps the hovered Existing by delta in the selected list. If the hovered Existing is no
     * longer listed, indexOf gives -1, so delta 1 picks the first entry. Past either end, cont
     * moves to the adjacent row instead and keeps the Existing.
     */
    private void changeHoverMap(int delta, boolean cont) {
        List<Existing> exists = common.getSide().getSelectedExistings();
        if(hover_existing != null){
            int index = exists.indexOf(hover_existing)+delta;
            if(0 <= index && index < exists.size()){
                hover_existing = exists.get(index);
                reloadHover();
                repaint();
            }else if(cont){
                changeHoverRow(delta, true);
            }
        }
    }

    /**
     * Steps the same way as changeHoverMap, but past either end cont moves to the adjacent column.
     */
    private void changeHoverWS(int delta, boolean cont) {
        List<Existing> exists = common.getSide().getSelectedExistings();
        if(hover_existing != null){
            int index = exists.indexOf(hover_existing)+delta;
            if(0 <= index && index < exists.size()){
                hover_existing = exists.get(index);
                reloadHover();
                repaint();
            }else if(cont){
                changeHoverColumn(delta, true);
            }
        }
    }
    
    /**
     * With no hovered column, indexOf gives -1 and delta 1 picks the first column. The trial is
     * reloaded because it depends on the column. An out-of-range step changes nothing and skips
     * the repaint.
     */
    private void changeHoverColumn(int delta, boolean flip) {
        List<Optimize> opts = common.getSide().getSelectedOptimized();
        int opt_index = opts.indexOf(hover_opt)+delta;
        if(0 <= opt_index && opt_index < opts.size()){
            hover_opt = opts.get(opt_index);
            reloadHover();
            repaint();
        }
    }
    
    /**
     * A row change leaves hover_trial alone because the trial does not depend on the row; the
     * repaint happens even when the step falls outside.
     */
    private void changeHoverRow(int delta, boolean flip) {
        List<QMSelection> msrs = common.getSide().getSelectedMeasured();
        int qm_index = msrs.indexOf(hover_msr)+delta;
        if(0 <= qm_index && qm_index < msrs.size()){
            hover_msr = msrs.get(qm_index);
        }
        repaint();
    }

    @Override protected void keyPress(int keycode, boolean ctrl, boolean shift, boolean alt) {
        switch(keycode){
            case KeyEvent.VK_ENTER:
                showHoverAssignment();
                break;
            
            case KeyEvent.VK_UP: if(shift){changeHoverRow(-1, false);} else {changeHoverMap(-1, alt);} break;
            case KeyEvent.VK_DOWN: if(shift){changeHoverRow(1, false);} else {changeHoverMap(1, alt);} break;
            case KeyEvent.VK_LEFT: if(shift){changeHoverColumn(-1, false);} else {changeHoverWS(-1, alt);} break;
            case KeyEvent.VK_RIGHT: if(shift){changeHoverColumn(1, false);} else {changeHoverWS(1, alt);}break;
            
            case KeyEvent.VK_C:
                Screenshot.make(common, Screenshot.ScreenshotType.RASTER, "Existing", true);
                break;
            case KeyEvent.VK_I:
                if(shift){
                    Screenshot.make(common, Screenshot.ScreenshotType.IPE_CLIPBOARD, "Existing", true);
                }else{
                    Screenshot.make(common, Screenshot.ScreenshotType.IPE, "Existing", true);
                }
                break;
        }
    }
    
    @Override protected void mouseMove(Vector loc, int button, boolean ctrl, boolean shift, boolean alt){
        List<Optimize> opts = common.getSide().getSelectedOptimized();
        List<QMSelection> msrs = common.getSide().getSelectedMeasured();
        List<Existing> exists = common.getSide().getSelectedExistings();
        
        // msr_opt holds the row index and then the column index of the cell under loc.
        int[] msr_opt = MR.getContainingIndices(loc);
        Pair<QMSelection, Optimize> hover = MR.getContaining(msr_opt, msrs, opts);
        int msr = msr_opt[0];
        int opt = msr_opt[1];
        
        QMSelection new_hover_msr = hover.getFirst();
        Optimize new_hover_opt = hover.getSecond();
        
        Existing new_hover_existing = null;
        if(exists.size() > 0 && new_hover_msr != null && new_hover_opt != null){
            // loc is turned into a position within the cell's unit box and read below; positions
            // at or beyond either edge clamp to the first or last Existing.
            MR.translateFromMatrix(loc, msr, opt);
            MR.scaleFromMatrix(loc, 1);
            
            int index;
            if(loc.getX() <= 0){
                index = 0;
            }else if(loc.getX() >= 1){
                index = exists.size()-1;
            }else{
                // The cell is split into equal shares, gaps included: with 4 Existings, x = 0.6
                // gives floor(2.4) = 2, the third Existing.
                index = (int)Math.floor(exists.size() * loc.getX());
            }
            new_hover_existing = exists.get(index);
        }
        
        // The hovered trial depends on both the Existing and the column, so a change in either
        // reloads it; a row change only repaints.
        boolean opt_changed = new_hover_opt != hover_opt;
        if(opt_changed || new_hover_msr != hover_msr){
            hover_opt = new_hover_opt;
            hover_msr = new_hover_msr;
            repaint();
        }
        if(new_hover_existing != hover_existing || opt_changed){
            hover_existing = new_hover_existing;
            reloadHover();
            repaint();
        }
    }
    
    /**
     * hover_trial is the best trial of hover_existing's solution for hover_opt. It is null when
     * nothing is hovered, or when the Existing has no grid or no solution for that column.
     */
    private void reloadHover(){
        if(hover_existing != null){
            hover_trial = null;
            if(hover_existing.getExperimentGrid() != null){
                Solution sol = hover_existing.getExperimentGrid().getSolutions().get(hover_opt);
                if(sol != null){
                    hover_trial = sol.bestTrial();
                }
            }
        } else{
            hover_trial = null;
        }
    }

}
