// Stands in for the renamed kotlin.text.StringsKt contains$default (the last argument is the default-argument mask).
package text;

import kotlin.text.StringsKt;

public final class Substrings {
    private Substrings() {
    }

    public static boolean contains(CharSequence s, CharSequence other, boolean ignoreCase, int mask) {
        return StringsKt.contains(s, other, ignoreCase);
    }
}
