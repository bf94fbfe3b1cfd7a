/*
 * Lists the grid statistics and gives each the label used when reading input. getFromInputName
 * turns a label back into its constant by exact, case-sensitive match and returns null when
 * nothing matches.
 */
package dataexplorer.data.stats.fields;

public enum GridField {

	ROWS {
		@Override
		public String inputName() {
			return "Rows";
		}
	},
	COLUMNS {
		@Override
		public String inputName() {
			return "Columns";
		}
	},
	CELLS {
		@Override
		public String inputName() {
			return "Cells";
		}
	},
	WHITESPACE_REAL {
		@Override
		public String inputName() {
			return "Whitespace";
		}
	},
	GRID_ASPECT_RATIO {
		@Override
		public String inputName() {
			return "Aspect ratio (grid)";
		}
	},
	CELL_ASPECT_RATIO {
		@Override
		public String inputName() {
			return "Aspect ratio (cell)";
		}
	},
	AREA {
		@Override
		public String inputName() {
			return "Area";
		}
	};

	public abstract String inputName();

	/**
	 * Linear scan over values(); the first match wins.
	 */
	public static GridField getFromInputName(String name) {
		for (GridField f : values()) {
			if (f.inputName().equals(name))
				return f;
		}
		return null;
	}
}
