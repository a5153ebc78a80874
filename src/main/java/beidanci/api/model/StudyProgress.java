/*
 * Carries the user's study statistics as one Serializable bean: day counts, score and rank, level,
 * word counts, privileges and the dictionaries being learned. Nothing here is computed; every
 * value is what the setters were given.
 */
package beidanci.api.model;

import java.util.List;

/**
 * The user's study statistics shown on the "me" tab. userOrder is -1 when the user has no rank.
 */
public class StudyProgress implements java.io.Serializable {
    /**
     * All the counts are primitives and read 0 until set, so an unfilled result looks like a user
     * with nothing done; userOrder also starts at 0, not at the no-rank value -1.
     */
    private int existDays;
    private LevelVo level;
    private int dakaDayCount;
    private int totalScore;
    private int userOrder;
    /**
     * A double, unlike the other counts, and stored as given with no range check.
     */
    private double dakaRatio;
    private int cowDung;
    private int continuousDakaDayCount;
    private int masteredWordsCount;
    private int learningWordsCount;
    private int rawWordCount;
    /**
     * A primitive flag, false until set, unlike the boxed isPrivileged of each LearningDictVo.
     */
    private boolean rawWordBookPrivileged;
    /**
     * Each entry carries its own dictionary and current word order; the list is null until set and
     * is handed out as is.
     */
    private List<LearningDictVo> selectedLearningDicts;

    public StudyProgress() {
    }

    public int getExistDays() {
        return existDays;
    }

    public void setExistDays(int existDays) {
        this.existDays = existDays;
    }

    public LevelVo getLevel() {
        return level;
    }

    public void setLevel(LevelVo level) {
        this.level = level;
    }

    public int getDakaDayCount() {
        return dakaDayCount;
    }

    public void setDakaDayCount(int dakaDayCount) {
        this.dakaDayCount = dakaDayCount;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public int getUserOrder() {
        return userOrder;
    }

    public void setUserOrder(int userOrder) {
        this.userOrder = userOrder;
    }

    public double getDakaRatio() {
        return dakaRatio;
    }

    public void setDakaRatio(double dakaRatio) {
        this.dakaRatio = dakaRatio;
    }

    public int getCowDung() {
        return cowDung;
    }

    public void setCowDung(int cowDung) {
        this.cowDung = cowDung;
    }

    public int getContinuousDakaDayCount() {
        return continuousDakaDayCount;
    }

    public void setContinuousDakaDayCount(int continuousDakaDayCount) {
        this.continuousDakaDayCount = continuousDakaDayCount;
    }

    public int getMasteredWordsCount() {
        return masteredWordsCount;
    }

    public void setMasteredWordsCount(int masteredWordsCount) {
        this.masteredWordsCount = masteredWordsCount;
    }

    public int getLearningWordsCount() {
        return learningWordsCount;
    }

    public void setLearningWordsCount(int learningWordsCount) {
        this.learningWordsCount = learningWordsCount;
    }

    public int getRawWordCount() {
        return rawWordCount;
    }

    public void setRawWordCount(int rawWordCount) {
        this.rawWordCount = rawWordCount;
    }

    public boolean isRawWordBookPrivileged() {
        return rawWordBookPrivileged;
    }

    public void setRawWordBookPrivileged(boolean rawWordBookPrivileged) {
        this.rawWordBookPrivileged = rawWordBookPrivileged;
    }

    public List<LearningDictVo> getSelectedLearningDicts() {
        return selectedLearningDicts;
    }

    public void setSelectedLearningDicts(List<LearningDictVo> selectedLearningDicts) {
        this.selectedLearningDicts = selectedLearningDicts;
    }
}
