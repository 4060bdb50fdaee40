package com.talrelia.IPTV.define;

/**
 * A VOD or series category of the portal.
 */
public class VODCategory {
	private String mId;
	private String mTitle;

	public VODCategory(String id, String title) {
		mId = id;
		mTitle = title;
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}
}
