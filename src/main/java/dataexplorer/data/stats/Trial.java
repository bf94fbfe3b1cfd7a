/*
 * Records one trial of a solution: its source file, its number and its quality measurements. The
 * grid assignment is read from disk on first request and then cached. Derived and post-hoc
 * measurements are computed on first lookup and stored in the same map, so later lookups return
 * the stored value.
 */
package dataexplorer.data.stats;

import dataexplorer.data.assignment.GridAssignment;
import dataexplorer.data.stats.measures.Measurement;
import dataexplorer.data.stats.measures.QualityMeasure;
import dataexplorer.io.ReadAssignment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import nl.rennovo.geometrycore.util.Pair;

public class Trial {

	private final File loadedBy;
	private final int number;
	private final Solution solution;
	private GridAssignment assignment;
	private final Map<QualityMeasure, Measurement> fields = new HashMap<>();

	public Trial(File loadedBy, Solution solution, int number) {
		this.solution = solution;
		this.number = number;
		this.loadedBy = loadedBy;
	}

	public GridAssignment getAssignment() {
		if (assignment == null) {
			// Reads using the map's and the grid's geometry. If read returns null, the next call
			// tries again.
			assignment = ReadAssignment.read(this, map().getMapGeometry(), grid().getGridGeometry());
		}
		return assignment;
	}

	public File getLoadedBy() {
		return loadedBy;
	}

	public int getNumber() {
		return number;
	}

	public Setting setting() {
		return solution.setting();
	}

	public RegionMap map() {
		return solution.map();
	}

	public Grid grid() {
		return solution.grid();
	}

	public Solution solution() {
		return solution;
	}

	public Map<QualityMeasure, Measurement> fields() {
		return fields;
	}

	/**
	 * A measure that is missing and neither derived nor post-hoc gives null.
	 */
	public Measurement field(QualityMeasure field) {

		if (!fields.containsKey(field)) {
			if (field.isDerived()) {
				double cnt = 0;
				double tot = 0;

				// Components are read through field, so a post-hoc one is measured first.
				// Weighted mean of the component norm values, e.g. weights 1 and 3 with norms 0.2
				// and 0.6 give (0.2 + 1.8)/4 = 0.5.
				for (Pair<Double, QualityMeasure> p : field.getDerivation()) {
					tot += p.getFirst() * field(p.getSecond()).getNormvalue();
					cnt += p.getFirst();
				}
				// If the weights sum to zero this is NaN or an infinity. Only a norm is combined,
				// so the raw value is left NaN.
				double combinednorm = tot / cnt;
				Measurement m = new Measurement(field, Double.NaN, combinednorm);
				fields.put(field, m);
			} else if (field.isPostHoc()) {
				fields.put(field, field.measurePostHoc(this, null));
			}
		}

		return fields.get(field);
	}

	public void field(QualityMeasure field, Measurement value) {
		fields.put(field, value);
	}
}
