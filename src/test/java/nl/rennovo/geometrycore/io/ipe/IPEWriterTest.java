/*
 * Renders a small panel scene into an IPE file through IPEWriter, then parses the written XML with
 * a DOM parser and checks the elements that came out. The panel is sized and zoomed to fit first,
 * and its world view is given to the writer before initialize, render and close run in that order.
 * Expected page coordinates come from s = 842 / view width: a world point (x, y) lands at (l +
 * x*s, b + y*s), where (l, b) is where the world origin lands on the page.
 */
package nl.rennovo.geometrycore.io.ipe;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import nl.rennovo.geometrycore.geometry.Vector;
import nl.rennovo.geometrycore.geometry.linear.LineSegment;
import nl.rennovo.geometrycore.geometry.linear.Rectangle;
import nl.rennovo.geometrycore.geometryrendering.GeometryPanel;
import nl.rennovo.geometrycore.geometryrendering.styling.Dashing;
import nl.rennovo.geometrycore.geometryrendering.styling.Hashures;
import nl.rennovo.geometrycore.geometryrendering.styling.SizeMode;
import nl.rennovo.geometrycore.geometryrendering.styling.TextAnchor;

/**
 * A scene rendered by a panel into an IPE file, the way Screenshot does it.
 */
public class IPEWriterTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so scene.ipe never outlives
     * the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Draws a rectangle, a translucent group, a scaled rectangle, a label and a custom path. */
    private static class Scene extends GeometryPanel {

        /**
         * The draw order sets the order of the five path elements: rectangle, segment, point
         * glyph, scaled rectangle, custom path.
         */
        @Override
        protected void drawScene() {
            // Widths are taken in view pixels, so the pen of 2 is later expected as 2 * 842 / 400
            // page units.
            setSizeMode(SizeMode.VIEW);
            setStroke(Color.black, 2, Dashing.SOLID);
            setFill(Color.red, Hashures.SOLID);
            draw(new Rectangle(0, 10, 0, 5));
            // Alpha is set before the group and reset to 1 after it, so only the segment and its
            // glyph should carry an opacity.
            setAlpha(0.5);
            pushGroup();
            draw(new LineSegment(new Vector(0, 0), new Vector(10, 5)), new Vector(3, 3));
            popGroup();
            setAlpha(1);
            // Expected as a group matrix 2,0,0,2,-l,-b around the unscaled rectangle; for the
            // corner (l+s, b+s) that gives (2(l+s)-l, 2(b+s)-b) = (l+2s, b+2s), the page position
            // of world (2, 2).
            pushMatrix(AffineTransform.getScaleInstance(2, 2));
            draw(new Rectangle(0, 1, 0, 1));
            popMatrix();
            setTextStyle(TextAnchor.LEFT, 12);
            // The underscore and ampersand must come out escaped as \_ and \&.
            draw(new Vector(1, 2), "a_b & c");
            // The custom path calls exist only on IPEWriter, so other renderers of this panel skip
            // them; the command strings are written as given.
            if (getRenderer() instanceof IPEWriter) {
                IPEWriter w = (IPEWriter) getRenderer();
                w.startCustomPath();
                w.appendCustomPathCommand("1 2 m");
                w.appendCustomPathCommand("3 4");
                w.appendCustomPathCommand("5 6 s");
                w.endCustomPath();
            }
        }

        /**
         * Matches the first rectangle, so zoomToFit frames the 10 by 5 world area.
         */
        @Override
        public Rectangle getBoundingRectangle() {
            return new Rectangle(0, 10, 0, 5);
        }
    }

    @Test
    public void panelSceneBecomesIpePathsAndTexts() throws Exception {
        Scene panel = new Scene();
        panel.setSize(400, 200);
        panel.zoomToFit();
        Rectangle view = panel.getWorldview();
        File f = tmp.newFile("scene.ipe");
        IPEWriter writer = IPEWriter.fileWriter(f);
        writer.setView(view);
        writer.initialize();
        panel.render(writer);
        writer.close();

        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // External entities resolve to an empty stream, so parsing does not load any DTD the file
        // refers to.
        db.setEntityResolver((pub, sys) -> new InputSource(new StringReader("")));
        Document doc = db.parse(f);
        assertEquals("70000", doc.getDocumentElement().getAttribute("version"));
        NodeList paths = doc.getElementsByTagName("path");
        assertEquals(5, paths.getLength());

        // The rectangle lands where the view puts it on the page, and the
        // 2-pixel stroke keeps its share of the picture's width.
        double s = 842 / view.width();
        // With a view exactly 0..10 wide, s = 84.2, l = 0, r = 842 and t = b + 421.
        double l = -view.getLeft() * s, b = -view.getBottom() * s, r = l + 10 * s, t = b + 5 * s;
        Element rect = (Element) paths.item(0);
        assertNumbers(rect.getTextContent(), l, b, r, b, r, t, l, t);
        // A 2-pixel stroke on a 400-pixel-wide panel keeps the same share of 842 page units, which
        // is 4.21.
        assertEquals(2 * 842 / 400.0, Double.parseDouble(rect.getAttribute("pen")), 1e-3);
        assertEquals("1 0 0", rect.getAttribute("fill"));

        // The group holds the segment and the point glyph, both translucent.
        Element group = (Element) doc.getElementsByTagName("group").item(0);
        assertEquals(2, group.getElementsByTagName("path").getLength());
        Element opacity = (Element) doc.getElementsByTagName("opacity").item(0);
        // The segment, path item 1, refers to the opacity by its name rather than by its value.
        assertEquals(opacity.getAttribute("name"), ((Element) paths.item(1)).getAttribute("opacity"));
        assertEquals(0.5, Double.parseDouble(opacity.getAttribute("value")), 1e-9);

        // The scale is a group matrix in page coordinates around the untransformed rectangle.
        Element scaled = (Element) doc.getElementsByTagName("group").item(1);
        assertNumbers(scaled.getAttribute("matrix"), 2, 0, 0, 2, -l, -b);
        assertNumbers(scaled.getTextContent(), l, b, l + s, b, l + s, b + s, l, b + s);

        Element text = (Element) doc.getElementsByTagName("text").item(0);
        assertEquals(1, doc.getElementsByTagName("text").getLength());
        assertEquals("a\\_b \\& c", text.getTextContent());
        assertNumbers(text.getAttribute("pos"), l + s, b + 2 * s);

        Element custom = (Element) paths.item(4);
        // The three commands must appear verbatim, one per line, in the order they were appended.
        assertEquals(Arrays.asList("1 2 m", "3 4", "5 6 s"), Arrays.asList(custom.getTextContent().trim().split("\n")));
        // This matrix maps the raw world coordinates of the commands onto the page.
        assertNumbers(custom.getAttribute("matrix"), s, 0, 0, s, l, b);
    }

    /** Checks the numbers in a text, ignoring the IPE operators between them. */
    private static void assertNumbers(String text, double... expected) {
        // Tokens that are exactly one lowercase letter (operators such as m or s) are dropped;
        // every other token must parse as a double.
        double[] actual = Arrays.stream(text.trim().split("\\s+")).filter(w -> !w.matches("[a-z]")).mapToDouble(Double::parseDouble).toArray();
        // Comparing lengths first makes a missing or extra coordinate fail, not just a wrong one.
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], actual[i], 1e-3);
        }
    }
}
