/*
 * Builds an Existing side tab with a checkbox and a color button for each existing case, and
 * reports which cases are checked. Checkbox i and existingOptions[i] stay paired by index, which
 * getSelectedExistings relies on. Every checkbox change, color pick and All or None press repaints
 * the drawing.
 */
package dataexplorer.gui.common;

import dataexplorer.data.stats.Existing;
import dataexplorer.gui.Common;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import nl.rennovo.geometrycore.gui.sidepanel.SideTab;
import nl.rennovo.geometrycore.gui.sidepanel.TabbedSidePanel;

public class ExistingSelectionTab {

	private final Common common;

	private final Existing[] existingOptions;
	private final JCheckBox[] existingChecks;

	public ExistingSelectionTab(Common c, TabbedSidePanel side) {
		common = c;

		existingOptions = common.getExistings().getExistings().toArray(new Existing[0]);
		existingChecks = new JCheckBox[existingOptions.length];

		// With no existing cases no tab is added, and the selection stays empty.
		if (existingOptions.length > 0) {
			SideTab tab = side.addTab("Existing");
			for (int i = 0; i < existingOptions.length; i++) {
				tab.makeCustomSplit(4, 0.6, 0.2);
				// Cases start checked and are labelled by their lowercase case name.
				existingChecks[i] = tab.addCheckbox(existingOptions[i].getCaseName().toLowerCase(), true, e -> {
					c.getDraw().repaint();
				});

				// The empty button is registered with the color assigner for this case, so
				// clicking it picks that case's color.
				c.getMf().getColorAssigner().relate(existingOptions[i], tab.addButton("", e -> {
					c.getMf().getColorAssigner().pickColor((JComponent) e.getSource());
					c.getDraw().repaint();
				}));
			}
			// All and None set every checkbox at once, then repaint once.
			tab.addButton("All", e -> {
				for (JCheckBox existingCheck : existingChecks) {
					existingCheck.setSelected(true);
				}
				c.getDraw().repaint();
			});
			tab.addButton("None", e -> {
				for (JCheckBox existingCheck : existingChecks) {
					existingCheck.setSelected(false);
				}
				c.getDraw().repaint();
			});
		}
	}

	private void swap(int index, int otherindex) {
		if (0 > index || index >= existingChecks.length) {
			return;
		}
		if (0 > otherindex || otherindex >= existingChecks.length) {
			return;
		}

		boolean selected = existingChecks[index].isSelected();
		String label = existingChecks[index].getText();
		Existing ext = existingOptions[index];

		existingChecks[index].setSelected(existingChecks[otherindex].isSelected());
		existingChecks[index].setText(existingChecks[otherindex].getText());
		existingOptions[index] = existingOptions[otherindex];

		existingChecks[otherindex].setSelected(selected);
		existingChecks[otherindex].setText(label);
		existingOptions[otherindex] = ext;

		common.getDraw().repaint();
	}

	public List<Existing> getSelectedExistings() {
		List<Existing> result = new ArrayList<>();
		for (int i = 0; i < existingChecks.length; i++) {
			if (existingChecks[i].isSelected()) {
				result.add(existingOptions[i]);
			}
		}
		return result;
	}

}
