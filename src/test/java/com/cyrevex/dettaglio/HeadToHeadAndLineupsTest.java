package com.cyrevex.dettaglio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cyrevex.R;
import com.cyrevex.TestServer;
import com.cyrevex.data.Championship;
import com.cyrevex.data.ChampionshipRegistry;
import com.cyrevex.data.Match;
import com.cyrevex.giocatore.GiocatoreFormazioneActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/** The head-to-head and lineups tabs, each hosted with the Match that ActivityDettaglio hands to DettaglioTabsFragment. */
@RunWith(RobolectricTestRunner.class)
public class HeadToHeadAndLineupsTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void headToHeadListsTheTeamsMatchesGroupedBySeason() throws Exception {
        // The championships as the app's registry holds them once leagues.do is loaded
        JSONArray leagues = new JSONArray(get("leagues.do?"));
        ChampionshipRegistry.championships.clear();
        for (int i = 0; i < leagues.length(); i++) {
            JSONObject l = leagues.getJSONObject(i);
            Championship c = new Championship(l.getInt("position"), l.getString("id"), l.getString("currentSeason"), l.getString("name"), "41", false);
            c.seasons = new TreeMap<>();
            for (int s = 0; s < l.getJSONArray("seasons").length(); s++)
                c.seasons.put(l.getJSONArray("seasons").getJSONObject(s).getString("name"), l.getJSONArray("seasons").getJSONObject(s).getString("id"));
            ChampionshipRegistry.championships.add(c);
        }
        JSONObject served = new JSONObject(get("head2headnew.do?t1id=1001&t2id=1006"));
        JSONArray results = served.getJSONArray("results");
        List<String> expected = new ArrayList<>();
        String season = "";
        for (int i = 0; i < results.length(); i++) {
            JSONObject r = results.getJSONObject(i);
            if (!r.getString("sid").equals(season))
                expected.add(ChampionshipRegistry.findById(r.getString("lid")).findSeasonKey(season = r.getString("sid")));
            expected.add(teamName(served, r.getInt("htid")) + " " + r.getInt("hsc") + "-" + r.getInt("asc") + " " + teamName(served, r.getInt("atid")));
        }
        assertTrue(expected.size() > results.length() + 1);

        ViewGroup rows = host(DettaglioInfoFragment.newInstance(match(results.getJSONObject(0).getString("id")))).findViewById(R.id.rowcontainer);
        waitFor(() -> rows.getChildCount() > 0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            shown.add(row.findViewById(R.id.sectionTitle) != null ? text(row, R.id.sectionTitle)
                    : text(row, R.id.home_team) + " " + text(row, R.id.logoUrl) + "-" + text(row, R.id.league) + " " + text(row, R.id.guest_team));
        }
        assertEquals(expected, shown);
    }

    @Test
    public void lineupsShowFormationsCoachesStartersAndBenchAndOpenAPlayersStatistics() throws Exception {
        String mid = "102018";
        Match match = match(mid);
        JSONObject served = new JSONObject(get("lineups_new.do?mid=" + mid));
        View view = host(MatchDetailFragment2.newInstance(match));
        ViewGroup home = view.findViewById(R.id.home_team_lineup_list);
        ViewGroup away = view.findViewById(R.id.away_team_lineup_list);
        waitFor(() -> home.getChildCount() > 0);

        assertEquals("(" + served.getJSONObject("fmt").getString("home") + ")", text(view, R.id.home_team_formation));
        assertEquals("(" + served.getJSONObject("fmt").getString("away") + ")", text(view, R.id.away_team_formation));
        assertEquals(served.getString("htc"), text(view, R.id.home_team_football_coach));
        assertEquals(served.getString("atc"), text(view, R.id.away_team_football_coach));
        assertEquals(match.homeStanding.name, text(view, R.id.home_team_lineup_name));
        // Each side: number and name, the icons (goals, a yellow, a red, substitutions), "Panchina" after the starters
        JSONObject clicked = null;
        for (ViewGroup list : new ViewGroup[]{home, away}) {
            String teamId = list == home ? match.homeStanding.id : match.awayStanding.id;
            List<String> expected = new ArrayList<>();
            JSONArray lineup = served.getJSONArray("lineup");
            for (int i = 0; i < lineup.length(); i++) {
                JSONObject p = lineup.getJSONObject(i);
                if (!String.valueOf(p.getInt("tid")).equals(teamId))
                    continue;
                if (p.getInt("posx") == 21 && !expected.contains("Panchina"))
                    expected.add("Panchina");
                int icons = p.getInt("goals") + Math.min(1, p.getInt("ycd")) + Math.min(1, p.getInt("rcd")) + p.getInt("sub");
                expected.add(p.getString("shn") + " " + p.getString("pna") + " " + icons);
                if (clicked == null && p.getInt("pas") > 0 && p.getInt("posx") == 20)
                    clicked = p;
            }
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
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
            if (row.findViewById(R.id.row_riga_player_name) != null && text(row, R.id.row_riga_player_name).equals(clicked.getString("pna")))
                row.performClick();
        }
        Intent intent = shadowOf((AppCompatActivity) home.getContext()).getNextStartedActivity();
        assertEquals(GiocatoreFormazioneActivity.class.getName(), intent.getComponent().getClassName());
        AppCompatActivity stats = Robolectric.buildActivity(GiocatoreFormazioneActivity.class, intent).setup().get();
        assertEquals(clicked.getString("pna"), ((Toolbar) stats.findViewById(R.id.my_awesome_toolbar)).getTitle());
        ViewGroup container = stats.findViewById(R.id.container_stats);
        assertEquals(stats.getString(R.string.fragment_formazioni_giocatore_titolo), text(container.getChildAt(0), R.id.sectionTitle));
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
            if (text(row, R.id.descrizione_field).equals(stats.getString(R.string.fragment_formazioni_giocatore_tiri_fuori)))
                assertEquals(clicked.getString("shoftg"), text(row, R.id.value_field));
        }
        assertEquals(expected, shown);
    }

    @Test
    public void aNotStartedMatchWithNoPlayersShowsNoData() throws Exception {
        assertEquals(0, new JSONObject(get("lineups_new.do?mid=102021")).getJSONArray("lineup").length());
        View view = host(MatchDetailFragment2.newInstance(match("102021")));
        View empty = view.findViewById(R.id.dettaglio_empty_message);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.home_lineup_panel_2).getVisibility());
        assertEquals(0, ((ViewGroup) view.findViewById(R.id.home_team_lineup_list)).getChildCount());
    }

    /** The Match a list row hands to ActivityDettaglio: the id in score, the teams in the standings. */
    private static Match match(String mid) throws Exception {
        JSONObject served = new JSONObject(get("match.do?mid=" + mid));
        Match match = new Match();
        match.score = mid;
        match.homeStanding.id = served.getJSONObject("ht").getString("id");
        match.homeStanding.name = served.getJSONObject("ht").getString("name");
        match.awayStanding.id = served.getJSONObject("at").getString("id");
        match.awayStanding.name = served.getJSONObject("at").getString("name");
        return match;
    }

    private static View host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String teamName(JSONObject served, int id) throws Exception {
        JSONArray teams = served.getJSONArray("teams");
        for (int i = 0; i < teams.length(); i++)
            if (teams.getJSONObject(i).getInt("id") == id)
                return teams.getJSONObject(i).getString("name");
        return null;
    }

    private static String text(View view, int id) {
        TextView text = view.findViewById(id);
        return text == null ? "" : text.getText().toString();
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL("http://api.example/soccerv2/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
