/*
 * Holds the optimization objectives, each parsed from a function string into weighted
 * quality-measure terms; the list can be searched by exact string and sorted for display.
 */
package dataexplorer.data.stats;

import dataexplorer.data.stats.measures.QualityMeasure;

import java.util.ArrayList;

import nl.rennovo.geometrycore.util.Pair;

public class Optimizations extends ArrayList<Optimize> {

    public Optimize addFunction(String function) {
        Optimize opt = new Optimize(function);
        // Terms are split on "+", and each is a bare measure name with weight 1 or "weight~name",
        // e.g. "2~A+B" gives (2.0, A) and (1.0, B); a weight that is not a number throws
        // NumberFormatException.
        String[] msrs = function.split("\\+");
        for (String msr : msrs) {
            String[] wm = msr.split("~");
            double weight;
            String name;
            if (wm.length == 1) {
                name = msr.trim();
                weight = 1;
            } else {
                weight = Double.parseDouble(wm[0].trim());
                name = wm[1].trim();
            }
            QualityMeasure qm = QualityMeasure.getFromInputName(name);
            opt.getMeasure().add(new Pair<>(weight, qm));
        }
        add(opt);
        return opt;
    }

    public Optimize getByFunction(String func) {
        for (Optimize opt : this) {
            if (opt.getFunction().equals(func)) {
                return opt;
            }
        }
        return null;
    }

    public void sortList() {
        this.sort((o1,o2) -> {
            if (o1.getMeasure().size()==o2.getMeasure().size()) {
                // Fewer terms come first; equal counts compare the ordinal of the first term's
                // measure.
                return Integer.compare(o1.getMeasure().get(0).getSecond().ordinal(),o2.getMeasure().get(0).getSecond().ordinal());
            }
            return Integer.compare(o1.getMeasure().size(),o2.getMeasure().size());
        });
    }
}
