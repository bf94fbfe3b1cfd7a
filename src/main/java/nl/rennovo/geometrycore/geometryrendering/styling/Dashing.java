package nl.rennovo.geometrycore.geometryrendering.styling;

/**
 * The dash pattern of a stroke: alternating lengths of dash and gap, in the
 * same units as the stroke width (see {@link SizeMode}).
 */
public class Dashing {

    /**
     * An unbroken line.
     */
    public static final Dashing SOLID = new Dashing();

    private final double[] pattern;

    /**
     * @param pattern alternating dash and gap lengths; none gives a solid line
     */
    public Dashing(double... pattern) {
        this.pattern = pattern.clone();
    }

    /**
     * Dots as long as they are wide, for a stroke of width w.
     *
     * @param w the stroke width the pattern is made for
     * @return the pattern
     */
    public static Dashing dotted(double w) {
        return new Dashing(w, w);
    }

    /**
     * Dashes one and a half times as long as the gaps, for a stroke of width w.
     *
     * @param w the stroke width the pattern is made for
     * @return the pattern
     */
    public static Dashing dashed(double w) {
        return new Dashing(3 * w, 2 * w);
    }

    /**
     * @return a copy of the alternating dash and gap lengths, empty when solid
     */
    public double[] getPattern() {
        return pattern.clone();
    }
}
