/*
 * Robolectric tests of util helpers: MAC formatting, playing-time text, date strings and names,
 * parsing of portal and YQL JSON, and the PlayerSetting list kept through Prefer. Most cases pass
 * a literal input and compare the exact value returned. The MAC and current-date checks depend on
 * the host, so they compare a rule, a pattern or a relation instead of fixed text. cmd wraps a
 * command in the reply shape getParsorHttpTempUrl reads, so each case gives only the command.
 */
package com.talrelia.IPTV.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talrelia.IPTV.define.PlayerSetting;
import com.talrelia.IPTV.define.TVEPG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UtilRulesTest {

    private static String cmd(String cmd) {
        // Puts cmd inside the js object next to an id, leaving each case to supply only the
        // command text.
        return Parsor.getParsorHttpTempUrl("{\"js\":{\"id\":\"1\",\"cmd\":\"" + cmd + "\"}}");
    }

    @Test
    public void macAddress_upperCasedWhenSeventeenCharacters_elsePlaceholder_sameForDisplayAndPortal() {
        Context context = RuntimeEnvironment.getApplication();
        // the host's eth0 file decides the branch; the rule is the same on every host
        String read = Utils.getMacAddress(context);
        // A 17-character read is six two-digit pairs joined by five colons and is upper-cased; any
        // other length maps to the fixed placeholder.
        String expected = read.length() == 17 ? read.toUpperCase() : "??:??:??:??:??:??";
        assertEquals(expected, Utils.getStalkerDispAddress(context));
        assertEquals(expected, Utils.getStalkerMacAddress(context));
        // The address read back carries no surrounding whitespace.
        assertEquals(read.trim(), read);
    }

    @Test
    public void playingTime_addsOneSecond_carriesIntoMinutesAndHours_hoursNotWrapped() {
        // One second is added before formatting: 0 gives 00:00:01, 59 becomes 60 and carries to a
        // minute, and 3725 + 1 = 3726 s is 1 h 2 min 6 s.
        assertEquals("00:00:01", Utils.changeToPlayingTime(0));
        assertEquals("00:01:00", Utils.changeToPlayingTime(59));
        assertEquals("01:02:06", Utils.changeToPlayingTime(3725));
        // 359999 + 1 = 360000 s is 100 h; the hours take three digits instead of wrapping at 24.
        assertEquals("100:00:00", Utils.changeToPlayingTime(359999));
    }

    @Test
    public void dates_padsFieldsToTwoDigits_takesZeroBasedMonths_namesOutOfRangeAsEmpty() {
        long march5 = new GregorianCalendar(2024, Calendar.MARCH, 5, 12, 0).getTimeInMillis();
        // Calendar.MARCH is 2, yet the string shows 03, and every field is padded to two digits.
        assertEquals("2024.03.05", Dates.changeToStringFromTimeLong(march5));
        long december25 = new GregorianCalendar(2024, Calendar.DECEMBER, 25, 12, 0).getTimeInMillis();
        assertEquals("2024.12.25", Dates.changeToStringFromTimeLong(december25));
        // Months are zero-based as in Calendar, so 2 here is March.
        assertEquals(Calendar.TUESDAY, Dates.getDayOfWeek(2024, 2, 5));

        assertEquals("Sunday", Dates.getTextByWeek(Calendar.SUNDAY));
        // 0 is below Calendar.SUNDAY (1), and 12 is past the last zero-based month (11), so both
        // give an empty string.
        assertEquals("", Dates.getTextByWeek(0));
        assertEquals("January", Dates.getTextByMonth(0));
        assertEquals("", Dates.getTextByMonth(12));

        // The current time varies, so each format variant is checked by its shape only.
        assertTrue(Dates.getCurrentDateTime(false, true).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:"));
        assertTrue(Dates.getCurrentDateTime(true, false).matches("\\d{8} \\d{6}"));
        assertTrue(Dates.getCurrentDateTime().matches("\\d{8}_\\d{6}"));
        assertTrue(Dates.getSerialMonthYear().matches("(0[1-9]|1[0-2])\\d{4}"));
        assertTrue(Dates.getCurrentDate().matches("[A-Z][a-z]+day,  [A-Z][a-z]+  [1-9]\\d?,  \\d{4}"));
        // The int holds the year above 10000 and the month in the next two digits; a shift of -12
        // months must lower the year by one and keep the month.
        int today = Dates.getCurrentDate(0);
        int lastYear = Dates.getCurrentDate(-12);
        assertTrue(today / 10000 - lastYear / 10000 == 1 && today % 10000 / 100 == lastYear % 10000 / 100);
    }

    @Test
    public void cmd_playerPrefixStripped_onlyWhenLongerThanNineCharacters() {
        // Each known player prefix is removed together with the space after it.
        assertEquals("http://s/1.m3u8", cmd("auto http://s/1.m3u8"));
        assertEquals("http://s/2.ts", cmd("ffrt2 http://s/2.ts"));
        assertEquals("http://s/3.ts", cmd("ffrt3 http://s/3.ts"));
        assertEquals("http://s/4.ts", cmd("flusonnichttp://s/4.ts"));
        assertEquals("http://s/5.ts", cmd("ffmpeg http://s/5.ts"));
        // A command with no prefix comes back unchanged.
        assertEquals("rtp://s/606", cmd("rtp://s/606"));
        // "auto http" is only nine characters and is returned as is, and text that is not JSON
        // gives an empty string.
        assertEquals("auto http", cmd("auto http"));
        assertEquals("", Parsor.getParsorHttpTempUrl("not json"));
    }

    @Test
    public void shortEpg_readsEachProgrammesFields_missingFieldGivesNull() {
        String programme = "{\"name\":\"News\",\"time\":\"2024-03-05 12:00:00\",\"time_to\":\"2024-03-05 12:30:00\","
                + "\"duration\":1800,\"t_time\":\"12:00\",\"t_time_to\":\"12:30\",\"real_id\":\"101_1\","
                + "\"start_timestamp\":1709640000,\"stop_timestamp\":1709641800}";
        // The same programme twice yields two entries, each read separately.
        List<TVEPG> epg = Parsor.getParsorShortEPG("{\"js\":[" + programme + "," + programme + "]}");
        assertEquals(2, epg.size());
        TVEPG first = epg.get(0);
        assertEquals("News", first.getName());
        assertEquals("2024-03-05 12:00:00", first.getTime());
        assertEquals(1800, first.getDuration());
        assertEquals("12:00", first.getT_Time());
        assertEquals("12:30", first.getT_Time_to());
        // The real id is read from the public field, since no getter is used.
        assertEquals("101_1", first.mRealId);
        assertEquals(Long.valueOf(1709640000L), first.getStartTime());
        assertEquals(Long.valueOf(1709641800L), first.getStopTime());
        // A programme without real_id makes the whole result null, not just that entry dropped.
        assertNull(Parsor.getParsorShortEPG("{\"js\":[" + programme.replace("\"real_id\":\"101_1\",", "") + "]}"));
    }

    @Test
    public void yqlResult_givesTheResultsObject_emptyWhenNoResultsOrNotJson() {
        // The results object comes back as compact JSON text; null results or input that is not
        // JSON give an empty string.
        assertEquals("{\"channel\":{\"item\":1}}",
                Parsor.getYahooYqlResult("{\"query\":{\"count\":1,\"results\":{\"channel\":{\"item\":1}}}}"));
        assertEquals("", Parsor.getYahooYqlResult("{\"query\":{\"count\":0,\"results\":null}}"));
        assertEquals("", Parsor.getYahooYqlResult("<html>"));
    }

    @Test
    public void playerSetting_foundAndReplacedByNameWhateverItsType_afterBeingKeptInPrefer() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<PlayerSetting> kept = new ArrayList<>();
        kept.add(new PlayerSetting("Metro News 24", 2));
        kept.add(new PlayerSetting("Steel Horizon", 1));
        // Saves the list in Prefer under the two int arguments and reads it back under the same
        // pair.
        Prefer.setCurrentChPlayerType(context, kept, 1, 1);
        ArrayList<PlayerSetting> list = Prefer.getCurrentChPlayerType(context, 1, 1);

        // Equality is by name alone and case-sensitive, so a name-only lookup finds the stored
        // entry and its type.
        int index = list.indexOf(new PlayerSetting("Steel Horizon"));
        assertEquals(1, index);
        assertEquals(1, list.get(index).getPlayerType());
        assertEquals(-1, list.indexOf(new PlayerSetting("steel horizon")));
        // Two null names are equal whatever their type, and a null name never equals a named
        // entry.
        assertEquals(new PlayerSetting(null, 1), new PlayerSetting(null, 2));
        assertFalse(new PlayerSetting(null).equals(new PlayerSetting("Steel Horizon")));

        // as the player-choice dialog saves: the channel's earlier entry goes, the new one is added
        PlayerSetting chosen = new PlayerSetting("Metro News 24", 0);
        // removeAll with a singleton drops every entry equal by name, so the new choice replaces
        // the old one instead of adding a duplicate.
        list.removeAll(Collections.singleton(chosen));
        list.add(chosen);
        assertEquals(2, list.size());
        assertEquals(0, list.get(list.indexOf(new PlayerSetting("Metro News 24"))).getPlayerType());
        // The HashSet lookup succeeds, so hashCode agrees with the name-only equals.
        assertTrue(new HashSet<>(list).contains(new PlayerSetting("Steel Horizon", 0)));
    }
}
