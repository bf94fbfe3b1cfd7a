package nl.rennovo.geometrycore.geometry.mix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.rennovo.geometrycore.geometry.BaseGeometry;
import nl.rennovo.geometrycore.geometry.GeometryType;
import nl.rennovo.geometrycore.geometry.linear.LinearIntersection;

/**
 * A group of geometries handled as one: transformations apply to every part,
 * and intersection works on all parts together.
 *
 * @param <T> the type of the parts
 */
public class GeometryGroup<T extends BaseGeometry> extends BaseGeometry<GeometryGroup<T>> {

    private final List<T> parts;

    @SafeVarargs
    public GeometryGroup(T... parts) {
        this.parts = new ArrayList<>(Arrays.asList(parts));
    }

    /**
     * @return the live, mutable list of parts
     */
    public List<T> getParts() {
        return parts;
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.GEOMETRYGROUP;
    }

    /**
     * @return where the boundaries of the parts of this group meet those of
     * the other geometry: shared stretches as LineSegments first, then other
     * points as Vectors, without duplicates
     */
    public List<BaseGeometry> intersect(BaseGeometry other) {
        return LinearIntersection.intersect(this, other);
    }

    @Override
    public void translate(double dx, double dy) {
        for (T part : parts) {
            part.translate(dx, dy);
        }
    }

    @Override
    public void scale(double fx, double fy) {
        for (T part : parts) {
            part.scale(fx, fy);
        }
    }
}
