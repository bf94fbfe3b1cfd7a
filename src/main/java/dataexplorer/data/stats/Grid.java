/*
 * Represents one grid layout used with a RegionMap, holding its numeric grid fields, the solutions
 * computed for it keyed by optimization, and its cell geometry, which is read from file on first
 * request and cached.
 */
package dataexplorer.data.stats;

import dataexplorer.data.geometry.NamedGeometryCollection;
import dataexplorer.data.stats.fields.GridField;
import dataexplorer.io.ReadGeometryFile;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A grid has a set of multiple solutions on a given map.
 */
public class Grid {

    private final File loadedBy;
    private final RegionMap map;
    private final String whitespace;
    private final Map<Optimize, Solution> solutions = new HashMap<>();
    private final Map<GridField, Double> fields = new HashMap<>();
    private NamedGeometryCollection grid_ngc;

    public NamedGeometryCollection getGridGeometry() {
        if (grid_ngc == null) {
            grid_ngc = ReadGeometryFile.read(this);
        }
        return grid_ngc;
    }

    public Grid(File loadedBy, RegionMap map, String whitespace) {
        this.map = map;
        this.whitespace = whitespace;
        this.loadedBy = loadedBy;
    }

    public File getLoadedBy() {
        return loadedBy;
    }

    @Override
    public String toString() {
        // Needs WHITESPACE_REAL to be set, because getWhitespacePercentage unboxes it.
        return map + " " + getWhitespacePercentage();
    }

    public String getCaseWhitespace() {
        return whitespace;
    }

    /**
     * The pattern "###.#" prints at most one decimal and drops a zero fraction, e.g. 12.34 gives
     * "12.3" and 5.0 gives "5".
     */
    private static final DecimalFormat df = new DecimalFormat("###.#");

    public String getWhitespacePercentage() {
        return df.format(field(GridField.WHITESPACE_REAL));
    }

    public Map<GridField, Double> fields() {
        return fields;
    }

    public double field(GridField field) {
        // Throws a NullPointerException when the field was never stored, because the null from the
        // map is unboxed.
        return fields.get(field);
    }

    public void field(GridField field, double value) {
        fields.put(field, value);
    }

    public Setting setting() {
        return map.setting();
    }

    public RegionMap map() {
        return map;
    }

    public Collection<Solution> solutions() {
        // A live view of the solution map's values, so later puts show up in it.
        return solutions.values();
    }

    public Map<Optimize, Solution> getSolutions() {
        return solutions;
    }
}
