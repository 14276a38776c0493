/*
 * A mutable bean: the empty constructor and one setter per field let it be filled field by field,
 * while the four-argument constructor sets every field at once. Nothing here checks the values, so
 * any field may be null.
 */
package com.evtatia.bean;

import java.sql.Timestamp;

/**
 * One message in a group: when, what, who wrote it and the group's id.
 */
public class PConversation {

    /**
     * java.sql.Timestamp keeps fractions of a second down to nanoseconds.
     */
    private Timestamp createTime;
    private String content;
    private String creatorName;
    /**
     * Integer rather than int, so it stays null until set.
     */
    private Integer groupId;

    public PConversation() {
    }

    public PConversation(Timestamp createTime, String content, String creatorName, Integer groupId) {
        this.createTime = createTime;
        this.content = content;
        this.creatorName = creatorName;
        this.groupId = groupId;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

}
