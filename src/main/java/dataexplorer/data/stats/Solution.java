/*
 * Ties one optimization run to the grid it was made on and keeps that run's trials; setting and
 * map are reached through the grid.
 */
package dataexplorer.data.stats;

import dataexplorer.data.stats.measures.QualityMeasure;

import java.util.ArrayList;
import java.util.List;

public class Solution {

	private final Grid grid;
	private final Optimize opt;
	private final List<Trial> trials = new ArrayList<>();

	public Solution(Grid grid, Optimize opt) {
		this.grid = grid;
		this.opt = opt;
	}

	@Override
	public String toString() {
		return grid + " " + opt.getFunction();
	}

	public Optimize getOpt() {
		return opt;
	}

	public Setting setting() {
		return grid.setting();
	}

	public RegionMap map() {
		return grid.map();
	}

	public Grid grid() {
		return grid;
	}

	public List<Trial> trials() {
		return trials;
	}

	/**
	 * The lowest OPT_VALUE wins, and ties keep the earlier trial. An empty trial list gives null.
	 */
	public Trial bestTrial() {
		Trial best = null;
		for (Trial t : trials) {
			if (best == null || t.field(QualityMeasure.OPT_VALUE).getValue() < best.field(QualityMeasure.OPT_VALUE).getValue())
				best = t;
		}
		return best;
	}
}
