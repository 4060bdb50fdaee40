/*
 * Drives MainActivity under Robolectric through portal setup, portal login, the settings menu and
 * the weather panel, then checks what the screen, toasts, dialogs and Prefer storage hold. Most
 * helpers share one pattern: act on a view or dialog, then idle the main looper so posted work and
 * newly shown dialogs exist before the assertions read them. Each test builds its activity through
 * start(). Tests that need a saved portal call TestSupport.portalSet before start(). Dialogs are
 * found through ShadowAlertDialog's latest dialog, so each step reads whatever the previous action
 * opened.
 */
package com.talrelia.IPTV.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrelia.IPTV.R;
import com.talrelia.IPTV.TestSupport;
import com.talrelia.IPTV.util.Prefer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainSettingsTest {

    /**
     * Builds MainActivity with autostart 0 and runs it through setup after StandIns.start() and
     * the login flag on StandIns.portal, so every test starts from the same portal state.
     */
    private static MainActivity start() {
        StandIns.start();
        StandIns.portal.setLoginRequired(true); // the stand-in's own default
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("autostart", 0)).setup().get();
    }

    /**
     * Calls onKeyDown directly rather than dispatching the event, so only the activity's own key
     * handling sees it; the idle lets any dialog or fragment it opens be shown before returning.
     */
    private static void key(MainActivity activity, int code) {
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.main_list);
    }

    /** Touches a row of the shown menu and returns the latest dialog. */
    private static AlertDialog touchRow(MainActivity activity, int row) {
        // The clicked view is null and position and id are both the row, which is all the list's
        // item-click listener is given here.
        list(activity).performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The idle lets a rebuilt adapter lay out first; getChildAt counts visible children, so the
     * row matches the adapter position only while the list is scrolled to its top.
     */
    private static String rowText(MainActivity activity, int row) {
        shadowOf(Looper.getMainLooper()).idle();
        return text(list(activity).getChildAt(row), R.id.title);
    }

    private static String status(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.main_status)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Null-safe and false for a hidden dialog, so waitFor conditions can poll it before any dialog
     * exists; the shadow's title is compared with the resolved string resource.
     */
    private static boolean titled(AlertDialog dialog, int title) {
        return dialog != null && dialog.isShowing() && RuntimeEnvironment.getApplication().getString(title)
                .equals(String.valueOf(shadowOf(dialog).getTitle()));
    }

    /** Types into the dialog's own EditText (its view, or the view's children in order) and presses OK. */
    private static void enter(AlertDialog dialog, String... texts) {
        // A view that is itself an EditText receives every text in turn, so only the last one
        // stays; otherwise child i of the LinearLayout takes texts[i], as when the login dialog
        // gets a login and a password.
        View view = shadowOf(dialog).getView();
        for (int i = 0; i < texts.length; i++) {
            ((EditText) (view instanceof EditText ? view : ((LinearLayout) view).getChildAt(i))).setText(texts[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * DPAD_CENTER on the freshly built menu opens the portal editor as a DialogFragment tagged
     * "portal", so its dialog is taken from the fragment rather than from ShadowAlertDialog.
     */
    private static AlertDialog portalDialog(MainActivity activity) {
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("portal")).getDialog();
    }

    /**
     * Unlike enter(), this fills the editor's own name and url fields by id before pressing OK.
     */
    private static void save(AlertDialog dialog, String name, String url) {
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((EditText) dialog.findViewById(R.id.url)).setText(url);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void portalSetup_refusesUrlWithoutScheme_savesAndConnects_emptyUrlClearsTheSlot() {
        MainActivity activity = start();
        // With no portal saved, the status line shows the no-portal text.
        assertEquals(activity.getString(R.string.main_no_portal), status(activity));

        AlertDialog dialog = portalDialog(activity);
        save(dialog, "Home", "localhost:8088/stalker_portal/c/");
        assertEquals(activity.getString(R.string.loading_invalid_portal_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("http://", Prefer.getPortalUrl(activity, 1));

        // A valid URL closes the editor, is stored in slot 1 and makes slot 1 the active portal.
        save(dialog, "Home", TestSupport.PORTAL_URL);
        assertFalse(dialog.isShowing());
        assertEquals(TestSupport.PORTAL_URL, Prefer.getPortalUrl(activity, 1));
        assertEquals(1, Prefer.getActivePortalIdx(activity));
        // Row 0 joins the slot label and the saved name with "   -   ", e.g. "<portal 1 label>   -
        // Home".
        assertEquals(activity.getString(R.string.settings_portal_1) + "   -   Home", rowText(activity, 0));
        // the saved portal is connected: it asks for the login
        TestSupport.waitFor(() -> titled(ShadowAlertDialog.getLatestAlertDialog(), R.string.main_login_title));

        AlertDialog again = portalDialog(activity); // opened again, it holds the saved URL
        assertEquals(TestSupport.PORTAL_URL, ((EditText) again.findViewById(R.id.url)).getText().toString());
        // Saving an empty URL clears slot 1, drops the active index to 0, toasts, and returns both
        // the status and row 0 to their no-portal texts.
        save(again, "Home", "");
        assertEquals("", Prefer.getPortalUrl(activity, 1));
        assertEquals(0, Prefer.getActivePortalIdx(activity));
        assertEquals(activity.getString(R.string.check_active_portal), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.main_no_portal), status(activity));
        assertEquals(activity.getString(R.string.settings_portal_1), rowText(activity, 0));
    }

    @Test
    public void portalLogin_wrongPasswordToldAndNothingOpens_rightPasswordKeptAndLoadsMenus() {
        // After portalSet(false), startup asks for the login instead of loading menus.
        TestSupport.portalSet(false);
        MainActivity activity = start();
        TestSupport.waitFor(() -> titled(ShadowAlertDialog.getLatestAlertDialog(), R.string.main_login_title));
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        enter(first, StandIns.portal.accountLogin(), "wrong");
        // A new latest dialog means the failed login has been handled and the prompt reopened.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertEquals(activity.getString(R.string.main_login_fail), ShadowToast.getTextOfLatestToast());
        // A failed login loads no data, leaves the menu empty, and OK then starts no activity.
        assertFalse(MainActivity.getDataLoad());
        assertEquals(0, list(activity).getAdapter().getCount());
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(shadowOf(activity).getNextStartedActivity());

        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(titled(again, R.string.main_login_title));
        // The right credentials load the menus and are kept in slot 1 as ID and password.
        enter(again, StandIns.portal.accountLogin(), StandIns.portal.accountPassword());
        TestSupport.waitFor(MainActivity::getDataLoad);
        assertEquals(StandIns.portal.accountLogin(), Prefer.getPortalID(activity, 1));
        assertEquals(StandIns.portal.accountPassword(), Prefer.getPortalPassword(activity, 1));
        assertTrue(list(activity).getAdapter().getCount() > 0);
        assertEquals(activity.getString(R.string.main_connected, "Stand-in"), status(activity));
    }

    @Test
    public void settings_macAndAccountInfoShown_playerAndCodecKept_passwordChangeRefusesMismatchAndWrongCurrent() {
        TestSupport.portalSet(true);
        MainActivity activity = start();
        TestSupport.waitFor(MainActivity::getDataLoad);
        // DPAD_LEFT shows the settings menu, whose rows are used below: 1 MAC, 2 account info, 3
        // player, 5 parents' PIN.
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT);

        // The MAC dialog's message is kept so the account info can be checked to hold the same
        // value.
        String mac = String.valueOf(shadowOf(touchRow(activity, 1)).getMessage());
        touchRow(activity, 2);
        TestSupport.waitFor(() -> titled(ShadowAlertDialog.getLatestAlertDialog(), R.string.settings_accountinfo));
        String info = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(info, info.contains("fname : Demo Viewer") && info.contains("tariff_plan : Full package")
                && info.contains("end_date : 2030-12-31 23:59:59") && info.contains("mac : " + mac));

        // Item 0 is ExoPlayer and closes the chooser with player type 0.
        AlertDialog player = touchRow(activity, 3);
        player.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(player, ShadowAlertDialog.getLatestAlertDialog()); // ExoPlayer asks no codec
        assertEquals(0, Prefer.getPlayerSettingType(activity));
        // Reopened, the chooser checks the saved type; item 1 then opens the codec chooser, and
        // codec item 1 saves both player type 1 and codec type 1.
        player = touchRow(activity, 3);
        assertEquals(0, player.getListView().getCheckedItemPosition());
        player.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog codec = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(titled(codec, R.string.main_codec_title));
        codec.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Prefer.getPlayerSettingType(activity));
        assertEquals(1, Prefer.getCodectype(activity));

        // unset password counts as empty; a mismatched confirmation keeps nothing
        enter(touchRow(activity, 5), "");
        // The PIN change takes three dialogs in turn: current PIN, new PIN, confirmation.
        enter(ShadowAlertDialog.getLatestAlertDialog(), "1234");
        enter(ShadowAlertDialog.getLatestAlertDialog(), "4321");
        assertEquals(activity.getString(R.string.main_pin_mismatch), ShadowToast.getTextOfLatestToast());
        assertEquals("", Prefer.getParentsPassword(activity));
        enter(touchRow(activity, 5), "");
        enter(ShadowAlertDialog.getLatestAlertDialog(), "1234");
        enter(ShadowAlertDialog.getLatestAlertDialog(), "1234");
        assertEquals(activity.getString(R.string.main_pin_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", Prefer.getParentsPassword(activity));
        // With "1234" saved, an empty current PIN is refused: a toast, the same dialog stays
        // latest and the PIN is unchanged.
        AlertDialog current = touchRow(activity, 5);
        enter(current, "");
        assertEquals(activity.getString(R.string.main_pin_wrong), ShadowToast.getTextOfLatestToast());
        assertSame(current, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("1234", Prefer.getParentsPassword(activity));
    }

    @Test
    public void weather_londonWhenNoCity_savedCityShownWithItsConditionAndIcon() {
        // No city is saved here, so the panel shows London.
        MainActivity activity = start();
        // The weather panel's first child holds the city, status, temperature and icon views read
        // below.
        View weather = ((ViewGroup) activity.findViewById(R.id.main_weather)).getChildAt(0);
        TestSupport.waitFor(() -> weather.getVisibility() == View.VISIBLE);
        assertEquals("London,  United Kingdom", text(weather, R.id.city));
        assertEquals("Cloudy", text(weather, R.id.status));
        assertEquals(R.drawable.w_3_pasmurno, icon(weather));

        // Four downs move the focus to row 4, the city row, which OK then edits.
        for (int i = 0; i < 4; i++) {
            key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        enter(ShadowAlertDialog.getLatestAlertDialog(), "Oslo");
        assertEquals("Oslo", Prefer.getYourCity(activity));
        // The menu row shows the new city once it is saved.
        assertTrue(rowText(activity, 4).contains("Oslo"));
        // Oslo's reply arrives asynchronously, so the test waits for its status text before
        // reading the rest.
        TestSupport.waitFor(() -> "Snow".equals(text(weather, R.id.status)));
        assertEquals("Oslo,  Norway", text(weather, R.id.city));
        assertEquals("-3", text(weather, R.id.temperature));
        assertEquals(R.drawable.w_9_snow, icon(weather));

        // a reply with no wind speed is not a crash
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // Focus is still on the city row, so OK reopens the city dialog.
        enter(ShadowAlertDialog.getLatestAlertDialog(), "Reykjavik");
        TestSupport.waitFor(() -> "Reykjavik,  Iceland".equals(text(weather, R.id.city)));
    }

    /**
     * Reads the resource id that the icon's drawable was created from, so a test can tell which
     * condition image was chosen.
     */
    private static int icon(View weather) {
        return shadowOf(((ImageView) weather.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }
}
