package nl.rennovo.geometrycore.geometryrendering.glyphs;

/**
 * Which width the outline of a point glyph is drawn with.
 */
public enum GlyphStrokeWidthMode {
    /** The width of the current stroke, whatever the point size. */
    STROKE
}
