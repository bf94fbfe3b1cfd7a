package dataexplorer.data.geometry;

import nl.rennovo.geometrycore.geometry.Vector;
import nl.rennovo.geometrycore.geometry.linear.Polygon;
import nl.rennovo.geometrycore.geometry.mix.GeometryGroup;

public class NamedGeometry extends GeometryGroup<Polygon> {

    private final String name;
    /**
     * Cached on the first getCentroid call; parts added afterwards do not change it.
     */
    private Vector centroid = null;

    public NamedGeometry(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Calculate the overall centroid of this geometry (area weighted).
     * 
     * @return the area weighted centroid of the geometry.
     */
    public Vector getCentroid() {
        // Example: parts of area 1 centred at (0,0) and area 3 centred at (4,0) give (1*0 + 3*4)/4
        // = (3,0).
        if (centroid == null) {
            centroid = Vector.origin();
            double area = 0;
            for (Polygon p : getParts()) {
                // calculate area weighted centroid.
                Vector c = p.centroid();
                double a = p.areaUnsigned();
                area = area + a;
                c.scale(a);
                centroid.translate(c);
            }
            // divide by total area to get the centroid.
            centroid.scale(1 / area);
        }
        return centroid;
    }
}
