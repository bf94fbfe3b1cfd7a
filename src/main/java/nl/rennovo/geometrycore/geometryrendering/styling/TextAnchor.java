package nl.rennovo.geometrycore.geometryrendering.styling;

/**
 * The point of a text's bounding box that is placed on the text's position.
 */
public enum TextAnchor {
    /** The top left corner. */
    TOP_LEFT,
    /** The middle of the left side. */
    LEFT,
    /** The middle of the right side. */
    RIGHT,
    /** The middle of the top side. */
    TOP,
    /** The middle of the bottom side. */
    BOTTOM
}
