package nl.rennovo.geometrycore.geometryrendering;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import nl.rennovo.geometrycore.geometry.GeometryConvertable;
import nl.rennovo.geometrycore.geometry.Vector;
import nl.rennovo.geometrycore.geometry.linear.Rectangle;
import nl.rennovo.geometrycore.geometryrendering.glyphs.ArrowStyle;
import nl.rennovo.geometrycore.geometryrendering.glyphs.PointStyle;
import nl.rennovo.geometrycore.geometryrendering.styling.Dashing;
import nl.rennovo.geometrycore.geometryrendering.styling.Hashures;
import nl.rennovo.geometrycore.geometryrendering.styling.SizeMode;
import nl.rennovo.geometrycore.geometryrendering.styling.TextAnchor;
import nl.rennovo.geometrycore.io.BaseWriter;

/**
 * A panel showing a scene in world coordinates (y up), uniformly scaled, with
 * wheel zoom about the cursor and right-drag panning. Subclasses draw the scene
 * in drawScene() through the GeometryRenderer methods of the panel, which go to
 * the renderer in use: Java2D on screen while painting, or the writer given to
 * render(). The renderer in use keeps the size mode, and VIEW sizes are pixels
 * of the panel in any output.
 */
public abstract class GeometryPanel extends JPanel implements GeometryRenderer<Object> {

    /** Fraction of the panel left free on each side by zoomToFit. */
    private static final double FIT_MARGIN = 0.05;
    private static final double WHEEL_ZOOM = 1.1;

    /** World point shown in the middle of the panel. */
    private double centerX = 0, centerY = 0;
    /** Pixels per world unit. */
    private double scale = 1;
    /** Fit once the panel has a size, if zoomToFit came before that. */
    private boolean fitPending = true;

    /** Where the drawing calls go; null outside painting and render(). */
    private GeometryRenderer<?> delegate = null;
    /** What getRenderer() reports; null means the panel itself. */
    private GeometryRenderer<?> renderer = null;

    private Vector previousMouse = null;
    private int pressedButton = MouseEvent.NOBUTTON;

    public GeometryPanel() {
        setBackground(Color.white);
        setFocusable(true);

        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                requestFocusInWindow();
                pressedButton = e.getButton();
                previousMouse = pixelToWorld(e.getX(), e.getY());
                mousePress(previousMouse, e.getButton(), e.isControlDown(), e.isShiftDown(), e.isAltDown());
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                Vector loc = pixelToWorld(e.getX(), e.getY());
                Vector prev = previousMouse == null ? loc : previousMouse;
                if (SwingUtilities.isRightMouseButton(e)) {
                    // the world point under the mouse stays under it
                    centerX -= loc.getX() - prev.getX();
                    centerY -= loc.getY() - prev.getY();
                    loc = prev;
                    repaint();
                }
                mouseDrag(loc, prev, pressedButton, e.isControlDown(), e.isShiftDown(), e.isAltDown());
                previousMouse = loc;
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                previousMouse = null;
                mouseRelease(pixelToWorld(e.getX(), e.getY()), e.getButton(), e.isControlDown(), e.isShiftDown(), e.isAltDown());
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                mouseMove(pixelToWorld(e.getX(), e.getY()), e.getButton(), e.isControlDown(), e.isShiftDown(), e.isAltDown());
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                Vector fixed = pixelToWorld(e.getX(), e.getY());
                scale *= Math.pow(WHEEL_ZOOM, -e.getPreciseWheelRotation());
                centerX = fixed.getX() - (e.getX() - getWidth() / 2.0) / scale;
                centerY = fixed.getY() + (e.getY() - getHeight() / 2.0) / scale;
                repaint();
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addMouseWheelListener(mouse);

        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                keyPress(e.getKeyCode(), e.isControlDown(), e.isShiftDown(), e.isAltDown());
            }
        });
    }

    /**
     * Draws the scene with the GeometryRenderer methods of this panel.
     */
    protected abstract void drawScene();

    /**
     * @return the part of the world that zoomToFit shows
     */
    public abstract Rectangle getBoundingRectangle();

    protected void mousePress(Vector loc, int button, boolean ctrl, boolean shift, boolean alt) {
    }

    protected void mouseDrag(Vector loc, Vector prevloc, int button, boolean ctrl, boolean shift, boolean alt) {
    }

    protected void mouseRelease(Vector loc, int button, boolean ctrl, boolean shift, boolean alt) {
    }

    protected void mouseMove(Vector loc, int button, boolean ctrl, boolean shift, boolean alt) {
    }

    protected void keyPress(int keycode, boolean ctrl, boolean shift, boolean alt) {
    }

    /**
     * Shows the bounding rectangle as large as fits, with a small margin. If
     * the panel has no size yet, this happens once it has.
     */
    public void zoomToFit() {
        fitPending = true;
        if (getWidth() > 0 && getHeight() > 0) {
            fit();
        }
        repaint();
    }

    private void fit() {
        fitPending = false;
        Rectangle box = getBoundingRectangle();
        centerX = (box.getLeft() + box.getRight()) / 2;
        centerY = (box.getBottom() + box.getTop()) / 2;
        double sx = getWidth() * (1 - 2 * FIT_MARGIN) / box.width();
        double sy = getHeight() * (1 - 2 * FIT_MARGIN) / box.height();
        double s = Math.min(sx, sy);
        if (!(s > 0) || Double.isInfinite(s)) {
            s = Math.max(sx, sy);
        }
        scale = s > 0 && !Double.isInfinite(s) ? s : 1;
    }

    /**
     * @return the world rectangle visible in the panel
     */
    public Rectangle getWorldview() {
        double hw = getWidth() / 2.0 / scale, hh = getHeight() / 2.0 / scale;
        return new Rectangle(centerX - hw, centerX + hw, centerY - hh, centerY + hh);
    }

    /**
     * @param v a position in the panel in pixels from its left bottom corner
     * (y up)
     * @return the world position shown there
     */
    public Vector convertViewToWorld(Vector v) {
        return new Vector(centerX + (v.getX() - getWidth() / 2.0) / scale, centerY + (v.getY() - getHeight() / 2.0) / scale);
    }

    /**
     * @param d a length in pixels
     * @return the world length shown that long
     */
    public double convertViewToWorld(double d) {
        return d / scale;
    }

    /**
     * @param d a world length
     * @return its length in pixels
     */
    public double convertWorldToView(double d) {
        return d * scale;
    }

    /** A mouse position (pixels, y down from the top left) in the world. */
    private Vector pixelToWorld(double x, double y) {
        return new Vector(centerX + (x - getWidth() / 2.0) / scale, centerY - (y - getHeight() / 2.0) / scale);
    }

    private AffineTransform worldToPixel() {
        AffineTransform t = AffineTransform.getTranslateInstance(getWidth() / 2.0, getHeight() / 2.0);
        t.scale(scale, -scale);
        t.translate(-centerX, -centerY);
        return t;
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.setColor(Color.white);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (fitPending && getWidth() > 0 && getHeight() > 0) {
                fit();
            }
            drawWith(new Java2DRenderer(g, worldToPixel()), null);
        } finally {
            g.dispose();
        }
    }

    /**
     * Runs drawScene() once with every drawing call of this panel going to the
     * given writer, in the current view; sizes in VIEW mode are pixels of the
     * panel, also for styles set on the writer directly.
     *
     * @param writer the writer to draw on
     */
    public void render(BaseWriter<?> writer) {
        writer.setViewScale(scale);
        drawWith(writer, writer);
    }

    private void drawWith(GeometryRenderer<?> target, GeometryRenderer<?> reported) {
        GeometryRenderer<?> oldDelegate = delegate, oldRenderer = renderer;
        delegate = target;
        renderer = reported;
        try {
            drawScene();
        } finally {
            delegate = oldDelegate;
            renderer = oldRenderer;
        }
    }

    /**
     * @return the renderer in use: the writer during render(), else this
     * panel
     */
    public GeometryRenderer<?> getRenderer() {
        return renderer == null ? this : renderer;
    }

    @Override
    public void setAlpha(double alpha) {
        if (delegate != null) {
            delegate.setAlpha(alpha);
        }
    }

    @Override
    public void setTextStyle(TextAnchor anchor, double size) {
        if (delegate != null) {
            delegate.setTextStyle(anchor, size);
        }
    }

    @Override
    public void setSizeMode(SizeMode sizeMode) {
        if (delegate != null) {
            delegate.setSizeMode(sizeMode);
        }
    }

    @Override
    public void setStroke(Color color, double width, Dashing dashing) {
        if (delegate != null) {
            delegate.setStroke(color, width, dashing);
        }
    }

    @Override
    public void setFill(Color color, Hashures hashures) {
        if (delegate != null) {
            delegate.setFill(color, hashures);
        }
    }

    @Override
    public void setPointStyle(PointStyle pointStyle, double width) {
        if (delegate != null) {
            delegate.setPointStyle(pointStyle, width);
        }
    }

    @Override
    public void setBackwardArrowStyle(ArrowStyle arrowStyle, double width) {
        if (delegate != null) {
            delegate.setBackwardArrowStyle(arrowStyle, width);
        }
    }

    @Override
    public void setForwardArrowStyle(ArrowStyle arrowStyle, double width) {
        if (delegate != null) {
            delegate.setForwardArrowStyle(arrowStyle, width);
        }
    }

    @Override
    public void pushMatrix(AffineTransform t) {
        if (delegate != null) {
            delegate.pushMatrix(t);
        }
    }

    @Override
    public void popMatrix() {
        if (delegate != null) {
            delegate.popMatrix();
        }
    }

    @Override
    public void pushClipping(GeometryConvertable clipping) {
        if (delegate != null) {
            delegate.pushClipping(clipping);
        }
    }

    @Override
    public void popClipping() {
        if (delegate != null) {
            delegate.popClipping();
        }
    }

    @Override
    public void pushGroup() {
        if (delegate != null) {
            delegate.pushGroup();
        }
    }

    @Override
    public void popGroup() {
        if (delegate != null) {
            delegate.popGroup();
        }
    }

    @Override
    public void draw(Collection<? extends GeometryConvertable> geometries) {
        if (delegate != null) {
            delegate.draw(geometries);
        }
    }

    @Override
    public void draw(GeometryConvertable... geometries) {
        if (delegate != null) {
            delegate.draw(geometries);
        }
    }

    @Override
    public void draw(Vector position, String text) {
        if (delegate != null) {
            delegate.draw(position, text);
        }
    }

    /**
     * @return the render object of the renderer in use (a Graphics2D set to
     * world coordinates while painting), or null outside drawing
     */
    @Override
    public Object getRenderObject() {
        return delegate == null ? null : delegate.getRenderObject();
    }
}
