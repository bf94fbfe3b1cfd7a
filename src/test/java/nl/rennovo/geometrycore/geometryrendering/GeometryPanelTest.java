/*
 * Tests GeometryPanel through two small subclasses. Painting into a Graphics and rendering into a
 * RasterWriter must place shapes where the world view says and scale view-sized strokes with the
 * output resolution. zoomToFit must cover the bounding rectangle even when called before sizing,
 * and mouse press, wheel and right-drag events must reach the hooks and move the view. Pixel
 * checks go through rgb, which turns a world point into an image pixel, and bluePixelsInColumn,
 * which measures a horizontal line's thickness.
 */
package nl.rennovo.geometrycore.geometryrendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nl.rennovo.geometrycore.geometry.Vector;
import nl.rennovo.geometrycore.geometry.linear.LineSegment;
import nl.rennovo.geometrycore.geometry.linear.Rectangle;
import nl.rennovo.geometrycore.geometryrendering.styling.Dashing;
import nl.rennovo.geometrycore.geometryrendering.styling.Hashures;
import nl.rennovo.geometrycore.geometryrendering.styling.SizeMode;
import nl.rennovo.geometrycore.io.raster.RasterWriter;

public class GeometryPanelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A red rectangle low in a 100 by 50 world and a blue line, 4 view pixels wide, above it. */
    private static class Scene extends GeometryPanel {

        /**
         * Location of the last press in world coordinates and its shift flag, set by mousePress
         * for the assertions.
         */
        Vector pressed;
        boolean shift;

        @Override
        protected void drawScene() {
            setStroke(null, 1, Dashing.SOLID);
            setFill(Color.red, Hashures.SOLID);
            // Arguments are left, right, bottom, top, as the 100 by 50 bounding rectangle below
            // also shows, so this spans x 10 to 30 and y 10 to 20.
            draw(new Rectangle(10, 30, 10, 20));
            setStroke(Color.blue, 4, Dashing.SOLID);
            draw(new LineSegment(new Vector(10, 40), new Vector(90, 40)));
        }

        @Override
        public Rectangle getBoundingRectangle() {
            return new Rectangle(0, 100, 0, 50);
        }

        @Override
        protected void mousePress(Vector loc, int button, boolean ctrl, boolean shift, boolean alt) {
            pressed = loc;
            this.shift = shift;
        }
    }

    private static Scene scene(int w, int h) {
        Scene s = new Scene();
        s.setSize(w, h);
        s.zoomToFit();
        return s;
    }

    /** The RGB at world position (x, y) of an image showing view. */
    static int rgb(BufferedImage img, Rectangle view, double x, double y) {
        int px = (int) ((x - view.getLeft()) / view.width() * img.getWidth());
        int py = (int) ((view.getTop() - y) / view.height() * img.getHeight());
        return img.getRGB(px, py) & 0xffffff;
    }

    /**
     * Counts only pure-blue pixels in one pixel column, which for a horizontal line is its
     * thickness; blended edge pixels don't count.
     */
    private static int bluePixelsInColumn(BufferedImage img, int px) {
        int n = 0;
        for (int py = 0; py < img.getHeight(); py++) {
            n += (img.getRGB(px, py) & 0xffffff) == 0x0000ff ? 1 : 0;
        }
        return n;
    }

    @Test
    public void paintPutsTheFilledRectangleWhereTheViewSays() {
        // The point (20,15) lies inside the red rectangle, (20,25) above it and (40,15) to its
        // right.
        Scene s = scene(220, 110);
        BufferedImage img = new BufferedImage(220, 110, BufferedImage.TYPE_INT_RGB);
        s.paint(img.createGraphics());
        Rectangle view = s.getWorldview();
        assertEquals(0xff0000, rgb(img, view, 20, 15));
        assertEquals(0xffffff, rgb(img, view, 20, 25));
        assertEquals(0xffffff, rgb(img, view, 40, 15));
        // Column 110, the image's middle, crosses the line at y 40; one pixel either way is
        // allowed for rounding.
        assertEquals(4, bluePixelsInColumn(img, 110), 1);
    }

    @Test
    public void renderIntoRasterWriterKeepsViewSizesAsOnScreen() throws Exception {
        Scene s = scene(220, 110);
        Rectangle view = s.getWorldview();
        File f = tmp.newFile("scene.png");
        // The writer gets the panel's own view at 440 by 220, twice the panel size in each
        // direction.
        RasterWriter w = RasterWriter.imageWriter(view, 440, 220, f);
        w.initialize();
        s.render(w);
        w.close();
        BufferedImage img = ImageIO.read(f);
        assertEquals(440, img.getWidth());
        assertEquals(220, img.getHeight());
        assertEquals(0xff0000, rgb(img, view, 20, 15));
        assertEquals(0xffffff, rgb(img, view, 20, 25));
        // 4 pixels on screen are 8 in an image of twice the resolution
        assertEquals(8, bluePixelsInColumn(img, 220), 1);
        // After render the panel is again its own renderer.
        assertTrue(s.getRenderer() == s);
    }

    /** Like the Layout Viewer's label box: VIEW mode, a 1-pixel stroke set on the writer itself. */
    private static class WriterStrokeScene extends GeometryPanel {

        @Override
        protected void drawScene() {
            // VIEW mode makes the width 1 mean one view pixel, and the line is drawn only when the
            // renderer is a RasterWriter, so a plain paint shows nothing.
            setSizeMode(SizeMode.VIEW);
            if (getRenderer() instanceof RasterWriter) {
                RasterWriter w = (RasterWriter) getRenderer();
                w.setStroke(Color.blue, 1, Dashing.SOLID);
                w.draw(new LineSegment(new Vector(0, 25), new Vector(100, 25)));
            }
        }

        @Override
        public Rectangle getBoundingRectangle() {
            return new Rectangle(0, 100, 0, 50);
        }
    }

    /**
     * Renders the current view into a 400 by 200 image, twice the 200 by 100 panel used below, and
     * measures the line's thickness in the middle column 200.
     */
    private int writerLineWidth(GeometryPanel s) throws Exception {
        File f = tmp.newFile();
        RasterWriter w = RasterWriter.imageWriter(s.getWorldview(), 400, 200, f);
        w.initialize();
        s.render(w);
        w.close();
        return bluePixelsInColumn(ImageIO.read(f), 200);
    }

    @Test
    public void strokeSetOnTheWriterKeepsItsViewWidthAtAnyZoom() throws Exception {
        WriterStrokeScene s = new WriterStrokeScene();
        s.setSize(200, 100);
        s.zoomToFit();
        int before = writerLineWidth(s);
        // One view pixel at double resolution is about 2 image pixels.
        assertEquals(2, before, 1);
        // A wheel rotation of -12 at the panel centre zooms in, and the thickness must not change
        // because the width is in view units.
        s.dispatchEvent(new MouseWheelEvent(s, MouseEvent.MOUSE_WHEEL, 0, 0, 100, 50, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -12));
        assertEquals(before, writerLineWidth(s), 1);
    }

    @Test
    public void zoomToFitShowsTheBoundingRectangle() {
        Scene s = new Scene();
        s.zoomToFit(); // before the panel has a size: fits once it has one
        s.setSize(300, 90);
        s.paint(new BufferedImage(300, 90, BufferedImage.TYPE_INT_RGB).createGraphics());
        Rectangle view = s.getWorldview();
        // The fitted view must contain the whole 0..100 by 0..50 box; a 300 by 90 panel is wider
        // than the box's 2:1, so height is the tight side and must stay under 1.25 times 50.
        assertTrue(view.getLeft() <= 0 && view.getRight() >= 100 && view.getBottom() <= 0 && view.getTop() >= 50);
        assertTrue(view.height() < 50 * 1.25);
    }

    @Test
    public void mousePressReachesTheHookWithTheWorldPosition() {
        Scene s = scene(200, 100);
        // Pixel (50,25) of a 200 by 100 panel is a quarter across from the left and a quarter down
        // from the top, so the world point lies a quarter of the view's width right of its left
        // and a quarter of its height below its top.
        s.dispatchEvent(new MouseEvent(s, MouseEvent.MOUSE_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK, 50, 25, 1, false, MouseEvent.BUTTON1));
        Rectangle view = s.getWorldview();
        assertEquals(view.getLeft() + view.width() / 4, s.pressed.getX(), 1e-9);
        assertEquals(view.getTop() - view.height() / 4, s.pressed.getY(), 1e-9);
        assertTrue(s.shift);
    }

    @Test
    public void wheelZoomsAboutTheCursorAndRightDragPans() {
        Scene s = scene(200, 100);
        double width = s.getWorldview().width();
        // convertViewToWorld takes view positions from the left bottom (y up)
        Vector before = s.convertViewToWorld(new Vector(50, 75));
        // Event y 25, measured from the top, is the same spot as view y 75 from the bottom in a
        // 100-high panel; zooming about the cursor must keep the world point under it fixed.
        s.dispatchEvent(new MouseWheelEvent(s, MouseEvent.MOUSE_WHEEL, 0, 0, 50, 25, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
        assertTrue(s.getWorldview().width() < width);
        Vector after = s.convertViewToWorld(new Vector(50, 75));
        assertEquals(before.getX(), after.getX(), 1e-9);
        assertEquals(before.getY(), after.getY(), 1e-9);

        // Right-dragging from (50,25) to (70,35) moves the content 20 right and 10 down, so the
        // point that was under (50,75) bottom-up is now under (70,65).
        s.dispatchEvent(new MouseEvent(s, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 50, 25, 1, false, MouseEvent.BUTTON3));
        s.dispatchEvent(new MouseEvent(s, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON3_DOWN_MASK, 70, 35, 0, false, MouseEvent.NOBUTTON));
        Vector moved = s.convertViewToWorld(new Vector(70, 65));
        assertEquals(before.getX(), moved.getX(), 1e-9);
        assertEquals(before.getY(), moved.getY(), 1e-9);
    }
}
