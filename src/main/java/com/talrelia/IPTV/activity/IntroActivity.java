/*
 * Runs the startup screen: while a spinner turns, it waits until storage permission is granted and
 * a network is available. It then walks a chain of Handler steps: it checks this device's MAC
 * against the portal, falls back to a second MAC, checks the app version and finally opens
 * MainActivity. Each step posts the next message to mHandler, so the steps run one after another
 * on the main thread, and a failed MAC check ends in a dialog that finishes the activity. A newer
 * server version offers an APK download through DownloadAsync, whose callbacks report progress
 * and, after a signature check, launch the installer. The version reply's address is kept in the
 * static rebrandurl and exposed by get_rebrandurl.
 */
package com.talrelia.IPTV.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.talrelia.IPTV.R;
import com.talrelia.IPTV.define.Define;
import com.talrelia.IPTV.download.DownloadAsync;
import com.talrelia.IPTV.download.DownloadCallback;
import com.talrelia.IPTV.net.HttpCallback;
import com.talrelia.IPTV.net.HttpNetAsyc;
import com.talrelia.IPTV.util.Dates;
import com.talrelia.IPTV.util.Files;
import com.talrelia.IPTV.util.Logs;
import com.talrelia.IPTV.util.Prefer;
import com.talrelia.IPTV.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends AppCompatActivity implements DownloadCallback {

    /**
     * The Handler is created while the activity is constructed on the main thread, so every step
     * message is handled there, which the AlertDialogs and startActivity calls in handleMessage
     * rely on.
     */
    private final MyHandler mHandler = new MyHandler(this);

    private Context mContext;
    private ProgressDialog pDialog;
    /**
     * mApkName and mFolderPath are set before the download starts and read again in
     * onDownloadComplete to rebuild the file path, so they must stay unchanged while DownloadAsync
     * runs.
     */
    private String mApkName;
    private String mFolderPath;
    private String DownloadUrl;
    /**
     * Set to true only by the first onAvailable; until then checkPermission will not start the
     * step chain, and afterwards onAvailable ignores further networks.
     */
    private boolean isCheckNewVersion = false;
    /**
     * Sent with every request of this screen; the Dates value is taken once in onCreate, so all
     * requests carry the same timestamp.
     */
    private Map<String, String> mHeaders;

    // app start intent
    private int bisautostart;

    /**
     * Message codes for handleMessage; each step posts the next one, so the values only need to be
     * distinct.
     */
    private static final int INTRO_STEP_CHECK_NET = 0;
    private static final int INTRO_STEP_CHECK_MAC = 1;
    private static final int INTRO_STEP_CHECK_MAC_MINE = 2;
    private static final int INTRO_STEP_CHECK_VER = 3;
    private static final int INTRO_STEP_GO_NEXT = 4;

    private static final int MY_PERMISSIONS_REQUEST_OK = 1;
    /**
     * Both are requested together, but onRequestPermissionsResult looks only at the first result,
     * the read permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // Android M Network 변화 감지.
    private ConnectivityManager.NetworkCallback networkCallback = null;
    /**
     * Static, so it outlives this activity; it stays null until a version reply whose version is
     * equal to or greater than the installed code arrives.
     */
    public static String rebrandurl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set to fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_intro);
        getWindow().setBackgroundDrawable(null);
        Logs.e("IntroActivity");

        mContext = this;
        DownloadUrl = "http://portal.example/";
        bisautostart = 0; // 기본 : 일반 시작

        // autostart 관련 처리
        Intent intent = getIntent();
        // Autostart needs a saved portal index from 1 to 4 and a stored URL longer than seven
        // characters. For example, index 0 logs "no values", index 5 logs an invalid server, and
        // index 2 with a full URL sets bisautostart to 1, which is later passed to MainActivity.
        if(intent.hasExtra(Define.INTENT_KEY)) {
            if (intent.getStringExtra(Define.INTENT_KEY).equals(Define.INTENT_VALUE_AUTOMATIC)) {
                int saveportalidx = Prefer.getLastPortalIdx(this);
                String serverurl = Prefer.getPortalUrl(this, saveportalidx);

                Logs.e("last server idx : " + saveportalidx);
                Logs.e("last server url : " + serverurl);

                if (saveportalidx <= 0 || saveportalidx >= 5 || serverurl.length() <= 7) {
                    if (saveportalidx == 0 ) Logs.e("auto start but no values");
                    else Logs.e("invalid last server");
                } else {
                    bisautostart = 1;
                }
            } else {
                Logs.e("normal start");
            }
        } else {
            Logs.e("no auto start intent");
        }

        MainActivity.cleanDataLoad();

        mHeaders = new HashMap<String, String>();
        // The "Dates" header value is fixed here once for every request this screen sends.
        mHeaders.put("Dates", Dates.getCurrentDateTime());

        ImageView ivImg = findViewById(R.id.iv_loading);

        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(700);
        // With 3000 repeats of 700 ms, the spinner turns for about 2,100,000 ms, roughly 35
        // minutes.
        rotate.setRepeatCount(3000);
        rotate.setInterpolator(new LinearInterpolator());
        ivImg.startAnimation(rotate);

        // checkPermission runs before register, so on first creation isCheckNewVersion is still
        // false and checkPermission only clears the auth flag; the network callback then starts
        // the chain. If permission was missing, the checkPermission call after the grant starts it
        // instead.
        checkPermission();

        register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the network callback, so onAvailable can no longer post steps for a destroyed
        // activity.
        unRegister();
    }

    /**
     * Holds the activity weakly, so queued messages do not keep a finished activity alive; once it
     * is collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<IntroActivity> mActivity;

        public MyHandler(IntroActivity activity) {
            mActivity = new WeakReference<IntroActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IntroActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    private void handleMessage(Message msg) {

        Intent intent;
        String url;

        switch(msg.what) {

            case INTRO_STEP_CHECK_NET: // check internet
                // With no connection, the only way out is the dialog's OK button, which finishes
                // the activity.
                if (isInternetConnect(mContext)) {
                    mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_CHECK_MAC));
                } else {
                    String title = mContext.getString(R.string.msg_internet_error_title);
                    String messsage = mContext.getString(R.string.msg_not_connect_internet);
                    new AlertDialog.Builder(mContext).setTitle(title)
                            .setMessage(messsage)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }})
                            .setCancelable(false)
                            .show();
                }
            break;


            case INTRO_STEP_CHECK_MAC:  // check mac address
                // Colons are stripped before sending. An empty MAC sends no request and posts no
                // next step, so the screen stays on the spinner.
                String mac = Utils.getMacAddress(mContext).replace(":", "");

                Logs.e("mac:"+mac);

                if (mac.length() > 0) {
                    url = DownloadUrl + "homeiptv/cms/x_php/check_product_mac.php";
                    new HttpNetAsyc(mContext, url, mHeaders, new HttpCallback() {
                        @Override
                        public void response(Map<String, ?> map) {
                            if (map != null) {
                                String body = (String) map.get("BODY");

                                Logs.e("BODY:" + body);

                                try {
                                    JSONObject obj = new JSONObject(body);
                                    // "OK" goes on to the version check, and any other status
                                    // tries the second MAC. Both paths set the auth flag, which
                                    // makes onAvailable skip posting INTRO_STEP_CHECK_NET.
                                    if (obj.getString("status").equals("OK")) {
                                        Prefer.setCheckAuthFlag(mContext, true);
                                        // check app version
                                        mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_CHECK_VER));
                                    } else {
                                        Prefer.setCheckAuthFlag(mContext, true);
                                        mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_CHECK_MAC_MINE));
                                    }
                                    // This return skips showAuthMsgBox, so the error dialog
                                    // appears only for a null response map or a body that fails to
                                    // parse as JSON.
                                    return;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Logs.printException(e);
                                }
                            }
                            showAuthMsgBox();
                        }
                    }).execute("POST", "a=" + mac);
                }
                break;

            case INTRO_STEP_CHECK_MAC_MINE:  // check mac address
                // The second MAC goes to the same endpoint. Here only "OK" continues; any other
                // status, a null map or a parse error shows the auth error dialog.
                mac = Utils.getrebrandMacAddress(mContext).replace(":", "");

                Logs.e("mac:"+mac);

                if (mac.length() > 0) {
                    url = DownloadUrl + "homeiptv/cms/x_php/check_product_mac.php";
                    new HttpNetAsyc(mContext, url, mHeaders, new HttpCallback() {
                        @Override
                        public void response(Map<String, ?> map) {
                            if (map != null) {
                                String body = (String) map.get("BODY");

                                Logs.e("BODY:" + body);

                                try {
                                    JSONObject obj = new JSONObject(body);
                                    if (obj.getString("status").equals("OK")) {
                                        Prefer.setCheckAuthFlag(mContext, true);
                                        // check app version
                                        mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_CHECK_VER));
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Logs.printException(e);
                                }
                            }
                            showAuthMsgBox();
                        }
                    }).execute("POST", "a=" + mac);
                }
                break;

            case INTRO_STEP_CHECK_VER: // check app version
                String params = "a=talreLia_IPTV";
                url = DownloadUrl + "android/z_rebland_chk.php";
                new HttpNetAsyc(mContext, url, mHeaders, new HttpCallback() {
                    @Override
                    public void response(Map<String, ?> map) {
                        if (map != null) {
                            String body = (String) map.get("BODY");
                            Logs.e("BODY:" + body);
                            if (body.length() > 0) {
                                Logs.e(body);
                                try {
                                    int deviceAppVersion;
                                    JSONObject objJson = new JSONObject(body);
                                    String version = objJson.getString("version");
                                    String address = objJson.getString("address");
                                    deviceAppVersion = Utils.getAppVersionCode(mContext);
                                    Logs.e("version : " + version);
                                    Logs.e("deviceAppVersion : " + deviceAppVersion);
                                    Prefer.setCheckAuthFlag(mContext, true);
                                    // Versions are compared as integers against the installed
                                    // version code. For example, with 301 installed, "301" stores
                                    // the address and moves on, "302" stores it and offers the
                                    // download, and "300" stores nothing and moves on.
                                    if (Integer.parseInt(version) == deviceAppVersion) {
                                        rebrandurl = address;
                                    } else if (Integer.parseInt(version) > deviceAppVersion) {
                                        rebrandurl = address;
                                        mApkName ="talreLia_IPTV.apk";
                                        String title = mContext.getString(R.string.new_version_download_title);
                                        String messsage = mContext.getString(R.string.new_version_ask_download);

                                        new AlertDialog.Builder(mContext)
                                                .setTitle(title)
                                                .setMessage(messsage)
                                                .setPositiveButton(getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        startDownLoadAPK(DownloadUrl + "android/" + mApkName);
                                                    }
                                                })
                                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Logs.e("<INTRO_STEP_CHECK_VER> ===> Cancel ");
                                                        mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_GO_NEXT));
                                                    }
                                                })
                                                .setCancelable(false)
                                                .show();
                                        // Returning here keeps INTRO_STEP_GO_NEXT from being
                                        // posted while the dialog is open; its buttons decide
                                        // between downloading and going on.
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Logs.printException(e);
                                }
                            }
                        }
                        // Reached for a null map, an empty body, a JSON error, or a server version
                        // equal to or lower than the installed one.
                        mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_GO_NEXT));
                    }
                }).execute("POST", params);
                break;

            case INTRO_STEP_GO_NEXT: // go main page
                 intent = new Intent(this, MainActivity.class);
                // The "autostart" extra is 0 for a normal start, or 1 when the autostart checks in
                // onCreate passed.
                intent.putExtra("autostart", bisautostart);
                startActivity(intent);
                // Finishing means Back from MainActivity does not return to this screen.
                finish();
                break;

            default: break;
        }
    }

    /**
     * Counts a null active network as offline; connecting counts as connected.
     */
    private boolean isInternetConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if(isConnected) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the primary MAC with its colons and finishes on OK; the dialog can't be cancelled, so
     * the activity cannot continue past a failed check.
     */
    private void showAuthMsgBox() {
        String title = mContext.getString(R.string.error_mac_address_title);
        String messsage = mContext.getString(R.string.error_mac_address_msg) + "\n" + Utils.getMacAddress(mContext);

        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(messsage)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();

    }

    private void startDownLoadAPK(String url) {
        // The progress dialog is built only when none exists, so a second call reuses the one
        // already showing.
        if (pDialog == null) {
            String msg = getString(R.string.downloading_apk_msg);
            pDialog = new ProgressDialog(this);
            pDialog.setMessage(msg);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setOwnerActivity(this);
            pDialog.setMax(100);
            pDialog.setProgress(0);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        mFolderPath = Files.getOutputMediaPath(mContext).getAbsolutePath();

        Logs.e("mFolderPath :" + mFolderPath);
        // The folder and the ".apk" suffix are handed to Files.deleteExtFile before the download
        // begins.
        Files.deleteExtFile(mFolderPath, ".apk");

        Logs.e("down url :" + url);
        DownloadAsync daa = new DownloadAsync(mContext, url, this);
        // The folder and file name are passed as arguments, and results come back through
        // onDownloadProgress and onDownloadComplete on this activity.
        daa.execute(mFolderPath, mApkName);
    }

    @Override
    public void onDownloadProgress (int percent) {
        if (pDialog != null) {
            // percent is shown against the maximum of 100 set when the dialog was built.
            pDialog.setProgress(percent);
        }
    }

    @Override
    public void onDownloadComplete () {

        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            // Clearing the field lets a later startDownLoadAPK build a fresh dialog.
            pDialog = null;
        }

        File apkFile = new File(mFolderPath + File.separator + mApkName);
        // On a mismatch the file is deleted and startup continues to MainActivity, the same as
        // cancelling the update.
        if (!isSignedAsThisApp(apkFile)) {
            Logs.e("downloaded apk does not match installed package signature");
            apkFile.delete();
            mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_GO_NEXT));
            return;
        }
        Intent i = new Intent( Intent.ACTION_VIEW);

        // From API 24 the installer gets a FileProvider content URI with a read grant; older
        // versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(this, "com.your.package.fileProvider", apkFile);
            i.setDataAndType( contentUri, "application/vnd.android.package-archive" );
        } else {
            i.setDataAndType( Uri.fromFile(apkFile), "application/vnd.android.package-archive" );
        }

        startActivity(i);
        // Finishes after handing the APK to the installer.
        finish();
    }

    /**
     * Returns true only when the archive parses, has this app's package name and non-empty
     * signatures, and those signatures equal the installed ones element by element, in the same
     * order, through Arrays.equals.
     */
    private boolean isSignedAsThisApp(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)
                || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns true only when both the read and the write storage permissions are granted.
     */
    private boolean getPermission() {
        int read_permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int write_permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ;

        if (write_permission == PackageManager.PERMISSION_GRANTED &&
                read_permission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Missing permissions lead either to an explanation dialog, when the system says a rationale
     * should be shown, or to a direct request. With permissions held, the auth flag is cleared so
     * onAvailable may start the chain, and the chain starts here only if onAvailable has already
     * fired and a network is up.
     */
    private void checkPermission() {
        if (!getPermission()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                externalStoragePermissionAlertDialog();
            } else {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE,
                        MY_PERMISSIONS_REQUEST_OK);
            }
        } else {
            Prefer.setCheckAuthFlag(mContext, false);
            if (isInternetConnect(mContext)) {
                if (isCheckNewVersion) {
                    Logs.e("checkPermission : Send msg > INTRO_STEP_CHECK_NET >> ");
                    mHandler.sendMessage(Message.obtain(mHandler, INTRO_STEP_CHECK_NET));
                }
            }
        }
    }

    private void register(Context context) {
        mContext = context;

        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Posting to mHandler, rather than calling handleMessage, moves the step onto the
        // Handler's thread, since ConnectivityManager delivers this callback on its own thread.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                if (!isCheckNewVersion) {
                    isCheckNewVersion = true;
                    Logs.e("register : isCheckNewVersion ");
                    if (getPermission()) {
                        if (!Prefer.getCheckAuthFlag(mContext)) {
                            Logs.e("register : Send msg > INTRO_STEP_CHECK_NET >> ");
                            mHandler.sendMessage(Message.obtain(mHandler,INTRO_STEP_CHECK_NET));
                        }
                    }
                }
            }

            @Override
            public void onLost(Network network) {
            }
        };

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        try {
            cm.registerNetworkCallback(builder.build(), networkCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unRegister() {
        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            if (networkCallback != null) {
                cm.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog can't be cancelled; its OK button issues the permission request and closes it.
     */
    private void externalStoragePermissionAlertDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
        String msg = getString(R.string.permission_msg);
        ab.setMessage(msg);
        ab.setTitle(getString(R.string.permission_alert));
        ab.setPositiveButton(getResources().getString(R.string.dialog_btn_ok),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                ActivityCompat.requestPermissions(IntroActivity.this, PERMISSIONS_STORAGE,
                        MY_PERMISSIONS_REQUEST_OK);
                dialog.dismiss();
            }
        });
        ab.setCancelable(false);
        ab.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // an interrupted request delivers empty arrays
        if (permissions.length > 0) {
            Logs.e("onRequestPermissionsResult- 0 : " + permissions[0]);
        }
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_OK:
                // Only the first result is checked. A grant re-runs checkPermission to start the
                // chain, while a denial or an empty result finishes the activity.
                if ((grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermission();
                } else {
                    finish();
                }
        }
    }

    /**
     * Returns the address stored by the version step, or null if that step hasn't stored one.
     */
    public static String get_rebrandurl() {
        return rebrandurl;
    }
}
