/*
 * Read-only holder for a friend's id, name and picture address, set by the constructor and exposed
 * only through getters; FacebookManager builds one per friend at login.
 */
package com.garnera.data;

/**
 * A Facebook friend (or the user) shown in the friends list.
 */
public class FriendEntry {
	private String id = null;
	private String name = null;
	private String pictureUrl = null;

	public FriendEntry(String id, String name, boolean user, String pictureUrl) {
		this.id = id;
		this.name = name;
		this.pictureUrl = pictureUrl;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getPictureUrl() {
		return this.pictureUrl;
	}
}
