package nl.rennovo.geometrycore.geometry.linear;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.rennovo.geometrycore.geometry.BaseGeometry;
import nl.rennovo.geometrycore.geometry.CyclicGeometry;
import nl.rennovo.geometrycore.geometry.GeometryType;
import nl.rennovo.geometrycore.geometry.Vector;

/**
 * A simple polygon: a closed chain of straight edges through its vertices in
 * order, the last vertex connected back to the first.
 */
public class Polygon extends CyclicGeometry<Polygon> {

    private final List<Vector> vertices = new ArrayList<>();

    /**
     * An empty polygon; add vertices with addVertex.
     */
    public Polygon() {
    }

    /**
     * @param v the next vertex (stored as given, not copied)
     */
    public void addVertex(Vector v) {
        vertices.add(v);
    }

    /**
     * @return the live list of vertices, in order
     */
    public List<Vector> vertices() {
        return vertices;
    }

    /**
     * @return the area-weighted centroid of the area enclosed by this polygon
     * (a new vector); the average of the vertices if the polygon has no area
     */
    public Vector centroid() {
        int n = vertices.size();
        double a = 0, cx = 0, cy = 0;
        Vector ref = n > 0 ? vertices.get(0) : Vector.origin();
        for (int i = 0; i < n; i++) {
            // relative to the first vertex, to keep precision far from the origin
            Vector p = vertices.get(i), q = vertices.get((i + 1) % n);
            double px = p.getX() - ref.getX(), py = p.getY() - ref.getY();
            double qx = q.getX() - ref.getX(), qy = q.getY() - ref.getY();
            double cross = px * qy - qx * py;
            a += cross;
            cx += (px + qx) * cross;
            cy += (py + qy) * cross;
        }
        if (a == 0) {
            Vector avg = Vector.origin();
            for (Vector v : vertices) {
                avg.translate(v);
            }
            if (n > 0) {
                avg.scale(1.0 / n);
            }
            return avg;
        }
        return new Vector(ref.getX() + cx / (3 * a), ref.getY() + cy / (3 * a));
    }

    /**
     * @return the signed area, positive when the vertices run
     * counter-clockwise
     */
    @Override
    public double areaSigned() {
        return shoelace(vertices);
    }

    /**
     * Signed area of the closed chain through the given points.
     */
    static double shoelace(List<Vector> pts) {
        double a = 0;
        int n = pts.size();
        for (int i = 0; i < n; i++) {
            Vector p = pts.get(i), q = pts.get((i + 1) % n);
            a += p.getX() * q.getY() - q.getX() * p.getY();
        }
        return a / 2;
    }

    @Override
    public double perimeter() {
        double len = 0;
        int n = vertices.size();
        for (int i = 0; i < n; i++) {
            len += vertices.get(i).distanceTo(vertices.get((i + 1) % n));
        }
        return len;
    }

    /**
     * @return true if the point lies inside the polygon or within epsilon of
     * its boundary
     */
    @Override
    public boolean contains(Vector point, double epsilon) {
        int n = vertices.size();
        boolean inside = false;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            Vector p = vertices.get(i), q = vertices.get(j);
            if (LinearIntersection.distanceToSegment(point, p, q) <= epsilon) {
                return true;
            }
            if ((p.getY() > point.getY()) != (q.getY() > point.getY())) {
                double x = p.getX() + (point.getY() - p.getY()) * (q.getX() - p.getX()) / (q.getY() - p.getY());
                if (point.getX() < x) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    @Override
    public void reverse() {
        Collections.reverse(vertices);
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.POLYGON;
    }

    /**
     * @return where the boundaries meet: shared stretches of boundary as
     * LineSegments first, then other touching or crossing points as Vectors
     */
    public List<BaseGeometry> intersect(BaseGeometry other) {
        return LinearIntersection.intersect(this, other);
    }

    @Override
    public void translate(double dx, double dy) {
        for (Vector v : vertices) {
            v.translate(dx, dy);
        }
    }

    @Override
    public void scale(double fx, double fy) {
        for (Vector v : vertices) {
            v.scale(fx, fy);
        }
    }
}
