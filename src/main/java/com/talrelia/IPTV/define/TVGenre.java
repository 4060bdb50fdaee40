package com.talrelia.IPTV.define;

/**
 * A TV genre of the portal; number is null when the portal gives none.
 */
public class TVGenre {
	private String mId;
	private String mTitle;
	private String mNumber;

	public TVGenre(String id, String title, String number) {
		mId = id;
		mTitle = title;
		mNumber = number;
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getNumber() {
		return mNumber;
	}
}
