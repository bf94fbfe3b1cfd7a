package nl.rennovo.geometrycore.geometry.linear;

import static org.junit.Assert.assertEquals;

import dataexplorer.gui.common.MatrixRendering;

import nl.rennovo.geometrycore.geometry.Vector;
import org.junit.Test;

/**
 * Rectangles built from a corner and a negative size, as the matrix layouts do.
 */
public class RectangleTest {

    @Test
    public void negativeHeightExtendsDownFromCorner() {
        MatrixRendering mr = new MatrixRendering();
        // row 1, column 2: corner (200, -100), size 100 by -100
        Rectangle cell = mr.getRect(1, 2);
        Vector lb = mr.getLeftBottom(1, 2);
        assertEquals(lb.getX(), cell.getLeft(), 1e-9);
        assertEquals(lb.getY(), cell.getBottom(), 1e-9);
        assertEquals(-100, cell.getTop(), 1e-9);
        assertEquals(100, cell.height(), 1e-9);
    }
}
