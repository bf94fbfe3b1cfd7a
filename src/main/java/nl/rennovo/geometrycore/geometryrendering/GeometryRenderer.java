package nl.rennovo.geometrycore.geometryrendering;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.util.Collection;

import nl.rennovo.geometrycore.geometry.GeometryConvertable;
import nl.rennovo.geometrycore.geometry.Vector;
import nl.rennovo.geometrycore.geometryrendering.glyphs.ArrowStyle;
import nl.rennovo.geometrycore.geometryrendering.glyphs.PointStyle;
import nl.rennovo.geometrycore.geometryrendering.styling.Dashing;
import nl.rennovo.geometrycore.geometryrendering.styling.Hashures;
import nl.rennovo.geometrycore.geometryrendering.styling.SizeMode;
import nl.rennovo.geometrycore.geometryrendering.styling.TextAnchor;

/**
 * This class represents the main Geometry renderer functionality
 *
 * @param <TRenderObject> the underlying object to render the geometries on
 */
public interface GeometryRenderer<TRenderObject> {
    
    public void setAlpha(double alpha);

    /**
     * The size is interpreted according to the current size mode.
     */
    public void setTextStyle(TextAnchor anchor, double size);

    /**
     * Sets how sizes relate to the zoom level
     *
     * @param sizeMode the size mode to use
     */
    public void setSizeMode(SizeMode sizeMode);

    /**
     * The stroke applies to geometries drawn after this call, not to ones already drawn.
     */
    public void setStroke(Color color, double width, Dashing dashing);

    public void setFill(Color color, Hashures hashures);

    public void setPointStyle(PointStyle pointStyle, double width);

    public void setBackwardArrowStyle(ArrowStyle arrowStyle, double width);

    public void setForwardArrowStyle(ArrowStyle arrowStyle, double width);

    /**
     * Each pushMatrix should be matched by a popMatrix so later drawing is not left under this
     * transform.
     */
    public void pushMatrix(AffineTransform t);

    public void popMatrix();

    /**
     * Pair with popClipping; an unmatched push leaves later drawing clipped.
     */
    public void pushClipping(GeometryConvertable clipping);

    public void popClipping();

    /**
     * Pair with popGroup in the same nesting order as the pushes.
     */
    public void pushGroup();

    public void popGroup();

    /**
     * Render a list of geometries onto the underlying graphics object
     *
     * @param geometries a list of one or more geometries
     */
    public void draw(Collection<? extends GeometryConvertable> geometries);

    /**
     * Render a list of geometries onto the underlying graphics object
     *
     * @param geometries a list of one or more geometries
     */
    public void draw(GeometryConvertable... geometries);

    /**
     * Render a text at the given position onto the underlying graphics object
     *
     * @param position a 2d location
     * @param text 	   a piece of text
     */
    public void draw(Vector position, String text);

    /**
     * @return the underlying graphics object used for rendering
     */
    public TRenderObject getRenderObject();

}
