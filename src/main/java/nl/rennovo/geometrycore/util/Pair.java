package nl.rennovo.geometrycore.util;

/**
 * Two values.
 *
 * @param <T1> type of the first value
 * @param <T2> type of the second value
 */
public class Pair<T1, T2> {

    private final T1 first;
    private final T2 second;

    public Pair(T1 first, T2 second) {
        this.first = first;
        this.second = second;
    }

    public T1 getFirst() {
        return first;
    }

    public T2 getSecond() {
        return second;
    }
}
