package nl.rennovo.geometrycore.geometry;

import java.util.List;

/**
 * Base class of all geometries.
 *
 * @param <TActual> the actual instantiation class
 */
public abstract class BaseGeometry<TActual extends BaseGeometry> implements GeometryConvertable {

    /**
     * @return the kind of this geometry
     */
    public abstract GeometryType getGeometryType();

    /**
     * Computes where the boundaries of this geometry and another meet: a
     * LineSegment for each stretch of boundary that both share, and a Vector
     * for each other point where they touch or cross.
     *
     * @param other another geometry
     * @return the pieces of intersection, empty when the two are apart
     */
    public abstract List<BaseGeometry> intersect(BaseGeometry other);

    public abstract void translate(double dx, double dy);

    public void translate(Vector delta) {
        translate(delta.getX(), delta.getY());
    }

    public abstract void scale(double fx, double fy);

    public void scale(double f) {
        scale(f, f);
    }

    @Override
    public abstract TActual clone();
}
