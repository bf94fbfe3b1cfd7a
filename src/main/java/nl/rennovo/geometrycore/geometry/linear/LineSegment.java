package nl.rennovo.geometrycore.geometry.linear;

import nl.rennovo.geometrycore.geometry.GeometryType;
import nl.rennovo.geometrycore.geometry.OrientedGeometry;
import nl.rennovo.geometrycore.geometry.Vector;

/**
 * A straight line segment from a start point to an end point. The end points
 * are stored as given (not copied), so changing them changes the segment.
 */
public class LineSegment extends OrientedGeometry<LineSegment> {

    private Vector start, end;

    public LineSegment(Vector start, Vector end) {
        this.start = start;
        this.end = end;
    }

    /**
     * @param start the start point (stored as given)
     * @param offset the vector from start to the end point
     * @return the segment from start to start + offset
     */
    public static LineSegment byStartAndOffset(Vector start, Vector offset) {
        return new LineSegment(start, Vector.add(start, offset));
    }

    @Override
    public Vector getStart() {
        return start;
    }

    @Override
    public Vector getEnd() {
        return end;
    }

    /**
     * @return the unit direction from start to end (zero for a degenerate
     * segment)
     */
    @Override
    public Vector getStartTangent() {
        Vector d = Vector.subtract(end, start);
        double len = perimeter();
        if (len > 0) {
            d.scale(1 / len);
        }
        return d;
    }

    @Override
    public Vector getEndTangent() {
        return getStartTangent();
    }

    /**
     * @return 0, a straight segment encloses no area with its chord
     */
    @Override
    public double areaSigned() {
        return 0;
    }

    @Override
    public double perimeter() {
        return start.distanceTo(end);
    }

    @Override
    public void reverse() {
        Vector t = start;
        start = end;
        end = t;
    }

    @Override
    public void updateEndpoints(Vector start, Vector end) {
        if (start != null) {
            this.start = start;
        }
        if (end != null) {
            this.end = end;
        }
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.LINESEGMENT;
    }

    @Override
    public void translate(double dx, double dy) {
        start.translate(dx, dy);
        end.translate(dx, dy);
    }

    @Override
    public void scale(double fx, double fy) {
        start.scale(fx, fy);
        end.scale(fx, fy);
    }
}
