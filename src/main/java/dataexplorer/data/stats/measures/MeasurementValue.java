/*
 * Chooses how a total over a whole solution or existing is reported: SUM returns it unchanged,
 * while AVERAGE divides it by the measure's count of measurements.
 */
package dataexplorer.data.stats.measures;

import dataexplorer.data.stats.Existing;
import dataexplorer.data.stats.Solution;

/**
 * Defines which value of the measure is returned when measuring an entire
 * solution or existing
 */
public enum MeasurementValue {
	SUM {
		@Override
		public double apply(double value, QualityMeasure qm, Solution solution) {
			return value;
		}

		@Override
		public double apply(double value, QualityMeasure qm, Existing existing) {
			return value;
		}
	},
	AVERAGE {
		@Override
		public double apply(double value, QualityMeasure qm, Solution solution) {
			// For example a total of 6 over 3 measurements gives 2. A count of zero gives NaN or
			// an infinity in double division rather than an exception.
			return value / qm.getNumberOfMeasurements(solution);
		}

		@Override
		public double apply(double value, QualityMeasure qm, Existing existing) {
			return value / qm.getNumberOfMeasurements(existing);
		}
	};

	public abstract double apply(double value, QualityMeasure qm, Solution solution);

	public abstract double apply(double value, QualityMeasure qm, Existing existing);

}
