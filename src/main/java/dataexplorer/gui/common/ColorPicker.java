/*
 * A button that shows its current color as both background and foreground and can replace it
 * through a Swing color dialog.
 */
package dataexplorer.gui.common;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JColorChooser;

public class ColorPicker extends JButton {

	private Color color;

	public ColorPicker(Color color) {
		setColor(color);
	}

	public void setColor(Color color) {
		this.color = color;
		setBackground(color);
		setForeground(color);
	}

	public Color getColor() {
		return color;
	}

	/**
	 * Returns true only when a color was chosen; a cancelled dialog leaves the color unchanged.
	 */
	public boolean pick() {
		Color picked = JColorChooser.showDialog(null, "Pick a color", color);
		if (picked != null) {
			setColor(picked);
			return true;
		}
		return false;
	}

}
