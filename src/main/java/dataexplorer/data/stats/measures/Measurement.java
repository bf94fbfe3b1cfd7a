/*
 * Pairs a quality measure with its raw value and a normalized value. Either may be NaN when it is
 * not known, and the two-argument constructor leaves the normalized value NaN.
 */
package dataexplorer.data.stats.measures;

public class Measurement {

	private final QualityMeasure measure;
	private final double value;
	private final double normvalue;
	
	public Measurement(QualityMeasure measure, double value, double normvalue) {
		this.measure = measure;
		this.value = value;
		this.normvalue = normvalue;
	}
	
	public Measurement(QualityMeasure measure, double value) {
		this.measure = measure;
		this.value = value;
		this.normvalue = Double.NaN;
	}

	public QualityMeasure getMeasure() {
		return measure;
	}

	public double getValue() {
		return value;
	}

	public double getNormvalue() {
		return normvalue;
	}
	
}
