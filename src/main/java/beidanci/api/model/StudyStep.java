/*
 * Lists the study steps, each with a fixed description text, and turns a saved description back
 * into its step.
 */
package beidanci.api.model;

/**
 * A study step: choose the meaning of the word, of its pronunciation, or recite the meaning.
 * The description is what the step list shows, and it names the step when the list is saved.
 */
public enum StudyStep {
    Word("看单词选释义"),
    Pronounce("听发音选释义"),
    Recite("看单词说释义");

    private final String description;

    StudyStep(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Searches values() in order, so "听发音选释义" gives Pronounce; unknown text or null throws
     * IllegalArgumentException, and editing a description stops old saved text from matching.
     */
    public static StudyStep fromDescription(String description) {
        for (StudyStep step : values()) {
            if (step.description.equals(description)) {
                return step;
            }
        }
        throw new IllegalArgumentException("Unknown study step: " + description);
    }
}
