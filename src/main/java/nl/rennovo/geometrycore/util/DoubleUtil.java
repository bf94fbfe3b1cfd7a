/*
 * Treats two doubles as equal when they differ by at most a tolerance, EPS unless one is given.
 */
package nl.rennovo.geometrycore.util;

/**
 * Comparisons of doubles with a tolerance.
 */
public class DoubleUtil {

    public static final double EPS = 1e-6;

    public static boolean close(double a, double b) {
        return close(a, b, EPS);
    }

    public static boolean close(double a, double b, double eps) {
        return Math.abs(a - b) <= eps;
    }
}
