package dataexplorer.gui.mapstats;

import dataexplorer.data.stats.RegionMap;
import dataexplorer.data.stats.fields.MapField;
import dataexplorer.data.stats.fields.MapSummaryField;
import dataexplorer.data.stats.measures.SummaryStat.SummaryStatField;
import dataexplorer.gui.Screenshot;
import dataexplorer.gui.Screenshot.ScreenshotType;
import dataexplorer.gui.common.LegendRendering;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import nl.rennovo.geometrycore.geometry.Vector;
import nl.rennovo.geometrycore.geometry.linear.LineSegment;
import nl.rennovo.geometrycore.geometry.linear.PolyLine;
import nl.rennovo.geometrycore.geometry.linear.Rectangle;
import nl.rennovo.geometrycore.geometryrendering.GeometryPanel;
import nl.rennovo.geometrycore.geometryrendering.styling.Dashing;
import nl.rennovo.geometrycore.geometryrendering.styling.ExtendedColors;
import nl.rennovo.geometrycore.geometryrendering.styling.Hashures;
import nl.rennovo.geometrycore.geometryrendering.styling.SizeMode;
import nl.rennovo.geometrycore.geometryrendering.styling.TextAnchor;

public class MapDrawPanel extends GeometryPanel {

    private final MapCommon common;
    
    /**
     * World-unit layout: axis length, vertical gap between field axes, gap between statistic axes
     * within one summary group, and half-height of the axis end ticks.
     */
    private final double width = 250;
    private final double space = 50;
    private final double sumspace = 15;
    private final int lblsize = 12;
    private final double bar = 3.5;
    
    private final LegendRendering LR;

    public MapDrawPanel(MapCommon common) {
        super();
        this.common = common;
        
        LR = new LegendRendering();
    }

    /**
     * Draws one axis from x=0 to width at height y, with end ticks spanning y±bar. The label is
     * right-anchored 4 units left of the axis and the max value is left-anchored 4 units right of
     * it.
     */
    private void drawBar(double y, int max, String label) {
        draw(new LineSegment(new Vector(0, y), new Vector(width,y)),
                new LineSegment(new Vector(0,y-bar),new Vector(0,y+bar)),
                new LineSegment(new Vector(width,y-bar),new Vector(width,y+bar))
        );
        // The label size is given in world units and converted, because drawScene switches to view
        // size mode.
        setTextStyle(TextAnchor.RIGHT, convertWorldToView(lblsize));
        draw(new Vector(-4, y), label);
        setTextStyle(TextAnchor.LEFT, convertWorldToView(lblsize));
        draw(new Vector(width+4, y), ""+max);
    }

    @Override
    protected void drawScene() {
        setSizeMode(SizeMode.VIEW);

        MapField[] fields = MapField.values();
        MapSummaryField[] sumfields = MapSummaryField.values();

        List<RegionMap> maps = common.getSide().getSelectedMaps();

        // create lines
        List<PolyLine> lines = new ArrayList<>();
        // Holds one empty polyline per map; the index matches maps, so lines.get(mi) belongs to
        // maps.get(mi).
        for (RegionMap map : maps) {
            lines.add(new PolyLine());
        }

        // draw axes
        setStroke(ExtendedColors.black, 1, Dashing.SOLID);
        setFill(null, Hashures.SOLID);

        for (int fi = 0; fi < fields.length; fi++) {
            // The scale starts at 0 and max at 1, then is raised to the ceiling of the largest
            // value. This keeps max at 1 or more, so the division below never hits zero, even with
            // no maps. Example: values 3.2 and 7.6 give max 8, and 3.2 lands at 3.2/8*250 = 100.
            int min = 0;
            int max = 1;
            for (RegionMap map : maps) {
                max = Math.max(max, (int) Math.ceil(map.field(fields[fi])));
            }

            // draw axis
            drawBar(fi * space, max, fields[fi].inputName());

            // compute line position
            for (int mi = 0; mi < maps.size(); mi++) {
                lines.get(mi).addVertex(new Vector(((maps.get(mi).field(fields[fi]) - min) / (max - min)) * width, fi * space));
            }
        }

        List<SummaryStatField> sumfieldorder = common.getSide().getSelectedSummaryStatFields();
        for (int fi = 0; fi < sumfields.length; fi++) {
            int min = 0;
            int max = 1;
            // The coefficient of variation gets its own scale; every other statistic of this
            // summary field shares max, taken from the summaries' max.
            int coeffmax = 1;
            for (RegionMap map : maps) {
                max = Math.max(max, (int) Math.ceil(map.summaryField(sumfields[fi]).max));
                coeffmax = Math.max(coeffmax, (int) Math.ceil(map.summaryField(sumfields[fi]).coeffvar));
            }

            for (int i = 0; i < sumfieldorder.size(); i++) {
                // Each group is space + (n-1)*sumspace tall for n selected statistics. Example:
                // with n=3, the group at fi=1 starts 80 below the map-field axes, and its third
                // axis sits 30 further down.
                double off = fields.length*space + fi * (space + (sumfieldorder.size()-1)*sumspace) + i*sumspace;
                int valmax = sumfieldorder.get(i) == SummaryStatField.COEFFVAR ? coeffmax : max;
                // draw axis
                drawBar(off, valmax, (i == 0 ? sumfields[fi].inputName() + ":" : ":") + sumfieldorder.get(i));

                // compute line position
                for (int mi = 0; mi < maps.size(); mi++) {
                    double val = sumfieldorder.get(i).getFrom(maps.get(mi).summaryField(sumfields[fi]));
                    lines.get(mi).addVertex(new Vector(((val - min) / (valmax - min)) * width, off));
                }
            }
            
        }

        // prepare legend
        if (common.getSide().isRenderLegend()) {
            // The legend is anchored at the top right of the bounding rectangle and sized for one
            // entry per map.
            LR.initLegend(this, 20, getBoundingRectangle().rightTop(), maps.size());
        } else {
            LR.disable();
        }
        // draw lines
        for (int mi = 0; mi < maps.size(); mi++) {
            // Each map's legend entry and polyline are drawn between pushGroup and popGroup.
            pushGroup();
            LR.addLineEntry(this, maps.get(mi).getColor(), maps.get(mi).getName());
            setStroke(maps.get(mi).getColor(), 3, Dashing.SOLID);
            draw(lines.get(mi));
            popGroup();
        }

    }

    @Override
    public Rectangle getBoundingRectangle() {
        List<SummaryStatField> sumfieldorder = common.getSide().getSelectedSummaryStatFields();
        // Height is space per map field plus space + n*sumspace per summary field, where n is the
        // number of selected statistics.
        return Rectangle.byCornerAndSize(Vector.origin(), width, 
                space * MapField.values().length 
              + (space + sumfieldorder.size()*sumspace) * MapSummaryField.values().length);
    }

    @Override
    protected void mousePress(Vector loc, int button, boolean ctrl, boolean shift, boolean alt) {
    }

    @Override
    protected void keyPress(int keycode, boolean ctrl, boolean shift, boolean alt) {
        switch (keycode) {
            case KeyEvent.VK_C:
                Screenshot.make(common, ScreenshotType.RASTER, "MapPCP", true);
                break;

            case KeyEvent.VK_I:
                if (shift) {
                    Screenshot.make(common, ScreenshotType.IPE_CLIPBOARD, "MapPCP", true);
                } else {
                    Screenshot.make(common, ScreenshotType.IPE, "MapPCP", true);
                }
                break;
        }
    }

}
