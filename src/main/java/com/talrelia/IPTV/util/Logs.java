package com.talrelia.IPTV.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.talrelia.IPTV.define.Define;

/**
 * App log under one tag, written only while Define.isDebug is on.
 */
public class Logs {
	private static final String TAG = "IPTV";

	private Logs() { //can't new instance

	}

	public static void e(String msg) {
		if (Define.isDebug) Log.e(TAG, msg);
	}

	public static void d(String msg) {
		if (Define.isDebug) Log.d(TAG, msg);
	}

	/**
	 * Logs the name of the method that called msg().
	 */
	public static void msg() {
		e(Thread.currentThread().getStackTrace()[2].getMethodName());
	}

	public static void printException(Exception e) {
		if (Define.isDebug) Log.e(TAG, Log.getStackTraceString(e));
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int res) {
		Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
	}
}
