/*
 * Robolectric tests that start MainActivity against StandIns.portal, open its VOD or TV Series
 * list, and drive VODListActivity and VODPlayerActivity with key events. The helpers run in order:
 * connect records the request index, openList builds the list screen from the intent MainActivity
 * started, startedPlayer takes the player intent the list starts, and startPlayer and playing read
 * the private player by reflection and wait until it plays. count sees only requests made after
 * connect, and settle advances the clock in 100 ms steps so delayed work such as poster loads
 * runs. playerScreen keeps the player controller so the test can step through its lifecycle later.
 */
package com.talrelia.IPTV.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.talrelia.IPTV.R;
import com.talrelia.IPTV.TestSupport;
import com.talrelia.IPTV.activity.MainActivity;
import com.talrelia.IPTV.adapter.VODListAdapter;
import com.talrelia.IPTV.dialog.SeriesPopupDialog;
import com.talrelia.IPTV.util.Prefer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VODActivitiesTest {

    /**
     * Portal request count when the latest connect finished; count skips everything before it. It
     * is static and reset by each test's connect.
     */
    private static int firstRequest;

    /** Connects MainActivity as the app starts it. */
    static MainActivity connect() {
        TestSupport.portalSet(true);
        // setup takes the activity through create, start and resume; the test then waits for its
        // data to finish loading.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("autostart", 0)).setup().get();
        TestSupport.waitFor(MainActivity::getDataLoad);
        firstRequest = StandIns.portal.requests.size();
        return main;
    }

    /** Picks a row of MainActivity's VOD or TV Series menu and opens the list screen it starts. */
    static VODListActivity openList(MainActivity main, int menuId, int row) {
        // Clicking the menu fills main_list, and the row click starts the list screen, whose
        // intent Robolectric records rather than launching.
        main.findViewById(menuId).performClick();
        ((ListView) main.findViewById(R.id.main_list)).performItemClick(null, row, row);
        Intent intent = shadowOf(main).getNextStartedActivity();
        VODListActivity list = Robolectric.buildActivity(VODListActivity.class, intent).setup().get();
        // The list loads asynchronously, so this waits until the adapter has rows.
        TestSupport.waitFor(() -> list(list).getAdapter().getCount() > 0);
        return list;
    }

    static ListView list(VODListActivity a) {
        return (ListView) a.findViewById(R.id.list);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A row as the list draws it. */
    static View row(VODListActivity a, int i) {
        // Builds the row fresh from the adapter with no recycled view, so it reflects current data
        // whether or not the row is on screen.
        return list(a).getAdapter().getView(i, null, list(a));
    }

    static String rowText(VODListActivity a, int i, int id) {
        return ((TextView) row(a, i).findViewById(id)).getText().toString();
    }

    static void key(android.app.Activity a, int keyCode) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** A key as a remote with the standard key layout sends it: key code and scan code. */
    static void remote(android.app.Activity a, int keyCode, int scanCode) {
        // Only ACTION_DOWN is sent, with zero times, repeat, meta state and device id, plus the
        // scan code, so code that reads getScanCode sees it.
        a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 0, scanCode));
    }

    /** Requests to the portal since MainActivity connected whose path contains pathPart. */
    static long count(String pathPart) {
        // Each recorded request is a map with a path entry, matched by substring so a part can
        // include query parameters.
        return StandIns.portal.requests.stream().skip(firstRequest)
                .filter(r -> r.get("path").contains(pathPart)).count();
    }

    /** Idles the looper with the clock moving, so delayed posts (retries, posters) run too. */
    static void settle(java.util.concurrent.Callable<Boolean> condition) {
        TestSupport.waitFor(() -> {
            // Each poll moves the main looper's clock 100 ms before checking the condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    static Intent startedPlayer(VODListActivity list) {
        Intent[] started = new Intent[1];
        // Polls until a started activity is recorded; the array lets the lambda keep it, and the
        // next-started record is consumed by the read.
        TestSupport.waitFor(() -> (started[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(VODPlayerActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /**
     * Controller of the latest player screen, kept so a test can pause, stop, restart and resume
     * it.
     */
    static ActivityController<VODPlayerActivity> playerScreen;

    /** Starts the player screen with the default engine (VLC, hardware decoding) and waits for playback. */
    static MediaPlayer startPlayer(Intent intent, VODPlayerActivity[] out) throws Exception {
        playerScreen = Robolectric.buildActivity(VODPlayerActivity.class, intent).setup();
        out[0] = playerScreen.get();
        return playing(out[0]);
    }

    static MediaPlayer playing(VODPlayerActivity a) throws Exception {
        // mMediaPlayer is private, so reflection reads the VLC player it holds.
        Field f = VODPlayerActivity.class.getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        // Waits until the field is set and the player is playing, so callers always get a started
        // player.
        TestSupport.waitFor(() -> f.get(a) != null && ((MediaPlayer) f.get(a)).isPlaying());
        return (MediaPlayer) f.get(a);
    }

    @Test
    public void vodList_showsPagesWithInfoPanel_sortsByName_andAddsFavouriteToFavouritesList() {
        VODListActivity list = openList(connect(), R.id.main_menu_vod, 0);
        // 15 items make 2 pages.
        assertEquals("Page 1 / 2 (15 items)", text(list, R.id.page_index_text));
        assertEquals("Double Booked", rowText(list, 0, R.id.name));
        assertEquals("HD", rowText(list, 0, R.id.hd));
        // Yellow switches to the favourites list, empty at first: 0 pages and 0 items.
        key(list, KeyEvent.KEYCODE_PROG_YELLOW); // the favourites list, empty: the red key does nothing
        TestSupport.waitFor(() -> text(list, R.id.page_index_text).equals("Page 1 / 0 (0 items)"));
        // Red on the empty list changes nothing, and yellow then returns to the whole list.
        key(list, KeyEvent.KEYCODE_PROG_RED);
        key(list, KeyEvent.KEYCODE_PROG_YELLOW);
        TestSupport.waitFor(() -> text(list, R.id.page_index_text).startsWith("Page 1 / 2"));
        key(list, KeyEvent.KEYCODE_DPAD_DOWN);
        key(list, KeyEvent.KEYCODE_DPAD_DOWN);
        // third newest: Deep Blue Planet
        assertEquals("Rating: 8.4", text(list, R.id.rating));
        assertEquals("Age: PG", text(list, R.id.age));
        assertEquals("Genre: Documentary, Nature", text(list, R.id.genre));
        assertEquals("Year: 2019", text(list, R.id.year));
        assertEquals("Length: 87 min", text(list, R.id.length));
        assertEquals("Director: Kiri Walsh", text(list, R.id.director));
        // The poster arrives through delayed work, so settle moves the clock until the 120-wide
        // bitmap replaces the default image.
        ImageView poster = list.findViewById(R.id.pic); // the fetched poster (120 wide), not the default
        settle(() -> poster.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth() == 120);
        assertEquals("SD", rowText(list, 6, R.id.hd)); // The Last Outpost

        key(list, KeyEvent.KEYCODE_PROG_GREEN); // sort menu
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Row 2 of the sort menu orders by name, and exactly one get_ordered_list request with
        // sortby=name goes out.
        menu.getListView().performItemClick(null, 2, 2); // by name
        TestSupport.waitFor(() -> "Bridges of the World".equals(rowText(list, 0, R.id.name)));
        assertEquals(1, count("action=get_ordered_list&category=*&fav=0&sortby=name"));

        // red key on the selected row (row 2 of the name order: Double Booked) adds it
        assertEquals("Double Booked", rowText(list, 2, R.id.name));
        key(list, KeyEvent.KEYCODE_PROG_RED);
        // The favourite mark appears on the row once set_fav for video 207 is sent, along with the
        // set-favourite toast.
        settle(() -> row(list, 2).findViewById(R.id.favorite).getVisibility() == View.VISIBLE);
        assertEquals(list.getString(R.string.menu_set_favorite), ShadowToast.getTextOfLatestToast());
        assertTrue(count("action=set_fav&video_id=207") > 0);

        key(list, KeyEvent.KEYCODE_PROG_YELLOW); // favourites list
        TestSupport.waitFor(() -> list(list).getAdapter().getCount() == 1);
        assertEquals("Double Booked", rowText(list, 0, R.id.name));
        assertEquals("Page 1 / 1 (1 items)", text(list, R.id.page_index_text));

        key(list, KeyEvent.KEYCODE_PROG_YELLOW); // back to the whole list; the sort menu's favourites from row 2
        TestSupport.waitFor(() -> text(list, R.id.page_index_text).startsWith("Page 1 / 2"));
        key(list, KeyEvent.KEYCODE_DPAD_DOWN);
        key(list, KeyEvent.KEYCODE_DPAD_DOWN);
        key(list, KeyEvent.KEYCODE_PROG_GREEN);
        // After focus moved to row 2, menu row 5 switches to the favourites, and the single result
        // resets the position to row 0.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 5, 5);
        TestSupport.waitFor(() -> text(list, R.id.page_index_text).equals("Page 1 / 1 (1 items)"));
        assertEquals(0, ((VODListAdapter) list(list).getAdapter()).getCurrentPosition());
    }

    @Test
    public void vodPlayer_playsDirectOrLinkedUrl_showsOsd_pausesSeeksAndJumpsWithinDuration() throws Exception {
        VODListActivity list = openList(connect(), R.id.main_menu_vod, 0);
        key(list, KeyEvent.KEYCODE_DPAD_CENTER); // Double Booked plays its own URL
        // A title with its own URL is played directly, so no create_link request is sent.
        assertEquals("http://localhost:8088/stalker_portal/vod/207.m3u8", startedPlayer(list).getStringExtra("url"));
        assertEquals(0, count("action=create_link"));

        key(list, KeyEvent.KEYCODE_DPAD_DOWN);
        key(list, KeyEvent.KEYCODE_DPAD_CENTER); // Steel Horizon needs create_link
        Intent intent = startedPlayer(list);
        assertEquals("Steel Horizon", intent.getStringExtra("name"));
        // The linked URL carries the play_token query from the create_link reply.
        assertTrue(intent.getStringExtra("url").startsWith("http://localhost:8088/stalker_portal/vod/201.m3u8?play_token="));

        VODPlayerActivity[] p = new VODPlayerActivity[1];
        MediaPlayer player = startPlayer(intent, p);
        assertEquals(intent.getStringExtra("url"), player.getMedia().getUri().toString());
        // Length is in ms: 100000 is 100 s, shown later as 00:01:40 in endtime.
        assertEquals(100000, player.getLength());
        assertEquals("Steel Horizon", text(p[0], R.id.vodosd_channel_info));
        View osd = p[0].findViewById(R.id.vodosd_layout);
        // Three seconds of play, after which the OSD is still showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // INFO toggles the OSD: the first press hides it, the second shows it again.
        remote(p[0], KeyEvent.KEYCODE_INFO, 358);
        assertEquals(View.GONE, osd.getVisibility());
        remote(p[0], KeyEvent.KEYCODE_INFO, 358);
        assertEquals(View.VISIBLE, osd.getVisibility());
        assertEquals("00:01:40", text(p[0], R.id.endtime));

        key(p[0], KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        TestSupport.waitFor(() -> !player.isPlaying());
        long paused = player.getTime();
        // About 3000 ms played during the 3 s idled.
        near(3000, paused);
        ProgressBar bar = (ProgressBar) p[0].findViewById(R.id.seekbar);
        // The seek bar runs to 100 over a 100 s title, so 3 s is progress 3.
        TestSupport.waitFor(() -> "00:00:03".equals(text(p[0], R.id.playtime)) && bar.getProgress() == 3);
        assertEquals(100, bar.getMax());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // While paused, another second leaves the time unchanged.
        assertEquals(paused, player.getTime());
        remote(p[0], KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, 208);
        // Fast forward and rewind each jump 10 s at once, even while paused.
        assertEquals(paused + 10000, player.getTime());
        remote(p[0], KeyEvent.KEYCODE_MEDIA_REWIND, 168);
        assertEquals(paused, player.getTime());
        key(p[0], KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        TestSupport.waitFor(player::isPlaying);

        // a 100 s title jumps 1 s a press; one seek comes 1 s after the last press
        long start = player.getTime();
        for (int i = 0; i < 3; i++) {
            key(p[0], KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // At 900 ms no seek has happened yet, so only play time has passed.
        near(start + 900, player.getTime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // At 1000 ms the single seek lands at start + 3 x 1 s, reckoned from the time at the
        // presses, so the second of play is not added on top.
        near(start + 3000, player.getTime());
        key(p[0], KeyEvent.KEYCODE_DPAD_LEFT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One Left press gives start + 3000 - 1000 = start + 2000 after its one-second wait.
        near(start + 2000, player.getTime());

        // Pausing, stopping, restarting and resuming the same controller starts the same URL
        // again.
        playerScreen.pause().stop(); // another screen on top, then back: the title plays again
        playerScreen.restart().resume();
        assertEquals(intent.getStringExtra("url"), playing(p[0]).getMedia().getUri().toString());
        // The screen built next reads its engine from Prefer, and its private ExoPlayer field is
        // read by reflection.
        Prefer.setPlayerSettingType(p[0], 0); // so too on ExoPlayer
        VODPlayerActivity exo = Robolectric.buildActivity(VODPlayerActivity.class, intent).setup().pause().stop().restart().resume().get();
        Field f = VODPlayerActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        assertEquals(intent.getStringExtra("url"), ((SimpleExoPlayer) f.get(exo)).getMediaSource().getUri().toString());
    }

    /** Player time as expected, give or take the few frame ticks the host's clock adds. */
    static void near(long expected, long actual) {
        assertEquals(expected, actual, 50);
    }

    @Test
    public void series_openItems_episodePopupPlaysComposedTitle_andBackRestoresRow() throws Exception {
        VODListActivity list = openList(connect(), R.id.main_menu_tvseries, 0);
        // The series category has three titles.
        assertEquals(3, list(list).getAdapter().getCount());
        // Red is pressed here, and the end of the test checks that no favourite request was ever
        // sent for series.
        key(list, KeyEvent.KEYCODE_PROG_RED); // no favourites for series
        key(list, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Cold Case Unit", rowText(list, 1, R.id.name));
        key(list, KeyEvent.KEYCODE_DPAD_CENTER);
        TestSupport.waitFor(() -> "Season 1".equals(rowText(list, 0, R.id.name)));
        // Opening a series lists its two seasons and shows the path down to it.
        assertEquals("Series > All > Cold Case Unit", text(list, R.id.path));
        assertEquals(2, list(list).getAdapter().getCount());

        key(list, KeyEvent.KEYCODE_DPAD_DOWN);
        key(list, KeyEvent.KEYCODE_DPAD_CENTER); // Season 2: episodes 1..4
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof SeriesPopupDialog);
        assertEquals(4, ((ListView) popup.findViewById(R.id.series_list)).getAdapter().getCount());
        // Two Downs then Centre pick episode 3, at row 2, and close the popup.
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(popup.isShowing());

        Intent intent = startedPlayer(list);
        // The title is composed as series name, season, a hyphen and the episode number.
        assertEquals("Cold Case Unit Season 2-3", intent.getStringExtra("name"));
        // Exactly one request carries the season's cmd with series=3.
        assertEquals(1, count("cmd=/media/series_303_2.mpg&series=3&"));
        VODPlayerActivity[] p = new VODPlayerActivity[1];
        MediaPlayer player = startPlayer(intent, p);
        assertTrue(player.getMedia().getUri().toString().contains("/series/303/2/3.m3u8"));
        assertEquals("Cold Case Unit Season 2-3", text(p[0], R.id.vodosd_channel_info));

        // Back returns from the seasons to the three series, restores row 1 and its info panel,
        // and does not finish the screen.
        key(list, KeyEvent.KEYCODE_BACK);
        TestSupport.waitFor(() -> list(list).getAdapter().getCount() == 3);
        assertEquals(1, ((com.talrelia.IPTV.adapter.VODListAdapter) list(list).getAdapter()).getCurrentPosition());
        assertEquals("Page 1 / 1 (3 items)", text(list, R.id.page_index_text));
        assertEquals("Director: Rita Sandoval", text(list, R.id.director));
        assertFalse(list.isFinishing());
        assertEquals(0, count("action=set_fav") + count("action=del_fav"));

        // 15 seasons fill page 1 with 14 rows, positions 0 to 13, and leave the 15th alone on page
        // 2.
        key(list, KeyEvent.KEYCODE_DPAD_DOWN); // The Quiet Village: 15 seasons on two pages
        key(list, KeyEvent.KEYCODE_DPAD_CENTER);
        TestSupport.waitFor(() -> text(list, R.id.page_index_text).equals("Page 1 / 2 (15 items)"));
        key(list, KeyEvent.KEYCODE_DPAD_RIGHT);
        TestSupport.waitFor(() -> text(list, R.id.page_index_text).equals("Page 2 / 2 (15 items)"));
        assertEquals("Season 15", rowText(list, 0, R.id.name));
        // the page's poster request goes out 300 ms after the load, before Up, not during its reply
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Up from row 0 of page 2 goes to page 1's last row, position 13.
        key(list, KeyEvent.KEYCODE_DPAD_UP); // row 0 of the short page: page 1, its last row
        TestSupport.waitFor(() -> text(list, R.id.page_index_text).startsWith("Page 1 / 2"));
        assertEquals(13, ((VODListAdapter) list(list).getAdapter()).getCurrentPosition());
    }
}
