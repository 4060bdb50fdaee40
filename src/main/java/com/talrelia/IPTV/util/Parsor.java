/*
 * Static helpers that pull fields out of JSON text. One re-serializes a nested results object, one
 * extracts a stream address and strips a leading command word, and one turns an array of programme
 * entries into TVEPG objects. On a JSON error the string helpers return an empty string and the
 * list helper returns null.
 */
package com.talrelia.IPTV.util;

import com.talrelia.IPTV.define.TVEPG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parsor {
	
	private Parsor() { //can't new instance
		
    }

	
	//-extract Yahoo result
	public static String getYahooYqlResult(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONObject QueryObj = jsonObj.getJSONObject("query");
			JSONObject resultsObj = QueryObj.getJSONObject("results");
			// A missing key, or a results value that is not an object, lands in the catch and
			// yields an empty string.
			return resultsObj.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	//-stream url from "js.cmd", with a leading player prefix removed
	public static String getParsorHttpTempUrl(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONObject JSonObj = jsonObj.getJSONObject("js");
			String serverurlstr = JSonObj.getString("cmd");
			
			// Values of 9 characters or fewer are returned unchanged. Otherwise only the first
			// matching prefix is removed, so a value starting with "ffmpeg " loses those 7
			// characters. The flusonnic match drops 9 characters, with no separating space.
			if(serverurlstr.length() > 9)
			{
				if(serverurlstr.substring(0, 5).compareTo("auto ") == 0)
				{
					serverurlstr = serverurlstr.substring(5);
				}
				else if(serverurlstr.substring(0, 6).compareTo("ffrt2 ") == 0)
				{
					serverurlstr = serverurlstr.substring(6);
				}
				else if(serverurlstr.substring(0, 6).compareTo("ffrt3 ") == 0)
				{
					serverurlstr = serverurlstr.substring(6);
				}
				else if(serverurlstr.substring(0, 9).compareTo("flusonnic") == 0)
				{
					serverurlstr = serverurlstr.substring(9);
				}
				else if(serverurlstr.substring(0, 7).compareTo("ffmpeg ") == 0)
				{
					serverurlstr = serverurlstr.substring(7);
				}
			}
			
			return serverurlstr;
		} catch (JSONException e) {
			e.printStackTrace();
			Logs.printException(e);
		}
		return "";
	}


	//-get epgData into TVEPG items
	public static ArrayList<TVEPG> getParsorShortEPG(String jsonData) {
		String name;
		String time;
		String time_to;
		ArrayList<TVEPG> mEPGList = new ArrayList<TVEPG>();

		JSONArray JSONArrayData = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			JSONArrayData = jsonObj.getJSONArray("js");
			for(int i=0; i<JSONArrayData.length(); i++){
				JSONObject JSONdata = JSONArrayData.getJSONObject(i);
				
				name = JSONdata.getString("name");
				time = JSONdata.getString("time");
				time_to = JSONdata.getString("time_to");
				
				TVEPG epg = new TVEPG(name, time, time_to);
				// Each entry must carry every key read here. One missing or mistyped field ends
				// the loop, and the whole call returns null, discarding entries already parsed. An
				// empty js array gives an empty list.
				epg.mDuration = JSONdata.getInt("duration");
				epg.mT_Time = JSONdata.getString("t_time");
				epg.mT_Time_to = JSONdata.getString("t_time_to");
				epg.mRealId = JSONdata.getString("real_id");
				epg.mStartTime = JSONdata.getLong("start_timestamp");
				epg.mStopTime = JSONdata.getLong("stop_timestamp");
				mEPGList.add(epg);
			}
		} catch (JSONException e) {
			Logs.printException(e);
			return null;
		}

		return mEPGList;
	}
}
