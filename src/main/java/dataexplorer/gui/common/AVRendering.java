/*
 * Draws a map, its grid and a grid assignment into a GeometryPanel, either alone or as a row or
 * column of boxed previews. renderLineup sizes equal square boxes to fit the panel and calls
 * render once per assignment. render layers the map, the assigned cells, the grid, optional
 * topology lines, ridges and bridges, and displacement curves, reading its toggles and line
 * thickness from the side panel reached through Common. Each layer is bracketed by a matching push
 * and pop of clipping or a group, and the two matrices pushed for a box are popped at the end, so
 * the panel's state stack is left balanced.
 */
package dataexplorer.gui.common;

import dataexplorer.data.assignment.GridAssignment;
import dataexplorer.data.geometry.NamedGeometry;
import dataexplorer.data.geometry.NamedGeometryCollection;
import dataexplorer.gui.Common;
import dataexplorer.gui.PreviewType;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.QuadCurve2D;
import java.util.List;

import nl.rennovo.geometrycore.geometry.Vector;
import nl.rennovo.geometrycore.geometry.curved.CircularArc;
import nl.rennovo.geometrycore.geometry.linear.LineSegment;
import nl.rennovo.geometrycore.geometry.linear.Rectangle;
import nl.rennovo.geometrycore.geometryrendering.GeometryPanel;
import nl.rennovo.geometrycore.geometryrendering.styling.Dashing;
import static nl.rennovo.geometrycore.geometryrendering.styling.ExtendedColors.*;
import nl.rennovo.geometrycore.geometryrendering.styling.Hashures;
import nl.rennovo.geometrycore.io.ipe.IPEWriter;
import nl.rennovo.geometrycore.util.Pair;

public class AVRendering {

	/**
	 * Reference frame for boxed drawing: its width sets the scale from content to box, and it is
	 * the clip region when boxclip is set.
	 */
	private static final Rectangle bound = new Rectangle(0, 500, 0, 500);
	/**
	 * Gap in view pixels around the lineup and between its boxes; it is converted to world units
	 * before use.
	 */
	private static final double lineup_spacing = 7;

	/**
	 * Renders the assignments side by side in a lineup.
	 */
	public static void renderLineup(NamedGeometryCollection map, NamedGeometryCollection grid, GridAssignment[] assignments, Color highlight, int highlightindex, PreviewType pt, double size, GeometryPanel panel, Common c) {
		// The single map and grid are wrapped in one-element arrays, and the array overload reuses
		// that last entry for every assignment.
		renderLineup(new NamedGeometryCollection[]{map}, new NamedGeometryCollection[]{grid}, assignments, highlight, highlightindex, pt, size, panel, c);
	}

	public static void renderLineup(NamedGeometryCollection map, NamedGeometryCollection[] grids, GridAssignment[] assignments, Color highlight, int highlightindex, PreviewType pt, double size, GeometryPanel panel, Common c) {
		renderLineup(new NamedGeometryCollection[]{map}, grids, assignments, highlight, highlightindex, pt, size, panel, c);
	}

	public static void renderLineup(NamedGeometryCollection[] maps, NamedGeometryCollection[] grids, GridAssignment[] assignments, Color highlight, int highlightindex, PreviewType pt, double size, GeometryPanel panel, Common c) {
		// Corners of the usable area in world coordinates, inset by the spacing from the panel
		// edges.
		Vector lb = panel.convertViewToWorld(new Vector(lineup_spacing, lineup_spacing));
		Vector rt = panel.convertViewToWorld(new Vector(panel.getWidth() - lineup_spacing, panel.getHeight() - lineup_spacing));
		double space = panel.convertViewToWorld(lineup_spacing);

		// Only the axis named by the preview type holds all the assignments; the other axis has
		// one box.
		int horzcount = pt == PreviewType.LINEUP_HORIZONTAL ? assignments.length : 1;
		int vertcount = pt == PreviewType.LINEUP_VERTICAL ? assignments.length : 1;

		// The box side is the requested size, capped by the room each box gets on both axes.
		// Example: a horizontal lineup of 3 with 300 world units across and space 7 gives (300 -
		// 14) / 3 = 95.33 on that axis.
		double wh = Math.min(panel.convertViewToWorld(size), Math.min((rt.getX() - lb.getX() - space * (horzcount - 1)) / horzcount, (rt.getY() - lb.getY() - space * (vertcount - 1)) / vertcount));

		// White backdrop behind all boxes and gaps, drawn first so the boxes sit on top.
		Rectangle allrect = Rectangle.byCornerAndSize(lb, wh * horzcount + space * (horzcount - 1), wh * vertcount + space * (vertcount - 1));
		panel.setStroke(null, 1.0, Dashing.SOLID);
		panel.setFill(Color.white, Hashures.SOLID);
		panel.draw(allrect);

		// One rectangle is moved after each render, so each box starts where the previous one
		// ended plus the gap.
		Rectangle draw = Rectangle.byCornerAndSize(lb, wh, wh);
		for (int i = 0; i < assignments.length; i++) {
			// Shorter maps or grids arrays reuse their last entry; only the box at highlightindex
			// gets the highlight color, and all content is clipped to its box.
			render(maps[i >= maps.length ? maps.length - 1 : i], grids[i >= grids.length ? grids.length - 1 : i], assignments[i], draw, i == highlightindex ? highlight : null, null, true, c, panel);
			// For any other preview type the rectangle is not moved, so every assignment lands in
			// the same box.
			switch (pt) {
				case LINEUP_HORIZONTAL:
					draw.translate(wh + space, 0);
					break;
				case LINEUP_VERTICAL:
					draw.translate(0, wh + space);
					break;
			}
		}
	}

	/**
	 * Renders a map, grid and assignment, optionally inside a box.
	 */
	public static void render(NamedGeometryCollection map, NamedGeometryCollection grid, GridAssignment assignment, Rectangle box, Color boxcolor, Color boxfill, boolean boxclip, Common c, GeometryPanel panel) {
		double zoom;
		double linethick = c.getMf().getAssignViewer().getSide().getLineThickness();

		if (box != null) {
			// A clipped box gets an outline 2 wide, otherwise 1.
			panel.setStroke(boxcolor, boxclip ? 2 : 1, Dashing.SOLID);
			panel.setFill(boxfill, Hashures.SOLID);
			panel.draw(box);
		}

		if (box != null) {
			// Translate, then scale, so content in bound coordinates maps into the box with its
			// origin at the box's left-bottom corner.
			panel.pushMatrix(AffineTransform.getTranslateInstance(box.getLeft(), box.getBottom()));
			zoom = box.width() / bound.width();
			panel.pushMatrix(AffineTransform.getScaleInstance(zoom, zoom));
			// zoom is inverted to multiply stroke widths, cancelling the scale. Example: a
			// 100-wide box over a 500-wide bound scales by 0.2, zoom becomes 5, and a stroke of 5
			// is drawn 1 wide.
			zoom = 1 / zoom;
		} else {
			zoom = 1;
		}

		if (map != null) {
			panel.setStroke(black, zoom * 1, Dashing.SOLID);
			panel.setFill(lightGray, Hashures.SOLID);
			// Every layer below makes this same choice: clip to bound when boxclip is set,
			// otherwise only group, and undo it right after the layer.
			if (boxclip) {
				panel.pushClipping(bound);
			} else {
				panel.pushGroup();
			}
			for (NamedGeometry ng : map.getGeometries()) {
				// A single-part geometry is drawn as its part.
				if (ng.getParts().size() == 1) {
					panel.draw(ng.getParts().get(0));
				} else {
					panel.draw(ng);
				}
			}
			if (boxclip) {
				panel.popClipping();
			} else {
				panel.popGroup();
			}
		}

		if (assignment != null) {
			// Assigned cells are half-transparent over the map; alpha is reset to 1 once the layer
			// is done.
			panel.setAlpha(0.5);
			panel.setStroke(null, zoom * 1, Dashing.SOLID);
			panel.setFill(lightOrange, Hashures.SOLID);
			if (boxclip) {
				panel.pushClipping(bound);
			} else {
				panel.pushGroup();
			}
			for (NamedGeometry ng : assignment.getAssignedCells()) {
				if (ng.getParts().size() == 1) {
					panel.draw(ng.getParts().get(0));
				} else {
					panel.draw(ng);
				}
			}
			if (boxclip) {
				panel.popClipping();
			} else {
				panel.popGroup();
			}
			panel.setAlpha(1);
		}

		if (grid != null) {
			panel.setStroke(gray, zoom * 1, Dashing.SOLID);
			panel.setFill(null, Hashures.SOLID);
			if (boxclip) {
				panel.pushClipping(bound);
			} else {
				panel.pushGroup();
			}
			for (NamedGeometry ng : grid.getGeometries()) {
				if (ng.getParts().size() == 1) {
					panel.draw(ng.getParts().get(0));
				} else {
					panel.draw(ng);
				}
			}
			if (boxclip) {
				panel.popClipping();
			} else {
				panel.popGroup();
			}
		}

		// map topology
		if (map != null && c.getMf().getAssignViewer().getSide().isTopoMap()) {
			panel.setStroke(darkRed, zoom * linethick, Dashing.SOLID);
			panel.setFill(null, Hashures.SOLID);
			if (boxclip) {
				panel.pushClipping(bound);
			} else {
				panel.pushGroup();
			}
			for (Pair<NamedGeometry, NamedGeometry> neighbors : map.getNeighbors()) {
				panel.draw(new LineSegment(neighbors.getFirst().getCentroid(), neighbors.getSecond().getCentroid()));
			}
			if (boxclip) {
				panel.popClipping();
			} else {
				panel.popGroup();
			}
		}

		// grid topology
		if (map != null && assignment != null && c.getMf().getAssignViewer().getSide().isTopoGrid()) {
			panel.setStroke(darkBlue, zoom * linethick, Dashing.SOLID);
			panel.setFill(null, Hashures.SOLID);
			if (boxclip) {
				panel.pushClipping(bound);
			} else {
				panel.pushGroup();
			}
			for (Pair<NamedGeometry, NamedGeometry> neighbors : map.getNeighbors()) {
				panel.draw(new LineSegment(assignment.findGrid(neighbors.getFirst()).getCentroid(), assignment.findGrid(neighbors.getSecond()).getCentroid()));
			}
			if (boxclip) {
				panel.popClipping();
			} else {
				panel.popGroup();
			}
		}

		// Curve settings shared by bridges and displacement: the angle is turned from degrees to
		// radians, and the length is read as a percentage and scaled to a fraction.
		double tanrad = Math.toRadians(c.getMf().getAssignViewer().getSide().getTangent());
		double tanlength = c.getMf().getAssignViewer().getSide().getTangentLength() / 100.0;

		if (assignment != null && c.getMf().getAssignViewer().getSide().isRidgesAndBridges()) {
			List<LineSegment> ridges = assignment.getRidges();
			List<LineSegment> bridges = assignment.getBridges();

			panel.setFill(null, Hashures.SOLID);
			panel.setAlpha(0.65);
			panel.setStroke(darkRed, zoom * linethick, Dashing.SOLID);
			if (boxclip) {
				panel.pushClipping(bound);
			} else {
				panel.pushGroup();
			}
			panel.draw(ridges);
			if (boxclip) {
				panel.popClipping();
			} else {
				panel.popGroup();
			}
			panel.setStroke(darkOrange, zoom * linethick, Dashing.SOLID);
			if (boxclip) {
				panel.pushClipping(bound);
			} else {
				panel.pushGroup();
			}
			// Bridges pass no writer or graphics, so renderCurve always draws them as circular
			// arcs through the panel.
			for (LineSegment b : bridges) {
				renderCurve(b.getStart(), b.getEnd(), darkOrange, tanrad, tanlength, null, null, panel);
			}
			if (boxclip) {
				panel.popClipping();
			} else {
				panel.popGroup();
			}
			panel.setAlpha(1);
		}

		if (map != null && assignment != null && c.getMf().getAssignViewer().getSide().isAuxDisplacement()) {
			Graphics2D graphics = null;
			IPEWriter writer = null;
			// An IPE writer gets a custom path and a Graphics2D target gets a quadratic curve;
			// with neither, renderCurve falls back to a panel arc.
			if (panel.getRenderer() instanceof IPEWriter) {
				writer = (IPEWriter) panel.getRenderer();
			} else if (panel.getRenderObject() instanceof Graphics2D) {
				graphics = (Graphics2D) panel.getRenderObject();
			}
			Color color = darkGreen;

			panel.setAlpha(0.65);
			panel.setStroke(color, zoom * linethick, Dashing.SOLID);
			panel.setFill(null, Hashures.SOLID);
			if (boxclip) {
				panel.pushClipping(bound);
			} else {
				panel.pushGroup();
			}
			for (NamedGeometry region : map.getGeometries()) {
				NamedGeometry cell = assignment.findGrid(region);
				Vector rc = region.getCentroid();
				Vector cc = cell.getCentroid();

				// Each curve runs from the assigned cell's centroid to its region's centroid.
				renderCurve(cc, rc, color, tanrad, tanlength, writer, graphics, panel);
			}
			if (boxclip) {
				panel.popClipping();
			} else {
				panel.popGroup();
			}
			panel.setForwardArrowStyle(null, 1);
			panel.setAlpha(1);
		}

		// Pops the translate and the scale pushed for the box.
		if (box != null) {
			panel.popMatrix();
			panel.popMatrix();
		}
	}

	/**
	 * Bends a curve from from to to, with the start tangent being the chord rotated by tanrad and
	 * scaled by tanlength. Example: from (0,0) to (10,0) at 30 degrees and 0.5 gives a tangent of
	 * length 5 and a control point at (4.33, 2.5).
	 */
	private static void renderCurve(Vector from, Vector to, Color color, double tanrad, double tanlength, IPEWriter writer, Graphics2D graphics, GeometryPanel panel) {
		Vector tan = Vector.subtract(to, from);
		tan.rotate(tanrad);
		tan.scale(tanlength);

		if (writer != null) {
			writer.startCustomPath();
			// Custom IPE path: a move to the start, then the tangent point and the end, ended by
			// the s operator.
			writer.appendCustomPathCommand(from.getX() + " " + from.getY() + " m");
			writer.appendCustomPathCommand((from.getX() + tan.getX()) + " " + (from.getY() + tan.getY()));
			writer.appendCustomPathCommand(to.getX() + " " + to.getY() + " s");
			writer.endCustomPath();
		} else if (graphics != null) {
			QuadCurve2D.Double curve = new QuadCurve2D.Double(from.getX(), from.getY(), from.getX() + tan.getX(), from.getY() + tan.getY(), to.getX(), to.getY());
			// Drawn straight onto the Graphics2D in the given color.
			graphics.setColor(color);
			graphics.draw(curve);
		} else {
			panel.draw(CircularArc.fromStartTangent(from, tan, to));
		}
	}
}
