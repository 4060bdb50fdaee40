package com.talrelia.IPTV.util;

import android.util.Log;

import com.talrelia.IPTV.define.Define;

/**
 * Tagged log of the network layer, written only while Define.isShowLog is on.
 */
public class Logp {

	private Logp() { //can't new instance

	}

	public static void v(String tag, String msg) {
		if (Define.isShowLog) Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (Define.isShowLog) Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (Define.isShowLog) Log.e(tag, msg);
	}
}
