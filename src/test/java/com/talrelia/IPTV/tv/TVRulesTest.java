/*
 * Robolectric tests that drive TVListActivity with key presses to check channel zapping, page
 * wrap-around and favourite marking, then feed portal-style JSON straight into the channel, guide
 * and short-EPG parsers and check player sizing. The helpers imported from TVListActivityTest open
 * the screen, send keys and read rows. Requests recorded by StandIns.portal are read from an index
 * taken just before each action, so earlier traffic never counts. idleFor moves the paused main
 * looper's clock so delayed posts run in virtual time, which is what lets the debounce checks be
 * exact to the millisecond. dropFavouriteWrites swaps the portal's session map for one that
 * ignores fav_ch writes, making the app's check-back disagree.
 */
package com.talrelia.IPTV.tv;

import static com.talrelia.IPTV.tv.TVListActivityTest.focusedRow;
import static com.talrelia.IPTV.tv.TVListActivityTest.key;
import static com.talrelia.IPTV.tv.TVListActivityTest.open;
import static com.talrelia.IPTV.tv.TVListActivityTest.playing;
import static com.talrelia.IPTV.tv.TVListActivityTest.row;
import static com.talrelia.IPTV.tv.TVListActivityTest.sent;
import static com.talrelia.IPTV.tv.TVListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrelia.IPTV.R;
import com.talrelia.IPTV.TestSupport;
import com.talrelia.IPTV.adapter.TVChannelAdapter;
import com.talrelia.IPTV.adapter.TVEPGAdapter;
import com.talrelia.IPTV.adapter.TVGuideChannelAdapter;
import com.talrelia.IPTV.define.TVChannel;
import com.talrelia.IPTV.define.TVEPG;
import com.talrelia.IPTV.define.TVGuideChannel;
import com.talrelia.IPTV.util.Parsor;
import com.talrelia.IPTV.widget.EPGInfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TVRulesTest {

    /**
     * Advances the main looper's clock by ms and runs every task that falls due by then, so timing
     * is tested without real sleeps.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void zapping_quickPressesAreDebounced_onlyTheLastChannelTunes800msAfterTheLastPress() {
        TVListActivity a = open(false);
        // Five Down presses move focus from row 0 to row 5, the sixth channel.
        for (int i = 0; i < 5; i++) {
            key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        key(a, KeyEvent.KEYCODE_DPAD_CENTER); // full screen on channel 6; channels 6 to 9 play their own URLs
        TestSupport.waitFor(() -> playing(a).endsWith("/live/106.m3u8"));
        // Requests before this index belong to the first tuning, so sent(from, ...) sees only what
        // the zapping sends.
        int from = StandIns.portal.requests.size();
        key(a, KeyEvent.KEYCODE_DPAD_UP); // the first press tunes at once
        // idle runs only the tasks already due, without moving the clock, so the label proves the
        // first press tuned with no delay.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Morning Wire", text(a, R.id.osd_channel_info));
        key(a, KeyEvent.KEYCODE_DPAD_UP); // a quick press waits 800 ms
        // 500 ms is short of the 800 ms wait, so the OSD still names the channel from the first
        // press.
        idleFor(500);
        assertEquals("Morning Wire", text(a, R.id.osd_channel_info));
        key(a, KeyEvent.KEYCODE_DPAD_UP); // and a further one restarts the wait
        // The second press would have fired at 800 ms, and the clock is now at 500 + 799 = 1299 ms
        // after it, so an unchanged label proves the third press restarted the timer.
        idleFor(799);
        assertEquals("Morning Wire", text(a, R.id.osd_channel_info));
        // This millisecond completes 800 ms after the third press, and the OSD jumps straight to
        // the channel two steps up.
        idleFor(1);
        assertEquals("Tech Today", text(a, R.id.osd_channel_info));
        // Tuning is confirmed both by the player URL and by the set_last_id request that is sent
        // for the new channel.
        TestSupport.waitFor(() -> playing(a).endsWith("/live/109.m3u8") && !sent(from, "set_last_id&id=109").isEmpty());
        assertTrue("the channel passed over is never tuned", sent(from, "set_last_id&id=108").isEmpty());
    }

    @Test
    public void pages_wrapAroundAtBothEnds_withChannelKeysInTheList_andWhenZappingInFullScreen() {
        TVListActivity a = open(false);
        // PAGE_UP acts as channel plus: from page 1 it wraps to the last page and focuses that
        // page's last row, row 10.
        key(a, KeyEvent.KEYCODE_PAGE_UP); // channel plus on page 1: the last page, its last row
        TestSupport.waitFor(() -> text(a, R.id.page_index_text).startsWith("Page 2 / 2"));
        assertEquals(10, focusedRow(a));
        key(a, KeyEvent.KEYCODE_PAGE_DOWN); // channel minus past the last page: page 1, row 0
        TestSupport.waitFor(() -> text(a, R.id.page_index_text).startsWith("Page 1 / 2"));
        assertEquals(0, focusedRow(a));

        // Centre opens full screen on row 0, the first channel.
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN); // before the first channel: the last one
        // The wrap in full screen also moves the list to page 2, keeping list and player in step.
        TestSupport.waitFor(() -> playing(a).endsWith("/live/125.m3u8"));
        assertEquals("Western Trail", text(a, R.id.osd_channel_info));
        assertTrue(text(a, R.id.page_index_text).startsWith("Page 2 / 2"));
        key(a, KeyEvent.KEYCODE_DPAD_UP); // after the last channel: the first one
        TestSupport.waitFor(() -> playing(a).endsWith("/live/101.m3u8"));
        assertTrue(text(a, R.id.page_index_text).startsWith("Page 1 / 2"));
    }

    /** The stand-in session drops the next n favourite writes, so the app's check-back disagrees. */
    private static void dropFavouriteWrites(int n) {
        // Takes the most recent session token and replaces that session's map with a copy that
        // keeps its existing entries.
        String token = StandIns.portal.lastToken();
        // A one-element array, so the anonymous map can count down a value captured from the
        // enclosing method.
        int[] left = {n};
        StandIns.portal.sessions.put(token, new ConcurrentHashMap<String, Object>(StandIns.portal.sessions.get(token)) {
            @Override
            public Object put(String k, Object v) {
                // Only a fav_ch write while the count is above zero is skipped, returning the old
                // value; the post-decrement means n = 1 drops exactly one write, and
                // Integer.MAX_VALUE drops every write in the test. Other keys store normally.
                return k.equals("fav_ch") && left[0]-- > 0 ? get(k) : super.put(k, v);
            }
        });
    }

    @Test
    public void favourite_setFavIsResentWhileTheCheckBackDisagrees_atMostThreeTimes() {
        TVListActivity a = open(false);
        int from = StandIns.portal.requests.size();
        // With one write dropped, the check-back catches the first set_fav, the resend sticks, so
        // exactly two requests go out and row 0 gains " *".
        dropFavouriteWrites(1);
        key(a, KeyEvent.KEYCODE_PROG_RED);
        TestSupport.waitFor(() -> row(a, 0).endsWith(" *"));
        assertEquals(2, sent(from, "action=set_fav").size());

        int from2 = StandIns.portal.requests.size();
        // With every write dropped, the app gives up after three set_fav requests, shows the error
        // toast and leaves row 1 unmarked.
        dropFavouriteWrites(Integer.MAX_VALUE);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        key(a, KeyEvent.KEYCODE_PROG_RED);
        TestSupport.waitFor(() -> "There was an error processing favorites of channel >> 0".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, sent(from2, "action=set_fav").size());
        assertEquals("2 World Report", row(a, 1));
    }

    /**
     * Builds a channel-list reply with one row per cmd, ids counting from 0 and numbers from 1,
     * and counts as strings. An empty cmd leaves out the fav field, which makes the parser reject
     * the page.
     */
    private static String channelPage(String total, String selected, String curPage, String... cmds) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < cmds.length; i++) {
            rows.append(i > 0 ? "," : "").append("{\"id\":\"").append(i).append("\",\"name\":\"Ch\",\"number\":\"")
                    .append(i + 1).append("\",\"use_http_tmp_link\":\"1\",\"cmd\":\"").append(cmds[i])
                    .append("\",\"logo\":\"\"").append(cmds[i].isEmpty() ? "" : ",\"fav\":1").append("}");
        }
        // max_page_items is fixed at 14, so a total of 28 gives 2 pages and 29 gives 3.
        return "{\"js\":{\"total_items\":\"" + total + "\",\"max_page_items\":\"14\",\"selected_item\":\"" + selected
                + "\",\"cur_page\":\"" + curPage + "\",\"data\":[" + rows + "]}}";
    }

    @Test
    public void channelPageParsing_roundsPagesUp_selectedRowZeroBased_andPlayerPrefixesStripped() {
        TVChannelAdapter ad = new TVChannelAdapter(RuntimeEnvironment.getApplication());
        // Five rows, each with a different player prefix in front of its URL.
        assertTrue(ad.setTVChannelJson(channelPage("28", "5", "0", "auto http://h/0", "ffrt2 http://h/1",
                "ffrt3 http://h/2", "flusonnichttp://h/3", "ffmpeg http://h/4")));
        // 28 / 14 = 2 whole pages.
        assertEquals(2, ad.getMaxPageCnt());
        assertEquals(28, ad.getTotalCnt());
        // selected_item 5 becomes row index 4, and cur_page 0 is read as page 1.
        assertEquals(4, ad.getselecteditem());
        assertEquals(1, ad.getcurpage());
        for (int i = 0; i < 5; i++) {
            TVChannel c = (TVChannel) ad.getItem(i);
            assertEquals("http://h/" + i, c.getCmdUrl());
            assertEquals("http://h/" + i, c.getRealUrl());
            assertEquals("1", c.getHttpTempLink());
            assertEquals(1, c.getFavorite());
        }
        // 29 items need 14 + 14 + 1, so the page count rounds up to 3. A reply with no data rows
        // still parses, and selected_item 1 becomes row 0.
        assertTrue(ad.setTVChannelJson(channelPage("29", "1", "3")));
        assertEquals(3, ad.getMaxPageCnt());
        assertEquals(0, ad.getselecteditem());
        assertEquals(3, ad.getcurpage());
        assertFalse("a channel without fav fails the page", ad.setTVChannelJson(channelPage("1", "1", "1", "")));
    }

    /**
     * Builds a guide reply with numeric counts and 10 items a page. mark_archive alternates 0 and
     * 1, and the names, descriptions and times carry the row number, so each row can be told
     * apart.
     */
    private static String guidePage(int curPage, int selected, int total, int rows) {
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < rows; i++) {
            data.append(i > 0 ? "," : "").append("{\"id\":\"7_").append(i).append("\",\"name\":\"Show ").append(i)
                    .append("\",\"mark_archive\":").append(i % 2).append(",\"descr\":\"About ").append(i)
                    .append("\",\"start_timestamp\":\"100\",\"t_time\":\"10:0").append(i)
                    .append("\",\"stop_timestamp\":\"200\",\"t_time_to\":\"11:0").append(i).append("\"}");
        }
        return "{\"js\":{\"cur_page\":" + curPage + ",\"selected_item\":" + selected + ",\"total_items\":" + total
                + ",\"max_page_items\":10,\"data\":[" + data + "]}}";
    }

    @Test
    public void guidePageParsing_roundsPagesUp_takesPageAndRowFromTheReply_andFocusFollowsThePagingDirection() {
        TVGuideChannelAdapter ad = new TVGuideChannelAdapter(RuntimeEnvironment.getApplication());
        // 45 items at 10 a page round up to 5 pages. With direction 0 the reply decides: cur_page
        // 0 is page 1 and selected_item 2 is focus row 1.
        ad.setGuideChannelJsonString(guidePage(0, 2, 45, 3), 0);
        assertEquals(5, ad.getTotalPage());
        assertEquals(1, ad.getCurPage());
        assertEquals(1, ad.getFocusIdx());
        TVGuideChannel show = ad.getSelectObject();
        assertEquals("7_1", show.getEpg_id());
        assertEquals("Show 1", show.getName());
        assertEquals(1, show.getMark_archive());
        assertEquals("10:01", show.getStart_time());
        assertEquals("11:01", show.getStop_time());
        assertEquals("About 1", ad.getChannelDesc());

        // 40 items make exactly 4 pages. Paging forward moves from page 1 to 2 rather than taking
        // the reply's 9, and focus goes to row 0.
        ad.setGuideChannelJsonString(guidePage(9, 9, 40, 3), 2); // forward: first row
        assertEquals(4, ad.getTotalPage());
        assertEquals(2, ad.getCurPage());
        assertEquals(0, ad.getFocusIdx());
        // Paging back from page 2 lands on page 1 with focus row 9, the last row of a 10-row page,
        // though only 3 rows were loaded.
        ad.setGuideChannelJsonString(guidePage(9, 9, 40, 3), 1); // back: last row of a full page
        assertEquals(1, ad.getCurPage());
        assertEquals(9, ad.getFocusIdx());
        assertEquals("past the rows loaded there is no description", "", ad.getChannelDesc());
    }

    /**
     * Builds one short-EPG programme. time is "day <name>" and t_time is "<name> from", so the
     * view checks show which field each view displays. duration is stop minus start in seconds,
     * and real_id is built from start.
     */
    private static String programme(String name, long start, long stop) {
        return "{\"name\":\"" + name + "\",\"time\":\"day " + name + "\",\"time_to\":\"x\",\"duration\":" + (stop - start)
                + ",\"t_time\":\"" + name + " from\",\"t_time_to\":\"" + name + " to\",\"real_id\":\"7_" + start
                + "\",\"start_timestamp\":" + start + ",\"stop_timestamp\":" + stop + "}";
    }

    @Test
    public void shortEpg_parsedIntoNowNextDurationAndRemainingProgress_orNoInformation() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Epoch seconds, so the timestamps below fall around the current time.
        long now = System.currentTimeMillis() / 1000;
        // Three programmes: one ended 630 s ago, one running from 630 s ago to 3000 s ahead, and
        // the one after it.
        ArrayList<TVEPG> epg = Parsor.getParsorShortEPG("{\"js\":[" + programme("Before", now - 4000, now - 630) + ","
                + programme("Now", now - 630, now + 3000) + "," + programme("Next", now + 3000, now + 4800) + "]}");
        TVEPGAdapter rows = new TVEPGAdapter(ctx);
        rows.setTVEPGList(epg);
        // Row 1 is the running programme, and its time view shows the time field, not t_time.
        View second = rows.getView(1, null, null);
        assertEquals("day Now", ((TextView) second.findViewById(R.id.time)).getText().toString());
        assertEquals("Now", ((TextView) second.findViewById(R.id.name)).getText().toString());

        EPGInfoView info = new EPGInfoView(ctx);
        info.setMax(100);
        info.setTVEPGList(epg);
        info.setProgress(0);
        // The "prev" views show the running programme and pass over the one already ended.
        assertEquals("Now", ((TextView) info.findViewById(R.id.prev_epg_name)).getText().toString());
        assertEquals("Now from ~ Now to", ((TextView) info.findViewById(R.id.prev_epg_time)).getText().toString());
        // The running programme lasts 630 + 3000 = 3630 s, which is 60.5 min, shown truncated as
        // 60.
        assertEquals("60 Min", ((TextView) info.findViewById(R.id.playtime)).getText().toString());
        assertEquals("Next", ((TextView) info.findViewById(R.id.next_epg_name)).getText().toString());
        // setProgress(0) does not stick: 3000 of the 3630 s remain, 0.826 of max 100, truncated to
        // 82.
        assertEquals("share of the programme still to run", 82, ((ProgressBar) info.findViewById(R.id.epg_progress_bar)).getProgress());

        // The only programme ended 60 s ago, so nothing is current: the view shows No Information
        // and hides the next name and the progress bar.
        info.setTVEPGList(Parsor.getParsorShortEPG("{\"js\":[" + programme("Old", now - 900, now - 60) + "]}"));
        assertEquals("No Information", ((TextView) info.findViewById(R.id.prev_epg_name)).getText().toString());
        assertEquals(View.INVISIBLE, info.findViewById(R.id.next_epg_name).getVisibility());
        assertEquals(View.INVISIBLE, info.findViewById(R.id.epg_progress_bar).getVisibility());
    }

    @Test
    public void playerPosition_previewIs10dpSmallerThanItsBoxAtTheRight_fullFillsTheParent_fullExTheDisplay() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Expected sizes are worked in dp, scaled by density and truncated as the int casts do, so
        // they hold at any display density.
        float dp = ctx.getResources().getDisplayMetrics().density;
        View v = new View(ctx);
        TVPlayerPosition.getInstance().changePlayerSize(ctx, TVPlayerPosition.SIZE_PREVIEW, v);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // A 400 x 235 dp box minus a 10 dp inset; at density 1 that is 390 x 225 px.
        assertEquals((int) (400 * dp - (int) (10 * dp)), p.width);
        assertEquals((int) (235 * dp - (int) (10 * dp)), p.height);
        assertEquals((int) (95 * dp), p.rightMargin);
        assertEquals((int) (75 * dp), p.topMargin);
        assertEquals(RelativeLayout.TRUE, p.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        // The preview width reported is the width last applied to the view.
        assertEquals(p.width, TVPlayerPosition.getInstance().getPreviewWidth());

        TVPlayerPosition.getInstance().changePlayerSize(ctx, TVPlayerPosition.SIZE_FULL, v);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, v.getLayoutParams().height);
        // FULL_EX sizes the view to the display's own pixels, not MATCH_PARENT, and the reported
        // width becomes the display width.
        TVPlayerPosition.getInstance().changePlayerSize(ctx, TVPlayerPosition.SIZE_FULL_EX, v);
        assertEquals(ctx.getResources().getDisplayMetrics().heightPixels, v.getLayoutParams().height);
        assertEquals(ctx.getResources().getDisplayMetrics().widthPixels, TVPlayerPosition.getInstance().getPreviewWidth());
    }
}
