/*
 * Draws a boxed legend whose entries are grouped into blocks, moving a cursor point down the panel
 * as each entry is drawn. initLegend must be called first with the entry count of each block; it
 * draws the frame and places the cursor. Each add call then draws a marker and a label, lowers the
 * cursor by one row and counts the entry off its block. When a block runs out, an extra gap is
 * added and the cursor moves to the next nonempty block. disable makes later add calls do nothing.
 */
package dataexplorer.gui.common;

import java.awt.Color;

import nl.rennovo.geometrycore.geometry.Vector;
import nl.rennovo.geometrycore.geometry.linear.LineSegment;
import nl.rennovo.geometrycore.geometry.linear.Rectangle;
import nl.rennovo.geometrycore.geometryrendering.GeometryPanel;
import nl.rennovo.geometrycore.geometryrendering.styling.Dashing;
import nl.rennovo.geometrycore.geometryrendering.styling.Hashures;
import nl.rennovo.geometrycore.geometryrendering.styling.SizeMode;
import nl.rennovo.geometrycore.geometryrendering.styling.TextAnchor;

public class LegendRendering {

	private double lblsize = 12;
	private double off = 7;
	private double space = 2;
	private double lslength = 10;
	private Vector lsoff = new Vector(lslength, 0);

	private boolean active = false;
	private int[] cnts;
	private int blockindex;
	private Vector legendroot;

	public void disable() {
		active = false;
	}

	public void initLegend(GeometryPanel panel, int rootoffset, Vector root, int... counts) {
		active = true;

		// The counts array is kept and decremented in place, so an array the caller passes
		// directly is changed.
		cnts = counts;
		legendroot = root.clone();
		legendroot.translate(rootoffset, 0);

		int nblocks = 0;
		int ntotal = 0;
		blockindex = -1;
		// nblocks counts the nonempty blocks, and blockindex starts at the first of them.
		for (int i = 0; i < counts.length; i++) {
			ntotal += counts[i];
			if (counts[i] > 0) {
				if (blockindex < 0) {
					blockindex = i;
				}
				nblocks++;
			}
		}
		if (ntotal > 0) {
			// The height is one off gap per block plus one, a space between rows and lblsize per
			// row, made negative so the box hangs below the root. Example: counts (2, 0, 1) give
			// -(3 * 7) - 2 * 2 - 12 * 3 = -61.
			Rectangle box = Rectangle.byCornerAndSize(legendroot, 250, -(nblocks + 1) * off - space * (ntotal - 1) - lblsize * ntotal);
			panel.setStroke(Color.black, 1, Dashing.SOLID);
			panel.setFill(Color.white, Hashures.SOLID);
			panel.draw(box);

			// Moves the cursor inside the frame's top-left margin.
			legendroot.translate(off, -off);
			panel.setTextStyle(TextAnchor.TOP_LEFT, lblsize);
		}
	}

	public void addPointEntry(GeometryPanel panel, Color color, String label) {
		if (!active) {
			return;
		}
		panel.setStroke(color, 2.5, Dashing.SOLID);
		legendroot.translate(0.5 * lslength, -0.5 * lblsize);
		panel.draw(legendroot);
		legendroot.translate(0.5 * lslength + space, 0.5 * lblsize);
		drawText(panel, label);
		// Net move for each entry: back to the left margin and one row of lblsize plus space down.
		legendroot.translate(-lslength - space, -lblsize - space);
		entryDone();
	}

	public void addLineEntry(GeometryPanel panel, Color color, String label) {
		if (!active) {
			return;
		}

		panel.setStroke(color, 2, Dashing.SOLID);
		legendroot.translate(0, -0.5 * lblsize);
		panel.draw(LineSegment.byStartAndOffset(legendroot, lsoff));
		legendroot.translate(lslength + space, 0.5 * lblsize);
		drawText(panel, label);
		legendroot.translate(-lslength - space, -lblsize - space);

		entryDone();
	}

	public void addBarEntry(GeometryPanel panel, Color color, String label) {
		if (!active) {
			return;
		}
		panel.setStroke(null, 2, Dashing.SOLID);
		panel.setFill(color, Hashures.SOLID);
		panel.draw(Rectangle.byCornerAndSize(legendroot, lblsize, -lblsize));
		legendroot.translate(lslength + space, 0);
		drawText(panel, label);
		legendroot.translate(-lslength - space, -lblsize - space);

		entryDone();
	}

	private void drawText(GeometryPanel panel, String label) {
		panel.setTextStyle(TextAnchor.TOP_LEFT, lblsize);
		// The label size is in world units for this draw only; view size mode is restored
		// afterwards.
		panel.setSizeMode(SizeMode.WORLD);
		panel.draw(legendroot, label);
		panel.setSizeMode(SizeMode.VIEW);
	}

	private void entryDone() {
		cnts[blockindex]--;
		if (cnts[blockindex] == 0) {
			// The row's space is already taken, so this adds off minus space and blocks end up off
			// apart.
			legendroot.translate(0, -off + space);
			while (blockindex < cnts.length && cnts[blockindex] == 0) {
				blockindex++;
			}
		}
	}

}
