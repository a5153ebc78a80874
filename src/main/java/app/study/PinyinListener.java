package app.study;

/**
 * Callbacks for a chosen tagged word and for the loaded and total word counts of a list.
 */
public interface PinyinListener {
    default void onSelect(TaggedWord taggedWord) { onWordDeleted(taggedWord); }

    default void onWordDeleted(TaggedWord taggedWord) {}

    void onScrollRange(int loadedCount, int totalCount);
}
