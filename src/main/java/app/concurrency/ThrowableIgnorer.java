/*
 * Singleton one-argument function that takes a Throwable and always returns null.
 */
package app.concurrency;

import functions.UnaryFunction;
import jvmsupport.LambdaBase;
import runtime.ArgChecks;

public final class ThrowableIgnorer extends LambdaBase implements UnaryFunction {
    public static final ThrowableIgnorer INSTANCE = new ThrowableIgnorer();

    @Override
    public Object invoke(Object t) {
        // A non-Throwable argument fails this cast with ClassCastException, and a null argument is
        // rejected through ArgChecks.
        if ((Throwable) t == null) {
            ArgChecks.throwParameterIsNull("it");
            throw null;
        } else {
            return null;
        }
    }

    public ThrowableIgnorer() {
        super(1);
    }
}
