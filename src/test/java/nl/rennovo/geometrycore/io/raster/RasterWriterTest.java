/*
 * Draws into a 200 by 200 pixel PNG through RasterWriter for the world square 0..100 and checks
 * the result by reading the file back with ImageIO. One test samples single pixels to check
 * transforms, clipping and filled groups. The other scans every pixel to compare drawn text
 * against the box that getTextBox reports. Each test reads the image only after close.
 */
package nl.rennovo.geometrycore.io.raster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nl.rennovo.geometrycore.geometry.Vector;
import nl.rennovo.geometrycore.geometry.linear.Polygon;
import nl.rennovo.geometrycore.geometry.linear.Rectangle;
import nl.rennovo.geometrycore.geometry.mix.GeometryGroup;
import nl.rennovo.geometrycore.geometryrendering.styling.Dashing;
import nl.rennovo.geometrycore.geometryrendering.styling.Hashures;
import nl.rennovo.geometrycore.geometryrendering.styling.TextAnchor;

public class RasterWriterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** World 0..100 square on 200 by 200 pixels. */
    private final Rectangle view = new Rectangle(0, 100, 0, 100);

    /**
     * Every writer shares the same view and size, so one world unit is always two pixels.
     */
    private RasterWriter writer(File f) {
        RasterWriter w = RasterWriter.imageWriter(view, 200, 200, f);
        w.initialize();
        return w;
    }

    /**
     * World (x, y) maps to pixel (2x, 200 - 2y) with y flipped, and the alpha byte is masked off;
     * world (60, 10) reads pixel (120, 180).
     */
    private static int rgb(BufferedImage img, double x, double y) {
        return img.getRGB((int) (2 * x), (int) (200 - 2 * y)) & 0xffffff;
    }

    @Test
    public void matrixClippingAndGroupsShapeWhatIsFilled() throws Exception {
        File f = tmp.newFile("a.png");
        RasterWriter w = writer(f);
        // With no stroke colour, the sampled points are expected to show pure fill colours.
        w.setStroke(null, 1, Dashing.SOLID);
        w.setFill(Color.red, Hashures.SOLID);
        // The clip is given inside the translation, so it lands on world x 50..70, y 0..20, and
        // the red rectangle fills only that square.
        w.pushMatrix(AffineTransform.getTranslateInstance(50, 0));
        w.pushClipping(new Rectangle(0, 20, 0, 20));
        w.draw(new Rectangle(0, 40, 0, 40));
        w.popClipping();
        w.popMatrix();
        Polygon triangle = new Polygon();
        triangle.addVertex(new Vector(0, 80));
        triangle.addVertex(new Vector(20, 80));
        triangle.addVertex(new Vector(0, 100));
        w.setFill(Color.blue, Hashures.SOLID);
        w.draw(new GeometryGroup<>(new Rectangle(0, 10, 50, 60), triangle));
        w.close();

        BufferedImage img = ImageIO.read(f);
        assertEquals(0xff0000, rgb(img, 60, 10));
        // Inside the translated rectangle but outside the clip, so the background stays white.
        assertEquals(0xffffff, rgb(img, 60, 30));
        // Where the rectangle would fall without the translation.
        assertEquals(0xffffff, rgb(img, 10, 10));
        assertEquals(0x0000ff, rgb(img, 5, 55));
        // Inside the triangle, since 3 + (83 - 80) = 6 stays within its edge x + (y - 80) <= 20.
        assertEquals(0x0000ff, rgb(img, 3, 83));
    }

    @Test
    public void textBoxIsWhereTheAnchoredTextIsDrawn() throws Exception {
        File f = tmp.newFile("t.png");
        RasterWriter w = writer(f);
        w.setStroke(Color.black, 1, Dashing.SOLID);
        // A size of 20 view pixels is about 10 world units at two pixels per unit.
        w.setTextStyle(TextAnchor.TOP_LEFT, 20);
        Vector p = new Vector(10, 90);
        // The box is taken before drawing, with the same anchor and size the draw uses.
        Rectangle box = w.getTextBox(p, "Hello");
        w.draw(p, "Hello");
        w.close();

        assertEquals(10, box.getLeft(), 1e-6);
        assertEquals(90, box.getTop(), 1e-6);
        // 20 view pixels of text are about 10 world units high
        assertTrue(box.height() > 8 && box.height() < 15);
        BufferedImage img = ImageIO.read(f);
        int dark = 0;
        for (int px = 0; px < 200; px++) {
            for (int py = 0; py < 200; py++) {
                // A pixel counts as dark when its blue channel is below 128, which the white
                // background never is.
                if ((img.getRGB(px, py) & 0xff) < 128) {
                    dark++;
                    double x = px / 2.0, y = (200 - py) / 2.0;
                    // Each dark pixel, converted back to world units, must fall inside the box
                    // widened by one unit on each side.
                    assertTrue(box.getLeft() - 1 <= x && x <= box.getRight() + 1 && box.getBottom() - 1 <= y && y <= box.getTop() + 1);
                }
            }
        }
        // Keeps the test from passing when no text was drawn at all.
        assertTrue(dark > 20);
    }
}
