/*
 * Pairs a name with a logo Bitmap, both replaceable through setters; it only holds the references
 * and loads nothing itself.
 */
package com.talrelia.IPTV.define;

import android.graphics.Bitmap;

public class TVLOGO {

	private String mName;
	private Bitmap mbitmap;

	public TVLOGO(String pName, Bitmap pbitmap) {
		this.mName = pName;
		this.mbitmap = pbitmap;
	}

	public String getName() {
		return mName;
	}

	public void setName(String pname) {
		mName = pname;
	}

	public Bitmap getbitmap() {
		return mbitmap;
	}

	public void setbitmap(Bitmap pbitmap) {
		mbitmap = pbitmap;
	}

}
