package nl.rennovo.geometrycore.geometry.curved;

import nl.rennovo.geometrycore.geometry.GeometryType;
import nl.rennovo.geometrycore.geometry.OrientedGeometry;
import nl.rennovo.geometrycore.geometry.Vector;
import nl.rennovo.geometrycore.util.DoubleUtil;

/**
 * A circular arc from a start point to an end point around a centre, running
 * counter-clockwise or clockwise. Without a centre it is the straight piece
 * from start to end.
 */
public class CircularArc extends OrientedGeometry<CircularArc> {

    private Vector center;
    private Vector start, end;
    private boolean counterclockwise;

    private CircularArc(Vector center, Vector start, Vector end, boolean counterclockwise) {
        this.center = center;
        this.start = start;
        this.end = end;
        this.counterclockwise = counterclockwise;
    }

    /**
     * @param start the start point (stored as given)
     * @param startTangent the direction in which the arc leaves start
     * @param end the end point (stored as given)
     * @return the circular arc leaving start along startTangent and ending at
     * end; a straight piece (no centre) when the tangent points along the
     * chord, or is zero
     */
    public static CircularArc fromStartTangent(Vector start, Vector startTangent, Vector end) {
        CircularArc arc = new CircularArc(null, start, end, true);
        arc.fit(startTangent);
        return arc;
    }

    /**
     * Sets the centre and orientation so that the arc leaves start along
     * tangent and ends at end.
     */
    private void fit(Vector tangent) {
        double tx = tangent.getX(), ty = tangent.getY();
        double tlen = Math.hypot(tx, ty);
        double dx = end.getX() - start.getX(), dy = end.getY() - start.getY();
        double dlen = Math.hypot(dx, dy);
        // n is the unit left normal of the tangent; the centre is start + s n
        double nd = tlen == 0 || dlen == 0 ? 0 : (-ty * dx + tx * dy) / tlen;
        if (DoubleUtil.close(nd / Math.max(dlen, Double.MIN_VALUE), 0)) {
            center = null;
            counterclockwise = true;
            return;
        }
        double s = dlen * dlen / (2 * nd);
        center = new Vector(start.getX() - ty / tlen * s, start.getY() + tx / tlen * s);
        counterclockwise = s > 0;
    }

    /**
     * @return the centre, or null for a straight piece
     */
    public Vector getCenter() {
        return center;
    }

    /**
     * @return whether the arc runs counter-clockwise around its centre (true
     * for a straight piece)
     */
    public boolean isCounterclockwise() {
        return counterclockwise;
    }

    @Override
    public Vector getStart() {
        return start;
    }

    @Override
    public Vector getEnd() {
        return end;
    }

    @Override
    public Vector getStartTangent() {
        return tangentAt(start);
    }

    @Override
    public Vector getEndTangent() {
        return tangentAt(end);
    }

    private Vector tangentAt(Vector p) {
        Vector t;
        if (center == null) {
            t = Vector.subtract(end, start);
        } else {
            Vector r = Vector.subtract(p, center);
            t = counterclockwise ? new Vector(-r.getY(), r.getX()) : new Vector(r.getY(), -r.getX());
        }
        double len = Math.hypot(t.getX(), t.getY());
        if (len > 0) {
            t.scale(1 / len);
        }
        return t;
    }

    /**
     * @return the angle swept from start to end, in (0, 2 pi]
     */
    private double sweep() {
        double a1 = Math.atan2(start.getY() - center.getY(), start.getX() - center.getX());
        double a2 = Math.atan2(end.getY() - center.getY(), end.getX() - center.getX());
        double t = counterclockwise ? a2 - a1 : a1 - a2;
        while (t <= 0) {
            t += 2 * Math.PI;
        }
        return t;
    }

    /**
     * @return the area between the arc and its chord, positive for a
     * counter-clockwise arc and 0 for a straight piece
     */
    @Override
    public double areaSigned() {
        if (center == null) {
            return 0;
        }
        double r = center.distanceTo(start), t = sweep();
        double a = r * r / 2 * (t - Math.sin(t));
        return counterclockwise ? a : -a;
    }

    @Override
    public double perimeter() {
        return center == null ? start.distanceTo(end) : center.distanceTo(start) * sweep();
    }

    @Override
    public void reverse() {
        Vector t = start;
        start = end;
        end = t;
        counterclockwise = !counterclockwise || center == null;
    }

    /**
     * Moves the end points and refits the arc so that it keeps its start
     * tangent.
     */
    @Override
    public void updateEndpoints(Vector start, Vector end) {
        Vector tangent = getStartTangent();
        if (start != null) {
            this.start = start;
        }
        if (end != null) {
            this.end = end;
        }
        fit(tangent);
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.CIRCULARARC;
    }

    @Override
    public void translate(double dx, double dy) {
        start.translate(dx, dy);
        end.translate(dx, dy);
        if (center != null) {
            center.translate(dx, dy);
        }
    }

    /**
     * Scales the end points and start tangent and refits the arc; exact for
     * uniform scaling, an approximation otherwise.
     */
    @Override
    public void scale(double fx, double fy) {
        Vector tangent = getStartTangent();
        tangent.scale(fx, fy);
        start.scale(fx, fy);
        end.scale(fx, fy);
        fit(tangent);
    }
}
