package com.talrelia.IPTV.define;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One day of the portal's epg get_week list.
 */
public class TVGuideDate {
	private String mDay;
	private String mDate;
	private int mToday;

	public TVGuideDate(JSONObject obj) throws JSONException {
		mDay = obj.getString("f_human");
		mDate = obj.getString("f_mysql");
		mToday = obj.getInt("today");
	}

	/**
	 * The label shown in the date list.
	 */
	public String getDay() {
		return mDay;
	}

	/**
	 * The date sent back to the portal as date=.
	 */
	public String getDate() {
		return mDate;
	}

	public int getToday() {
		return mToday;
	}
}
