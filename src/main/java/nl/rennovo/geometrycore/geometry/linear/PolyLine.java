package nl.rennovo.geometrycore.geometry.linear;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.rennovo.geometrycore.geometry.GeometryType;
import nl.rennovo.geometrycore.geometry.OrientedGeometry;
import nl.rennovo.geometrycore.geometry.Vector;

/**
 * An open chain of straight edges through a list of vertices, in order.
 */
public class PolyLine extends OrientedGeometry<PolyLine> {

    private final List<Vector> vertices;

    /**
     * An empty polyline; add vertices with addVertex.
     */
    public PolyLine() {
        vertices = new ArrayList<>();
    }

    /**
     * @param vertices the vertices in order; the list is copied, the vertices
     * are not
     */
    public PolyLine(List<Vector> vertices) {
        this.vertices = new ArrayList<>(vertices);
    }

    /**
     * @return the live list of vertices
     */
    public List<Vector> vertices() {
        return vertices;
    }

    public int vertexCount() {
        return vertices.size();
    }

    public Vector firstVertex() {
        return vertices.get(0);
    }

    public void addVertex(Vector v) {
        vertices.add(v);
    }

    /**
     * @return the first vertex, or null when empty
     */
    @Override
    public Vector getStart() {
        return vertices.isEmpty() ? null : vertices.get(0);
    }

    /**
     * @return the last vertex, or null when empty
     */
    @Override
    public Vector getEnd() {
        return vertices.isEmpty() ? null : vertices.get(vertices.size() - 1);
    }

    @Override
    public Vector getStartTangent() {
        return vertices.size() < 2 ? Vector.origin() : unit(vertices.get(0), vertices.get(1));
    }

    @Override
    public Vector getEndTangent() {
        int n = vertices.size();
        return n < 2 ? Vector.origin() : unit(vertices.get(n - 2), vertices.get(n - 1));
    }

    private static Vector unit(Vector from, Vector to) {
        Vector d = Vector.subtract(to, from);
        double len = from.distanceTo(to);
        if (len > 0) {
            d.scale(1 / len);
        }
        return d;
    }

    /**
     * @return the signed area of the polygon formed by the vertices and the
     * chord from the last back to the first (counter-clockwise positive)
     */
    @Override
    public double areaSigned() {
        return Polygon.shoelace(vertices);
    }

    @Override
    public double perimeter() {
        double len = 0;
        for (int i = 1; i < vertices.size(); i++) {
            len += vertices.get(i - 1).distanceTo(vertices.get(i));
        }
        return len;
    }

    @Override
    public void reverse() {
        Collections.reverse(vertices);
    }

    @Override
    public void updateEndpoints(Vector start, Vector end) {
        if (start != null) {
            vertices.set(0, start);
        }
        if (end != null) {
            vertices.set(vertices.size() - 1, end);
        }
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.POLYLINE;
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

    /**
     * @return a copy with copies of the vertices
     */
    @Override
    public PolyLine clone() {
        PolyLine copy = new PolyLine();
        for (Vector v : vertices) {
            copy.vertices.add(v.clone());
        }
        return copy;
    }
}
