/*
 * Carries a user's identity and study settings as a Serializable bean, plus one derived value, the
 * name to show.
 */
package beidanci.api.model;

/**
 * A user as the server sends it. A user without a nick name is shown by user name.
 */
public class UserVo implements java.io.Serializable {
    private Integer id;
    private String userName;
    private String email;
    private String nickName;
    /**
     * Every setting is boxed, so each can be null when left unset, and unboxing a null throws
     * NullPointerException.
     */
    private Boolean enableAllWrong;
    private Boolean autoPlaySentence;
    /**
     * Stored as given with no range check; zero or negative values pass through.
     */
    private Integer wordsPerDay;
    private Boolean isTodayLearningStarted;
    private Boolean isTodayLearningFinished;
    /**
     * The same count StudyProgress holds as an int, but boxed here, so it can be null.
     */
    private Integer continuousDakaDayCount;

    public UserVo() {
    }

    /**
     * Falls back to userName when nickName is null or empty; a blank " " is not empty and is shown
     * as is. With nickName null and userName "user1" it gives "user1"; if both are null it gives
     * null.
     */
    public String getDisplayNickName() {
        return nickName == null || nickName.isEmpty() ? userName : nickName;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Boolean getEnableAllWrong() {
        return enableAllWrong;
    }

    public void setEnableAllWrong(Boolean enableAllWrong) {
        this.enableAllWrong = enableAllWrong;
    }

    public Boolean getAutoPlaySentence() {
        return autoPlaySentence;
    }

    public void setAutoPlaySentence(Boolean autoPlaySentence) {
        this.autoPlaySentence = autoPlaySentence;
    }

    public Integer getWordsPerDay() {
        return wordsPerDay;
    }

    public void setWordsPerDay(Integer wordsPerDay) {
        this.wordsPerDay = wordsPerDay;
    }

    public Boolean getIsTodayLearningStarted() {
        return isTodayLearningStarted;
    }

    public void setIsTodayLearningStarted(Boolean isTodayLearningStarted) {
        this.isTodayLearningStarted = isTodayLearningStarted;
    }

    public Boolean getIsTodayLearningFinished() {
        return isTodayLearningFinished;
    }

    public void setIsTodayLearningFinished(Boolean isTodayLearningFinished) {
        this.isTodayLearningFinished = isTodayLearningFinished;
    }

    public Integer getContinuousDakaDayCount() {
        return continuousDakaDayCount;
    }

    public void setContinuousDakaDayCount(Integer continuousDakaDayCount) {
        this.continuousDakaDayCount = continuousDakaDayCount;
    }
}
