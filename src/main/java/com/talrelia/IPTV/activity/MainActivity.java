/*
 * Runs the main menu of a portal client: four tabs choose one of four adapters shown in a single
 * list, and taps or D-pad keys move each adapter's remembered row and open a channel, VOD or
 * series list, or a settings dialog. Connecting is a chain of handler messages: handleMessage
 * sends one request, onResponse parses the reply, keeps what later steps need and posts the next
 * step. Any failure posts STEP_ERROR, which drops every queued message. After the last category
 * list loads, static flags mark the portal loaded and a watchdog request repeats each minute while
 * it succeeds; startPortal restarts the chain from scratch.
 */
package com.talrelia.IPTV.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrelia.IPTV.R;
import com.talrelia.IPTV.adapter.SettingsAdapter;
import com.talrelia.IPTV.adapter.TVAdapter;
import com.talrelia.IPTV.adapter.TVSeriesAdapter;
import com.talrelia.IPTV.adapter.VODAdapter;
import com.talrelia.IPTV.define.Define;
import com.talrelia.IPTV.define.TVGenre;
import com.talrelia.IPTV.define.VODCategory;
import com.talrelia.IPTV.dialog.PortalDialogFragment;
import com.talrelia.IPTV.net.HttpCallback;
import com.talrelia.IPTV.net.HttpNetAsyc;
import com.talrelia.IPTV.service.StalkerApplication;
import com.talrelia.IPTV.tv.TVListActivity;
import com.talrelia.IPTV.util.Logs;
import com.talrelia.IPTV.util.Prefer;
import com.talrelia.IPTV.util.Utils;
import com.talrelia.IPTV.vod.VODListActivity;
import com.talrelia.IPTV.widget.WeatherView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main menu: Settings, TV, TV Series and VOD (Define.ICON_INDEX_*) over one list. It connects to
 * the active portal step by step (Define.STEP_*), fills the menus and keeps the session alive.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Delay between watchdog requests in milliseconds: 60 × 1000 = 60 000, one minute.
     */
    private static final int WATCHDOG_INTERVAL = 60 * 1000;

    // loaded portal data, read by SettingsAdapter
    private static boolean mDataLoad = false;
    /**
     * Slot index of the portal whose lists were loaded; it means something only while mDataLoad is
     * true, and cleanDataLoad resets both together.
     */
    private static int mDataPortal = 0;
    // parental password entry: 0 current, 1 new, 2 confirm
    private static int mPinStep = 0;

    /**
     * Carries every connection step. It holds the activity only weakly, and onDestroy empties its
     * queue, so a delayed watchdog message does not reach a destroyed activity.
     */
    private final MyHandler mHandler = new MyHandler(this);

    private Context mContext;
    /**
     * Headers passed with every request. They come from the application object, startPortal
     * rebuilds them, and the handshake reply adds the bearer token.
     */
    private Map<String, String> mHeaderMap;
    /**
     * The launching intent's autostart extra, 0 when absent; it is only passed on to the TV
     * channel list.
     */
    private int bisautostart;
    /**
     * Portal slot being connected. startPortal sets it, and the login credentials, the status text
     * and mDataPortal use it.
     */
    private int mPortalIdx;
    private String mPortalFolder;
    /**
     * API loader address ending in '?', so each step only appends its query string; it is also
     * passed to the list activities as portal_url.
     */
    private String mApiUrl;
    /**
     * The profile's force_ch_link_check value, "0" until a profile says otherwise, forwarded to
     * both list activities.
     */
    private String mForceChLinkCheck = "0";
    /**
     * New parental password typed at step 1, compared with the confirmation typed at step 2.
     */
    private String mNewPin;

    /**
     * Shown tab, a Define.ICON_INDEX_* value used as the index into mTvMenus and the adapter array
     * in selectMenu.
     */
    private int mMenuIdx;
    private TextView[] mTvMenus;
    private ListView mListView;
    /**
     * Status line showing the no-portal, connecting, connected or error text.
     */
    private TextView mTvStatus;
    /**
     * The four adapters are created once. startPortal empties the three content adapters, and each
     * adapter keeps its own current row across tab switches.
     */
    private SettingsAdapter mSettingsAdapter;
    private TVAdapter mTVAdapter;
    private TVSeriesAdapter mTVSeriesAdapter;
    private VODAdapter mVODAdapter;

    public static void cleanDataLoad() {
        // startPortal calls this first, so getDataLoad returns false from the moment a new
        // connection starts until its last category list has loaded.
        mDataLoad = false;
        mDataPortal = 0;
    }

    /**
     * True only between a completed series-category load and the next cleanDataLoad; it also
     * decides whether the account-info row may send its request.
     */
    public static boolean getDataLoad() {
        return mDataLoad;
    }

    public static int getDataPortal() {
        return mDataPortal;
    }

    public static void set_pin_step_init() {
        // Makes the next password dialog ask for the current password again.
        mPinStep = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set to fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        Logs.e("MainActivity");

        mContext = this;
        // Read once here; the value goes unchanged into every TV list intent.
        bisautostart = getIntent().getIntExtra("autostart", 0);
        mHeaderMap = ((StalkerApplication) getApplicationContext()).getHeaderMap();

        // The adapters must exist before selectMenu and startPortal below, which read and clear
        // them.
        mSettingsAdapter = new SettingsAdapter(this);
        mTVAdapter = new TVAdapter(this);
        mTVSeriesAdapter = new TVSeriesAdapter(this);
        mVODAdapter = new VODAdapter(this);

        mTvStatus = findViewById(R.id.main_status);
        mListView = findViewById(R.id.main_list);
        // A tap first stores the row as the adapter's current one, so later D-pad moves continue
        // from there, and then opens it.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setCurrentRow(position);
                openRow(position);
            }
        });

        // The order of these views sets each tab's index: setting, TV, series, VOD. It must match
        // the ICON_INDEX_* values and the adapter array in selectMenu.
        mTvMenus = new TextView[] {
                findViewById(R.id.main_menu_setting),
                findViewById(R.id.main_menu_tv),
                findViewById(R.id.main_menu_tvseries),
                findViewById(R.id.main_menu_vod)
        };
        // i runs up to ICON_INDEX_MAX inclusive, so that constant must be at most 3 for this
        // four-view array.
        for (int i = 0; i <= Define.ICON_INDEX_MAX; i++) {
            final int index = i;
            mTvMenus[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectMenu(index);
                }
            });
        }

        FrameLayout weatherLayout = findViewById(R.id.main_weather);
        // The weather view is placed in its frame and asked to refresh right away.
        weatherLayout.addView(WeatherView.getInstance().createView(this));
        WeatherView.getInstance().updateWeatherInfo();

        // TV is shown first. startPortal may switch to Settings when no portal is set, so this
        // call has to come before it.
        selectMenu(Define.ICON_INDEX_TV);
        startPortal();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued steps and the pending watchdog so none is handled after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Forwards each message to the activity while it can still be reached; once the activity is
     * collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        public MyHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Called after a portal slot is saved. The flag is passed by PortalDialogFragment and not
     * read. The active portal, which may have changed or been cleared, is connected again.
     */
    public void updateSettingList(boolean bFocus) {
        // The settings rows are refreshed first, then the whole chain restarts for whichever
        // portal is now active.
        mSettingsAdapter.notifyDataSetChanged();
        startPortal();
    }

    private void startPortal() {
        // Removes queued steps and the watchdog of the previous portal before the new chain
        // starts.
        mHandler.removeCallbacksAndMessages(null);
        cleanDataLoad();
        // The content lists are emptied at once, so no tab shows the old portal's items while
        // reconnecting.
        mTVAdapter.clearItems();
        mTVSeriesAdapter.clearItems();
        mVODAdapter.clearItems();

        mPortalIdx = Prefer.getActivePortalIdx(mContext);
        String url = Prefer.getActivePortalUrl(mContext);
        if (url.length() == 0 || url.equals("http://")) {
            mTvStatus.setText(R.string.main_no_portal);
            selectMenu(Define.ICON_INDEX_SETTING);
            return;
        }
        mTvStatus.setText(getString(R.string.main_connecting, Prefer.getPortalname(mContext, mPortalIdx)));

        // The shared map is rebuilt from scratch, which also drops the bearer token of an earlier
        // connection.
        mHeaderMap.clear();
        // The cookie carries the device MAC address from Utils plus fixed language and timezone
        // values.
        mHeaderMap.put("Cookie", "mac=" + Utils.getStalkerMacAddress(mContext) + "; stb_lang=en; timezone=Europe/London");
        mHeaderMap.put("User-Agent", "Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 2 rev: 250 Safari/533.3");
        mHeaderMap.put("X-User-Agent", "Model: MAG250; Link: WiFi");
        // Starts the chain; msg.obj carries the portal address for the first request.
        mHandler.sendMessage(Message.obtain(mHandler, Define.STEP_PORTAL_CONNECT_INIT, url));
    }

    /**
     * Each step only sends its request. The reply goes to onResponse, which posts the next step,
     * so the steps run one at a time: portal page, script, handshake, profile, login if asked,
     * genres, VOD categories, series categories.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case Define.STEP_PORTAL_CONNECT_INIT: // the portal page; its final address after redirects
                request((String) msg.obj, msg.what);
                break;
            case Define.STEP_PARSING_XPCOM: // the portal script that names the API loader
                request(mPortalFolder + "xpcom.common.js", msg.what);
                break;
            case Define.STEP_HAND_SHAKE:
                // The handshake goes out without a bearer token, so a token left in the shared map
                // by an earlier handshake is not sent when asking for a new one.
                mHeaderMap.remove("Authorization");
                request(mApiUrl + "type=stb&action=handshake&token=&JsHttpRequest=1-xml", msg.what);
                break;
            case Define.STEP_GET_PROFILE_NORMAL:
                // The device identifiers are requested from Utils with false here, while the login
                // step requests them with true.
                request(mApiUrl + "type=stb&action=get_profile&hd=1&ver=" + Define.PARAMVALUE_VERSION
                        + "&num_banks=2&sn=" + Utils.getSerialNumber(mContext, false)
                        + "&stb_type=MAG250&image_version=218&video_out=hdmi"
                        + "&device_id=" + Utils.getDeviceId1(mContext, false)
                        + "&device_id2=" + Utils.getDeviceId2(mContext, false)
                        + "&signature=" + Utils.getSignature(mContext, false)
                        + "&auth_second_step=0&hw_version=1.7-BD-00&not_valid_token=0&JsHttpRequest=1-xml", msg.what);
                break;
            case Define.STEP_LOGIN:
                // With no stored ID the login dialog asks for one, and its OK button sends this
                // step again.
                String id = Prefer.getPortalID(mContext, mPortalIdx);
                if (id.length() == 0) {
                    showLoginDialog();
                    break;
                }
                // ID and password are URL-encoded, so characters such as & or spaces do not break
                // the query.
                request(mApiUrl + "type=stb&action=do_auth&login=" + Uri.encode(id)
                        + "&password=" + Uri.encode(Prefer.getPortalPassword(mContext, mPortalIdx))
                        + "&device_id=" + Utils.getDeviceId1(mContext, true)
                        + "&device_id2=" + Utils.getDeviceId2(mContext, true) + "&JsHttpRequest=1-xml", msg.what);
                break;
            case Define.STEP_GET_GENRES:
                request(mApiUrl + "type=itv&action=get_genres&JsHttpRequest=1-xml", msg.what);
                break;
            case Define.STEP_GET_CATEGORIES:
                request(mApiUrl + "type=vod&action=get_categories&JsHttpRequest=1-xml", msg.what);
                break;
            case Define.STEP_GET_SERIESCATEGORIES:
                request(mApiUrl + "type=series&action=get_categories&JsHttpRequest=1-xml", msg.what);
                break;
            case Define.STEP_WATCHDOG:
                // The reply only schedules the next watchdog; nothing in it is read.
                request(mApiUrl + "type=watchdog&action=get_events&cur_play_type=0&event_active_id=0&init=0&JsHttpRequest=1-xml", msg.what);
                break;
            // Sent only from the account-info settings row, outside the connection chain.
            case Define.STEP_GET_ACCOUNTINFO:
                request(mApiUrl + "type=account_info&action=get_main_info&JsHttpRequest=1-xml", msg.what);
                break;
            // A failure stops everything queued, including the watchdog, so the portal stays
            // disconnected until startPortal runs again; msg.obj names the failed action or
            // address.
            case Define.STEP_ERROR:
                mHandler.removeCallbacksAndMessages(null);
                mTvStatus.setText(getString(R.string.main_error, (String) msg.obj));
                break;
            default: break;
        }
    }

    /**
     * Sends one request through HttpNetAsyc with the shared headers and hands the reply to
     * onResponse. A null reply, an empty body, a JSONException or a false return from onResponse
     * all post STEP_ERROR.
     */
    private void request(final String url, final int step) {
        new HttpNetAsyc(mContext, url, mHeaderMap, new HttpCallback() {
            @Override
            public void response(Map<String, ?> response) {
                // A null response map becomes an empty body, so the length check below fails
                // before HEADER is ever read.
                String body = response == null ? "" : (String) response.get("BODY");
                Logs.e(body);
                try {
                    if (body.length() > 0 && onResponse(step, body, (String) response.get("HEADER"))) {
                        return;
                    }
                } catch (JSONException e) {
                    Logs.printException(e);
                }
                // what failed: the API action, else the address
                String what = Uri.parse(url).getQueryParameter("action");
                // For example, ...load.php?type=stb&action=handshake&... reports "handshake"; the
                // portal page and the script have no action parameter, so their full address is
                // shown.
                mHandler.sendMessage(Message.obtain(mHandler, Define.STEP_ERROR, what != null ? what : url));
            }
        }).execute();
    }

    /**
     * Handles one step's reply and sends the next step. Returns false when the reply is not usable.
     */
    private boolean onResponse(int step, String body, String header) throws JSONException {
        switch (step) {
            case Define.STEP_PORTAL_CONNECT_INIT:
                // The HEADER entry is parsed as JSON, and its Location is the page's final
                // address. A missing Location throws JSONException, which request turns into an
                // error step.
                String location = new JSONObject(header).getString("Location");
                mPortalFolder = location.substring(0, location.lastIndexOf('/') + 1);
                next(Define.STEP_PARSING_XPCOM);
                return true;
            case Define.STEP_PARSING_XPCOM:
                // e.g. this.ajax_loader = ... + this.portal_path + "/server/load.php";
                Matcher m = Pattern.compile("ajax_loader.*\"([^\"]*\\.php)\"").matcher(body);
                // The greedy .* keeps the last quoted .php name on that line, because . does not
                // cross line breaks. With no match the script is unusable and the step fails.
                if (!m.find()) {
                    return false;
                }
                int end = mPortalFolder.lastIndexOf("/c/");
                mApiUrl = mPortalFolder.substring(0, end > 0 ? end : mPortalFolder.length() - 1) + m.group(1) + "?";
                next(Define.STEP_HAND_SHAKE);
                return true;
            case Define.STEP_HAND_SHAKE:
                // The token from js.token becomes the Authorization header, and because the map is
                // shared, every later request carries it.
                mHeaderMap.put("Authorization", "Bearer " + new JSONObject(body).getJSONObject("js").getString("token"));
                next(Define.STEP_GET_PROFILE_NORMAL);
                return true;
            case Define.STEP_GET_PROFILE_NORMAL:
                JSONObject profile = new JSONObject(body).getJSONObject("js");
                // A missing key keeps "0".
                mForceChLinkCheck = profile.optString("force_ch_link_check", "0");
                // status 2: the portal asks for a login
                next(profile.optInt("status") == 2 ? Define.STEP_LOGIN : Define.STEP_GET_GENRES);
                return true;
            case Define.STEP_LOGIN:
                // optBoolean gives false when js is absent or not true. A failed login shows the
                // dialog again and still returns true, so no error is posted and the chain waits
                // for the user.
                if (new JSONObject(body).optBoolean("js")) {
                    next(Define.STEP_GET_GENRES);
                } else {
                    Logs.showToast(mContext, R.string.main_login_fail);
                    showLoginDialog();
                }
                return true;
            case Define.STEP_GET_GENRES:
                // Each list is emptied before parsing, so a repeated step does not add to old
                // items. A false parse makes request report the step's action, e.g. get_genres, as
                // the error.
                mTVAdapter.clearItems();
                if (!mTVAdapter.setTVGenreList(body)) {
                    return false;
                }
                next(Define.STEP_GET_CATEGORIES);
                return true;
            case Define.STEP_GET_CATEGORIES:
                mVODAdapter.clearItems();
                if (!mVODAdapter.setVODCategoryList(body)) {
                    return false;
                }
                next(Define.STEP_GET_SERIESCATEGORIES);
                return true;
            case Define.STEP_GET_SERIESCATEGORIES:
                mTVSeriesAdapter.clearItems();
                if (!mTVSeriesAdapter.setVODCategoryList(body)) {
                    return false;
                }
                // The portal counts as loaded only after all three lists have loaded. The settings
                // list is refreshed, and the first watchdog is scheduled one minute later.
                mDataLoad = true;
                mDataPortal = mPortalIdx;
                mTvStatus.setText(getString(R.string.main_connected, Prefer.getPortalname(mContext, mPortalIdx)));
                mSettingsAdapter.notifyDataSetChanged();
                mHandler.sendEmptyMessageDelayed(Define.STEP_WATCHDOG, WATCHDOG_INTERVAL);
                return true;
            case Define.STEP_WATCHDOG:
                // Each successful reply schedules the next watchdog. A failed one reaches
                // STEP_ERROR, which ends the cycle.
                mHandler.sendEmptyMessageDelayed(Define.STEP_WATCHDOG, WATCHDOG_INTERVAL);
                return true;
            case Define.STEP_GET_ACCOUNTINFO:
                JSONObject info = new JSONObject(body).getJSONObject("js");
                // Every key of js becomes one line of the form "key : value" in the message
                // dialog.
                StringBuilder sb = new StringBuilder();
                Iterator<String> keys = info.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    sb.append(key).append(" : ").append(info.getString(key)).append("\n");
                }
                showMessage(R.string.settings_accountinfo, sb.toString());
                return true;
            default:
                return false;
        }
    }

    /**
     * Posts the step instead of handling it here, so it runs after the current callback has
     * returned.
     */
    private void next(int step) {
        mHandler.sendMessage(Message.obtain(mHandler, step));
    }

    /**
     * Asks for the ID (pre-filled) and password of the current portal slot. OK stores both and
     * retries STEP_LOGIN; Cancel stores nothing and leaves the chain stopped with no error shown,
     * and since the dialog is not cancelable, only these two buttons close it.
     */
    private void showLoginDialog() {
        final EditText evId = new EditText(mContext);
        evId.setHint(R.string.main_login_id);
        evId.setText(Prefer.getPortalID(mContext, mPortalIdx));
        final EditText evPassword = new EditText(mContext);
        evPassword.setHint(R.string.main_login_password);
        // The password field masks its text.
        evPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(evId);
        layout.addView(evPassword);

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.main_login_title)
                .setView(layout)
                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Prefer.setPortalID(mContext, mPortalIdx, evId.getText().toString());
                        Prefer.setPortalPassword(mContext, mPortalIdx, evPassword.getText().toString());
                        next(Define.STEP_LOGIN);
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, null)
                .setCancelable(false)
                .show();
    }

    /**
     * Plain dialog with a single OK button, used for the MAC address and the account info.
     */
    private void showMessage(int title, String message) {
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_btn_ok, null)
                .show();
    }

    /**
     * Marks only the chosen tab as selected, shows its adapter and restores that adapter's
     * remembered row. index must lie between 0 and ICON_INDEX_MAX.
     */
    private void selectMenu(int index) {
        mMenuIdx = index;
        for (int i = 0; i <= Define.ICON_INDEX_MAX; i++) {
            mTvMenus[i].setSelected(i == index);
        }
        // The array order must equal the ICON_INDEX_* values: setting, TV, series, VOD.
        BaseAdapter[] adapters = {mSettingsAdapter, mTVAdapter, mTVSeriesAdapter, mVODAdapter};
        mListView.setAdapter(adapters[index]);
        showRow(getCurrentRow());
    }

    private void showRow(int pos) {
        // Checks the row and scrolls to it; the adapter's current position is not changed here.
        mListView.setItemChecked(pos, true);
        mListView.setSelection(pos);
    }

    private int getCurrentRow() {
        switch (mMenuIdx) {
            case Define.ICON_INDEX_SETTING: return mSettingsAdapter.getCurrentPosition();
            case Define.ICON_INDEX_TV: return mTVAdapter.getCurrentPosition();
            case Define.ICON_INDEX_TVSERIES: return mTVSeriesAdapter.getCurrentPosition();
            // Any index not listed falls to the VOD adapter, as in setCurrentRow.
            default: return mVODAdapter.getCurrentPosition();
        }
    }

    private void setCurrentRow(int pos) {
        switch (mMenuIdx) {
            case Define.ICON_INDEX_SETTING: mSettingsAdapter.setCurrentPos(pos); break;
            case Define.ICON_INDEX_TV: mTVAdapter.setCurrentPos(pos); break;
            case Define.ICON_INDEX_TVSERIES: mTVSeriesAdapter.setCurrentPos(pos); break;
            default: mVODAdapter.setCurrentPos(pos); break;
        }
    }

    private void openRow(int pos) {
        // Does nothing when pos is past the end, e.g. Enter on an empty list, where the stored row
        // is 0 and the count is 0.
        if (pos >= mListView.getAdapter().getCount()) {
            return;
        }
        Intent intent;
        switch (mMenuIdx) {
            case Define.ICON_INDEX_SETTING:
                openSetting(pos);
                break;
            case Define.ICON_INDEX_TV:
                // TV rows hold TVGenre items. The genre's ID and title, the API address, the
                // link-check flag and autostart go to the channel list.
                TVGenre genre = (TVGenre) mTVAdapter.getItem(pos);
                intent = new Intent(mContext, TVListActivity.class);
                intent.putExtra("portal_url", mApiUrl);
                intent.putExtra("genre_id", genre.getId());
                intent.putExtra("genre_name", genre.getTitle());
                intent.putExtra("force_ch_link_check", mForceChLinkCheck);
                intent.putExtra("autostart", bisautostart);
                startActivity(intent);
                break;
            default:
                // Series and VOD both land here, and both adapters hold VODCategory items;
                // category_vod is 1 for the VOD tab and 2 for the series tab.
                VODCategory category = (VODCategory) mListView.getAdapter().getItem(pos);
                intent = new Intent(mContext, VODListActivity.class);
                intent.putExtra("portal_url", mApiUrl);
                intent.putExtra("category_id", category.getId());
                intent.putExtra("category_index", pos);
                intent.putExtra("category_vod", mMenuIdx == Define.ICON_INDEX_VOD ? 1 : 2);
                intent.putExtra("category_name", category.getTitle());
                intent.putExtra("force_ch_link_check", mForceChLinkCheck);
                startActivity(intent);
                break;
        }
    }

    /**
     * Rows in SettingsAdapter's order: portal 1, MAC, account info, player, location, password.
     */
    private void openSetting(int pos) {
        switch (pos) {
            case 0:
                PortalDialogFragment.newInstance(1).show(getFragmentManager(), "portal");
                break;
            case 1:
                showMessage(R.string.settings_mac, Utils.getStalkerDispAddress(mContext));
                break;
            case 2:
                // Account info needs a finished connection; otherwise a toast is shown and no
                // request goes out.
                if (mDataLoad) {
                    next(Define.STEP_GET_ACCOUNTINFO);
                } else {
                    Logs.showToast(mContext, R.string.main_no_portal);
                }
                break;
            case 3:
                // The stored player type is the checked index, and the chosen index is stored as
                // it is, so 0 is ExoPlayer and 1 is VLC. PLAYER_SETTING_TYPE_VLC must equal VLC's
                // position for the codec dialog to follow.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.settings_player)
                        .setSingleChoiceItems(new String[] {"ExoPlayer", "VLC"}, Prefer.getPlayerSettingType(mContext),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Prefer.setPlayerSettingType(mContext, which);
                                        dialog.dismiss();
                                        if (which == Define.PLAYER_SETTING_TYPE_VLC) {
                                            showCodecDialog();
                                        }
                                    }
                                })
                        .show();
                break;
            case 4:
                final EditText evCity = new EditText(mContext);
                evCity.setText(Prefer.getYourCity(mContext));
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.settings_location)
                        .setView(evCity)
                        .setPositiveButton(R.string.alert_dialog_save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Saving also refreshes the settings rows and makes the weather
                                // view reload.
                                Prefer.setYourCity(mContext, evCity.getText().toString());
                                mSettingsAdapter.notifyDataSetChanged();
                                WeatherView.getInstance().updateWeatherInfo();
                            }
                        })
                        .setNegativeButton(R.string.alert_dialog_cancel, null)
                        .show();
                break;
            case 5:
                // The step is reset first, because a cancelled change leaves mPinStep where it
                // stopped.
                set_pin_step_init();
                showPinDialog();
                break;
            default: break;
        }
    }

    /**
     * Shows the stored codec type checked and stores the chosen index, 0 for HW and 1 for SW.
     */
    private void showCodecDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.main_codec_title)
                .setSingleChoiceItems(new String[] {"HW", "SW"}, Prefer.getCodectype(mContext),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Prefer.setCodecType(mContext, which);
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    /**
     * One entry of the password change, by mPinStep. A wrong current password or a confirmation
     * that differs ends it with nothing kept; an unset password counts as empty.
     */
    private void showPinDialog() {
        // Indexed by mPinStep, which must therefore stay between 0 and 2.
        int[] titles = {R.string.main_pin_current, R.string.main_pin_new, R.string.main_pin_confirm};
        final EditText evPin = new EditText(mContext);
        evPin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(mContext)
                .setTitle(titles[mPinStep])
                .setView(evPin)
                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String pin = evPin.getText().toString();
                        // A correct step 0 and every step 1 fall to the last branch. Example:
                        // stored 1234, entries 1234, 5678, 5678: step 0 matches and moves on, step
                        // 1 keeps 5678, step 2 matches it and saves.
                        if (mPinStep == 0 && !pin.equals(Prefer.getParentsPassword(mContext))) {
                            Logs.showToast(mContext, R.string.main_pin_wrong);
                        } else if (mPinStep == 2) {
                            if (pin.equals(mNewPin)) {
                                Prefer.setParentsPassword(mContext, pin);
                                Logs.showToast(mContext, R.string.main_pin_changed);
                            } else {
                                Logs.showToast(mContext, R.string.main_pin_mismatch);
                            }
                        } else {
                            // At step 0 this briefly holds the current password; step 1 overwrites
                            // it with the new one.
                            mNewPin = pin;
                            mPinStep++;
                            showPinDialog();
                            return;
                        }
                        // Reached after a wrong current password or at step 2, whether the entries
                        // matched or not, so the next change starts from the beginning.
                        set_pin_step_init();
                    }
                })
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left and right move between tabs and stop at the ends; the key is consumed even
                // when nothing changes.
                if (mMenuIdx > 0) {
                    selectMenu(mMenuIdx - 1);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mMenuIdx < Define.ICON_INDEX_MAX) {
                    selectMenu(mMenuIdx + 1);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Up and down shift the remembered row by one. Row 0 with up gives -1 and is
                // ignored, and a move past the last row is ignored as well.
                int pos = getCurrentRow() + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1);
                if (pos >= 0 && pos < mListView.getAdapter().getCount()) {
                    setCurrentRow(pos);
                    showRow(pos);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Opens the remembered row; openRow's bound check covers an empty list.
                openRow(getCurrentRow());
                return true;
            default:
                // Every other key, Back included, gets the default handling.
                return super.onKeyDown(keyCode, event);
        }
    }
}
