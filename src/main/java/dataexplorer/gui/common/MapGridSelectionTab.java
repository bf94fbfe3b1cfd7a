/*
 * Builds a Grids side tab with one checkbox per grid from the settings and reports which grids are
 * checked. Consecutive grids with the same map form a block: blocks are separated by a space, and
 * only a block's first row gets a color button tied to its map. Shift-clicking a checkbox copies
 * its new state to the whole contiguous block.
 */
package dataexplorer.gui.common;

import dataexplorer.data.stats.Grid;
import dataexplorer.gui.Common;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import nl.rennovo.geometrycore.gui.sidepanel.SideTab;
import nl.rennovo.geometrycore.gui.sidepanel.TabbedSidePanel;

public class MapGridSelectionTab {

	private final Common common;

	private final Grid[] gridOptions;
	private final JCheckBox[] gridChecks;

	public MapGridSelectionTab(Common c, TabbedSidePanel side) {
		common = c;

		gridOptions = common.getSetting().grids().toArray(new Grid[0]);
		gridChecks = new JCheckBox[gridOptions.length];

		SideTab tab = side.addTab("Grids");
		for (int i = 0; i < gridOptions.length; i++) {
			// A new block starts when the map object differs from the previous one, so a map's
			// grids share a block only when they are adjacent.
			boolean newblock = i == 0 || gridOptions[i - 1].map() != gridOptions[i].map();

			if (i > 0 && newblock) {
				tab.addSpace();
			}
			tab.makeCustomSplit(4, 0.6, 0.4);

			final int index = i;
			// The label is the lowercase map name plus the whitespace percentage; every checkbox
			// starts unchecked.
			gridChecks[i] = tab.addCheckbox(gridOptions[i].map().getName().toLowerCase() + " " + gridOptions[i].getWhitespacePercentage(), false, e -> {
				if ((e.getModifiers() & ActionEvent.SHIFT_MASK) > 0) {
					boolean selected = gridChecks[index].isSelected();
					int j = index - 1;
					// Walks out in both directions while the map matches, stopping at the block
					// edges.
					while (j >= 0 && gridOptions[j].map() == gridOptions[index].map()) {
						gridChecks[j--].setSelected(selected);
					}
					j = index + 1;
					while (j < gridOptions.length && gridOptions[j].map() == gridOptions[index].map()) {
						gridChecks[j++].setSelected(selected);
					}
				}
				c.getDraw().repaint();
			});

			if (newblock) {
				c.getMf().getColorAssigner().relate(gridOptions[i].map(), tab.addButton("", e -> {
					c.getMf().getColorAssigner().pickColor((JComponent) e.getSource());
					c.getDraw().repaint();
				}));
			} else {
				// An empty label fills the button column so later rows keep their layout.
				tab.addLabel("");
			}

		}
		tab.addButton("All", e -> {
			for (JCheckBox gridCheck : gridChecks) {
				gridCheck.setSelected(true);
			}
			c.getDraw().repaint();
		});
		tab.addButton("None", e -> {
			for (JCheckBox gridCheck : gridChecks) {
				gridCheck.setSelected(false);
			}
			c.getDraw().repaint();
		});
	}

	/**
	 * The result follows the settings order.
	 */
	public List<Grid> getSelectedGrids() {
		List<Grid> result = new ArrayList<>();
		for (int i = 0; i < gridChecks.length; i++) {
			if (gridChecks[i].isSelected()) {
				result.add(gridOptions[i]);
			}
		}
		return result;
	}

}
