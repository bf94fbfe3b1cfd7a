/*
 * Checks that the Map Statistics panel of the example main frame, rendered through a RasterWriter
 * into a PNG at twice its on-screen size, shows a dark first axis and a legend entry in the first
 * map's colour. The view is fitted and rendered on the event thread. The world view it returns
 * lets at turn world positions into pixels. The frame is disposed even when an assertion fails.
 */
package dataexplorer.gui.mapstats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dataexplorer.ExampleData;
import dataexplorer.gui.MainFrame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nl.rennovo.geometrycore.geometry.linear.Rectangle;
import nl.rennovo.geometrycore.io.raster.RasterWriter;

public class MapDrawPanelRasterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Maps a world point to a pixel by its fraction of the view, with x measured from the left and
     * y measured down from the top because image rows grow downwards; e.g. in a view 500 wide
     * starting at -125, x = 125 lies half way across, so it lands in column 800 of 1600.
     */
    private static Color at(BufferedImage img, Rectangle view, double x, double y) {
        int px = (int) ((x - view.getLeft()) / view.width() * img.getWidth());
        int py = (int) ((view.getTop() - y) / view.height() * img.getHeight());
        return new Color(img.getRGB(px, py));
    }

    @Test
    public void mapStatisticsRenderedIntoARasterWriterShowsAxesAndLegend() throws Exception {
        MainFrame mf = ExampleData.mainFrame();
        File f = tmp.newFile("MapPCP.png");
        try {
            MapDrawPanel panel = ExampleData.find(ExampleData.tab(mf, "Map Statistics"), MapDrawPanel.class, null);
            Rectangle view = ExampleData.onEdt(() -> {
                panel.setSize(800, 200);
                panel.zoomToFit();
                // The writer covers the panel's own world view at 1600 by 400 pixels, twice the
                // 800 by 200 panel, and is initialized before render and closed before the file is
                // read back.
                RasterWriter w = RasterWriter.imageWriter(panel.getWorldview(), 1600, 400, f);
                w.initialize();
                panel.render(w);
                w.close();
                return panel.getWorldview();
            });
            BufferedImage img = ImageIO.read(f);
            assertEquals(1600, img.getWidth());
            assertEquals(400, img.getHeight());
            // the first axis runs along y = 0 from x = 0 to 250
            Color axis = at(img, view, 125, 0);
            // Axis pixels only need to be dark, with each channel below 60, so edge smoothing need
            // not give pure black.
            assertTrue(axis.getRed() < 60 && axis.getGreen() < 60 && axis.getBlue() < 60);
            // the legend's first line entry, in the first map's colour, right of the bounding box
            Rectangle box = panel.getBoundingRectangle();
            Color first = mf.getSetting().maps().iterator().next().getColor();
            // The offsets 32 and 13 from the box's top right pick a point on the first legend
            // line, whose colour must match the map's colour exactly.
            assertEquals(first, at(img, view, box.getRight() + 32, box.getTop() - 13));
        } finally {
            mf.dispose();
        }
    }
}
