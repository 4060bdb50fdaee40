/*
 * Robolectric tests of the launcher IntroActivity: the start-up gate with the network down and up,
 * and the version check. launch() recreates a device start by granting storage, setting the
 * connectivity state and firing the registered network callbacks. checkVersion() skips the earlier
 * steps by sending the version-step message straight to the activity's private handler. Results
 * are read from the latest AlertDialog, from the started intents and from
 * StandIns.product.requests, whose entries carry the request "path".
 */
package com.talrelia.IPTV.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.talrelia.IPTV.R;
import com.talrelia.IPTV.TestSupport;
import com.talrelia.IPTV.util.Files;
import com.talrelia.IPTV.util.Prefer;
import com.talrelia.IPTV.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class IntroActivityTest {

    /**
     * Starts StandIns, grants both storage permissions on the shared application and returns that
     * application.
     */
    private static Context grantStorage() {
        StandIns.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher as a device does: storage granted, network state given, network up. */
    private IntroActivity launch(boolean connected) {
        Context app = grantStorage();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the detailed state and state differ between the two launches; the network type is
        // Ethernet either way.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class, intent).setup();
        // onAvailable is sent in both cases, after setup has registered the callbacks, so the
        // launcher's outcome rests on the NetworkInfo set above.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        return controller.get();
    }

    /**
     * Returns null until any dialog has been shown. ShadowAlertDialog.reset() clears it between
     * launches.
     */
    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void startUpGate_offlineTellsTheNetworkError_onlineTheLicenceRefusalWithTheMac() {
        IntroActivity offline = launch(false);
        assertNotNull(offline.findViewById(R.id.iv_loading));
        TestSupport.waitFor(() -> latestMessage() != null);
        assertEquals(offline.getString(R.string.msg_not_connect_internet), latestMessage());

        // Reset, so the wait below does not return at once on the offline dialog.
        ShadowAlertDialog.reset();
        // The request count is taken before the online launch, so only that launch's requests are
        // counted and checked.
        int before = StandIns.product.requests.size();
        IntroActivity online = launch(true);
        TestSupport.waitFor(() -> latestMessage() != null);
        // The refusal text is followed by the device MAC on its own line.
        assertEquals(online.getString(R.string.error_mac_address_msg) + "\n" + Utils.getMacAddress(online), latestMessage());
        // the device MAC, then the rebrand MAC, both refused
        assertEquals(2, StandIns.product.requests.size() - before);
        // The first of the two requests goes to check_product_mac.php.
        assertTrue(StandIns.product.requests.get(before).get("path").endsWith("check_product_mac.php"));
        // Pressing the positive button on the refusal must finish the launcher; the wait fails
        // after 20 s otherwise.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(online::isFinishing);
    }

    /** The version check, begun behind the licence check. */
    private IntroActivity checkVersion(int serverVersion, Intent intent) throws Exception {
        // The version is set on StandIns.product before the activity is built. In the test below,
        // 301 is the same-version case and 302 the newer one.
        grantStorage();
        StandIns.product.setVersion(serverVersion);
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        // mHandler is private, so it is read by reflection. Sending what 3 starts the version step
        // without the licence check before it.
        Field field = IntroActivity.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(activity);
        handler.sendMessage(Message.obtain(handler, 3)); // INTRO_STEP_CHECK_VER
        return activity;
    }

    @Test
    public void versionCheck_sameVersionOpensMain_newerDownloadsRejectsTheUnsignedApkAndOpensMain() throws Exception {
        // started automatically with a saved last portal: the main screen is told to auto-start
        TestSupport.portalSet(true);
        Prefer.setLastPortalIdx(RuntimeEnvironment.getApplication(), 1);
        // The same version offers no download, so the next started activity is MainActivity,
        // carrying the autostart extra.
        IntroActivity same = checkVersion(301, new Intent().putExtra("intent_flag", "automatic"));
        TestSupport.waitFor(() -> shadowOf(same).peekNextStartedActivity() != null);
        Intent main = shadowOf(same).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("autostart", 0));

        // A null intent builds the activity without extras. With 302 the download question is
        // shown.
        IntroActivity newer = checkVersion(302, null);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(newer.getString(R.string.new_version_ask_download), latestMessage());
        // Accepting the download ends with the last request path naming the APK. The file is then
        // absent from the external files folder, and MainActivity still opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(newer).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(newer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(StandIns.product.requests.get(StandIns.product.requests.size() - 1).get("path").endsWith("talreLia_IPTV.apk"));
        assertFalse(new File(Files.getOutputMediaPath(newer), "talreLia_IPTV.apk").exists());
        // Resets StandIns.product to 301, the same-version value, after this test.
        StandIns.product.setVersion(301);
    }
}
