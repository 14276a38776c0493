/*
 * Has no setters, so a ringtone never changes after it is built. Two ringtones with the same name
 * but different uris sort as equal yet are not equal, so a TreeSet would keep only one of them.
 */
package com.evtatia.bean;

import java.io.Serializable;

/**
 * A ringtone's title and uri. Ordered by name; equals and hashCode both cover name and uri.
 */
public class PRingtone implements Serializable, Comparable<PRingtone> {

    private static final long serialVersionUID = 1L;
    private String name;
    private String uri;

    public PRingtone(String name, String uri) {
        this.name = name;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public int compareTo(PRingtone another) {
        return name.compareTo(another.name);
    }

    @Override
    public int hashCode() {
        // 31 times the name hash plus the uri hash, with null counting as 0, so equal ringtones
        // always get equal hashes.
        return 31 * (name == null ? 0 : name.hashCode()) + (uri == null ? 0 : uri.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PRingtone))
            return false;
        PRingtone other = (PRingtone) obj;
        return (name == null ? other.name == null : name.equals(other.name))
                && (uri == null ? other.uri == null : uri.equals(other.uri));
    }

}
