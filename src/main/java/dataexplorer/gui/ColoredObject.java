package dataexplorer.gui;

import java.awt.Color;

/**
 * An object that is drawn in a colour of its own, such as a map or an
 * existing example; see {@link ColorAssigner}.
 */
public class ColoredObject {

    private Color color;

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
