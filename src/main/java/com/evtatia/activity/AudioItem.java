/*
 * A single ringtone list entry; sorting uses String.compareTo on titles, so order follows
 * character codes and a null title throws.
 */
package com.evtatia.activity;

import android.net.Uri;

/**
 * 铃声列表的一项：标题和地址，按标题排序。
 */
public class AudioItem implements Comparable<AudioItem> {
	String title;
	Uri uri;

	public AudioItem(String title, Uri uri) {
		this.title = title;
		this.uri = uri;
	}

	@Override
	public int compareTo(AudioItem another) {
		return title.compareTo(another.title);
	}

	@Override
	public String toString() {
		// ArrayAdapter shows an item's toString, so each row shows its title.
		return title;
	}
}
