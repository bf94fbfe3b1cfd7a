package nl.rennovo.geometrycore.geometry;

/**
 * Extension of the BaseGeometry class for oriented objects
 * @param <TActual> the actual instantiation class
 */
public abstract class OrientedGeometry<TActual extends OrientedGeometry> extends BaseGeometry<TActual> {
    
    /**
     * @return the start location of this object
     */
    public abstract Vector getStart();
    
    /**
     * @return the end location of this object
     */
    public abstract Vector getEnd();
    
    /**
     * @return the start tangent of this object
     */
    public abstract Vector getStartTangent();
    
    /**
     * @return the end tangent of this object
     */
    public abstract Vector getEndTangent();
    
    /**
     * @return the signed area or 0, 
     * where the area is determined by the difference between the endpoints, 
     * and the tangents at these endpoints
     */
    public abstract double areaSigned();
  
    /**
     * @return the length of this object
     */
    public abstract double perimeter();

    /**
     * Reverses the orientation of this object so that the start and end switch
     * (and the tangents).
     */
    public abstract void reverse();
    
    /**
     * Updates the starting point, leaving the end point unchanged.
     * 
     * @param start a new starting point
     */
    public void updateStart(Vector start) {
        // Passing null as the end tells updateEndpoints to keep the current end point.
        // Implementations must therefore accept a null argument.
        updateEndpoints(start, null);
    }
    
    /**
     * Updates the end point, leaving the starting point unchanged.
     * 
     * @param end a new end point
     */
    public void updateEnd(Vector end) {
        // Passing null as the start keeps the current starting point. This relies on the same null
        // contract of updateEndpoints.
        updateEndpoints(null, end);
    }

    /**
     * Updates the starting point and/or the end point; a null argument
     * leaves the corresponding endpoint unchanged.
     * 
     * @param start a new starting point, or null
     * @param end a new end point, or null
     */
    public abstract void updateEndpoints(Vector start, Vector end);
}
