/*
 * Checks the head-to-head and lineups tabs of the match screen against the local TestServer,
 * opening matches through ActivityDettaglioTest.open. The head-to-head test first fills the static
 * ChampionshipRegistry from leagues.do, so the tab can name each season. clearChampionships
 * empties the registry before each test, so nothing left by other classes carries over. swipe()
 * selects a tab and waits for its fragment's view. The lineups test then follows a player row into
 * GiocatoreFormazioneActivity and checks the statistics shown there.
 */
package com.cyrevex.dettaglio;

import static com.cyrevex.TestServer.get;
import static com.cyrevex.TestServer.teamName;
import static com.cyrevex.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyrevex.R;
import com.cyrevex.TestServer;
import com.cyrevex.data.Championship;
import com.cyrevex.data.ChampionshipRegistry;
import com.cyrevex.giocatore.GiocatoreFormazioneActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The match screen's lineups and head-to-head tabs, the match opened as a row of the fixtures list opens it. */
@RunWith(RobolectricTestRunner.class)
public class HeadToHeadAndLineupsTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /** The registry is static state other test classes in this JVM fill too. */
    @Before
    public void clearChampionships() {
        // Both lists and the changed flag are reset, so each test starts from an empty registry
        // whatever ran before.
        ChampionshipRegistry.championships.clear();
        ChampionshipRegistry.enabledChampionships.clear();
        ChampionshipRegistry.changed = false;
    }

    @Test
    public void headToHeadTabListsTheTeamsMatchesGroupedBySeason() throws Exception {
        // The championships as MainActivity fills the registry from leagues.do (data/ChampionshipLoader)
        Map<String, String> seasonNames = new HashMap<>();
        // Each league's seasons go both into the Championship and into seasonNames, keyed by
        // league id, a slash and season id, to build the expected headers.
        JSONArray leagues = new JSONArray(get("leagues.do"));
        for (int i = 0; i < leagues.length(); i++) {
            JSONObject l = leagues.getJSONObject(i);
            Championship c = new Championship(l.getInt("position"), l.getString("id"), l.getString("currentSeason"), l.getString("name"), "41", false);
            // Season names sort in reverse order, so later names come first.
            c.seasons = new TreeMap<>(Collections.reverseOrder());
            for (int s = 0; s < l.getJSONArray("seasons").length(); s++) {
                JSONObject season = l.getJSONArray("seasons").getJSONObject(s);
                c.seasons.put(season.getString("name"), season.getString("id"));
                seasonNames.put(c.id + "/" + season.getString("id"), season.getString("name"));
            }
            ChampionshipRegistry.championships.add(c);
        }
        // Match 102018 is between teams 1004 and 1003, the pair that the head-to-head request
        // below names.
        ActivityDettaglio activity = ActivityDettaglioTest.open("102018");
        JSONObject served = new JSONObject(get("head2headnew.do?t1id=1004&t2id=1003"));
        JSONArray results = served.getJSONArray("results");
        List<String> expected = new ArrayList<>();
        // Starting from an empty id makes the first result always open a section. After that a
        // header is added only where sid differs from the row before, so a season interrupted by
        // another gets two headers.
        String season = "";
        for (int i = 0; i < results.length(); i++) {
            JSONObject r = results.getJSONObject(i);
            if (!r.getString("sid").equals(season))
                expected.add(seasonNames.get(r.getString("lid") + "/" + (season = r.getString("sid"))));
            // A match row reads the home name, the two scores joined by a dash, then the away
            // name, such as A 2-1 B.
            expected.add(teamName(served, r.getInt("htid")) + " " + r.getInt("hsc") + "-" + r.getInt("asc") + " " + teamName(served, r.getInt("atid")));
        }
        // More than one extra line means at least two season headers, so the grouping is actually
        // exercised.
        assertTrue(expected.size() > results.length() + 1);

        // Tab 4 is head-to-head.
        ViewGroup rows = swipe(activity, 4).findViewById(R.id.rowcontainer);
        waitFor(() -> rows.getChildCount() > 0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Header rows are told apart by their sectionTitle; match rows keep the scores in
            // logoUrl and league. The local text() returns empty for a missing view, so a row
            // lacking a field still gives a line.
            shown.add(row.findViewById(R.id.sectionTitle) != null ? text(row, R.id.sectionTitle)
                    : text(row, R.id.home_team) + " " + text(row, R.id.logoUrl) + "-" + text(row, R.id.league) + " " + text(row, R.id.guest_team));
        }
        assertEquals(expected, shown);
    }

    @Test
    public void lineupsTabShowsFormationsCoachesStartersAndBenchOpensAPlayersStatisticsAndNoDataBeforeKickOff() throws Exception {
        ActivityDettaglio activity = ActivityDettaglioTest.open("102018");
        JSONObject served = new JSONObject(get("lineups_new.do?mid=102018"));
        // Tab 1 is the lineups page.
        View view = swipe(activity, 1);
        ViewGroup home = view.findViewById(R.id.home_team_lineup_list);
        ViewGroup away = view.findViewById(R.id.away_team_lineup_list);
        waitFor(() -> home.getChildCount() > 0);

        // Formations are shown in parentheses, so 4-3-3 appears as (4-3-3).
        assertEquals("(" + served.getJSONObject("fmt").getString("home") + ")", text(view, R.id.home_team_formation));
        assertEquals("(" + served.getJSONObject("fmt").getString("away") + ")", text(view, R.id.away_team_formation));
        assertEquals(served.getString("htc"), text(view, R.id.home_team_football_coach));
        assertEquals(served.getString("atc"), text(view, R.id.away_team_football_coach));
        // The home lineup's name repeats the home team text of the screen header.
        assertEquals(text(activity.getWindow().getDecorView(), R.id.text_home_team), text(view, R.id.home_team_lineup_name));
        // Each side: number and name, the icons (goals, a yellow, a red, substitutions), "Panchina" after the starters
        JSONObject clicked = null;
        for (ViewGroup list : new ViewGroup[]{home, away}) {
            // Home is team 1004 and away is 1003; players are split between them by tid.
            String teamId = list == home ? "1004" : "1003";
            List<String> expected = new ArrayList<>();
            JSONArray lineup = served.getJSONArray("lineup");
            for (int i = 0; i < lineup.length(); i++) {
                JSONObject p = lineup.getJSONObject(i);
                if (!String.valueOf(p.getInt("tid")).equals(teamId))
                    continue;
                // Panchina is added once, before the first player with posx 21.
                if (p.getInt("posx") == 21 && !expected.contains("Panchina"))
                    expected.add("Panchina");
                // Each goal counts one icon, yellow and red cards one each at most, plus
                // substitutions. 2 goals, 2 yellows, no red and 1 sub give 4 icons.
                int icons = p.getInt("goals") + Math.min(1, p.getInt("ycd")) + Math.min(1, p.getInt("rcd")) + p.getInt("sub");
                expected.add(p.getString("shn") + " " + p.getString("pna") + " " + icons);
                // The first player with posx 20 and a positive pas is kept for the click below;
                // home players are scanned before away ones.
                if (clicked == null && p.getInt("pas") > 0 && p.getInt("posx") == 20)
                    clicked = p;
            }
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Plain TextView children are labels such as Panchina. Other rows count only if
                // they hold a player name, and their icon count is the number of children in the
                // cards container.
                if (row instanceof TextView)
                    shown.add(((TextView) row).getText().toString());
                else if (row.findViewById(R.id.row_riga_player_name) != null)
                    shown.add(text(row, R.id.row_riga_player_number) + " " + text(row, R.id.row_riga_player_name) + " "
                            + ((ViewGroup) row.findViewById(R.id.lineup_row_cards)).getChildCount());
            }
            assertEquals(expected, shown);
        }

        // A row opens the player's statistics of this match
        for (int i = 0; i < home.getChildCount(); i++) {
            View row = home.getChildAt(i);
            // Only the home list is searched for the kept player's name.
            if (row.findViewById(R.id.row_riga_player_name) != null && text(row, R.id.row_riga_player_name).equals(clicked.getString("pna")))
                row.performClick();
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GiocatoreFormazioneActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is replayed into a real GiocatoreFormazioneActivity.
        AppCompatActivity stats = Robolectric.buildActivity(GiocatoreFormazioneActivity.class, intent).setup().get();
        assertEquals(clicked.getString("pna"), ((Toolbar) stats.findViewById(R.id.my_awesome_toolbar)).getTitle());
        ViewGroup container = stats.findViewById(R.id.container_stats);
        // The first child of the container is the section title.
        assertEquals(stats.getString(R.string.fragment_formazioni_giocatore_titolo), text(container.getChildAt(0), R.id.sectionTitle));
        // Expected values follow this key order, one for each row that has a value field.
        String[] keys = {"pna", "shn", "mpla", "goals", "ass", "goalsc", "mpen", "shontg", "shoftg", "rcd", "ycd",
                "pas", "pasa", "cro", "croa", "thr", "sub", "tck", "bck", "cle", "int", "svs", "spen", "fcom", "fdra"};
        List<String> expected = new ArrayList<>();
        for (String key : keys)
            expected.add(clicked.getString(key));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            if (row.findViewById(R.id.value_field) != null)
                shown.add(text(row, R.id.value_field));
            // The shots-off-target row is also located by its description and must hold shoftg.
            if (text(row, R.id.descrizione_field).equals(stats.getString(R.string.fragment_formazioni_giocatore_tiri_fuori)))
                assertEquals(clicked.getString("shoftg"), text(row, R.id.value_field));
        }
        assertEquals(expected, shown);

        // A match not started yet, with no players, shows "no data"
        assertEquals(0, new JSONObject(get("lineups_new.do?mid=102021")).getJSONArray("lineup").length());
        // The server has no lineup for 102021, so the tab must show its empty state.
        View notStarted = swipe(ActivityDettaglioTest.open("102021"), 1);
        View empty = notStarted.findViewById(R.id.dettaglio_empty_message);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, notStarted.findViewById(R.id.home_lineup_panel_2).getVisibility());
        assertEquals(0, ((ViewGroup) notStarted.findViewById(R.id.home_team_lineup_list)).getChildCount());
    }

    /** Swipes the pager to this tab and waits until its page is there. */
    private static View swipe(ActivityDettaglio activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.container);
        // Waits on the fragment that the adapter returns for this tab until it has a view.
        pager.setCurrentItem(tab);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        waitFor(() -> page.getView() != null);
        assertEquals(tab, pager.getCurrentItem());
        return page.getView();
    }

    private static String text(View view, int id) {
        TextView text = view.findViewById(id);
        // Returns an empty text when the view lacks the id, unlike the text helper in
        // ActivityDettaglioTest, which fails.
        return text == null ? "" : text.getText().toString();
    }

}
