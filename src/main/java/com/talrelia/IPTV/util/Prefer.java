/*
 * Static getters and setters that keep the app's settings in the default SharedPreferences, with
 * one fixed key per setting. Per-portal values use a key built from a prefix plus the portal
 * index, so the active and last portal indexes select which group of name, address, ID and
 * password entries applies. getActivePortalUrl chains the active index into getPortalUrl. Player
 * setting lists are stored as Gson JSON under a key that combines an index and a menu type. Each
 * setter commits synchronously and ignores the returned success flag.
 */
package com.talrelia.IPTV.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrelia.IPTV.define.PlayerSetting;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Prefer {
	
	private Prefer() { //can't new instance
		
    }


	//-PLAYER SETTING TYPE
	public static int getPlayerSettingType(Context context) {
		// Defaults to 1 when the key has never been written; the read overwrites the initial
		// assignment.
		int value = 1;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		value = pref.getInt("pref_player_type", 1);

		return value;
	}
	
	public static void setPlayerSettingType(Context context, int type) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("pref_player_type", type);
		editor.commit();
	}
	
	
	//-CODEC TYPE
	public static int getCodectype(Context context){
		int codectypes = 0;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to 0 when no codec type has been stored.
		codectypes = pref.getInt("pref_codec_type", 0);
		return codectypes; //default codecType
	}
	public static void setCodecType(Context context, int type) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("pref_codec_type", type);
		editor.commit();
	}
	
	
	//-ACTIVE PORTAL
	public static String getActivePortalUrl(Context context) {
		int idx = 0;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		idx = pref.getInt("pref_active_portal_idx", 0);
		return getPortalUrl(context, idx);
	}

	public static int getActivePortalIdx(Context context) {
		int idx = 0;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		idx = pref.getInt("pref_active_portal_idx", 0);
		return idx;
	}

	public static void setActivePortalIdx(Context context, int idx) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("pref_active_portal_idx", idx);
		editor.commit();
	}
	
	
	//-PORTAL NAME
	//each portal
	public static String getPortalname(Context context, int idx) {
		String value = "";
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The index is appended to the key, so index 2 reads pref_portal_name_2; a portal with no
		// stored name yields an empty string.
		value = pref.getString("pref_portal_name_" + idx, "");
		return value;
	}
	
	public static void setPortalname(Context context, int idx, String name) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("pref_portal_name_" + idx, name);
		editor.commit();
	}
	
	
	//-LAST PORTAL
	public static int getLastPortalIdx(Context context) {
		int idx = 0;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Stored separately from the active index, so the two can differ; both default to 0.
		idx = pref.getInt("pref_last_portal_idx", 0);
		return idx;
	}

	public static void setLastPortalIdx(Context context, int idx) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("pref_last_portal_idx", idx);
		editor.commit();
	}


	//-PORTAL URL
	//each portal
	public static String getPortalUrl(Context context, int idx) {
		String value = "";
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		value = pref.getString("pref_portal_url_" + idx, "http://");
		return value;
	}
	
	public static void setPortalUrl(Context context, int idx, String portal_url) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("pref_portal_url_" + idx, portal_url);
		editor.commit();
	}
	
	
	//-PORTAL ID
	//each portal
	public static String getPortalID(Context context, int idx) {
		String value = "";
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Uses the same per-index key scheme as the name, and gives an empty string when unset.
		value = pref.getString("pref_portal_id_" + idx, "");
		return value;
	}
	
	public static void setPortalID(Context context, int idx, String id) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("pref_portal_id_" + idx, id);
		editor.commit();
	}
	
	
	//-PORTAL Password
	//each portal
	public static String getPortalPassword(Context context, int idx) {
		String value = "";
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		value = pref.getString("pref_portal_pass_" + idx, "");
		return value;
	}
	
	public static void setPortalPassword(Context context, int idx, String pass) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("pref_portal_pass_" + idx, pass);
		editor.commit();
	}
	
	
	//-Parents Password
	public static String getParentsPassword(Context context) {
		String value = "";
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// A single key, not indexed per portal; empty when unset.
		value = pref.getString("pref_parents_pass_", "");
		return value;
	}
	
	public static void setParentsPassword(Context context, String pass) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("pref_parents_pass_", pass);
		editor.commit();
	}
	
	//-CITY NAME
	public static String getYourCity(Context context) {
		String value = "";
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		value = pref.getString("pref_your_city", "");
		return value;
	}
	
	public static void setYourCity(Context context, String city) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("pref_your_city", city);
		editor.commit();
	}
	
	//-YAHOO CITY WEOID
	public static String getYahooWeoid(Context context) {
		String value = "";
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Empty until setYahooWeoid has stored a value.
		value = pref.getString("pref_yahoo_weoid", "");
		return value;
	}

	public static void setYahooWeoid(Context context, String weoid) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("pref_yahoo_weoid", weoid);
		editor.commit();
	}
	//-CHECK AUTH FLAG
	public static boolean getCheckAuthFlag(Context context) {
		boolean value = false;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// False until setCheckAuthFlag stores true.
		value = pref.getBoolean("pref_auth_check_flag", false);
		return value;
	}
	public static void setCheckAuthFlag(Context context, boolean flag) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("pref_auth_check_flag", flag);
		editor.commit();
	}

	/**
	 * -Current ch PlayerType
	 * stores the list as JSON per index and menu type
	 * @param context
	 * @param dic
	 * @param index
	 * @param menutype
	 */
	public static void setCurrentChPlayerType(Context context, ArrayList<PlayerSetting> dic, int index, int menutype) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		
		Gson gson = new Gson(); 
		Type listType = new TypeToken<ArrayList<PlayerSetting>>(){}.getType();
		String json = gson.toJson(dic, listType); 
		// The key combines both numbers, so index 3 and menu type 1 give
		// pref_current_palyer_type_3_1, and each pair keeps its own list. The TypeToken carries
		// the element type so Gson serializes each PlayerSetting.
		editor.putString("pref_current_palyer_type_"+index+"_"+menutype, json);
		editor.commit();
	}
	
	/**
	 * -Current ch PlayerType
	 */
	public static ArrayList<PlayerSetting> getCurrentChPlayerType(Context context, int index, int menutype) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String json = pref.getString("pref_current_palyer_type_"+index+"_"+menutype, "");
		Gson gson = new Gson(); 
		Type listType = new TypeToken<ArrayList<PlayerSetting>>(){}.getType();
		// With nothing stored, the empty default reaches Gson, which returns null for empty input,
		// so callers get null rather than an empty list.
		ArrayList<PlayerSetting> datas = gson.fromJson(json, listType);
		return datas;
	}
}
