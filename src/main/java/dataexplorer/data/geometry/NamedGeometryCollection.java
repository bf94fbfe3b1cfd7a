package dataexplorer.data.geometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.rennovo.geometrycore.geometry.BaseGeometry;
import nl.rennovo.geometrycore.geometry.GeometryType;
import nl.rennovo.geometrycore.geometry.linear.Polygon;
import nl.rennovo.geometrycore.util.Pair;

/**
 * This class stores a number of geometries (NamedGeometry) and can perform 
 * basic operations such as finding neighbors and perform intersections.
 */
public class NamedGeometryCollection {

    /**
     * Keyed by name; adding a geometry whose name is already present replaces the earlier one.
     */
    private final Map<String, NamedGeometry> map = new HashMap<>();

    /**
     * Both are filled together by ensureTopology or setTopology; null neighbors means not yet
     * computed.
     */
    private Map<NamedGeometry, List<NamedGeometry>> neighbormap = null;
    private List<Pair<NamedGeometry, NamedGeometry>> neighbors = null;

    public Map<String, NamedGeometry> getMap() {
        return map;
    }

    public Collection<NamedGeometry> getGeometries() {
        return map.values();
    }

    public void add(NamedGeometry ng) {
        // The topology cache is not reset, so geometries added after the first neighbor query are
        // left out of it.
        map.put(ng.getName(), ng);
    }

    /**
     * Generate the neighbor map of this collection.
     * 
     * Two neighboring (NamedGeometry) have some of the
     * contained geometric parts that are exactly touching one another.
     * 
     * @return a map from each NamedGeometry to the list of NamedGeometry
     * touching it.
     */
    public Map<NamedGeometry, List<NamedGeometry>> getNeighborMap() {
        ensureTopology();
        return neighbormap;
    }

    /**
     * Return the list of neighboring regions of a NamedGeometry
     * @param ng the NamedGeometry to look for neighbors of
     * @return a list of NamedGeometry that are touching the given NamedGeometry,
     * 	(null if no such NamedGeometry is present)
     */
    public List<NamedGeometry> getNeighborsOf(NamedGeometry ng) {
        ensureTopology();
        return neighbormap.get(ng);
    }

    public List<Pair<NamedGeometry, NamedGeometry>> getNeighbors() {
        ensureTopology();
        return neighbors;
    }

    /**
     * Each unordered pair is tested once (j > i), e.g. 10 geometries need 45 tests; each neighbor
     * pair is listed once and recorded in both neighbor lists.
     */
    private void ensureTopology() {
        if (neighbors == null) {
            neighbors = new ArrayList<>();
            neighbormap = new HashMap<>();
            List<NamedGeometry> ngs = new ArrayList<>(map.values());
            for (NamedGeometry ng : ngs) {
                neighbormap.put(ng, new ArrayList<>());
            }
            for (int i = 0; i < ngs.size(); i++) {
                NamedGeometry ngi = ngs.get(i);
                for (int j = i + 1; j < ngs.size(); j++) {
                    NamedGeometry ngj = ngs.get(j);
                    if (areNeighbors(ngi, ngj)) {
                        neighbormap.get(ngi).add(ngj);
                        neighbormap.get(ngj).add(ngi);
                        neighbors.add(new Pair<>(ngi, ngj));
                    }
                }
            }
        }
    }

    /**
     * Only a shared edge counts: parts meeting at a single point do not make neighbors. Stops at
     * the first segment found.
     */
    private boolean areNeighbors(NamedGeometry ngi, NamedGeometry ngj) {
        for (Polygon p : ngi.getParts()) {
            for (Polygon q : ngj.getParts()) {
                List<BaseGeometry> intersections = p.intersect(q);
                for (BaseGeometry bg : intersections) {
                    if (bg.getGeometryType() == GeometryType.LINESEGMENT) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Instead of recalculating, set the topology used in this collection
     * 
     * @param neighbornames list of pairs of region names that are neighbors.
     */
    public void setTopology(String[][] neighbornames) {
        // Replaces any computed topology; because neighbors is no longer null, ensureTopology
        // keeps this one.
        neighbors = new ArrayList<>();
        neighbormap = new HashMap<>();
        for (NamedGeometry ng : getGeometries()) {
            neighbormap.put(ng, new ArrayList<>());
        }
        for (String[] pair : neighbornames) {
            // Pairs are not deduplicated, so a pair listed twice adds each neighbor twice.
            NamedGeometry ng1 = map.get(pair[0]);
            NamedGeometry ng2 = map.get(pair[1]);
            neighbormap.get(ng1).add(ng2);
            neighbormap.get(ng2).add(ng1);
            neighbors.add(new Pair<>(ng1, ng2));
        }
    }
}
