/*
 * Scope whose only state is the non-null execution context passed to its constructor, returned
 * unchanged by getContext.
 */
package app.concurrency;

import contexts.ExecutionContext;
import runtime.ArgChecks;
import scopes.ContextOwner;

/**
 * Scope that only holds the context it was given.
 **/
public final class ContextHolder implements ContextOwner {
    public final ExecutionContext context;

    @Override
    public ExecutionContext getContext() {
        return this.context;
    }

    /**
     * A null context is rejected through ArgChecks before the field is set.
     */
    public ContextHolder(
        ExecutionContext context
    ) {
        if (context == null) {
            ArgChecks.throwParameterIsNull("context");
            throw null;
        } else {
            this.context = context;
        }
    }
}
