package nl.rennovo.geometrycore.io;

import java.io.IOException;

import nl.rennovo.geometrycore.geometryrendering.GeometryRenderer;

/**
 * A renderer that writes what is drawn to some output.
 *
 * @param <TRenderObject> the underlying object to render the geometries on
 */
public abstract class BaseWriter<TRenderObject> implements GeometryRenderer<TRenderObject> {

    /**
     * Opens the output; call before drawing.
     */
    public abstract void initialize() throws IOException;

    /**
     * Finishes the drawing and writes it to the output.
     */
    public abstract void close() throws IOException;

    /**
     * Makes a size in VIEW mode count in pixels of a view showing the world at
     * the given scale, as on the panel that renders into this writer.
     *
     * @param pixelsPerWorldUnit the scale of that view
     */
    public abstract void setViewScale(double pixelsPerWorldUnit);
}
