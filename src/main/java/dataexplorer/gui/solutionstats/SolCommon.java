/*
 * Plugs a solution-statistics view into the shared Common base by providing factory overrides that
 * build its draw and side panels, each bound to this instance.
 */
package dataexplorer.gui.solutionstats;

import dataexplorer.gui.Common;
import dataexplorer.gui.MainFrame;

public class SolCommon extends Common<SolDrawPanel, SolSidePanel> {

	public SolCommon(MainFrame mf, String name) {
		super(mf, name);
	}

	@Override
	protected SolDrawPanel createDraw() {
		return new SolDrawPanel(this);
	}

	@Override
	protected SolSidePanel createSide() {
		return new SolSidePanel(this);
	}

}
