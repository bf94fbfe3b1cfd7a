/*
 * Binds the map statistics view: the Common base gets a MapDrawPanel and a MapSidePanel, each
 * built with this object as their shared context.
 */
package dataexplorer.gui.mapstats;

import dataexplorer.gui.Common;
import dataexplorer.gui.MainFrame;

public class MapCommon extends Common <MapDrawPanel, MapSidePanel> {
    
    public MapCommon(MainFrame mf, String name) {
        super(mf, name);
    }
    
    @Override
    protected MapDrawPanel createDraw() {
        return new MapDrawPanel(this);
    }
    
    @Override
    protected MapSidePanel createSide() {
        return new MapSidePanel(this);
    }
    
}
