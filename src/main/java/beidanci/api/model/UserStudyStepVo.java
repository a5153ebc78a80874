/*
 * Carries one entry of a user's study step list as a Serializable bean; the full constructor sets
 * step, index and state at once.
 */
package beidanci.api.model;

/**
 * One of the user's study steps, its place (index) in the list and whether it is active.
 */
public class UserStudyStepVo implements java.io.Serializable {
    private StudyStep studyStep;
    /**
     * A primitive int, 0 until set, so two entries never given an index both sit at 0.
     */
    private int index;
    /**
     * Null until set by the full constructor or setState.
     */
    private StudyStepState state;

    public UserStudyStepVo() {
    }

    public UserStudyStepVo(StudyStep studyStep, int index, StudyStepState state) {
        this.studyStep = studyStep;
        this.index = index;
        this.state = state;
    }

    public StudyStep getStudyStep() {
        return studyStep;
    }

    public void setStudyStep(StudyStep studyStep) {
        this.studyStep = studyStep;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public StudyStepState getState() {
        return state;
    }

    public void setState(StudyStepState state) {
        this.state = state;
    }
}
