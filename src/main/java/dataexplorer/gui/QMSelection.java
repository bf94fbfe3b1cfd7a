package dataexplorer.gui;

import dataexplorer.data.stats.measures.QualityMeasure;

/**
 * Little helper class to select whether or not we need this or the normalized
 * version of this measure
 * 
 */
public class QMSelection {
     /**
      * Immutable. normalized makes SummaryStat.compute read getNormvalue instead of getValue.
      */
     public final QualityMeasure measure;
     public final boolean normalized;
     
     public QMSelection(QualityMeasure measure, boolean normalized) {
         this.measure = measure;
         this.normalized = normalized;
     }
}
