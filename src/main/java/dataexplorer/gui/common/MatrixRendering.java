/*
 * Lays out a grid in world coordinates with one row per QMSelection and one column per Optimize.
 * Cell (i, j) has its top-left corner at (j*width, -i*height), so columns grow to the right and
 * rows grow downward from y = 0. Grid, hover highlights, labels and drag markers are all drawn
 * from this layout. getContainingIndices inverts it to turn a mouse location back into a row and
 * column. The scale and translate helpers move geometry into one cell and back out again. width
 * follows the factor set by setWidthFactor, while the scale helpers always use basewidth.
 */
package dataexplorer.gui.common;

import dataexplorer.data.stats.Optimize;
import dataexplorer.gui.QMSelection;

import java.awt.Color;
import java.util.List;

import nl.rennovo.geometrycore.geometry.BaseGeometry;
import nl.rennovo.geometrycore.geometry.Vector;
import nl.rennovo.geometrycore.geometry.linear.LineSegment;
import nl.rennovo.geometrycore.geometry.linear.Rectangle;
import nl.rennovo.geometrycore.geometryrendering.GeometryPanel;
import nl.rennovo.geometrycore.geometryrendering.GeometryRenderer;
import nl.rennovo.geometrycore.geometryrendering.styling.Dashing;
import nl.rennovo.geometrycore.geometryrendering.styling.ExtendedColors;
import nl.rennovo.geometrycore.geometryrendering.styling.Hashures;
import nl.rennovo.geometrycore.geometryrendering.styling.SizeMode;
import nl.rennovo.geometrycore.geometryrendering.styling.TextAnchor;
import nl.rennovo.geometrycore.io.raster.RasterWriter;
import nl.rennovo.geometrycore.util.Pair;

public class MatrixRendering {

    private double basewidth = 100d; //size of one square
    /**
     * Derived value equal to basewidth * width_factor; setWidthFactor keeps the two in step.
     */
    private double width = basewidth; //size of one square
    private double width_factor = 1d; //factor applied to basewidth
    private double height = 100d; //size of one square
    /**
     * Gaps between cells are zero, but every layout formula still includes them, so changing them
     * keeps the geometry consistent.
     */
    private final int vspace = 0;
    private final int hspace = 0;
    /**
     * Used as the text size and also as the vertical offset that staggers alternate column labels.
     */
    private final int lblsize = 15;

    private final Color highlightcolor = ExtendedColors.fromUnitGray(0.91);

    /**
     * The band starts one column left of the grid and spans opts.size()+2 columns, so it also
     * covers the label areas on both sides. Example with width 100, 3 optimizations and row 1: x
     * runs from -100 to 400 and y from -100 to -200.
     */
    public Rectangle getRowBox(int msr_index, List<Optimize> opts) {
        return Rectangle.byCornerAndSize(
                new Vector(-(width + hspace), -msr_index * (height + vspace)),
                (width + hspace) * (opts.size() + 2),
                -height
        );
    }

    /**
     * The box starts one row above the grid top (y = height) and spans msrs.size()+2 rows
     * downward, covering the labels above and below. Example with height 100 and 2 measures: y
     * runs from 100 down to -300, while the grid covers 0 to -200.
     */
    public Rectangle getColumnBox(int opt_index, List<QMSelection> msrs) {
        return Rectangle.byCornerAndSize(
                new Vector(opt_index * (width + hspace), height + vspace),
                width,
                -(msrs.size() + 2) * (height + vspace)
        );
    }

    public void renderHovers(QMSelection hover_msr, List<QMSelection> msrs, Optimize hover_opt, List<Optimize> opts, GeometryRenderer renderer) {
        // Nothing is drawn when neither a row nor a column is hovered.
        if (hover_msr == null && hover_opt == null) {
            return;
        }
        // A null stroke paints the highlight as fill only; the column is drawn before the row, so
        // the row band lies on top.
        renderer.setStroke(null, 1, Dashing.SOLID);
        renderer.setFill(highlightcolor, Hashures.SOLID);

       if (hover_opt != null) {
            //  highlight column
            renderer.draw(getColumnBox(opts.indexOf(hover_opt), msrs));
        }
        if (hover_msr != null) {
            //  highlight row
            renderer.draw(getRowBox(msrs.indexOf(hover_msr), opts));
        }

       // Clears the fill so later draws through this renderer are not filled with the highlight
       // colour.
       renderer.setFill(null, Hashures.SOLID);
    }

    /**
     * Each cell gets a black outline. A cell whose optimization targets the same measure as its
     * row gets a light grey fill, which marks the "diagonal" of the matrix. Drawing happens inside
     * one pushed group.
     */
    public void renderGrid(List<QMSelection> msrs, List<Optimize> opts, GeometryRenderer renderer) {
        Color diagonalcolor = ExtendedColors.fromUnitGray(0.941);

        renderer.pushGroup();
        for (int qm_index = 0; qm_index < msrs.size(); qm_index++) {
            QMSelection msr = msrs.get(qm_index);

            for (int opt_index = 0; opt_index < opts.size(); opt_index++) {
                Optimize opt = opts.get(opt_index);

                renderer.setStroke(ExtendedColors.black, 1, Dashing.SOLID);
                if(opt.isSameMeasure(msr.measure)) {
                    renderer.setFill(diagonalcolor, Hashures.SOLID);
                } else {
                    renderer.setFill(null, Hashures.SOLID);
                }
                renderer.draw(getRect(qm_index, opt_index)); //render rectangle element
            }
        }
        renderer.popGroup();
    }

    /**
     * Draws each row label both left and right of the grid and each column label both above and
     * below it. Text is drawn in WORLD size mode so it scales with the grid, and VIEW mode is
     * restored at the end. Only a RasterWriter renderer can measure text, and only then are the
     * right and top labels clamped to stay within the visible world view.
     */
    public void renderLabels(List<QMSelection> msrs, List<Optimize> opts, QMSelection hover_msr, Optimize hover_opt, GeometryPanel panel) {
        panel.setSizeMode(SizeMode.WORLD);
        panel.setStroke(ExtendedColors.black, 0.3, Dashing.SOLID);
        
        Rectangle viewbox;
        RasterWriter renderer;
        panel.pushGroup();

        if(panel.getRenderer() instanceof RasterWriter){
            renderer = (RasterWriter) panel.getRenderer();
            viewbox = panel.getWorldview();
        } else {
            renderer = null;
            viewbox = null;
        }

        for (int qm_index = 0; qm_index < msrs.size(); qm_index++) {
            QMSelection msr = msrs.get(qm_index);
            // The ":N" suffix marks the normalized variant of a measure.
            String label = msr.measure.getPaperName()+(msr.normalized?":N":"");

            // call text on left
            panel.setTextStyle(TextAnchor.RIGHT, lblsize);
            // Vertical centre of row i is -i*height - height/2; for row 2 with height 100 that is
            // -250.
            Vector leftpos = new Vector(0, -qm_index * (height + vspace) - 0.5 * height);
            panel.draw(leftpos, label);

            // call text on right
            panel.setTextStyle(TextAnchor.LEFT, lblsize);
            Vector rightpos = new Vector(opts.size() * (width + hspace), -qm_index * (height + vspace) - 0.5 * height);
            
            if(renderer != null){
                Rectangle textbox = renderer.getTextBox(rightpos, label);
                // If the measured label sticks out past the view's right edge, the label is moved
                // left by the overflow. A backing box, highlighted for the hovered row and white
                // otherwise, is then painted so the label stays readable over the grid cells.
                if(textbox.getRight() > viewbox.getRight()){
                    rightpos.translate(viewbox.getRight()-textbox.getRight(), 0);
                    textbox.grow(2);
                    // After growing by 2 the box is realigned by its own new right edge, so the
                    // grown box also ends at the view edge.
                    textbox.translate(viewbox.getRight()-textbox.getRight(), 0);
                    renderer.setFill(msr==hover_msr? highlightcolor : Color.white, Hashures.SOLID);
                    renderer.draw(textbox);
                    renderer.setFill(null, Hashures.SOLID);
                }
            }
            panel.draw(rightpos, label);
        }
        for (int opt_index = 0; opt_index < opts.size(); opt_index++) {
            Optimize opt = opts.get(opt_index);
            String label = opt.getPaperName();

            // call text on top
            panel.setTextStyle(TextAnchor.BOTTOM, lblsize);
            // Column centre x is j*width + width/2, and odd columns are raised by lblsize so
            // neighbouring labels alternate in height. For j = 1 with width 100 this gives (150,
            // 15).
            Vector toppos = new Vector(opt_index * (width + hspace) + 0.5 * width, 0+(opt_index%2)*lblsize);
            
            if(renderer != null){
                Rectangle textbox = renderer.getTextBox(toppos, label);
                // Same clamping as for the right labels, but vertical, against the top of the
                // world view.
                if(textbox.getTop() > viewbox.getTop()){
                    toppos.translate(0, viewbox.getTop()-textbox.getTop());
                    textbox.grow(2);
                    textbox.translate(0, viewbox.getTop()-textbox.getTop());
                    renderer.setFill((opt==hover_opt) ? highlightcolor : Color.white, Hashures.SOLID);
                    renderer.draw(textbox);
                    renderer.setFill(null, Hashures.SOLID);
                }
            }
            panel.draw(toppos, label);
            
            // call text on bottom
            panel.setTextStyle(TextAnchor.TOP, lblsize);
            // Bottom labels sit below the last row, and here even columns are pushed down by
            // lblsize, the opposite stagger to the top. For 3 measures, j = 0 and height 100 this
            // gives y = -315.
            Vector bottompos = new Vector(opt_index * (width + hspace) + 0.5 * width, -msrs.size() * (height + vspace)-(opt_index+1)%2*lblsize);
            panel.draw(bottompos, label);
        }
        panel.popGroup();
        panel.setSizeMode(SizeMode.VIEW);
    }

    public Rectangle getRect(int qm_index, int opt_index) {
        return Rectangle.byCornerAndSize(new Vector(opt_index * (width + hspace), -qm_index * (height + vspace)), width, -height);
    }

    /**
     * Bottom-left corner of cell (i, j), at y = -(i+1)*height; this is the anchor used by
     * translateToMatrix.
     */
    public Vector getLeftBottom(int qm_index, int opt_index) {
        return new Vector(opt_index * (width + hspace), -qm_index * (height + vspace) - height);
    }
    
    /**
     * Maps one x unit to basewidth and the y range [0, maxY] onto one cell height; maxY must be
     * nonzero.
     */
    public void scaleToMatrix(BaseGeometry geom, double maxY) {
        geom.scale(basewidth, height / maxY);
    }
    /**
     * Shifts minY to 0 first, then scales. Example with minY 2, maxY 6 and height 100: y = 4
     * becomes 2, then 50.
     */
    public void scaleToMatrix(BaseGeometry geom, double minY, double maxY) {
        geom.translate(0, -minY);
        geom.scale(basewidth, height / (maxY-minY));
    }

    public void scaleFromMatrix(BaseGeometry geom, double maxY) {
        geom.scale(1 / basewidth, maxY / height);
    }
    /**
     * Exact inverse of the two-bound scaleToMatrix, so the scale is undone before the shift.
     */
    public void scaleFromMatrix(BaseGeometry geom, double minY, double maxY) {
        geom.scale(1 / basewidth, (maxY-minY) / height);
        geom.translate(0, minY);
    }
    
    public void translateToMatrix(BaseGeometry geom, int qm_index, int opt_index) {
        geom.translate(getLeftBottom(qm_index, opt_index));
    }

    /**
     * Inverse of translateToMatrix: it moves geometry by the negated bottom-left corner of the
     * cell.
     */
    public void translateFromMatrix(BaseGeometry geom, int qm_index, int opt_index) {
        Vector lb = getLeftBottom(qm_index, opt_index);
        lb.invert();
        geom.translate(lb);
    }

    /**
     * Spans from the origin rightward and downward, always at least 2 columns by 2 rows even for
     * shorter lists; label areas are not included.
     */
    public Rectangle getBoundingRectangle(List<QMSelection> msrs, List<Optimize> opts) {
        return Rectangle.byCornerAndSize(Vector.origin(),
                Math.max(opts.size(), 2) * (width + hspace) - hspace,
                -Math.max(msrs.size(), 2) * (height + vspace) - vspace
        );
    }

    /**
     * Inverts getRect. With zero gaps and height 100, y = -150 gives ceil(-50 / -100) = 1, i.e.
     * row 1 spanning -100 to -200, and x = 250 with width 100 gives column 2. Points above or left
     * of the grid give negative indices.
     */
    public int[] getContainingIndices(Vector loc) {
        int msr = (int) Math.ceil((loc.getY() + height + vspace) / (-height - vspace));
        int opt = (int) Math.floor((loc.getX() + hspace) / (width + hspace));
        return new int[]{msr, opt};
    }

    /**
     * Each axis is resolved on its own, and an out-of-range index becomes null. A point in the
     * label area left of row 0 therefore yields that row with a null optimization.
     */
    public Pair<QMSelection, Optimize> getContaining(int[] indices, List<QMSelection> msrs, List<Optimize> opts) {
        QMSelection new_hover_msr;
        if (0 <= indices[0] && indices[0] < msrs.size()) {
            new_hover_msr = msrs.get(indices[0]);
        } else {
            new_hover_msr = null;
        }
        Optimize new_hover_opt;
        if (0 <= indices[1] && indices[1] < opts.size()) {
            new_hover_opt = opts.get(indices[1]);
        } else {
            new_hover_opt = null;
        }
        return new Pair<>(new_hover_msr, new_hover_opt);
    }

    public Pair<QMSelection, Optimize> getContaining(Vector loc, List<QMSelection> msrs, List<Optimize> opts) {
        return getContaining(getContainingIndices(loc), msrs, opts);
    }
    
    /**
     * When the drag started on a valid row, that row's band gets a dotted outline. The hovered
     * target index is clamped to [0, size], and a dashed line on the top side of the target band
     * marks where the row would be inserted. Allowing size puts that line on the bottom edge of
     * the grid. Columns are handled the same way with the left side, and both can show at once.
     */
    public void renderDrag(int[] drag_start, int[] drag_hover, List<QMSelection> msrs, List<Optimize> opts, GeometryPanel panel) {
        Rectangle box; //bounding box
        if (drag_start != null && 0<=drag_start[0] && drag_start[0]<msrs.size()) {
            box = getRowBox(drag_start[0], opts);
            panel.setStroke(Color.black, 2, Dashing.dotted(2));
            panel.setFill(null, Hashures.SOLID);
            panel.draw(box);
            
            if (drag_hover != null) {
                box = getRowBox(Math.max(0, Math.min(drag_hover[0], msrs.size())), opts);
                panel.setStroke(Color.black, 3, Dashing.dashed(3));
                panel.setFill(null, Hashures.SOLID);
                
                LineSegment side = box.topSide();
                side.translate(0, 0);
                panel.draw(side);
            }
        }
        if (drag_start != null && 0<=drag_start[1] && drag_start[1]<opts.size()) {
            box = getColumnBox(drag_start[1], msrs);
            panel.setStroke(Color.black, 2, Dashing.dotted(2));
            panel.setFill(null, Hashures.SOLID);
            panel.draw(box);
            if (drag_hover != null) {
                box = getColumnBox(Math.max(0, Math.min(drag_hover[1], opts.size())), msrs);
                panel.setStroke(Color.black, 3, Dashing.dashed(3));
                panel.setFill(null, Hashures.SOLID);
                
                LineSegment side = box.leftSide();
                side.translate(0, 0);
                panel.draw(side);
            }
        }
    }
    
    /**
     * Changes the cell width used by the layout only; basewidth stays fixed, so the scale helpers
     * are unaffected. With a factor of 0.5, width becomes 50.
     */
    public void setWidthFactor(double d){
        width = d * basewidth;
        width_factor = d;
    }

    public double getWidthFactor(){
        return width_factor;
    }
}
