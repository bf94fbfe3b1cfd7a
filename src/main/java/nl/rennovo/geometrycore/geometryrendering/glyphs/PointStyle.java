package nl.rennovo.geometrycore.geometryrendering.glyphs;

import nl.rennovo.geometrycore.geometry.BaseGeometry;
import nl.rennovo.geometrycore.geometry.linear.Rectangle;

/**
 * How a point (a Vector) is drawn: a glyph shape around the origin, in units of
 * the point size, centred on the point.
 */
public interface PointStyle {

    /**
     * A white square from -1 to 1, outlined in the stroke colour.
     */
    public static final PointStyle SQUARE_WHITE = new PointStyle() {
        @Override
        public BaseGeometry getGlyphShape() {
            return new Rectangle(-1, 1, -1, 1);
        }

        @Override
        public GlyphFillMode getFillMode() {
            return GlyphFillMode.WHITE;
        }

        @Override
        public GlyphStrokeWidthMode getStrokeWidthMode() {
            return GlyphStrokeWidthMode.STROKE;
        }
    };

    /**
     * @return a new glyph shape around the origin, in units of the point size
     */
    public BaseGeometry getGlyphShape();

    public GlyphFillMode getFillMode();

    public GlyphStrokeWidthMode getStrokeWidthMode();
}
