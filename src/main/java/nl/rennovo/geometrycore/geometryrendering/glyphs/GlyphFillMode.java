package nl.rennovo.geometrycore.geometryrendering.glyphs;

/**
 * How the shape of a point glyph is filled.
 */
public enum GlyphFillMode {
    /** Not filled. */
    CLEAR,
    /** Filled white. */
    WHITE
}
