/*
 * Checks VOD rules end to end under Robolectric: the seek step chosen from a title's length, the
 * clamping of seeks to the title's bounds, how VODListAdapter reads a portal page of JSON, how
 * list keys move between rows and pages, and how the favourite key removes a favourite. play()
 * writes a finished HLS playlist into the per-test temporary folder and starts VODPlayerActivity
 * on it, and field() reads the activity's private player so tests can wait on and check its
 * position. Keys go through helpers imported from VODActivitiesTest, and the main looper is
 * advanced with idleFor so posted seeks and poster steps run before each check.
 */
package com.talrelia.IPTV.vod;

import static com.talrelia.IPTV.vod.VODActivitiesTest.connect;
import static com.talrelia.IPTV.vod.VODActivitiesTest.count;
import static com.talrelia.IPTV.vod.VODActivitiesTest.key;
import static com.talrelia.IPTV.vod.VODActivitiesTest.list;
import static com.talrelia.IPTV.vod.VODActivitiesTest.near;
import static com.talrelia.IPTV.vod.VODActivitiesTest.openList;
import static com.talrelia.IPTV.vod.VODActivitiesTest.row;
import static com.talrelia.IPTV.vod.VODActivitiesTest.rowText;
import static com.talrelia.IPTV.vod.VODActivitiesTest.settle;
import static com.talrelia.IPTV.vod.VODActivitiesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.talrelia.IPTV.R;
import com.talrelia.IPTV.TestSupport;
import com.talrelia.IPTV.activity.MainActivity;
import com.talrelia.IPTV.adapter.VODListAdapter;
import com.talrelia.IPTV.define.VODInfo;
import com.talrelia.IPTV.util.Prefer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VODRulesTest {

    /**
     * A fresh folder per test; play() names each playlist by its length, so one test may open
     * several titles only if their lengths differ, since newFile throws when the name already
     * exists.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the player as VODListActivity does, on a finished HLS title of the given length. */
    private VODPlayerActivity play(int seconds) throws Exception {
        // Writes seconds / 10 whole segments of 10 s each, so 310 gives 31 segments and a 310 s
        // title, while a length that is not a multiple of 10 is cut down to one.
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
        for (int i = 0; i < seconds / 10; i++) {
            m3u8.append("#EXTINF:10.0,\nseg").append(i).append(".ts\n");
        }
        File file = folder.newFile("title" + seconds + ".m3u8");
        // EXT-X-ENDLIST marks the title finished, which is what lets SimpleExoPlayer report a
        // duration for it.
        Files.write(file.toPath(), m3u8.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        // The url extra points at the local playlist through its file URI.
        Intent intent = new Intent(app, VODPlayerActivity.class).putExtra("sw", 1280).putExtra("sh", 720)
                .putExtra("name", "Title " + seconds).putExtra("url", file.toURI().toString()).putExtra("category_vod", 1);
        // setup() takes the activity through create, start and resume, so it is resumed when
        // play() returns.
        return Robolectric.buildActivity(VODPlayerActivity.class, intent).setup().get();
    }

    /**
     * Looks the name up only among fields declared on the object's own runtime class, so an
     * inherited field throws NoSuchFieldException; setAccessible lets it read private ones.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void jumpSeek_stepIs5_10_30_or60SecondsOnceTheDurationPasses5_10_30_or60Minutes() throws Exception {
        // Each length is 10 s past a threshold, so the step just above it is checked: 310 s is
        // past 5 minutes and expects 5 s, 3610 s is past 60 minutes and expects 60 s.
        int[][] durationAndStep = {{310, 5}, {610, 10}, {1810, 30}, {3610, 60}};
        for (int[] c : durationAndStep) {
            VODPlayerActivity p = play(c[0]);
            // The player setting is left as it is here, and the activity's mMediaPlayer is read as
            // a libVLC MediaPlayer.
            MediaPlayer player = (MediaPlayer) field(p, "mMediaPlayer");
            // Waits for the full length in milliseconds (310 s gives 310000) and for playback, so
            // the step is chosen from the final duration.
            TestSupport.waitFor(() -> player.getLength() == c[0] * 1000L && player.isPlaying());
            long start = player.getTime();
            key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
            // Lets the posted seek run; playback keeps going during that second, so the position
            // is compared with near rather than exactly.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            near(start + c[1] * 1000L, player.getTime());
        }
    }

    @Test
    public void jumpSeek_targetStaysBetweenOneMillisecondAndTheDuration() throws Exception {
        Prefer.setPlayerSettingType(RuntimeEnvironment.getApplication(), 0); // ExoPlayer
        VODPlayerActivity p = play(100);
        SimpleExoPlayer player = (SimpleExoPlayer) field(p, "player");
        // READY means the playlist has been read, so the 100 s duration used for clamping is
        // known.
        TestSupport.waitFor(() -> player.getPlaybackState() == Player.STATE_READY);
        key(p, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE); // paused, so positions stay exact
        TestSupport.waitFor(() -> !player.getPlayWhenReady());

        // three steps back stop at 1 ms, so two steps on reach 2001 ms
        for (int k : new int[] {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT}) {
            key(p, k);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2001, player.getCurrentPosition());

        // from 92001 ms, ten steps on stop at the 100 s end, so two steps back reach 98 s
        for (int i = 0; i < 9; i++) {
            // Nine presses take 2001 ms to 92001 ms, so each fast-forward moves 10 s: (92001 -
            // 2001) / 9 = 10000.
            key(p, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        }
        assertEquals(92001, player.getCurrentPosition());
        // Steps are 1 s here (two from 1 ms gave 2001): the eighth right press would reach 100001
        // and is held at 100000, the last two change nothing, and two left presses give 98000.
        for (int i = 0; i < 12; i++) {
            key(p, i < 10 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(98000, player.getCurrentPosition());
    }

    @Test
    public void vodListAdapter_stripsCmdPrefixes_roundsPagesUp_defaultsOptionalFields_readsSeriesOnlyForSeries() {
        VODListAdapter adapter = new VODListAdapter(RuntimeEnvironment.getApplication());
        // total_items 15 over max_page_items 14 must round up to 2 pages; the cmd values carry the
        // prefixes "auto " and "ffrt2 " or none, and A has a series list but is_series 0.
        assertTrue(adapter.setVODInfoListJson("{\"js\":{\"total_items\":\"15\",\"max_page_items\":\"14\",\"data\":["
                + "{\"id\":\"1\",\"name\":\"A\",\"hd\":1,\"cmd\":\"auto http://h/a.m3u8\",\"is_series\":0,\"series\":[1,2]},"
                + "{\"id\":\"2\",\"name\":\"B\",\"hd\":0,\"cmd\":\"ffrt2 http://h/b.m3u8\",\"is_series\":1,\"series\":[1,2],"
                + "\"fav\":1,\"rate\":\"7.1\",\"time\":95,\"director\":\"D\"},"
                + "{\"id\":\"3\",\"name\":\"C\",\"hd\":0,\"cmd\":\"/m/3.mpg\"}]}}"));
        // The count is the three data entries, not total_items.
        assertEquals(3, adapter.getCount());
        assertEquals(2, adapter.getMaxPageCnt());
        VODInfo a = (VODInfo) adapter.getItem(0);
        VODInfo b = (VODInfo) adapter.getItem(1);
        assertEquals("http://h/a.m3u8", a.getCmd());
        assertEquals("http://h/b.m3u8", b.getCmd());
        assertEquals("/m/3.mpg", ((VODInfo) adapter.getItem(2)).getCmd());
        // A's series list is dropped because its is_series is 0; only B, with is_series 1, keeps
        // [1, 2].
        assertEquals(Arrays.asList(), a.getSeries());
        assertEquals(Arrays.asList(1, 2), b.getSeries());
        // A omits fav, rate, time and director, so they default to 0, "", 0 and "".
        assertEquals(Arrays.asList(0, "", 0, ""), Arrays.asList(a.getFavorite(), a.getRating(), a.getLength(), a.getDirector()));
        assertEquals(Arrays.asList(1, "7.1", 95, "D"), Arrays.asList(b.getFavorite(), b.getRating(), b.getLength(), b.getDirector()));

        // 28 items at 14 per page divide exactly, so the count stays 2 with no extra page, and an
        // empty data array is still accepted.
        assertTrue(adapter.setVODInfoListJson("{\"js\":{\"total_items\":\"28\",\"max_page_items\":\"14\",\"data\":[]}}"));
        assertEquals(2, adapter.getMaxPageCnt());
        // A js object with no fields is rejected.
        assertFalse(adapter.setVODInfoListJson("{\"js\":{}}"));
    }

    /**
     * Presses a paging key, waits for the page of that many rows, then rests on the row past the
     * 300 ms after which the list fetches its poster (a key pressed before that, while the old page
     * is still shown, can make the poster step read a row the old page lacks).
     */
    private static void page(VODListActivity a, int keyCode, int rows) {
        key(a, keyCode);
        TestSupport.waitFor(() -> list(a).getAdapter().getCount() == rows);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void vodList_upAndDownWrapAroundPages_rightReachesTheLastPage_leftGoesBackThenCloses_singlePageWrapsWithoutRequest() {
        MainActivity main = connect();
        // This list holds 15 titles over pages of 14, as the page text below shows.
        VODListActivity all = openList(main, R.id.main_menu_vod, 0);
        VODListAdapter adapter = (VODListAdapter) list(all).getAdapter();
        page(all, KeyEvent.KEYCODE_DPAD_UP, 1); // first row of page 1: last row of the last page
        assertEquals("Uncle Bernard's Garden", rowText(all, 0, R.id.name));
        assertEquals("Page 2 / 2 (15 items)", text(all, R.id.page_index_text));
        page(all, KeyEvent.KEYCODE_DPAD_UP, 14); // previous page, its last row
        // Row 13 is the last of the 14-row first page.
        assertEquals(13, adapter.getCurrentPosition());
        assertEquals("Director: Sam Whitlock", text(all, R.id.director));
        page(all, KeyEvent.KEYCODE_DPAD_DOWN, 1); // next page
        page(all, KeyEvent.KEYCODE_DPAD_DOWN, 14); // last row of the last page: page 1
        assertEquals(0, adapter.getCurrentPosition());
        assertEquals("Page 1 / 2 (15 items)", text(all, R.id.page_index_text));
        page(all, KeyEvent.KEYCODE_DPAD_RIGHT, 1); // right reaches the last page
        assertEquals("Page 2 / 2 (15 items)", text(all, R.id.page_index_text));
        page(all, KeyEvent.KEYCODE_DPAD_LEFT, 14);
        assertEquals("Page 1 / 2 (15 items)", text(all, R.id.page_index_text));
        // Left on the first page loads no page but finishes the activity, so the key is sent
        // without page().
        key(all, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(all.isFinishing());

        VODListActivity comedy = openList(main, R.id.main_menu_vod, 2); // 5 titles, one page
        // Requests for get_ordered_list are counted before the keys, so the final check proves
        // that wrapping within a single page fetches nothing.
        long loads = count("get_ordered_list");
        key(comedy, KeyEvent.KEYCODE_DPAD_UP);
        // Up on row 0 wraps to row 4, the last of the 5 titles, and down then wraps back to row 0.
        assertEquals(4, ((VODListAdapter) list(comedy).getAdapter()).getCurrentPosition());
        key(comedy, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, ((VODListAdapter) list(comedy).getAdapter()).getCurrentPosition());
        assertEquals(loads, count("get_ordered_list"));
    }

    @Test
    public void favouriteKey_onAFavouriteSendsDelFav_resentOnce_thenUnmarksTheRow() {
        MainActivity main = connect();
        // Marks title 207 as a favourite in the portal session of the last token before the list
        // opens, so its first row shows the favourite mark.
        StandIns.portal.sessions.get(StandIns.portal.lastToken()).put("fav_vod", List.of("207"));
        VODListActivity list = openList(main, R.id.main_menu_vod, 0);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.favorite).getVisibility());
        // The red key acts on the selected row, here row 0, which is already a favourite.
        key(list, KeyEvent.KEYCODE_PROG_RED);
        settle(() -> row(list, 0).findViewById(R.id.favorite).getVisibility() == View.GONE);
        assertEquals(list.getString(R.string.menu_del_favorite), ShadowToast.getTextOfLatestToast());
        // del_fav for 207 is requested exactly twice and set_fav never, so the key removed the
        // mark rather than adding it.
        assertEquals(2, count("action=del_fav&video_id=207"));
        assertEquals(0, count("action=set_fav"));
    }
}
