package nl.rennovo.geometrycore.geometry;

import nl.rennovo.geometrycore.util.DoubleUtil;

/**
 * Cyclic geometries
 *
 */
public abstract class CyclicGeometry<TActual extends CyclicGeometry> extends BaseGeometry<TActual> {

    /**
     * @return the perimeter of this object
     */
    public abstract double perimeter();

    /**
     * @return the area of this object (assuming the cycle has no
     * self-intersections)
     */
    public double areaUnsigned() {
        // Taking the absolute value drops the orientation sign of areaSigned.
        return Math.abs(areaSigned());
    }

    /**
     * @return the signed area of this object (assuming the cycle has no
     * self-intersections)
     */
    public abstract double areaSigned();
    
    /**
     * @param point a point
     * @return true if this object contains point
     */
    public boolean contains(Vector point) {
        // The fixed tolerance DoubleUtil.EPS may be too coarse or too fine for very small or very large
        // coordinates. In that case pass an explicit epsilon instead.
        return contains(point, DoubleUtil.EPS);
    }
    
    /**
     * @param point a point
     * @param epsilon the threshold used for determining geometric equalities
     * @return true if this object contains point
     */
    public abstract boolean contains(Vector point, double epsilon);
    
    /**
     * Reverses the orientation of the cycle
     */
    public abstract void reverse();

}
