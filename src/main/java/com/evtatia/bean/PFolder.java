/*
 * A mutable, serializable bean. compareTo looks only at name, so two folders with the same name
 * but different ids sort as equal, while equals is still plain object identity.
 */
package com.evtatia.bean;

import java.io.Serializable;

/**
 * A picture folder: id on the server (0 when only local), folder name, display name and the
 * cover picture's name. Ordered by name.
 */
public class PFolder implements Serializable, Comparable<PFolder> {

    /**
     * The fixed version id keeps serialized folders readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;
    private Integer id;
    private String name;
    private String displayName;
    private String cover;

    public PFolder() {
    }

    public PFolder(Integer id, String name, String displayName, String cover) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
        this.cover = cover;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int compareTo(PFolder another) {
        // Case-sensitive, by UTF-16 code units; a null name on either side throws
        // NullPointerException.
        return name.compareTo(another.name);
    }

}
