package nl.rennovo.geometrycore.geometryrendering.styling;

/**
 * How a renderer reads stroke widths, point sizes and text sizes.
 */
public enum SizeMode {
    /**
     * Sizes are pixels of the renderer's output; they do not change with zoom.
     */
    VIEW,
    /**
     * Sizes are lengths in world coordinates; they scale with zoom.
     */
    WORLD
}
