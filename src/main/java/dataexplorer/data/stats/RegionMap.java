/*
 * Represents one map of a Setting, with the grids used on it, its numeric and summary map fields,
 * and its region geometry, which is read from file on first request and cached. Grids are kept by
 * string key in getGrids and, once sortGrids has run, as a list ordered by real whitespace that
 * grids(), solutions() and Existing.findExperimentGrid rely on.
 */
package dataexplorer.data.stats;

import dataexplorer.data.geometry.NamedGeometryCollection;
import dataexplorer.data.stats.fields.GridField;
import dataexplorer.data.stats.fields.MapField;
import dataexplorer.data.stats.fields.MapSummaryField;
import dataexplorer.data.stats.measures.SummaryStat;
import dataexplorer.gui.ColoredObject;
import dataexplorer.io.ReadGeometryFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map has a number of grids that were used with this map.
 */
public class RegionMap extends ColoredObject {

    private final Setting setting;
    private final File loadedBy;
    private final String name;
    private final List<Grid> gridlist = new ArrayList<>();
    private final Map<String, Grid> grids = new HashMap<>();
    private final Map<MapField, Double> fields = new HashMap<>();
    private final Map<MapSummaryField, SummaryStat> sumfields = new HashMap<>();
    
    private NamedGeometryCollection map_ngc;

    
    public NamedGeometryCollection getMapGeometry() {
        if (map_ngc==null) {
            map_ngc = ReadGeometryFile.read(this);
        }
        return map_ngc;
    }
    
    @Override
    public String toString() {
        return name;
    }

    public RegionMap(File loadedBy, Setting setting, String name) {
        this.setting = setting;
        this.name = name;
        this.loadedBy = loadedBy;
    }

    public File getLoadedBy() {
        return loadedBy;
    }

    public Map<MapField, Double> fields() {
        return fields;
    }

    public Map<MapSummaryField, SummaryStat> summaryFields() {
        return sumfields;
    }

    public double field(MapField field) {
        return fields.get(field);
    }

    public void field(MapField field, double value) {
        // Stored after the field's preprocess step, as in Existing, so field() returns the
        // processed value.
        fields.put(field, field.preprocess(value));
    }

    public SummaryStat summaryField(MapSummaryField field) {
        return sumfields.get(field);
    }

    public void summaryField(MapSummaryField field, SummaryStat value) {
        sumfields.put(field, value);
    }

    public String getName() {
        return name;
    }

    public Setting setting() {
        return setting;
    }

    public List<Grid> grids() {
        return gridlist;
    }

    public Map<String, Grid> getGrids() {
        return grids;
    }

    public List<Solution> solutions() {
        // Built from the sorted list, so it is empty until sortGrids has run; the solutions of all
        // grids are concatenated into a new list.
        List<Solution> result = new ArrayList<>();
        for (Grid grid : grids()) {
            result.addAll(grid.solutions());
        }
        return result;
    }

    /**
     * Fill the list of grids from the stored grids, sorted by real
     * whitespace.
     */
    public void sortGrids() {
        // Appends without clearing, so it should run once after every grid is in the keyed map; a
        // second call would list each grid twice.
        gridlist.addAll(grids.values());
        // Ascending by WHITESPACE_REAL, e.g. grids at 25.5, 10 and 40 become 10, 25.5, 40; every
        // grid needs that field set.
        gridlist.sort((g1,g2) -> Double.compare(g1.field(GridField.WHITESPACE_REAL), g2.field(GridField.WHITESPACE_REAL)));
    }
}
