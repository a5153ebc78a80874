/*
 * Names the two paging orders a word-list request can ask for.
 */
package app.net.api;

/**
 * The order in which a word list is paged: the getTodayWordsForAPage parameter and the order a
 * WordService keeps.
 */
public enum OrderType {
    Positive,
    // 倒序
    Reverse
}
