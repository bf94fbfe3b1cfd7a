package nl.rennovo.geometrycore.geometry;

/**
 * Anything that a GeometryRenderer can draw.
 */
public interface GeometryConvertable {

}
