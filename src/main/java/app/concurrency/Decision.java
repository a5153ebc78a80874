package app.concurrency;

import markers.NamedMarker;

/**
 * Holds the marker for an operation that has not been decided yet.
 */
public final class Decision {
    /**
     * Compared by reference, so only this exact object means undecided.
     */
    public static final Object noDecision = new NamedMarker("NO_DECISION");
}
