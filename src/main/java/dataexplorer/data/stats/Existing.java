/*
 * Describes one existing dataset by its map and name, and reads its map geometry, grid geometry
 * and grid assignment from files on first request, caching each. Numeric map and grid fields,
 * summary fields and quality measurements are kept in separate maps filled through the setter
 * overloads, and quality lookups also compute and cache derived and post-hoc measures on demand.
 * findExperimentGrid links the dataset to the experiment Grid of the same map with matching column
 * and row counts, which getExperimentGrid then returns.
 */
package dataexplorer.data.stats;

import dataexplorer.data.assignment.GridAssignment;
import dataexplorer.data.geometry.NamedGeometryCollection;
import dataexplorer.data.stats.fields.GridField;
import dataexplorer.data.stats.fields.MapField;
import dataexplorer.data.stats.fields.MapSummaryField;
import dataexplorer.data.stats.measures.Measurement;
import dataexplorer.data.stats.measures.QualityMeasure;
import dataexplorer.data.stats.measures.SummaryStat;
import dataexplorer.gui.ColoredObject;
import dataexplorer.io.ReadAssignment;
import dataexplorer.io.ReadGeometryFile;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import nl.rennovo.geometrycore.util.DoubleUtil;
import nl.rennovo.geometrycore.util.Pair;

/**
 * A single existing dataset/instance for which we have measurements.
 */
public class Existing extends ColoredObject {

    private final File loadedBy;

    private final String name;
    private final String map;
    private Grid experiment = null;

    private NamedGeometryCollection map_ngc;
    private NamedGeometryCollection grid_ngc;
    private GridAssignment assignment;

    public Existing(File loadedBy, String name, String map) {
        this.loadedBy = loadedBy;
        this.name = name;
        this.map = map;
    }

    public File getLoadedBy() {
        return loadedBy;
    }

    public String getCaseName() {
        // Two dataset names get fixed labels; otherwise a map name starting with "us" gives "US "
        // plus the name, with "(A)" added when the map name contains "alberts", e.g. map
        // "us_alberts" and name "x" give "US (A) x".
        if (name.equals("aftertheflood")) {
            return "London AfterTheFlood";
        }
        if (name.equals("ballot")) {
            return "London BallotMap";
        }
        if (map.startsWith("us")) {
            if (map.contains("alberts")) {
                return "US (A) " + name;
            }
            return "US " + name;
        }
        return map + " " + name;
    }

    public String getMap() {
        return map;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return map + " " + name;
    }

    public NamedGeometryCollection getMapGeometry() {
        if (map_ngc == null) {
            map_ngc = ReadGeometryFile.readMap(this);
        }
        return map_ngc;
    }

    public NamedGeometryCollection getGridGeometry() {
        if (grid_ngc == null) {
            grid_ngc = ReadGeometryFile.readGrid(this);
        }
        return grid_ngc;
    }

    public GridAssignment getAssignment() {
        if (assignment == null) {
            // Goes through getMapGeometry and getGridGeometry, so both collections are loaded
            // first and the assignment resolves names against the same cached instances.
            assignment = ReadAssignment.read(this, getMapGeometry(), getGridGeometry());
        }
        return assignment;
    }

    private final Map<MapField, Double> mapfields = new HashMap<>();
    private final Map<MapSummaryField, SummaryStat> mapsumfields = new HashMap<>();
    private final Map<GridField, Double> gridfields = new HashMap<>();
    private final Map<QualityMeasure, Measurement> qualityfields = new HashMap<>();

    public Map<MapField, Double> mapFields() {
        return mapfields;
    }

    public double mapField(MapField field) {
        // The field must have been stored, because a missing key yields null and unboxing it to
        // double throws a NullPointerException.
        return mapfields.get(field);
    }

    public void mapField(MapField field, double value) {
        // The value passes through the field's preprocess step before storage, so the getter
        // returns the processed value, not the raw input; grid fields are stored unchanged.
        mapfields.put(field, field.preprocess(value));
    }

    public Map<MapSummaryField, SummaryStat> mapSummaryFields() {
        return mapsumfields;
    }

    public SummaryStat mapSummaryField(MapSummaryField field) {
        return mapsumfields.get(field);
    }

    public void mapSummaryField(MapSummaryField field, SummaryStat value) {
        mapsumfields.put(field, value);
    }

    public Map<GridField, Double> gridFields() {
        return gridfields;
    }

    public double gridField(GridField field) {
        return gridfields.get(field);
    }

    public void gridField(GridField field, double value) {
        gridfields.put(field, value);
    }

    public Map<QualityMeasure, Measurement> qualityFields() {
        return qualityfields;
    }

    public Measurement qualityField(QualityMeasure field) {
        if (!qualityfields.containsKey(field)) {
            // not known, so maybe derived.
            if (field.isDerived()) {
                // Weighted mean of the component norm values, e.g. weights 1 and 3 with norms 0.2
                // and 0.6 give (0.2 + 1.8)/4 = 0.5. A post-hoc component is measured first.
                double cnt = 0;
                double tot = 0;
                // Each component is fetched through qualityField itself, so components that are
                // derived or post-hoc are computed and cached first; with no components cnt stays
                // 0 and the norm is NaN.
                for (Pair<Double, QualityMeasure> p : field.getDerivation()) {
                    tot += p.getFirst() * qualityField(p.getSecond()).getNormvalue();
                    cnt += p.getFirst();
                }
                double combinednorm
                        = tot / cnt;
                // A derived measure has no raw value of its own, so only the norm is set.
                Measurement m = new Measurement(field, Double.NaN, combinednorm);
                qualityfields.put(field, m);
            } else if (field.isPostHoc()) {
                // A field that is neither stored, derived nor post-hoc stays absent, and the
                // method then returns null.
                qualityfields.put(field, field.measurePostHoc(null, this));
            }
        }
        return qualityfields.get(field);
    }

    public void qualityField(QualityMeasure field, Measurement value) {
        qualityfields.put(field, value);
    }

    public void findExperimentGrid(Setting setting) {
        RegionMap exmap = null;
        for (RegionMap rmap : setting.maps()) {
            if (rmap.getName().toLowerCase().equals(map.toLowerCase())) {
                exmap = rmap;
                break;
            }
        }
        if (exmap != null) {
            // Reset before searching so that a grid matched by an earlier call is not kept when
            // nothing matches now.
            experiment = null;
            // COLUMNS and ROWS must be set once a map matches, since unboxing a missing value
            // throws.
            double cols = gridfields.get(GridField.COLUMNS);
            double rows = gridfields.get(GridField.ROWS);
            // Grids are scanned in grids() order, which RegionMap.sortGrids fills by ascending
            // real whitespace, so the first close match on both counts wins, e.g. 12 columns and 8
            // rows pick the lowest-whitespace 12 by 8 grid.
            for (Grid g : exmap.grids()) {
                if (DoubleUtil.close(cols, g.field(GridField.COLUMNS)) && DoubleUtil.close(rows, g.field(GridField.ROWS))) {
                    experiment = g;
                    break;
                }
            }
        } else {
            experiment = null;
        }
    }

    public Grid getExperimentGrid() {
        return experiment;
    }
}
