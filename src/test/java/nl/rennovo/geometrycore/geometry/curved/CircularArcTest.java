/*
 * Checks CircularArc.fromStartTangent. An arc leaving its start along the given tangent towards an
 * end point gets the expected centre, turn direction, unit start tangent and length. A tangent
 * along the chord gives no centre.
 */
package nl.rennovo.geometrycore.geometry.curved;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import nl.rennovo.geometrycore.geometry.Vector;
import org.junit.Test;

/**
 * The arc that fromStartTangent fits.
 */
public class CircularArcTest {

    @Test
    public void leavesStartAlongTangent() {
        // leaving (0,0) upwards towards (2,0) turns clockwise around (1,0)
        CircularArc arc = CircularArc.fromStartTangent(new Vector(0, 0), new Vector(0, 3), new Vector(2, 0));
        assertEquals(0, arc.getCenter().distanceTo(new Vector(1, 0)), 1e-9);
        assertFalse(arc.isCounterclockwise());
        assertEquals(0, arc.getStartTangent().distanceTo(new Vector(0, 1)), 1e-9);
        // The centre (1,0) is 1 from both ends, so the half circle has length π.
        assertEquals(Math.PI, arc.perimeter(), 1e-9);
    }

    @Test
    public void tangentAlongChordIsStraight() {
        CircularArc arc = CircularArc.fromStartTangent(new Vector(0, 0), new Vector(2, 2), new Vector(5, 5));
        assertNull(arc.getCenter());
    }
}
