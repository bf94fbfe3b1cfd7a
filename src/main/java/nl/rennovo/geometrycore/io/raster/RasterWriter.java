package nl.rennovo.geometrycore.io.raster;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.imageio.ImageIO;

import nl.rennovo.geometrycore.geometry.GeometryConvertable;
import nl.rennovo.geometrycore.geometry.Vector;
import nl.rennovo.geometrycore.geometry.linear.Rectangle;
import nl.rennovo.geometrycore.geometryrendering.Java2DRenderer;
import nl.rennovo.geometrycore.geometryrendering.glyphs.ArrowStyle;
import nl.rennovo.geometrycore.geometryrendering.glyphs.PointStyle;
import nl.rennovo.geometrycore.geometryrendering.styling.Dashing;
import nl.rennovo.geometrycore.geometryrendering.styling.Hashures;
import nl.rennovo.geometrycore.geometryrendering.styling.SizeMode;
import nl.rennovo.geometrycore.geometryrendering.styling.TextAnchor;
import nl.rennovo.geometrycore.io.BaseWriter;

/**
 * Draws with Java2D into an image on a white background, a world rectangle
 * filling the image (y up), and writes it as PNG on close(). Sizes in VIEW mode
 * are pixels of the image, unless setViewScale says otherwise.
 */
public class RasterWriter extends BaseWriter<Graphics2D> {

    private final Rectangle view;
    private final int width, height;
    private final File file;

    private BufferedImage image;
    private Java2DRenderer engine;

    private RasterWriter(Rectangle view, int width, int height, File file) {
        this.view = view;
        this.width = width;
        this.height = height;
        this.file = file;
    }

    /**
     * @param view the world rectangle that fills the image
     * @param width the image width in pixels
     * @param height the image height in pixels
     * @param file the PNG file written on close()
     * @return a writer; call initialize() before drawing
     */
    public static RasterWriter imageWriter(Rectangle view, int width, int height, File file) {
        return new RasterWriter(view, width, height, file);
    }

    /**
     * Makes the white image to draw on.
     */
    @Override
    public void initialize() {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        AffineTransform t = AffineTransform.getTranslateInstance(0, height);
        t.scale(width / view.width(), -height / view.height());
        t.translate(-view.getLeft(), -view.getBottom());
        engine = new Java2DRenderer(g, t);
    }

    /**
     * Writes the image as PNG, if initialize() was called.
     */
    @Override
    public void close() throws IOException {
        if (image == null) {
            return;
        }
        engine.getRenderObject().dispose();
        ImageIO.write(image, "png", file);
    }

    /**
     * @param position a world position
     * @param text a piece of text
     * @return the world rectangle that draw(position, text) covers with the
     * current text style and size mode
     */
    public Rectangle getTextBox(Vector position, String text) {
        return engine.getTextBox(position, text);
    }

    @Override
    public void setViewScale(double pixelsPerWorldUnit) {
        engine.setViewScale(pixelsPerWorldUnit);
    }

    @Override
    public void setAlpha(double alpha) {
        engine.setAlpha(alpha);
    }

    @Override
    public void setTextStyle(TextAnchor anchor, double size) {
        engine.setTextStyle(anchor, size);
    }

    @Override
    public void setSizeMode(SizeMode sizeMode) {
        engine.setSizeMode(sizeMode);
    }

    @Override
    public void setStroke(Color color, double width, Dashing dashing) {
        engine.setStroke(color, width, dashing);
    }

    @Override
    public void setFill(Color color, Hashures hashures) {
        engine.setFill(color, hashures);
    }

    @Override
    public void setPointStyle(PointStyle pointStyle, double width) {
        engine.setPointStyle(pointStyle, width);
    }

    @Override
    public void setBackwardArrowStyle(ArrowStyle arrowStyle, double width) {
        engine.setBackwardArrowStyle(arrowStyle, width);
    }

    @Override
    public void setForwardArrowStyle(ArrowStyle arrowStyle, double width) {
        engine.setForwardArrowStyle(arrowStyle, width);
    }

    @Override
    public void pushMatrix(AffineTransform t) {
        engine.pushMatrix(t);
    }

    @Override
    public void popMatrix() {
        engine.popMatrix();
    }

    @Override
    public void pushClipping(GeometryConvertable clipping) {
        engine.pushClipping(clipping);
    }

    @Override
    public void popClipping() {
        engine.popClipping();
    }

    @Override
    public void pushGroup() {
        engine.pushGroup();
    }

    @Override
    public void popGroup() {
        engine.popGroup();
    }

    @Override
    public void draw(Collection<? extends GeometryConvertable> geometries) {
        engine.draw(geometries);
    }

    @Override
    public void draw(GeometryConvertable... geometries) {
        engine.draw(geometries);
    }

    @Override
    public void draw(Vector position, String text) {
        engine.draw(position, text);
    }

    @Override
    public Graphics2D getRenderObject() {
        return engine.getRenderObject();
    }
}
