package nl.rennovo.geometrycore.geometryrendering.glyphs;

/**
 * The head drawn at an end of a line. No heads are drawn: the only style is
 * null, meaning no arrow head.
 */
public final class ArrowStyle {

    private ArrowStyle() {
    }
}
