/*
 * Robolectric tests of MainActivity connecting to the portal in preference slot 1. connect() sets
 * up slot 1 with its account, builds the activity with autostart 0 and idles the main looper until
 * the static data-loaded flag is true. The first test drives the menus by key events and clicks
 * and checks the extras of each activity started. The second test points slot 1 at a URL where no
 * portal answers, then clears the active portal, and checks the status text and the list size.
 */
package com.talrelia.IPTV.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.talrelia.IPTV.R;
import com.talrelia.IPTV.TestSupport;
import com.talrelia.IPTV.util.Prefer;
import com.talrelia.IPTV.tv.TVListActivity;
import com.talrelia.IPTV.vod.VODListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainActivityTest {

    /**
     * Returns only after getDataLoad is true, so the genre and category lists are filled before a
     * test reads them.
     */
    private static MainActivity connect() {
        TestSupport.portalSet(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("autostart", 0)).setup().get();
        TestSupport.waitFor(MainActivity::getDataLoad);
        return activity;
    }

    private static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.main_list);
    }

    @Test
    public void connection_loadsGenresVodAndSeriesCategories_andOpensEachList() {
        MainActivity activity = connect();
        // getDataPortal reports the slot that was connected, 1 here.
        assertEquals(1, MainActivity.getDataPortal());
        assertEquals(activity.getString(R.string.main_connected, "Stand-in"),
                ((TextView) activity.findViewById(R.id.main_status)).getText().toString());

        // TV menu first: pick the second genre with down and OK
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        // OK on the selected genre starts TVListActivity. force_ch_link_check is passed as the
        // string "0", not as an int.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        Intent tv = shadowOf(activity).getNextStartedActivity();
        assertEquals(TVListActivity.class.getName(), tv.getComponent().getClassName());
        // portal_url holds the API URL on the same host (server/load.php?), not the portal URL
        // stored in slot 1.
        assertEquals(TestSupport.API_URL, tv.getStringExtra("portal_url"));
        assertEquals("0", tv.getStringExtra("force_ch_link_check"));
        assertTrue(tv.getStringExtra("genre_name").length() > 0);

        // Right moves from the TV menu to the series menu. Its first row opens VODListActivity
        // with category_vod 2.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(list(activity).getAdapter().getCount() > 0);
        list(activity).performItemClick(null, 0, 0);
        Intent series = shadowOf(activity).getNextStartedActivity();
        assertEquals(VODListActivity.class.getName(), series.getComponent().getClassName());
        assertEquals(2, series.getIntExtra("category_vod", 0));

        activity.findViewById(R.id.main_menu_vod).performClick();
        // Row 1 of the VOD menu gives category_vod 1 and category_index 1, the clicked position.
        list(activity).performItemClick(null, 1, 1);
        Intent vod = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, vod.getIntExtra("category_vod", 0));
        assertEquals(1, vod.getIntExtra("category_index", 0));
    }

    private static String status(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.main_status)).getText().toString();
    }

    @Test
    public void connection_aFailingPortalIsTold_andWithNoPortalTheSettingsShow() {
        // The account is kept, but slot 1's URL is replaced with a path where no portal answers.
        Application app = TestSupport.portalSet(true);
        Prefer.setPortalUrl(app, 1, "http://localhost:8088/no_portal/c/");
        MainActivity failing = Robolectric.buildActivity(MainActivity.class).setup().get();
        String error = failing.getString(R.string.main_error, "http://localhost:8088/no_portal/c/");
        // The status shows main_error with the failing URL. The wait ends when it does, and
        // getDataLoad is then expected to stay false.
        TestSupport.waitFor(() -> error.equals(status(failing)));
        assertFalse(MainActivity.getDataLoad());

        // Active index 0 means no portal is chosen. The status is checked at once, without
        // waiting, and the list then holds 6 rows.
        Prefer.setActivePortalIdx(app, 0);
        MainActivity none = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(none.getString(R.string.main_no_portal), status(none));
        assertEquals(6, list(none).getAdapter().getCount());
    }
}
