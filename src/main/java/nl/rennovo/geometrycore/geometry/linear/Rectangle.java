package nl.rennovo.geometrycore.geometry.linear;

import nl.rennovo.geometrycore.geometry.CyclicGeometry;
import nl.rennovo.geometrycore.geometry.GeometryType;
import nl.rennovo.geometrycore.geometry.Vector;

/**
 * An axis-aligned rectangle. Its boundary runs counter-clockwise; left is
 * never more than right and bottom never more than top.
 */
public class Rectangle extends CyclicGeometry<Rectangle> {

    private double left, right, bottom, top;

    /**
     * The bounds may be given in either order per axis.
     */
    public Rectangle(double left, double right, double bottom, double top) {
        this.left = Math.min(left, right);
        this.right = Math.max(left, right);
        this.bottom = Math.min(bottom, top);
        this.top = Math.max(bottom, top);
    }

    /**
     * @param corner one corner
     * @param width extent to the right of the corner, or to the left if
     * negative
     * @param height extent above the corner, or below if negative
     * @return the rectangle spanned from corner
     */
    public static Rectangle byCornerAndSize(Vector corner, double width, double height) {
        return new Rectangle(corner.getX(), corner.getX() + width, corner.getY(), corner.getY() + height);
    }

    public double getLeft() {
        return left;
    }

    public double getRight() {
        return right;
    }

    public double getBottom() {
        return bottom;
    }

    public double getTop() {
        return top;
    }

    public double width() {
        return right - left;
    }

    public double height() {
        return top - bottom;
    }

    public double verticalCenter() {
        return (bottom + top) / 2;
    }

    public Vector leftTop() {
        return new Vector(left, top);
    }

    public Vector rightTop() {
        return new Vector(right, top);
    }

    /**
     * @return the top side, from right to left (counter-clockwise)
     */
    public LineSegment topSide() {
        return new LineSegment(rightTop(), leftTop());
    }

    /**
     * @return the left side, from top to bottom (counter-clockwise)
     */
    public LineSegment leftSide() {
        return new LineSegment(leftTop(), new Vector(left, bottom));
    }

    /**
     * Moves all four sides outward by d (inward if negative; shrinking past
     * the centre collapses that axis to its centre).
     *
     * @param d the distance
     */
    public void grow(double d) {
        left -= d;
        right += d;
        bottom -= d;
        top += d;
        if (left > right) {
            left = right = (left + right) / 2;
        }
        if (bottom > top) {
            bottom = top = (bottom + top) / 2;
        }
    }

    @Override
    public double perimeter() {
        return 2 * (width() + height());
    }

    /**
     * @return the area (positive: the boundary runs counter-clockwise)
     */
    @Override
    public double areaSigned() {
        return width() * height();
    }

    @Override
    public boolean contains(Vector point, double epsilon) {
        return left - epsilon <= point.getX() && point.getX() <= right + epsilon
                && bottom - epsilon <= point.getY() && point.getY() <= top + epsilon;
    }

    /**
     * Does nothing: a rectangle's boundary always runs counter-clockwise.
     */
    @Override
    public void reverse() {
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.RECTANGLE;
    }

    @Override
    public void translate(double dx, double dy) {
        left += dx;
        right += dx;
        bottom += dy;
        top += dy;
    }

    @Override
    public void scale(double fx, double fy) {
        double l = left * fx, r = right * fx, b = bottom * fy, t = top * fy;
        left = Math.min(l, r);
        right = Math.max(l, r);
        bottom = Math.min(b, t);
        top = Math.max(b, t);
    }
}
