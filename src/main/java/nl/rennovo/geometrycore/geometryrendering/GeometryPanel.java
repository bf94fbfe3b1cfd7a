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

/**
 * A panel showing a scene in world coordinates (y up), uniformly scaled, with
 * wheel zoom about the cursor and right-drag panning. Subclasses draw the scene
 * in drawScene() through the GeometryRenderer methods of the panel, which go to
 * the renderer in use: Java2D on screen while painting, or the writer given to
 * render(). The panel keeps the size mode and always hands world lengths on, so
 * VIEW sizes mean screen pixels in any output.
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
    private Style style = new Style();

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

    // ---------------------------------------------------------------- view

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

    // ------------------------------------------------------------ drawing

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
     * given renderer, in the current view; sizes in VIEW mode are the world
     * lengths they have on screen.
     *
     * @param renderer the renderer to draw on, e.g. a writer
     */
    public void render(GeometryRenderer renderer) {
        drawWith(renderer, renderer);
    }

    private void drawWith(GeometryRenderer<?> target, GeometryRenderer<?> reported) {
        GeometryRenderer<?> oldDelegate = delegate, oldRenderer = renderer;
        Style oldStyle = style;
        delegate = target;
        renderer = reported;
        style = new Style();
        try {
            target.setSizeMode(SizeMode.WORLD);
            forwardSizes();
            target.setFill(style.fillColor, style.hashures);
            target.setAlpha(style.alpha);
            drawScene();
        } finally {
            delegate = oldDelegate;
            renderer = oldRenderer;
            style = oldStyle;
        }
    }

    /**
     * @return the renderer in use: the writer during render(), else this
     * panel
     */
    public GeometryRenderer<?> getRenderer() {
        return renderer == null ? this : renderer;
    }

    /** A size of the panel's size mode as a world length. */
    private double toWorld(double size) {
        return style.sizeMode == SizeMode.VIEW ? size / scale : size;
    }

    private Dashing toWorld(Dashing dashing) {
        if (dashing == null || style.sizeMode == SizeMode.WORLD) {
            return dashing;
        }
        double[] pattern = dashing.getPattern();
        for (int i = 0; i < pattern.length; i++) {
            pattern[i] = toWorld(pattern[i]);
        }
        return new Dashing(pattern);
    }

    /** Hands every size-dependent style on to the delegate in world lengths. */
    private void forwardSizes() {
        if (delegate == null) {
            return;
        }
        delegate.setStroke(style.strokeColor, toWorld(style.strokeWidth), toWorld(style.dashing));
        delegate.setPointStyle(style.pointStyle, toWorld(style.pointSize));
        delegate.setTextStyle(style.textAnchor, toWorld(style.textSize));
        delegate.setForwardArrowStyle(style.forwardArrow, toWorld(style.forwardArrowWidth));
        delegate.setBackwardArrowStyle(style.backwardArrow, toWorld(style.backwardArrowWidth));
    }

    @Override
    public void setAlpha(double alpha) {
        style.alpha = alpha;
        if (delegate != null) {
            delegate.setAlpha(alpha);
        }
    }

    @Override
    public void setTextStyle(TextAnchor anchor, double size) {
        style.textAnchor = anchor;
        style.textSize = size;
        if (delegate != null) {
            delegate.setTextStyle(anchor, toWorld(size));
        }
    }

    @Override
    public void setSizeMode(SizeMode sizeMode) {
        style.sizeMode = sizeMode;
        forwardSizes();
    }

    @Override
    public void setStroke(Color color, double width, Dashing dashing) {
        style.strokeColor = color;
        style.strokeWidth = width;
        style.dashing = dashing;
        if (delegate != null) {
            delegate.setStroke(color, toWorld(width), toWorld(dashing));
        }
    }

    @Override
    public void setFill(Color color, Hashures hashures) {
        style.fillColor = color;
        style.hashures = hashures;
        if (delegate != null) {
            delegate.setFill(color, hashures);
        }
    }

    @Override
    public void setPointStyle(PointStyle pointStyle, double width) {
        style.pointStyle = pointStyle;
        style.pointSize = width;
        if (delegate != null) {
            delegate.setPointStyle(pointStyle, toWorld(width));
        }
    }

    @Override
    public void setBackwardArrowStyle(ArrowStyle arrowStyle, double width) {
        style.backwardArrow = arrowStyle;
        style.backwardArrowWidth = width;
        if (delegate != null) {
            delegate.setBackwardArrowStyle(arrowStyle, toWorld(width));
        }
    }

    @Override
    public void setForwardArrowStyle(ArrowStyle arrowStyle, double width) {
        style.forwardArrow = arrowStyle;
        style.forwardArrowWidth = width;
        if (delegate != null) {
            delegate.setForwardArrowStyle(arrowStyle, toWorld(width));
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

    /**
     * The drawing styles as the panel's callers set them (sizes in the
     * panel's size mode).
     */
    private static final class Style {

        SizeMode sizeMode = SizeMode.VIEW;
        Color strokeColor = Color.black;
        double strokeWidth = 1;
        Dashing dashing = Dashing.SOLID;
        Color fillColor = null;
        Hashures hashures = Hashures.SOLID;
        double alpha = 1;
        PointStyle pointStyle = PointStyle.SQUARE_WHITE;
        double pointSize = 3;
        TextAnchor textAnchor = TextAnchor.LEFT;
        double textSize = 12;
        ArrowStyle forwardArrow = null;
        double forwardArrowWidth = 1;
        ArrowStyle backwardArrow = null;
        double backwardArrowWidth = 1;
    }
}
