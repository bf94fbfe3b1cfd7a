package dataexplorer.data.assignment;

import dataexplorer.data.geometry.NamedGeometry;
import dataexplorer.data.geometry.NamedGeometryCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.rennovo.geometrycore.geometry.linear.LineSegment;
import nl.rennovo.geometrycore.util.Pair;

/**
 * This stores the manual assignment of grid cells to map regions in 
 * an instance.
 * 
 * Additionally it provides the topology graph, based on the grid cells
 * and/or the map regions
 */
public class GridAssignment {

    private final NamedGeometryCollection map;
    private final NamedGeometryCollection grid;

    /**
     * Names are kept in call order, duplicates included; the two maps below hold only the latest
     * partner per key.
     */
    private final List<Pair<String, String>> mapgridpairs = new ArrayList<>();

    /**
     * Both directions are kept so lookups either way are direct; relate writes both in step.
     */
    private final Map<NamedGeometry, NamedGeometry> mapToGrid = new HashMap<>();
    private final Map<NamedGeometry, NamedGeometry> gridToMap = new HashMap<>();

    /**
     * Cached results: null until getBridges or getRidges first runs, then returned as is, so
     * relations added later are not reflected.
     */
    private List<LineSegment> brokentopology;
    private List<LineSegment> falsetopology;

    public GridAssignment(NamedGeometryCollection map, NamedGeometryCollection grid) {
        this.map = map;
        this.grid = grid;
    }

    /**
     * Add a relation between a map region and a gridcell
     * @param map name of the map region
     * @param grid name of the gridcell
     */
    public void relate(String map, String grid) {
        mapgridpairs.add(new Pair<>(map, grid));
        // A name absent from the collection gives null here, and that null is then stored as a key
        // or value.
        NamedGeometry m = this.map.getMap().get(map);
        NamedGeometry g = this.grid.getMap().get(grid);
        // Relating a region or cell again replaces its partner in that direction, but the old
        // partner's reverse entry stays.
        mapToGrid.put(m, g);
        gridToMap.put(g, m);
    }

    public NamedGeometryCollection getMap() {
        return map;
    }

    public NamedGeometryCollection getGrid() {
        return grid;
    }

    public List<Pair<String, String>> getMapgridpairs() {
        return mapgridpairs;
    }

    /**
     * Return the map region for a gridcell.
     * 
     * @param grid the gridcell to find a map region for
     * @return the map region stored for the gridcell (or null if none)
     */
    public NamedGeometry findMap(NamedGeometry grid) {
        return gridToMap.get(grid);
    }

    /**
     * Return the gridcell for a map region.
     * 
     * @param map the map region to find a gridcell for
     * @return the gridcell stored for the map region (or null if none)
     */
    public NamedGeometry findGrid(NamedGeometry map) {
        return mapToGrid.get(map);
    }

    /**
     * Return all the gridcells that are assigned to some map region.
     * 
     * @return all gridcells that have a relation in this assignment (possibly empty)
     */
    public Collection<NamedGeometry> getAssignedCells() {
        // This is a view of the map's values, so a cell appears once for each region mapped to it.
        return mapToGrid.values();
    }

    /**
     * Calculate the ridges of this map based on given grid topology and the 
     * assignment. 
     * 
     * A ridge is defined as two adjacent cells in the grid whose assigned
     * map regions are not adjacent.
     * 
     * @return list of shared boundaries of adjacent grid cells whose
     * 	assigned map regions are not neighbors
     */
    public List<LineSegment> getRidges() {
        // Computed once; the same list is handed to every caller.
        if (falsetopology == null) {
            falsetopology = new ArrayList<>();
            for (Pair<NamedGeometry, NamedGeometry> n : grid.getNeighbors()) {
                // if either is unassigned, they cannot form a false topology.
                NamedGeometry region1 = gridToMap.get(n.getFirst());
                if (region1 == null) {
                    continue;
                }
                NamedGeometry region2 = gridToMap.get(n.getSecond());
                if (region2 == null) {
                    continue;
                }

                if (map.getNeighborsOf(region1).contains(region2)) {
                    // good!
                    continue;
                }

                // add the intersection between the two!
                falsetopology.add((LineSegment) n.getFirst().intersect(n.getSecond()).get(0));
            }
        }
        return falsetopology;
    }

    /**
     * Calculate the bridges of this map based on geometric adjacency and
     * the assignment.
     * 
     * A bridge is defined as two regions that are adjacent, but whose
     * assigned cells in the grid do not touch.
     * 
     * @return list of lines between the centroids of the assigned cells of
     * 	adjacent map regions, where these cells do not touch
     */
    public List<LineSegment> getBridges() {
        if (brokentopology == null) {
            brokentopology = new ArrayList<>();
            for (Pair<NamedGeometry, NamedGeometry> n : map.getNeighbors()) {
                // if either is unassigned, they cannot form a bridge.
                NamedGeometry cell1 = mapToGrid.get(n.getFirst());
                if (cell1 == null) {
                    continue;
                }
                NamedGeometry cell2 = mapToGrid.get(n.getSecond());
                if (cell2 == null) {
                    continue;
                }

                // Cells meeting only at a point still intersect, so no bridge is drawn for them.
                if (cell1.intersect(cell2).isEmpty()) {
                    // there is definitely no way to break the boundary.
                    // either it is not broken at all or it is broken
                    // in strange ways.
                    brokentopology.add(new LineSegment(cell1.getCentroid(), cell2.getCentroid()));
                }
            }
        }
        return brokentopology;
    }
}
