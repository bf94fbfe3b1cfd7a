package nl.rennovo.geometrycore.geometryrendering.styling;

/**
 * The pattern a fill is drawn with.
 */
public enum Hashures {
    /**
     * A plain fill in the fill colour.
     */
    SOLID
}
