/*
 * Collects the loaded datasets and the quality measures shown for them; finalizeLoad runs after
 * every dataset is added, sorting them, linking each to its experiment grid and coloring them.
 */
package dataexplorer.data.stats;

import dataexplorer.data.stats.measures.QualityMeasure;
import dataexplorer.gui.ColorScheme;

import java.util.ArrayList;
import java.util.List;

public class ExistingSet {
    private final List<Existing> existings;
    private final List<QualityMeasure> qmeasures;

    public ExistingSet() {
        this.existings = new ArrayList<>();
        this.qmeasures = new ArrayList<>();
    }

    public List<Existing> getExistings() {
        return existings;
    }
    public void addExisting(Existing existing) {
        existings.add(existing);
    }
    public List<QualityMeasure> getQualityMeasures() {
        return qmeasures;
    }
    public void colorByScheme(ColorScheme colors) {
        for (Existing ex : existings) {
            ex.setColor(colors.getColor(ex.getCaseName()));
        }
    }

    public void finalizeLoad(Setting setting) {
        // Case names are compared case-insensitively after replacing lowercase "guo" with "zzz",
        // so names containing it sort after otherwise similar names.
        existings.sort((o1, o2) -> String.CASE_INSENSITIVE_ORDER.compare(o1.getCaseName().replace("guo","zzz"),o2.getCaseName().replace("guo","zzz")));
        for (Existing exist : existings) {
            exist.findExperimentGrid(setting);
        }
        colorByScheme(ColorScheme.defaultscheme.getColorScheme());
    }
}
