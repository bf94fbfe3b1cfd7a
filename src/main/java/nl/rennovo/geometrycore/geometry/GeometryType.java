package nl.rennovo.geometrycore.geometry;

/**
 * The kind of a geometry, as returned by BaseGeometry.getGeometryType().
 */
public enum GeometryType {
    VECTOR, LINESEGMENT, POLYLINE, POLYGON, RECTANGLE, CIRCULARARC, GEOMETRYGROUP
}
