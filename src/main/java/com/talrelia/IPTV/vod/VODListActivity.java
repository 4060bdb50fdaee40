/*
 * Shows one portal category as a paged list of VOD items or series, with an info panel and a
 * poster for the highlighted row, and starts playback of the chosen item. Remote keys and
 * on-screen buttons both end up in onClick. onClick either moves the highlight within the loaded
 * page or changes mListIdx and mCurrPage and then posts a step message to VODHandler.
 * handleMessage builds the portal request for that step, and the HTTP callback fills the adapter,
 * the path and page labels and the sidebars. For series the list has two levels, series and the
 * items of one series, and backup fields restore the series-level position when the user goes
 * back. Favorites are toggled with set_fav or del_fav, and each toggle runs through a two-send
 * counter before the local state flips.
 */
package com.talrelia.IPTV.vod;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrelia.IPTV.R;
import com.talrelia.IPTV.adapter.VODListAdapter;
import com.talrelia.IPTV.define.Define;
import com.talrelia.IPTV.define.PlayerSetting;
import com.talrelia.IPTV.define.VODInfo;
import com.talrelia.IPTV.dialog.SeriesPopupDialog;
import com.talrelia.IPTV.net.HttpCallback;
import com.talrelia.IPTV.net.HttpCallback_LoadImage;
import com.talrelia.IPTV.net.HttpNetAsyc;
import com.talrelia.IPTV.net.HttpNetAsyc_LoadImage;
import com.talrelia.IPTV.service.StalkerApplication;
import com.talrelia.IPTV.util.Logs;
import com.talrelia.IPTV.util.Parsor;
import com.talrelia.IPTV.util.Prefer;
import com.talrelia.IPTV.widget.ProgressBarEx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own buttons, list clicks and the series popup's selection callback. All view and
 * request state lives in the fields below and is shared between onClick, dispatchKeyEvent and
 * handleMessage.
 */
public class VODListActivity extends AppCompatActivity implements
	View.OnClickListener, 
	AdapterView.OnItemClickListener,
	SeriesPopupDialog.OnSeriesDialogListener {

	/**
	 * Delay in milliseconds before the poster request is posted. setVodInformation cancels any
	 * pending poster runnable first, so quick scrolling loads only the poster of the row where the
	 * highlight stops.
	 */
	private static final int POSTER_APPEAR_TIME = 300;
	private Context mContext;
	private String mPortalUrl;
	/**
	 * Row index into the adapter, which holds only the loaded page. It is reset to 0, or set to
	 * the last row, whenever the page changes.
	 */
	private int mListIdx;
	/**
	 * One-based page number, sent as p= in list requests. Paging keeps it between 1 and the
	 * adapter's max page count.
	 */
	private int mCurrPage;
	/**
	 * The checked row of the sort menu (Define.VODLIST_MENU_SORTBY_*). Only the favorites list makes
	 * isFavorite() send fav=1.
	 */
	private int mSortMenuIdx;
	/**
	 * Sent as category= in VOD and item-level requests.
	 */
	private String mCategoryID;
	/**
	 * A value of 0 makes the series-level request use category=* instead of mCategoryID.
	 */
	private int mCategoryIndex;
	/**
	 * Shown as the first part of the path label.
	 */
	private String mCategoryName;
	private String mForceChLinkCheck;
	private VODListAdapter mVODListAdapter;
	/**
	 * Plain handler, used only to delay the poster runnable. It is kept separate from mVODHandler
	 * so those callbacks can be cancelled on their own.
	 */
	private Handler mHandler=new Handler();
	/**
	 * Receives the step messages (VODLIST_STEP_*) that handleMessage turns into portal requests.
	 */
	private VODHandler mVODHandler;
	private boolean mPause;
	/**
	 * Value of sortby= in list requests. It changes together with mSortMenuIdx.
	 */
	private String mSortBy;
        /**
         * The series name and id are set when OK is pressed at series level. The id becomes
         * movie_id in the item-level request. mcurserieschname is built after create_link succeeds
         * and is used as the player title for series.
         */
        private String mcurseriesname,mcurserieschname,mcurseriesid;
        /**
         * Number chosen in SeriesPopupDialog, sent as series= in the create_link request for
         * series.
         */
        private int curseries_number;
	
	private ListView mListView;

	private TextView mTvPath;
	private TextView mTvPageIdxMsg;

	private LinearLayout mhelpbarlayout;
	private FrameLayout mRightSidebarLayout;
	private FrameLayout mLeftSidebarLayout;
	private TextView mTvLeftSidebar;

	/**
	 * 1 selects the VOD list. Any other value loads series on start, while OK, back and the color
	 * keys test for 2 to take the series paths.
	 */
	private int mCategoryvod;
	private LinearLayout mLlVodInfoLayout;
	private TextView mTvRate;
	private TextView mTvAge;
	private TextView mTvGenre;
	private TextView mTvYear;
	private TextView mTvLength;
	private TextView mTvDirector; 
	private ImageView mIvPic;

	/**
	 * Key presses are turned into performClick on these buttons, so keys and taps share the same
	 * onClick logic.
	 */
	private Button mBtnup;
	private Button mBtndown;
	private Button mBtnleft;
	private Button mBtnright;
	private Button mBtnok;
	private Button mBtnmenu;
	private Button mBtnback;

        /**
         * mseries_menudepth is 0 while series are listed and 1 while the items of one series are
         * listed. It is set only after a list load succeeds. mseries_menudepth_change marks a
         * pending switch between the two levels. The backup fields keep the series-level row and
         * page so that going back restores them.
         */
        private int mseries_menudepth,mseries_menudepth_change,mbackupListIdx,mbackupPage;
	/**
	 * mReqFavCnt counts set_fav or del_fav requests sent for the current toggle. The response
	 * handler resends until it reaches 2 and only then flips the local favorite state.
	 * mReqFavNumber is the id of the item being toggled.
	 */
	private int mReqFavCnt;
	private String mReqFavNumber;
	private int mReqFavStatus; // 1 : set, 0 : remove
	
	/**
	 * Non-null only while the progress spinner is showing. List steps test it so they do not stack
	 * a second spinner.
	 */
	private ProgressBarEx mProgressBarEx;
	/**
	 * Header map taken from the application before each list request. The create_link, favorite
	 * and log requests reuse whatever value it last held.
	 */
	private Map mHeaderMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_vodlist_main);
		getWindow().setBackgroundDrawable(null);
		 
		// Values must come first, because initViews reads mCategoryvod and attaches the adapter
		// created here.
		initValues();
		initViews();

		// The first load is sent after the views exist, since its callback writes to them. It
		// starts at page 1, row 0.
		if(mCategoryvod == 1)
		   mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_JSON));
		else
		   mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_SERIES_JSON));
	}

	/**
	 * Resets position and sort to page 1, row 0, sorted by added, and reads the category from the
	 * intent extras.
	 */
	private void initValues() {
		mContext = this;
		mListIdx = 0;
		mCurrPage = 1;
		mSortMenuIdx = Define.VODLIST_MENU_SORTBY_ADDED;
		mSortBy = "added";
                mseries_menudepth = 0;
				mseries_menudepth_change = 0;
		mReqFavCnt=0;
		mReqFavStatus=0;
		mReqFavNumber = "";

		// Every request appends "type=..." directly to this value, so it must already end where
		// query parameters start.
		mPortalUrl = getIntent().getStringExtra("portal_url");

		mCategoryID = getIntent().getStringExtra("category_id");
		mCategoryIndex = getIntent().getIntExtra("category_index", 0);
		mCategoryvod = getIntent().getIntExtra("category_vod", 0);
		mCategoryName = getIntent().getStringExtra("category_name");
		mForceChLinkCheck = getIntent().getStringExtra("force_ch_link_check");
        // The adapter and the handler are created once per activity. All later loads replace the
        // adapter's contents rather than the adapter itself.
        mVODListAdapter = new VODListAdapter(mContext);
		mVODHandler = new VODHandler(VODListActivity.this);
	}

	/**
	 * Binds views and routes list taps and every button to this activity.
	 */
	private void initViews() {
		mListView = findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		// dispatchKeyEvent consumes the D-pad keys before the list sees them, so the visible
		// highlight comes from setCurrentPos rather than list focus.
		mListView.requestFocus();
		mListView.setAdapter(mVODListAdapter);

		mTvPageIdxMsg = findViewById(R.id.page_index_text);
		mTvPath = findViewById(R.id.path);

		mRightSidebarLayout = findViewById(R.id.right_sidebar_layout);
		mLeftSidebarLayout = findViewById(R.id.left_sidebar_layout);
		mTvLeftSidebar = findViewById(R.id.left_sidebar_text);

		mLlVodInfoLayout = findViewById(R.id.vod_info_layout);
		mhelpbarlayout = findViewById(R.id.helpbarlayout);

		// The help bar is shown only for the VOD list.
		if(mCategoryvod==1)
		  mhelpbarlayout.setVisibility(View.VISIBLE);
		else
		  mhelpbarlayout.setVisibility(View.INVISIBLE);

		mTvRate = findViewById(R.id.rating);
		mTvAge = findViewById(R.id.age);
		mTvGenre = findViewById(R.id.genre);
		mTvYear = findViewById(R.id.year);
		mTvLength = findViewById(R.id.length);
		mTvDirector = findViewById(R.id.director);
		mIvPic = findViewById(R.id.pic);

		mBtnup = findViewById(R.id.btn_up);
		mBtndown = findViewById(R.id.btn_down);
		mBtnleft = findViewById(R.id.btn_left);
		mBtnright = findViewById(R.id.btn_right);
		mBtnok = findViewById(R.id.btn_ok);
		mBtnmenu = findViewById(R.id.btn_menu);
		mBtnback = findViewById(R.id.btn_back);

		mBtnup.setOnClickListener(this);
		mBtndown.setOnClickListener(this);
		mBtnleft.setOnClickListener(this);
		mBtnright.setOnClickListener(this);
		mBtnok.setOnClickListener(this);
		mBtnmenu.setOnClickListener(this);
		mBtnback.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Goes to the next page at row 0, and does nothing on the last page. For example, page 2
		// of 3 loads page 3, while page 3 of 3 stays put.
		case R.id.btn_right:
			if( mVODListAdapter.getCount()> 0 ) {
				if (mCurrPage < mVODListAdapter.getMaxPageCnt() ) {
					mListIdx = 0;
					mCurrPage++;
					// The load step depends on the view: the VOD list, the series list (depth 0),
					// or the items of mcurseriesid (depth 1).
					if(mCategoryvod==1)
					  mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_JSON));
					else
					if(mseries_menudepth == 0)
					  mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_SERIES_JSON));
					else
                      mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_SERIES_JSON2));
				} 
			}
			break;
		// On page 1, or with an empty list, Left leaves the activity. Otherwise it loads the
		// previous page at row 0.
		case R.id.btn_left:
			if( mVODListAdapter.getCount()> 0 ) {
				if (mCurrPage == 1) {
					finish();
				} else {
                      mListIdx = 0;
					  mCurrPage--;
                      if(mCategoryvod==1)
			            mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_JSON));
                      else
					  if(mseries_menudepth == 0)
			            mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_SERIES_JSON));
					  else
                        mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_SERIES_JSON2));
				}
			}else
				finish();
			break;
		case R.id.btn_up:
			if( mVODListAdapter.getCount() > 0 ) {
				// At row 0 Up leaves the page. Anywhere else it just moves the highlight.
				if (mListIdx == 0) {
					if (mCurrPage > 1) {
						// The previous page's rows are not loaded yet, so the last row is taken
						// from the page size; with 10 rows per page that is row 9.
						mListIdx = mVODListAdapter.getCountPerPage() - 1;
						mCurrPage--;
                        if(mCategoryvod==1)
			              mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_JSON));
                        else
					    if(mseries_menudepth == 0)
			              mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_SERIES_JSON));
                        else
                          mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_SERIES_JSON2));
					} else { // Page 1
						// With a single page Up wraps to the last row locally, with no request.
						if( mVODListAdapter.getMaxPageCnt() == 1 ) { // only one page
							mListIdx = mVODListAdapter.getCount() - 1;
							mVODListAdapter.setCurrentPos(mListIdx);
							setVodInformation();						
						} else {
							mListIdx = 0;
							// With several pages Up wraps to the last page. arg1 = 1 tells the
							// callback to select the last loaded row, because the last page may be
							// short: with 25 items at 10 per page, the callback selects row 4 of
							// page 3.
							mCurrPage = mVODListAdapter.getMaxPageCnt();
                            if(mCategoryvod==1)
			                  mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_JSON, 1, 0));
                            else
					        if(mseries_menudepth == 0)
			                  mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_SERIES_JSON, 1, 0));
                            else
                              mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_SERIES_JSON2, 1, 0));
						}
					}
				} else { // position
					// Moves within the page. It refreshes the info panel and reschedules the
					// poster, without a network request.
					mListIdx--;
					mVODListAdapter.setCurrentPos(mListIdx);
					setVodInformation();					
				}
			}
			break;
		case R.id.btn_down:
			if( mVODListAdapter.getCount() > 0 ) {
				// Down at the last row moves to the next page. On the last page it wraps: locally
				// to row 0 when there is only one page, otherwise by reloading page 1.
				if (mListIdx == mVODListAdapter.getCount() - 1) {
					if (mCurrPage < mVODListAdapter.getMaxPageCnt() ) {
						mCurrPage++;
						mListIdx = 0;
                        if(mCategoryvod==1)
			                mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_JSON));
                        else
					    if(mseries_menudepth == 0)
			                mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_SERIES_JSON));
                        else
                          mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_SERIES_JSON2));
					} else {						
						if( mVODListAdapter.getMaxPageCnt() == 1 ) {
							mListIdx = 0;
							mVODListAdapter.setCurrentPos(mListIdx);
							setVodInformation();
						} else {
							mCurrPage = 1;
							mListIdx = 0;
                            if(mCategoryvod==1)
			                 mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_JSON));
                            else
					        if(mseries_menudepth == 0)
			                 mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_SERIES_JSON));
                            else
                              mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_SERIES_JSON2));
						}
					}
				} else {
					mListIdx++;
					mVODListAdapter.setCurrentPos(mListIdx);
					setVodInformation();					
				}
			}
			break;
		case R.id.btn_ok:
			if( mVODListAdapter.getCount() > 0 ) {
			    // At series level, OK remembers the series and raises the depth-change flag, then
			    // loads that series' items. The item callback starts at page 1 and backs up the
			    // current row and page.
			    if((mCategoryvod==2)&&(mseries_menudepth == 0)) {
                    VODInfo _info = (VODInfo) mVODListAdapter.getItem(mListIdx);
					mseries_menudepth_change = 1;
                    mcurseriesname = _info.getName();
                    mcurseriesid = _info.getId();
                    mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_SERIES_JSON2));
				} else {
				  // At item level, OK opens a popup of the item's series numbers. The choice comes
				  // back through onSelectSeries.
				  if((mCategoryvod==2)&&(mseries_menudepth == 1))	{
                     VODInfo _info = (VODInfo) mVODListAdapter.getItem(mListIdx);
					 SeriesPopupDialog menuPop = new SeriesPopupDialog(this, VODListActivity.this, _info.getSeries());
                     menuPop.show();
				  }	else {

 				    VODInfo _info = (VODInfo) mVODListAdapter.getItem(mListIdx);
				    if(_info.getCmd().contains("://")) {
					// Direct Play
					String _url = _info.getCmd();
					int p = _url.indexOf(' ');
					if(p > 0) _url = _url.substring(p + 1).trim();
					startPlayVod(_url);
				    } else { // Get VOD Url
					  // Otherwise the portal is asked to create a playable link for the item's
					  // cmd.
					  mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_SET_VOD_URL));
				    }
				  }
                }
			}
			break;
		case R.id.btn_menu:
			// The menu opens only when there are rows, because every choice reloads the list.
			if( mVODListAdapter.getCount() > 0 ) {
				openMenu();
			}
			break;
		case R.id.btn_back:
			// With an empty list Back leaves the activity. At item level of a series it returns to
			// the series list with the change flag set, so the callback restores the backed-up
			// page and row. Anywhere else it leaves the activity.
			if( mVODListAdapter.getCount() <= 0 ) {
			  finish();
			} else if((mCategoryvod==2)&&(mseries_menudepth == 1)) {
			  mseries_menudepth_change = 1;
			  mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_SERIES_JSON));
 	        }else {
			  finish();
			}
			break;
		}

	}

	/**
	 * Fills the info panel from the highlighted row and hides the panel when the page is empty.
	 * The poster is loaded separately, after POSTER_APPEAR_TIME.
	 */
	private void setVodInformation() {		
		if( mVODListAdapter.getCount() == 0) {
			mLlVodInfoLayout.setVisibility(View.INVISIBLE);
			return;
		}
		mLlVodInfoLayout.setVisibility(View.VISIBLE);
		VODInfo _info = (VODInfo) mVODListAdapter.getItem(mListIdx);
		mTvRate.setText(getString(R.string.vodlist_info_rating, _info.getRating()));
		mTvAge.setText(getString(R.string.vodlist_info_age, _info.getAge()));
		mTvGenre.setText(getString(R.string.vodlist_info_genre, _info.getGenre()));
		mTvYear.setText(getString(R.string.vodlist_info_year, _info.getYear()));
		mTvLength.setText(getString(R.string.vodlist_info_length, _info.getLength()+""));
		mTvDirector.setText(getString(R.string.vodlist_info_director, _info.getDirector()));
		// Removing the pending runnable before reposting keeps at most one poster request
		// scheduled.
		mHandler.removeCallbacks(mVodPosterRunnable);
		mHandler.postDelayed(mVodPosterRunnable, POSTER_APPEAR_TIME);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mListIdx = position;
		mVODListAdapter.setCurrentPos(mListIdx);
		mBtnok.performClick();
	}

	
	/**
	 * Asks for confirmation and, on OK, empties the saved player-setting list for the active
	 * portal (list type 1) and sets the codec type to hardware. Cancel only dismisses the dialog.
	 */
	private void clearPreferenceAlertDialog() {
    	AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
    	ab.setTitle(getString(R.string.dialog_alert));
    	ab.setMessage("Do you want to reset codec list? ");
    	ab.setPositiveButton(getResources().getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ArrayList<PlayerSetting> playersettinglist = Prefer.getCurrentChPlayerType(mContext, Prefer.getActivePortalIdx(mContext), 1);
				playersettinglist.clear();
				Prefer.setCurrentChPlayerType(mContext, playersettinglist, Prefer.getActivePortalIdx(mContext), 1);
				Prefer.setCodecType(mContext, Define.CODEC_TYPE_HW);
				Logs.e("clearPreferenceAlertDialog ===> OK ");
				dialog.dismiss();
			}
		});
    	ab.setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Logs.e("clearPreferenceAlertDialog ===> Cancel ");
				dialog.dismiss();
			}
		});
    	// Not cancelable, so the dialog closes only through one of its two buttons.
    	ab.setCancelable(false);
    	ab.show();

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN)
			return false;
		// Remote keys are matched by scan code first, then by key code
		int key = event.getScanCode();
		switch (key) {
		case 183: // Red
		case 398:
		case 8:
			if(mCategoryvod==2)
				break;
			// On an empty list the key is consumed with no request, since there is no row to
			// toggle.
			if(mVODListAdapter.getCount() <= 0)
				return true;

			// The request follows the row's current state: a favorite row (1) is removed with
			// status 0, any other row is set with status 1. Resetting the counter to 0 starts a
			// new two-send cycle in the handler.
			Message msg = Message.obtain(mVODHandler, VODLIST_STEP_SET_DEL_FAV);
			if(((VODInfo) mVODListAdapter.getItem(mListIdx)).getFavorite() == 1)
			   mReqFavStatus = 0;
            else
				mReqFavStatus = 1;
			mReqFavNumber = ((VODInfo) mVODListAdapter.getItem(mListIdx)).getId();
            mReqFavCnt = 0;
			Logs.d("RED KEY [" + mReqFavCnt + "] status : " + mReqFavStatus + " >> " + mReqFavNumber);
            mVODHandler.sendMessage(msg);
			return true;
		case 184: // Menu
		case 399:
		case 9:
			if(mCategoryvod == 2)
				break;

			mBtnmenu.performClick();
			return true;
		case 185: // FAV
		case 400:
		case 10:
		case 131:
			if(mCategoryvod == 2)
				break;

			Logs.e("FAV List");
			// The FAV key toggles between the favorites list, sorted by name, and the full list,
			// sorted by added. Either way it reloads from page 1, row 0.
			if (mSortMenuIdx != Define.VODLIST_MENU_SORTBY_FAV) {
				mSortBy = "name";
				mSortMenuIdx = Define.VODLIST_MENU_SORTBY_FAV;
			} else {
				mSortBy = "added";
				mSortMenuIdx = Define.VODLIST_MENU_SORTBY_ADDED;
			}
			mListIdx = 0;
			mCurrPage = 1;

	        mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_JSON));
			return true;
		case 186:
		case 401:
		case 11:
			// These scan codes are consumed without any action.
			return true;
		}

		// Second pass by key code, reached when no scan-code case returned.
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			mBtnback.performClick();
			return true;
		case KeyEvent.KEYCODE_ENTER:
			mBtnok.performClick();
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			mBtnup.performClick();
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			mBtndown.performClick();
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			mBtnleft.performClick();
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			mBtnright.performClick();
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			mBtnok.performClick();
			return true;
		case 183: // Red
		case 135:
		case 8:
			// In the series view, or with an empty list, the key goes to the default handling
			// only. Otherwise the toggle starts and the event still continues to the default
			// handling.
			if(mCategoryvod == 2 || mVODListAdapter.getCount() <= 0)
				return super.dispatchKeyEvent(event);

			Message msg = Message.obtain(mVODHandler, VODLIST_STEP_SET_DEL_FAV);
			if(((VODInfo) mVODListAdapter.getItem(mListIdx)).getFavorite() == 1)
			   mReqFavStatus = 0;
            else
				mReqFavStatus = 1;
			mReqFavNumber = ((VODInfo) mVODListAdapter.getItem(mListIdx)).getId();
            mReqFavCnt = 0;
			Logs.d("RED KEY [" + mReqFavCnt + "] status : " + mReqFavStatus + " >> " + mReqFavNumber);
            mVODHandler.sendMessage(msg);
			return super.dispatchKeyEvent(event);
		case 184: // Menu
		case 136:
		case 9:
			if(mCategoryvod == 2)
				return super.dispatchKeyEvent(event);

			mBtnmenu.performClick();
			return true;
		case 185: // FAV
		case 138:
		case 10:
		case 131:
			// FAV by key code behaves like the scan-code FAV case, except that the event is always
			// passed on afterwards.
			if(mCategoryvod != 2) {
				Logs.e("FAV List");
				if (mSortMenuIdx != Define.VODLIST_MENU_SORTBY_FAV) {
					mSortBy = "name";
					mSortMenuIdx = Define.VODLIST_MENU_SORTBY_FAV;
				} else {
					mSortBy = "added";
					mSortMenuIdx = Define.VODLIST_MENU_SORTBY_ADDED;
				}
				mListIdx = 0;
				mCurrPage = 1;

		        mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_JSON));
			}
			return super.dispatchKeyEvent(event);
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onSelectSeries(int series_number) {
       curseries_number=series_number;
       mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_SET_VOD_URL));
	}

	/**
	 * Message what values for VODHandler. On the list steps, arg1 = 1 means "select the last
	 * loaded row" after the load.
	 */
	private static final int VODLIST_STEP_PARSING_JSON 		    = 0;
	private static final int VODLIST_STEP_SET_VOD_URL     	 	= 1;
	private static final int VODLIST_STEP_SET_DEL_FAV 		    = 3;
	private static final int VODLIST_STEP_SET_VOD_POSTER        = 4;
	private static final int VODLIST_STEP_PARSING_SERIES_JSON   = 5;
	private static final int VODLIST_STEP_PARSING_SERIES_JSON2  = 6;

        /**
         * Each step builds a portal request and starts it with HttpNetAsyc. Only the callbacks
         * change the list state, so position fields set before posting are applied to the view
         * once the response arrives.
         */
        private void handleMessage(Message msg) {
		final int arg1 = msg.arg1;
		switch (msg.what) {
		case VODLIST_STEP_PARSING_JSON:
			// The spinner is shown only if none is up, and the callback dismisses it on success
			// and on failure.
			if(mProgressBarEx == null)
			   showProgressDialog(null);

			// fav= is 1 only in favorites mode; p= is the page to load.
			String reqVodCategoryURL = mPortalUrl 
					+ "type=vod"
					+ "&action=get_ordered_list"
					+ "&category=" + mCategoryID
					+ "&fav=" + isFavorite() 
                    + "&sortby=" + mSortBy
					+ "&hd=0"
					+ "&not_ended=0"
					+ "&p=" + mCurrPage 
                    + "&JsHttpRequest=1-xml";
                Logs.e(reqVodCategoryURL);
				
				mHeaderMap = ((StalkerApplication)getApplicationContext()).getHeaderMap(); 
                new HttpNetAsyc(mContext, reqVodCategoryURL, mHeaderMap, new HttpCallback() {
				@Override
				public void response(Map<String, ?> map) {
					if(map != null) {
					String body = (String) map.get("BODY");
					Logs.e(body);
					// If the body cannot be parsed, none of the labels or positions are updated
					// and only the spinner is dismissed.
					boolean b = mVODListAdapter.setVODInfoListJson(body);
					if(b) {
						// arg1 = 1 comes from the Up wrap to the last page, so the selection lands
						// on that page's final row.
						if( arg1 == 1 )
							mListIdx = mVODListAdapter.getCount() - 1;
						mVODListAdapter.setCurrentPos(mListIdx);
								
						mTvPath.setText(getString(R.string.display_path_vod, mCategoryName, getPathTitle()));
						mTvPageIdxMsg.setText(getString(R.string.display_current_page_msg, mCurrPage + "", mVODListAdapter.getMaxPageCnt() + "", mVODListAdapter.getTotalCnt() + ""));
						dismissProgressDialog();

						// On page 1 the left sidebar offers going back, on later pages the
						// previous page, matching the Left-button behaviour.
						if(mCurrPage == 1)
							mTvLeftSidebar.setText(getString(R.string.vodlist_back));
						else
							mTvLeftSidebar.setText(getString(R.string.vodlist_prev_page));

						// The right sidebar appears only when a next page exists.
						if( mCurrPage < mVODListAdapter.getMaxPageCnt() ) {
							mRightSidebarLayout.setVisibility(View.VISIBLE);
							}
							else {
							mRightSidebarLayout.setVisibility(View.INVISIBLE);
							}
						setVodInformation();
						return;
						}
					}	
                    dismissProgressDialog();
				}
			}).execute();
			break;
		case VODLIST_STEP_PARSING_SERIES_JSON:
			if(mProgressBarEx == null)
			   showProgressDialog(null);
			String reqVodSeriesCategoryURL = null;

		    // When returning from a series' items, the saved series page is requested, because
		    // mCurrPage still holds the item page.
		    int tmppage;
			if(mseries_menudepth_change == 1)
				tmppage = mbackupPage;
			else
				tmppage = mCurrPage;

		    // Category index 0 requests every series with category=*; any other index uses
		    // mCategoryID and adds row=0.
		    if(mCategoryIndex == 0) // category * used by default
		      reqVodSeriesCategoryURL = mPortalUrl
				+ "type=series"
				+ "&action=get_ordered_list"
				+ "&&movie_id=0&season_id=0&episode_id=0"
				+ "&category=*"
				+ "&fav=" + isFavorite()
				+ "&sortby=" + mSortBy 
				+ "&hd=0"
				+ "&not_ended=0"
				+ "&p=" + tmppage
                + "&JsHttpRequest=1-xml";
		   else
		     reqVodSeriesCategoryURL = mPortalUrl
				+ "type=series"
				+ "&action=get_ordered_list"
				+ "&&movie_id=0&season_id=0&episode_id=0&row=0"
				+ "&category=" + mCategoryID
				+ "&fav=" + isFavorite()
				+ "&sortby=" + mSortBy 
				+ "&hd=0"
				+ "&not_ended=0"
				+ "&p=" + tmppage
                + "&JsHttpRequest=1-xml";
                Logs.e(reqVodSeriesCategoryURL);
				
				mHeaderMap = ((StalkerApplication)getApplicationContext()).getHeaderMap(); 
                new HttpNetAsyc(mContext, reqVodSeriesCategoryURL, mHeaderMap, new HttpCallback() {
				@Override
				public void response(Map<String, ?> map) {
					if(map != null) {
					String body = (String) map.get("BODY");
					Logs.e(body);
					boolean b = mVODListAdapter.setVODInfoListJson(body);
					if(b) {
				        // Returning from items restores the backed-up row and page. Otherwise arg1
				        // = 1 selects the last row, as in the VOD list.
				        if( mseries_menudepth_change == 1 ) {
							mListIdx = mbackupListIdx;
							mCurrPage = mbackupPage;
						}else
                          if( arg1 == 1 )
				            mListIdx = mVODListAdapter.getCount() - 1;

						mVODListAdapter.setCurrentPos(mListIdx);
						// The change flag is cleared both after success and after failure (below).
						// A failed return therefore leaves the depth at 1 and the item page
						// unchanged.
						mseries_menudepth_change = 0;
								
						mTvPath.setText(getString(R.string.display_path_series, mCategoryName, getPathTitle()));
						mTvPageIdxMsg.setText(getString(R.string.display_current_page_msg, mCurrPage + "", mVODListAdapter.getMaxPageCnt() + "", mVODListAdapter.getTotalCnt() + ""));
						dismissProgressDialog();

						if(mCurrPage == 1)
							mTvLeftSidebar.setText(getString(R.string.vodlist_back));
						else
							mTvLeftSidebar.setText(getString(R.string.vodlist_prev_page));

						if( mCurrPage < mVODListAdapter.getMaxPageCnt() ) {
							mRightSidebarLayout.setVisibility(View.VISIBLE);
							}
						else {
							mRightSidebarLayout.setVisibility(View.INVISIBLE);
							}
                        // Depth 0 is set only here, after a successful series-level load.
                        mseries_menudepth = 0;
						setVodInformation();
						return;
						}
					}
                    mseries_menudepth_change = 0;
					dismissProgressDialog();
				}
			}).execute();
			break;
		case VODLIST_STEP_PARSING_SERIES_JSON2:
			if(mProgressBarEx == null)
			   showProgressDialog(null);
			// The movie_id is the series opened with OK, also when paging through its items.
			String reqVodSeriesCategoryURL2 = null;
            // Entering a series always requests page 1 of its items. Paging inside the series uses
            // mCurrPage.
            if(mseries_menudepth_change == 1)
              tmppage=1;
			else
			  tmppage = mCurrPage;

			reqVodSeriesCategoryURL2 = mPortalUrl
					+ "type=series"
					+ "&action=get_ordered_list"
					+ "&&movie_id=" + mcurseriesid + "&season_id=0&episode_id=0&row=0"
				    + "&category=" + mCategoryID
					+ "&fav=" + isFavorite() 
                    + "&sortby=" + mSortBy
					+ "&hd=0"
					+ "&not_ended=0"
					+ "&p=" + tmppage 
                    + "&JsHttpRequest=1-xml";
                Logs.e(reqVodSeriesCategoryURL2);
				
				mHeaderMap = ((StalkerApplication)getApplicationContext()).getHeaderMap(); 
                new HttpNetAsyc(mContext, reqVodSeriesCategoryURL2, mHeaderMap, new HttpCallback() {
				@Override
				public void response(Map<String, ?> map) {
					if(map != null) {
					String body = (String) map.get("BODY");
					Logs.e(body);
					boolean b = mVODListAdapter.setVODInfoListJson(body);
					if(b) {
					    // The series-level row and page are backed up before being reset to row 0,
					    // page 1. Doing this in the callback leaves the series position untouched
					    // if the item request fails.
					    if(mseries_menudepth_change==1) {
                          mbackupListIdx = mListIdx;
                          mListIdx=0;
                          mbackupPage = mCurrPage;
                          mCurrPage = 1;
					    } else {
					      if( arg1 == 1 )
						    mListIdx = mVODListAdapter.getCount() - 1;
					    }
                        mseries_menudepth_change = 0;
						mVODListAdapter.setCurrentPos(mListIdx);
								
						// The path shows the opened series' name instead of the sort title.
						mTvPath.setText(getString(R.string.display_path_series1, mCategoryName, mcurseriesname));
						mTvPageIdxMsg.setText(getString(R.string.display_current_page_msg, mCurrPage + "", mVODListAdapter.getMaxPageCnt() + "", mVODListAdapter.getTotalCnt() + ""));
						dismissProgressDialog();

						if(mCurrPage == 1)
							mTvLeftSidebar.setText(getString(R.string.vodlist_back));
						else
							mTvLeftSidebar.setText(getString(R.string.vodlist_prev_page));

						if( mCurrPage < mVODListAdapter.getMaxPageCnt() ) {
							mRightSidebarLayout.setVisibility(View.VISIBLE);
							}
                        else
                            mRightSidebarLayout.setVisibility(View.INVISIBLE);
                        // Depth 1 is set only here, after a successful item-level load.
                        mseries_menudepth = 1;
						setVodInformation();
						return;
						}
					}
                    mseries_menudepth_change = 0;
					dismissProgressDialog();
				}
			}).execute();
			break;
		case VODLIST_STEP_SET_VOD_URL:
			// The row is captured when the step runs, and the callback uses the same object to
			// build the player title.
			final VODInfo info = (VODInfo) mVODListAdapter.getItem(mListIdx);
			String reqVodUrl = null;

			// For series the chosen popup number goes in series=; for VOD that parameter is sent
			// empty.
			if(mCategoryvod==2)
			   reqVodUrl = mPortalUrl 
						+ "type=vod"
						+ "&action=create_link"
						+ "&cmd=" + info.getCmd()
						+ "&series=" + curseries_number
						+ "&forced_storage="
						+ "&disable_ad=0"
						+ "&JsHttpRequest=1-xml" ;
			else
			   reqVodUrl = mPortalUrl 
						+ "type=vod"
						+ "&action=create_link"
						+ "&cmd=" + info.getCmd()
						+ "&series="
						+ "&forced_storage="
						+ "&disable_ad=0"
						+ "&JsHttpRequest=1-xml" ;

			Logs.e(reqVodUrl);
			new HttpNetAsyc(mContext, reqVodUrl, mHeaderMap, new HttpCallback() {
				@Override
				public void response(Map<String, ?> map) {
					if(map != null) {
					String body = (String) map.get("BODY");	
					Logs.e(body);
						// The stream URL is taken from the body with Parsor. An empty body or an
						// empty result shows the not-found toast; a null response map shows
						// nothing.
						if(body.length() > 0) {
							String url = Parsor.getParsorHttpTempUrl(body);
							if(url.length() > 0) {
				                // The series player title joins series name, item name and number:
				                // series "A", item "B", number 2 gives "A B-2".
				                mcurserieschname=mcurseriesname+" "+info.getName() +"-"+curseries_number;
                                startPlayVod(url);
                                // After the player is started, a play log request is sent with no
                                // callback, so its result is ignored.
                                String logurl = mPortalUrl
	                                                   + "type=stb&action=log"
	                                                   +"&real_action=play"
                           						   +"&param=%5Bobject%20Object%5D&content_id=3&tmp_type=1&streamer_id=0&link_id=6&ch_id=3"
				                                       + "&JsHttpRequest=1-xml";
	                                       new HttpNetAsyc(mContext, logurl, mHeaderMap, null).execute();
                               return;
							}
						}
						Logs.showToast(mContext, getString(R.string.vodlist_not_found_vod_url));
					}	
				}
			}).execute();
			break;
		case VODLIST_STEP_SET_DEL_FAV:
			Logs.e("VODLIST_STEP_SET_DEL_FAV >> " + mReqFavStatus);
			String reqVodFavUrl = null;
			
			// Status 1 sends set_fav and status 0 sends del_fav for mReqFavNumber.
			if(mReqFavStatus == 1)
			reqVodFavUrl = mPortalUrl 
						+ "type=vod"
						+ "&action=set_fav"
						+ "&video_id=" + mReqFavNumber
						+ "&JsHttpRequest=1-xml" ;
			else
			reqVodFavUrl = mPortalUrl 
						+ "type=vod"
						+ "&action=del_fav"
						+ "&video_id=" + mReqFavNumber
						+ "&JsHttpRequest=1-xml" ;
			// Counted on each send. The first send makes it 1, which triggers one resend, and the
			// resend makes it 2, which applies the change.
			mReqFavCnt ++;
			Logs.d(reqVodFavUrl);
			new HttpNetAsyc(mContext, reqVodFavUrl, mHeaderMap, new HttpCallback() {
				@Override
				public void response(Map<String, ?> map) {
					if(map != null) {
					String body = (String) map.get("BODY");	
					Logs.e(body);
						// A body with js true runs the two-send cycle. When js is false the
						// callback returns without a toast. A parse error falls through to the
						// error toast.
						if(body.length() > 0) {
						try {
							JSONObject jsObj = new JSONObject(body);
							boolean ret = jsObj.getBoolean("js");
							Logs.d("VODLIST_STEP_SET_DEL_FAV => RETURN " + ret);
							if(ret) {
								// Below 2 the same request is resent after 200 ms via
								// mVodSetFavoriteRunnable, removing any pending resend first. At 2
								// the row's favorite flag flips, a toast reports the new state and
								// the request fields are cleared.
								if(mReqFavCnt  < 2) {
									Logs.e("Retry VODLIST SET_FAV >> " + mReqFavCnt);
									mVODHandler.removeCallbacks(mVodSetFavoriteRunnable);
									mVODHandler.postDelayed(mVodSetFavoriteRunnable, 200);
								} else {
									// The flip uses mListIdx at the moment the response arrives.
									mVODListAdapter.changeFavoriteStatus(mListIdx);
									dismissProgressDialog();
									int status = ((VODInfo) mVODListAdapter.getItem(mListIdx)).getFavorite();
									String id = ((VODInfo) mVODListAdapter.getItem(mListIdx)).getId();
									if(status == 0)
										Logs.showToast(mContext, R.string.menu_del_favorite);
									else
										Logs.showToast(mContext, R.string.menu_set_favorite);

									Logs.d("[" + mReqFavCnt + "] status : " + mReqFavStatus + " >> " + mReqFavNumber);
									Logs.d("ADD (" + status + ") " + id);
									mReqFavCnt = 0;
									mReqFavStatus = 0;
									mReqFavNumber = "";
								}
							}
							return;
						} catch (JSONException e) {
							e.printStackTrace();
							Logs.printException(e);
						}
						} else if(mReqFavStatus == 0) {
								if(mReqFavCnt  < 2) {
									Logs.e("Retry VODLIST DEL_FAV >> " + mReqFavCnt);
									mVODHandler.removeCallbacks(mVodSetFavoriteRunnable);
									mVODHandler.postDelayed(mVodSetFavoriteRunnable, 200);
								} else {
									mVODListAdapter.changeFavoriteStatus(mListIdx);
									dismissProgressDialog();
									int status = ((VODInfo) mVODListAdapter.getItem(mListIdx)).getFavorite();
									String id = ((VODInfo) mVODListAdapter.getItem(mListIdx)).getId();
									if(status == 0)
										Logs.showToast(mContext, R.string.menu_del_favorite);
									else
										Logs.showToast(mContext, R.string.menu_set_favorite);

									Logs.d("[" + mReqFavCnt + "] status : " + mReqFavStatus + " >> " + mReqFavNumber);
									Logs.d("DEL (" + status + ") " + id);
									mReqFavCnt = 0;
									mReqFavStatus = 0;
									mReqFavNumber = "";
								}
								return;
							}
					}
					// Reached for a null response, a JSON error, or an empty body while setting.
					Logs.showToast(mContext, R.string.tvlist_proc_favorite);
                    dismissProgressDialog();
				}
			}).execute();
			break;
		case VODLIST_STEP_SET_VOD_POSTER:
			// The poster of the row highlighted when the step runs is loaded, which after the
			// delay is where the highlight stopped.
			VODInfo _info = (VODInfo) mVODListAdapter.getItem(mListIdx);
			String _url = _info.getPosterlink();
			Logs.e(_url);
			
			new HttpNetAsyc_LoadImage(_url, 0, new HttpCallback_LoadImage() {
				@Override
				public void response(Bitmap bitmap, int reqCode) {
					// Without a bitmap the default poster is shown, so a failed load does not
					// leave the previous row's image.
					if(bitmap != null) {
						mIvPic.setImageBitmap(bitmap);
					}else{
						mIvPic.setImageResource(R.drawable.default_poster);
				   }
				}
			}).start();
			break;
		}
	}
	
	/**
	 * Holds the activity weakly so queued messages do not keep it reachable. A message that
	 * arrives after the activity is gone is dropped.
	 */
	private static class VODHandler extends Handler {
		private final WeakReference<VODListActivity> mActivity;

		public VODHandler(VODListActivity activity) {
			mActivity = new WeakReference<VODListActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			VODListActivity activity = mActivity.get();
			if(activity != null ) activity.handleMessage(msg);
		}
	}
	
	/**
	 * Posted on mVODHandler with a 200 ms delay to resend the favorite request during the two-send
	 * cycle.
	 */
	private Runnable mVodSetFavoriteRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_SET_DEL_FAV));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Posted on mHandler after POSTER_APPEAR_TIME; it only turns the delay into a poster step
	 * message.
	 */
	private Runnable mVodPosterRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_SET_VOD_POSTER));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Opens VODPlayerActivity with the window size, a title, the stream URL and the category type.
	 * The pending poster load is cancelled first.
	 */
	private void startPlayVod(String url) {

		int sw = getWindow().getDecorView().getWidth();
		int sh = getWindow().getDecorView().getHeight();
		
		mHandler.removeCallbacks(mVodPosterRunnable);
		
		VODInfo _info = (VODInfo) mVODListAdapter.getItem(mListIdx);
		Intent i = new Intent(VODListActivity.this, VODPlayerActivity.class);
		Logs.e("sw : " + sw + "sh : " + sh);
		i.putExtra("sw", sw);
		i.putExtra("sh", sh);
        // VOD items use the row name. Series use the title built when create_link succeeded.
        if(mCategoryvod== 1)
	      i.putExtra("name", _info.getName());
        else
          i.putExtra("name", mcurserieschname);
		i.putExtra("url",  url);
		i.putExtra("category_vod", mCategoryvod);
		startActivity(i);
	}

	/**
	 * Replaces any spinner already showing, so at most one is referenced at a time.
	 */
	private void showProgressDialog(String str) {
		if(mProgressBarEx != null) {
			mProgressBarEx.dismiss();
			mProgressBarEx = null;
		}
		mProgressBarEx = new ProgressBarEx(this, str);
		mProgressBarEx.show();
	}
	
	/**
	 * Safe to call twice. Nulling the field is what lets the next list step show a new spinner.
	 */
	private void dismissProgressDialog() {
		if(mProgressBarEx != null) {
			mProgressBarEx.dismiss();
			mProgressBarEx = null;
		}
	}
	
	/**
	 * Shows a single-choice list of vodlist_menu entries with mSortMenuIdx checked, so that value
	 * must be a position in that array. Each choice sets mSortBy to the matching sortby value and
	 * posts a VOD list load.
	 */
	private void openMenu() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        String[] list_array = mContext.getResources().getStringArray(R.array.vodlist_menu);
        Logs.e("Current Sort by "+ mSortBy + " >> " + mSortMenuIdx);

        // Sort choices 0-4 always reload, even when the sort is unchanged, and they keep the
        // current page and row. Choice 5 reloads only when favorites is not already active, from
        // page 1, row 0.
        ab.setSingleChoiceItems(list_array, mSortMenuIdx,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                                // which is the chosen position, compared with the Define sort
                                // constants, so those constants are positions in vodlist_menu.
                                switch(which) {
                                case Define.VODLIST_MENU_SORTBY_ADDED: {
                                 if(!mSortBy.equals("added"))
                                  mSortBy = "added";

                                 mSortMenuIdx=which;
 					             mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_JSON));
                                 break;
                                }
                                case Define.VODLIST_MENU_SORTBY_RATING: {
                                 if(!mSortBy.equals("rating"))
                                  mSortBy = "rating";

                                 mSortMenuIdx=which;
 					             mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_JSON));
                                 break;
                                }
                                case Define.VODLIST_MENU_SORTBY_NAME: {
                                 if(!mSortBy.equals("name"))
                                  mSortBy = "name";

                                 mSortMenuIdx=which;
 					             mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_JSON));
                                 break;
                                }
                                case Define.VODLIST_MENU_SORTBY_TOP: {
                                 if(!mSortBy.equals("top"))
                                  mSortBy = "top";

                                 mSortMenuIdx=which;
 					             mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_JSON));
                                 break;
                                }
                                case Define.VODLIST_MENU_SORTBY_LAST_ENDED: {
                                 if(!mSortBy.equals("last_ended"))
                                  mSortBy = "last_ended";

                                 mSortMenuIdx=which;
 					             mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_JSON));
                                 break;
                                }
                                // Favorites are shown sorted by name. Choosing favorites again
                                // while already in that mode closes the menu without reloading.
                                case Define.VODLIST_MENU_SORTBY_FAV: {
				                 if(mSortMenuIdx != Define.VODLIST_MENU_SORTBY_FAV)
			                     {
				                  mSortMenuIdx=which;
								  mSortBy = "name";
								  mListIdx = 0; mCurrPage = 1;
					              mVODHandler.sendMessage(Message.obtain(mVODHandler, VODLIST_STEP_PARSING_JSON));
							     }
                                 break;
                                }
                               }						    	
                               // The dialog closes after any choice, including the favorites
                               // choice that causes no reload.
                               dialog.dismiss();                        
             }                   

        });

        ab.setTitle(getString(R.string.menu_title));
        ab.show();
	}
	
	/**
	 * Returns an empty string for any mSortMenuIdx outside 0..5.
	 */
	private String getPathTitle() {
		// Label for the current sort, shown after the category name in the path of the VOD and
		// series-level lists.
		String ret = "";
		switch (mSortMenuIdx) {
		case Define.VODLIST_MENU_SORTBY_ADDED:
			ret = getString(R.string.sort_title_added);
			break;
		case Define.VODLIST_MENU_SORTBY_RATING:
			ret = getString(R.string.sort_title_rating);
			break;
		case Define.VODLIST_MENU_SORTBY_NAME:
			ret = getString(R.string.sort_title_name);
			break;
		case Define.VODLIST_MENU_SORTBY_TOP:
			ret = getString(R.string.sort_title_top);
			break;
		case Define.VODLIST_MENU_SORTBY_LAST_ENDED:
			ret = getString(R.string.sort_title_last_ended);
			break;
		case Define.VODLIST_MENU_SORTBY_FAV:
			ret = getString(R.string.sort_title_fav);
			break;
		}
		return ret;
	}

	/**
	 * Value of fav= in list requests: 1 in favorites mode, 0 otherwise.
	 */
	private int isFavorite() {
		if(mSortMenuIdx == Define.VODLIST_MENU_SORTBY_FAV) return 1;
		return 0;
	}
}
