/*
 * Carries one message, its sender, read flag and creation time, as a Serializable bean.
 */
package beidanci.api.model;

import java.util.Date;

/**
 * A message between the user and the system.
 */
public class MsgVo implements java.io.Serializable {
    private Integer id;
    private String content;
    private UserVo fromUser;
    /**
     * Boxed, so null means the flag was never set, and unboxing it then throws.
     */
    private Boolean viewed;
    /**
     * The getter returns this Date object itself, and Date is mutable, so changing it changes the
     * message.
     */
    private Date createTime;

    public MsgVo() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public UserVo getFromUser() {
        return fromUser;
    }

    public void setFromUser(UserVo fromUser) {
        this.fromUser = fromUser;
    }

    public Boolean getViewed() {
        return viewed;
    }

    public void setViewed(Boolean viewed) {
        this.viewed = viewed;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
