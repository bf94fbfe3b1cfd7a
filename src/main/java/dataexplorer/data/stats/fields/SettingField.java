/*
 * Enumerates the fields of a run's setup and gives each the label under which it appears in input.
 * getFromInputName maps a label back to its constant and returns null for an unknown label.
 * Setting stores the values against these constants as plain strings.
 */
package dataexplorer.data.stats.fields;

public enum SettingField {

	TRIALS {
		@Override
		public String inputName() {
			return "Trials";
		}
	},
	DERIVED_TOPOLOGY {
		@Override
		public String inputName() {
			return "Derived topology";
		}
	},
	GRID_SHAPE {
		@Override
		public String inputName() {
			return "Grid shape";
		}
	},
	GRID_SIZE {
		@Override
		public String inputName() {
			return "Grid size";
		}
	},
	GRID_AR {
		@Override
		public String inputName() {
			return "Grid aspect ratio";
		}
	},
	CELL_AR {
		@Override
		public String inputName() {
			return "Cell aspect ratio";
		}
	},
	WS_METHOD {
		@Override
		public String inputName() {
			return "Whitespace method";
		}
	},
	ROUNDS {
		@Override
		public String inputName() {
			return "Rounds";
		}
	},
	TEMP_SCALE {
		@Override
		public String inputName() {
			return "Temp scale";
		}
	},
	INIT {
		@Override
		public String inputName() {
			return "Initialization";
		}
	},
	HC_ENABLED {
		@Override
		public String inputName() {
			return "Hillclimb enabled";
		}
	},
	HC_TIMELIMIT {
		@Override
		public String inputName() {
			return "HC time limit";
		}
	},
	INVAROPT {
		@Override
		public String inputName() {
			return "Invariance opt";
		}
	},
	MAINTAINBEST {
		@Override
		public String inputName() {
			return "Maintain best";
		}
	};

	public abstract String inputName();

	/**
	 * Exact, case-sensitive match against each label in declaration order. The labels are
	 * distinct, so at most one constant can match.
	 */
	public static SettingField getFromInputName(String name) {
		for (SettingField f : values()) {
			if (f.inputName().equals(name))
				return f;
		}
		return null;
	}
}
