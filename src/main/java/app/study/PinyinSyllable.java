/*
 * Splits one toned syllable such as zhang1 into initial zh, toneless rhyme ang and tone 1. The
 * last character must be a digit, or parseInt throws.
 */
package app.study;

import java.util.Arrays;
import java.util.List;

public class PinyinSyllable {
    // 没有声母的音节
    public static final List<String> ZERO_INITIAL_SYLLABLES = Arrays.asList(
            "a", "ai", "an", "ang", "ao", "e", "\u00ea", "ei", "en", "eng", "er", "o", "ou");
    // 两个字母的声母
    public static final List<String> DOUBLE_LETTER_INITIALS = Arrays.asList(
            "zh", "ch", "sh");

    public String pinyin;
    // 声母，单独列出
    public String initial;
    // 韵母，无声调
    public String rhyme;
    public int tone;

    public PinyinSyllable(String pinyin) {
        this.pinyin = pinyin;
        String py = pinyin.substring(0, pinyin.length() - 1);
        tone = Integer.parseInt(pinyin.substring(pinyin.length() - 1));
        String i;
        // Listed syllables get an empty initial, so an4 yields rhyme an. Otherwise zh, ch or sh is
        // taken whole and any other initial is one letter, which needs at least two letters here.
        if (ZERO_INITIAL_SYLLABLES.contains(py)) {
            i = "";
        } else {
            // 获取前2位
            i = py.substring(0, 2);
            if (!DOUBLE_LETTER_INITIALS.contains(i)){
                // 回退1位
                i = py.substring(0, 1);
            }
        }
        initial = i;
        rhyme = py.substring(i.length());
    }
}
