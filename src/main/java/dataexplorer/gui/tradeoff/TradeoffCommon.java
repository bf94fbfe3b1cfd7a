/*
 * Plugs a tradeoff view into the shared Common base by overriding its factory methods to create
 * this view's draw and side panels, both bound to this instance.
 */
package dataexplorer.gui.tradeoff;

import dataexplorer.gui.Common;
import dataexplorer.gui.MainFrame;

public class TradeoffCommon extends Common<TradeoffDrawPanel, TradeoffSidePanel> {

	public TradeoffCommon(MainFrame mf, String name) {
		super(mf, name);
	}

	@Override
	protected TradeoffDrawPanel createDraw() {
		return new TradeoffDrawPanel(this);
	}

	@Override
	protected TradeoffSidePanel createSide() {
		return new TradeoffSidePanel(this);
	}

}
