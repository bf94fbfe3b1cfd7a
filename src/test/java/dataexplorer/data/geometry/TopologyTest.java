/*
 * Checks topology on small square maps: neighbour pairs of a RegionMap read from a map file in a
 * temporary folder, the ridges and bridges a GridAssignment finds once regions are related to grid
 * cells, and the centroid of a two-part geometry. The poly and square helpers build polygons from
 * flat coordinate lists, and assertSegment accepts a segment in either direction.
 */
package dataexplorer.data.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dataexplorer.data.assignment.GridAssignment;
import dataexplorer.data.stats.RegionMap;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import nl.rennovo.geometrycore.geometry.Vector;
import nl.rennovo.geometrycore.geometry.linear.LineSegment;
import nl.rennovo.geometrycore.geometry.linear.Polygon;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Neighbours, ridges, bridges and centroids computed from the region and cell
 * geometries.
 */
public class TopologyTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Polygon poly(double... xy) {
        Polygon p = new Polygon();
        for (int i = 0; i < xy.length; i += 2) {
            p.addVertex(new Vector(xy[i], xy[i + 1]));
        }
        return p;
    }

    /**
     * Adds one part, the square from (x, y) to (x + size, y + size), with its corners in
     * counter-clockwise order.
     */
    private static NamedGeometry square(String name, double x, double y, double size) {
        NamedGeometry ng = new NamedGeometry(name);
        ng.getParts().add(poly(x, y, x + size, y, x + size, y + size, x, y + size));
        return ng;
    }

    /**
     * Asserts that ls runs between (ax, ay) and (bx, by), in either direction.
     */
    static void assertSegment(LineSegment ls, double ax, double ay, double bx, double by) {
        Vector a = new Vector(ax, ay), b = new Vector(bx, by);
        // Sums the endpoint distances for both orientations and keeps the smaller, so a reversed
        // segment passes too.
        double forward = ls.getStart().distanceTo(a) + ls.getEnd().distanceTo(b);
        double backward = ls.getStart().distanceTo(b) + ls.getEnd().distanceTo(a);
        assertEquals(ls + "", 0, Math.min(forward, backward), 1e-9);
    }

    @Test
    public void twoByTwoMapHasFourEdgeNeighbours() throws Exception {
        File dir = tmp.getRoot();
        new File(dir, "maps").mkdir();
        // region A has an extra vertex on its side shared with B
        Files.writeString(new File(dir, "maps/m.txt").toPath(), "A\n0 0 100 0 100 50 100 100 0 100\n"
                + "B\n100 0 200 0 200 100 100 100\nC\n0 100 100 100 100 200 0 200\n"
                + "D\n100 100 200 100 200 200 100 200\n");
        // The settings file itself is never written; the map file lies in maps/ under the same
        // folder.
        NamedGeometryCollection map = new RegionMap(new File(dir, "_settings.tsv"), null, "m").getMapGeometry();
        // The squares meet at (100, 100) only diagonally, so A-D and B-C are not neighbours and
        // four edge pairs remain: A-B, A-C, B-D and C-D.
        assertEquals(4, map.getNeighbors().size());
        List<NamedGeometry> ofA = map.getNeighborsOf(map.getMap().get("A"));
        assertTrue(ofA.contains(map.getMap().get("B")) && ofA.contains(map.getMap().get("C")));
        assertFalse(ofA.contains(map.getMap().get("D")));
        assertFalse(map.getNeighborsOf(map.getMap().get("B")).contains(map.getMap().get("C")));
    }

    @Test
    public void gridAssignmentGivesOneRidgeAndOneBridge() {
        // map: P | Q | R in a row, so P and R are not neighbours
        NamedGeometryCollection map = new NamedGeometryCollection();
        map.add(square("P", 0, 0, 1));
        map.add(square("Q", 1, 0, 1));
        map.add(square("R", 2, 0, 1));
        NamedGeometryCollection grid = new NamedGeometryCollection();
        for (int c = 0; c < 3; c++) {
            for (int r = 0; r < 3; r++) {
                // Cell "c r" is the 100-wide square with its lower-left corner at (100c, 100r).
                grid.add(square(c + " " + r, 100 * c, 100 * r, 100));
            }
        }
        GridAssignment ga = new GridAssignment(map, grid);
        // Column 0 then stacks Q, P and R from bottom to top, an order that differs from the map's
        // row.
        ga.relate("Q", "0 0");
        ga.relate("P", "0 1");
        ga.relate("R", "0 2");

        List<LineSegment> ridges = ga.getRidges();
        assertEquals(1, ridges.size());
        // P and R sit in adjacent cells 0 1 and 0 2 without being neighbours, so their shared side
        // at y = 200 is the one ridge.
        assertSegment(ridges.get(0), 0, 200, 100, 200);

        List<LineSegment> bridges = ga.getBridges();
        assertEquals(1, bridges.size());
        // Q and R are neighbours in cells 0 0 and 0 2, which do not touch, so a bridge joins their
        // cell centres; P and Q touch and need none.
        assertSegment(bridges.get(0), 50, 50, 50, 250);

        // R left unassigned: its neighbour pair with Q forms no bridge
        GridAssignment partial = new GridAssignment(map, grid);
        partial.relate("Q", "0 0");
        partial.relate("P", "0 2");
        // Only P and Q, in cells 0 0 and 0 2, give a bridge.
        assertEquals(1, partial.getBridges().size());
    }

    @Test
    public void centroidIsAreaWeighted() {
        NamedGeometry ng = new NamedGeometry("two parts");
        ng.getParts().add(poly(0, 0, 1, 0, 1, 1, 0, 1));
        // area 3 with centroid (4.5, 0.5); the extra vertex pulls the vertex average to 4.4
        ng.getParts().add(poly(3, 0, 4, 0, 6, 0, 6, 1, 3, 1));
        Vector c = ng.getCentroid();
        // (1 × 0.5 + 3 × 4.5) / 4 = 3.5, whereas the plain mean of the two part centroids would be
        // 2.5.
        assertEquals(3.5, c.getX(), 1e-9);
        assertEquals(0.5, c.getY(), 1e-9);
    }
}
