// Stand-in for kotlinx.coroutines' BuildersKt.launch$default/CoroutineScopeKt.MainScope under their renamed name.
package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class CoroutineBuilders {
    private CoroutineBuilders() {
    }

    public static CoroutineScope mainScope() {
        return app.coroutine.CoroutineBuilders.INSTANCE.mainScope();
    }

    /**
     * launch with Kotlin's default-argument mask: bit 1 leaves the context default, bit 2 the start.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Job launch(CoroutineScope scope, CoroutineContext context, int start, Function2 block, int mask, Object marker) {
        CoroutineContext ctx = (mask & 1) != 0 || context == null ? EmptyCoroutineContext.INSTANCE : context;
        CoroutineStart st = (mask & 2) != 0 ? CoroutineStart.DEFAULT : CoroutineStart.values()[start];
        return BuildersKt.launch(scope, ctx, st, block);
    }
}
