/*
 * Holds one loaded set of region maps together with its setting fields, optimizations and quality
 * measures, and offers flat views over the grids and solutions under those maps. Maps are first
 * registered by name, and finalizeLoad must run after loading to fill the ordered list. Until then
 * maps(), grids(), solutions() and colorByScheme all see an empty list. finalizeLoad also sorts
 * the optimizations and each map's grids, and appends derived and post-hoc quality measures.
 */
package dataexplorer.data.stats;

import dataexplorer.data.stats.fields.SettingField;
import dataexplorer.data.stats.measures.QualityMeasure;
import dataexplorer.gui.ColorScheme;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.rennovo.geometrycore.util.Pair;

public class Setting {

	/**
	 * Keyed by map name; finalizeLoad copies its values into maplist, so a map added here
	 * afterwards is not in the list.
	 */
	private final Map<String, RegionMap> maps = new HashMap<>();
	private final List<RegionMap> maplist = new ArrayList<>();
	private final File loadedBy;

	private final Map<SettingField, String> fields = new HashMap<>();
	private final Optimizations optimizations = new Optimizations();
	private final List<QualityMeasure> qmeasures = new ArrayList<>();

	public Setting(File loadedBy) {
		this.loadedBy = loadedBy;
	}

	public Optimizations getOptimizations() {
		return optimizations;
	}

	public List<QualityMeasure> getQualityMeasures() {
		return qmeasures;
	}

	public List<RegionMap> maps() {
		return maplist;
	}

	public Map<String, RegionMap> getMaps() {
		return maps;
	}

	/**
	 * Builds a new list on each call, in maplist order.
	 */
	public List<Grid> grids() {
		List<Grid> result = new ArrayList<>();
		for (RegionMap map : maps()) {
			result.addAll(map.grids());
		}
		return result;
	}

	public List<Solution> solutions() {
		List<Solution> result = new ArrayList<>();
		for (RegionMap map : maps()) {
			for (Grid grid : map.grids()) {
				result.addAll(grid.solutions());
			}
		}
		return result;
	}

	public File getLoadedBy() {
		return loadedBy;
	}

	public Map<SettingField, String> fields() {
		return fields;
	}

	/**
	 * Returns null for a field that was never set.
	 */
	public String field(SettingField field) {
		return fields.get(field);
	}

	public void field(SettingField field, String value) {
		fields.put(field, value);
	}

	public void colorByScheme(ColorScheme colors) {
		for (RegionMap map : maplist) {
			map.setColor(colors.getColor(map.getName()));
		}
	}

	public void finalizeLoad() {

		optimizations.sortList();

		maplist.addAll(maps.values());
		// Sorts maps into three bands: other names first (1), then names starting with small,
		// medium or large (2), then iris (3), with case-insensitive name order inside a band. For
		// example 'Alpha' comes before 'large2', which comes before 'iris'. The prefix test is
		// case-sensitive, so 'Iris' falls into band 1.
		maplist.sort((o1, o2) -> {
			int bigorder1, bigorder2;
			if (o1.getName().startsWith("iris"))
				bigorder1 = 3;
			else if (o1.getName().startsWith("small") || o1.getName().startsWith("medium") || o1.getName().startsWith("large"))
				bigorder1 = 2;
			else
				bigorder1 = 1;
			if (o2.getName().startsWith("iris"))
				bigorder2 = 3;
			else if (o2.getName().startsWith("small") || o2.getName().startsWith("medium") || o2.getName().startsWith("large"))
				bigorder2 = 2;
			else
				bigorder2 = 1;
			if (bigorder1 == bigorder2) {
				return String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
			}
			return bigorder1 - bigorder2;
		});
		for (RegionMap map : maplist) {
			map.sortGrids();
		}

		// Runs in values() order against the growing list: a derived measure is added only if each
		// of its components is already present, so a component declared later blocks it; a
		// post-hoc measure that is not derived is added unconditionally.
		for (QualityMeasure qmspecial : QualityMeasure.values()) {
			if (qmspecial.isDerived()) {
				boolean allcontained = true;
				for (Pair<Double, QualityMeasure> p : qmspecial.getDerivation()) {
					allcontained = allcontained && qmeasures.contains(p.getSecond());
				}
				if (allcontained)
					qmeasures.add(qmspecial);
			} else if (qmspecial.isPostHoc()) {
				qmeasures.add(qmspecial);
			}
		}

		colorByScheme(ColorScheme.defaultscheme.getColorScheme());
	}
}
