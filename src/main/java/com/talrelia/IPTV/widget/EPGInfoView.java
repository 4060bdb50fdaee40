/*
 * Displays the EPG entry airing now and the one after it. setTVEPGList stores the caller's list,
 * finds the current entry with getCurTVEPG by comparing the clock in seconds against each entry's
 * start and stop, and fills or hides the text views. setProgress repeats that lookup to update the
 * bar, and setMax sets the bar's range. setProgress does nothing until a non-empty list has been
 * stored, so setTVEPGList must come first.
 */
package com.talrelia.IPTV.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrelia.IPTV.R;
import com.talrelia.IPTV.define.TVEPG;
import com.talrelia.IPTV.util.Logs;

import java.util.ArrayList;

/**
 * Shows the programme running now and the one after it from an EPG list, with its duration and
 * a progress bar.
 */
public class EPGInfoView extends FrameLayout {

	/**
	 * Starts empty and is replaced by reference in setTVEPGList; an empty list passed later leaves
	 * the previous one in place, and setProgress keeps using it.
	 */
	private ArrayList<TVEPG> mTVEPGList;
	private Context mContext;
	
    private TextView mCurEPGName;
    private TextView mCurEPGTime;
    private TextView mNextEPGName;
    private TextView mNextEPGTime;
    private TextView mPlayTime;
    private ProgressBar mplayprogressbar;
	
	public EPGInfoView(Context context) {
		this(context, null);
	}
	
	public EPGInfoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EPGInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mContext = context;
        mTVEPGList = new ArrayList<TVEPG>();
		
		initView();
	}
	
	private void initView() {
		// Inflates into this FrameLayout with attachToRoot true, so the child views below are
		// found on this view itself.
		LayoutInflater.from(getContext()).inflate(R.layout.epg_info_view, this, true);
		
		mCurEPGName = findViewById(R.id.prev_epg_name);
	    mCurEPGTime = findViewById(R.id.prev_epg_time);
	    mNextEPGName = findViewById(R.id.next_epg_name);
	    mNextEPGTime = findViewById(R.id.next_epg_time);
        mPlayTime = findViewById(R.id.playtime);
	    mplayprogressbar = findViewById(R.id.epg_progress_bar);

        Logs.e("EPGInfoView > initView ------------------>");
	}

	/**
	 * Returns the index of the first entry whose start and stop bracket the current second, or -1;
	 * both bounds are inclusive, so at an exact hand-over second the earlier entry in list order
	 * wins.
	 */
	private int getCurTVEPG()
	{
        long curTime = System.currentTimeMillis() / 1000;

        for (int i=0; i<mTVEPGList.size(); i++) {
            TVEPG tvepg = mTVEPGList.get(i);
            if ( curTime >= tvepg.getStartTime() && curTime <= tvepg.getStopTime() ) {
                return i;
            }
        }
		
		return -1;
	}
	
	// Shows the current and next EPG entries, or "No Information" if none is running
	public void setTVEPGList(ArrayList<TVEPG> list) {
        TVEPG tvepg;
        Logs.e("EPGInfoView > list size ------------------>" + list.size());
        if( list.size() > 0 ) {
        	// The list is kept by reference, not copied. The list passed in by the previous call
        	// is emptied here, unless it is the same list passed again.
        	if( mTVEPGList.size() > 0 && mTVEPGList != list ) {
    		    mTVEPGList.clear();
    	    }
            mTVEPGList = list;
            
    	    int curIndex = getCurTVEPG();
    	    if( curIndex >= 0 ){
    		    tvepg = mTVEPGList.get(curIndex);
    		    mCurEPGName.setText(tvepg.getName());
    		    mCurEPGTime.setText(tvepg.getT_Time() + " ~ " + tvepg.getT_Time_to());
    		    // Resets the size to 24 because the no-information branch below enlarges the same
    		    // view to 30.
    		    mCurEPGName.setTextSize(24.0f);
                mCurEPGName.setVisibility(View.VISIBLE);
                mCurEPGTime.setVisibility(View.VISIBLE);

                // Duration in seconds is truncated to whole minutes, e.g. 5430 shows "90 Min".
                int minute = tvepg.getDuration() / 60;
                mPlayTime.setText(String.valueOf(minute) + " Min");
                mPlayTime.setVisibility(View.VISIBLE);
	    	    			
                Logs.e("EPGInfoView > Play Time : " + minute + " Min");
	    	    				
	    	    // The next programme is just the following list element, so the list must be in
	    	    // start-time order; when the current entry is last, the next fields are hidden.
	    	    if( (curIndex + 1) < mTVEPGList.size() ) {
	    		    tvepg = mTVEPGList.get(curIndex + 1);
        		    mNextEPGName.setText(tvepg.getName());
        		    mNextEPGTime.setText(tvepg.getT_Time() + " ~ " + tvepg.getT_Time_to());

                    mNextEPGName.setVisibility(View.VISIBLE);
                    mNextEPGTime.setVisibility(View.VISIBLE);
	    		} else {
                    mNextEPGName.setVisibility(View.INVISIBLE);
                    mNextEPGTime.setVisibility(View.INVISIBLE);
	    		}

                mplayprogressbar.setVisibility(View.VISIBLE); 
                
                return;
	        }
        }
        
	    // Reached for an empty list or when no entry covers the current time; only the
	    // no-information message stays visible.
	    mCurEPGName.setVisibility(View.INVISIBLE);      
	    mCurEPGName.setText("No Information");
	    mCurEPGName.setTextSize(30.0f);
        mCurEPGName.setVisibility(View.VISIBLE);

	    mCurEPGTime.setVisibility(View.INVISIBLE);
	    mNextEPGName.setVisibility(View.INVISIBLE);
	    mNextEPGTime.setVisibility(View.INVISIBLE);
        mPlayTime.setVisibility(View.INVISIBLE);
	    mplayprogressbar.setVisibility(View.INVISIBLE);
	}

    public void setProgress(int current) {
		TVEPG tvepg;

		if( mTVEPGList.size() <= 0 ) {
    		return;
    	}
    	
    	int curIndex = getCurTVEPG();
	    if( curIndex >=0 ) {
			tvepg = mTVEPGList.get(curIndex);
			long curTime = System.currentTimeMillis() / 1000;
			int i_remaintime = (int) (tvepg.getStopTime() - curTime);
			
			// Percentage of time still remaining, not elapsed: an entry of 3600 s with 900 s left
			// gives 900 * 100 / 3600 = 25.
			int i_current = i_remaintime * 100 / tvepg.getDuration();
	    	mplayprogressbar.setProgress(i_current);
	    } else {
	    	Logs.e("setProgress : not found current EPG !");
	    }
    }

    /**
     * setProgress writes percentages, so a max of 100 makes them span the full bar.
     */
    public void setMax(int max) {
    	Logs.e("setMax : " + max);
    	mplayprogressbar.setMax(max);       
    }

}
