package app.study;

/**
 * Both methods receive the word's tag as a plain Object.
 */
public interface Scorer {
    int score(Object wordTag);
    int rank(Object wordTag);
}
