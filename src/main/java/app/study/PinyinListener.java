package app.study;

/**
 * Callbacks for a chosen tagged word and a reported scroll range.
 */
public interface PinyinListener {
    default void onSelect(TaggedWord taggedWord) { onWordDeleted(taggedWord); }

    default void onWordDeleted(TaggedWord taggedWord) {}

    void onScrollRange(int from, int to);
}
