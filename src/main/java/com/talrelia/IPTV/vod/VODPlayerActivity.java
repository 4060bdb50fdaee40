/*
 * Plays one video-on-demand title full screen with either ExoPlayer or LibVLC, and drives an
 * on-screen info bar showing elapsed time, duration, progress and track icons. onCreate reads the
 * intent and builds views for the globally preferred engine. startPlayVod then picks the engine
 * for this title from saved settings and either switches engines through changePlayer or restarts
 * the current one. Remote keys in dispatchKeyEvent seek, pause, resume and open track or player
 * dialogs; repeated seek steps are gathered in gototime and applied later through TVHandler.
 * curchplayertype decides on every path whether player or mMediaPlayer and mLibVLC are used, so it
 * must match the engine actually built.
 */
package com.talrelia.IPTV.vod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil.DecoderQueryException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.talrelia.IPTV.R;
import com.talrelia.IPTV.define.Define;
import com.talrelia.IPTV.define.PlayerSetting;
import com.talrelia.IPTV.dialog.CurrentChPlayerSettingDialogFragment;
import com.talrelia.IPTV.dialog.InfoDialogFragment;
import com.talrelia.IPTV.service.StalkerApplication;
import com.talrelia.IPTV.tv.TVPlayerPosition;
import com.talrelia.IPTV.util.ExoEventLogger;
import com.talrelia.IPTV.util.ExoTrackSelectionHelper;
import com.talrelia.IPTV.util.Logp;
import com.talrelia.IPTV.util.Logs;
import com.talrelia.IPTV.util.Prefer;
import com.talrelia.IPTV.util.VlcTrackSelectionHelper;

import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

@SuppressWarnings("deprecation")
public class VODPlayerActivity extends AppCompatActivity implements IVLCVout.OnNewVideoLayoutListener, CurrentChPlayerSettingDialogFragment.OnDialogDismissed
{
	private static final String TAG = VODPlayerActivity.class.getSimpleName();

	/**
	 * Layout modes read by changeMediaPlayerLayout and updateVideoSurfaces through CURRENT_SIZE.
	 * This class never assigns CURRENT_SIZE after its initializer, so every layout pass takes the
	 * best-fit branch.
	 */
	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FIT_SCREEN = 1;
	private static final int SURFACE_FILL = 2;
	private static final int SURFACE_16_9 = 3;
	private static final int SURFACE_4_3 = 4;
	private static final int SURFACE_ORIGINAL = 5;
	
	private Context mContext;
	/**
	 * Created on the main thread with the activity, so runnables posted here (info bar hide,
	 * delayed seek) run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Receives messages from the timer thread, key handling and the dialog callback, and runs them
	 * on the main thread through handleMessage.
	 */
	private final TVHandler mTVHandler = new TVHandler(this);	
	
	/**
	 * Cleared by every vlc_playstart and set once VLC reports full buffering in software decoding,
	 * so the black surface background is cleared only once per start.
	 */
	private boolean bbuffering_finish = false;
	/**
	 * Milliseconds the info bar stays up after it is shown or after the last seek step, before
	 * mDisappearOsdRunnable hides it.
	 */
	private static final int KEY_OSD_APPEAR_TIME = 5000;
	/**
	 * Delay in milliseconds between the last seek step and the actual seek. Each step re-posts the
	 * runnable, so quick repeated presses end in a single seek to the summed target.
	 */
	private static final int KEY_OSD_GOTO_TIME = 1000;
	private static int CURRENT_SIZE = SURFACE_BEST_FIT;	
	
	private LinearLayout mOsdLayout;
	private TextView mTvOsdChannelInfo;
	private ProgressBar mplayprogressbar;
	private ImageView mjumpicon;
	private TextView mplaytime, mendtime;	
	private ImageView mSubtitleIcon, mSoundIcon, mCodecIcon, mResolutionIcon;
	private ImageView mcodecbtn;
	private TextView mcodecstr;
	
	/**
	 * URL of the title in play; startPlayVod, onResume, the VLC end-of-media restart and the Exo
	 * error retry all replay this value.
	 */
	private String mcurplayurl;
	private String mcurplayname;		
	/**
	 * The timer task and daemon timer post a progress refresh every second; onDestroy cancels
	 * both.
	 */
	private TimerTask mTask;
	private Timer mTimer;	
	/**
	 * Category value from the intent, used as the key for per-title player settings and handed to
	 * the player-type dialog.
	 */
	private int mCategoryvod = 0;
	/**
	 * Initial VLC window size from the intent, defaulting to 1280 by 720.
	 */
	private int msw;
	private int msh;
	
	private int video_rendererindex, audio_rendererindex, subtitle_rendererindex;
	/**
	 * True while the info bar is shown; seek-step keys do nothing while it is false.
	 */
	private boolean bisinfo;
	/**
	 * When true, timer ticks send no progress message. hideInfobar sets it and showInfobar clears
	 * it, so the progress bar updates only while visible.
	 */
	private boolean bisStop;
	/**
	 * Pending seek target in milliseconds. Zero means no seek is pending, so the next seek step
	 * starts from the current playback position.
	 */
	private long gototime;	
	
	/**
	 * Set when playback really starts (Exo READY or VLC Playing) and toggled by pause and resume
	 * messages; seek steps are ignored while it is false.
	 */
	private boolean bisplaystart;
		
	/**
	 * Set by onPause and cleared by onResume, which uses it to tell a real resume from the first
	 * resume after onCreate.
	 */
	private boolean mPause;
	
	private SimpleExoPlayerView simpleExoPlayerView;
	private ExoTrackSelectionHelper trackSelectionHelper;
	private DefaultTrackSelector trackSelector;
	/**
	 * Last track group array checked for unsupported tracks, so the warning toasts appear once per
	 * new set of tracks rather than on every track event.
	 */
	private TrackGroupArray lastSeenTrackGroupArray;	
	private SimpleExoPlayer player;	
	
	private int mtest;
	
	/**
	 * Built in initValues and dismissed when VLC reports that playback has started.
	 */
	private InfoDialogFragment minfodialog = null;	
	
	/**
	 * Installed as the process-wide cookie handler when the Exo path is set up; it accepts cookies
	 * only from the server that sent them.
	 */
	private static final CookieManager DEFAULT_COOKIE_MANAGER;
	static 
	{
		DEFAULT_COOKIE_MANAGER = new CookieManager();
		DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	// For ads loading.
	private AdsLoader adsLoader;
	private Uri loadedAdTagUri;

	/**
	 * Data source factory for media data, built with the shared bandwidth meter so downloads feed
	 * the adaptive track selection.
	 */
	private DataSource.Factory mediaDataSourceFactory;
	/**
	 * Handler passed to every media source so source events reach eventLogger on the main thread;
	 * created lazily on the Exo paths.
	 */
	private Handler mainHandler;
	/**
	 * Set by onPlayerError and cleared at the end of each initializePlayer call.
	 */
	private boolean inErrorState;
	/**
	 * Static, so bandwidth estimates carry over between player instances and between activities.
	 */
	private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
	
	/**
	 * Active engine: EXO means the player field is in use, and any other value (VLC_HW or VLC_SW)
	 * means mMediaPlayer and mLibVLC are.
	 */
	private int curchplayertype;	
	/**
	 * Saved player types for titles of this portal and category, looked up by title name in
	 * startPlayVod; may be null.
	 */
	private ArrayList<PlayerSetting> curchplayerlist;
	private ExoEventLogger eventLogger;
	
	/********** VLC PLAYER **********/
	private final Handler mVlcHandler = new Handler();
	/**
	 * Added to the video frame by vlc_playstart and removed in onStop and changePlayer before the
	 * VLC player is released.
	 */
	private View.OnLayoutChangeListener mOnLayoutChangeListener = null; //vlc player view
	private LibVLC mLibVLC = null; 
	private MediaPlayer mMediaPlayer = null;
	private VlcTrackSelectionHelper mvlctrackselectionhelper;	
	
	private FrameLayout mVideoSurfaceFrame = null;
	private SurfaceView mVideoSurface = null;
	private SurfaceView mSubtitlesSurface = null;
	private View mVideoView = null; //Equivalent to mVideoSurface but different class.
						
	/**
	 * Video geometry last reported by VLC through onNewVideoLayout and read by
	 * updateVideoSurfaces; all stay zero until VLC reports a layout.
	 */
	private int mVideoHeight = 0;
	private int mVideoWidth = 0;
	private int mVideoVisibleHeight = 0;
	private int mVideoVisibleWidth = 0;
	private int mVideoSarNum = 0;
	private int mVideoSarDen = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Full screen is requested before the content view is set, so the first layout already has
		// no status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_vod_player);
		// Dropping the window background leaves only the player views and OSD to draw behind the
		// video.
		getWindow().setBackgroundDrawable(null);
				
		//init
		initValues();
		// initViews reads msw and msh loaded by initValues, and startPlayVod needs the URL, name
		// and player list it loaded, so this order is required.
		initViews();		
		
		// Time and date broadcasts are registered, but onReceive acts only on the
		// close-system-dialogs action.
		final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);	
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mBroadcastReceiver, filter, null, null);
        
        // initViews built the globally preferred engine; startPlayVod may switch it at once if
        // this title has its own saved type.
        startPlayVod(mcurplayurl);
	}	
	
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) 
            {
                String reason = intent.getStringExtra("reason");
                // Any non-null reason closes the player, not only the two named ones, which only
                // change the log text.
                if (reason != null) 
                {
                    if (reason.equals("homekey")) 
                    {
                        Logs.d("Vod Player >>> Home Clcik Event");
                    } else if (reason.equals("recentapps")) 
                    {
                        Logs.d("Vod Player >>> Home Long Press Event");
                    }
                    finish();
                }
            }
        }
    };
    
    @Override
    public void onDialogDismissed(String which, int newplayertype) {
    	Logs.e("onDialogDismissed : " + which + ", type : " + newplayertype);
    	if ("save".equals(which) ) {
        	//Change channel's player setting
        	curchplayerlist = Prefer.getCurrentChPlayerType(this, Prefer.getActivePortalIdx(this),
        			mCategoryvod);
        	
        	Logs.e("onDialogDismissed > series ? " + mCategoryvod + " current : " + curchplayertype +
        			" ==> next : " + newplayertype);
        	
        	if (curchplayerlist != null) {
        		Logs.e("onDialogDismissed - curchplayerlist count : " + curchplayerlist.size());
        		for(int i = 0; i < curchplayerlist.size(); i++) {
        			Logs.e("[" + i +"] channel name : " + curchplayerlist.get(i).getChname());
        		}
        	}
        	//Apply next player type to current channel
        	mTVHandler.sendMessage(Message.obtain(mTVHandler, VODLIST_CHANGE_VOD));
        }
    }
    
	//handler 
	private static final int VODLIST_UPDATE_PLAYTIME_PROGRESSBAR = 7;
	/**
	 * Message codes for handleMessage: progress refresh from the timer, pending seek from
	 * mGotoPlaytimeRunnable, restart from the player dialog, and pause or resume from keys.
	 */
	private static final int VODLIST_SEEK_TIME = 8;
	private static final int VODLIST_CHANGE_VOD = 10;
	private static final int VODLIST_STEP_PAUSE_TV = 11;
	private static final int VODLIST_STEP_RESUME_TV = 12;
	
	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
	 * that arrive after it is collected are dropped.
	 */
	private static class TVHandler extends Handler 
	{
		private final WeakReference<VODPlayerActivity> mActivity;

		public TVHandler(VODPlayerActivity activity) { mActivity = new WeakReference<>(activity); }

		@Override
		public void handleMessage(Message msg)
		{
			VODPlayerActivity activity = mActivity.get();
			if (activity != null)
			{
				activity.handleMessage(msg);
			}
		}
	}
	
	/**
	 * Runs on the main thread. Each case picks ExoPlayer or VLC from curchplayertype.
	 */
	private void handleMessage(Message msg)
	{	
		switch (msg.what) 
		{
		// The timer keeps ticking while an engine is torn down and rebuilt, so a refresh with no
		// live player is skipped.
		case VODLIST_UPDATE_PLAYTIME_PROGRESSBAR:
			if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO) {
				if(player == null) break;
			}else {
				if(mMediaPlayer == null) break;
			}
			String s1 = "00:00:00";
			if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO) {
				// Position in milliseconds is shown as text and set on the bar in seconds,
				// matching the max that showInfobar set from the duration. Example: a position of
				// 95,500 ms shows "00:01:35" and sets progress 95.
				if(( (player.getCurrentPosition()) ) >= 0)	s1 = longtotimeString( (player.getCurrentPosition()) );				
				mplaytime.setText(s1);
				if( (player.getDuration()) > 0) mplayprogressbar.setProgress((int) player.getCurrentPosition() / 1000);
				break;
			}else {
				if( ( (mMediaPlayer.getTime()) ) >= 0)	s1 = longtotimeString( (mMediaPlayer.getTime()) );				
				mplaytime.setText(s1);
				if( ( (mMediaPlayer.getLength()) ) > 0) mplayprogressbar.setProgress((int) mMediaPlayer.getTime() / 1000);
				break;
			}						
		// Applies the summed seek target, then zeroes gototime so the next seek step starts again
		// from the live position.
		case VODLIST_SEEK_TIME:			
			if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO) player.seekTo(gototime);
			else mMediaPlayer.setTime(gototime);
			gototime=0;			
			break;
		case VODLIST_CHANGE_VOD:
			Logs.e("VOD URL : " + mcurplayurl);
			startPlayVod(mcurplayurl);
			break;
		// Clearing bisplaystart makes seek steps do nothing while paused.
		case VODLIST_STEP_PAUSE_TV:
			if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO) {
				Logp.e(TAG, "Pause Exo player ");
				player.setPlayWhenReady(false);
			}else {
				Logp.e(TAG, "Pause Vlc player ");
				mMediaPlayer.pause();				
			}
			if(bisplaystart){
				Logp.e(TAG, "Player set FALSE");
				bisplaystart = false;
			}
			break;
		// Setting bisplaystart again re-enables seek steps after resuming.
		case VODLIST_STEP_RESUME_TV:
			if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO) {
				Logp.e(TAG, "Resume Exo player ");
				player.setPlayWhenReady(true);
			}else {
				Logp.e(TAG, "Resume Vlc player ");
				mMediaPlayer.play();				
			}
			if(!bisplaystart){
				Logp.e(TAG, "Player set TRUE");
				bisplaystart = true;
			}
			break;
		default:
			break;
		}			
	}	
	
	/**
	 * For Exo, playing means a player exists, is neither ended nor idle, and has playWhenReady
	 * set, so buffering with playWhenReady counts as playing. For VLC it asks the media player
	 * directly.
	 */
	private boolean isPlaying() {
		if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO ) return !(player == null || player.getPlaybackState() == Player.STATE_ENDED || player.getPlaybackState() == Player.STATE_IDLE || !player.getPlayWhenReady());
		else return mMediaPlayer.isPlaying();
	}	
	
	@Override
	protected void onResume()
	{
		Logs.msg();
		// onCreate has already started playback, and mPause is false on the first resume, so no
		// second start happens then.
		if(mPause){		
			mPause = false;
			// A player released on pause, stop or a new intent is built again and the title
			// played from the start. changePlayer(EXO, ...) builds VLC afresh; there is no ExoPlayer
			// to tear down then.
			if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO && player == null) startPlayVod(mcurplayurl);
			else if(curchplayertype != Define.CURRENT_CH_PLAYER_TYPE_EXO && mMediaPlayer == null) changePlayer(Define.CURRENT_CH_PLAYER_TYPE_EXO, curchplayertype);
		}
		super.onResume();
	}	
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The old player is released and the new intent's title taken; onResume, which follows,
		// builds the player again and plays it.
		if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO) releasePlayer();
		else
		{
			mvlctrackselectionhelper = null;
			mMediaPlayer.release();
			mLibVLC.release();
			mMediaPlayer = null;
			mLibVLC = null;
		}
		setIntent(intent);
		// Android pauses the activity before delivering onNewIntent, so mPause is already set and
		// the following onResume replays this new URL.
		mcurplayurl = intent.getStringExtra("url");
		mcurplayname = intent.getStringExtra("name");
		mTvOsdChannelInfo.setText(mcurplayname);
	}

	@Override
	protected void onStop()
	{
		Logs.msg();
		super.onStop();		
		if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO)
		{
			if (Util.SDK_INT > 23) 
			{
				releasePlayer();
			}
		}else //vlc player
		{
			if (mOnLayoutChangeListener != null)
			{
				// The layout listener is removed first because vlc_playstart adds it again when
				// VLC is rebuilt.
				mVideoSurfaceFrame
						.removeOnLayoutChangeListener(mOnLayoutChangeListener);
				mOnLayoutChangeListener = null;
			}	
			Logs.e("vlc media player stop");
			mvlctrackselectionhelper = null;
			// Stop, detach the surfaces, then release the media player before the LibVLC instance
			// it was created from.
			mMediaPlayer.stop();
			mMediaPlayer.getVLCVout().detachViews();
			mMediaPlayer.release();
			mLibVLC.release();
			mMediaPlayer = null;
			mLibVLC = null;
		}				
	}	

	@Override
	protected void onPause()
	{
		Logs.msg();
		mPause = true;
		super.onPause();
		if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO)
		{
			if (Util.SDK_INT <= 23) 
			{
				releasePlayer();
			}
		}
	}	

	@Override
	protected void onDestroy()
	{
		Logs.msg();		
		// Cancelling the task and timer ends the one-second progress messages before the engine
		// goes away.
		mTask.cancel();
		mTimer.cancel();	
		
		if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO) 
		{
			releasePlayer();			
		}
		else if(mMediaPlayer != null) // onStop has released VLC already
		{
			Logs.e("vlc media player release");
			mvlctrackselectionhelper = null;
			mMediaPlayer.release();
			mLibVLC.release();
		}
		// Pending hide and seek runnables are removed so neither runs against a destroyed
		// activity.
		mHandler.removeCallbacks(mGotoPlaytimeRunnable);
		mHandler.removeCallbacks(mDisappearOsdRunnable);
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}	
	
	@Override
	protected void onRestart() 
	{
		super.onRestart();
	}	

	private void initValues()
	{
		mContext = this;
		bisplaystart = false;
		// -1 marks "no renderer of this type" for the Exo track dialogs and info icons.
		video_rendererindex = audio_rendererindex = subtitle_rendererindex = -1;
		
		Intent intent = getIntent();
		msw = intent.getIntExtra("sw", 1280);
		msh = intent.getIntExtra("sh", 720);
		mcurplayurl = intent.getStringExtra("url");
		mcurplayname = intent.getStringExtra("name");
		mCategoryvod = intent.getIntExtra("category_vod", 0);

		// Runs on the timer's own thread, so it only posts a message; the UI work happens in
		// handleMessage on the main thread.
		mTask = new TimerTask() {
			public void run() {
				if(!bisStop) mTVHandler.sendMessage(Message.obtain(mTVHandler, VODLIST_UPDATE_PLAYTIME_PROGRESSBAR));				
			}
		};		
		// A daemon timer thread does not keep the process alive on its own.
		mTimer = new Timer(true);
		minfodialog = InfoDialogFragment.newInstance(R.drawable.ico_info, "Info", getResources().getString(R.string.change_codec));
		// Progress updates start paused; showInfobar, called at the end of startPlayVod, turns
		// them on.
		bisStop = true;
		bisinfo = false;
		// First tick at once, then every 1000 ms.
		mTimer.schedule(mTask, 0, 1000L);
		// May return null; startPlayVod then falls back to the global defaults.
		curchplayerlist = Prefer.getCurrentChPlayerType(this, Prefer.getActivePortalIdx(this), mCategoryvod);
	}

	private void initViews() {
	    
	    mcodecstr = findViewById(R.id.codecstr);
	    mcodecbtn = findViewById(R.id.codecbtn);

        mOsdLayout = findViewById(R.id.vodosd_layout);
        mTvOsdChannelInfo = findViewById(R.id.vodosd_channel_info);
        mplayprogressbar = findViewById(R.id.seekbar);
        mplaytime = findViewById(R.id.playtime);
        mendtime = findViewById(R.id.endtime);
        mjumpicon = findViewById(R.id.jumpicon);
        mSubtitleIcon = findViewById(R.id.info_subtitle);
        mSoundIcon = findViewById(R.id.info_sound);
        mCodecIcon = findViewById(R.id.info_codec);
        mResolutionIcon = findViewById(R.id.info_resolution);

	    mcodecstr.setText("Change Player(anti-freezing)");
	    // Player setting EXO starts ExoPlayer. Anything else starts VLC, which is marked as VLC_HW
	    // here even when software decoding is preferred.
	    int player_settings = Prefer.getPlayerSettingType(this);
	    
		// ExoPlayer setup: frame sized to full, data source factory built, cookie handler
		// installed and the player view created. The player itself is created later by
		// initializePlayer.
		if(player_settings == Define.PLAYER_SETTING_TYPE_EXO) {
			curchplayertype = Define.CURRENT_CH_PLAYER_TYPE_EXO;
			mVideoSurfaceFrame = findViewById(R.id.vodplayer_layout);
			TVPlayerPosition.getInstance().changePlayerSize(this, TVPlayerPosition.SIZE_FULL, mVideoSurfaceFrame);
			mediaDataSourceFactory = buildDataSourceFactory(true);
		    mainHandler = new Handler();
		    // The cookie handler is process-wide, so it is replaced only when another one is set.
		    if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
		      CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
		    }
		    
		    // The view is inserted at index 0 of the frame so the OSD children stay drawn above
		    // it.
		    if (simpleExoPlayerView == null) {
		        simpleExoPlayerView = new SimpleExoPlayerView(this);
		        addViewPlayerLayout(simpleExoPlayerView);
		        // ExoPlayer's own controller is hidden whenever it appears, so only this
		        // activity's info bar is shown.
		        simpleExoPlayerView.setControllerVisibilityListener(new PlaybackControlView.VisibilityListener() {
					@Override
					public void onVisibilityChange(int visibility) {
						if (visibility == View.VISIBLE) {
				            simpleExoPlayerView.hideController();
				        }
					}            
		        });
		    }
		}
		
		else { //vlc player
			// VLC setup: a LibVLC instance with no extra options, a media player, and surfaces
			// inflated from view stubs.
			curchplayertype = Define.CURRENT_CH_PLAYER_TYPE_VLC_HW;
			final ArrayList<String> args = new ArrayList<>();
			mLibVLC = new LibVLC(this, args);
			mLibVLC.setUserAgent("Lavf53.32.100", "http");
			mMediaPlayer = new MediaPlayer(mLibVLC);

			mvlctrackselectionhelper = new VlcTrackSelectionHelper();
			mVideoSurfaceFrame = findViewById(R.id.vodplayer_layout);
			TVPlayerPosition.getInstance().changePlayerSize(this, TVPlayerPosition.SIZE_FULL, mVideoSurfaceFrame);

			// A ViewStub can be inflated only once, so these surfaces are kept and reused;
			// changePlayer inflates them only when mVideoSurface is still null.
			final ViewStub stub = findViewById(R.id.surface_stub);
			mVideoSurface = (SurfaceView) stub.inflate();
			final ViewStub subtitlesSurfaceStub = findViewById(R.id.subtitles_surface_stub);
			mSubtitlesSurface = (SurfaceView) subtitlesSurfaceStub.inflate();
			// The subtitle surface sits above the video surface and is translucent, so only
			// subtitle pixels cover the picture.
			mSubtitlesSurface.setZOrderMediaOverlay(true);
			mSubtitlesSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);

			mVideoView = mVideoSurface;
			
			final IVLCVout vlcVout = mMediaPlayer.getVLCVout();
			if (mVideoSurface != null) {
				vlcVout.setWindowSize(msw, msh);
				vlcVout.setVideoView(mVideoSurface);
				if (mSubtitlesSurface != null)
					vlcVout.setSubtitlesView(mSubtitlesSurface);
			} else 
			{
				finish();
			}
			// Passing this as the listener routes VLC's video size reports to onNewVideoLayout.
			vlcVout.attachViews(this);
			// libvlc events are forwarded to onEventNative, which handles buffering, start and end
			// of media.
			mMediaPlayer.setEventListener(new MediaPlayer.EventListener() {
				@Override
				public void onEvent(MediaPlayer.Event event) {
					onEventNative(event);
				}
			});
		}				
	}	
	
	private void changePlayer(int curplayertype, int newplayertype) {
		
		Logs.e("changePlayer");
		// Pending seek and hide runnables would act on the engine being torn down, so they are
		// cancelled first.
		mHandler.removeCallbacks(mGotoPlaytimeRunnable);
		mHandler.removeCallbacks(mDisappearOsdRunnable);		
		
		if(curplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO)
		{
			Logs.e("exo player release");
			releasePlayer();
			releaseAdsLoader();
			// The Exo view is removed and nulled so a new one is created when ExoPlayer is chosen
			// again.
			mVideoSurfaceFrame.removeView(simpleExoPlayerView);
		    simpleExoPlayerView = null;
		}else //vlc player
		{
			Logs.e("vlc media player release");
			if (mOnLayoutChangeListener != null)
			{
				mVideoSurfaceFrame.removeOnLayoutChangeListener(mOnLayoutChangeListener);
				mOnLayoutChangeListener = null;
			}	
			Logs.e("vlc media player stop");
			mMediaPlayer.stop();
			mMediaPlayer.getVLCVout().detachViews();
			mMediaPlayer.release();
			mLibVLC.release();
			mMediaPlayer = null;
			mLibVLC = null;			
			mvlctrackselectionhelper = null;
			// The VLC surfaces are only hidden, not removed, because their stubs cannot be
			// inflated again; a later switch back to VLC shows them again.
			mVideoSurface.setVisibility(View.GONE);
			mSubtitlesSurface.setVisibility(View.GONE);
		}		
		
		// Here curplayertype EXO means moving from Exo to VLC, and any other value means moving from
		// VLC to Exo.
		if(curplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO) //=> vlc player
		{
			final ArrayList<String> args = new ArrayList<>();
			mLibVLC = new LibVLC(this, args);
			mLibVLC.setUserAgent("Lavf53.32.100", "http");
			mMediaPlayer = new MediaPlayer(mLibVLC);

			mvlctrackselectionhelper = new VlcTrackSelectionHelper();
			if(mVideoSurface == null) { //change player exo ==> vlc 
				final ViewStub stub = findViewById(R.id.surface_stub);
				mVideoSurface = (SurfaceView) stub.inflate();
				final ViewStub subtitlesSurfaceStub = findViewById(R.id.subtitles_surface_stub);
				mSubtitlesSurface = (SurfaceView) subtitlesSurfaceStub.inflate();
				mSubtitlesSurface.setZOrderMediaOverlay(true);
				mSubtitlesSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);

				mVideoView = mVideoSurface;
			}else {
				mVideoSurface.setVisibility(View.VISIBLE);
				mSubtitlesSurface.setVisibility(View.VISIBLE);
			}
			// After a switch, the frame uses SIZE_FULL_EX and the VLC window takes the preview
			// size from TVPlayerPosition instead of msw and msh.
			TVPlayerPosition.getInstance().changePlayerSize(mContext, TVPlayerPosition.SIZE_FULL_EX, mVideoSurfaceFrame);
			final IVLCVout vlcVout = mMediaPlayer.getVLCVout();
			if (mVideoSurface != null) {
				vlcVout.setWindowSize(TVPlayerPosition.getInstance().getPreviewWidth(), TVPlayerPosition.getInstance().getPreviewHeight());
				vlcVout.setVideoView(mVideoSurface);
				if (mSubtitlesSurface != null)
					vlcVout.setSubtitlesView(mSubtitlesSurface);
			} else 
			{
				finish();
			}
			vlcVout.attachViews(this);
			mMediaPlayer.setEventListener(new MediaPlayer.EventListener() {
				@Override
				public void onEvent(MediaPlayer.Event event) {
					onEventNative(event);
				}
			});
			// newplayertype is passed on so the new Media uses the hardware or software decoding
			// this title asks for.
			vlc_playstart(mcurplayurl, newplayertype);				
		}else {
			mediaDataSourceFactory = buildDataSourceFactory(true);
		    // mainHandler is null if the activity first started in VLC mode.
		    if(mainHandler == null) mainHandler = new Handler();
		    if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
		      CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
		    }
		    
		    if (simpleExoPlayerView == null) {
		        simpleExoPlayerView = new SimpleExoPlayerView(this);
		        addViewPlayerLayout(simpleExoPlayerView);
		        simpleExoPlayerView.setControllerVisibilityListener(new PlaybackControlView.VisibilityListener() {
					@Override
					public void onVisibilityChange(int visibility) {
						if (visibility == View.VISIBLE) {
				            simpleExoPlayerView.hideController();
				        }
					}            
		        });
		    }
		    // releasePlayer left player null, or it never existed, so initializePlayer creates a
		    // new ExoPlayer here.
		    initializePlayer(mcurplayurl);		    
		}
	}
	
	private void vlc_playstart(String url, int playertype)
	{
		Logs.e("vlc_playstart - type : " + playertype);
		final Media media = new Media(mLibVLC, Uri.parse(url));
		// VLC_HW forces hardware decoding and VLC_SW forces software decoding. Any other type
		// falls back to the saved codec preference.
		if(playertype == Define.CURRENT_CH_PLAYER_TYPE_VLC_HW) {
			media.setHWDecoderEnabled(true, true);
		}else if(playertype == Define.CURRENT_CH_PLAYER_TYPE_VLC_SW) {
			media.setHWDecoderEnabled(false, false);
		}else {			
			if(Prefer.getCodectype(this) == Define.CODEC_TYPE_SW) media.setHWDecoderEnabled(false, false);
			else media.setHWDecoderEnabled(true, true);
		}		
		// The media player is given the Media, and this method's own reference to it is released.
		mMediaPlayer.setMedia(media);		
		media.release();		
		bbuffering_finish = false;
		
		// In software decoding the surface is painted black until onEventNative sees buffering
		// reach 100 and clears it.
		if(Prefer.getCodectype(this) == Define.CODEC_TYPE_SW || playertype == Define.CURRENT_CH_PLAYER_TYPE_VLC_SW) {
			mVideoSurface.setBackgroundColor(Color.BLACK);
		}
		
		// Stopping before play makes every call restart from the beginning, even when a title is
		// already playing.
		mMediaPlayer.stop();
		mMediaPlayer.play();

		if (mOnLayoutChangeListener == null)
		{
			mOnLayoutChangeListener = new View.OnLayoutChangeListener()
			{				
				private final Runnable mRunnable = new Runnable()
				{
					@Override
					public void run()
					{
					}
				};

				@Override
				public void onLayoutChange(View v, int left, int top, int right,
						int bottom, int oldLeft, int oldTop, int oldRight,
						int oldBottom)
				{
					if (left != oldLeft || top != oldTop
							|| right != oldRight || bottom != oldBottom)
					{
						mHandler.removeCallbacks(mRunnable);
						mHandler.post(mRunnable);
					}
				}
			};
		}
		// Removed again in onStop and changePlayer.
		mVideoSurfaceFrame
				.addOnLayoutChangeListener(mOnLayoutChangeListener);
	}
	
	private void changeMediaPlayerLayout(int displayW, int displayH) {
		// Sets VLC's own scale and aspect ratio for the current mode; updateVideoSurfaces calls it
		// when no video size is known yet.
		Logs.e("changeMediaPlayerLayout");
		  /* Change the video placement using MediaPlayer API */
		switch (CURRENT_SIZE)
		{
		// A null aspect ratio with scale 0 lets VLC fit the whole picture inside the window.
		case SURFACE_BEST_FIT:
			Logs.e("best fit start");
			mMediaPlayer.setAspectRatio(null);
			mMediaPlayer.setScale(0);
			Logs.e("best fit finish");
			break;
		case SURFACE_FIT_SCREEN:
		case SURFACE_FILL:
		{
			Media.VideoTrack vtrack = mMediaPlayer.getCurrentVideoTrack();
			if (vtrack == null)
				return;
			// Rotated orientations swap width and height before the ratios are compared.
			final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
					|| vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
			if (CURRENT_SIZE == SURFACE_FIT_SCREEN)
			{
				int videoW = vtrack.width;
				int videoH = vtrack.height;

				if (videoSwapped)
				{
					int swap = videoW;
					videoW = videoH;
					videoH = swap;
				}
				// Non-square pixels widen the width in integer math. Example: 720x576 with SAR
				// 16:15 gives a width of 768.
				if (vtrack.sarNum != vtrack.sarDen)
					videoW = videoW * vtrack.sarNum / vtrack.sarDen;

				float ar = videoW / (float) videoH;
				float dar = displayW / (float) displayH;

				float scale;
				// Fit screen fills the display along one axis and crops the other. Example: a
				// 1920x1080 display (ratio 1.78) with a 768x576 picture (1.33) takes the
				// horizontal branch, scale 2.5, so 1440 rows are scaled and the overflow is
				// cropped.
				if (dar >= ar)
					scale = displayW / (float) videoW; /* horizontal */
				else
					scale = displayH / (float) videoH; /* vertical */
				mMediaPlayer.setScale(scale);
				mMediaPlayer.setAspectRatio(null);
			} else
			{
				// Fill stretches the picture to the display's own ratio, with axes swapped for
				// rotated video.
				mMediaPlayer.setScale(0);
				mMediaPlayer
						.setAspectRatio(!videoSwapped ? "" + displayW + ":"
								+ displayH : "" + displayH + ":" + displayW);
			}
			break;
		}
		case SURFACE_16_9:
			mMediaPlayer.setAspectRatio("16:9");
			mMediaPlayer.setScale(0);
			break;
		case SURFACE_4_3:
			mMediaPlayer.setAspectRatio("4:3");
			mMediaPlayer.setScale(0);
			break;
		// Scale 1 shows the video at its native pixel size.
		case SURFACE_ORIGINAL:
			mMediaPlayer.setAspectRatio(null);
			mMediaPlayer.setScale(1);
			break;
		}
	}

	private void updateVideoSurfaces()
	{
		int sw = getWindow().getDecorView().getWidth();
		int sh = getWindow().getDecorView().getHeight();

		// sanity check
		if (sw * sh == 0)
		{
			Logs.e("Invalid surface size");
			return;
		}

		mMediaPlayer.getVLCVout().setWindowSize(sw, sh);

		ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
		// No reported video size: both views fill the parent and VLC handles placement itself.
		if (mVideoWidth * mVideoHeight == 0)
		{
			// Case of OpenGL vouts: handles the placement of the video using
			// MediaPlayer API
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			mVideoView.setLayoutParams(lp);
			lp = mVideoSurfaceFrame.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			mVideoSurfaceFrame.setLayoutParams(lp);
			Logs.e("opengl vouts");
			if (mSubtitlesSurface != null)
				mSubtitlesSurface.setLayoutParams(lp);
			changeMediaPlayerLayout(sw, sh);
			return;
		}
		
		// If the view still fills its parent, VLC's own scaling is reset so the view sizes set
		// below decide the placement.
		if (lp.width == lp.height
				&& lp.width == ViewGroup.LayoutParams.MATCH_PARENT)
		{
			// We handle the placement of the video using Android View LayoutParams
			mMediaPlayer.setAspectRatio(null);
			mMediaPlayer.setScale(0);
		}
		double dw = sw, dh = sh;
		final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// The window sizes are swapped when they disagree with the reported orientation, so dw is
		// always the long side in landscape.
		if (sw > sh && isPortrait || sw < sh
				&& !isPortrait)
		{
			dw = sh;
			dh = sw;
		}

		// compute the aspect ratio
		double ar, vw;
		// Equal SAR parts mean square pixels. Example: visible 720x576 with SAR 16:15 gives vw 768
		// and ar 1.333.
		if (mVideoSarDen == mVideoSarNum)
		{
	/* No indication about the density, assuming 1:1 */
			vw = mVideoVisibleWidth;
			ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
		} else
		{
	/* Use the specified aspect ratio */
			vw = mVideoVisibleWidth * (double) mVideoSarNum / mVideoSarDen;
			ar = vw / mVideoVisibleHeight;
		}

		// compute the display aspect ratio
		double dar = dw / dh;

		switch (CURRENT_SIZE)
		{
		// Best fit keeps the whole picture visible. Example: dw 1920, dh 1080 (dar 1.78) with ar
		// 1.333 gives dw 1440, dh 1080.
		case SURFACE_BEST_FIT:
			if (dar < ar)
				dh = dw / ar;
			else
				dw = dh * ar;
			break;
		case SURFACE_FIT_SCREEN:
			if (dar >= ar)
				dh = dw / ar; /* horizontal */
			else
				dw = dh * ar; /* vertical */
			break;
		case SURFACE_ORIGINAL:
			dh = mVideoVisibleHeight;
			dw = vw;
			break;
		case SURFACE_16_9:
			ar = 16.0 / 9.0;
			if (dar < ar)
				dh = dw / ar;
			else
				dw = dh * ar;
			break;
		case SURFACE_4_3:
			ar = 4.0 / 3.0;
			if (dar < ar)
				dh = dw / ar;
			else
				dw = dh * ar;
			break;
		case SURFACE_FILL:
			break;
		}

		// set display size
		lp.width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
		lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
		mVideoView.setLayoutParams(lp);
		if (mSubtitlesSurface != null)
			mSubtitlesSurface.setLayoutParams(lp);

		// set frame size (crop if necessary)
		lp = mVideoSurfaceFrame.getLayoutParams();
		// The frame gets the visible size, rounded down, and clips the view to it.
		lp.width = (int) Math.floor(dw);
		lp.height = (int) Math.floor(dh);
		mVideoSurfaceFrame.setLayoutParams(lp);

		mVideoView.invalidate();
		if (mSubtitlesSurface != null)
			mSubtitlesSurface.invalidate();
	}
	
	/**
	 * Handle libvlc asynchronous events
	 */
	private void onEventNative(MediaPlayer.Event event)
	{
		switch (event.type)
		{
		case MediaPlayer.Event.MediaChanged:
			break;
		case MediaPlayer.Event.Opening:
			Logs.e("Opening");
			break;
		case MediaPlayer.Event.Buffering:
			// Only in software decoding, and only until the first full buffer, is the black
			// background cleared.
			if(Prefer.getCodectype(this) == Define.CODEC_TYPE_SW || curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_VLC_SW)
			{
				if(!bbuffering_finish) 
				{
					float buffer = event.getBuffering();
					// Buffering is a percentage, so only a report of exactly 100 clears the
					// background.
					if(buffer == 100.0)
					{
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								bbuffering_finish = true;
								mVideoSurface.setBackgroundColor(Color.TRANSPARENT);
							}
						}, 1);
						
					}
				}
			}
			break;
		case MediaPlayer.Event.Playing:
			Logs.e("Playing");
			// Marks the start so seek steps work, and dismisses the info dialog.
			bisplaystart = true;
			if(minfodialog != null) minfodialog.dissmiss();
			break;
		case MediaPlayer.Event.Paused:
			Logs.e("Paused");
			break;
		case MediaPlayer.Event.Stopped:
			Logs.e("Stopped");
			break;
		case MediaPlayer.Event.EndReached:
			Logs.e("EndReached");
			// At the end of the media the same URL is started again with the current type, so a
			// title loops.
			vlc_playstart(mcurplayurl, curchplayertype);
			break;
		case MediaPlayer.Event.EncounteredError:
			Logs.e("EncounteredError");
			break;
		case MediaPlayer.Event.Vout:
			Logs.e("Vout");
			break;
		case MediaPlayer.Event.ESAdded:
			Logs.e("ESAdded");
			break;
		}
	}

	@Override
	public void onNewVideoLayout(final IVLCVout vlcVout, int width, int height,
			int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
		mVideoWidth = width;
		mVideoHeight = height;
		mVideoVisibleWidth = visibleWidth;
		mVideoVisibleHeight = visibleHeight;
		mVideoSarNum = sarNum;
		mVideoSarDen = sarDen;
		Logs.e("onNewVideoLayout");
	}	
	
	/** Returns a new DataSource factory. */
	private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
	    // Passing the meter lets media downloads feed bandwidth estimates; buildMediaSource passes
	    // false for the DASH and SmoothStreaming manifest sources.
	    return ((StalkerApplication) getApplication())
	        .buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
	}
	
	private void addViewPlayerLayout(SimpleExoPlayerView view) {
		// The view fills the frame, and index 0 keeps it below the OSD children.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		mVideoSurfaceFrame.addView(view, 0);
	}
	
	private void initializePlayer(String videourl) 
	{
	    boolean needNewPlayer = player == null;	    
	    if (needNewPlayer) {
	      TrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
	      trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
	      trackSelectionHelper = new ExoTrackSelectionHelper(trackSelector, adaptiveTrackSelectionFactory);
	      
	      lastSeenTrackGroupArray = null;
	      eventLogger = new ExoEventLogger(trackSelector);

	      // No DRM session manager, so only clear content is handled.
	      DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
	      boolean preferExtensionDecoders = true;
	      // If the application enables extension renderers they are preferred, since
	      // preferExtensionDecoders is true; otherwise only the platform decoders are used.
	      DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this, drmSessionManager,
	    		   ((StalkerApplication) getApplication()).useExtensionRenderers()
	               ? (preferExtensionDecoders ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
	               : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON) : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
	      player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);
	      player.addListener(new PlayerEventListener());
	      player.addListener(eventLogger);
	      player.addMetadataOutput(eventLogger);
	      player.addAudioDebugListener(eventLogger);
	      player.addVideoDebugListener(eventLogger);
	      
	      simpleExoPlayerView.setPlayer(player);
	      // playWhenReady is set only for a new player; a reused player keeps its current play or
	      // pause state.
	      player.setPlayWhenReady(true);
	    }
	    
        //This is the MediaSource representing the media to be played.
	    Logs.e("video url : " + videourl);
	    // No override extension, so the source type is inferred from the URI.
	    MediaSource videoSource = buildMediaSource(Uri.parse(videourl), null, mainHandler, eventLogger);
	    // Resets the position so the title starts from its default position each time.
	    player.prepare(videoSource, true, false);	    
	    // Tracks are often unknown right after prepare; the state and track callbacks call
	    // updateTrackinfo again once they are known.
	    updateTrackinfo();	
	    
	    inErrorState = false;
	}

	private void releasePlayer() {
	    // The null check makes repeated calls harmless. Clearing the selector, helper and logger
	    // makes initializePlayer build all of them again.
	    if (player != null) {
	    	Logp.e(TAG, "releasePlayer >>");
	      player.release();
	      player = null;
	      trackSelector = null;
	      trackSelectionHelper = null;
	      eventLogger = null;
	    }
	}
	
	/**
	 * For ExoPlayer the three *_rendererindex fields hold the index of the last renderer of that type
	 * that has track groups. They are -1 when no such renderer exists, and that index is what the
	 * track dialogs are given.
	 */
	private void updateTrackinfo() {
		audio_rendererindex = -1;
		video_rendererindex = -1;
		subtitle_rendererindex = -1;
	    // With no player or no mapped track info, all three indices stay -1.
	    if(player == null) return;
	    MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
	    if(mappedTrackInfo == null) return;
	    for (int i = 0; i < mappedTrackInfo.length; i++) {
	      TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
	      if(trackGroups.length == 0) continue;
	      switch (player.getRendererType(i)) {
	        case C.TRACK_TYPE_AUDIO:
	          audio_rendererindex = i;
	          break;
	        case C.TRACK_TYPE_VIDEO:
	        	video_rendererindex = i;
	          break;
	        case C.TRACK_TYPE_TEXT:
	        	subtitle_rendererindex = i;
	          break;
	        default:
	          break;
	      }
	    }
	    
	  }
	
	private MediaSource buildMediaSource(Uri uri, String overrideExtension, @Nullable Handler handler,
		      @Nullable MediaSourceEventListener listener) {
	    @C.ContentType int type =
	        TextUtils.isEmpty(overrideExtension)
	            ? Util.inferContentType(uri)
	            : Util.inferContentType("." + overrideExtension);
	    switch (type) {
	      case C.TYPE_SS:
	        return new SsMediaSource.Factory(
	                new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
	                buildDataSourceFactory(false))
	            .createMediaSource(uri, handler, listener);
	      case C.TYPE_DASH:
	        return new DashMediaSource.Factory(
	                new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
	                buildDataSourceFactory(false))
	            .createMediaSource(uri, handler, listener);
	      case C.TYPE_HLS:
	        return new HlsMediaSource.Factory(mediaDataSourceFactory)
	            .createMediaSource(uri, handler, listener);
	      // Progressive and TS streams go through the extractor source with the given TS extractor
	      // flags.
	      case C.TYPE_OTHER:
	    	  DefaultExtractorsFactory tmpexfactory = new DefaultExtractorsFactory();
	    	  tmpexfactory.setTsExtractorFlags(9);	    	  
	    	  ExtractorMediaSource.Factory tmpfactory = new ExtractorMediaSource.Factory(mediaDataSourceFactory);
	    	  tmpfactory.setExtractorsFactory(tmpexfactory);
	    	  return tmpfactory.createMediaSource(uri, handler, listener);
	      default: {
	        throw new IllegalStateException("Unsupported type: " + type);
	      }
	    }
	}
	
	private class PlayerEventListener extends Player.DefaultEventListener {

	    @Override
	    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
	      
	      Logs.e("playWhenReady : " + playWhenReady + " playbackState : "
	          + playbackState);
	      
	      // READY marks playback as started, which enables seek steps.
	      if (playbackState == Player.STATE_READY) {
	    	  bisplaystart = true;
	      }
	      
	      updateTrackinfo();
	    }

	    @Override
	    public void onPositionDiscontinuity(int reason) {
	      if (inErrorState) {
	    	  //do nothing
	      }
	    }

	    @Override
	    public void onPlayerError(ExoPlaybackException e) {
	      String errorString = null;
	      Logs.e("e type : " + e.type);
	      if (e.type == ExoPlaybackException.TYPE_RENDERER) {
	        Exception cause = e.getRendererException();
	        if (cause instanceof DecoderInitializationException) {
	          // Special case for decoder initialization failures.
	          DecoderInitializationException decoderInitializationException =
	              (DecoderInitializationException) cause;
	          if (decoderInitializationException.decoderName == null) {
	            if (decoderInitializationException.getCause() instanceof DecoderQueryException) {
	              errorString = getString(R.string.error_querying_decoders);
	            } else if (decoderInitializationException.secureDecoderRequired) {
	              errorString =
	                  getString(
	                      R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
	            } else {
	              errorString =
	                  getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
	            }
	          } else {
	            errorString =
	                getString(
	                    R.string.error_instantiating_decoder,
	                    decoderInitializationException.decoderName);
	          }
	        }
	      }
	      if (errorString != null) {
	        showToast(errorString);
	      }
	      inErrorState = true;
	      // Source errors, including falling behind a live window, re-prepare the same URL on the
	      // existing player. Other errors only refresh the track indices.
	      if (isBehindLiveWindow(e)) {
	        initializePlayer(mcurplayurl);
	      } else if(e.type == ExoPlaybackException.TYPE_SOURCE) {
	    	  initializePlayer(mcurplayurl);
	      }
	      else {
	        updateTrackinfo();
	      }
	    }
	    
	    @Override
	    public void onTracksChanged(TrackGroupArray trackGroups,
	        TrackSelectionArray trackSelections) {
		  updateTrackinfo();
	      if (trackGroups != lastSeenTrackGroupArray) {
	        MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
	        if (mappedTrackInfo != null) {
	          if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO)
	              == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
	            showToast(R.string.error_unsupported_video);
	          }
	          if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO)
	              == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
	            showToast(R.string.error_unsupported_audio);
	          }
	        }
	        lastSeenTrackGroupArray = trackGroups;
	      }
	    }
	  }
	
	private static boolean isBehindLiveWindow(ExoPlaybackException e) {
	    // Only source errors can be behind the live window, and the whole cause chain is searched
	    // for it.
	    if (e.type != ExoPlaybackException.TYPE_SOURCE) {
	      return false;
	    }
	    Throwable cause = e.getSourceException();
	    while (cause != null) {
	      if (cause instanceof BehindLiveWindowException) {
	        return true;
	      }
	      cause = cause.getCause();
	    }
	    return false;
	}
	
	private void showToast(int messageId) {
	    showToast(getString(messageId));
	}
	
	private void showToast(String message) {
	    // The application context keeps the toast independent of this activity.
	    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
	
	private void releaseAdsLoader() {
	    if (adsLoader != null) {
	      adsLoader.release();
	      adsLoader = null;
	      loadedAdTagUri = null;
	      simpleExoPlayerView.getOverlayFrameLayout().removeAllViews();
	    }
	}	   
	
	private void setTimerPause(boolean set)
	{
		bisStop = set;
	}
	
	private String longtotimeString(long time) {
		// Splits milliseconds into two-digit hours, minutes and seconds. Example: 3,725,000 ms
		// gives 1 h, 125,000 ms left gives 2 min, 5,000 ms left gives 5 s, so the result is
		// "01:02:05". Zero or negative gives "00:00:00", and 100 hours or more gives a three-digit
		// hour.
		String mtime = "00:00:00";
		if(time > 0) {
			mtime = time / 3600000 < 10 ? "0" + time / 3600000 + ":" : time / 3600000 + ":";
			mtime += (time % 3600000) / 60000 < 10 ? "0" + (time % 3600000) / 60000 + ":" : (time % 3600000) / 60000 + ":";
			mtime += ((time % 3600000) % 60000) / 1000 < 10 ? "0" + ((time % 3600000) % 60000) / 1000 : ((time % 3600000) % 60000) / 1000 ;
		}
		return mtime;
	}
	
	private int getSubtitleCount()
	{
		if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO) {
			Logs.e("EXO - subtitle count : " + subtitle_rendererindex);
			return subtitle_rendererindex;
		}
		else {
			Logs.e("VLC - subtitle count : " + mMediaPlayer.getSpuTracksCount());
			if(mMediaPlayer.getSpuTracksCount() > 0) return mMediaPlayer.getSpuTracksCount();
			else return 0;
		}
	}
	
	private int getSoundCount()
	{
		if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO) {
			Logs.e("EXO - sound count : " + audio_rendererindex);
			return audio_rendererindex;
		} else {
			Logs.e("VLC - sound count : " + mMediaPlayer.getAudioTracksCount());
			if(mMediaPlayer.getAudioTracksCount() > 0) return mMediaPlayer.getAudioTracksCount();
			else return 0;
		}
	}

	private void showInfobar()
	{
		bisinfo = true;
		setTimerPause(false);
		if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO)
		{
			if(player != null)
			{
				mendtime.setText(longtotimeString(player.getDuration()));
				// The max is set in seconds, and only once the position is past zero. Example: a
				// 5,400,000 ms duration shows "01:30:00" and a max of 5400.
				if(player.getCurrentPosition() > 0) mplayprogressbar.setMax((int) (player.getDuration()/1000));
			}
		}
		else
		{
			if(mMediaPlayer != null)
			{
				mendtime.setText(longtotimeString(mMediaPlayer.getLength()));
				if(mMediaPlayer.getTime() > 0) mplayprogressbar.setMax((int) (mMediaPlayer.getLength()/1000));
			}
		}		
		mcodecstr.setVisibility(View.VISIBLE);		
		mcodecbtn.setVisibility(View.VISIBLE);		
		// The jump marker stays hidden until a seek step moves it.
		mjumpicon.setVisibility(View.INVISIBLE);
		mOsdLayout.setVisibility(View.VISIBLE);
		if(getSubtitleCount() > 0) {
		    mSubtitleIcon.setImageResource(R.drawable.live_infobar_system_icon_subtitle_white);
		} else {
		    mSubtitleIcon.setImageResource(R.drawable.live_infobar_system_icon_subtitle_gray);
		}
		mSubtitleIcon.setVisibility(View.VISIBLE);
		if(getSoundCount() > 0) {
            mSoundIcon.setImageResource(R.drawable.live_infobar_system_icon_sound_white);
        } else {
            mSoundIcon.setImageResource(R.drawable.live_infobar_system_icon_sound_gray);
        }
		mSoundIcon.setVisibility(View.VISIBLE);
		// Each show restarts the 5-second hide delay.
		mHandler.removeCallbacks(mDisappearOsdRunnable);
		mHandler.postDelayed(mDisappearOsdRunnable, KEY_OSD_APPEAR_TIME);
	}

	private void hideInfobar()
	{
		bisinfo = false;
		setTimerPause(true);
		gototime = 0;
		mHandler.removeCallbacks(mDisappearOsdRunnable);
		mHandler.removeCallbacks(mGotoPlaytimeRunnable);
		mOsdLayout.setVisibility(View.GONE);
	}	
	
	private synchronized void startPlayVod(String url) {
		// Chooses the engine for the current title, starts it on url, records the type and shows
		// the info bar.
		int newplayertype = 0;
	    Logs.e("startPlayVod -- channel name : " + mcurplayname);
	    Logs.e("startPlayVod -- url : " + url);
	    mTvOsdChannelInfo.setText(mcurplayname);
	    mcurplayurl = url;
	    if(curchplayerlist != null) {
		    // The lookup matches entries against a PlayerSetting built from the title name, so
		    // titles without a saved entry get -1 and keep type 0.
		    int curindex = curchplayerlist.indexOf(new PlayerSetting(mcurplayname));
		    Logs.e("startPlayVod - current index for this channel : " + curindex);
		    if(curindex >= 0) {
		    	newplayertype = curchplayerlist.get(curindex).getPlayerType();
		    	Logs.e("startPlayVod - get configured player for this channel : " + newplayertype);
		    }
	    }
	    
	    // A type of 0 means the channel has no saved setting. The default then comes from the
	    // global preferences: player setting EXO gives Exo, otherwise codec type HW gives VLC
	    // hardware and anything else VLC software.
	    if(newplayertype == 0) {
	    	if(Prefer.getPlayerSettingType(this) == Define.PLAYER_SETTING_TYPE_EXO) newplayertype = Define.CURRENT_CH_PLAYER_TYPE_EXO;
			else if(Prefer.getCodectype(this) == Define.CODEC_TYPE_HW) newplayertype = Define.CURRENT_CH_PLAYER_TYPE_VLC_HW;
			else newplayertype = Define.CURRENT_CH_PLAYER_TYPE_VLC_SW;
		    Logs.e("startPlayVod - get default player for this channel : " + newplayertype);
	    }
	    Logs.e("startPlayVod - current : " + curchplayertype + " ==> next : " + newplayertype);
	    // The player is rebuilt only when moving between ExoPlayer (EXO) and VLC (VLC_HW and
	    // VLC_SW). A change between VLC hardware and software keeps the LibVLC instance, and
	    // vlc_playstart only switches the decoder on the new Media.
	    if((curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO && newplayertype != Define.CURRENT_CH_PLAYER_TYPE_EXO) || 
	    		(curchplayertype != Define.CURRENT_CH_PLAYER_TYPE_EXO && newplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO)) {
	    	changePlayer(curchplayertype, newplayertype);
	    }else { //keep current player
	    	if(newplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO) initializePlayer(mcurplayurl);
	    	else vlc_playstart(mcurplayurl, newplayertype);
	    }	
		// Recorded only after the engine is set up, so changePlayer received the old type and tore
		// down the right engine.
		curchplayertype = newplayertype;
	    mHandler.removeCallbacks(mGotoPlaytimeRunnable);
	    mHandler.removeCallbacks(mDisappearOsdRunnable);	    
	    showInfobar();
	}

	private Runnable mGotoPlaytimeRunnable = new Runnable() {
		// Runs after the seek delay and hands the seek to handleMessage via TVHandler.
		public void run()
		{
			try {
				mTVHandler.sendMessage(Message.obtain(mTVHandler, VODLIST_SEEK_TIME));				
			}catch(Exception e)
			{
				e.printStackTrace();				
			}
		}
	};		
	
	private Runnable mDisappearOsdRunnable = new Runnable() {
		// Runs after the OSD delay; any exception while hiding is only printed.
		public void run()
		{
			try {
				hideInfobar();
			}catch(Exception e)
			{
				e.printStackTrace();				
			}
		}
	};	

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key-up and other actions pass straight through.
		if (event.getAction() != KeyEvent.ACTION_DOWN)
			return super.dispatchKeyEvent(event);
        // Both switches run for every key-down event, except for rewind, info and fast-forward:
        // the key-code switch knows them too, so their scan-code cases return at once.
        // super.dispatchKeyEvent always gets the event at the end.
        switch(event.getScanCode()) 
        {
        // Shows the bar if needed and seeks back 10 seconds at once, without going through
        // gototime.
        case 168:
        	if(!bisinfo) showInfobar();
        	if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO) player.seekTo(player.getCurrentPosition() - 10000);
        	else mMediaPlayer.setTime(mMediaPlayer.getTime() - 10000);
    		return super.dispatchKeyEvent(event);
        // Toggles the info bar.
        case 358:
        	if(!bisinfo)
        		showInfobar();
        	else
        		hideInfobar();
        	return super.dispatchKeyEvent(event);
        // Resumes through the handler only when not already playing.
        case 207: //PLAY BTN Contents Play
        	if ( !bisinfo )  showInfobar();
        	if( !isPlaying() ) mTVHandler.sendMessage(Message.obtain(mTVHandler, VODLIST_STEP_RESUME_TV));
        	break;
        // Shows the bar if needed and seeks forward 10 seconds at once.
        case 208: //FF BTN
			if ( !bisinfo )  showInfobar();
			if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO) player.seekTo(player.getCurrentPosition() + 10000);
			else mMediaPlayer.setTime(mMediaPlayer.getTime() + 10000);
        	return super.dispatchKeyEvent(event);
        // Pauses through the handler only when playing.
        case 119: //PAUSE BTN
        	if ( !bisinfo )  showInfobar();
			if( isPlaying() ) mTVHandler.sendMessage(Message.obtain(mTVHandler, VODLIST_STEP_PAUSE_TV));
        	break;
        // Same seek step as the D-pad keys below; the step is forward unless the key code is
        // DPAD_LEFT.
        case 365:
        	Logs.msg();
        	if( !bisinfo || !bisplaystart ) break;       	        	
        	if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO)
        	{
        		Logs.e("player.getDuration() : " + player.getDuration());
        		if(player.getDuration() <= 0) //ZERO DURATION
            	{
            		Logs.e("no duration time.");
            		break;
            	}

        		long totaltime = player.getDuration();
        		if(gototime == 0) gototime = player.getCurrentPosition();

        		int jumptime = 1000; // ms
        		// Step size grows with the title length: over 60 min gives 60 s, over 30 min gives
        		// 30 s, over 10 min gives 10 s, over 5 min gives 5 s, otherwise 1 s.
        		if(totaltime > 3600000L)
                	jumptime = 60000; //60 sec
                else if(totaltime > 1800000L)
                  	jumptime = 30000; //30 sec
                else if(totaltime > 600000L)
                    jumptime = 10000; //10 sec
                else if(totaltime > 300000L)
                    jumptime = 5000; //5 sec
                if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) jumptime *= -1;
                
        		gototime += jumptime;
            	// The target is clamped to 1 rather than 0, because 0 would mean no seek is
            	// pending.
            	if(gototime <= 0) gototime = 1;
            	if(gototime >= totaltime) gototime = totaltime;
            	mHandler.removeCallbacks(mDisappearOsdRunnable);
            	mHandler.postDelayed(mDisappearOsdRunnable, KEY_OSD_APPEAR_TIME);
            	mHandler.removeCallbacks(mGotoPlaytimeRunnable);
        		mHandler.postDelayed(mGotoPlaytimeRunnable, KEY_OSD_GOTO_TIME);
        		if(mjumpicon.getVisibility() != View.VISIBLE) mjumpicon.setVisibility(View.VISIBLE);
                // The marker's x is the target's share of the bar width. Example: width 1000,
                // target 900,000 ms and duration 2,700,000 ms give 333.
                mjumpicon.setX((mplayprogressbar.getWidth()*gototime)/player.getDuration());
        	} else
        	{
        		Logs.e("player.getlength() : " + mMediaPlayer.getLength());
        		if(mMediaPlayer.getLength() <= 0) //ZERO DURATION
            	{
            		Logs.e("no duration time.");
            		break;
            	}

        		// Same step table and clamping, using VLC's length and time in milliseconds.
        		long totaltime = mMediaPlayer.getLength();        		
        		if(gototime == 0) gototime = mMediaPlayer.getTime();

        		int jumptime = 1000; // ms
        		if(totaltime > 3600000L)
                	jumptime = 60000; //60 sec
                else if(totaltime > 1800000L)
                  	jumptime = 30000; //30 sec
                else if(totaltime > 600000L)
                    jumptime = 10000; //10 sec
                else if(totaltime > 300000L)
                    jumptime = 5000; //5 sec
                if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) jumptime *= -1;
                
        		gototime += jumptime;
            	if(gototime <= 0) gototime = 1;
            	if(gototime >= totaltime) gototime = totaltime;
            	mHandler.removeCallbacks(mDisappearOsdRunnable);
            	mHandler.postDelayed(mDisappearOsdRunnable, KEY_OSD_APPEAR_TIME);
            	mHandler.removeCallbacks(mGotoPlaytimeRunnable);
        		mHandler.postDelayed(mGotoPlaytimeRunnable, KEY_OSD_GOTO_TIME);
        		if(mjumpicon.getVisibility() != View.VISIBLE) mjumpicon.setVisibility(View.VISIBLE);
                mjumpicon.setX((mplayprogressbar.getWidth()*gototime)/mMediaPlayer.getLength());
        	}
        	break;
        default:
        	break;
        }
        Logp.v(TAG, "key event : " + event.getKeyCode());
        switch(event.getKeyCode())
		{
        // Seeks forward 10 seconds at once, showing the bar first if hidden.
        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: // ==> next
        case 258:
        	Logp.v(TAG, "Forward to 10 seconds");
			if ( !bisinfo )  showInfobar();
			if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO) player.seekTo(player.getCurrentPosition() + 10000);
			else mMediaPlayer.setTime(mMediaPlayer.getTime() + 10000);
		    break;
        // Seeks back 10 seconds at once, showing the bar first if hidden.
        case KeyEvent.KEYCODE_MEDIA_REWIND: // ==> previous
        case 256:
        	Logp.v(TAG, "Back to 10 seconds");
			if ( !bisinfo )  showInfobar();
			if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO) player.seekTo(player.getCurrentPosition() - 10000);
			else mMediaPlayer.setTime(mMediaPlayer.getTime() - 10000);
			break;
        // Toggles between pause and resume through the handler, based on isPlaying.
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        	Logp.d(TAG, "bisplaystart >> " + bisplaystart+ ", isPlaying >> " + isPlaying());
        	if(!bisinfo) showInfobar();
			if( isPlaying() )
            {
            	Logp.d(TAG, "SEND MSG VODLIST_STEP_PAUSE_TV");
            	mTVHandler.sendMessage(Message.obtain(mTVHandler, VODLIST_STEP_PAUSE_TV));
            }
            else 
			{
            	Logp.d(TAG, "SEND MSG VODLIST_STEP_RESUME_TV");
            	mTVHandler.sendMessage(Message.obtain(mTVHandler, VODLIST_STEP_RESUME_TV));
			}
            break;
        // Seek steps need the bar visible and playback started; a zero or unknown duration also
        // blocks them. Left steps back, right and F2 step forward.
        case KeyEvent.KEYCODE_DPAD_LEFT: //key left
        case KeyEvent.KEYCODE_DPAD_RIGHT: //key right
        case KeyEvent.KEYCODE_F2:
        	Logs.msg();
        	if( !bisinfo || !bisplaystart ) break;

        	if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO) 
        	{
        		Logs.e("player.getDuration() : " + player.getDuration());
        		if(player.getDuration() <= 0) //ZERO DURATION
            	{
            		Logs.e("no duration time.");
            		break;
            	}

        		long totaltime = player.getDuration();
        		if(gototime == 0) gototime = player.getCurrentPosition();

        		// Example: a 45-minute title (2,700,000 ms) is over 30 min, so each press moves
        		// 30,000 ms.
        		int jumptime = 1000; // ms
        		if(totaltime > 3600000L)
                	jumptime = 60000; //60 sec
                else if(totaltime > 1800000L)
                  	jumptime = 30000; //30 sec
                else if(totaltime > 600000L)
                    jumptime = 10000; //10 sec
                else if(totaltime > 300000L)
                    jumptime = 5000; //5 sec
                if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) jumptime *= -1;
                
        		gototime += jumptime;
            	// Clamped to 1 ms at the start, because 0 marks no pending seek, and to the
            	// duration at the end.
            	if(gototime <= 0) gototime = 1;
            	if(gototime >= totaltime) gototime = totaltime;
            	// Each step keeps the bar up another 5 seconds and delays the real seek until one
            	// second after the last press.
            	mHandler.removeCallbacks(mDisappearOsdRunnable);
            	mHandler.postDelayed(mDisappearOsdRunnable, KEY_OSD_APPEAR_TIME);
            	mHandler.removeCallbacks(mGotoPlaytimeRunnable);
        		mHandler.postDelayed(mGotoPlaytimeRunnable, KEY_OSD_GOTO_TIME);
        		if(mjumpicon.getVisibility() != View.VISIBLE) mjumpicon.setVisibility(View.VISIBLE);
                // Moves the jump marker to the target's share of the progress bar width.
                mjumpicon.setX((mplayprogressbar.getWidth()*gototime)/player.getDuration());
        	} else
        	{
        		Logs.e("player.getlength() : " + mMediaPlayer.getLength());
        		if(mMediaPlayer.getLength() <= 0) //ZERO DURATION
            	{
            		Logs.e("no duration time.");
            		break;
            	}

        		// Same step logic with VLC's length and time in milliseconds.
        		long totaltime = mMediaPlayer.getLength();        		
        		if(gototime == 0) gototime = mMediaPlayer.getTime();

        		int jumptime = 1000; // ms
        		if(totaltime > 3600000L)
                	jumptime = 60000; //60 sec
                else if(totaltime > 1800000L)
                  	jumptime = 30000; //30 sec
                else if(totaltime > 600000L)
                    jumptime = 10000; //10 sec
                else if(totaltime > 300000L)
                    jumptime = 5000; //5 sec
                if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) jumptime *= -1;
                
        		gototime += jumptime;
            	if(gototime <= 0) gototime = 1;
            	if(gototime >= totaltime) gototime = totaltime;
            	mHandler.removeCallbacks(mDisappearOsdRunnable);
            	mHandler.postDelayed(mDisappearOsdRunnable, KEY_OSD_APPEAR_TIME);
            	mHandler.removeCallbacks(mGotoPlaytimeRunnable);
        		mHandler.postDelayed(mGotoPlaytimeRunnable, KEY_OSD_GOTO_TIME);
        		if(mjumpicon.getVisibility() != View.VISIBLE) mjumpicon.setVisibility(View.VISIBLE);
                mjumpicon.setX((mplayprogressbar.getWidth()*gototime)/mMediaPlayer.getLength());
        	}
            break;
        // Toggles the info bar; closing it drops any pending seek.
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_INFO:
        	if(!bisinfo) showInfobar();
        	else hideInfobar();
            break;
        case KeyEvent.KEYCODE_CAPTIONS:
        case KeyEvent.KEYCODE_2:
        case KeyEvent.KEYCODE_F6:
        case KeyEvent.KEYCODE_PROG_GREEN:
        	// The Exo subtitle dialog opens only when mapped tracks exist and a text renderer was
        	// found. The VLC dialog opens only when SPU tracks exist.
        	if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO) 
        	{
        		MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
		        if (mappedTrackInfo != null) {
		        	if(subtitle_rendererindex > -1) trackSelectionHelper.showSelectionDialog(this, "subtitle", mappedTrackInfo, subtitle_rendererindex);
		        }
        	}
			else 
			{
				Logs.e("subtitle count : " + mMediaPlayer.getSpuTracksCount());
				if(mMediaPlayer.getSpuTracksCount() > 0) mvlctrackselectionhelper.showSelectionDialog(this, "subtltle", mMediaPlayer, Define.TRACK_TYPE_SUBTITLE);
			}
	        break;        
        case KeyEvent.KEYCODE_3:
        case KeyEvent.KEYCODE_F8:
        case KeyEvent.KEYCODE_PROG_YELLOW:
        	// The audio dialog follows the same rule, using the audio renderer index or VLC's
        	// audio track count.
        	if(curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_EXO) 
        	{
        		MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
		        if (mappedTrackInfo != null) {
		        	if(audio_rendererindex > -1) trackSelectionHelper.showSelectionDialog(this, "audio", mappedTrackInfo, audio_rendererindex);
		        }
        	}
        	else
        	{
        		Logs.e("audio count : " + mMediaPlayer.getAudioTracksCount());
        		if(mMediaPlayer.getAudioTracksCount() > 0) mvlctrackselectionhelper.showSelectionDialog(this, "audiotrack", mMediaPlayer, Define.TRACK_TYPE_AUDIO);
        	}            
            break;        
        case KeyEvent.KEYCODE_4:
        case KeyEvent.KEYCODE_F7:
        case KeyEvent.KEYCODE_PROG_BLUE:
        	// select player
        	CurrentChPlayerSettingDialogFragment.newInstance(curchplayertype, mCategoryvod, mcurplayname).show(getFragmentManager(), "");
        	break;
		default:
			break;
		}       
    	return super.dispatchKeyEvent(event);
	}	
}
