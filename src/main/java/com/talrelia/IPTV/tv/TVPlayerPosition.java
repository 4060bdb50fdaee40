/*
 * Resizes and places a player view inside a RelativeLayout in one of three modes, and remembers
 * the last explicit pixel size it applied. changePlayerSize is the only public entry. It picks one
 * of three private builders, and each builder creates fresh RelativeLayout params and hands them
 * to the view. The preview and extended full builders also write the shared width and height
 * fields that the getters read, so those getters report whichever of the two ran last. One shared
 * instance comes from getInstance.
 */
package com.talrelia.IPTV.tv;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrelia.IPTV.R;
import com.talrelia.IPTV.util.Logs;
import com.talrelia.IPTV.util.Utils;

public class TVPlayerPosition {
	private static final String TAG = TVPlayerPosition.class.getSimpleName();

	public final static int SIZE_PREVIEW = 0;
	public final static int SIZE_FULL = 1;
	public final static int SIZE_FULL_EX = 2;

	private static TVPlayerPosition sInstance;
	
	private int mpreview_width = 0;
	private int mpreview_height = 0;
	
	/**
	 * Creates the single instance lazily; the second null check inside the lock stops two threads
	 * that both saw null from creating two objects.
	 */
	public static TVPlayerPosition getInstance() {
		if (sInstance == null) {
			synchronized (TVPlayerPosition.class) {
				if (sInstance == null) {
					sInstance = new TVPlayerPosition();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Only 1 and 2 are matched; every other value, including SIZE_PREVIEW, falls through to the
	 * preview layout.
	 */
	public void changePlayerSize(Context applicationcontext, int nmode, View playerLayer) {
		if (nmode == SIZE_FULL)
		{
			setPlayerSizeFull(applicationcontext, playerLayer);
		}
		else if (nmode == SIZE_FULL_EX)
		{
			setPlayerSizeFull_EX(applicationcontext, playerLayer);
		}
		else
		{
			setPlayerSizePreview(applicationcontext, playerLayer);
		}
	}

	private void setPlayerSizeFull(Context activity, View playerLayer) {
		// Leaves the stored size untouched, so getPreviewWidth and getPreviewHeight still report the
		// previous layout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		// The alignment rules and margins set by these builders only take effect when the view's
		// parent is a RelativeLayout.
		playerLayer.setLayoutParams(params);
	}

	//-centered, sized to the full display
	private void setPlayerSizeFull_EX(Context applicationcontext, View playerLayer) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// Uses the raw display pixel size, so on a 1920 by 1080 display the view is set to exactly
		// 1920 by 1080 and centered.
		DisplayMetrics dm = applicationcontext.getResources().getDisplayMetrics();
		int preview_width = dm.widthPixels;
		int preview_height = dm.heightPixels;
		
		Logs.e("preview_width : "+preview_width);
		Logs.e("preview_height : "+ preview_height);

		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.width = preview_width;
		params.height = preview_height;
		
		mpreview_width = preview_width;
		mpreview_height = preview_height;

		playerLayer.setLayoutParams(params);
	}

	private void setPlayerSizePreview(Context applicationcontext, View playerLayer) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		Resources res = applicationcontext.getResources();
		float preview_width = res.getDimension(R.dimen.tvlist_preview_width);
		float preview_height = res.getDimension(R.dimen.tvlist_preview_height);
		
		// Shrinks each dimen by 10dp converted to pixels; with a 200px dimen and a 20px conversion
		// this gives 180px, and the int casts below drop any fraction.
		preview_width = preview_width - Utils.changeDPtoPX(applicationcontext, 10);
		preview_height = preview_height - Utils.changeDPtoPX(applicationcontext, 10);
		
		Logs.e("preview_width : "+preview_width);
		Logs.e("preview_height : "+ preview_height);

		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		params.width = (int)preview_width;
		params.height = (int)preview_height;
		
		mpreview_width = (int)preview_width;
		mpreview_height = (int)preview_height;
		
		// Pinned to the parent's right edge, then pushed in by 95dp from the right and 75dp from
		// the top.
		params.rightMargin = Utils.changeDPtoPX(applicationcontext, 95);
		params.topMargin = Utils.changeDPtoPX(applicationcontext, 75);
		
		playerLayer.setLayoutParams(params);
	}
	
	/**
	 * It is 0 until a preview or extended full layout has run.
	 */
	public int getPreviewWidth(){
		return mpreview_width;
	}
	
	public int getPreviewHeight(){
		return mpreview_height;
	}
}
