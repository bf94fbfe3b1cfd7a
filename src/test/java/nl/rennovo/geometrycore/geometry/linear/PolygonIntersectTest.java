/*
 * Tests Polygon.intersect on polygons that poly builds from flat x, y pairs. A shared corner gives
 * one point. A shared stretch of boundary gives one segment, listed before a later crossing point.
 * Polygons that are apart give an empty list.
 */
package nl.rennovo.geometrycore.geometry.linear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import nl.rennovo.geometrycore.geometry.BaseGeometry;
import nl.rennovo.geometrycore.geometry.Vector;
import org.junit.Test;

/**
 * The pieces that Polygon.intersect returns where two boundaries meet.
 */
public class PolygonIntersectTest {

    private static Polygon poly(double... xy) {
        Polygon p = new Polygon();
        for (int i = 0; i < xy.length; i += 2) {
            p.addVertex(new Vector(xy[i], xy[i + 1]));
        }
        return p;
    }

    @Test
    public void cornerTouchGivesOnePoint() {
        // The unit squares touch only at (1,1), so the single piece is a Vector.
        List<BaseGeometry> ints = poly(0, 0, 1, 0, 1, 1, 0, 1).intersect(poly(1, 1, 2, 1, 2, 2, 1, 2));
        assertEquals(1, ints.size());
        assertTrue(((Vector) ints.get(0)).distanceTo(new Vector(1, 1)) < 1e-9);
    }

    @Test
    public void sharedStretchComesFirstThenCrossing() {
        // top side of a has a vertex at (1.5, 1) inside the shared stretch
        Polygon a = poly(0, 0, 4, 0, 4, 1, 1.5, 1, 0, 1);
        // b shares (1,1)-(2,1), dips into a from (2,1) and crosses a's top at (3,1)
        Polygon b = poly(1, 1, 2, 1, 3, 0.5, 3, 3, 1, 3);
        List<BaseGeometry> ints = a.intersect(b);
        assertEquals(2, ints.size());
        // The stretch comes back as one segment from x 1 to 2 although a's vertex at 1.5 lies
        // inside it; its direction is not fixed, hence the min and max.
        LineSegment shared = (LineSegment) ints.get(0);
        assertEquals(1, Math.min(shared.getStart().getX(), shared.getEnd().getX()), 1e-9);
        assertEquals(2, Math.max(shared.getStart().getX(), shared.getEnd().getX()), 1e-9);
        assertEquals(1, shared.getStart().getY(), 1e-9);
        assertTrue(((Vector) ints.get(1)).distanceTo(new Vector(3, 1)) < 1e-9);
    }

    @Test
    public void apartGivesNothing() {
        assertTrue(poly(0, 0, 1, 0, 1, 1).intersect(poly(0, 2, 1, 2, 1, 3)).isEmpty());
    }
}
