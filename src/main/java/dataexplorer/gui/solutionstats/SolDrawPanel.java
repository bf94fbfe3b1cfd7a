/*
 * Draws a matrix of small charts with one cell for each selected quality measure and optimization
 * scenario. In each cell, every selected region map adds a polyline of its grids' best-trial
 * values, and every selected existing case adds a cross. checkCache rebuilds the cached geometry
 * only when the side panel's selections change. It scales points into cell coordinates through
 * MatrixRendering and recomputes profile shapes when the sensitivity changes. drawScene always
 * calls checkCache first. The mouse and key handlers keep the hovered cell and point up to date,
 * and reloadHover derives the grids and assignments that the preview lineup shows.
 */
package dataexplorer.gui.solutionstats;

import dataexplorer.data.assignment.GridAssignment;
import dataexplorer.data.geometry.NamedGeometryCollection;
import dataexplorer.data.stats.Existing;
import dataexplorer.data.stats.Grid;
import dataexplorer.data.stats.Optimize;
import dataexplorer.data.stats.RegionMap;
import dataexplorer.data.stats.Solution;
import dataexplorer.data.stats.Trial;
import dataexplorer.data.stats.fields.GridField;
import dataexplorer.data.stats.fields.MapField;
import dataexplorer.data.stats.measures.Measurement;
import dataexplorer.data.stats.measures.MeasurementValue;
import dataexplorer.gui.PreviewType;
import dataexplorer.gui.QMSelection;
import dataexplorer.gui.Screenshot;
import dataexplorer.gui.Screenshot.ScreenshotType;
import dataexplorer.gui.Utils;
import dataexplorer.gui.common.AVRendering;
import dataexplorer.gui.common.LegendRendering;
import dataexplorer.gui.common.MatrixRendering;
import dataexplorer.gui.common.ProfileShape;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.rennovo.geometrycore.geometry.BaseGeometry;
import nl.rennovo.geometrycore.geometry.Vector;
import nl.rennovo.geometrycore.geometry.linear.LineSegment;
import nl.rennovo.geometrycore.geometry.linear.PolyLine;
import nl.rennovo.geometrycore.geometry.linear.Rectangle;
import nl.rennovo.geometrycore.geometry.mix.GeometryGroup;
import nl.rennovo.geometrycore.geometryrendering.GeometryPanel;
import nl.rennovo.geometrycore.geometryrendering.glyphs.GlyphFillMode;
import nl.rennovo.geometrycore.geometryrendering.glyphs.GlyphStrokeWidthMode;
import nl.rennovo.geometrycore.geometryrendering.glyphs.PointStyle;
import nl.rennovo.geometrycore.geometryrendering.styling.Dashing;
import nl.rennovo.geometrycore.geometryrendering.styling.SizeMode;
import nl.rennovo.geometrycore.util.Pair;

public class SolDrawPanel extends GeometryPanel {

	/** Reference back to all common elements (managers/panels). */
	private final SolCommon common;

	/** The size of the points rendered. */
	private final int pntsize = 5;

	/**
	 * Cell layout helper used for scaling and translating points into cells, drawing the grid,
	 * labels and drag feedback, and hit-testing mouse positions.
	 */
	private final MatrixRendering MR;

	/**
	 * Legend helper, filled during drawScene with one point entry per existing case and one line
	 * entry per map.
	 */
	private final LegendRendering LR;

	/** The current list of selected optimization scenarios. */
	private List<Optimize> cache_opts = new ArrayList<>();

	/** The current list of selected quality measures. */
	private List<QMSelection> cache_msrs = new ArrayList<>();

	/** The current list of selected region maps. */
	private List<RegionMap> cache_maps = new ArrayList<>();


	/**
	 * The current list of selected existing cases, compared against the side panel on every
	 * checkCache.
	 */
	private List<Existing> cache_exists = new ArrayList<>();

	/**
	 * Cached measurement method to use.
	 */
	private MeasurementValue cache_mval = null;

	/** Cached filter percentage for grid aspect ratios. */
	private int cache_filter;

	/** Cached sensitivity index used for profile shape computation. */
	private int cache_sensitivity = -1;

	/** Cached value of the 'only equidistant' checkbox. */
	private boolean cache_eqdist = false;

	/** Cached geometry for rendering. */
	private GeometryCache cache_geometry = null;

	/**
	 * Optimization of the cell under the pointer, or null outside any cell; set by mouseMove and
	 * by column moves.
	 */
	private Optimize hover_opt;

	/**
	 * Measure of the cell under the pointer; set by mouseMove and by row moves.
	 */
	private QMSelection hover_msr;

	/**
	 * Hovered point of a profile. mouseMove sets at most one of this and hover_existing.
	 */
	private TrialPoint hover_trial;

	/**
	 * Hovered existing case. reloadHover checks it before hover_trial.
	 */
	private Existing hover_existing;

	/**
	 * Position of the hovered item within hover_grids: the trial's place in its profile, 0 for an
	 * existing case, or -1 when nothing is hovered.
	 */
	private int hover_index;

	/**
	 * Map geometry for the preview, derived by reloadHover from the hovered trial or existing
	 * case.
	 */
	private NamedGeometryCollection hover_map;

	/**
	 * Grid geometries for the preview, parallel to hover_assignments and ordered like the hovered
	 * profile.
	 */
	private NamedGeometryCollection[] hover_grids;

	/**
	 * Assignments matching hover_grids entry by entry.
	 */
	private GridAssignment[] hover_assignments;

	/**
	 * Cell indices as {measure, optimization} from MatrixRendering; drag_start is null whenever no
	 * alt-drag is in progress.
	 */
	private int[] drag_start, drag_hover;

	/**
	 * Only the rendering helpers are built here; cache_geometry stays null until the first
	 * checkCache.
	 */
	public SolDrawPanel(SolCommon common) {
		super();
		this.common = common;
		this.LR = new LegendRendering();
		this.MR = new MatrixRendering();
	}



	/**
	 * Rebuilds the preview arrays from the hover state and must run after every change to
	 * hover_trial or hover_existing. An existing case gives one-element arrays. A trial gives one
	 * entry per point of its profile, so a profile of 4 points whose third point is hovered yields
	 * four grids with hover_index 2.
	 */
	private void reloadHover() {
		if (hover_existing != null) {
			hover_grids = new NamedGeometryCollection[1];
			hover_assignments = new GridAssignment[1];

			hover_map = hover_existing.getMapGeometry();

			hover_grids[0] = hover_existing.getGridGeometry();
			hover_assignments[0] = hover_existing.getAssignment();

			hover_index = 0;

		} else if (hover_trial != null) {
			int numtrials = hover_trial.profile.size();
			hover_grids = new NamedGeometryCollection[numtrials];
			hover_assignments = new GridAssignment[numtrials];
			hover_map = hover_trial.trial.map().getMapGeometry();

			for (int i = 0; i < numtrials; i++) {
				TrialPoint tp = hover_trial.profile.get(i);
				// Identity comparison, since a profile may hold points with equal coordinates.
				if (tp == hover_trial) {
					hover_index = i;
				}
				hover_grids[i] = tp.trial.grid().getGridGeometry();
				hover_assignments[i] = tp.trial.getAssignment();
			}

		} else {
			hover_map = null;
			hover_grids = null;
			hover_assignments = null;
			hover_index = -1;
		}
	}


	/**
	 * Checks if the cache needs to be renewed, which is the case when the sides of the
	 * selection have changed, and then refills the cache. To do this quickly, it
	 * builds the geometry in local space and uses the MatrixRendering which has a function
	 * to compute global space coordinates from the local coordinates.
	 */
	private void checkCache() {
		List<Optimize> opts = common.getSide().getSelectedOptimized();
		List<QMSelection> msrs = common.getSide().getSelectedMeasured();
		List<RegionMap> maps = common.getSide().getSelectedMaps();
		List<Existing> exists = common.getSide().getSelectedExistings();
		MeasurementValue mval = common.getSide().getMeasurementValue();
		int filter = common.getSide().getFilterPercentage();
		boolean eqdist = common.getSide().isEquidistant();
		// Lists are compared with Utils.sameList, while the measurement method is compared by
		// reference.
		if (!Utils.sameList(opts, cache_opts) || !Utils.sameList(cache_msrs, msrs) || !Utils.sameList(cache_maps, maps)
				|| !Utils.sameList(cache_exists, exists) || cache_mval != mval || cache_filter != filter
				|| cache_eqdist != eqdist) {
			cache_opts = opts;
			cache_msrs = msrs;
			cache_maps = maps;
			cache_exists = exists;
			cache_mval = mval;
			cache_filter = filter;
			cache_eqdist = eqdist;

			// The cache fields must be assigned before this, because GeometryCache sizes its
			// arrays from them.
			cache_geometry = new GeometryCache();
			// The hovered trial belongs to the old geometry and its indices to the old selections.
			hover_trial = null;
			reloadHover();

			for (int qm_index = 0; qm_index < cache_msrs.size(); qm_index++) {
				QMSelection msr = cache_msrs.get(qm_index);
				// Normalized values share a fixed maximum of 100. Otherwise maxY starts from a
				// small positive floor and grows with the visible values, so an all-zero row still
				// has a positive maximum.
				double maxY = msr.normalized ? 100 : 1e-5;

				for (int opt_index = 0; opt_index < cache_opts.size(); opt_index++) {
					Optimize opt = cache_opts.get(opt_index);

					for (int map_index = 0; map_index < cache_maps.size(); map_index++) {
						RegionMap map = cache_maps.get(map_index);
						double mingridar, maxgridar;
						// The filter keeps grids whose aspect ratio lies near the map's. For map
						// ratio 0.5 and filter 20, grids from 0 to 0.6 pass. For map ratio 2 the
						// ratio is inverted to 0.5, giving a minimum of 1/0.6 ≈ 1.67 and no
						// maximum. A filter of 100 or more keeps every grid.
						if (filter < 100) {
							double mapar = map.field(MapField.ASPECT_RATIO);
							if (mapar < 1) {
								mingridar = 0;
								maxgridar = mapar + mapar * filter / 100;
							} else {
								mapar = 1 / mapar;
								mingridar = 1 / (mapar + mapar * filter / 100);
								maxgridar = Double.POSITIVE_INFINITY;
							}
						} else {
							mingridar = 0;
							maxgridar = Double.POSITIVE_INFINITY;
						}

						Profile profile = new Profile(qm_index, opt_index, map_index);

						List<Grid> grids = map.grids();
						for (int gridindex = 0; gridindex < grids.size(); gridindex++) {
							Grid grid = grids.get(gridindex);

							if (filter < 100) {
								double gridar = grid.field(GridField.GRID_ASPECT_RATIO);

								if (gridar < mingridar || gridar > maxgridar)
									continue;
							}

							// Grids with no solution for this optimization are left out of the
							// profile.
							Solution solution = grid.getSolutions().get(opt);
							if (solution == null)
								continue;

							double xval;

							// Equidistant mode spaces grids by their index among all of the map's
							// grids, filtered ones included. With 5 grids, x is 0, 0.25, 0.5, 0.75
							// or 1. Otherwise x is the real whitespace percentage divided by 100.
							if (cache_eqdist) {
								if (grids.size() == 1)
									xval = 0;
								else
									xval = gridindex / ((double) (grids.size() - 1));
							} else {
								xval = grid.field(GridField.WHITESPACE_REAL) / 100;
							}

							// Only the best trial of each solution is plotted.
							Trial t = solution.bestTrial();

							Measurement mm = t.field(msr.measure);
							if (mm == null)
								continue;

							double value;
							// Normalized values are used as stored. Raw values go through the
							// selected measurement method and also raise maxY.
							if (msr.normalized)
								value = mm.getNormvalue();
							else {
								value = cache_mval.apply(mm.getValue(), msr.measure, solution);
								
								// NOTE: by setting maxY here, only visible items scale the diagram
								// alternative would be by removing the call below and remove the if
								// and putting this assignment outside the if. This would include
								// invisible items.
								maxY = Math.max(maxY, value);
							}

							profile.add(new TrialPoint(xval, value, t, profile));
						}

						// Profiles without points stay null in the cache, so every reader skips or
						// checks nulls. Sorting by x is needed because whitespace order can differ
						// from grid order.
						if(profile.size() > 0) {
							cache_geometry.profiles[qm_index][opt_index][map_index] = profile;
							profile.sort((a,b) -> Double.compare(a.getX(), b.getX()));
						}
					}
				}
				
				// push maxY to other caches
				for(int ex_index = 0; ex_index < cache_exists.size(); ex_index++) {
					Existing ext = cache_exists.get(ex_index);
					
					double ws = ext.gridField(GridField.WHITESPACE_REAL) / 100; // divide by 100 for normalized ws
					
					Measurement mm = ext.qualityField(msr.measure);
					if (mm == null) 
						continue;
						
					double value;
					if(msr.normalized) {
						value = mm.getNormvalue();
					} else {
						value = cache_mval.apply(mm.getValue(), msr.measure, ext);
						maxY = Math.max(maxY, value);
					}

					cache_geometry.existingpoints[qm_index][ex_index] = new Vector(ws, value);
				}
				
				// Scaling waits until maxY is final for this measure, so profiles and existing
				// points share one vertical scale per row.
				for (int ex_index = 0; ex_index < cache_exists.size(); ex_index++) {
					Vector v = cache_geometry.existingpoints[qm_index][ex_index];
					// NOTE: v can be null if multiple measurements are selected and the
					// existing does not have
					// measurements for all selected types.
					if(v != null) MR.scaleToMatrix(v, maxY);

				}
				
				// Trial points are scaled and then translated into global coordinates in place,
				// since a TrialPoint is itself a Vector.
				for(Profile profile : Utils.skipNulls(cache_geometry.profilesOfMeasure(qm_index))) {
					for(TrialPoint tp : profile) {
						MR.scaleToMatrix(tp, maxY);
						MR.translateToMatrix(tp, profile.qm_index, profile.opt_index);						
						
					}
				}
			}

			// Resetting the sensitivity forces the shapes of the new profiles to be computed
			// below.
			cache_sensitivity = -1;
		}

		// Shapes are recomputed when the sensitivity changes or the cache was rebuilt, using the
		// cell rectangle of each profile.
		int sens = common.getSide().getSensitivity();
		if (cache_sensitivity != sens) {
			cache_sensitivity = sens;

			for(Profile profile : Utils.skipNulls(cache_geometry.profiles(false))) {
				profile.shape = ProfileShape.compute(MR.getRect(profile.qm_index, profile.opt_index), profile, cache_sensitivity);
			}
		}
	}


	@Override
	protected void drawScene() {
		setSizeMode(SizeMode.VIEW);
		// Every list and array read below comes from the caches that this call refreshes.
		checkCache();

		List<ProfileShape> emphasize = common.getSide().getSelectedShapes();

		if (common.getSide().isDrawHighlights()) {
			MR.renderHovers(hover_msr, cache_msrs, hover_opt, cache_opts, getRenderer());
		}
		
		MR.renderDrag(drag_start, drag_hover, cache_msrs, cache_opts, this);
		
		MR.renderGrid(cache_msrs, cache_opts, this);



		// Crosses are used for the existing points drawn next.
		setPointStyle(new PointStyle() {
			@Override
			public BaseGeometry getGlyphShape() {
				return new GeometryGroup<>(new LineSegment(new Vector(-1, -1), new Vector(1, 1)),
						new LineSegment(new Vector(-1, 1), new Vector(1, -1)));
			}

			@Override
			public GlyphFillMode getFillMode() {
				return GlyphFillMode.CLEAR;
			}

			@Override
			public GlyphStrokeWidthMode getStrokeWidthMode() {
				return GlyphStrokeWidthMode.STROKE;
			}
		}, pntsize);



		if (common.getSide().isRenderLegend()) {

			// The legend is anchored at the right top of the first row's box.
			LR.initLegend(this, 10, MR.getRowBox(0, cache_opts).rightTop(), cache_exists.size(), cache_maps.size());
		} else {
			LR.disable();
		}

		// Each existing case gets its own group and legend entry.
		for (int ex_index = 0; ex_index < cache_exists.size(); ex_index++) {
			pushGroup();

			LR.addPointEntry(this, cache_exists.get(ex_index).getColor(), cache_exists.get(ex_index).getCaseName());
			
			for(int qm_index = 0; qm_index < cache_msrs.size(); qm_index++) {
				for(int opt_index = 0; opt_index < cache_opts.size(); opt_index++) {
					// The cell-local point is offset by each cell's left-bottom corner, so one
					// stored point is drawn in every optimization column of its row.
					Vector v = cache_geometry.existingpoints[qm_index][ex_index];
					if(v != null) {
						Vector delta = MR.getLeftBottom(qm_index, opt_index);
						v = Vector.add(delta, v);
						// A wide halo, red when hovered and white otherwise, is drawn under the
						// colored cross.
						setStroke(cache_exists.get(ex_index) == hover_existing ? Color.red : Color.white, 6 * 1.25,
								Dashing.SOLID);
						draw(v);
						setStroke(cache_exists.get(ex_index).getColor(), 2.5, Dashing.SOLID);
						draw(v);
					}
				}
			}
			
			popGroup();
		}

		int curr_map_index = -1;
		// Iterating with bymap true makes each map's profiles consecutive, so one group and one
		// legend entry are opened per map.
		for (Profile profile : Utils.skipNulls(cache_geometry.profiles(true))) {	
			// Profiles whose shape is among the selected shapes keep full opacity and width.
			// Others are faded and drawn thinner.
			boolean emph = emphasize.contains(profile.shape);
			setStroke(cache_maps.get(profile.map_index).getColor(), 2, Dashing.SOLID);

			if (curr_map_index != profile.map_index) {
				if (curr_map_index >= 0) {
					popGroup();
				}
				curr_map_index = profile.map_index;
				pushGroup();

				LR.addLineEntry(this, cache_maps.get(profile.map_index).getColor(),
						cache_maps.get(curr_map_index).getName());
			}

			if(!emph) {
				setAlpha(common.getSide().getUnselectedShapeAlpha());
				setStroke(cache_maps.get(profile.map_index).getColor(), 1, Dashing.SOLID);
			}
			
			
			PolyLine pl = new PolyLine((List) profile);
			// A single point would draw as nothing. A clone of it is moved one step left and given
			// a vertex one step right, giving a short horizontal stub.
			if (pl.vertexCount() == 1) {
				pl = pl.clone();
				Vector v = pl.firstVertex();
				pl.addVertex(Vector.add(v, Vector.right()));
				v.translate(Vector.left());
			}

			draw(pl);
			
			// Restores full opacity so later drawing is not faded.
			if(!emph) setAlpha(1);
		}
		if (curr_map_index >= 0)
			popGroup();

		setSizeMode(SizeMode.VIEW);

		// The hovered trial is drawn as a white square. The options below mark the point at the
		// same index, not the same x, in matching profiles of the same map.
		if (hover_trial != null) {

			setStroke(cache_maps.get(hover_trial.profile.map_index).getColor(), 2, Dashing.SOLID);
			setPointStyle(PointStyle.SQUARE_WHITE, pntsize);

			draw(hover_trial);

			// Same optimization and map, but other measures.
			if (common.getSide().isDrawHoverInColumn()) {
				for (int qm_index = 0; qm_index < cache_msrs.size(); qm_index++)
					if (qm_index != hover_trial.profile.qm_index) {
						Profile p = cache_geometry.profiles[qm_index][hover_trial.profile.opt_index][hover_trial.profile.map_index];
						if (p != null && hover_index < p.size())
							draw(p.get(hover_index));
					}
			}

			// Same measure and map, but other optimizations.
			if (common.getSide().isDrawHoverInRow()) {
				for (int opt_index = 0; opt_index < cache_opts.size(); opt_index++)
					if (opt_index != hover_trial.profile.opt_index) {
						Profile p = cache_geometry.profiles[hover_trial.profile.qm_index][opt_index][hover_trial.profile.map_index];
						if (p != null && hover_index < p.size())
							draw(p.get(hover_index));
					}
			}

			// Every other cell sharing neither the measure nor the optimization.
			if (common.getSide().isDrawHoverInRemainder()) {
				for (int opt_index = 0; opt_index < cache_opts.size(); opt_index++) {
					if (opt_index != hover_trial.profile.opt_index) {
						for (int qm_index = 0; qm_index < cache_msrs.size(); qm_index++)
							if (qm_index != hover_trial.profile.qm_index) {
								Profile p = cache_geometry.profiles[qm_index][opt_index][hover_trial.profile.map_index];
								if (p != null && hover_index < p.size())
									draw(p.get(hover_index));
							}
					}
				}
			}
		}

		if (common.getSide().isDrawHighlights()) {
			MR.renderLabels(cache_msrs, cache_opts, hover_msr, hover_opt, this);
		} else {
			MR.renderLabels(cache_msrs, cache_opts, null, null, this);
		}

		PreviewType pt = common.getSide().getPreviewType();
		// The lineup modes show the whole hovered profile with the hovered grid marked. SELECTED
		// shows only the hovered grid. Other types draw nothing.
		if ((hover_trial != null || hover_existing != null) && pt != PreviewType.NONE) {

			Color selected = (hover_trial != null ? hover_trial.trial.map().getColor() : hover_existing.getColor());
			NamedGeometryCollection[] grids;
			GridAssignment[] assigns;
			int selectedindex;

			switch (pt) {
			case LINEUP_HORIZONTAL:
			case LINEUP_VERTICAL:
				grids = hover_grids;
				assigns = hover_assignments;
				selectedindex = hover_index;
				break;
			case SELECTED:
				grids = new NamedGeometryCollection[] { hover_grids[hover_index] };
				assigns = new GridAssignment[] { hover_assignments[hover_index] };
				selectedindex = 0;
				break;
			default:
				grids = null;
				assigns = null;
				selectedindex = -1;
				break;
			}

			if (assigns != null) {
				AVRendering.renderLineup(hover_map, grids, assigns, selected, selectedindex, pt,
						common.getSide().getPreviewSize(), this, common);
			}
		}
	}

	/**
	 * Reads the selection directly from the side panel rather than the caches, so the bounds
	 * follow the selection even before the next checkCache.
	 */
	@Override
	public Rectangle getBoundingRectangle() {
		List<Optimize> opts = common.getSide().getSelectedOptimized();
		List<QMSelection> msrs = common.getSide().getSelectedMeasured();
		return MR.getBoundingRectangle(msrs, opts);
	}

	/**
	 * Opens the assignment viewer for the hovered trial, or otherwise for the hovered existing
	 * case; without either, nothing happens.
	 */
	private void showHoverAssignment() {
		if (hover_trial != null) {
			common.getMf().getAssignViewer().setFromTrial(hover_trial.trial);
			common.getMf().getAssignViewer().requestFocus();
		} else if (hover_existing != null) {
			common.getMf().getAssignViewer().setFromExisting(hover_existing);
			common.getMf().getAssignViewer().requestFocus();
		}
	}

	@Override
	protected void mousePress(Vector loc, int button, boolean ctrl, boolean shift, boolean alt) {
		// Shift-click opens the hovered item's assignment, and alt-click starts a drag of the cell
		// under the pointer.
		if (shift)
			showHoverAssignment();
		
		if(alt) {
			startDrag(loc);
		}
	}
	
	/**
	 * The drag is cancelled at once when the pointer is on neither a measure nor an optimization.
	 */
	private void startDrag(Vector loc) {
		drag_start = MR.getContainingIndices(loc);
		
		Pair<QMSelection,Optimize> start = MR.getContaining(drag_start, cache_msrs, cache_opts);
		
		if(start.getFirst() == null && start.getSecond() == null) drag_start = null;
	}
	
	private void updateDrag(Vector loc) {
		drag_hover = MR.getContainingIndices(loc);
	}
	
	/**
	 * Moves the dragged measure to the target row and the dragged optimization to the target
	 * column. The changed selection lists make the next checkCache rebuild the geometry.
	 */
	private void endDrag(Vector loc) {
		int[] drag_end = MR.getContainingIndices(loc);
		common.getSide().getMeasureSelection().move(drag_start[0], drag_end[0]);
		common.getSide().getOptimizationSelection().move(drag_start[1], drag_end[1]);
		drag_start = null;
		drag_hover = null;
	}
	
	@Override
	protected void mouseDrag(Vector loc, Vector prevloc, int button, boolean ctrl, boolean shift, boolean alt) {
		// Only an alt-started drag is tracked.
		if(drag_start != null) {
			updateDrag(loc);
			repaint();
		}
	}

	@Override
	protected void mouseRelease(Vector loc, int button, boolean ctrl, boolean shift, boolean alt) {
		if(drag_start != null) {
			endDrag(loc);
			repaint();
		}
	}
	
	/**
	 * Handles up and down. With an existing case it steps to the neighbouring case. With a trial
	 * it moves to another map in the same cell, and past the first or last map, if cont is set, to
	 * the next measure row with maps mirrored. With only a cell hovered it enters the last map
	 * when moving up and the first map when moving down.
	 */
	private void changeHoverMap(int delta, boolean cont) {
		if (hover_existing != null) {
			int index = cache_exists.indexOf(hover_existing) + delta;
			if (0 <= index && index < cache_exists.size()) {
				hover_existing = cache_exists.get(index);
				reloadHover();
				repaint();
			}

		} else if (hover_trial != null) {
			int map_index = hover_trial.profile.map_index + delta;
			if (map_index >= 0 && map_index < cache_maps.size()) {
				Profile prof = cache_geometry.profiles[hover_trial.profile.qm_index][hover_trial.profile.opt_index][map_index];
				TrialPoint closest = null;
				// Moving to another map keeps the trial whose x is nearest the current one. A map
				// without trials here leaves only the cell hovered.
				for (TrialPoint tp : prof == null ? List.<TrialPoint>of() : prof) {
					if (closest == null || Math.abs(hover_trial.getX() - closest.getX()) > Math
							.abs(hover_trial.getX() - tp.getX())) {
						closest = tp;
					}
				}
				hover_trial = closest;
				reloadHover();
				repaint();
			} else if (cont) {
				changeHoverRow(delta, true);
			}

		} else if (hover_opt != null && hover_msr != null && cache_maps.size() > 0) {
			int qm_index = cache_msrs.indexOf(hover_msr);
			int opt_index = cache_opts.indexOf(hover_opt);
			Profile prof = cache_geometry.profiles[qm_index][opt_index][delta < 0 ? cache_maps.size() - 1 : 0];
			hover_trial = prof == null ? null : prof.get(0);
			reloadHover();
			repaint();
		}
	}

	/**
	 * Handles left and right. It steps between existing cases, or along the hovered profile. Past
	 * either end, if cont is set, it wraps to the neighbouring optimization column at the mirrored
	 * position. With only a cell hovered it enters the first map's profile at its last point when
	 * moving left and its first point when moving right.
	 */
	private void changeHoverWS(int delta, boolean cont) {
		if (hover_existing != null) {
			int index = cache_exists.indexOf(hover_existing) + delta;
			if (0 <= index && index < cache_exists.size()) {
				hover_existing = cache_exists.get(index);
				reloadHover();
				repaint();
			}

		} else if (hover_trial != null) {
			int index = hover_index + delta;
			if (index >= 0 && index < hover_trial.profile.size()) {
				hover_trial = hover_trial.profile.get(index);
				reloadHover();
				repaint();
			} else if (cont) {
				changeHoverColumn(delta, true);
			}

		} else if (hover_opt != null && hover_msr != null && cache_maps.size() > 0) {
			int qm_index = cache_msrs.indexOf(hover_msr);
			int opt_index = cache_opts.indexOf(hover_opt);
			Profile prof = cache_geometry.profiles[qm_index][opt_index][0];
			hover_trial = prof == null ? null : prof.get(delta < 0 ? prof.size() - 1 : 0);
			reloadHover();
			repaint();
		}
	}

	private void changeHoverColumn(int delta, boolean flip) {
		// With no hovered optimization, indexOf gives -1, so a step right lands on the first
		// column.
		int opt_index = cache_opts.indexOf(hover_opt) + delta;
		if (0 <= opt_index && opt_index < cache_opts.size()) {
			hover_opt = cache_opts.get(opt_index);

			if (hover_trial != null) {
				int qm_index = cache_msrs.indexOf(hover_msr);
				Profile prof = cache_geometry.profiles[qm_index][opt_index][hover_trial.profile.map_index];
				// Mirroring maps the index from one end to the other: in a profile of 5, index 4
				// becomes 0. Wrapping rightwards therefore starts at the left of the next column.
				// Without a trial at that index, only the cell stays hovered.
				hover_trial = prof == null || hover_index >= prof.size() ? null
						: prof.get(flip ? prof.size() - hover_index - 1 : hover_index);
				reloadHover();
			}

			repaint();
		}
	}

	/**
	 * Moves to another measure row while keeping the hovered index. With flip, the map index is
	 * mirrored, so with 3 maps map 0 becomes map 2. The panel is repainted even when the row does
	 * not change.
	 */
	private void changeHoverRow(int delta, boolean flip) {
		int qm_index = cache_msrs.indexOf(hover_msr) + delta;
		if (0 <= qm_index && qm_index < cache_msrs.size()) {
			hover_msr = cache_msrs.get(qm_index);

			if (hover_trial != null) {
				int opt_index = cache_opts.indexOf(hover_opt);
				// The bounds test on hover_index uses the unmirrored index, before any map is
				// chosen.
				Profile prof = cache_geometry.profiles[qm_index][opt_index][flip
						? cache_maps.size() - hover_trial.profile.map_index - 1 : hover_trial.profile.map_index];
				hover_trial = prof == null || hover_index >= prof.size() ? null : prof.get(hover_index);
				reloadHover();
			}
		}

		repaint();
	}

	@Override
	protected void keyPress(int keycode, boolean ctrl, boolean shift, boolean alt) {
		// Shift moves between cells, alt lets point movement wrap into neighbouring cells, and
		// Enter opens the hovered assignment.
		switch (keycode) {
		case KeyEvent.VK_LEFT:
			if (shift)
				changeHoverColumn(-1, false);
			else {
				changeHoverWS(-1, alt);
			}
			break;
		case KeyEvent.VK_RIGHT:
			if (shift)
				changeHoverColumn(1, false);
			else {
				changeHoverWS(1, alt);
			}
			break;
		case KeyEvent.VK_UP:
			if (shift)
				changeHoverRow(-1, false);
			else {
				changeHoverMap(-1, alt);
			}
			break;
		case KeyEvent.VK_DOWN:
			if (shift)
				changeHoverRow(1, false);
			else {
				changeHoverMap(1, alt);
			}
			break;
		case KeyEvent.VK_ENTER:
			showHoverAssignment();
			break;
		case KeyEvent.VK_I:
			// Shift sends the vector screenshot to the clipboard instead of saving it.
			if (shift)
				Screenshot.make(common, ScreenshotType.IPE_CLIPBOARD, "Charts", true);
			else
				Screenshot.make(common, ScreenshotType.IPE, "Charts", true);
			break;
		case KeyEvent.VK_C:
			Screenshot.make(common, ScreenshotType.RASTER, "Charts", true);
			break;
		}
	}

	@Override
	protected void mouseMove(Vector loc, int button, boolean ctrl, boolean shift, boolean alt) {
		// Finds the cell under the pointer, then the nearest point within 8 view units, converted
		// to world units.
		int[] msr_opt = MR.getContainingIndices(loc);
		Pair<QMSelection,Optimize> hover =
				MR.getContaining(msr_opt, cache_msrs, cache_opts);
		
		int msr = msr_opt[0];
		int opt = msr_opt[1];
		
		QMSelection new_hover_msr = hover.getFirst();
		Optimize new_hover_opt = hover.getSecond();
		Existing new_hover_existing = null;
		TrialPoint new_hover_trial = null;

		if (new_hover_msr != null && new_hover_opt != null) {
			double closest_distance = convertViewToWorld(8);

			// Trial points are already in global coordinates, so they are compared with the
			// pointer directly.
			for (Profile p : cache_geometry.profiles[msr][opt]) {
				if (p == null)
					continue;
				for (TrialPoint tp : p) {
					double d = tp.distanceTo(loc);
					if (d < closest_distance) {
						new_hover_trial = tp;
						closest_distance = d;
					}
				}
			}
			
			// Existing points are stored cell-local, so the pointer is moved into the cell's frame
			// first. An existing case wins only when strictly closer than every trial.
			Vector normloc = Vector.subtract(loc, MR.getLeftBottom(msr,  opt));
			for (int ex_index = 0; ex_index < cache_exists.size(); ex_index++) {
				Vector v = cache_geometry.existingpoints[msr][ex_index];
				if(v != null) {
					double d = v.distanceTo(normloc);
					if(d < closest_distance) {
						new_hover_trial = null;
						new_hover_existing = cache_exists.get(ex_index);
						closest_distance = d;
					}
				}
			}
			
		}

		// Repaints only on real changes, and rebuilds the preview only when the hovered point
		// changes.
		if (new_hover_opt != hover_opt || new_hover_msr != hover_msr) {
			hover_opt = new_hover_opt;
			hover_msr = new_hover_msr;
			repaint();
		}

		if (new_hover_trial != hover_trial || new_hover_existing != hover_existing) {
			hover_trial = new_hover_trial;
			hover_existing = new_hover_existing;
			reloadHover();
			repaint();
		}
	}

	/**
	 * Cache object for computing and managing the mesh of objects we render. If
	 * the data changes, it is renewed. Otherwise it can be reused.
	 */
	private class GeometryCache {

		/**
		 * Indexed by measure, optimization and map, with null where a profile has no points.
		 */
		final Profile[][][] profiles;
		/**
		 * Indexed by measure and existing case, holding scaled cell-local points, or null where
		 * the case lacks the measure.
		 */
		final Vector[][] existingpoints;

		GeometryCache() {
			profiles = new Profile[cache_msrs.size()][cache_opts.size()][cache_maps.size()];
			existingpoints = new Vector[cache_msrs.size()][cache_exists.size()];
		}
		
		/**
		 * Visits every slot, nulls included. With bymap the map index is outermost, then measure,
		 * then optimization. Without it the measure is outermost and the map innermost. It yields
		 * nothing if any selection is empty.
		 */
		Iterable<Profile> profiles(boolean bymap) {
			return () -> new Iterator<Profile>() {
				int qm = 0;
				int opt = 0;
				int map = 0;
				public boolean hasNext() {
					return qm < cache_msrs.size() && opt < cache_opts.size() && map < cache_maps.size();
				}
				public Profile next() {
					Profile result = profiles[qm][opt][map];
					if(bymap) {
						opt++;
						if(opt == cache_opts.size()) {
							qm++;
							if(qm == cache_msrs.size()) {
								map++;
								qm = 0;
							}
							opt = 0;
						}
					} else {
						map++;
						if(map == cache_maps.size()) {
							opt++;
							if(opt == cache_opts.size()) {
								qm++;
								opt = 0;
							}
							map = 0;
						}
					}
					return result;
				}
			};
		}
		
		/**
		 * Visits one measure's slots, optimization outer and map inner, nulls included.
		 */
		Iterable<Profile> profilesOfMeasure(int qm_index){
			return () -> new Iterator<Profile>() {
				int opt = 0;
				int map = 0;
				public boolean hasNext() {
					return opt < cache_opts.size() && map < cache_maps.size();
				}
				public Profile next() {
					Profile result = profiles[qm_index][opt][map];
					
					map++;
					if(map == cache_maps.size()) {
						opt++;
						map = 0;
					}
					return result;
				}
			};
		}

	}

	/**
	 * The trial points of one measure, optimization and map, sorted by x.
	 */
	private class Profile extends ArrayList<TrialPoint> {

		/**
		 * Cell and map coordinates, which let shapes, colors and hover moves find the profile's
		 * place without searching.
		 */
		final int qm_index;

		final int opt_index;

		final int map_index;

		/**
		 * Set by checkCache from the cell rectangle and the sensitivity, and compared with the
		 * selected shapes when drawing.
		 */
		ProfileShape shape;

		public Profile(int qm_index, int opt_index, int map_index) {
			super();

			this.qm_index = qm_index;
			this.opt_index = opt_index;
			this.map_index = map_index;
		}

	}

	/**
	 * A plotted point that stays linked to its trial and its profile. Its coordinates are rescaled
	 * into global space once the cache is built.
	 */
	private class TrialPoint extends Vector {

		final Profile profile;

		final Trial trial;

		public TrialPoint(double ws, double val, Trial trial, Profile profile) {
			super(ws, val);
			this.trial = trial;
			this.profile = profile;
		}

	}
	

}
