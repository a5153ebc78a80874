package app.study;

/**
 * Both methods receive the pool item state as a plain Object.
 */
public interface Scorer {
    int score(Object poolItemState);
    int rank(Object poolItemState);
}
