/*
 * Shows a portal's IPTV channel list page by page beside a preview player, and plays the chosen
 * channel full screen in either ExoPlayer or LibVLC. Work runs as TVHandler messages:
 * TVLIST_STEP_CHANNEL loads a page, and TVLIST_STEP_PLAY_TV_START takes the focused row, may first
 * trade its cmd for a temporary link, and calls startPlayTV. startPlayTV picks the engine for the
 * channel and swaps engines through changePlayer. Remote keys in dispatchKeyEvent are routed to
 * the on-screen buttons' onClick, which moves focus across rows and pages and debounces tunes and
 * EPG fetches. mListIdx and mCurrPage track focus, mListCurplayIdx and mCurplayPage track what
 * plays, and mPlayerSizeBig tracks full screen.
 */
package com.talrelia.IPTV.tv;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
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
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.talrelia.IPTV.R;
import com.talrelia.IPTV.adapter.TVChannelAdapter;
import com.talrelia.IPTV.adapter.TVEPGAdapter;
import com.talrelia.IPTV.define.Define;
import com.talrelia.IPTV.define.PlayerSetting;
import com.talrelia.IPTV.define.TVChannel;
import com.talrelia.IPTV.define.TVEPG;
import com.talrelia.IPTV.define.TVLOGO;
import com.talrelia.IPTV.dialog.CurrentChPlayerSettingDialogFragment;
import com.talrelia.IPTV.dialog.InfoDialogFragment;
import com.talrelia.IPTV.dialog.TvGuidePopupDialog;
import com.talrelia.IPTV.net.HttpCallback;
import com.talrelia.IPTV.net.HttpCallback_LoadImage;
import com.talrelia.IPTV.net.HttpNetAsyc;
import com.talrelia.IPTV.net.HttpNetAsyc_LoadImage;
import com.talrelia.IPTV.service.StalkerApplication;
import com.talrelia.IPTV.util.ExoEventLogger;
import com.talrelia.IPTV.util.ExoTrackSelectionHelper;
import com.talrelia.IPTV.util.Logp;
import com.talrelia.IPTV.util.Logs;
import com.talrelia.IPTV.util.Parsor;
import com.talrelia.IPTV.util.Prefer;
import com.talrelia.IPTV.util.VlcTrackSelectionHelper;
import com.talrelia.IPTV.widget.EPGInfoView;
import com.talrelia.IPTV.widget.ProgressBarEx;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Besides clicks, the activity receives a programme choice from the TV guide popup, video geometry
 * from the LibVLC output, and the save or cancel result of the per-channel player setting dialog.
 */
public class TVListActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TvGuidePopupDialog.OnTvGuideDialogListener
		, IVLCVout.OnNewVideoLayoutListener, CurrentChPlayerSettingDialogFragment.OnDialogDismissed {
	/**
	 * Milliseconds the full-screen info bar stays up before mDisappearOsdRunnable hides it.
	 */
	private static final int KEY_OSD_APPEAR_TIME = 5000;
	/**
	 * Debounce window in milliseconds. playTune delays a tune when presses come closer together
	 * than this, and focus moves in the list postpone the short EPG request by the same amount.
	 */
	private static final int KEY_MOVE_PLAY_DELAY_TIME = 800;
	private static final String TAG = TVListActivity.class.getSimpleName();
	/**
	 * Every step of the channel, tune, EPG and favourite flows is a message on this handler, so
	 * the network callbacks hand their results back to the main thread through it.
	 */
	private final TVHandler mTVHandler = new TVHandler(this);
    //EXO PLAYER

    private DataSource.Factory mediaDataSourceFactory;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private ExoTrackSelectionHelper trackSelectionHelper;
    private ExoEventLogger eventLogger;
    private boolean inErrorState;
    private TrackGroupArray lastSeenTrackGroupArray;
    /**
     * Renderer indices found by updateTrackinfo for each track type, or -1 when the current stream
     * has no renderer of that type. The track dialogs are opened only for an index above -1.
     */
    private int video_rendererindex,audio_rendererindex,subtitle_rendererindex;
    //EXO PLAYER
    private Handler mHandler = new Handler();
	private LinearLayout mOsdLayout;
	private TextView mChannelNo, mGroupName;
	private TextView mTvOsdChannelInfo, mTvVideobuffer, mTvPageIdxMsg, mTvPath;
	private ImageView mSubtitleIcon;
	private ImageView mSoundIcon;
	private ImageView mResolutionIcon;
	private ImageView mCodecIcon, mcodecbtn,mlogoicon;
	/**
	 * Scaling mode read by changeMediaPlayerLayout and updateVideoSurfaces. It starts at
	 * SURFACE_BEST_FIT and the shown code does not change it.
	 */
	private static int CURRENT_SIZE = 0;
	/**
	 * mPlayerSizeBig is true while the player fills the screen and false while the list shows with
	 * a preview. isfirststart makes the first loaded page tune its channel even in preview mode.
	 */
	private boolean mPlayerSizeBig, isfirststart;
	private boolean mPause;
	/**
	 * Taken from the "autostart" extra. Any value above 0 opens straight into full screen; the
	 * value 1 also makes the first page request use p=0 and then take row and page from the
	 * adapter, after which it is reset to 0.
	 */
	private int bisautostart;
	private boolean mStartFlag;

	private View mVideoView = null;
	private String mPortalUrl;
	private FrameLayout mVideoSurfaceFrame = null;
    private SurfaceView mVideoSurface = null;
    private SimpleExoPlayerView simpleExoPlayerView;

	private SurfaceView mSubtitlesSurface = null;

	private ListView mListView;
	private ListView mEPGListView;
	private VlcTrackSelectionHelper mvlctrackselectionhelper;
	private EPGInfoView mEPGInfoView;
	
	private TVChannelAdapter mTVChannelAdapter;
	private TVEPGAdapter mTVEPGAdapter;
	private String mGenreID;
	private String mGenreName;
	private EditText mEtVideoStatus;
	private ProgressBarEx mProgressBarEx = null;
	private Context mContext;
	/**
	 * When this extra is "1", every channel is played through a temporary link from create_link
	 * instead of its stored URL.
	 */
	private String mForceChLinkCheck;
	private Button mBtnup, mBtndown, mBtnleft, mBtnright, mBtnok, mBtnmenu, mBtnback, mBtnchplus, mBtnchminus;
	/**
	 * Focused row, 0-based, within the page currently loaded in the adapter.
	 */
	private int mListIdx;
	/**
	 * Row and page that are actually playing; TVLIST_STEP_PLAY_TV_START copies them from the
	 * focus. OK compares them with the focus to decide whether a retune is needed, and back
	 * restores the focus from them.
	 */
	private int mListCurplayIdx;
	private int mCurplayPage;
	/**
	 * 1-based page number sent to the portal as p when a page is fetched.
	 */
	private int mCurrPage;
	/**
	 * One of "number", "name" or "fav"; sent as sortby. mFavorite is sent as fav and is 1 only in
	 * the "fav" sort.
	 */
	private String mSortBy;
	private int mFavorite;
    /**
     * True while the info bar is shown; the Info keys use it to toggle between showInfobar and
     * hideInfobar.
     */
    private boolean bisinfo;
    /**
     * With software decoding the VLC surface is painted black until buffering reaches 100 percent;
     * this flag makes that reveal happen once per started stream.
     */
    private boolean bbuffering_finish = false;
    /**
     * Timing state for playTune: the time of the previous tune request and the gap measured
     * between the last two.
     */
    private long mTimeElapsed, mOldTime;
    private TimerTask mTask;
    private Timer mTimer;
	/**
	 * While true the one-second TimerTask posts nothing; it follows the info bar through
	 * setTimerPause.
	 */
	private boolean bisStop;
    /**
     * Favourite ids the server should hold once the current toggle succeeds; filled in
     * TVLIST_STEP_LOAD_FAV and checked in TVLIST_STEP_SAVE_FAV.
     */
    private ArrayList<String> mFavArrayList;
	/**
	 * Comma-separated favourite list sent with set_fav, and the count of set_fav attempts for the
	 * current toggle.
	 */
	private String mReqFavList;
	private int mReqFavCnt;
	/**
	 * Set in onDestroy; handleMessage and initializePlayer then do nothing, so network callbacks
	 * that arrive late cannot start work on a destroyed activity.
	 */
	private boolean isdestroyed;
    /**
     * Starts at 1 in onCreate and drops to 0 after the first short EPG response; until then the
     * back button is ignored.
     */
    private int play_started;
     private int mtest;
    /**
     * URL last accepted by startPlayTV. End of stream, source errors, engine switches and onResume
     * all replay this URL.
     */
    private String mcurplayurl;
    /**
     * Engine that is currently live: CURRENT_CH_PLAYER_TYPE_EXO, CURRENT_CH_PLAYER_TYPE_VLC_HW or
     * CURRENT_CH_PLAYER_TYPE_VLC_SW. changePlayer and the lifecycle methods release whichever
     * engine this names.
     */
    private int curchplayertype;
    /**
     * Per-channel engine overrides stored for the active portal, looked up by channel name in
     * startPlayTV and reloaded when the setting dialog is saved.
     */
    private ArrayList<PlayerSetting> curchplayerlist;
	private LibVLC mLibVLC = null;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Video geometry and sample aspect ratio reported by onNewVideoLayout and consumed by
	 * updateVideoSurfaces.
	 */
	private int mVideoHeight = 0;
	private int mVideoWidth = 0;
	private int mVideoVisibleHeight = 0;
	private int mVideoVisibleWidth = 0;
	private int mVideoSarNum = 0;
	private int mVideoSarDen = 0;
	private InfoDialogFragment minfodialog = null;
	/**
	 * Scaling modes selectable through CURRENT_SIZE.
	 */
	private final static int SURFACE_BEST_FIT = 0;
	private final static int SURFACE_FIT_SCREEN = 1;
	private final static int SURFACE_FILL = 2;
	private final static int SURFACE_16_9 = 3;
	private final static int SURFACE_4_3 = 4;
	private final static int SURFACE_ORIGINAL = 5;

	private final Handler mVlcHandler = new Handler();
	/**
	 * Created once by vlc_playstart and removed from the frame by changePlayer when VLC is torn
	 * down.
	 */
	private View.OnLayoutChangeListener mOnLayoutChangeListener = null;
	private AdsLoader adsLoader;
	private Uri loadedAdTagUri;
	private Handler mainHandler;
	/**
	 * Request headers taken from the application and sent with every portal request.
	 */
	private Map mHeaderMap;
	/**
	 * Shared by all instances; it feeds both adaptive track selection and the ExoPlayer data
	 * source factory.
	 */
	private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
	/**
	 * Installed as the process-wide cookie handler whenever ExoPlayer is set up.
	 */
	private static final CookieManager DEFAULT_COOKIE_MANAGER = new CookieManager();
    /**
     * Only ACTION_CLOSE_SYSTEM_DIALOGS is acted on. Any broadcast with a non-null reason finishes
     * the activity; "homekey" and "recentapps" only differ in the log line.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                String reason = intent.getStringExtra("reason");
                if(reason != null){
                    if(reason.equals("homekey")){
                        Logs.d("TV List >>> Home Clcik Event");
                    }else if(reason.equals("recentapps")){
                        Logs.d("TV List >>> Home Long Press Event");
                    }
                    finish();
                }
            }
        }
    };
    /**
     * Deferred tune posted by playTune; TVLIST_STEP_PLAY_TV forwards to TVLIST_STEP_PLAY_TV_START.
     */
    private Runnable mTvPlayRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Logs.d("SEND TVLIST_STEP_PLAY_TV From Runnable ! ");
                mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_PLAY_TV));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
	/**
	 * Posted by showInfobar with KEY_OSD_APPEAR_TIME and removed by hideInfobar, startPlayTV and
	 * changePlayer.
	 */
	private Runnable mDisappearOsdRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				hideInfobar();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Short EPG fetch (TVLIST_STEP_SEARCH_EPG), posted 800 ms after focus moves, so fast scrolling
	 * only requests the final row.
	 */
	private Runnable mShortEPGRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_SEARCH_EPG));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	static {
        // Cookies are kept only from the server that set them.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initValues creates the adapters and reads the intent extras that
		// initViews needs, and only then is the first channel page requested.
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_tvlist_main);
        getWindow().setBackgroundDrawable(null);

		initValues();
        initViews();
        
        isdestroyed = false;
        isfirststart = true;
        // Blocks the back button until the first short EPG response arrives.
        play_started = 1;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // With no permission and no scheduler handler, the receiver runs on the main thread.
        registerReceiver(mBroadcastReceiver, filter, null,null);
        // First page request; isfirststart makes its response tune the focused channel.
        mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL));

	}
	
	private void initValues() {
		mContext = TVListActivity.this;
		mListIdx = 0;
		mListCurplayIdx = 0;
		mCurplayPage = 1;
		mCurrPage = 1;
		mFavorite = 0;
		mSortBy = "number";
        video_rendererindex = -1;
        audio_rendererindex = -1;
        subtitle_rendererindex = -1;
        mTimeElapsed = 0;
        mOldTime = 0;
		mFavArrayList = new ArrayList<String>();
		// Intent extras are read only here, so a later setIntent from onNewIntent does not change
		// the genre, portal or autostart values.
		bisautostart = getIntent().getIntExtra("autostart",0);
		mPortalUrl = getIntent().getStringExtra("portal_url");
		mGenreID = getIntent().getStringExtra("genre_id");
        mGenreName = getIntent().getStringExtra("genre_name");
		mForceChLinkCheck = getIntent().getStringExtra("force_ch_link_check");
		// Created up front; the VLC Playing event dismisses it.
		minfodialog = InfoDialogFragment.newInstance(R.drawable.ico_info, "Info", getResources().getString(R.string.change_codec));
		mTVChannelAdapter = new TVChannelAdapter(mContext);
		mTVEPGAdapter = new TVEPGAdapter(mContext);
		 bisinfo = false;
        // Runs on the Timer's own thread, so it only posts TVLIST_STEP_UPDATE_PLAYTIME to the
        // handler instead of touching views. bisStop gates it: true until showInfobar unpauses,
        // and set again by hideInfobar.
        mTask = new TimerTask() {
            @Override
            public void run() {
				if(!bisStop){
                	mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_UPDATE_PLAYTIME));
				}
            }
        };
        // A daemon timer, so it does not keep the process alive.
        mTimer = new Timer(true);
		// Set before scheduling so the first tick at delay 0 posts nothing; the task then runs
		// every 1000 ms until onDestroy cancels it.
		bisStop = true;
        mTimer.schedule( mTask, 0, 1000 );
        // Loads the per-channel engine overrides of the active portal before the first tune needs
        // them.
        curchplayerlist = Prefer.getCurrentChPlayerType(this,Prefer.getActivePortalIdx(this),1);
	}
	
	private void initViews() {
		// mcodecstr is declared further down, beside showInfobar.
		mcodecstr = findViewById(R.id.codecstr);
		mcodecbtn = findViewById(R.id.codecbtn);
		mlogoicon = findViewById(R.id.osdicon);
		mChannelNo = findViewById(R.id.osd_channel_no);
		mGroupName = findViewById(R.id.group_name);
		mListView = findViewById(R.id.list);
		mEPGInfoView = findViewById(R.id.epg_info_layout);
		mSubtitleIcon = findViewById(R.id.info_subtitle);
		mSoundIcon = findViewById(R.id.info_sound);
		mCodecIcon = findViewById(R.id.info_codec);
		mResolutionIcon = findViewById(R.id.info_resolution);
		mListView.setOnItemClickListener(this);
		// The channel list starts with focus so directional keys act on it before any channel
		// plays.
		mListView.requestFocus();
		mListView.setAdapter(mTVChannelAdapter);

		mcodecstr.setText("Change Player(anti-freezing)");

		mEPGListView = findViewById(R.id.epg_list);
		mEPGListView.setAdapter(mTVEPGAdapter);

		mOsdLayout = findViewById(R.id.osd_layout);
		mTvOsdChannelInfo = findViewById(R.id.osd_channel_info);
		mTvVideobuffer = findViewById(R.id.video_buffering);
		mEtVideoStatus = findViewById(R.id.video_status);
		mTvPageIdxMsg = findViewById(R.id.page_index_text);
		mTvPath = findViewById(R.id.path);

		mBtnup = findViewById(R.id.btn_up);
		mBtndown = findViewById(R.id.btn_down);
		mBtnleft = findViewById(R.id.btn_left);
		mBtnright = findViewById(R.id.btn_right);
		mBtnok = findViewById(R.id.btn_ok);
		mBtnmenu = findViewById(R.id.btn_menu);
		mBtnback = findViewById(R.id.btn_back);
		mBtnchplus = findViewById(R.id.btn_chplus);
		mBtnchminus = findViewById(R.id.btn_chminus);
		 
		mBtnup.setOnClickListener(this);
		mBtndown.setOnClickListener(this);
		mBtnleft.setOnClickListener(this);
		mBtnright.setOnClickListener(this);
		mBtnok.setOnClickListener(this);
		mBtnmenu.setOnClickListener(this);
		mBtnback.setOnClickListener(this);
		mBtnchplus.setOnClickListener(this);
		mBtnchminus.setOnClickListener(this);
		mEtVideoStatus.setVisibility(View.GONE);

		// The global player setting chooses which engine is built at start-up; startPlayTV may
		// switch it on the first tune.
		if(Prefer.getPlayerSettingType(this) == Define.PLAYER_SETTING_TYPE_EXO){
            curchplayertype = Define.CURRENT_CH_PLAYER_TYPE_EXO;
            mVideoSurfaceFrame = findViewById(R.id.player_layout);
            // The player frame starts in the preview position and size.
            TVPlayerPosition.getInstance().changePlayerSize(this, TVPlayerPosition.SIZE_PREVIEW, mVideoSurfaceFrame);
            mediaDataSourceFactory = buildDataSourceFactory(true);
            mainHandler = new Handler();
            if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
                CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
            }
            // The view is added at index 0 of the frame, so it sits beneath the frame's other
            // children.
            if(simpleExoPlayerView == null){
                simpleExoPlayerView = new SimpleExoPlayerView(this);
                addViewPlayerLayout(simpleExoPlayerView);
                // The playback controller is hidden every time it becomes visible, so ExoPlayer's
                // own controls never show.
                simpleExoPlayerView.setControllerVisibilityListener(new PlaybackControlView.VisibilityListener() {
                    @Override
                    public void onVisibilityChange(int visibility) {
                        if(visibility == View.VISIBLE){
                            simpleExoPlayerView.hideController();
                        }
                    }
                });
            }
            // Autostart goes full screen at once. showInfobar returns early here because no
            // channels have loaded yet; the info bar appears when the first tune runs.
            if(bisautostart>0){
                mPlayerSizeBig = true;
                TVPlayerPosition.getInstance().changePlayerSize(this, TVPlayerPosition.SIZE_FULL, mVideoSurfaceFrame);
                showInfobar();
            }
        }else{
            // VLC starts as VLC_HW whatever the codec preference; startPlayTV sets the real type on
            // the first tune.
            curchplayertype = Define.CURRENT_CH_PLAYER_TYPE_VLC_HW;
            ArrayList<String> args = new ArrayList<String>();
            mLibVLC = new LibVLC(this, args);
            // Every stream opened over HTTP by this LibVLC instance sends this fixed user agent.
            mLibVLC.setUserAgent("Lavf53.32.100", "http");
            mMediaPlayer = new MediaPlayer(mLibVLC);
            mvlctrackselectionhelper = new VlcTrackSelectionHelper();
            mVideoSurfaceFrame = findViewById(R.id.player_layout);
            TVPlayerPosition.getInstance().changePlayerSize(this, TVPlayerPosition.SIZE_PREVIEW, mVideoSurfaceFrame);
			ViewStub stub = findViewById(R.id.surface_stub);

			// A ViewStub can be inflated only once, which is why changePlayer reuses these
			// surfaces when they already exist.
			mVideoSurface = (SurfaceView) stub.inflate();
			ViewStub subtitlesSurfaceStub = findViewById(R.id.subtitles_surface_stub);
			mSubtitlesSurface = (SurfaceView) subtitlesSurfaceStub.inflate();
			// The subtitle surface is drawn above the video surface with a translucent format so
			// only the subtitle pixels cover the picture.
			mSubtitlesSurface.setZOrderMediaOverlay(true);
			mSubtitlesSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
			mVideoView = mVideoSurface;
			final IVLCVout vout = mMediaPlayer.getVLCVout();
			if(mVideoSurface != null) {
				// The VLC output starts at the preview size; the layout listener added in
				// vlc_playstart resizes it later.
				vout.setWindowSize(TVPlayerPosition.getInstance().getPreviewWidth(), TVPlayerPosition.getInstance().getPreviewHeight());
				vout.setVideoView(mVideoSurface);
					if(mSubtitlesSurface != null) vout.setSubtitlesView(mSubtitlesSurface);
			} else {
				finish();
			}

			// Attaching with this activity registers onNewVideoLayout for video geometry changes.
			vout.attachViews(this);
			// All LibVLC player events are handled in onEventNative.
			mMediaPlayer.setEventListener(new MediaPlayer.EventListener() {
				@Override
				public void onEvent(MediaPlayer.Event event) {
					onEventNative(event);
				}
			});

            if(bisautostart>0){
                mPlayerSizeBig = true;
                TVPlayerPosition.getInstance().changePlayerSize(this, TVPlayerPosition.SIZE_FULL, mVideoSurfaceFrame);
                showInfobar();
            }
		}
	}

    /**
     * Tears down the current engine, builds the other one and plays mcurplayurl. curplayertype EXO
     * means leaving ExoPlayer for VLC; any other value means leaving VLC for ExoPlayer. Pending
     * tune and OSD-hide runnables are removed first so none runs against a half-released player.
     */
    private void changePlayer(int curplayertype,int newplayertype){
        Logs.e("changePlayer");
        // A tune still waiting in the debounce window would run against the half-released engine,
        // so it is dropped first.
        mHandler.removeCallbacks(mTvPlayRunnable);
        if(mPlayerSizeBig){
            mHandler.removeCallbacks(mDisappearOsdRunnable);
        }
        if(curplayertype==Define.CURRENT_CH_PLAYER_TYPE_EXO){
            Logs.e("exo player release");
            releasePlayer();
            releaseAdsLoader();
            // The ExoPlayer view is removed and nulled so the ExoPlayer branch creates a fresh one
            // on the next switch back.
            mVideoSurfaceFrame.removeView(simpleExoPlayerView);
            simpleExoPlayerView=null;
        }else{
            Logs.e("vlc media player release");
            if (mOnLayoutChangeListener != null) {
                mVideoSurfaceFrame.removeOnLayoutChangeListener(mOnLayoutChangeListener);
                mOnLayoutChangeListener = null;
            }
            Logs.e("vlc media player stop");
            // Stop, detach the views, then release the player before its LibVLC instance.
            mMediaPlayer.stop();
            mMediaPlayer.getVLCVout().detachViews();
            mMediaPlayer.release();
            mLibVLC.release();
            mMediaPlayer = null;
            mLibVLC = null;
            mvlctrackselectionhelper = null;
            // The VLC surfaces are hidden rather than removed, because their stubs cannot be
            // inflated a second time.
            mVideoSurface.setVisibility(View.GONE);
            mSubtitlesSurface.setVisibility(View.GONE);
        }
        if(curplayertype==Define.CURRENT_CH_PLAYER_TYPE_EXO){
            ArrayList<String> args = new ArrayList<String>();
            mLibVLC = new LibVLC(this, args);
            mLibVLC.setUserAgent("Lavf53.32.100", "http");
            mMediaPlayer = new MediaPlayer(mLibVLC);
            mvlctrackselectionhelper = new VlcTrackSelectionHelper();
			// mVideoSurface is null when the activity started with ExoPlayer, so the stubs are
			// inflated on the first switch to VLC; later switches only show the kept surfaces
			// again.
			if(mVideoSurface==null){
                ViewStub stub = findViewById(R.id.surface_stub);
                mVideoSurface = (SurfaceView) stub.inflate();
                ViewStub subtitlesSurfaceStub = findViewById(R.id.subtitles_surface_stub);
                mSubtitlesSurface = (SurfaceView) subtitlesSurfaceStub.inflate();
                mSubtitlesSurface.setZOrderMediaOverlay(true);
                mSubtitlesSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                mVideoView = mVideoSurface;
            }else{
                mVideoSurface.setVisibility(View.VISIBLE);
                mSubtitlesSurface.setVisibility(View.VISIBLE);
            }
            // Full screen uses SIZE_FULL_EX here, while the other full-screen paths use SIZE_FULL.
            TVPlayerPosition.getInstance().changePlayerSize(mContext, mPlayerSizeBig ? TVPlayerPosition.SIZE_FULL_EX : TVPlayerPosition.SIZE_PREVIEW, mVideoSurfaceFrame);
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            if(mVideoSurface != null) {
                // The VLC window starts at the preview size even in full screen; the layout
                // listener added by vlc_playstart sets the decor size when the frame lays out
                // again.
                vout.setWindowSize(TVPlayerPosition.getInstance().getPreviewWidth(), TVPlayerPosition.getInstance().getPreviewHeight());
                vout.setVideoView(mVideoSurface);
                if(mSubtitlesSurface != null) vout.setSubtitlesView(mSubtitlesSurface);
            } else {
                finish();
            }
			vout.attachViews(this);
            mMediaPlayer.setEventListener(new MediaPlayer.EventListener() {
                @Override
                public void onEvent(MediaPlayer.Event event) {
                    onEventNative(event);
                }
            });
            // newplayertype picks hardware or software decoding for the restart.
            vlc_playstart(mcurplayurl,newplayertype);


        }else{
            // releasePlayer nulled the player when ExoPlayer was last torn down, so
            // initializePlayer builds a new one with fresh track selection and logging.
            mediaDataSourceFactory = buildDataSourceFactory(true);
            if(mainHandler==null){
                mainHandler = new Handler();
            }
            if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
                CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
            }
            if(simpleExoPlayerView == null){
                simpleExoPlayerView = new SimpleExoPlayerView(this);
                addViewPlayerLayout(simpleExoPlayerView);
                simpleExoPlayerView.setControllerVisibilityListener(new PlaybackControlView.VisibilityListener() {
                    @Override
                    public void onVisibilityChange(int visibility) {
                        if(visibility == View.VISIBLE){
                            simpleExoPlayerView.hideController();
                        }
                    }
                });
            }

            initializePlayer(mcurplayurl);
        }

    }
    /**
     * VLC_HW forces hardware decoding and VLC_SW forces software decoding. Anything else follows
     * the codec preference.
     */
    private void vlc_playstart(String url,int playertype){
        Logs.e("vlc_playstart - type : "+playertype);
        // Decoding is configured per Media, so each tune chooses hardware or software decoding
        // afresh.
        Media media = new Media(mLibVLC, Uri.parse(url));
        if (playertype == Define.CURRENT_CH_PLAYER_TYPE_VLC_HW) {
            media.setHWDecoderEnabled(true, true);
        } else if (playertype == Define.CURRENT_CH_PLAYER_TYPE_VLC_SW) {
            media.setHWDecoderEnabled(false, false);
        } else {
            if(Prefer.getCodectype(this)==Define.CODEC_TYPE_SW){
                media.setHWDecoderEnabled(false, false);
            }else{
                media.setHWDecoderEnabled(true, true);
            }
        }
        // The player keeps its own reference to the media, so the local Media object is released
        // right after setMedia.
        mMediaPlayer.setMedia(media);
        media.release();
        // Re-arms the one-time reveal done in the Buffering event for this new stream.
        bbuffering_finish = false;
        // Software decoding, whether from the global codec setting or the per-channel type, paints
        // the surface black until buffering completes.
        if(Prefer.getCodectype(this)==Define.CODEC_TYPE_SW || playertype==Define.CURRENT_CH_PLAYER_TYPE_VLC_SW){
            mVideoSurface.setBackgroundColor(Color.BLACK);
        }
        // Stopping first makes play start the new media even while an earlier stream is still
        // playing.
        mMediaPlayer.stop();
        mMediaPlayer.play();
		// The listener is created once and then kept in the field for later calls and for
		// changePlayer.
		if (mOnLayoutChangeListener == null) {
			mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
				private final Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                    }
                };

				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom,
										   int oldLeft, int oldTop, int oldRight, int oldBottom) {
					// Acts only when the frame's bounds really changed. In full screen the VLC
					// window takes the decor view size; in preview it takes the preview size, for
					// example 1920x1080 versus the preview dimensions.
					if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
						Logs.e("onLayoutChange");
						mHandler.removeCallbacks(mRunnable);
						mHandler.post(mRunnable);
						if(mPlayerSizeBig){
                            int x = getWindow().getDecorView().getWidth();
                            int y = getWindow().getDecorView().getHeight();
                            Logs.e("x : "+x+" y : "+y);
                            mMediaPlayer.getVLCVout().setWindowSize(x, y);
                        }else{
                            mMediaPlayer.getVLCVout().setWindowSize(TVPlayerPosition.getInstance().getPreviewWidth(), TVPlayerPosition.getInstance().getPreviewHeight());
                        }
					}
				}
			};
		}
		mVideoSurfaceFrame.addOnLayoutChangeListener(mOnLayoutChangeListener);


    }
    /**
     * Applies CURRENT_SIZE through LibVLC's scale and aspect-ratio settings rather than view
     * sizes. updateVideoSurfaces calls it when the video size is still 0.
     */
    private void changeMediaPlayerLayout(int displayW, int displayH) {
        /* Change the video placement using MediaPlayer API */
        Logs.e("changeMediaPlayerLayout");
        switch (CURRENT_SIZE) {
            // Scale 0 with no aspect ratio lets LibVLC fit the video to its window.
            case SURFACE_BEST_FIT:
				Logs.e("best fit start");
                mMediaPlayer.setAspectRatio(null);
                mMediaPlayer.setScale(0);
				Logs.e("best fit finish");
                break;
            case SURFACE_FIT_SCREEN:
            case SURFACE_FILL: {
                Media.VideoTrack vtrack = mMediaPlayer.getCurrentVideoTrack();
                if (vtrack == null)
                    return;
                // A track rotated a quarter turn (LeftBottom or RightTop) swaps width and height
                // before any ratio is computed.
                final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                        || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                if (CURRENT_SIZE == SURFACE_FIT_SCREEN) {
                    int videoW = vtrack.width;
                    int videoH = vtrack.height;

                    if (videoSwapped) {
                        int swap = videoW;
                        videoW = videoH;
                        videoH = swap;
                    }
                    // Non-square pixels widen the width by sarNum/sarDen in integer arithmetic.
                    // Example: 720x576 with SAR 16:15 gives 768x576, ratio 1.33; on a 1920x1080
                    // display the ratio is 1.78, which is not smaller, so scale = 1920/768 = 2.5
                    // and the picture fills the width.
                    if (vtrack.sarNum != vtrack.sarDen)
                        videoW = videoW * vtrack.sarNum / vtrack.sarDen;

                    float ar = videoW / (float) videoH;
                    float dar = displayW / (float) displayH;

                    float scale;
                    if (dar >= ar)
                        scale = displayW / (float) videoW; /* horizontal */
                    else
                        scale = displayH / (float) videoH; /* vertical */
                    mMediaPlayer.setScale(scale);
                    mMediaPlayer.setAspectRatio(null);
                } else {
                    // Fill stretches the picture to the display ratio, for example "1920:1080",
                    // written as height:width when the track is rotated.
                    mMediaPlayer.setScale(0);
                    mMediaPlayer.setAspectRatio(!videoSwapped ? ""+displayW+":"+displayH
                            : ""+displayH+":"+displayW);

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

    /**
     * Sizes the Android views for the VLC output from the decor size, the video geometry from
     * onNewVideoLayout and CURRENT_SIZE. The video surface gets the full decoded size and the
     * frame is cut to the visible area, so any non-visible margin is cropped.
     */
    private void updateVideoSurfaces() {
        IVLCVout vout = mMediaPlayer.getVLCVout();
        int sw = getWindow().getDecorView().getWidth();
        int sh = getWindow().getDecorView().getHeight();

        // sanity check
        if (sw * sh == 0) {
            Logs.e("Invalid surface size");
        	return;
        }

	 	vout.setWindowSize(sw, sh);

        ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
        // A video size of 0 means no geometry has been reported; the views are stretched to match
        // the parent and placement is left to changeMediaPlayerLayout.
        if (mVideoWidth * mVideoHeight == 0) {
            /* Case of OpenGL vouts: handles the placement of the video using MediaPlayer API */
            lp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoView.setLayoutParams(lp);
            lp = mVideoSurfaceFrame.getLayoutParams();
            lp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoSurfaceFrame.setLayoutParams(lp);
            Logs.e("opengl vouts");
			if(mSubtitlesSurface != null) {
				mSubtitlesSurface.setLayoutParams(lp);
			}
            changeMediaPlayerLayout(sw, sh);
            return;
        }

        // When the view is already match-parent, LibVLC's scale and aspect ratio are reset so that
        // only the layout parameters set below shape the picture.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            /* We handle the placement of the video using Android View LayoutParams */
            mMediaPlayer.setAspectRatio(null);
            mMediaPlayer.setScale(0);
        }

        double dw = sw, dh = sh;
        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // If the orientation and the decor dimensions disagree, width and height are swapped so
        // the ratio matches the orientation.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }

        // compute the aspect ratio
        double ar, vw;
        // Equal SAR terms, including 0/0, are treated as square pixels.
        if (mVideoSarDen == mVideoSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = mVideoVisibleWidth;
            ar = (double)mVideoVisibleWidth / (double)mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = mVideoVisibleWidth * (double)mVideoSarNum / mVideoSarDen;
            ar = vw / mVideoVisibleHeight;
        }

        // compute the display aspect ratio
        double dar = dw / dh;

        // Example for SURFACE_BEST_FIT on 1920x1080 with visible 720x576 and square pixels: ar =
        // 1.25 and dar = 1.78, which is not smaller, so dw = 1080 x 1.25 = 1350 and the frame
        // becomes 1350x1080.
        switch (CURRENT_SIZE) {
            case SURFACE_BEST_FIT:
                // Best fit shrinks the dimension that would overflow; fit screen below does the
                // opposite and grows it, so one side can overflow the display.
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
            case SURFACE_ORIGINAL:
                // Original size uses the visible height and the SAR-adjusted width, with no
                // scaling to the display.
                dh = mVideoVisibleHeight;
                dw = vw;
                break;
            case SURFACE_FILL:
                break;
        }

        // set display size
        lp.width  = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
        // The surface is scaled by full/visible size. With dw = 1350, width 736 and visible width
        // 720, the surface is ceil(1350 x 736 / 720) = 1380 wide.
        lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
        mVideoView.setLayoutParams(lp);
		if(mSubtitlesSurface != null) mSubtitlesSurface.setLayoutParams(lp);

        // set frame size (crop if necessary)
        lp = mVideoSurfaceFrame.getLayoutParams();
        // The frame is floored to the visible area, so the surface extra computed above is clipped
        // by the frame; in the example 1380 is cut to 1350.
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        mVideoSurfaceFrame.setLayoutParams(lp);

        mVideoView.invalidate();
		if(mSubtitlesSurface != null) mSubtitlesSurface.invalidate();
    }


	/**
	 * Called for each LibVLC player event; only EndReached, Playing and Buffering change state,
	 * and the others are logged.
	 */
	private void onEventNative(MediaPlayer.Event event) {
		switch (event.type) {
			case MediaPlayer.Event.EndReached:
				Logs.e("EndReached");
                // When a stream ends, the same URL is started again with the same engine type, so
                // a dropped live stream resumes on its own.
                vlc_playstart(mcurplayurl, curchplayertype);
				break;
			case MediaPlayer.Event.Playing:
				Logs.e("Playing");
                // The info dialog is closed as soon as playback starts.
                if(minfodialog!=null){
                    minfodialog.dissmiss();
                }
				break;
			case MediaPlayer.Event.Paused:
				Logs.e("Paused");
                break;
			case MediaPlayer.Event.Stopped:
				Logs.e("Stopped");
                break;
			case MediaPlayer.Event.EncounteredError:
				Logs.e("EncounteredError");
				break;
			case MediaPlayer.Event.ESAdded:
				Logs.e("ESAdded");
				break;
			case MediaPlayer.Event.Vout:
				Logs.e("Vout");
				break;
			case MediaPlayer.Event.Opening:
				Logs.e("Opening");
				break;
			case MediaPlayer.Event.Buffering:

                // Only when software decoding is active and the reveal has not happened yet for
                // this stream. At 100 percent buffering a runnable with a 1 ms delay marks it done
                // and makes the surface transparent, uncovering the picture that was hidden behind
                // black.
                if((Prefer.getCodectype(this)==Define.CODEC_TYPE_SW || curchplayertype == Define.CURRENT_CH_PLAYER_TYPE_VLC_SW) && !bbuffering_finish){
                    if(event.getBuffering()==100){
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                bbuffering_finish = true;
                                mVideoSurface.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }, 1);

                    }
                }
				break;
			default:
				break;
		}
	}


	/**
	 * Stores the geometry only; the views are not laid out again here.
	 */
	@Override
	public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
		mVideoWidth = width;
		mVideoHeight = height;
		mVideoVisibleWidth = visibleWidth;
		mVideoVisibleHeight = visibleHeight;
		mVideoSarNum = sarNum;
		mVideoSarDen = sarDen;
		Logs.e("onNewVideoLayout");
	}

    /**
     * The application builds the factory; passing the shared meter lets it report transfers for
     * bandwidth estimates, and passing null leaves them out, as the DASH and SmoothStreaming
     * manifest loaders do.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((StalkerApplication) this.getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }
    /**
     * The view fills the frame and goes in at index 0, below the frame's other children.
     */
    private void addViewPlayerLayout(SimpleExoPlayerView view){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        mVideoSurfaceFrame.addView(view,0);
    }

	/**
	 * @return 0 if success, non zero if fail
	 */
	private int initializePlayer(String videourl) {
		// -1 is the only failure result; startPlayTV then stops before updating the OSD or the
		// current engine type.
		if(isdestroyed){
			Logs.e("no init player. activity destoryed.");
			return -1;
		}
		// The player, track selector and listeners are built once and reused for every tune until
		// releasePlayer nulls them.
		boolean needNewPlayer = player == null;
		if (needNewPlayer) {
			TrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
			trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
			trackSelectionHelper = new ExoTrackSelectionHelper(trackSelector, adaptiveTrackSelectionFactory);
			lastSeenTrackGroupArray = null;
			eventLogger = new ExoEventLogger(trackSelector);
			DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;

			// Fixed to true, so extension decoders are preferred whenever the application enables
			// extension renderers, and are off otherwise.
			boolean preferExtensionDecoders = true;
			@DefaultRenderersFactory.ExtensionRendererMode
			int extensionRendererMode = ((StalkerApplication) this.getApplication())
                    .useExtensionRenderers()
					? (preferExtensionDecoders ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
							: DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
					: DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
			DefaultRenderersFactory renderersFactory =
                    new DefaultRenderersFactory(this, drmSessionManager, extensionRendererMode);

			player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);

			// PlayerEventListener drives the retry and track refresh logic; the event logger only
			// observes.
			player.addListener(new PlayerEventListener());
			player.addListener(eventLogger);
			player.addMetadataOutput(eventLogger);
			player.addAudioDebugListener(eventLogger);
			player.addVideoDebugListener(eventLogger);
            simpleExoPlayerView.setPlayer(player);
			// Set once when the player is built; each later prepare starts playing as soon as it
			// can.
			player.setPlayWhenReady(true);


		}
		Logs.e("video url : "+videourl);
        // A new media source is built for every tune, its type inferred from the URL.
        MediaSource videoSource = buildMediaSource(Uri.parse(videourl), null, mainHandler, eventLogger);
        // stop(true) drops the old source and state before the new one is prepared from its start
        // position.
        player.stop(true);
		player.prepare(videoSource, true, false);
		// Refreshed again from onTracksChanged once the new stream's tracks are known.
		updateTrackinfo();
		inErrorState = false;
		return 0;
	}

	/**
	 * Keeps a live stream going by preparing mcurplayurl again whenever it ends or fails at the
	 * source, and keeps the renderer indices current.
	 */
	private class PlayerEventListener extends Player.DefaultEventListener {
		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			Logs.e("playWhenReady : "+playWhenReady+" playbackState : "+playbackState);
			// An ended live stream is prepared again from the same URL; any other state change
			// only refreshes the track indices.
			if(playbackState==Player.STATE_ENDED){
				initializePlayer(mcurplayurl);
			}else{
				updateTrackinfo();
			}
		}
		@Override
		public void onPositionDiscontinuity(int reason) {
		}

		@Override
		public void onPlayerError(ExoPlaybackException e) {
			String errorString = null;
			Logs.e("e type : "+e.type);
			// Only renderer errors caused by decoder initialisation produce a message: no decoder
			// found, no secure decoder, a failed decoder query, or a named decoder that could not
			// be created.
			if (e.type == ExoPlaybackException.TYPE_RENDERER) {
				Exception cause = e.getRendererException();
				if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
					// Special case for decoder initialization failures.
					MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
					if (decoderInitializationException.decoderName == null) {
						if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
							errorString = getString(R.string.error_querying_decoders);
						} else if (decoderInitializationException.secureDecoderRequired) {
							errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
						} else {
							errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
						}
					} else {
						errorString = getString(R.string.error_instantiating_decoder, decoderInitializationException.decoderName);
					}
				}
			}
			if (errorString != null) {
				showToast(errorString);
			}
			inErrorState = true;

			// A stream that fell behind the live window is a source error, so both branches
			// prepare the same URL again; any other error only refreshes the track indices.
			if (isBehindLiveWindow(e)) {
				initializePlayer(mcurplayurl);

			} else if (e.type == ExoPlaybackException.TYPE_SOURCE) {
				initializePlayer(mcurplayurl);
			}
			else {
				updateTrackinfo();
			}
		}

		@Override
		@SuppressWarnings("ReferenceEquality")
		public void onTracksChanged(
				TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
			updateTrackinfo();
			// Compared by reference, so the unsupported-track warnings appear once per new set of
			// track groups rather than on every selection change.
			if (trackGroups != lastSeenTrackGroupArray) {
				MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
				if (mappedTrackInfo != null) {
					if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_VIDEO)
							== MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
						showToast(R.string.error_unsupported_video);
					}
					if (mappedTrackInfo.getTrackTypeRendererSupport(C.TRACK_TYPE_AUDIO)
							== MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
						showToast(R.string.error_unsupported_audio);
					}
				}
				lastSeenTrackGroupArray = trackGroups;
			}
		}
	}

    @Override
    public void onDialogDismissed(String which, int newplayertype) {
        // newplayertype is only logged; a save reloads the stored overrides and retunes the
        // focused channel, so startPlayTV chooses and, if needed, switches the engine from the
        // saved setting.
        Logs.e("onDialogDismissed : " + which + ", type : " + newplayertype);
        if ("save".equals(which)) {
            Logs.e("onDialogDismissed - current : " + curchplayertype + " ==> next : " + newplayertype);
            curchplayerlist = Prefer.getCurrentChPlayerType(this, Prefer.getActivePortalIdx(this), 1);
            if (curchplayerlist != null) {
                Logs.e("onDialogDismissed - curchplayerlist count : " + curchplayerlist.size());
                if (mTVChannelAdapter.getCount() > 0) {
                    Logs.e("onDialogDismissed - count : " + mTVChannelAdapter.getCount());
                    mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_PLAY_TV));
                }
            }
        }
    }

    /**
     * Source errors only; the cause chain is walked to any depth looking for
     * BehindLiveWindowException.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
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
    /**
     * Messages are shown with Toast.LENGTH_LONG on the application context.
     */
    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
	/**
	 * Nulling the player is what makes initializePlayer and onResume build a new one later.
	 */
	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
			trackSelector = null;
			trackSelectionHelper = null;
			eventLogger = null;
		}
	}


    /**
     * Each field ends as the index of the last renderer of that type with at least one track
     * group, or -1. The key handlers pass these straight to the track selection dialog.
     */
    private void updateTrackinfo(){
        // Reset first, so a missing player or missing mapping leaves every index at -1.
        audio_rendererindex = -1;
        video_rendererindex = -1;
        subtitle_rendererindex = -1;

        if(player==null)return ;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        for (int i = 0; i < mappedTrackInfo.length; i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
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
                }
            }
        }

    }
    /**
     * The content type comes from the URI unless an extension override is passed; the shown
     * callers always pass null. DASH, SmoothStreaming and HLS get their adaptive sources,
     * everything else is read progressively, and an unknown type throws IllegalStateException.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension, @Nullable Handler handler,
                                         @Nullable MediaSourceEventListener listener) {
        @C.ContentType
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
                : Util.inferContentType("." + overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false))
                        .createMediaSource(uri, handler, listener);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false))
                        .createMediaSource(uri, handler, listener);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri, handler, listener);
            case C.TYPE_OTHER:
                DefaultExtractorsFactory base = new DefaultExtractorsFactory();
                // Progressive streams are parsed with these TS extractor flags on the default
                // extractors.
                base.setTsExtractorFlags(9);
                ExtractorMediaSource.Factory tmpfactory = new ExtractorMediaSource.Factory(mediaDataSourceFactory);
                tmpfactory.setExtractorsFactory(base);
                return tmpfactory.createMediaSource(uri, handler, listener);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }


	/**
	 * Releases the ads loader only if one exists, and then clears the player view's overlay.
	 */
	private void releaseAdsLoader() {
		if (adsLoader != null) {
			adsLoader.release();
			adsLoader = null;
			loadedAdTagUri = null;
			simpleExoPlayerView.getOverlayFrameLayout().removeAllViews();
		}
	}
	/**
	 * true stops the one-second TimerTask from posting TVLIST_STEP_UPDATE_PLAYTIME; false lets it
	 * post again.
	 */
	private void setTimerPause(boolean set){
		bisStop = set;
	}
	/**
	 * For ExoPlayer this returns the subtitle renderer index from updateTrackinfo (-1 when none);
	 * for VLC it returns the SPU track count, with anything not above 0 reported as 0. showInfobar
	 * only tests the result for being above 0.
	 */
	private int getSubtitleCount(){
		if(curchplayertype==Define.CURRENT_CH_PLAYER_TYPE_EXO){
            Logs.e("EXO - subtitle count : "+subtitle_rendererindex);
            return subtitle_rendererindex;
        }else{
            Logs.e("VLC - subtitle count : "+mMediaPlayer.getSpuTracksCount());
            if(mMediaPlayer.getSpuTracksCount()>0){
                return mMediaPlayer.getSpuTracksCount();
            }else{
                return 0;
            }
        }

	}
	/**
	 * Same scheme as getSubtitleCount, using the audio renderer index for ExoPlayer and the VLC
	 * audio track count otherwise.
	 */
	private int getSoundCount(){
        if(curchplayertype==Define.CURRENT_CH_PLAYER_TYPE_EXO){
            Logs.e("EXO - sound count : "+audio_rendererindex);
            return audio_rendererindex;
        }else{
            Logs.e("VLC - sound count : "+mMediaPlayer.getAudioTracksCount());
            if(mMediaPlayer.getAudioTracksCount()>0){
                return mMediaPlayer.getAudioTracksCount();
            }else{
                return 0;
            }
        }
    }
    private TextView mcodecstr;
	/**
	 * Shown only in full screen with a loaded page. It restarts the progress timer, fills the
	 * logo, channel number, group and subtitle and sound icons, and schedules its own hiding after
	 * KEY_OSD_APPEAR_TIME.
	 */
	private void showInfobar() {
		if (!mPlayerSizeBig) {
			Logs.e("showInfobar : only for full screen !");
			return;
		}
		if (mTVChannelAdapter.getCount() <= 0){
			Logs.e("showInfobar : channel is not ready !");
			return;
		}

		bisinfo = true;
		setTimerPause(false);
		mEPGInfoView.setMax(100);

		mcodecstr.setVisibility(View.VISIBLE);
		mcodecbtn.setVisibility(View.VISIBLE);
        // Logos are cached under channel names, and the OSD text holds the playing channel's name,
        // so the logo follows the playing channel; without a cached bitmap a default icon is
        // shown.
        Bitmap mbitmap = mTVChannelAdapter.getcurlogo(mTvOsdChannelInfo.getText().toString());
        if(mbitmap!=null){
			mlogoicon.setImageBitmap(mbitmap);
			mlogoicon.setVisibility(View.VISIBLE);
        }else{
			mlogoicon.setImageResource(R.drawable.livetv_list_tv_s_icon);
			mlogoicon.setVisibility(View.VISIBLE);
        }
        // The number comes from the focused row of the current page, which in full screen is the
        // row that was tuned.
        TVChannel channel = (TVChannel) mTVChannelAdapter.getItem(mListIdx);
        mChannelNo.setText(channel.getNumber());
        mChannelNo.setVisibility(View.VISIBLE);
        mGroupName.setText("Group : " +mGenreName);
		if(getSubtitleCount()>0){
			mSubtitleIcon.setImageResource(R.drawable.live_infobar_system_icon_subtitle_white);
		}else{
			mSubtitleIcon.setImageResource(R.drawable.live_infobar_system_icon_subtitle_gray);
		}
		mSubtitleIcon.setVisibility(View.VISIBLE);

		if(getSoundCount()>0){
			mSoundIcon.setImageResource(R.drawable.live_infobar_system_icon_sound_white);
		}else{
			mSoundIcon.setImageResource(R.drawable.live_infobar_system_icon_sound_gray);
		}

		mSoundIcon.setVisibility(View.VISIBLE);
		mOsdLayout.setVisibility(View.VISIBLE);
		mHandler.postDelayed(mDisappearOsdRunnable, KEY_OSD_APPEAR_TIME);
	}
	/**
	 * Stops the timer posts and cancels the pending auto-hide so it cannot run after a manual
	 * hide.
	 */
	private void hideInfobar() {
		bisinfo = false;
		setTimerPause(true);
		mHandler.removeCallbacks(mDisappearOsdRunnable);
		mOsdLayout.setVisibility(View.GONE);
	}
	@Override
	protected void onResume() {

		// mPause is set in onPause, so the rebuild below only happens on a resume that followed a
		// pause.
		if(mPause) {
			mPause = false;
			// A player released on pause, stop or a new intent is built again on the channel
			// that played. changePlayer(EXO, ...) builds VLC afresh; there is no ExoPlayer to tear
			// down then.
			if(mcurplayurl != null) {
				if(curchplayertype==Define.CURRENT_CH_PLAYER_TYPE_EXO && player==null) initializePlayer(mcurplayurl);
				else if(curchplayertype!=Define.CURRENT_CH_PLAYER_TYPE_EXO && mMediaPlayer==null) changePlayer(Define.CURRENT_CH_PLAYER_TYPE_EXO, curchplayertype);
			}
		}

		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
        // Releases the live engine without building a new one; onResume rebuilds it from
        // mcurplayurl.
        if(curchplayertype==Define.CURRENT_CH_PLAYER_TYPE_EXO){
            releasePlayer();
        }else{
            mvlctrackselectionhelper = null;
            mMediaPlayer.release();
            mLibVLC.release();
            mMediaPlayer = null;
            mLibVLC = null;
        }
		setIntent(intent);
	}
	
	@Override
	protected void onPause() {
		Logs.msg();
		// ExoPlayer is released on pause only up to API 23. VLC keeps playing through pause and
		// stop.
		mPause = true;
		super.onPause();
        if(curchplayertype==Define.CURRENT_CH_PLAYER_TYPE_EXO){
            if (Util.SDK_INT <= 23) {
                releasePlayer();
            }
		}
	}
	

	@Override
	protected void onStop() {
		Logs.msg();
		super.onStop();
        // The same API 23 limit applies here, so on later versions ExoPlayer survives both pause
        // and stop and is released only in onDestroy.
        if(curchplayertype==Define.CURRENT_CH_PLAYER_TYPE_EXO){
            if (Util.SDK_INT <= 23) {
                releasePlayer();
            }
		}
	}
	
	@Override
	protected void onDestroy() {
		Logs.msg();
        // The timer is cancelled first so no new tick message is posted during teardown;
        // isdestroyed then makes handleMessage ignore messages from requests still in flight.
        mTask.cancel();
        mTimer.cancel();
        isdestroyed = true;
		if(curchplayertype==Define.CURRENT_CH_PLAYER_TYPE_EXO){
            releasePlayer();
        }else{
            Logs.e("vlc media player release");
            mvlctrackselectionhelper = null;
            mMediaPlayer.release();
            mLibVLC.release();
        }
        unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Each remote key is routed here through performClick, so these cases hold all focus and
		// tune behaviour. In full screen up and down tune the next or previous channel; in preview
		// they only move focus and debounce the short EPG request.
		switch (v.getId()) {
		case R.id.btn_up:

			Logp.d(TAG, "mListIdx : " + mListIdx + ", count : " + mTVChannelAdapter.getCount());

			if (mTVChannelAdapter.getCount() <= 0)
				break;

			// In full screen, up steps to the next channel and tunes it. From the last row it
			// loads the next page, wraps to row 0 of a single page, or returns to page 1 of many;
			// TVLIST_STEP_CHANNEL tunes after a page load because mPlayerSizeBig is true.
			if ( mPlayerSizeBig ) {
				if(mListIdx == (mTVChannelAdapter.getCount() - 1)){

					if (mCurrPage < mTVChannelAdapter.getMaxPageCnt()) {
						mCurrPage++;
						mListIdx = 0;
						mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL));
					} else {
						if (mTVChannelAdapter.getMaxPageCnt() == 1) {
							mListIdx = 0;
							mTVChannelAdapter.setCurrentPos(mListIdx);
							playTune();
						}
						else {
							mCurrPage = 1;
							mListIdx = 0;
							mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL));
						}

					}
				} else {
					mListIdx++;
					mTVChannelAdapter.setCurrentPos(mListIdx);
					playTune();
				}

			} else {
				// In preview, up moves focus toward row 0. From row 0 it goes to the last row of
				// the previous page, to the last row of a single page, or from page 1 of many to
				// the last row of the last page.
				if (mListIdx == 0) {

					if (mCurrPage > 1) {
						mCurrPage--;
						// arg1 of 1 tells TVLIST_STEP_CHANNEL to put focus on the last row of the
						// newly loaded page. Moving up from row 0 of page 3 therefore lands on the
						// last row of page 2.
						mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL,1,0));
					} else {
						if (mTVChannelAdapter.getMaxPageCnt() == 1) {
							mListIdx = mTVChannelAdapter.getCount() - 1;
							mTVChannelAdapter.setCurrentPos(mListIdx);
						}
						else {
							mListIdx = 0;
							mCurrPage = mTVChannelAdapter.getMaxPageCnt() ;
							mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL,1,0));
						}
					}

				} else {
					mListIdx--;
					mTVChannelAdapter.setCurrentPos(mListIdx);
				}
				// Removing and reposting keeps only the final focus: during fast scrolling the
				// short EPG request runs once, 800 ms after the last move.
				mHandler.removeCallbacks(mShortEPGRunnable);
				mHandler.postDelayed(mShortEPGRunnable, KEY_MOVE_PLAY_DELAY_TIME);
			}
			break;
		case R.id.btn_down:
			Logp.d(TAG, "mListIdx : " + mListIdx + ", count : " + mTVChannelAdapter.getCount());

			if (mTVChannelAdapter.getCount() <= 0)
				break;

			// In full screen, down steps to the previous channel and tunes it, crossing to the
			// last row of the previous or last page in the same way as preview up.
			if ( mPlayerSizeBig ) {
				if (mListIdx == 0) {
					if (mCurrPage > 1) {
						mCurrPage--;
						mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL,1,0));
					} else {

						if (mTVChannelAdapter.getMaxPageCnt() == 1) {
							mListIdx = mTVChannelAdapter.getCount() - 1;
							mTVChannelAdapter.setCurrentPos(mListIdx);
							playTune();
						}
						else {
							mListIdx = 0;
							mCurrPage = mTVChannelAdapter.getMaxPageCnt() ;
							mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL,1,0));
						}
					}
				} else {
					mListIdx--;
					mTVChannelAdapter.setCurrentPos(mListIdx);
					playTune();
				}

			} else {
				// In preview, down moves focus toward the last row and wraps to row 0 of the next
				// page, of a single page, or of page 1.
				if(mListIdx == (mTVChannelAdapter.getCount() - 1)){

					if (mCurrPage < mTVChannelAdapter.getMaxPageCnt()) {
						mCurrPage++;
						mListIdx = 0;
						mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL));
					} else {
						if (mTVChannelAdapter.getMaxPageCnt() == 1) {
							mListIdx = 0;
							mTVChannelAdapter.setCurrentPos(mListIdx);
						} else {
							mCurrPage = 1;
							mListIdx = 0;
							mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL));
						}
					}
				} else {
					mListIdx++;
					mTVChannelAdapter.setCurrentPos(mListIdx);
				}

				mHandler.removeCallbacks(mShortEPGRunnable);
				mHandler.postDelayed(mShortEPGRunnable, KEY_MOVE_PLAY_DELAY_TIME);
			}
			break;
		case R.id.btn_left:
			// Left closes the activity only from the list; in full screen dispatchKeyEvent maps
			// left to OK instead.
			if (!mPlayerSizeBig) {
				finish();
			}
			break;
		case R.id.btn_right:
			if (mTVChannelAdapter.getCount() <= 0)
				break;

			// The header map is fetched from the application only the first time the guide is
			// opened. The programme chosen in the guide comes back through onSelectTvGuide.
			if(mHeaderMap == null)
				mHeaderMap = ((StalkerApplication)getApplicationContext()).getHeaderMap();
			TvGuidePopupDialog dialog = new TvGuidePopupDialog(this, this, mPortalUrl, mHeaderMap, (TVChannel)mTVChannelAdapter.getItem(mListIdx));
			dialog.show();
			break;
		case R.id.btn_ok:
			if (!mPlayerSizeBig) {
				// An empty favourites list switches back to number sort and reloads. Execution
				// then continues into full screen, where showInfobar returns early until channels
				// arrive, and TVLIST_STEP_CHANNEL tunes once the page has loaded.
				if (mTVChannelAdapter.getCount() <= 0) {
					// Leaving the favourites sort resets the page request to number order with
					// fav=0.
					if (mSortBy.equals("fav")) {
						mSortBy = "number";
						mFavorite = 0;
						mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL));
					} else {
						break;
					}
				}
                mPlayerSizeBig = true;
                // A retune happens only when focus is not on the playing row and page, so OK on
                // the playing channel just enlarges the picture.
                if(mListCurplayIdx!=mListIdx || mCurplayPage!=mCurrPage)
                    mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_PLAY_TV_START));
                TVPlayerPosition.getInstance().changePlayerSize(this, TVPlayerPosition.SIZE_FULL, mVideoSurfaceFrame);
                showInfobar();
			} else {
				// The second OK returns to the preview and hides the info bar.
				mPlayerSizeBig = false;
				hideInfobar();
                TVPlayerPosition.getInstance().changePlayerSize(this, TVPlayerPosition.SIZE_PREVIEW, mVideoSurfaceFrame);
			}
			break;
		case R.id.btn_menu:
			if (mTVChannelAdapter.getCount() <= 0)
				break;
			// The sort menu opens only from the list with at least one channel.
			if (!mPlayerSizeBig) {
				openMenu();
			}
			break;
		case R.id.btn_back:
			// Back is ignored until the first short EPG response has set play_started to 0.
			if(play_started>0){
				break;
			}
			if (!mPlayerSizeBig) {
				// Back from the list restores the channel list backed up at the last tune
				// (TVLIST_STEP_PLAY_TV_START), plus the playing row and page, then returns to full
				// screen without retuning.
				mTVChannelAdapter.setrollbackChannelList();
				// Only the focus and list are restored here; the stream that kept playing is not
				// tuned again.
				mListIdx = mListCurplayIdx;
				mTVChannelAdapter.setCurPlayFocus(mListCurplayIdx);
				mTVChannelAdapter.setCurrentPos(mListIdx );
				mCurrPage = mCurplayPage;
				mPlayerSizeBig = true;
                TVPlayerPosition.getInstance().changePlayerSize(this, TVPlayerPosition.SIZE_FULL, mVideoSurfaceFrame);
                showInfobar();
				return;
			} else {
				// Back in full screen closes the activity.
				finish();
			}
			break;
		case R.id.btn_chplus : {
			Logs.e("Channel plus");
			if (mTVChannelAdapter.getCount() <= 0)
				break;
			// In full screen, channel plus behaves like up there: next channel, crossing pages the
			// same way, then tune.
			if (mPlayerSizeBig) {
				if (mListIdx == (mTVChannelAdapter.getCount() - 1)) {
					if (mCurrPage < mTVChannelAdapter.getMaxPageCnt()) {
						mCurrPage++;
						mListIdx = 0;
						mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL));
					} else {
						if (mTVChannelAdapter.getMaxPageCnt() == 1) {
							mListIdx = 0;
							mTVChannelAdapter.setCurrentPos(mListIdx);
							playTune();
						}
						else {
							mCurrPage = 1;
							mListIdx = 0;
							mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL));
						}
					}
				} else {
					mListIdx++;
					mTVChannelAdapter.setCurrentPos(mListIdx);
					playTune();
				}
			} else {
				// In preview, a single page leaves nothing to page through, so the key does
				// nothing, not even an EPG refresh.
				if(mTVChannelAdapter.getMaxPageCnt()==1) return;
				Logs.e("Cur/Max >> " + mCurrPage + "/" + mTVChannelAdapter.getMaxPageCnt() + ", count per page >> "+mTVChannelAdapter.getCountPerPage());

				// In preview, channel plus pages backward. Example with 5 pages: from page 3 it
				// loads page 2 with the focused row kept; from page 1 it loads page 5 and puts
				// focus on its last row.
				mCurrPage--;
				if( mCurrPage <= 0 ){
					Logs.e("goto Last page ");
                    mCurrPage = mTVChannelAdapter.getMaxPageCnt();
                    mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL,1,0));
				} else {
					Logs.e("List Index >> " + mListIdx);
					mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL));
				}
				mHandler.removeCallbacks(mShortEPGRunnable);
				mHandler.postDelayed(mShortEPGRunnable, KEY_MOVE_PLAY_DELAY_TIME);
			}
		}
		break;
		case R.id.btn_chminus : {
			Logs.e("Channel minus");
			if (mTVChannelAdapter.getCount() <= 0)
				break;
			// In full screen, channel minus behaves like down there: previous channel, crossing
			// pages the same way, then tune.
			if (mPlayerSizeBig) {
				if (mListIdx == 0) {
					if (mCurrPage > 1) {
						mCurrPage--;
						mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL,1,0));
					} else {
						if (mTVChannelAdapter.getMaxPageCnt() == 1) {
							mListIdx = mTVChannelAdapter.getCount() - 1;
							mTVChannelAdapter.setCurrentPos(mListIdx);
							playTune();
						}
						else {
							mListIdx = 0;
							mCurrPage = mTVChannelAdapter.getMaxPageCnt();
							mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL,1,0));
						}
					}
				} else {
					mListIdx--;
					mTVChannelAdapter.setCurrentPos(mListIdx);
					playTune();
				}
			} else {

				if(mTVChannelAdapter.getMaxPageCnt()==1) return;
				Logs.e("Cur/Max >> " + mCurrPage + "/" + mTVChannelAdapter.getMaxPageCnt() + ", count per page >> "+mTVChannelAdapter.getCountPerPage());

				// In preview, channel minus pages forward. Example with 5 pages: from page 4 it
				// loads page 5 with focus on the last row; from page 5 the count passes 5, so it
				// loads page 1 with focus on row 0.
				mCurrPage++;
				if( mCurrPage == mTVChannelAdapter.getMaxPageCnt() ){
					Logs.e("goto Last page ");
					mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL,1,0));
				} else if( mCurrPage > mTVChannelAdapter.getMaxPageCnt()){
					Logs.e("goto First page ");
					mCurrPage = 1;mListIdx = 0;
					mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL));
				} else {
					Logs.e("List Index >> " + mListIdx);
					mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL));
				}
				mHandler.removeCallbacks(mShortEPGRunnable);
				mHandler.postDelayed(mShortEPGRunnable, KEY_MOVE_PLAY_DELAY_TIME);
			}
		}
		break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap both focuses and tunes the row, whether in preview or full screen, through the
		// same debounce as key presses.
		mListIdx = position;
		mTVChannelAdapter.setCurrentPos(mListIdx);
		playTune();
	}
	/**
	 * Confirming clears the stored per-channel engine overrides for the active portal and sets the
	 * codec preference back to hardware.
	 */
	private void clearPreferenceAlertDialog() {

		AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
		ab.setTitle(getString(R.string.dialog_alert));
		ab.setMessage("Do you want to reset codec list? ");
		ab.setPositiveButton(getResources().getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				ArrayList<PlayerSetting> playersettinglist= Prefer.getCurrentChPlayerType(mContext,Prefer.getActivePortalIdx(mContext),1);
                playersettinglist.clear();
                Prefer.setCurrentChPlayerType(mContext,playersettinglist,Prefer.getActivePortalIdx(mContext),1);
                Prefer.setCodecType(mContext, Define.CODEC_TYPE_HW);
				Logs.e("clearPreferenceAlertDialog ===> OK ");
				dialog.dismiss();
			}
		});
		ab.setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Logs.e("clearPreferenceAlertDialog ===> Cancel ");
				dialog.dismiss();
			}
		});
		ab.setCancelable(false);
		ab.show();
	}
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled; every other action returns false without reaching
        // super, so views never receive them.
        if (event.getAction() != KeyEvent.ACTION_DOWN){
            return false;
        }
		Logs.e("scan event : "+event.getScanCode());
        // Scan codes are checked before key codes. Every case returns true and skips the key-code
        // switch, so a key that both switches know (Info) acts once.
        switch (event.getScanCode()) {
			// These scan codes toggle the info bar in full screen, the same as KEYCODE_INFO.
			case 358:
				if(mPlayerSizeBig){
					if(!bisinfo){
						showInfobar();
					} else {
						hideInfobar();
					}
				}
				return true;
			// This group starts the favourite toggle for the focused channel in either mode.
			case 364:
			case 183:
			case 198:
			case 398:
				mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_LOAD_FAV));
				return true;
			// In full screen this group opens subtitle selection for the live engine when a
			// subtitle renderer or track exists; in preview it opens the sort menu.
			case 184:
			case 399:
			case 199:
				if(mPlayerSizeBig){
					if(curchplayertype==Define.CURRENT_CH_PLAYER_TYPE_EXO){
						MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
						if (mappedTrackInfo != null&& subtitle_rendererindex>-1) {
							trackSelectionHelper.showSelectionDialog(this,"subtitle", mappedTrackInfo, subtitle_rendererindex);
						}
					}else{
						Logs.e("subtitle count : "+mMediaPlayer.getSpuTracksCount());
						if(mMediaPlayer.getSpuTracksCount()>0){
							mvlctrackselectionhelper.showSelectionDialog(this, "subtltle", mMediaPlayer, Define.TRACK_TYPE_SUBTITLE);
						}
					}
				}else if(event.getScanCode() == 184 || event.getScanCode() == 199 || event.getScanCode() == 399){
					Logs.e("KEY CODE SORT");
					mBtnmenu.performClick();
				}
				return true;
			// In preview this group switches between the favourites list and number order and
			// reloads page 1 at row 0; in full screen it opens audio track selection.
			case 400:
			case 200:
			case 185:
				if (!mPlayerSizeBig) {
                    Logs.e("FAV List");
                    if (mSortBy.equals("number")) {
                        mSortBy = "fav";
                        mFavorite = 1;
                    } else {
                        mSortBy = "number";
                        mFavorite = 0;
                    }
                    mListIdx = 0;
                    mListCurplayIdx = 0;
                    mCurrPage = 1;
                    mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL));
                } else {
                    if(event.getScanCode() == 185 || event.getScanCode() == 200 || event.getScanCode() == 400 ){
                        if(curchplayertype==Define.CURRENT_CH_PLAYER_TYPE_EXO){
                            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                            if (mappedTrackInfo != null&& audio_rendererindex>-1) {
                                trackSelectionHelper.showSelectionDialog(this,"audio", mappedTrackInfo, audio_rendererindex);
                            }
                        }else{
                            Logs.e("audio count : "+mMediaPlayer.getAudioTracksCount());
                            if(mMediaPlayer.getAudioTracksCount()>0){
                                mvlctrackselectionhelper.showSelectionDialog(this, "audiotrack", mMediaPlayer, Define.TRACK_TYPE_AUDIO);
                            }
                        }
                    }
                }
				return  true;
			// In full screen this group opens the per-channel player setting for the channel named
			// in the OSD; saving it comes back through onDialogDismissed.
			case 186:
			case 201:
            case 401:
				if(mPlayerSizeBig){
                    CurrentChPlayerSettingDialogFragment.newInstance(curchplayertype,1,mTvOsdChannelInfo.getText().toString()).show(this.getFragmentManager(), "");

				}else{
					Logs.e("KEY CODE SEARCH");
				}

				return  true;
		}
		Logp.v(TAG, "key event : " + event.getKeyCode());
		// Cases that end with break fall through to super.dispatchKeyEvent below; cases that
		// return true consume the key.
		switch (event.getKeyCode()) {

            case KeyEvent.KEYCODE_BACK:
				// In the favourites list, back acts as OK, which switches to full screen and tunes
				// if focus is on another row; everywhere else it acts as the back button.
				if(mPlayerSizeBig){
					mBtnback.performClick();
				}else{
					if (mSortBy.equals("fav")) {
						mBtnok.performClick();
					} else {
						mBtnback.performClick();
					}
				}
				break;
            // Same favourite toggle as the scan-code group above.
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_F5:
            case KeyEvent.KEYCODE_PROG_RED:
				mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_LOAD_FAV));
				break;
            // Same behaviour as the subtitle scan-code group: subtitle selection in full screen,
            // sort menu in preview.
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_F6:
            case KeyEvent.KEYCODE_CAPTIONS:
            case KeyEvent.KEYCODE_PROG_GREEN:
            case 370: {
				if(mPlayerSizeBig){
					if(curchplayertype==Define.CURRENT_CH_PLAYER_TYPE_EXO){
						MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
						if (mappedTrackInfo != null&& subtitle_rendererindex>-1) {
							trackSelectionHelper.showSelectionDialog(this, "subtitle", mappedTrackInfo, subtitle_rendererindex);
						}
					}else{
						Logs.e("subtitle count : "+mMediaPlayer.getSpuTracksCount());
						if(mMediaPlayer.getSpuTracksCount()>0){
							mvlctrackselectionhelper.showSelectionDialog(this, "subtltle", mMediaPlayer, Define.TRACK_TYPE_SUBTITLE);
						}
					}
				}else if(event.getKeyCode() == KeyEvent.KEYCODE_PROG_GREEN || event.getKeyCode() == KeyEvent.KEYCODE_F6 || event.getKeyCode() == KeyEvent.KEYCODE_2){
					Logs.e("KEY CODE SORT");
					mBtnmenu.performClick();
				}

            }
            return true;
            // Same behaviour as the audio scan-code group: sort toggle in preview, audio selection
            // in full screen.
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_F1:
            case KeyEvent.KEYCODE_F8:
            case KeyEvent.KEYCODE_PROG_YELLOW: {
                if (!mPlayerSizeBig) {
                    Logs.e("FAV List");
                    if (mSortBy.equals("number")) {
                        mSortBy = "fav";
                        mFavorite = 1;
                    } else {
                        mSortBy = "number";
                        mFavorite = 0;
                    }
                    mListIdx = 0;
                    mListCurplayIdx = 0;
                    mCurrPage = 1;
                    mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL));
                } else {
                    if(event.getKeyCode() == KeyEvent.KEYCODE_PROG_YELLOW || event.getKeyCode() == KeyEvent.KEYCODE_F8 || event.getKeyCode() == KeyEvent.KEYCODE_3 ){
                        if(curchplayertype==Define.CURRENT_CH_PLAYER_TYPE_EXO){
                            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                            if (mappedTrackInfo != null&& audio_rendererindex>-1) {
                                trackSelectionHelper.showSelectionDialog(this, "audio", mappedTrackInfo, audio_rendererindex);
                            }
                        }else{
                            Logs.e("audio count : "+mMediaPlayer.getAudioTracksCount());
                            if(mMediaPlayer.getAudioTracksCount()>0){
                                mvlctrackselectionhelper.showSelectionDialog(this, "audiotrack", mMediaPlayer, Define.TRACK_TYPE_AUDIO);
                            }
                        }
                    }
                }
            }
            return true;
            // Same as the player setting scan-code group.
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_F7:
            case KeyEvent.KEYCODE_PROG_BLUE:
				if(mPlayerSizeBig){
                    CurrentChPlayerSettingDialogFragment.newInstance(curchplayertype,1,mTvOsdChannelInfo.getText().toString()).show(this.getFragmentManager(), "");
				}else{
					Logs.e("KEY CODE SEARCH");
				}
				break;
            // These keys page forward in preview and step to the previous channel in full screen,
            // through channel minus.
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                mBtnchminus.performClick();
                break;
            // These keys page backward in preview and step to the next channel in full screen,
            // through channel plus.
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_PAGE_UP:
                mBtnchplus.performClick();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
	        	mBtnup.performClick();
	        	return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                mBtndown.performClick();
				return true;
            // In full screen, left works as OK and leaves full screen; in preview it closes the
            // activity.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if(mPlayerSizeBig) {
                    mBtnok.performClick();
                } else {
                    mBtnleft.performClick();
                }

                return true;
            // Right and F2 open the TV guide for the focused channel.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_F2:{
                Logs.e("KEY CODE EPG ");
				mBtnright.performClick();
            }
            return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                mBtnok.performClick();
                return true;
            // Toggles the info bar only in full screen, then also passes the key to super.
            case KeyEvent.KEYCODE_INFO:
                if(mPlayerSizeBig){
                    if(!bisinfo){
                        showInfobar();
                    } else {
                        hideInfobar();
                    }
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

    }

	@Override
	public void onSelectTvGuide(String epg_id) {

		// Asks for a temporary archive link for the chosen programme id; on success it plays
		// through startPlayTV, as TVLIST_STEP_HTTP_TMP_URL does.
		String url = mPortalUrl + "type=tv_archive&action=create_link&cmd=auto%20/media/" + epg_id + ".mpg"
				+ "&series=&forced_storage=&disabled_ad=0&JsHttpRequest=1-xml";
		// The header map is refreshed from the application before the request, so the archive link
		// uses the current headers.
		Logs.e(url);
		mHeaderMap = ((StalkerApplication)getApplicationContext()).getHeaderMap();
		new HttpNetAsyc(mContext, url, mHeaderMap, new HttpCallback() {
			@Override
			public void response(Map<String, ?> response) {
				if(response == null) {
					return;
				} else {
					// A non-empty body that yields a temporary URL is played at once, and a play
					// log request whose reply is ignored is sent afterwards. An empty body or an
					// empty parsed URL shows the not-found toast.
					String result = (String)response.get("BODY");
					Logs.e(result);
					if (result.length() > 0) {
						String url = Parsor.getParsorHttpTempUrl(result);
						if(url.length() > 0) {
							startPlayTV(url);
							String logurl = mPortalUrl + "type=stb&action=log&real_action=play&param=%5Bobject%20Object%5D&content_id=3&tmp_type=1&streamer_id=0&link_id=6&ch_id=3&JsHttpRequest=1-xml";
							new HttpNetAsyc(mContext, logurl, mHeaderMap,null).execute();
							return;
						}
					}
					Logs.showToast(mContext,getString(R.string.tvlist_not_found_tv_url));
				}
			}
		}).execute();

	}
	
	/**
	 * Runs on the main thread for every TVHandler message; arg1 is copied into a final local so
	 * the asynchronous callbacks below can read it.
	 */
	private void handleMessage(Message msg) {
		final int arg1 = msg.arg1;

		// Messages still queued or posted by late network replies are dropped once the activity is
		// destroyed.
		if (isdestroyed) {
			Logs.e("activity destoryed. no send message.");
			return;
		}

		switch (msg.what) {
		case Define.TVLIST_STEP_CHANNEL: {
			// A new progress dialog is created only if none exists, and showProgressDialog only
			// shows it in preview, so paging in full screen loads without a spinner.
			if(mProgressBarEx == null)
				showProgressDialog(null);
			String url;
			// With autostart 1 the page number is sent as 0 instead of mCurrPage; the real row and
			// page are then read from the adapter once the page is parsed.
			if(bisautostart==1)
			{
				url = mPortalUrl + "type=itv&action=get_ordered_list&genre=" + mGenreID + "&fav=" + mFavorite + "&sortby=" + mSortBy + "&hd=0&p=0&JsHttpRequest=1-xml";
			}
			else
			{
				url = mPortalUrl + "type=itv&action=get_ordered_list&genre=" + mGenreID + "&fav=" + mFavorite + "&sortby=" + mSortBy + "&hd=0&p=" + mCurrPage + "&JsHttpRequest=1-xml";
			}
            Logs.e(url);
			mHeaderMap = ((StalkerApplication)getApplicationContext()).getHeaderMap();

			new HttpNetAsyc(mContext, url, mHeaderMap, new HttpCallback() {
				@Override
				public void response(Map<String, ?> response) {
					if(response != null) {
						String result = (String)response.get("BODY");
                        Logs.e(result);
						// When the body does not parse into channels, only the progress dialog is
						// closed, and the previous list and focus stay as they were.
						boolean retVal = mTVChannelAdapter.setTVChannelJson(result);
						if( retVal ) {
							// arg1 1 comes from the moves that land on the last row of the newly
							// loaded page.
							if (arg1 == 1) {
								mListIdx = mTVChannelAdapter.getCount() - 1;
							}

							if (bisautostart==1) {
								bisautostart = 0;
								mListIdx = mTVChannelAdapter.getselecteditem();
								mCurrPage = mTVChannelAdapter.getcurpage();
                                Logs.e("last item : "+mListIdx);
                                Logs.e("last page : "+mCurrPage);
							}

							// The playing marker appears only on the page that holds the playing
							// channel; -1 clears it elsewhere.
							if(mCurplayPage == mCurrPage) {
								mTVChannelAdapter.setCurPlayFocus(mListCurplayIdx);
							} else {
								mTVChannelAdapter.setCurPlayFocus(-1);
							}

							mTVChannelAdapter.setCurrentPos(mListIdx);
							mTvPath.setText(getString(R.string.display_path,mGenreName, getPathTitle()));
							mTvPageIdxMsg.setText(getString(R.string.display_current_page_msg,
									"" + mCurrPage,
									"" + mTVChannelAdapter.getMaxPageCnt(),
									"" + mTVChannelAdapter.getTotalCnt()));

							Logp.v(TAG, "TVLIST_STEP_GET_LOGOIMAGE");
							// Logos for the rows of this page are requested after every page load.
							mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_GET_LOGOIMAGE));
							// Full screen always tunes the newly focused row after a page load, so
							// a channel key that crosses a page boundary plays its target; in
							// preview this happens only for the first page.
							if (mPlayerSizeBig || isfirststart) {
                                isfirststart = false;
								if(mTVChannelAdapter.getCount()>0) {
									mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_PLAY_TV));
								}
							}
							dismissProgressDialog();
							return;
						}
					}
					dismissProgressDialog();
				}
			}).execute();
		}
			break;
		case Define.TVLIST_STEP_HTTP_TMP_URL: {

            // The channel's cmd is URL-encoded into the create_link request; if encoding fails the
            // request goes out without cmd.
            TVChannel channel = (TVChannel) mTVChannelAdapter.getItem(mListIdx);
			String url = mPortalUrl + "type=itv&action=create_link&series=&forced_storage=&disable_ad=0&JsHttpRequest=1-xml";
			try {
				url += ("&cmd=" + URLEncoder.encode(channel.getCmdUrl(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				Logs.printException(e);
			}
			Logs.e(url);

			new HttpNetAsyc(mContext, url, mHeaderMap, new HttpCallback() {
				@Override
				public void response(Map<String, ?> response) {
					if(response == null) {
						return;
					} else {
						// do-while(false) gives one pass that a return can leave early, with the
						// toast as the fall-through.
						do {
							String result = (String)response.get("BODY");
							Logs.e(result);
							if (result.length() > 0) {
								String url = Parsor.getParsorHttpTempUrl(result);
								if(url.length() > 0) {
									startPlayTV(url);
									String logurl = mPortalUrl + "type=stb&action=log&real_action=play&param=%5Bobject%20Object%5D&content_id=3&tmp_type=1&streamer_id=0&link_id=6&ch_id=3&JsHttpRequest=1-xml";
									new HttpNetAsyc(mContext, logurl, mHeaderMap,null).execute();
									return;
								}
							}
							Logs.showToast(mContext, getString(R.string.tvlist_not_found_tv_url));
						} while(false);
					}
				}
			}).execute();
		}
			break;
		// Both the immediate and the debounced tune pass through this hop to
		// TVLIST_STEP_PLAY_TV_START.
		case Define.TVLIST_STEP_PLAY_TV: // play the selected channel
			Logs.e("TVLIST_STEP_PLAY_TV - TVLIST_STEP_PLAY_TV");
			mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_PLAY_TV_START));
			break;
		case Define.TVLIST_STEP_LOAD_FAV:
			if(mProgressBarEx == null)
				showProgressDialog(null);
			String url2 = mPortalUrl + "type=itv&action=get_all_fav_channels&fav=1&JsHttpRequest=1-xml";
			// Favourite toggle, step one: fetch the server's current favourite ids, add or remove
			// the focused channel, then hand the new comma-separated list to
			// TVLIST_STEP_SET_DEL_FAV. mFavArrayList records the list the server is expected to hold
			// afterwards.
			mFavArrayList.clear();
			// The list and the attempt count are reset before the favourites are fetched, so each
			// toggle starts with zero set_fav attempts.
			mReqFavList = "";
			mReqFavCnt = 0;
			Logs.e("TVLIST_STEP_LOAD_FAV");
			Logs.d(url2);
			new HttpNetAsyc(mContext, url2, mHeaderMap, new HttpCallback() {
				@Override
				public void response(Map<String, ?> response) {
					do {
						if(response == null) {
							break;
						} else {
							String result = (String)response.get("BODY");
							Logs.e(result);
							if (result.length() > 0) {
								// Rebuilds the server's favourite ids as a comma-separated string
								// while collecting them in mFavArrayList.
								StringWriter writer  = new StringWriter();
								try {
									JSONObject jsonObject = new JSONObject(result);
									JSONObject jsJSONObject = jsonObject.getJSONObject("js");
									JSONArray JSONArrayData = jsJSONObject.getJSONArray("data");
									for (int i = 0; i < JSONArrayData.length(); i++) {
										String id = JSONArrayData.getJSONObject(i).getString("id");
										mFavArrayList.add(id); //fav 리스트 모으기.
										writer.append(id);
										if (i + 1 < JSONArrayData.length()) {
											writer.append(",");
										}
									}
									String favIdString = writer.toString();
                                    Logs.e("0.favIdString : " + favIdString);

									// The toggle acts on the focused row and reads its current
									// favourite flag to decide between adding and removing.
									String listId = ((TVChannel)mTVChannelAdapter.getItem(mListIdx)).getId();
                                    Logs.e("1.listId : " + listId);
									int favorite = ((TVChannel)mTVChannelAdapter.getItem(mListIdx)).getFavorite();
                                    Logs.e("favorite : " + favorite);
									if (favorite == 1) {
										// Removal drops the id from the list and joins the rest
										// again, so other ids that contain it stay whole. For
										// "5,12,7", removing 12 gives "5,7".
										mFavArrayList.remove(listId);
										favIdString = TextUtils.join(",", mFavArrayList);
									} else {
										// Adding appends the focused id, so "5,12" becomes
										// "5,12,7" when channel 7 is added.
										favIdString = favIdString + "," + listId;
										mFavArrayList.add(listId);
									}
                                    Logs.e("2.favIdString : " + favIdString);
									Message msg = Message.obtain(mTVHandler, Define.TVLIST_STEP_SET_DEL_FAV);
									mReqFavList = favIdString;
                                    mTVHandler.sendMessage(msg);
									return;
								} catch (JSONException e) {
									e.printStackTrace();
									Logs.printException(e);
								}
							}
						}
					} while(false);

					// A missing reply, empty body or JSON error ends the toggle with a toast and
					// closes the progress dialog.
					Logs.showToast(mContext, R.string.tvlist_proc_favorite);
					dismissProgressDialog();
				}
			}).execute();
			break;
		case Define.TVLIST_STEP_SET_DEL_FAV: {
			// Counts set_fav attempts. TVLIST_STEP_LOAD_FAV zeroes it and each send here adds one.
			// TVLIST_STEP_SAVE_FAV resends only while the count is below 3, so at most three set_fav
			// requests go out per toggle.
			mReqFavCnt++;
			// The whole list is sent, not a single change, so set_fav replaces the server's
			// favourites with mReqFavList.
			String url3 = mPortalUrl + "type=itv&action=set_fav&fav_ch=" + mReqFavList + "&JsHttpRequest=1-xml";
			Logs.e("TVLIST_STEP_SET_DEL_FAV");
			Logs.d(url3);
			new HttpNetAsyc(mContext, url3, mHeaderMap, new HttpCallback() {
				@Override
				public void response(Map<String, ?> response) {
					do {
						if(response == null) {
							break;
						} else {
							String result = (String) response.get("BODY");
							Logs.e(result);

							if (result.length() > 0) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									// Only a js value of true moves on to verification; false, a
									// missing reply or bad JSON ends the toggle with a toast.
									boolean ret = jsonObject.getBoolean("js");
									if (ret) {
                                        Logs.e("Send TVLIST_STEP_SAVE_FAV >> ");
                                        Message msg = Message.obtain(mTVHandler, Define.TVLIST_STEP_SAVE_FAV);
                                        mTVHandler.sendMessage(msg);
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Logs.printException(e);
								}
							}

						}
					} while(false);

					Logs.showToast(mContext, R.string.tvlist_proc_favorite);
					dismissProgressDialog();
				}
			}).execute();
		}
			break;
		case Define.TVLIST_STEP_SEARCH_EPG: {
            // Short EPG for the focused row fills both the EPG list and the info bar view.
            TVChannel channel = (TVChannel) mTVChannelAdapter.getItem(mListIdx);
            String url4 = mPortalUrl + "type=itv&action=get_short_epg&ch_id=" + channel.getId() + "&JsHttpRequest=1-xml";
            Logs.e(url4);
			new HttpNetAsyc(mContext, url4, mHeaderMap, new HttpCallback() {
				@Override
				public void response(Map<String, ?> response) {
					if(response != null) {
						String result = (String)response.get("BODY");
						Logs.e(result);
						ArrayList<TVEPG> epgList = Parsor.getParsorShortEPG(result);
						mTVEPGAdapter.setTVEPGList(epgList);
						mEPGInfoView.setTVEPGList(epgList);
					}
                    // Cleared whether or not a reply came, so the back button works after the
                    // first EPG request finishes.
                    play_started = 0;
				}
			}).execute();

		}
        break;
		case Define.TVLIST_STEP_PLAY_TV_START:
            // The playing position is recorded and the list is backed up before tuning, so back
            // from the list can return to this channel's page.
            mListCurplayIdx = mListIdx;
            mCurplayPage = mCurrPage;
            mTVChannelAdapter.setbackupChannelList();
            mTVChannelAdapter.setCurPlayFocus(mListCurplayIdx);
            mTVChannelAdapter.setCurrentPos(mListIdx);
            TVChannel channel = (TVChannel) mTVChannelAdapter.getItem(mListIdx);
			Logs.e("channel url : " + channel.getCmdUrl());
            // The OSD name is set before startPlayTV runs, because its per-channel override lookup
            // and the logo lookup both read it.
            mTvOsdChannelInfo.setText(channel.getName());
            // "1", either from the intent or on the channel, means the stored URL is not played
            // directly. TVLIST_STEP_HTTP_TMP_URL first exchanges the channel cmd for a temporary link
            // through create_link.
            if (mForceChLinkCheck.equals("1") || channel.getHttpTempLink().equals("1"))
                mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_HTTP_TMP_URL));
            else
                startPlayTV(channel.getRealUrl());

            // The portal is told the last watched channel after each tune.
            mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_SET_LASTID));
			break;
		case Define.TVLIST_STEP_GET_LOGOIMAGE:
            // Walks every row of the loaded page. A null URL is skipped, and a URL needs a scheme,
            // so plain paths are skipped while data URLs pass with the "data" scheme.
            for (int i = 0; i < mTVChannelAdapter.getCount(); i++) {
                TVChannel mtvc = (TVChannel) mTVChannelAdapter.getItem(i);
                String lurl = mtvc.getlogourl();
                Uri uri = null;
                try{
                    uri = Uri.parse(lurl);
                }catch (NullPointerException e){
                    Logp.e(TAG,"["+i+"] LOGO URL IS NULL");
                    continue;
                }
                Logp.v(TAG,"["+i+"] LOGO URL IS >>"+lurl);

                if(uri.getScheme() == null || uri.getScheme().isEmpty()){
                    Logp.e(TAG,"["+i+"] INVALID LOGO URL >>"+lurl);
                } else {
                    Logp.d(TAG,"Valid URL >> "+lurl);
                    // Logos already cached for this channel name, and URLs shorter than 8
                    // characters, are skipped.
                    if (mTVChannelAdapter.getLogoitem(mtvc.getName()) <= -1 && mtvc.getlogourl().length() >= 8) {
                        // Inline JPEG and PNG data URLs are decoded from Base64 right away; any
                        // other URL is downloaded through HttpNetAsyc_LoadImage and stored from
                        // its callback.
                        if (mtvc.getlogourl().contains("data:image/jpeg;base64,")) {
                            String encodestr = mtvc.getlogourl().replace("data:image/jpeg;base64,", "");
                            byte[] imageAsBytes = Base64.decode(encodestr.getBytes(), Base64.DEFAULT);
                            mTVChannelAdapter.addLogolistitem(new TVLOGO(mtvc.getName(), BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length)));
                        } else if (mtvc.getlogourl().contains("data:image/png;base64,")) {
                            String encodestr = mtvc.getlogourl().replace("data:image/png;base64,", "");
                            byte[] imageAsBytes = Base64.decode(encodestr.getBytes(), Base64.DEFAULT);
                            mTVChannelAdapter.addLogolistitem(new TVLOGO(mtvc.getName(), BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length)));
                        } else {
                            // The logo is kept under the name of the channel it was requested
                            // for, whatever page shows when the bitmap arrives.
                            HttpNetAsyc_LoadImage httpLoadImg = new HttpNetAsyc_LoadImage(lurl,i, new HttpCallback_LoadImage() {
                                @Override
                                public void response(Bitmap bitmap,int index) {
                                    if (bitmap != null) {
                                        Logp.v(TAG, "index : " + index);
                                        mTVChannelAdapter.addLogolistitem(new TVLOGO(mtvc.getName(), bitmap));
                                        mTVChannelAdapter.notifyDataSetChanged();
                                    }else{
                                        Logp.d(TAG,"Logo bitmap is null >> "  + index);
                                    }
                                }
                            });
                            httpLoadImg.start();
                        }
                    }else{
                        Logs.e("skip download logo");
                    }
                }
            }
			break;
		case Define.TVLIST_STEP_SET_LASTID:
            // Uses the focused row, which TVLIST_STEP_PLAY_TV_START has just tuned.
            TVChannel channel2 = (TVChannel)mTVChannelAdapter.getItem(mListIdx);
            String url5 = mPortalUrl + "type=itv&action=set_last_id&id=" + channel2.getId() + "&JsHttpRequest=1-xml";
            Logs.e(url5);
			new HttpNetAsyc(mContext, url5, mHeaderMap, new HttpCallback() {
				@Override
				public void response(Map<String, ?> response) {
					do {
						if(response == null) {
							break;
						} else {
							String result = (String)response.get("BODY");
							Logs.e(result);
							if (result.length() > 0) {
								Logs.e(""+ result);
                                Prefer.setLastPortalIdx(mContext,Prefer.getActivePortalIdx(mContext));
								//포탈 오픈 후, 현재 채널 동작시, 걸어둔 쇼트 EPG 제거.
		                        mHandler.removeCallbacks(mShortEPGRunnable);
		                    	// A reply with a body marks the active portal as the last one used
		                    	// and reschedules the short EPG request 800 ms out.
		                    	mHandler.postDelayed(mShortEPGRunnable, KEY_MOVE_PLAY_DELAY_TIME);
							}
						}
					} while(false);
				}
			}).execute();

			break;
		// Posted once a second by the timer while the info bar is shown; it resets the EPG
		// progress bar to 0.
		case Define.TVLIST_STEP_UPDATE_PLAYTIME:
			mEPGInfoView.setProgress(0);
			break;
		case Define.TVLIST_STEP_SAVE_FAV:
			// Verification after set_fav. The server list must have the same size as
			// mFavArrayList, and every server id must be in it. Anything else resends through
			// TVLIST_STEP_SET_DEL_FAV until three attempts are used.
			String url6 = mPortalUrl + "type=itv&action=get_all_fav_channels&fav=1&JsHttpRequest=1-xml";
			// Fetches the server favourites once more to confirm that set_fav took effect.
			Logs.e("TVLIST_STEP_SAVE_FAV");
			Logs.d(url6);
			new HttpNetAsyc(mContext, url6, mHeaderMap, new HttpCallback() {
				@Override
				public void response(Map<String, ?> response) {
					do {
						if(response == null) {
							break;
						} else {
							String result = (String)response.get("BODY");
							Logs.e(result);
							if (result.length() > 0) {
								StringWriter writer  = new StringWriter();
								boolean favEqual = true;
								try {
									JSONObject jsonObject = new JSONObject(result);
									JSONObject jsJSONObject = jsonObject.getJSONObject("js");
									JSONArray JSONArrayData = jsJSONObject.getJSONArray("data");

									// A size mismatch fails at once; otherwise the first server id
									// missing from mFavArrayList fails with a toast naming it.
									if (mFavArrayList.size() == JSONArrayData.length()) {
										for (int i = 0; i < JSONArrayData.length(); i++) {
											String id = JSONArrayData.getJSONObject(i).getString("id");
											if (!mFavArrayList.contains(id)) {
												favEqual = false;
												Logs.showToast(mContext, "Doesn't have : " + id);
												break;
											}
											writer.append(id);
											if (i + 1 < JSONArrayData.length()) {
												writer.append(",");
											}
										}
									} else {
										favEqual = false;
									}

                                    String favIdString = writer.toString();
                                    Logs.e("GET : favIdString : " + favIdString);
                                    Logs.e("REQ : mReqFavList : " + mReqFavList);

									// On success the favourites list drops the row and moves focus
									// to row 0, and the other sorts flip the row's flag locally.
									// The toast is chosen by the resulting flag, so a removal from
									// the favourites list reports a deletion.
									if (favEqual) {
										String listId = ((TVChannel)mTVChannelAdapter.getItem(mListIdx)).getId();
										int favorite = 0;
										if (mSortBy.contains("fav")) {
											mTVChannelAdapter.deleteItem(mListIdx);
											mListIdx = 0;
											mTVChannelAdapter.setCurrentPos(mListIdx);
										} else {
											mTVChannelAdapter.changeFavoriteStatus(mListIdx);
											favorite = ((TVChannel)mTVChannelAdapter.getItem(mListIdx)).getFavorite();
										}
										dismissProgressDialog();
										Logs.e("ADD (" + favorite + ") " + listId);
										if (favorite == 0)
											Logs.showToast(mContext, R.string.menu_del_favorite);
										else
											Logs.showToast(mContext, R.string.menu_set_favorite);
										mReqFavCnt = 0;
										mReqFavList = "";
										return;
									} else {
										// Resends the same list while fewer than three set_fav
										// attempts have gone out.
										if (mReqFavCnt < 3) {
											Logs.e("Request : " + mReqFavCnt + ", List : " + mReqFavList);
											Message msg = Message.obtain(mTVHandler, Define.TVLIST_STEP_SET_DEL_FAV);
											mTVHandler.sendMessage(msg);
											return;
										} else {
											// After the third failure the state is cleared and
											// execution falls through to the error toast below.
											dismissProgressDialog();
											Logs.e("Fails : " + mReqFavCnt + ", List : " + mReqFavList);
                                            mReqFavCnt = 0;
                                            mReqFavList = "";
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Logs.printException(e);
								}
							}
						}
					} while(false);

					Logs.showToast(mContext, "There was an error processing favorites of channel >> "+mReqFavCnt);
					dismissProgressDialog();
				}
			}).execute();
            break;
		default:
			break;
		}
	}

	/**
	 * Entry point for every tune. Player types used here: EXO is ExoPlayer, VLC_HW is VLC with
	 * hardware decoding, VLC_SW is VLC with software decoding, matching vlc_playstart.
	 */
	private synchronized void startPlayTV(String url) {

		// newplayertype stays 0 unless a per-channel override is found.
		int curindex,newplayertype=0;
		Uri uri = null;
		try{
			// Uri.parse throws NullPointerException on a null URL, which ends the tune.
			uri = Uri.parse(url);
		}catch (NullPointerException e){
			Logp.e(TAG,"startPlayTV : NULL URL");
			return;
		}
		// A URL without a scheme is rejected before any player state changes.
		if(uri.getScheme() == null || uri.getScheme().isEmpty()){
			Logp.e(TAG,"startPlayTV : INVALID Play URL >>"+url);
			return;
		}
		Logp.d(TAG,"startPlayTV : valid url : " + url);
		// Nothing is tuned while the page is empty, but the EPG and OSD steps at the end still
		// run.
		if (mTVChannelAdapter.getCount() > 0) {
            mcurplayurl = url;
            if(curchplayerlist!=null){
                // The per-channel override list is searched with indexOf, so a hit depends on
                // PlayerSetting.equals accepting an instance built from the channel name alone.
                // The name is taken from the OSD text, which TVLIST_STEP_PLAY_TV_START sets first.
                // Archive playback from onSelectTvGuide looks up whatever name the OSD already
                // shows.
                curindex = curchplayerlist.indexOf(new PlayerSetting(mTvOsdChannelInfo.getText().toString()));
                // indexOf returns -1 when the channel has no override, which leaves newplayertype
                // at 0.
                Logs.e("startPlayTV - current index for this channel : " + curindex + ", name : " + mTvOsdChannelInfo.getText().toString());
                if (curindex >= 0){
                    newplayertype = curchplayerlist.get(curindex).getPlayerType();
                    Logs.e("startPlayTV - get configured player for this channel : " + newplayertype);
                }
            }
            // 0 means no per-channel override. Fallback: the global player setting EXO gives
            // ExoPlayer. Otherwise codec type HW gives VLC hardware, and any other codec type gives
            // VLC software.
            if(newplayertype==0){
                // Example: global setting VLC with codec type HW gives
                // CURRENT_CH_PLAYER_TYPE_VLC_HW.
                if(Prefer.getPlayerSettingType(this) == Define.PLAYER_SETTING_TYPE_EXO){
                    newplayertype = Define.CURRENT_CH_PLAYER_TYPE_EXO;
                }else{
                    if(Prefer.getCodectype(this)==Define.CODEC_TYPE_HW){
                        newplayertype = Define.CURRENT_CH_PLAYER_TYPE_VLC_HW;
                    }else{
                        newplayertype = Define.CURRENT_CH_PLAYER_TYPE_VLC_SW;
                    }
                }
                Logs.e("startPlayTV - get default player for this channel : " + newplayertype);
            }
            Logs.e("startPlayTV - current : " + curchplayertype + " ==> next : " + newplayertype);

            // The engine is swapped only when one side is ExoPlayer and the other is not;
            // switching between VLC hardware and software reuses the same LibVLC and only changes
            // decoding in vlc_playstart.
            if((curchplayertype==Define.CURRENT_CH_PLAYER_TYPE_EXO && newplayertype!=Define.CURRENT_CH_PLAYER_TYPE_EXO) || (curchplayertype!=Define.CURRENT_CH_PLAYER_TYPE_EXO && newplayertype==Define.CURRENT_CH_PLAYER_TYPE_EXO)){
                changePlayer(curchplayertype,newplayertype);
            }else{
                if(newplayertype==Define.CURRENT_CH_PLAYER_TYPE_EXO){
                    // A -1 result means the activity is destroyed, so the method returns before
                    // the engine type and OSD are touched.
                    if(initializePlayer(mcurplayurl)<0){
                        Logs.e("Initialize errors !!");
                        return;
                    }
                }else{
                    vlc_playstart(mcurplayurl,newplayertype);
                }
            }
			// Updated only after the switch, because changePlayer has to know the engine that was
			// live before it.
			curchplayertype = newplayertype;
		}
		Logs.e("vlcVideoView.startPlay()===========> "+mPlayerSizeBig);
		// The short EPG request is posted at once, not delayed, since the tune has already
		// happened; full screen also shows the info bar again with a fresh hide timer.
		if (mPlayerSizeBig) {
			mHandler.removeCallbacks(mDisappearOsdRunnable);
			mHandler.removeCallbacks(mShortEPGRunnable);
			mHandler.post(mShortEPGRunnable);
			showInfobar();
		} else {
			mHandler.removeCallbacks(mDisappearOsdRunnable);
			mHandler.removeCallbacks(mShortEPGRunnable);
			mHandler.post(mShortEPGRunnable);
		}
	}
		
	/**
	 * Any sort other than "number" or "name" gets the favourites title.
	 */
	private String getPathTitle() {
		if (mSortBy.equals("number")) {
			return getString(R.string.sort_title_number);
		} else if (mSortBy.equals("name")) {
			return getString(R.string.sort_title_name);
		} else {
			return getString(R.string.sort_title_fav);
		}
	}

	/**
	 * Any open dialog is replaced. The new one is kept in the field even when not shown in full
	 * screen, and that stops TVLIST_STEP_CHANNEL and TVLIST_STEP_LOAD_FAV from creating another
	 * until dismissProgressDialog clears it.
	 */
	private void showProgressDialog(String msg) {
		if (mProgressBarEx != null) {
            mProgressBarEx.dismiss();
            mProgressBarEx = null;
        }
		mProgressBarEx = new ProgressBarEx(TVListActivity.this, msg);
		if (!mPlayerSizeBig)
			mProgressBarEx.show();
	}

	private void dismissProgressDialog() {
		if (mProgressBarEx != null) {
			mProgressBarEx.dismiss();
			mProgressBarEx = null;
		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a destroyed activity alive; a
	 * message that arrives after collection is dropped.
	 */
	private static class TVHandler extends Handler {
		private final WeakReference<TVListActivity> mActivity;

		public TVHandler(TVListActivity activity) {
			mActivity = new WeakReference<TVListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			TVListActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	/**
	 * Example: the first press has mOldTime 0, so the elapsed time stays 0 and the tune is sent at
	 * once. A press 300 ms later has elapsed 300, which is not above 800, so the tune waits 800
	 * ms, and each further quick press restarts that wait. A press after 1000 ms tunes at once.
	 */
	private void playTune() {
		long curTime = (new Date()).getTime();
		long realDelay = (curTime - mOldTime);
		if (mOldTime != 0) {
            mTimeElapsed = realDelay;
		}
        Logs.d("cur time = " + curTime + ", old time = " + mOldTime + ", time elapsed = " + mTimeElapsed);
		if (mTimeElapsed == 0 || mTimeElapsed > KEY_MOVE_PLAY_DELAY_TIME) { // play at once unless keys come in quick succession, then delay
			Logs.d("SEND TVLIST_STEP_PLAY_TV From playTune ! ");
            mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_PLAY_TV));
		} else {
			mHandler.removeCallbacks(mTvPlayRunnable);
			mHandler.postDelayed(mTvPlayRunnable, KEY_MOVE_PLAY_DELAY_TIME);
		}

		// The time is stored after every request, so each gap is measured from the previous press,
		// not from the previous tune.
		mOldTime = curTime;
	}
	
	private void openMenu() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		String[] list_array = mContext.getResources().getStringArray(R.array.tvlist_menu);

		// The preselected index follows the menu order: 0 number, 1 name, 2 favourites. Choosing
		// the current sort still reloads the page; favourites start at page 1, row 0.
		int curSel = Define.TVLIST_MENU_SORTBY_NUMBER;
		if (mSortBy.equals("name")) {
			curSel = Define.TVLIST_MENU_SORTBY_NAME;
		} else if (mSortBy.equals("fav")) {
			curSel = Define.TVLIST_MENU_SORTBY_FAV;
		}

		// The menu starts on the current sort; picking an item reloads the channel page and closes
		// the menu. Number and name keep the current page and row.
		ab.setSingleChoiceItems(list_array, curSel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case Define.TVLIST_MENU_SORTBY_NUMBER:
					if (!mSortBy.equals("number")) {
						mSortBy = "number";
					}
					mFavorite = 0;
					mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL));
					break;
				case Define.TVLIST_MENU_SORTBY_NAME:
					if (!mSortBy.equals("name")) {
						mSortBy = "name";
					}
					mFavorite = 0;
					mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL));
					break;
				case Define.TVLIST_MENU_SORTBY_FAV:
					if (!mSortBy.equals("fav")) {
						mSortBy = "fav";
					}
					mFavorite = 1;
					mListIdx = 0; mListCurplayIdx = 0; mCurrPage = 1;
					mTVHandler.sendMessage(Message.obtain(mTVHandler, Define.TVLIST_STEP_CHANNEL));
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});
		ab.setTitle("Sort");
		ab.show();
	}

}
