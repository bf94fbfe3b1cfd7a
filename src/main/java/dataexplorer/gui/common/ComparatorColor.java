package dataexplorer.gui.common;

public enum ComparatorColor {
	FIXED, // use a fixed color
	EQUAL,
	DARK_LIGHT, // blend from dark to light
	LIGHT_DARK, // blend from light to dark
	WORSE_BETTER,
}
