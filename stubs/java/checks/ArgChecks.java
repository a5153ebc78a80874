// Stand-in for the renamed Kotlin runtime null checks (kotlin.jvm.internal.Intrinsics under another name).
package checks;

import kotlin.jvm.internal.Intrinsics;

public class ArgChecks {
    protected ArgChecks() {
    }

    public static void checkNotNull(Object value, String message) {
        Intrinsics.checkNotNull(value, message);
    }

    public static void checkNotNullValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void throwNpe() {
        Intrinsics.throwNpe();
    }

    public static void throwParameterIsNull(String name) {
        Intrinsics.checkNotNullParameter(null, name);
    }
}
