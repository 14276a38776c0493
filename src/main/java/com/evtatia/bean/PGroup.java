/*
 * A mutable bean for one group; every field is an object type, so any can be null, and the empty
 * constructor leaves them all null for setters to fill. Nothing here checks one field against
 * another.
 */
package com.evtatia.bean;

import java.sql.Time;
import java.sql.Timestamp;

/**
 * A mutual-help group. morningTime or nightTime is null when the group has no such time;
 * userIdArray lists the members' ids as "id;id;".
 */
public class PGroup {

    private Integer id;
    private String name;
    private String creatorName;
    /**
     * Timestamp keeps nanosecond precision.
     */
    private Timestamp createTime;
    /**
     * Stored as given; no range is enforced here.
     */
    private Integer score;
    private String description;
    /**
     * java.sql.Time holds only a time of day; its toString gives hh:mm:ss.
     */
    private Time morningTime;
    private Time nightTime;
    /**
     * Set on its own; nothing keeps it equal to the number of ids in userIdArray.
     */
    private Integer userCount;
    /**
     * Each id is followed by a semicolon, so members 3 and 8 appear as "3;8;".
     */
    private String userIdArray;
    private String inviteCode;

    /**
     * Leaves every field, id included, null.
     */
    public PGroup() {
    }

    /**
     * id stays null until the server gives one.
     */
    public PGroup(String name, String creatorName, Timestamp createTime, Integer score, String description, Time morningTime, Time nightTime, Integer userCount, String userIdArray, String inviteCode) {
        this.name = name;
        this.creatorName = creatorName;
        this.createTime = createTime;
        this.score = score;
        this.description = description;
        this.morningTime = morningTime;
        this.nightTime = nightTime;
        this.userCount = userCount;
        this.userIdArray = userIdArray;
        this.inviteCode = inviteCode;
    }

    public Integer getId() {
        return id;
    }

    /**
     * The only way to set id, since no constructor takes one.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Time getMorningTime() {
        return morningTime;
    }

    public void setMorningTime(Time morningTime) {
        this.morningTime = morningTime;
    }

    public Time getNightTime() {
        return nightTime;
    }

    public void setNightTime(Time nightTime) {
        this.nightTime = nightTime;
    }

    public Integer getUserCount() {
        return userCount;
    }

    public void setUserCount(Integer userCount) {
        this.userCount = userCount;
    }

    public String getUserIdArray() {
        return userIdArray;
    }

    public void setUserIdArray(String userIdArray) {
        this.userIdArray = userIdArray;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

}
