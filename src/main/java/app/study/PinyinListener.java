package app.study;

/**
 * Callbacks for a chosen tagged word and a reported scroll range.
 */
public interface PinyinListener {
    void onSelect(TaggedWord taggedWord);

    void onScrollRange(int from, int to);
}
