/*
 * Static map from an exception class to a function that produces a replacement Throwable, paired
 * with a read-write lock.
 */
package app.concurrency;

import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import functions.UnaryFunction;

public final class ExceptionRecoveryCache {
    public static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * WeakHashMap is not synchronized, and its keys are weakly held.
     */
    public static final WeakHashMap<Class<? extends Throwable>, UnaryFunction<Throwable, Throwable>> recoveryCache = new WeakHashMap<>();
}
