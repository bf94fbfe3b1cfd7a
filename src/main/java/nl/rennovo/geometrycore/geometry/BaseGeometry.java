package nl.rennovo.geometrycore.geometry;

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

    public abstract void translate(double dx, double dy);

    public void translate(Vector delta) {
        translate(delta.getX(), delta.getY());
    }

    public abstract void scale(double fx, double fy);

    public void scale(double f) {
        scale(f, f);
    }
}
