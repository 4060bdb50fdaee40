/*
 * Drives TVListActivity under Robolectric from a connected MainActivity through channel paging and
 * sorting, favourites, full-screen tuning and zapping, the programme guide with archive playback,
 * the per-channel player choice, and the track menus on both engines. open() is the shared entry:
 * it sets the player type, loads the portal, replays MainActivity's OK Intent into a new
 * TVListActivity and waits for channel 1 to play. Private player fields are read by reflection
 * through field(). playing() turns whichever engine is live into one URI string. Portal traffic
 * recorded by StandIns.portal is checked through sent(), which counts only requests after a saved
 * index, and session(), which reads the state of the last token.
 */
package com.talrelia.IPTV.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.talrelia.IPTV.R;
import com.talrelia.IPTV.TestSupport;
import com.talrelia.IPTV.activity.MainActivity;
import com.talrelia.IPTV.adapter.TVChannelAdapter;
import com.talrelia.IPTV.define.PlayerSetting;
import com.talrelia.IPTV.dialog.TvGuidePopupDialog;
import com.talrelia.IPTV.service.StalkerApplication;
import com.talrelia.IPTV.util.Prefer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TVListActivityTest {

    /**
     * Connects MainActivity, opens its first TV genre ("All": 25 channels, 2 pages) with OK and
     * starts TVListActivity with that Intent; returns once channel 1 plays and its EPG is shown.
     */
    static TVListActivity open(boolean exo) {
        Application app = TestSupport.portalSet(true);
        // Player type 0 selects ExoPlayer and 1 selects VLC, matching the exo flag.
        Prefer.setPlayerSettingType(app, exo ? 0 : 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("autostart", 0)).setup().get();
        TestSupport.waitFor(MainActivity::getDataLoad);
        main.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // Robolectric records the Intent MainActivity tried to start without launching it, so the
        // test builds TVListActivity from that Intent itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        TVListActivity a = Robolectric.buildActivity(TVListActivity.class, intent).setup().get();
        // Both playback of channel 1 and a filled EPG list are awaited, so every test starts with
        // the player and the guide ready.
        TestSupport.waitFor(() -> playing(a).endsWith("/live/101.m3u8")
                && ((ListView) a.findViewById(R.id.epg_list)).getAdapter().getCount() > 0);
        return a;
    }

    /**
     * Looks only at fields declared on the runtime class itself; a missing field fails the test as
     * an AssertionError, and a field that is still unset returns null.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The URI the live engine plays, "" when none. */
    static String playing(TVListActivity a) {
        // Both fields are read each time because switching engines replaces one with the other.
        SimpleExoPlayer exo = field(a, "player");
        MediaPlayer vlc = field(a, "mMediaPlayer");
        // ExoPlayer is checked first; when neither engine has media, "" is returned so contains
        // and endsWith checks never see null.
        if (exo != null && exo.getMediaSource() != null) {
            return exo.getMediaSource().getUri().toString();
        }
        return vlc != null && vlc.getMedia() != null ? vlc.getMedia().getUri().toString() : "";
    }

    /**
     * Sends the key through dispatchKeyEvent, so it also reaches the focused list, and does not
     * idle the looper; callers wait on the result themselves.
     */
    static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /** Lets a deferred (debounced) tune run, then waits until the URI holds the part. */
    static void tunedTo(TVListActivity a, String part) {
        // Advances the main looper's clock by 800 ms so a delayed tune posted by a zap key can run
        // before polling the URI.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        TestSupport.waitFor(() -> playing(a).contains(part));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static ListView list(TVListActivity a) {
        return a.findViewById(R.id.list);
    }

    /** A channel row as drawn: "number name", plus " *" when the favourite mark shows. */
    static String row(TVListActivity a, int i) {
        // A null convertView makes getView build a fresh row from current adapter data, e.g. "2
        // World Report *" for a favourite channel 2.
        View v = list(a).getAdapter().getView(i, null, list(a));
        return ((TextView) v.findViewById(R.id.number)).getText() + " " + ((TextView) v.findViewById(R.id.name)).getText()
                + (v.findViewById(R.id.favorite).getVisibility() == View.VISIBLE ? " *" : "");
    }

    static int focusedRow(TVListActivity a) {
        // The adapter's own focus index is used, since paging and sorting move the focus through
        // the adapter.
        return ((TVChannelAdapter) list(a).getAdapter()).getCurrentPosition();
    }

    /** Portal requests since index from whose path holds the part. */
    static List<String> sent(int from, String part) {
        // The from index lets a test ignore requests made before the step under test, such as
        // those made by open().
        List<String> out = new ArrayList<>();
        for (Map<String, String> r : StandIns.portal.requests.subList(from, StandIns.portal.requests.size())) {
            if (r.get("path").contains(part)) {
                out.add(r.get("path"));
            }
        }
        return out;
    }

    static Map<String, Object> session() {
        // The session of the last issued token holds the values the portal kept for this client,
        // such as last_id and fav_ch.
        return StandIns.portal.sessions.get(StandIns.portal.lastToken());
    }

    /**
     * Items are compared through toString, so CharSequence labels can be checked with
     * assertArrayEquals.
     */
    static String[] items(AlertDialog d) {
        ListAdapter ad = d.getListView().getAdapter();
        String[] out = new String[ad.getCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ad.getItem(i).toString();
        }
        return out;
    }

    /**
     * Asks the portal for the short EPG directly, with the application's header map so the request
     * carries the same headers as the app's own calls; its "js" array gives the expected now and
     * next entries.
     */
    private static JSONArray portalShortEpg(String channelId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.API_URL
                + "type=itv&action=get_short_epg&ch_id=" + channelId + "&JsHttpRequest=1-xml").openConnection();
        for (Map.Entry<String, String> h : ((StalkerApplication) RuntimeEnvironment.getApplication()).getHeaderMap().entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        // The "\\A" delimiter makes next() return the whole response body at once.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next()).getJSONArray("js");
        }
    }

    @Test
    public void channelList_pagesWrapAround_showPageTotalAndPath_andSortByName() throws Exception {
        // 25 channels at 14 rows per page give page 1 with 14 rows and page 2 with the remaining
        // 11.
        TVListActivity a = open(false);
        assertEquals("Page 1 / 2 (25 items)", text(a, R.id.page_index_text));
        assertEquals("TV > All > By number", text(a, R.id.path));
        assertEquals(14, list(a).getAdapter().getCount());
        assertEquals("1 Metro News 24", row(a, 0));
        TestSupport.waitFor(() -> { // channel 1's logo is fetched over HTTP
            ImageView logo = list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.chlogo);
            return logo.getVisibility() == View.VISIBLE && ((BitmapDrawable) logo.getDrawable()).getBitmap() != null;
        });

        key(a, KeyEvent.KEYCODE_DPAD_UP); // row 0 of page 1: wraps to the last row of the last page
        TestSupport.waitFor(() -> text(a, R.id.page_index_text).equals("Page 2 / 2 (25 items)"));
        assertEquals(11, list(a).getAdapter().getCount());
        // Focus lands on the last of page 2's 11 rows, index 10.
        assertEquals(10, focusedRow(a));
        assertEquals("25 Western Trail", row(a, 10));
        key(a, KeyEvent.KEYCODE_DPAD_DOWN); // last row of the last page: back to page 1, row 0
        TestSupport.waitFor(() -> text(a, R.id.page_index_text).startsWith("Page 1 / 2"));
        assertEquals(0, focusedRow(a));
        assertTrue("browsing the list does not retune", playing(a).endsWith("/live/101.m3u8"));

        key(a, KeyEvent.KEYCODE_PROG_GREEN); // the sort menu
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new String[] {"By number", "By name", "Favourites"}, items(menu));
        // Item 1 is "By name", so row 0 becomes the alphabetically first channel.
        menu.getListView().performItemClick(null, 1, 1);
        TestSupport.waitFor(() -> text(a, R.id.path).equals("TV > All > By name"));
        assertEquals("10 Arena Sport 1", row(a, 0));
        assertEquals("21 Horror Nights", row(a, 13));

        // Back from page 2 before its downloaded logos arrive: they are kept under their own channels
        TVListActivity b = open(false);
        TVChannelAdapter logos = (TVChannelAdapter) list(b).getAdapter();
        key(b, KeyEvent.KEYCODE_DPAD_UP);
        // Each pass sleeps briefly for background work, then runs one main-looper task, and stops
        // as soon as page 2 has its first logo entry, so Back arrives while other downloads may
        // still be running.
        while (logos.getcurlogo("Family Films") == null) { // page 2's data: logo, decoded as its downloads start
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Back returns from page 2 to page 1's 14 rows.
        key(b, KeyEvent.KEYCODE_BACK);
        assertEquals(14, list(b).getAdapter().getCount());
        // Page 2's logo for Western Trail still arrives and is stored under that channel's name
        // after the page changes.
        TestSupport.waitFor(() -> logos.getcurlogo("Western Trail") != null);
    }

    @Test
    public void watch_tunesDirectAndViaCreateLink_fullScreenInfoBarNowNext_andZaps() throws Exception {
        // Requests are counted from before open(), so channel 1's startup tune is included.
        int from = StandIns.portal.requests.size();
        TVListActivity a = open(false);
        assertTrue("channel 1 plays its own URL", sent(from, "action=create_link").isEmpty());
        // The portal records channel 1's id as the last one watched.
        assertEquals("101", session().get("last_id"));

        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER); // OK: full screen on the focused channel 2
        // Full screen shows as a player layout width of MATCH_PARENT.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, a.findViewById(R.id.player_layout).getLayoutParams().width);
        TestSupport.waitFor(() -> playing(a).contains("/live/102.m3u8?play_token="));
        // Channel 2 is tuned through exactly one create_link request whose cmd carries the
        // channel's URL percent-encoded; the resulting URI carries a play_token.
        assertEquals(1, sent(from, "type=itv&action=create_link").size());
        assertTrue(sent(from, "action=create_link").get(0).contains("&cmd=http%3A%2F%2Flocalhost%2Fch%2F102"));
        TestSupport.waitFor(() -> "102".equals(session().get("last_id")));
        // Entering full screen shows the info bar for the channel being watched.
        assertEquals(View.VISIBLE, a.findViewById(R.id.osd_layout).getVisibility());
        assertEquals("2", text(a, R.id.osd_channel_no));
        assertEquals("World Report", text(a, R.id.osd_channel_info));
        assertEquals("Group : All", text(a, R.id.group_name));
        JSONArray epg = portalShortEpg("102");
        // name and time: channel 1's programme on now may bear the same name
        TestSupport.waitFor(() -> text(a, R.id.prev_epg_name).equals(epg.getJSONObject(0).getString("name"))
                && text(a, R.id.prev_epg_time).equals(epg.getJSONObject(0).getString("t_time") + " ~ "
                + epg.getJSONObject(0).getString("t_time_to")));
        // The next-programme name comes from the second entry of the same EPG array.
        assertEquals(epg.getJSONObject(1).getString("name"), text(a, R.id.next_epg_name));
        // The duration is divided by 60 with integer division, e.g. 1800 gives "30 Min".
        assertEquals(epg.getJSONObject(0).getInt("duration") / 60 + " Min", text(a, R.id.playtime));

        key(a, KeyEvent.KEYCODE_DPAD_UP); // full screen: up is the next channel
        // tunedTo advances past the delay before checking that channel 3's URI is playing.
        tunedTo(a, "/live/103.m3u8");
        assertEquals("City Headlines", text(a, R.id.osd_channel_info));
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        tunedTo(a, "/live/102.m3u8?play_token=");
        key(a, KeyEvent.KEYCODE_PAGE_UP); // channel plus
        tunedTo(a, "/live/103.m3u8");
        key(a, KeyEvent.KEYCODE_PAGE_DOWN); // channel minus
        tunedTo(a, "/live/102.m3u8?play_token=");
        TestSupport.waitFor(() -> "102".equals(session().get("last_id")));
        // Channel 3 was tuned twice (once by up, once by page up), and each tune reported it with
        // set_last_id.
        assertEquals(2, sent(from, "set_last_id&id=103").size());

        View osd = a.findViewById(R.id.osd_layout); // Info as a remote sends it (scan code 358) toggles the info bar once
        assertEquals(View.VISIBLE, osd.getVisibility());
        // The event has KEYCODE_INFO with scan code 358 and zero repeat, meta and device values.
        a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_INFO, 0, 0, 0, 358));
        // One event hides the bar rather than hiding and reshowing it.
        assertEquals(View.GONE, osd.getVisibility());
    }

    @Test
    public void favourites_redKeyAndKey1AddAndRemoveAtThePortal_rowMarked_favouritesViewListsOnlyThem() {
        TVListActivity a = open(false);
        // Red adds the focused row 0, channel 1, at the portal; the row gains its favourite mark.
        key(a, KeyEvent.KEYCODE_PROG_RED);
        TestSupport.waitFor(() -> List.of("101").equals(session().get("fav_ch")) && row(a, 0).endsWith(" *"));
        assertEquals("Added to favourites.", ShadowToast.getTextOfLatestToast());
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        // Key 1 also adds the focused channel, so channel 2 joins; channel 3's row stays unmarked.
        key(a, KeyEvent.KEYCODE_1);
        TestSupport.waitFor(() -> row(a, 1).equals("2 World Report *"));
        assertEquals(List.of("101", "102"), session().get("fav_ch"));
        assertEquals("3 City Headlines", row(a, 2));

        key(a, KeyEvent.KEYCODE_PROG_YELLOW); // the favourites view
        TestSupport.waitFor(() -> text(a, R.id.path).equals("TV > All > Favourites"));
        assertEquals(2, list(a).getAdapter().getCount());
        assertEquals("1 Metro News 24 *", row(a, 0));
        key(a, KeyEvent.KEYCODE_PROG_RED); // removes the focused first row
        TestSupport.waitFor(() -> list(a).getAdapter().getCount() == 1);
        assertEquals(List.of("102"), session().get("fav_ch"));
        assertEquals("2 World Report *", row(a, 0));
        assertEquals("Removed from favourites.", ShadowToast.getTextOfLatestToast());

        key(a, KeyEvent.KEYCODE_PROG_YELLOW); // back to the number order, then the sort menu's favourites from row 2
        TestSupport.waitFor(() -> text(a, R.id.path).equals("TV > All > By number"));
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        // The sort menu is opened with focus on row 2, which is not a favourite.
        assertEquals(2, focusedRow(a));
        key(a, KeyEvent.KEYCODE_PROG_GREEN);
        // Item 2 is "Favourites"; with one favourite left, focus resets to row 0.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        TestSupport.waitFor(() -> text(a, R.id.path).equals("TV > All > Favourites"));
        assertEquals(1, list(a).getAdapter().getCount());
        assertEquals(0, focusedRow(a));

        // removing channel 10 (id 10) leaves channel 1 (id 101) and the others whole
        key(a, KeyEvent.KEYCODE_PROG_YELLOW);
        TestSupport.waitFor(() -> text(a, R.id.path).equals("TV > All > By number"));
        // Red on row 0 adds channel 1 again after 102, so the portal list keeps the order in which
        // channels were added.
        key(a, KeyEvent.KEYCODE_PROG_RED);
        TestSupport.waitFor(() -> List.of("102", "101").equals(session().get("fav_ch")) && row(a, 0).endsWith(" *"));
        // Nine downs move focus from row 0 to row 9, channel 10.
        for (int i = 0; i < 9; i++) {
            key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        key(a, KeyEvent.KEYCODE_PROG_RED);
        TestSupport.waitFor(() -> row(a, 9).equals("10 Arena Sport 1 *"));
        assertEquals(List.of("102", "101", "10"), session().get("fav_ch"));
        // A second red on the same row removes only id 10, leaving 102 and 101 as they were.
        key(a, KeyEvent.KEYCODE_PROG_RED);
        TestSupport.waitFor(() -> row(a, 9).equals("10 Arena Sport 1"));
        assertEquals(List.of("102", "101"), session().get("fav_ch"));
    }

    @Test
    public void guide_rightKeyShowsADatesProgrammes_andAnArchivedOnePlaysFromTheArchive() {
        TVListActivity a = open(false);
        // Requests are counted from after open(), so only the guide's own traffic is checked.
        int from = StandIns.portal.requests.size();
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The right key opens the guide as TvGuidePopupDialog, which is the latest dialog.
        TvGuidePopupDialog d = (TvGuidePopupDialog) ShadowDialog.getLatestDialog();
        ListView dates = d.findViewById(R.id.date_list);
        ListView shows = d.findViewById(R.id.channel_list);
        View progress = d.findViewById(R.id.progress_layout);
        // The first programme list has loaded once it has items and the progress view is hidden.
        TestSupport.waitFor(() -> shows.getAdapter().getCount() > 0 && progress.getVisibility() == View.GONE);
        assertEquals(7, dates.getAdapter().getCount());

        // Yesterday's date and the archive start below are both computed in Europe/London.
        ZoneId london = ZoneId.of("Europe/London");
        LocalDate yesterday = LocalDate.now(london).minusDays(1);
        // Left, up and OK pick yesterday in the date list, as the awaited request for that date
        // with p=0 shows.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        TestSupport.waitFor(() -> !sent(from, "ch_id=101&date=" + yesterday + "&p=0").isEmpty()
                && progress.getVisibility() == View.GONE);
        View first = shows.getAdapter().getView(0, null, shows);
        assertEquals("Headlines at the Hour", ((TextView) first.findViewById(R.id.name)).getText().toString());
        // The first programme of yesterday carries the archive mark.
        assertEquals(View.VISIBLE, first.findViewById(R.id.mark_img).getVisibility());
        assertEquals("The main stories of the hour, with live reports.",
                ((TextView) d.findViewById(R.id.channel_desc)).getText().toString());

        // Right moves back to the programmes, and OK plays the first one and closes the guide.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertFalse(d.isShowing());
        // The first programme's start is midnight yesterday in London in epoch seconds; this value
        // appears in both the archive URI and the create_link cmd.
        long start = yesterday.atStartOfDay(london).toEpochSecond();
        TestSupport.waitFor(() -> playing(a).contains("/archive/101/" + start + ".m3u8?play_token="));
        assertEquals(1, sent(from, "type=tv_archive&action=create_link&cmd=auto%20/media/101_" + start + ".mpg").size());
    }

    /** Blue key in full screen: the choice is kept per channel name and replayed with that engine. */
    @Test
    public void playerChoice_blueKeySavesPerChannelName_andReplaysWithTheOtherEngine() {
        // ExoPlayer is the default engine here.
        TVListActivity a = open(true);
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        key(a, KeyEvent.KEYCODE_PROG_BLUE);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new String[] {"ExoPlayer", "VLC (hardware decoding)", "VLC (software decoding)"}, items(d));
        // Item 1 is the VLC hardware-decoding choice, confirmed with OK.
        d.getListView().performItemClick(null, 1, 1);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The choice is stored for the channel name with player type 2, so the stored value is not
        // the menu position.
        ArrayList<PlayerSetting> saved = Prefer.getCurrentChPlayerType(a, 1, 1);
        assertEquals(1, saved.size());
        assertEquals("Metro News 24", saved.get(0).getChname());
        assertEquals(2, saved.get(0).getPlayerType());
        // Replaying with VLC releases ExoPlayer, leaving the player field null.
        TestSupport.waitFor(() -> field(a, "mMediaPlayer") != null && playing(a).endsWith("/live/101.m3u8"));
        assertNull(field(a, "player"));
        assertTrue(((MediaPlayer) field(a, "mMediaPlayer")).getMedia().isHWDecoderEnabled());
        // In full screen the player width equals the display width in pixels.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, a.findViewById(R.id.player_layout).getLayoutParams().width);

        key(a, KeyEvent.KEYCODE_DPAD_UP); // channel 2 has no choice: the default ExoPlayer again
        tunedTo(a, "/live/102.m3u8");
        // Returning to channel 1 restores its saved VLC choice and drops ExoPlayer again.
        assertNull(field(a, "mMediaPlayer"));
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        tunedTo(a, "/live/101.m3u8");
        assertNull(field(a, "player"));
    }

    @Test
    public void tracks_greenAndYellowListTheStreamsTracks_andTheChosenAudioApplies_onExoAndVlc() {
        TVListActivity exo = open(true);
        key(exo, KeyEvent.KEYCODE_DPAD_CENTER);
        // The test waits until renderer index 1 exposes two track groups before the menus are
        // opened.
        DefaultTrackSelector selector = field(exo, "trackSelector");
        TestSupport.waitFor(() -> selector.getCurrentMappedTrackInfo() != null
                && selector.getCurrentMappedTrackInfo().getTrackGroups(1).length == 2);
        // Green lists the subtitle tracks after an "Off" entry.
        key(exo, KeyEvent.KEYCODE_PROG_GREEN);
        assertArrayEquals(new String[] {"Off", "English subs (en)"}, items(ShadowAlertDialog.getLatestAlertDialog()));
        key(exo, KeyEvent.KEYCODE_PROG_YELLOW);
        AlertDialog audio = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new String[] {"Off", "English (en)", "Deutsch (de)"}, items(audio));
        // "Off" occupies item 0, so item 2 (Deutsch) selects track group 1 for renderer 1.
        audio.getListView().performItemClick(null, 2, 2);
        assertEquals(1, selector.getSelectionOverride(1, selector.getCurrentMappedTrackInfo().getTrackGroups(1)).groupIndex);

        // The same checks run on VLC, which labels entries "Disable" and "name - [lang]".
        TVListActivity vlc = open(false);
        key(vlc, KeyEvent.KEYCODE_DPAD_CENTER);
        MediaPlayer player = field(vlc, "mMediaPlayer");
        // VLC counts three audio tracks, matching the three menu entries.
        TestSupport.waitFor(() -> player.getAudioTracksCount() == 3);
        key(vlc, KeyEvent.KEYCODE_PROG_GREEN);
        assertArrayEquals(new String[] {"Disable", "English subs - [en]"}, items(ShadowAlertDialog.getLatestAlertDialog()));
        key(vlc, KeyEvent.KEYCODE_PROG_YELLOW);
        audio = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new String[] {"Disable", "English - [en]", "Deutsch - [de]"}, items(audio));
        // VLC starts on track 1, and picking item 2 switches it to track 2.
        assertEquals(1, player.getAudioTrack());
        audio.getListView().performItemClick(null, 2, 2);
        assertEquals(2, player.getAudioTrack());
    }
}
