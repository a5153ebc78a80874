// Stands in for the renamed kotlin.text.StringsKt prefix check (startsWith with ignoreCase).
package text;

import kotlin.text.StringsKt;

public final class Prefixes {
    private Prefixes() {
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(s, prefix, ignoreCase);
    }
}
