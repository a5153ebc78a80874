/*
 * Comparator that casts both arguments to Constructor, despite the generic T, and orders them by
 * parameter count, most parameters first.
 */
package app.concurrency;

import java.lang.reflect.Constructor;
import java.util.Comparator;

import comparisons.Comparisons;
import runtime.ArgChecks;

/**
 * Orders constructors by descending parameter count.
 **/
public final class ConstructorParamCountComparator<T> implements Comparator<T> {
    /**
     * The counts are passed to compareValues in swapped order, which makes the ordering
     * descending; a non-Constructor argument fails its cast with ClassCastException.
     */
    @Override
    public final int compare(T first, T second) {
        Constructor secondConstructor = (Constructor) second;
        ArgChecks.checkNotNullValue(secondConstructor, "it");
        Integer secondCount = secondConstructor.getParameterTypes().length;
        Constructor firstConstructor = (Constructor) first;
        ArgChecks.checkNotNullValue(firstConstructor, "it");
        int firstCount = firstConstructor.getParameterTypes().length;
        return Comparisons.compareValues(secondCount, firstCount);
    }
}
