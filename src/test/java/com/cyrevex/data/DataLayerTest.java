/*
 * Checks the data layer without a server: how status texts become the numeric codes and flags that
 * the screens test, how a server date is parsed and shown again, and how saving the league list
 * writes the order and hidden set to shared preferences that sortChampionships later applies. It
 * also checks that the championship loader keeps entries with no seasons. The sorting test shares
 * the static ChampionshipRegistry and the default preferences between its steps, so the save must
 * run before the saved order is read back.
 */
package com.cyrevex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.cyrevex.TestServer;
import com.cyrevex.impostazioni.ChampionshipPreferenceKeys;
import com.cyrevex.impostazioni.LeagueApiConfig;
import com.cyrevex.utils.DateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Builds a bare Match whose only set state is what setStatusFromText derives from the text.
     */
    private static Match status(String text) {
        Match m = new Match();
        m.setStatusFromText(text);
        return m;
    }

    @Test
    public void statusTextsMapToTheCodesTheScreensSwitchOn() {
        // Pairs by index with the codes below. AET falls in with FT as 3, SUSP with INT as 4, and
        // an unknown text such as whatever gets 0 like NS. No text here maps to 6.
        String[] texts = {"NS", "LIVE", "HT", "FT", "INT", "POSTP", "BREAK", "PEN_LIVE", "TBA", "CANCL", "AET", "SUSP", "whatever"};
        int[] codes = {0, 1, 2, 3, 4, 5, 7, 8, 9, 10, 3, 4, 0};
        for (int i = 0; i < texts.length; i++)
            assertEquals(texts[i], codes[i], status(texts[i]).statusCode);
        // FT_PEN is checked only through its two flags, extra time and penalties, not through a
        // code.
        Match penalties = status("FT_PEN");
        assertTrue(penalties.extraTime && penalties.penalties);
        assertTrue(Match.isLiveState(status("PEN_LIVE").statusCode));
        assertFalse(Match.isOngoing(status("FT").statusCode));
    }

    @Test
    public void serverDateIsShownAsDayAndTime() {
        Match m = new Match();
        // The server form has the year first and seconds at the end; getFormattedDate puts the day
        // first and drops the seconds.
        m.date = DateHelper.parseDate("2026-12-18 20:45:00");
        assertEquals("18/12/2026 20:45", m.getFormattedDate());
        // an unreadable date still compares: it falls back to the epoch, a past match
        assertEquals(0L, DateHelper.parseDate(" ").getTime());
    }

    private static Championship championship(String id, int position) {
        Championship c = new Championship();
        c.id = id;
        c.name = "C" + id;
        c.position = position;
        return c;
    }

    @Test
    public void savedOrderAndHiddenSetAreAppliedWhenSorting() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext());
        // The live entry goes into the registry by hand and is not in the list given to
        // saveLeagues, yet it still heads enabledChampionships.
        Championship live = championship("0", 0);
        live.isLive = true;
        ChampionshipRegistry.championships.clear();
        ChampionshipRegistry.championships.add(live);
        // All three share position 999, so only the saved order can tell them apart. b is
        // disabled, so it should end up in the hidden set.
        Championship a = championship("1", 999), b = championship("2", 999), c = championship("3", 999);
        b.enabled = false;
        // Saved as c, a, b, so the order key holds their ids in that order, separated by commas,
        // as the split below reads them.
        LeagueApiConfig.saveLeagues(Arrays.asList(c, a, b), prefs);

        assertTrue(ChampionshipRegistry.changed);
        assertEquals(Arrays.asList(live, c, a), ChampionshipRegistry.enabledChampionships);
        Set<String> hidden = prefs.getStringSet(ChampionshipPreferenceKeys.hiddenPrefKey, null);
        assertEquals(new HashSet<>(Arrays.asList("2")), hidden);

        // what MainActivity does at the next start, then the loader's sort
        String[] order = prefs.getString(ChampionshipPreferenceKeys.orderPrefKey, "").split(",");
        // Applies the saved ids and the hidden set again before a fresh list is sorted.
        LeagueApiConfig.updateLeagueIndex(order, hidden);
        // New objects with the same ids, listed 1, 2, 3 and then live, so the result cannot come
        // from input order. Expected: live 0 first, then 3 and 1 as saved, then the hidden 2 last
        // and disabled.
        ArrayList<Championship> loaded = new ArrayList<>(Arrays.asList(championship("1", 999), championship("2", 999), championship("3", 999), live));
        ChampionshipRegistry.sortChampionships(loaded);
        assertEquals("0", loaded.get(0).id);
        assertEquals("3", loaded.get(1).id);
        assertEquals("1", loaded.get(2).id);
        assertFalse(loaded.get(3).enabled);
        // a positive position of the feed wins over a later configured place
        ArrayList<Championship> withPosition = new ArrayList<>(Arrays.asList(championship("3", 999), championship("2", 1)));
        ChampionshipRegistry.sortChampionships(withPosition);
        assertEquals("2", withPosition.get(0).id);
        // two live entries keep their order
        Championship live2 = championship("00", 0);
        live2.isLive = true;
        ArrayList<Championship> lives = new ArrayList<>(Arrays.asList(live, live2));
        ChampionshipRegistry.sortChampionships(lives);
        assertEquals(Arrays.asList(live, live2), lives);
    }

    @Test
    public void championshipWithoutSeasonsIsReadWithTheOthers() throws Exception {
        // TestServer.parse hands the JSON text to the loader as a server reply. The loader puts an
        // entry with an empty id before the parsed ones, so two served entries give three: one
        // with an empty seasons array and one with no seasons key at all.
        List<Championship> read = (List<Championship>) TestServer.parse(new ChampionshipLoader(null, true, ""),
                "[{\"id\":\"9\",\"seasons\":[]},{\"id\":\"10\"}]");
        assertEquals(Arrays.asList("", "9", "10"), Arrays.asList(read.get(0).id, read.get(1).id, read.get(2).id));
    }
}
