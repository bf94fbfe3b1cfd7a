/*
 * Holds one fixed set of summary statistics for a list of numbers, either computed from raw values
 * or supplied directly. The compute methods gather one value per trial of a solution for a quality
 * measure, raw or normalized, and build a new instance from them. SummaryStatField lets callers
 * pick any one statistic of an instance by enum value.
 */
package dataexplorer.data.stats.measures;

import dataexplorer.data.stats.Solution;
import dataexplorer.data.stats.Trial;
import dataexplorer.gui.QMSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a summary statistic for a quality measure on a solution.
 * This consists of many statistics (min, max, average, ...).
 * 
 */
public class SummaryStat { 

    /**
     * Each constant reads the one field of the same name, so code can store or loop over a choice
     * of statistic instead of hard-coding a field access.
     */
    public enum SummaryStatField {
        COEFFVAR {
            @Override
            public double getFrom(SummaryStat ss) {
                return ss.coeffvar;
            }
        },
        MEAN {
            @Override
            public double getFrom(SummaryStat ss) {
                return ss.mean;
            }
        },
        STDDEV {
            @Override
            public double getFrom(SummaryStat ss) {
                return ss.stddev;
            }
        },
        MIN {
            @Override
            public double getFrom(SummaryStat ss) {
                return ss.min;
            }
        },
        PCT25 {
            @Override
            public double getFrom(SummaryStat ss) {
                return ss.pct25;
            }
        },
        MEDIAN {
            @Override
            public double getFrom(SummaryStat ss) {
                return ss.median;
            }
        },
        PCT75 {
            @Override
            public double getFrom(SummaryStat ss) {
                return ss.pct75;
            }
        },
        MAX {
            @Override
            public double getFrom(SummaryStat ss) {
                return ss.max;
            }
        };
        
        public abstract double getFrom(SummaryStat ss);
    }


    public final double mean;    
    public final double stddev;
    public final double coeffvar;
    
    public final double min;
    public final double pct25; // 25th percentile
    public final double median;
    public final double pct75; // 75th percentile
    public final double max;    
    

    /**
     * The list must hold at least one value; an empty list makes the first get throw
     * IndexOutOfBoundsException. The list is sorted in place, so the caller's list changes order.
     */
    public SummaryStat(List<Double> values) {
        values.sort((v1,v2) -> Double.compare(v1,v2));

        this.min = values.get(0);
        // Quantiles pick an existing element at index floor(p*n) with no interpolation. For n=4
        // the indices are 1, 2 and 3, so the median is the upper of the two middle values and
        // pct75 equals max. For n=5 they are also 1, 2 and 3, which gives the true median.
        this.pct25 = values.get((int)Math.floor(0.25*values.size()));
        this.median = values.get((int)Math.floor(0.5*values.size()));
        this.pct75 = values.get((int)Math.floor(0.75*values.size()));
        this.max = values.get(values.size()-1);
        
        double sum = 0;
        for (Double v : values) {
            sum+=v;
        }
        this.mean = sum/values.size();
        
        //TODO: compute stddev.
        this.stddev = Double.NaN;
        
        this.coeffvar = stddev/mean;
    }
    
    /**
     * Takes statistics that were already computed and derives only the coefficient of variation as
     * stddev/mean. For example, 2/4 gives 0.5, and a zero mean gives an infinite or NaN result.
     */
    public SummaryStat(double mean, double stddev, double min, double pct25, double median, double pct75, double max) {
        this.mean = mean;
        this.stddev = stddev;
        this.min = min;
        this.pct25 = pct25;
        this.median = median;
        this.pct75 = pct75;
        this.max = max;
        
        this.coeffvar = this.stddev/this.mean;
    }
    

    /**
     * Gathers one value per trial, in the solution's trial order, reading the normalized value
     * when asked. The new instance is built from these values only and does not use this
     * instance's fields.
     */
    public SummaryStat compute(Solution sol, QualityMeasure qm, boolean normalized) {
        List<Double> vals = new ArrayList<>();
        for (Trial t : sol.trials()) {
            vals.add(normalized ? t.field(qm).getNormvalue() : t.field(qm).getValue());
        }
        return new SummaryStat(vals);
    }
    
    public SummaryStat compute(Solution sol, QualityMeasure qm) {
        return compute(sol, qm, false);
    }
    
    public SummaryStat compute(Solution sol, QMSelection qm) {
        return compute(sol, qm.measure, qm.normalized);
    }
}
