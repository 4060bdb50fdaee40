package com.talrelia.IPTV.define;

import java.util.ArrayList;

/**
 * A VOD title or series entry of the portal's vod/series get_ordered_list. The lock, series flag
 * and picture are taken as the parser reads them, but nothing uses them.
 */
public class VODInfo {
	private String mId;
	private String mName;
	private int mHd;
	private String mCmd;
	private int mFavorite;
	private String mWeek_and_more;
	private String mPosterlink;
	private String mRating;
	private String mAge;
	private String mGenre;
	private String mYear;
	private int mLength;
	private String mDirector;
	private ArrayList<Integer> mSeries;

	public VODInfo(String id, String name, int hd, String cmd, int fav, int lock, int isSeries,
			String week_and_more, String posterlink, String pic, String rating, String age,
			String genre, String year, int length, String director, ArrayList<Integer> series) {
		mId = id;
		mName = name;
		mHd = hd;
		mCmd = cmd;
		mFavorite = fav;
		mWeek_and_more = week_and_more;
		mPosterlink = posterlink;
		mRating = rating;
		mAge = age;
		mGenre = genre;
		mYear = year;
		mLength = length;
		mDirector = director;
		mSeries = series;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public int getHd() {
		return mHd;
	}

	public String getCmd() {
		return mCmd;
	}

	public int getFavorite() {
		return mFavorite;
	}

	public void setFavorite(int fav) {
		mFavorite = fav;
	}

	public String getWeek_and_more() {
		return mWeek_and_more;
	}

	public String getPosterlink() {
		return mPosterlink;
	}

	public String getRating() {
		return mRating;
	}

	public String getAge() {
		return mAge;
	}

	public String getGenre() {
		return mGenre;
	}

	public String getYear() {
		return mYear;
	}

	public int getLength() {
		return mLength;
	}

	public String getDirector() {
		return mDirector;
	}

	/**
	 * Episode numbers of a series entry; empty for other titles.
	 */
	public ArrayList<Integer> getSeries() {
		return mSeries;
	}
}
