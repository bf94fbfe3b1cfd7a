package dataexplorer.data.stats;

import static org.junit.Assert.assertEquals;

import dataexplorer.ExampleData;
import dataexplorer.data.stats.measures.Measurement;
import dataexplorer.data.stats.measures.QualityMeasure;

import java.util.function.Function;

import org.junit.Test;

/**
 * A derived measure is the weighted mean of its terms' normalized values, for a trial and for an
 * example alike (issue 7).
 */
public class DerivedMeasureTest {

    /**
     * TOPO_COMBINED is 2 x TOPO_BREAKS + TOPO_FALSE: norms 10 and 40 give (2*10 + 40) / 3.
     */
    @Test
    public void topologyOfTrialAndExampleIsWeightedMean() throws Exception {
        Setting setting = ExampleData.setting();
        Trial trial = setting.solutions().stream().map(Solution::bestTrial)
                .filter(t -> hasNorms(t::field)).findFirst().get();
        assertEquals(20, trial.field(QualityMeasure.TOPO_COMBINED).getNormvalue(), 1e-9);

        ExistingSet set = ExampleData.readExisting(ExampleData.EXISTING);
        Existing ex = set.getExistings().stream().filter(e -> hasNorms(e::qualityField)).findFirst().get();
        assertEquals(20, ex.qualityField(QualityMeasure.TOPO_COMBINED).getNormvalue(), 1e-9);
    }

    private static boolean hasNorms(Function<QualityMeasure, Measurement> field) {
        return field.apply(QualityMeasure.TOPO_BREAKS).getNormvalue() == 10
                && field.apply(QualityMeasure.TOPO_FALSE).getNormvalue() == 40;
    }
}
