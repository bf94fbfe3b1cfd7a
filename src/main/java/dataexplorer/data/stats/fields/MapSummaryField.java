package dataexplorer.data.stats.fields;

/**
 * Map fields that hold summary statistics, read from a block of seven columns
 * whose header starts with the input name followed by a colon (e.g.
 * "Neighbors:mean").
 */
public enum MapSummaryField {

	NEIGHBORS;

	/**
	 * Keeps the first letter and lowercases the rest, with underscores becoming colons. For
	 * example, NEIGHBORS gives "Neighbors".
	 */
	public String inputName() {
		String s = toString();
		s = s.substring(0, 1) + s.substring(1).toLowerCase().replace("_", ":");
		return s;
	}

	public static MapSummaryField getFromInputName(String name) {
		for (MapSummaryField f : values()) {
			if (f.inputName().equals(name))
				return f;
		}
		return null;
	}
}
