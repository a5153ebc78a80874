/*
 * Holds the word list and the query-matching rule. Case-insensitive prefix mode matches spellings
 * that start with the query. The other mode matches spellings that contain the query without
 * starting with it, plus meanings containing any query that has multi-byte UTF-8 characters.
 */
package app.study;

import beidanci.api.model.WordVo;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class WordList {
    public static WordList instance;
    /**
     * Starts empty; WordListLoader replaces it with the parsed list.
     */
    public List<? extends WordVo> words = new ArrayList<>();

    public WordList(DefaultConstructorMarker marker) {
    }

    /**
     * The two modes never both match on spelling. For query "ab", "abc" matches only in prefix
     * mode and "cab" only in the other mode.
     */
    public final boolean matches(WordVo wordVo, String queryStr, boolean startsWithOnly) {
        String spell = wordVo.getSpell();
        Intrinsics.checkNotNullExpressionValue(spell, "wordVo.spell");
        String lowerSpell = spell.toLowerCase();
        Intrinsics.checkNotNullExpressionValue(lowerSpell, "(this as java.lang.String).toLowerCase()");
        String lowerFilter = queryStr.toLowerCase();
        Intrinsics.checkNotNullExpressionValue(lowerFilter, "(this as java.lang.String).toLowerCase()");
        if (startsWithOnly) {
            if (StringsKt.startsWith(lowerSpell, lowerFilter, false)) {
                return true;
            }
        } else {
            // Only words that contain the query without starting with it match here
            if (!StringsKt.startsWith(lowerSpell, lowerFilter, false)
                && StringsKt.contains(lowerSpell, lowerFilter, false)) {
                return true;
            }
            Charset charset = Charset.forName("utf-8");
            Intrinsics.checkNotNullExpressionValue(charset, "Charset.forName(charsetName)");
            byte[] bytes = lowerFilter.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
            // A query with multi-byte characters is also searched in the meaning
            if (bytes.length != lowerFilter.length()) {
                String meaningStr = wordVo.getMeaningStr();
                Intrinsics.checkNotNullExpressionValue(meaningStr, "wordVo.meaningStr");
                if (StringsKt.contains(meaningStr, lowerFilter, false)) {
                    return true;
                }
            }
        }

        // An empty query matches in prefix mode but never in the other, since every spelling
        // starts with it.
        return false;
    }

    public WordList() {
    }
}
