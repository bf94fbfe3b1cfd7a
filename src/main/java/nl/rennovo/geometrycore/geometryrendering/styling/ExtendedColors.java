package nl.rennovo.geometrycore.geometryrendering.styling;

import java.awt.Color;

/**
 * Named colours for drawing, and greys by brightness.
 */
public class ExtendedColors {

    public static final Color black = Color.black;
    public static final Color gray = new Color(128, 128, 128);
    public static final Color lightGray = new Color(211, 211, 211);
    public static final Color lightOrange = new Color(255, 200, 120);
    public static final Color darkRed = new Color(150, 0, 0);
    public static final Color darkOrange = new Color(215, 110, 0);
    public static final Color darkGreen = new Color(0, 120, 0);
    public static final Color darkBlue = new Color(0, 0, 150);

    /**
     * @param g brightness from 0 (black) to 1 (white); values outside are clamped
     * @return the grey of that brightness
     */
    public static Color fromUnitGray(double g) {
        float f = (float) Math.max(0, Math.min(1, g));
        return new Color(f, f, f);
    }
}
