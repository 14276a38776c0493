/*
 * Serializable record for one user: an id, a name, a group id, weekMorning and weekNight integers,
 * todayMorning and todayNight timestamps, and a score. It offers a no-argument, an id-only and a
 * full constructor, plus a getter and setter for each field.
 */
package com.evtatia.bean;

import java.io.Serializable;
import java.sql.Timestamp;

public class PUser implements Serializable{

    /**
     * Fixed version so serialized instances stay readable while the field set is compatible;
     * change it when fields change incompatibly.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Every field is a boxed type, so any may be null, as after the no-argument or id-only
     * constructor; unboxing a null getter result into a primitive throws NullPointerException.
     */
    private Long id;
    private String name;
    private Integer groupId;
    private Integer weekMorning;
    private Integer weekNight;
    /**
     * java.sql.Timestamp is itself serializable, so these fields are written along with the
     * object.
     */
    private Timestamp todayMorning;
    private Timestamp todayNight;
    private Integer score;

    public PUser() {
    }

    public PUser(Long id) {
        this.id = id;
    }

    public PUser(Long id, String name, Integer groupId, Integer weekMorning, Integer weekNight, Timestamp todayMorning, Timestamp todayNight, Integer score) {
        this.id = id;
        this.name = name;
        this.groupId = groupId;
        this.weekMorning = weekMorning;
        this.weekNight = weekNight;
        this.todayMorning = todayMorning;
        this.todayNight = todayNight;
        this.score = score;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public Integer getWeekMorning() {
        return weekMorning;
    }

    public void setWeekMorning(Integer weekMorning) {
        this.weekMorning = weekMorning;
    }

    public Integer getWeekNight() {
        return weekNight;
    }

    public void setWeekNight(Integer weekNight) {
        this.weekNight = weekNight;
    }

    public Timestamp getTodayMorning() {
        return todayMorning;
    }

    public void setTodayMorning(Timestamp todayMorning) {
        this.todayMorning = todayMorning;
    }

    public Timestamp getTodayNight() {
        return todayNight;
    }

    public void setTodayNight(Timestamp todayNight) {
        this.todayNight = todayNight;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

}
