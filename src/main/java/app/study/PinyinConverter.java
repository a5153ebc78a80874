/*
 * Turns Chinese text into every possible sequence of toned pinyin readings, and holds fuzzy-match
 * score tables for similar-sounding initials and finals. getPinyinCombinations normalizes the
 * text, drops spaces, asks getCharPinyins for each character's readings and takes their Cartesian
 * product. getCharPinyins swaps a few characters for substitutes, then lookupPinyinProperty packs
 * the pinyin4j readings into a parenthesized comma list, which formatPinyins unpacks and formats.
 * Checked exceptions from that chain leave getCharPinyins unwrapped through sneakyThrow. The score
 * maps are static, shared and filled once when the class loads.
 */
package app.study;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class PinyinConverter {

    /**
     * Shared instance; the class has no instance fields, so one object serves every caller.
     */
    public static final PinyinConverter INSTANCE = new PinyinConverter();

    // 发音相近的声母两两组合及其模糊分值
    public static Map<String, Float> initialFuzzyScores = new HashMap<>();
    static {
        // Each key is two initials joined by a hyphen, and each pair is stored once in a single
        // order, so a key built as p-b finds nothing. Values run from 0.3 to 0.5, and the
        // flat-tongue and retroflex groups score higher than the rest.
        initialFuzzyScores.put("b-p", 0.4f);
        initialFuzzyScores.put("b-m", 0.4f);
        initialFuzzyScores.put("b-f", 0.4f);
        initialFuzzyScores.put("b-d", 0.4f);
        initialFuzzyScores.put("b-t", 0.4f);
        initialFuzzyScores.put("b-n", 0.4f);
        initialFuzzyScores.put("b-l", 0.4f);
        initialFuzzyScores.put("p-m", 0.4f);
        initialFuzzyScores.put("p-f", 0.4f);
        initialFuzzyScores.put("p-d", 0.4f);
        initialFuzzyScores.put("p-t", 0.4f);
        initialFuzzyScores.put("p-n", 0.4f);
        initialFuzzyScores.put("p-l", 0.4f);
        initialFuzzyScores.put("m-f", 0.4f);
        initialFuzzyScores.put("m-d", 0.4f);
        initialFuzzyScores.put("m-t", 0.4f);
        initialFuzzyScores.put("m-l", 0.4f);
        initialFuzzyScores.put("m-n", 0.4f);
        initialFuzzyScores.put("f-d", 0.4f);
        initialFuzzyScores.put("f-t", 0.4f);
        initialFuzzyScores.put("f-n", 0.4f);
        initialFuzzyScores.put("f-l", 0.4f);
        initialFuzzyScores.put("d-t", 0.4f);
        initialFuzzyScores.put("d-n", 0.4f);
        initialFuzzyScores.put("d-l", 0.4f);
        initialFuzzyScores.put("t-n", 0.4f);
        initialFuzzyScores.put("t-l", 0.4f);
        initialFuzzyScores.put("n-l", 0.4f);
        initialFuzzyScores.put("j-q", 0.4f);
        initialFuzzyScores.put("j-x", 0.4f);
        initialFuzzyScores.put("j-y", 0.4f);
        initialFuzzyScores.put("q-x", 0.4f);
        initialFuzzyScores.put("q-y", 0.4f);
        initialFuzzyScores.put("x-y", 0.4f);
        //平舌音与卷舌音模糊
        initialFuzzyScores.put("z-zh", 0.5f);
        initialFuzzyScores.put("c-ch", 0.5f);
        initialFuzzyScores.put("s-sh", 0.5f);
        //平舌音内部模糊
        initialFuzzyScores.put("z-c", 0.5f);
        initialFuzzyScores.put("z-s", 0.5f);
        initialFuzzyScores.put("c-s", 0.5f);
        //卷舌音内部模糊
        initialFuzzyScores.put("zh-ch", 0.5f);
        initialFuzzyScores.put("zh-sh", 0.5f);
        initialFuzzyScores.put("ch-sh", 0.5f);
        //卷舌音与r模糊
        initialFuzzyScores.put("zh-r", 0.4f);
        initialFuzzyScores.put("ch-r", 0.4f);
        initialFuzzyScores.put("sh-r", 0.4f);
        initialFuzzyScores.put("w-f", 0.3f);
    }

    // 发音相近的韵母两两组合及其模糊分值
    public static Map<String, Float> finalFuzzyScores = new HashMap<>();
    static {
        // Uses the same hyphenated, single-order keys as the initials map. Values range from 0.2
        // to 0.8, and the highest go to finals that differ only by a medial, such as an-ian.
        finalFuzzyScores.put("o-e", 0.3f);
        finalFuzzyScores.put("o-u", 0.4f);
        finalFuzzyScores.put("e-u", 0.3f);
        finalFuzzyScores.put("i-v", 0.3f);
        finalFuzzyScores.put("ai-ei", 0.3f);
        finalFuzzyScores.put("ai-ui", 0.3f);
        finalFuzzyScores.put("ei-ui", 0.3f);
        finalFuzzyScores.put("ao-ou", 0.35f);
        finalFuzzyScores.put("ao-iu", 0.3f);
        finalFuzzyScores.put("ou-iu", 0.3f);
        finalFuzzyScores.put("an-en", 0.3f);
        finalFuzzyScores.put("an-in", 0.3f);
        finalFuzzyScores.put("an-un", 0.3f);
        finalFuzzyScores.put("an-vn", 0.3f);
        finalFuzzyScores.put("en-in", 0.3f);
        finalFuzzyScores.put("en-nn", 0.3f);
        finalFuzzyScores.put("en-vn", 0.3f);
        finalFuzzyScores.put("in-un", 0.3f);
        finalFuzzyScores.put("in-vn", 0.3f);
        finalFuzzyScores.put("un-vn", 0.3f);
        finalFuzzyScores.put("ang-eng", 0.3f);
        finalFuzzyScores.put("ang-ing", 0.3f);
        finalFuzzyScores.put("ang-ong", 0.3f);
        finalFuzzyScores.put("eng-ing", 0.4f);
        finalFuzzyScores.put("eng-ong", 0.3f);
        finalFuzzyScores.put("ing-ong", 0.3f);
        finalFuzzyScores.put("an-ang", 0.4f);
        finalFuzzyScores.put("en-eng", 0.4f);
        finalFuzzyScores.put("in-ing", 0.6f);
        finalFuzzyScores.put("u-ou", 0.4f);
        finalFuzzyScores.put("ie-ve", 0.6f);
        finalFuzzyScores.put("an-ian", 0.8f);
        finalFuzzyScores.put("an-uan", 0.8f);
        finalFuzzyScores.put("ian-uan", 0.8f);
        finalFuzzyScores.put("a-ua", 0.6f);
        finalFuzzyScores.put("an-ai", 0.3f);
        finalFuzzyScores.put("a-ai", 0.2f);
    }

    private static final String ALL_U_UMLAUT = "\u00fc";
    /**
     * Accepts letters with an optional trailing tone digit from 1 to 5. The stricter pattern below
     * requires that digit, which the mark placement reads as the tone.
     */
    private static final String mapPattern = "[a-z]*[1-5]?";
    private static final String mapPatternWithoutNumber = "[a-z]*[1-5]";
    private static final String vowels = "aeiouv";
    /**
     * Sentinel meaning no vowel was found to carry a mark.
     */
    private static final char defaultChar = '$';
    /**
     * Rows follow the order of vowels, so a vowel's index in aeiouv picks its row and the tone
     * minus one picks the column.
     */
    private static final String[] charMap = {"\u0101\u00e1\u0103\u00e0a", "\u0113\u00e9\u0115\u00e8e", "\u012b\u00ed\u012d\u00eci", "\u014d\u00f3\u014f\u00f2o", "\u016b\u00fa\u016d\u00f9u", "\u01d6\u01d8\u01da\u01dc\u00fc"};

    public final List<String> getPinyinCombinations(String text) {
        TextNormalizer normalizer = TextNormalizer.INSTANCE;
        // Null text fails here with NullPointerException before any lookup.
        Objects.requireNonNull(text);
        String converted = normalizer.normalize(text);
        // Spaces are removed after normalizing, so each remaining char is looked up on its own.
        String chars = converted.replace(" ", "");
        List<Set<String>> candidates = new ArrayList<>(0);
        int length = chars.length();
        for (int i = 0; i < length; i++) {
            String[] pinyins = this.getCharPinyins(chars.charAt(i));
            // Characters without readings are skipped and add no slot to the product.
            if (pinyins != null) {
                // The set drops repeated readings for one character, but its iteration order
                // decides the order of the final list.
                Set<String> set = new HashSet<>();
                for (String pinyin : pinyins) {
                    set.add(pinyin);
                }
                candidates.add(set);
            }
        }

        // 各字读音的笛卡尔积，每种组合以空格连接
        List<List<String>> combinations = new ArrayList<>();
        // Seeding with one empty list makes the product work. With no usable characters, the
        // result is a single empty string.
        combinations.add(new ArrayList<>());
        // Each step multiplies the count. Readings {hao3, hao4} followed by {ren2} give hao3 ren2
        // and hao4 ren2, so the list grows as the product of all set sizes.
        for (Set<String> set : candidates) {
            List<List<String>> next = new ArrayList<>();
            for (List<String> prefix : combinations) {
                for (String pinyin : set) {
                    List<String> combination = new ArrayList<>(prefix);
                    combination.add(pinyin);
                    next.add(combination);
                }
            }
            combinations = next;
        }

        List<String> result = new ArrayList<>();
        for (List<String> combination : combinations) {
            result.add(String.join(" ", combination));
        }
        return result;
    }


    public final String[] getCharPinyins(Character character) {
        try {
            Character target = character;
            // A few specific characters are replaced by a substitute, so their readings come from
            // that substitute. A null character is not remapped and fails when it is unboxed for
            // the lookup.
            if (character != null && character == '\u55ef') {
                target = '\u6069';
            } else if (character != null && character == '\u513f') {
                target = '\u800c';
            } else if (character != null && (character == '\u54df' || character == '\u5537')) {
                target = '\u4f18';
            }

            // With lowercase and tone numbers, formatPinyins only turns u: into v for this call;
            // the tone-stripping and tone-mark branches are not taken.
            HanyuPinyinCaseType caseType = HanyuPinyinCaseType.LOWERCASE;
            HanyuPinyinToneType toneType = HanyuPinyinToneType.WITH_TONE_NUMBER;
            String property = this.lookupPinyinProperty(target);
            return this.formatPinyins(property, toneType, caseType);
        } catch (Throwable thrown) {
            // Any throwable, checked or not, is rethrown as it is rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    private String[] formatPinyins(String property, HanyuPinyinToneType toneType, HanyuPinyinCaseType caseType) throws BadHanyuPinyinOutputFormatCombination {
        String[] pinyins;
        if (property != null) {
            // The property looks like (r1,r2). The text between the first ( and the last ) is
            // split on commas back into readings.
            int start = property.indexOf("(");
            String content = property.substring(start + 1, property.lastIndexOf(")"));
            pinyins = content.split(",");
        } else {
            pinyins = null;
        }

        // A null property yields null, which getPinyinCombinations treats as no readings.
        if (pinyins != null) {
            for (int i = 0; i < pinyins.length; ++i) {
                String pinyin = pinyins[i];
                if (HanyuPinyinToneType.WITH_TONE_MARK == toneType) {
                    throw new BadHanyuPinyinOutputFormatCombination("tone marks cannot be added to v or u:");
                }

                if (HanyuPinyinToneType.WITHOUT_TONE == toneType) {
                    // Drops every tone digit, so hao3 becomes hao.
                    pinyin = pinyin.replaceAll("[1-5]", "");
                } else if (HanyuPinyinToneType.WITH_TONE_MARK == toneType) {
                    pinyin = pinyin.replaceAll("u:", "v").toLowerCase();
                    if (pinyin.matches(mapPattern)) {
                        if (pinyin.matches(mapPatternWithoutNumber)) {
                            int tone = Character.getNumericValue(pinyin.charAt(pinyin.length() - 1));
                            // The mark goes on a if present, else on e, else on the o of ou, else
                            // on the last vowel found scanning from the end.
                            int index = pinyin.indexOf('a');
                            int indexOfE = pinyin.indexOf('e');
                            int indexOfOu = pinyin.indexOf("ou");
                            char vowel;
                            if (-1 != index) {
                                vowel = 'a';
                            } else if (-1 != indexOfE) {
                                index = indexOfE;
                                vowel = 'e';
                            } else if (-1 != indexOfOu) {
                                vowel = 'o';
                                index = indexOfOu;
                            } else {
                                // 从末尾查找最后一个元音
                                vowel = defaultChar;
                                index = -1;
                                for (int j = pinyin.length() - 1; j >= 0; j--) {
                                    if (String.valueOf(pinyin.charAt(j)).matches("[aeiouv]")) {
                                        vowel = pinyin.charAt(j);
                                        index = j;
                                        break;
                                    }
                                }
                            }

                            if (defaultChar != vowel && -1 != index) {
                                // For hao3, a sits at index 1 and tone 3 picks column 2 of row 0.
                                // The pieces around it keep their letters, drop the trailing tone
                                // digit and write v as the umlaut letter.
                                char marked = charMap[vowels.indexOf(vowel)].charAt(tone - 1);
                                pinyin = new StringBuilder()
                                        .append(pinyin.substring(0, index).replaceAll("v", ALL_U_UMLAUT))
                                        .append(marked)
                                        .append(pinyin.substring(index + 1, pinyin.length() - 1).replaceAll("v", ALL_U_UMLAUT))
                                        .toString();
                            }
                        } else {
                            pinyin = pinyin.replaceAll("v", ALL_U_UMLAUT);
                        }
                    }
                }

                // Readings written with u: become v, so lu:3 turns into lv3.
                String converted = pinyin.replaceAll("u:", "v");
                if (HanyuPinyinCaseType.UPPERCASE == caseType) {
                    converted = converted.toUpperCase();
                }

                // Each reading is overwritten in place, so the returned array is the split result
                // itself.
                pinyins[i] = converted;
            }
        }

        return pinyins;
    }

    private String lookupPinyinProperty(char ch) {
        // A null array from pinyin4j leaves value null. Otherwise the readings are packed as
        // (hao3,hao4) to match what formatPinyins splits.
        String[] readings = PinyinHelper.toHanyuPinyinStringArray(ch);
        String value = readings == null ? null : "(" + String.join(",", readings) + ")";

        // A (none0) result counts as no reading. The bracket checks always hold for a packed
        // value, so only null and that case end up as null.
        boolean valid = value != null && !value.equals("(none0)") && value.startsWith("(") && value.endsWith(")");
        if (!valid) {
            value = null;
        }
        return value;
    }

    // 以非受检方式重新抛出异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast does nothing at runtime and the original throwable propagates.
        // The RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
