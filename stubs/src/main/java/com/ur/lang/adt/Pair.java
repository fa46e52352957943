/* Stand-in of the host program (not the host itself): an immutable pair of two values. */
package com.ur.lang.adt;

/**
 * An immutable pair of two values.
 *
 * @param <A> type of the first value
 * @param <B> type of the second value
 */
public class Pair<A, B> {

    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
