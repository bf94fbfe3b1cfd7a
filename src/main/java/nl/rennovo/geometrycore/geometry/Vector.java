/*
 * A mutable 2D point or direction. The static factories and add/subtract return new vectors, while
 * rotate, invert, translate and scale change this instance in place, so every holder of the same
 * object sees the change; clone gives an independent copy.
 */
package nl.rennovo.geometrycore.geometry;

/**
 * A mutable 2D point or direction.
 */
public class Vector extends BaseGeometry<Vector> {

    private double x, y;

    public Vector(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public static Vector origin() {
        return new Vector(0, 0);
    }

    public static Vector left() {
        return new Vector(-1, 0);
    }

    public static Vector right() {
        return new Vector(1, 0);
    }

    public static Vector add(Vector a, Vector b) {
        return new Vector(a.x + b.x, a.y + b.y);
    }

    public static Vector subtract(Vector a, Vector b) {
        return new Vector(a.x - b.x, a.y - b.y);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double distanceTo(Vector v) {
        return Math.hypot(x - v.x, y - v.y);
    }

    /**
     * Rotates counter-clockwise about the origin.
     *
     * @param radians the angle
     */
    public void rotate(double radians) {
        double c = Math.cos(radians), s = Math.sin(radians);
        // The new x goes into a temporary because the new y must still use the old x; rotating (1,
        // 0) by pi/2 gives (0, 1), up to rounding.
        double nx = c * x - s * y;
        y = s * x + c * y;
        x = nx;
    }

    public void invert() {
        x = -x;
        y = -y;
    }

    @Override
    public void translate(double dx, double dy) {
        x += dx;
        y += dy;
    }

    @Override
    public void scale(double fx, double fy) {
        x *= fx;
        y *= fy;
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.VECTOR;
    }

    @Override
    public Vector clone() {
        // Builds a new vector instead of calling Object.clone, so the copy shares no state with
        // this one.
        return new Vector(x, y);
    }
}
