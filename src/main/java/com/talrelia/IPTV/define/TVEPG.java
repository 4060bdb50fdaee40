/*
 * Holds one guide entry: a name and display times set at construction, plus public fields such as
 * duration, start and stop times and mRealId that callers assign directly.
 */
package com.talrelia.IPTV.define;

import com.talrelia.IPTV.util.Logs;

public class TVEPG {

	private String mName;
	private String mTime;
	private String mTime_to;
	public int mDuration;
	public Long mStartTime;
	public Long mStopTime;
	public String mRealId;
	public String mT_Time;
	public String mT_Time_to;

	private Long mCheckTime;

	public TVEPG(String pName, String pTime, String pTime_to) {
		this.mName = pName;
		this.mTime = pTime;
		this.mTime_to = pTime_to;
	}

	public String getName() {
		return mName;
	}

	public String getTime() {
		return mTime;
	}

	public int getDuration() {
		return mDuration;
	}

	public String getT_Time() {
		return mT_Time;
	}

	public String getT_Time_to() {
		return mT_Time_to;
	}

	public Long getStartTime() {
		return mStartTime;
	}

	public Long getStopTime() {
		return mStopTime;
	}

	/**
	 * Parses the text after the first underscore in mRealId, so "12_345" gives 345. With no
	 * underscore, indexOf returns -1 and the whole string is parsed. Unparsable text is logged and
	 * gives 0. mRealId must be set first.
	 */
	public Long getCurrentTime() {
		int idx = mRealId.indexOf("_");
		String current_time = mRealId.substring(idx + 1, mRealId.length());
		try {
			mCheckTime = Long.parseLong(current_time);
			return mCheckTime;
		} catch (NumberFormatException nfe) {
			Logs.e("Invalid string : " + current_time);
			return 0L;
		}
	}

}
