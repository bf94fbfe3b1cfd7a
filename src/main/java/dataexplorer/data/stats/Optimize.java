/*
 * Represents one optimization objective as its source function string plus a list of weighted
 * quality-measure terms, which Optimizations fills after construction. From those terms it derives
 * a display name and tests whether a quality measure describes the same objective.
 */
package dataexplorer.data.stats;

import dataexplorer.data.stats.measures.QualityMeasure;

import java.util.ArrayList;
import java.util.List;

import nl.rennovo.geometrycore.util.DoubleUtil;
import nl.rennovo.geometrycore.util.Pair;

public class Optimize {
    private String function;
    private List<Pair<Double,QualityMeasure>> opt_func;

    public Optimize(String function) {
        this.function = function;
        this.opt_func = new ArrayList<>();
    }

    public String getPaperName() {
        // A single term uses that measure's paper name, a two-term objective whose first term is
        // TOPO_BREAKS is labelled "Topology", and anything else falls back to the raw function
        // string.
        if (opt_func.size()==1) {
            return opt_func.get(0).getSecond().getPaperName();
        } else if (opt_func.size()==2) {
            if (opt_func.get(0).getSecond() == QualityMeasure.TOPO_BREAKS) {
                return "Topology";
            }
        }
        return getFunction();
    }

    public boolean isHidden() {
        String papername = getPaperName();
        return papername.startsWith("LOC ") || papername.startsWith("DIST ");
    }

    public String getFunction() {
        return function;
    }
    public List<Pair<Double, QualityMeasure>> getMeasure() {
        return opt_func;
    }

    public QualityMeasure getSingular() {
        if (opt_func.size()==1) {
            return opt_func.get(0).getSecond();
        } else {
            return null;
        }
    }

    public boolean isSameMeasure(QualityMeasure msr) {
        // With one term, only the measure identity is compared and its weight is ignored.
        if (opt_func.size()==1) return (opt_func.get(0).getSecond() == msr);
        if (msr.isDerived()) {
            // match on number, type and weight
            List<Pair<Double,QualityMeasure>> msr_func = new ArrayList<>(msr.getDerivation());
            if (msr_func.size()==opt_func.size()) {
                for (Pair<Double,QualityMeasure> opt_term : opt_func) {
                    // find this term.
                    int index = -1;
                    for (int i = 0; i < msr_func.size(); i++) {
                        Pair<Double,QualityMeasure> msr_term = msr_func.get(i);
                        if (opt_term.getSecond() == msr_term.getSecond() && DoubleUtil.close(opt_term.getFirst(),msr_term.getFirst(),0.1)) {
                            index = i;
                            break;
                        }
                    }
                    if (index < 0) break;
                    msr_func.remove(index);
                }
                if (msr_func.isEmpty()) return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return function;
    }
}
