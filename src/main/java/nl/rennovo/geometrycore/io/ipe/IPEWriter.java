package nl.rennovo.geometrycore.io.ipe;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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
import nl.rennovo.geometrycore.io.BaseWriter;
import nl.rennovo.geometrycore.util.ClipboardUtil;
import nl.rennovo.geometrycore.util.DoubleUtil;

/**
 * Writes what is drawn as an IPE 7 XML document with one page, to a file or to
 * the system clipboard. Each drawn geometry becomes a path and each text a
 * label; groups, matrices and clippings become groups. Without setView world
 * coordinates are page coordinates; with it the view fills the page. Sizes in
 * WORLD mode are world lengths, in VIEW mode points of the page, or pixels of
 * the view that setViewScale gives.
 */
public class IPEWriter extends BaseWriter<Void> {

    private static final String LAYER = "alpha";
    /** The longer side of the page that setView makes, in points (that of A4). */
    private static final double PAGE_SIZE = 842;

    /** The file to write, or null for the clipboard. */
    private final File file;
    private Writer out;

    private final StringBuilder page = new StringBuilder();
    /** Number of groups open. */
    private int depth = 0;
    /** Names and values of the opacities used. */
    private final Map<String, Double> opacities = new TreeMap<>();
    /** Commands of the custom path being built, or null. */
    private StringBuilder custom = null;

    /** Maps world coordinates onto the page. */
    private AffineTransform view = new AffineTransform();
    private double viewScale = 1;
    /** Pixels per world unit of the view whose pixels VIEW sizes are, or 0 for points of the page. */
    private double viewPixelScale = 0;
    /** The page size set by setView, or 0 for IPE's default page. */
    private int pageWidth = 0, pageHeight = 0;
    /** The pushed matrices composed (local to world coordinates), and the ones before. */
    private AffineTransform local = new AffineTransform();
    private final Deque<AffineTransform> matrices = new ArrayDeque<>();

    private SizeMode sizeMode = SizeMode.VIEW;
    private Color strokeColor = Color.black;
    private double strokeWidth = 1;
    private Dashing dashing = Dashing.SOLID;
    private Color fillColor = null;
    private double alpha = 1;
    private PointStyle pointStyle = PointStyle.SQUARE_WHITE;
    private double pointSize = 3;
    private TextAnchor textAnchor = TextAnchor.LEFT;
    private double textSize = 12;

    private IPEWriter(File file) {
        this.file = file;
    }

    /**
     * @param f the file that close() writes
     * @return a writer; call initialize() before drawing
     */
    public static IPEWriter fileWriter(File f) {
        return new IPEWriter(f);
    }

    /**
     * @return a writer that puts the document on the system clipboard on
     * close()
     */
    public static IPEWriter clipboardWriter() {
        return new IPEWriter(null);
    }

    /**
     * Maps the view rectangle onto a page of its proportions whose longer side
     * is that of A4; lengths in WORLD mode scale along.
     *
     * @param view the world rectangle to show
     */
    public void setView(Rectangle view) {
        double s = PAGE_SIZE / Math.max(view.width(), view.height());
        if (!(s > 0) || Double.isInfinite(s)) {
            return;
        }
        viewScale = s;
        this.view = AffineTransform.getScaleInstance(s, s);
        this.view.translate(-view.getLeft(), -view.getBottom());
        pageWidth = (int) Math.ceil(view.width() * s - DoubleUtil.EPS);
        pageHeight = (int) Math.ceil(view.height() * s - DoubleUtil.EPS);
    }

    /**
     * Starts the drawing afresh; the file writer opens its file.
     */
    @Override
    public void initialize() throws IOException {
        page.setLength(0);
        opacities.clear();
        depth = 0;
        custom = null;
        if (file != null && out == null) {
            out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Closes what is left open and writes the document to the file or the
     * clipboard.
     */
    @Override
    public void close() throws IOException {
        if (custom != null) {
            endCustomPath();
        }
        while (depth > 0) {
            endGroup();
        }
        String doc = document();
        if (file == null) {
            ClipboardUtil.setClipboardContents(doc);
            return;
        }
        if (out == null) {
            out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
        }
        try (Writer w = out) {
            w.write(doc);
        } finally {
            out = null;
        }
    }

    private String document() {
        StringBuilder doc = new StringBuilder();
        doc.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        doc.append("<!DOCTYPE ipe SYSTEM \"ipe.dtd\">\n");
        doc.append("<ipe version=\"70000\" creator=\"dataexplorer\">\n");
        if (pageWidth > 0 || !opacities.isEmpty()) {
            doc.append("<ipestyle name=\"dataexplorer\">\n");
            if (pageWidth > 0) {
                String size = pageWidth + " " + pageHeight;
                doc.append("<layout paper=\"").append(size).append("\" origin=\"0 0\" frame=\"").append(size).append("\"/>\n");
            }
            for (Map.Entry<String, Double> e : opacities.entrySet()) {
                doc.append("<opacity name=\"").append(e.getKey()).append("\" value=\"").append(num(e.getValue())).append("\"/>\n");
            }
            doc.append("</ipestyle>\n");
        }
        doc.append("<page>\n<layer name=\"" + LAYER + "\"/>\n<view layers=\"" + LAYER + "\" active=\"" + LAYER + "\"/>\n");
        doc.append(page);
        doc.append("</page>\n</ipe>\n");
        return doc.toString();
    }

    @Override
    public void setViewScale(double pixelsPerWorldUnit) {
        viewPixelScale = pixelsPerWorldUnit;
    }

    @Override
    public void setAlpha(double alpha) {
        this.alpha = Math.max(0, Math.min(1, alpha));
    }

    @Override
    public void setTextStyle(TextAnchor anchor, double size) {
        textAnchor = anchor;
        textSize = size;
    }

    @Override
    public void setSizeMode(SizeMode sizeMode) {
        this.sizeMode = sizeMode;
    }

    @Override
    public void setStroke(Color color, double width, Dashing dashing) {
        strokeColor = color;
        strokeWidth = width;
        this.dashing = dashing;
    }

    /**
     * Every hashure is written as a plain fill.
     */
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

    /**
     * Opens a group whose matrix is t in page coordinates.
     */
    @Override
    public void pushMatrix(AffineTransform t) {
        matrices.push(local);
        local = new AffineTransform(local);
        local.concatenate(t);
        AffineTransform m = new AffineTransform(view);
        m.concatenate(t);
        try {
            m.concatenate(view.createInverse());
        } catch (NoninvertibleTransformException ex) {
            // setView only makes invertible views
        }
        double[] v = new double[6];
        m.getMatrix(v);
        startGroup(" matrix=\"" + num(v[0]) + " " + num(v[1]) + " " + num(v[2]) + " " + num(v[3]) + " " + num(v[4]) + " " + num(v[5]) + "\"");
    }

    @Override
    public void popMatrix() {
        local = matrices.pop();
        endGroup();
    }

    @Override
    public void pushClipping(GeometryConvertable clipping) {
        StringBuilder ops = new StringBuilder();
        if (clipping != null && !(clipping instanceof Vector)) {
            appendOps(ops, clipping, view);
        }
        startGroup(ops.length() == 0 ? "" : " clip=\"" + ops.toString().trim().replace('\n', ' ') + "\"");
    }

    @Override
    public void popClipping() {
        endGroup();
    }

    @Override
    public void pushGroup() {
        startGroup("");
    }

    @Override
    public void popGroup() {
        endGroup();
    }

    private void startGroup(String attributes) {
        page.append("<group").append(layer()).append(attributes).append(">\n");
        depth++;
    }

    private void endGroup() {
        if (depth > 0) {
            page.append("</group>\n");
            depth--;
        }
    }

    /** The layer attribute that objects outside groups carry. */
    private String layer() {
        return depth == 0 ? " layer=\"" + LAYER + "\"" : "";
    }

    @Override
    public void draw(Collection<? extends GeometryConvertable> geometries) {
        for (GeometryConvertable geometry : geometries) {
            draw(geometry);
        }
    }

    /**
     * Writes one path per geometry; a GeometryGroup is one path with a subpath
     * per part.
     */
    @Override
    public void draw(GeometryConvertable... geometries) {
        for (GeometryConvertable geometry : geometries) {
            if (geometry instanceof Vector) {
                drawPoint((Vector) geometry);
            } else if (geometry != null) {
                StringBuilder ops = new StringBuilder();
                boolean closed = appendOps(ops, geometry, view);
                writePath(ops.toString(), closed ? fillColor : null);
            }
        }
    }

    /**
     * Writes the point style's glyph centred on p, scaled by the point size.
     */
    private void drawPoint(Vector p) {
        if (pointStyle == null) {
            return;
        }
        BaseGeometry glyph = pointStyle.getGlyphShape();
        Point2D c = view.transform(new Point2D.Double(p.getX(), p.getY()), null);
        // Group matrices scale what is inside by the local scale; the glyph
        // must still get its page size.
        double size = toPage(pointSize) / localScale();
        AffineTransform m = AffineTransform.getTranslateInstance(c.getX(), c.getY());
        m.scale(size, size);
        StringBuilder ops = new StringBuilder();
        boolean closed = appendOps(ops, glyph, m);
        writePath(ops.toString(), closed && pointStyle.getFillMode() == GlyphFillMode.WHITE ? Color.white : null);
    }

    private void writePath(String ops, Color fill) {
        if (ops.isEmpty() || (strokeColor == null && fill == null)) {
            return;
        }
        page.append("<path").append(layer()).append(strokeAttributes());
        if (fill != null) {
            page.append(" fill=\"").append(color(fill)).append("\"");
        }
        page.append(opacity()).append(">\n").append(ops).append("</path>\n");
    }

    /** The stroke, pen and dash attributes of the current stroke, or "". */
    private String strokeAttributes() {
        if (strokeColor == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(" stroke=\"").append(color(strokeColor)).append("\" pen=\"").append(num(toPage(strokeWidth))).append("\"");
        double[] pattern = dashing == null ? new double[0] : dashing.getPattern();
        if (pattern.length > 0) {
            sb.append(" dash=\"[");
            for (int i = 0; i < pattern.length; i++) {
                sb.append(i > 0 ? " " : "").append(num(toPage(pattern[i])));
            }
            sb.append("] 0\"");
        }
        return sb.toString();
    }

    /** The opacity attribute for the current alpha, or "" when opaque. */
    private String opacity() {
        double a = Math.round(alpha * 1000) / 1000.0;
        if (a >= 1) {
            return "";
        }
        String name = num(a * 100) + "%";
        opacities.put(name, a);
        return " opacity=\"" + name + "\"";
    }

    /**
     * Writes a label with its anchor point on position, in the stroke colour.
     */
    @Override
    public void draw(Vector position, String text) {
        String halign, valign;
        switch (textAnchor) {
            case TOP_LEFT:
                halign = "left";
                valign = "top";
                break;
            case LEFT:
                halign = "left";
                valign = "center";
                break;
            case RIGHT:
                halign = "right";
                valign = "center";
                break;
            case TOP:
                halign = "center";
                valign = "top";
                break;
            default: // BOTTOM
                halign = "center";
                valign = "bottom";
                break;
        }
        page.append("<text").append(layer()).append(" transformations=\"translations\" pos=\"").append(point(view, position.getX(), position.getY()))
                .append("\" stroke=\"").append(color(strokeColor == null ? Color.black : strokeColor))
                .append("\" type=\"label\" size=\"").append(num(toPage(textSize)))
                .append("\" halign=\"").append(halign).append("\" valign=\"").append(valign).append("\"")
                .append(opacity()).append(">").append(escape(text)).append("</text>\n");
    }

    /**
     * @return null: the document is text
     */
    @Override
    public Void getRenderObject() {
        return null;
    }

    /**
     * Starts a path in the current stroke whose IPE path commands are given
     * next, in world coordinates.
     */
    public void startCustomPath() {
        custom = new StringBuilder();
    }

    /**
     * @param cmd IPE path text, e.g. "10 20 m"
     */
    public void appendCustomPathCommand(String cmd) {
        custom.append(cmd).append("\n");
    }

    /**
     * Writes the custom path; its commands stay as given and the path's
     * matrix maps them onto the page.
     */
    public void endCustomPath() {
        String ops = custom.toString();
        custom = null;
        if (ops.isEmpty() || strokeColor == null) {
            return;
        }
        page.append("<path").append(layer()).append(strokeAttributes());
        if (!view.isIdentity()) {
            page.append(" matrix=\"").append(num(viewScale)).append(" 0 0 ").append(num(viewScale)).append(" ")
                    .append(num(view.getTranslateX())).append(" ").append(num(view.getTranslateY())).append("\"");
        }
        page.append(opacity()).append(">\n").append(ops).append("</path>\n");
    }

    /** A size in the current size mode as a length on the page. */
    private double toPage(double size) {
        if (sizeMode == SizeMode.VIEW) {
            return viewPixelScale > 0 ? size / viewPixelScale * viewScale * localScale() : size;
        }
        return size * viewScale * localScale();
    }

    /** How much the pushed matrices scale lengths. */
    private double localScale() {
        return Math.sqrt(Math.abs(local.getDeterminant()));
    }

    /**
     * Appends the IPE path commands of a geometry, its coordinates mapped by
     * the similarity m.
     *
     * @return whether the geometry has a closed part (that a fill fills)
     */
    private static boolean appendOps(StringBuilder ops, GeometryConvertable geometry, AffineTransform m) {
        if (geometry instanceof LineSegment) {
            LineSegment ls = (LineSegment) geometry;
            appendPolyline(ops, List.of(ls.getStart(), ls.getEnd()), false, m);
            return false;
        } else if (geometry instanceof PolyLine) {
            appendPolyline(ops, ((PolyLine) geometry).vertices(), false, m);
            return false;
        } else if (geometry instanceof Polygon) {
            List<Vector> vertices = ((Polygon) geometry).vertices();
            appendPolyline(ops, vertices, true, m);
            return !vertices.isEmpty();
        } else if (geometry instanceof Rectangle) {
            Rectangle r = (Rectangle) geometry;
            appendPolyline(ops, List.of(new Vector(r.getLeft(), r.getBottom()), new Vector(r.getRight(), r.getBottom()),
                    new Vector(r.getRight(), r.getTop()), new Vector(r.getLeft(), r.getTop())), true, m);
            return true;
        } else if (geometry instanceof CircularArc) {
            appendArc(ops, (CircularArc) geometry, m);
            return false;
        } else if (geometry instanceof GeometryGroup) {
            boolean closed = false;
            for (BaseGeometry part : ((GeometryGroup<?>) geometry).getParts()) {
                if (!(part instanceof Vector)) {
                    closed |= appendOps(ops, part, m);
                }
            }
            return closed;
        }
        throw new IllegalArgumentException("Cannot write " + geometry.getClass().getSimpleName() + " to IPE");
    }

    private static void appendPolyline(StringBuilder ops, List<Vector> vertices, boolean closed, AffineTransform m) {
        for (int i = 0; i < vertices.size(); i++) {
            Vector v = vertices.get(i);
            ops.append(point(m, v.getX(), v.getY())).append(i == 0 ? " m\n" : " l\n");
        }
        if (closed && !vertices.isEmpty()) {
            ops.append("h\n");
        }
    }

    private static void appendArc(StringBuilder ops, CircularArc arc, AffineTransform m) {
        Vector s = arc.getStart(), e = arc.getEnd(), c = arc.getCenter();
        ops.append(point(m, s.getX(), s.getY())).append(" m\n");
        if (c == null) {
            ops.append(point(m, e.getX(), e.getY())).append(" l\n");
            return;
        }
        // The matrix maps the unit circle onto the arc's circle; a mirrored
        // one makes the arc run clockwise.
        double r = c.distanceTo(s) * Math.sqrt(Math.abs(m.getDeterminant()));
        ops.append(num(r)).append(" 0 0 ").append(num(arc.isCounterclockwise() ? r : -r)).append(" ")
                .append(point(m, c.getX(), c.getY())).append(" ").append(point(m, e.getX(), e.getY())).append(" a\n");
    }

    private static String point(AffineTransform m, double x, double y) {
        Point2D p = m.transform(new Point2D.Double(x, y), null);
        return num(p.getX()) + " " + num(p.getY());
    }

    private static String color(Color c) {
        return num(c.getRed() / 255.0) + " " + num(c.getGreen() / 255.0) + " " + num(c.getBlue() / 255.0);
    }

    /** A number with at most five decimals, without trailing zeros. */
    private static String num(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return "0";
        }
        return BigDecimal.valueOf(v).setScale(5, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Escapes the characters that LaTeX (which IPE runs on labels) and XML
     * treat specially.
     */
    private static String escape(String text) {
        StringBuilder sb = new StringBuilder();
        for (char ch : text.toCharArray()) {
            switch (ch) {
                case '\\':
                    sb.append("\\textbackslash{}");
                    break;
                case '~':
                    sb.append("\\textasciitilde{}");
                    break;
                case '^':
                    sb.append("\\textasciicircum{}");
                    break;
                case '_': case '%': case '$': case '#': case '{': case '}':
                    sb.append('\\').append(ch);
                    break;
                case '&':
                    sb.append("\\&amp;");
                    break;
                case '<':
                    sb.append("\\textless{}");
                    break;
                case '>':
                    sb.append("\\textgreater{}");
                    break;
                default:
                    sb.append(ch);
            }
        }
        return sb.toString();
    }
}
