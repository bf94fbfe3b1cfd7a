package nl.rennovo.geometrycore.geometryrendering;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.List;

import nl.rennovo.geometrycore.geometry.BaseGeometry;
import nl.rennovo.geometrycore.geometry.GeometryConvertable;
import nl.rennovo.geometrycore.geometry.Vector;
import nl.rennovo.geometrycore.geometry.curved.CircularArc;
import nl.rennovo.geometrycore.geometry.linear.LineSegment;
import nl.rennovo.geometrycore.geometry.linear.PolyLine;
import nl.rennovo.geometrycore.geometry.linear.Polygon;
import nl.rennovo.geometrycore.geometry.linear.Rectangle;
import nl.rennovo.geometrycore.geometry.mix.GeometryGroup;
import nl.rennovo.geometrycore.geometryrendering.glyphs.ArrowStyle;
import nl.rennovo.geometrycore.geometryrendering.glyphs.GlyphFillMode;
import nl.rennovo.geometrycore.geometryrendering.glyphs.PointStyle;
import nl.rennovo.geometrycore.geometryrendering.styling.Dashing;
import nl.rennovo.geometrycore.geometryrendering.styling.Hashures;
import nl.rennovo.geometrycore.geometryrendering.styling.SizeMode;
import nl.rennovo.geometrycore.geometryrendering.styling.TextAnchor;

/**
 * Draws geometries with Java2D on a Graphics2D whose transform is set to map
 * world coordinates (y up) onto its pixels. The Graphics2D keeps the colour and
 * stroke of the last setStroke, so shapes in world coordinates may also be
 * drawn on it directly. In VIEW mode sizes are pixels of this output.
 */
public class Java2DRenderer implements GeometryRenderer<Graphics2D> {

    private static final Font BASE_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

    private final Graphics2D g;
    /** Pixels per world unit of the world-to-pixel mapping, or as set by setViewScale. */
    private double viewScale;
    private final Deque<AffineTransform> matrices = new ArrayDeque<>();
    /** Saved clips in device space; NO_CLIP for none. */
    private final Deque<Shape> clips = new ArrayDeque<>();
    private static final Shape NO_CLIP = new Rectangle2D.Double();

    private SizeMode sizeMode = SizeMode.VIEW;
    private Color strokeColor = Color.black;
    private double strokeWidth = 1;
    private Dashing dashing = Dashing.SOLID;
    private Color fillColor = null;
    private PointStyle pointStyle = PointStyle.SQUARE_WHITE;
    private double pointSize = 3;
    private TextAnchor textAnchor = TextAnchor.LEFT;
    private double textSize = 12;

    /**
     * @param g the graphics to draw on; its transform is composed with
     * worldToPixel
     * @param worldToPixel maps world coordinates onto the pixels of g
     */
    public Java2DRenderer(Graphics2D g, AffineTransform worldToPixel) {
        this.g = g;
        this.viewScale = Math.sqrt(Math.abs(worldToPixel.getDeterminant()));
        g.transform(worldToPixel);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        setAlpha(1);
        applyStroke();
    }

    /**
     * Makes a size in VIEW mode count in pixels of a view showing the world at
     * the given scale, instead of pixels of this output.
     *
     * @param pixelsPerWorldUnit the scale of that view
     */
    public void setViewScale(double pixelsPerWorldUnit) {
        viewScale = pixelsPerWorldUnit;
        applyStroke();
    }

    /** A size of the current size mode as a length in world units. */
    private double toWorld(double size) {
        return sizeMode == SizeMode.VIEW ? size / viewScale : size;
    }

    private void applyStroke() {
        float w = (float) Math.max(0, toWorld(strokeWidth));
        double[] pattern = dashing == null ? new double[0] : dashing.getPattern();
        float[] dash = new float[pattern.length];
        double sum = 0;
        for (int i = 0; i < pattern.length; i++) {
            dash[i] = (float) Math.max(0, toWorld(pattern[i]));
            sum += dash[i];
        }
        if (sum > 0) {
            g.setStroke(new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash, 0));
        } else {
            g.setStroke(new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        }
        if (strokeColor != null) {
            g.setColor(strokeColor);
        }
    }

    @Override
    public void setAlpha(double alpha) {
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) Math.max(0, Math.min(1, alpha))));
    }

    @Override
    public void setTextStyle(TextAnchor anchor, double size) {
        textAnchor = anchor;
        textSize = size;
    }

    @Override
    public void setSizeMode(SizeMode sizeMode) {
        this.sizeMode = sizeMode;
        applyStroke();
    }

    @Override
    public void setStroke(Color color, double width, Dashing dashing) {
        strokeColor = color;
        strokeWidth = width;
        this.dashing = dashing;
        applyStroke();
    }

    @Override
    public void setFill(Color color, Hashures hashures) {
        fillColor = color;
    }

    @Override
    public void setPointStyle(PointStyle pointStyle, double width) {
        this.pointStyle = pointStyle;
        pointSize = width;
    }

    /**
     * Arrow heads are not drawn (null is the only arrow style).
     */
    @Override
    public void setBackwardArrowStyle(ArrowStyle arrowStyle, double width) {
    }

    /**
     * Arrow heads are not drawn (null is the only arrow style).
     */
    @Override
    public void setForwardArrowStyle(ArrowStyle arrowStyle, double width) {
    }

    @Override
    public void pushMatrix(AffineTransform t) {
        matrices.push(g.getTransform());
        g.transform(t);
    }

    @Override
    public void popMatrix() {
        g.setTransform(matrices.pop());
    }

    @Override
    public void pushClipping(GeometryConvertable clipping) {
        Shape clip = g.getClip();
        clips.push(clip == null ? NO_CLIP : g.getTransform().createTransformedShape(clip));
        Shape shape = toShape(clipping);
        if (shape != null) {
            g.clip(shape);
        }
    }

    @Override
    public void popClipping() {
        Shape clip = clips.pop();
        AffineTransform t = g.getTransform();
        g.setTransform(new AffineTransform());
        g.setClip(clip == NO_CLIP ? null : clip);
        g.setTransform(t);
    }

    /**
     * Groups have no visible effect.
     */
    @Override
    public void pushGroup() {
    }

    @Override
    public void popGroup() {
    }

    @Override
    public void draw(Collection<? extends GeometryConvertable> geometries) {
        for (GeometryConvertable geometry : geometries) {
            draw(geometry);
        }
    }

    @Override
    public void draw(GeometryConvertable... geometries) {
        for (GeometryConvertable geometry : geometries) {
            if (geometry instanceof Vector) {
                drawPoint((Vector) geometry);
            } else if (geometry != null) {
                Shape outline = toShape(geometry);
                if (outline != null) {
                    paint(closedPart(geometry), outline, fillColor);
                }
            }
        }
    }

    /**
     * Fills fillShape (when both it and the colour are non-null), then strokes
     * outline in the current stroke.
     */
    private void paint(Shape fillShape, Shape outline, Color fill) {
        if (fill != null && fillShape != null) {
            g.setColor(fill);
            g.fill(fillShape);
        }
        if (strokeColor != null) {
            g.setColor(strokeColor);
            g.draw(outline);
        }
    }

    private void drawPoint(Vector p) {
        if (pointStyle == null) {
            return;
        }
        BaseGeometry glyph = pointStyle.getGlyphShape();
        double size = toWorld(pointSize);
        AffineTransform at = AffineTransform.getTranslateInstance(p.getX(), p.getY());
        at.scale(size, size);
        Shape outline = toShape(glyph);
        if (outline == null) {
            return;
        }
        Shape closed = closedPart(glyph);
        paint(closed == null ? null : at.createTransformedShape(closed), at.createTransformedShape(outline),
                pointStyle.getFillMode() == GlyphFillMode.WHITE ? Color.white : null);
    }

    @Override
    public void draw(Vector position, String text) {
        AffineTransform t = g.getTransform();
        g.setTransform(new AffineTransform());
        Rectangle2D box = deviceTextBox(t, position, text);
        Font font = font(t);
        LineMetrics lm = font.getLineMetrics(text, g.getFontRenderContext());
        g.setFont(font);
        g.setColor(strokeColor == null ? Color.black : strokeColor);
        g.drawString(text, (float) box.getX(), (float) (box.getY() + lm.getAscent()));
        g.setTransform(t);
        applyStroke();
    }

    /**
     * @param position a position in the current world coordinates
     * @param text a piece of text
     * @return the world rectangle that draw(position, text) covers with the
     * current text style and size mode
     */
    public Rectangle getTextBox(Vector position, String text) {
        AffineTransform t = g.getTransform();
        g.setTransform(new AffineTransform());
        Rectangle2D box = deviceTextBox(t, position, text);
        g.setTransform(t);
        try {
            Rectangle2D r = t.createInverse().createTransformedShape(box).getBounds2D();
            return new Rectangle(r.getMinX(), r.getMaxX(), r.getMinY(), r.getMaxY());
        } catch (NoninvertibleTransformException ex) {
            return new Rectangle(position.getX(), position.getX(), position.getY(), position.getY());
        }
    }

    /** The font at the current text size, in device pixels under transform t. */
    private Font font(AffineTransform t) {
        return BASE_FONT.deriveFont((float) (toWorld(textSize) * Math.sqrt(Math.abs(t.getDeterminant()))));
    }

    /**
     * The box of the text in device pixels (y down); g must have the identity
     * transform.
     */
    private Rectangle2D deviceTextBox(AffineTransform t, Vector position, String text) {
        Point2D p = t.transform(new Point2D.Double(position.getX(), position.getY()), null);
        Font font = font(t);
        FontRenderContext frc = g.getFontRenderContext();
        LineMetrics lm = font.getLineMetrics(text, frc);
        double w = font.getStringBounds(text, frc).getWidth();
        double h = lm.getAscent() + lm.getDescent();
        double fx, fy;
        switch (textAnchor) {
            case TOP_LEFT:
                fx = 0;
                fy = 0;
                break;
            case LEFT:
                fx = 0;
                fy = 0.5;
                break;
            case RIGHT:
                fx = 1;
                fy = 0.5;
                break;
            case TOP:
                fx = 0.5;
                fy = 0;
                break;
            default: // BOTTOM
                fx = 0.5;
                fy = 1;
                break;
        }
        return new Rectangle2D.Double(p.getX() - fx * w, p.getY() - fy * h, w, h);
    }

    @Override
    public Graphics2D getRenderObject() {
        return g;
    }

    /**
     * @return the outline of a geometry in world coordinates, or null if it has
     * none (a Vector)
     */
    static Shape toShape(GeometryConvertable geometry) {
        if (geometry instanceof LineSegment) {
            LineSegment ls = (LineSegment) geometry;
            return new Line2D.Double(ls.getStart().getX(), ls.getStart().getY(), ls.getEnd().getX(), ls.getEnd().getY());
        } else if (geometry instanceof PolyLine) {
            return path(((PolyLine) geometry).vertices(), false);
        } else if (geometry instanceof Polygon) {
            return path(((Polygon) geometry).vertices(), true);
        } else if (geometry instanceof Rectangle) {
            Rectangle r = (Rectangle) geometry;
            return new Rectangle2D.Double(r.getLeft(), r.getBottom(), r.width(), r.height());
        } else if (geometry instanceof CircularArc) {
            return arc((CircularArc) geometry);
        } else if (geometry instanceof GeometryGroup) {
            Path2D.Double all = new Path2D.Double(Path2D.WIND_EVEN_ODD);
            for (BaseGeometry part : ((GeometryGroup<?>) geometry).getParts()) {
                Shape s = toShape(part);
                if (s != null) {
                    all.append(s, false);
                }
            }
            return all;
        }
        return null;
    }

    /**
     * @return the part of a geometry that can be filled (closed shapes), or
     * null if there is none
     */
    private static Shape closedPart(GeometryConvertable geometry) {
        if (geometry instanceof Polygon || geometry instanceof Rectangle) {
            return toShape(geometry);
        } else if (geometry instanceof GeometryGroup) {
            Path2D.Double all = new Path2D.Double(Path2D.WIND_EVEN_ODD);
            boolean any = false;
            for (BaseGeometry part : ((GeometryGroup<?>) geometry).getParts()) {
                Shape s = closedPart(part);
                if (s != null) {
                    all.append(s, false);
                    any = true;
                }
            }
            return any ? all : null;
        }
        return null;
    }

    private static Shape path(List<Vector> vertices, boolean closed) {
        Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
        for (int i = 0; i < vertices.size(); i++) {
            Vector v = vertices.get(i);
            if (i == 0) {
                path.moveTo(v.getX(), v.getY());
            } else {
                path.lineTo(v.getX(), v.getY());
            }
        }
        if (closed && !vertices.isEmpty()) {
            path.closePath();
        }
        return path;
    }

    private static Shape arc(CircularArc arc) {
        Vector s = arc.getStart(), e = arc.getEnd(), c = arc.getCenter();
        if (c == null) {
            return new Line2D.Double(s.getX(), s.getY(), e.getX(), e.getY());
        }
        double r = c.distanceTo(s);
        double a1 = Math.atan2(s.getY() - c.getY(), s.getX() - c.getX());
        double a2 = Math.atan2(e.getY() - c.getY(), e.getX() - c.getX());
        double sweep = arc.isCounterclockwise() ? a2 - a1 : a1 - a2;
        while (sweep <= 0) {
            sweep += 2 * Math.PI;
        }
        // Arc2D angles run clockwise in a y-up space, hence the negations.
        double extent = Math.toDegrees(arc.isCounterclockwise() ? -sweep : sweep);
        return new Arc2D.Double(c.getX() - r, c.getY() - r, 2 * r, 2 * r, -Math.toDegrees(a1), extent, Arc2D.OPEN);
    }
}
