/*
 * Names the map statistics, with labels built from the constant names and a hook for adjusting
 * values as they are read.
 */
package dataexplorer.data.stats.fields;

public enum MapField {

	REGIONS, WHITESPACE {
	},
	ASPECT_RATIO {
		@Override
		public String inputName() {
			return "Aspect ratio";
		}

		@Override
		public double preprocess(double value) {
			// Folds ratios above one to their reciprocal, so 2 and 0.5 both become 0.5.
			if (value > 1) {
				return 1 / value;
			} else {
				return value;
			}
		}
	};

	public double preprocess(double value) {
		return value;
	}

	public String inputName() {
		String s = toString();
		// Keeps the first letter and lowercases the rest, with underscores turned into colons; for
		// example REGIONS gives 'Regions'.
		s = s.substring(0, 1) + s.substring(1).toLowerCase().replace("_", ":");
		return s;
	}

	public static MapField getFromInputName(String name) {
		for (MapField f : values()) {
			if (f.inputName().equals(name))
				return f;
		}
		return null;
	}
}
