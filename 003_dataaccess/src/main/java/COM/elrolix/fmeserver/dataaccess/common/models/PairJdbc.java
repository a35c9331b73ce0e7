/*
 * Holds an immutable pair of values of any two types, created through from so the type arguments
 * are inferred. Neither value is checked, so either may be null.
 */
package COM.elrolix.fmeserver.dataaccess.common.models;

/**
 * Two values read from one result row, such as an engine and the id of the job it runs.
 */
public class PairJdbc<A, B> {
    private final A first_;
    private final B second_;

    private PairJdbc(A first, B second) {
        first_ = first;
        second_ = second;
    }

    public static <A, B> PairJdbc<A, B> from(A first, B second) {
        return new PairJdbc<>(first, second);
    }

    public A getFirst() {
        return first_;
    }

    public B getSecond() {
        return second_;
    }
}
