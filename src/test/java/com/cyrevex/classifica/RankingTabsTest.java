package com.cyrevex.classifica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cyrevex.R;
import com.cyrevex.TestServer;
import com.cyrevex.giocatore.ActivityGiocatore;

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

/** Standings tabs 1 to 3, each hosted as StandingsTabsFragment builds it: newInstance(season id). */
@RunWith(RobolectricTestRunner.class)
public class RankingTabsTest {

    private static final String SEASON = "102";

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void tabsListRankPlayerTeamAndCountAndOpenThePlayer() throws Exception {
        // Tab 1: top scorers, with rank and goals
        List<String> expected = new ArrayList<>();
        JSONArray served = served("topscorers");
        for (int i = 0; i < served.length(); i++) {
            JSONObject o = served.getJSONObject(i);
            expected.add(o.getString("rkg") + "|" + player(o) + "|" + o.getString("goals"));
        }
        ViewGroup list = show(DisciplineFragment.newInstance(SEASON), R.id.disciplineContainer);
        assertEquals(expected, rows(list, R.id.dscpPosition, R.id.dscpTeam, R.id.dscpValue));

        // Tab 2: assists, which show no rank
        expected.clear();
        served = served("assists");
        for (int i = 0; i < served.length(); i++) {
            JSONObject o = served.getJSONObject(i);
            expected.add(player(o) + "|" + o.getString("ass"));
        }
        list = show(ScorersFragment.newInstance(SEASON), R.id.listContainer);
        assertEquals(expected, rows(list, R.id.scorerTeam, R.id.scorerValue));

        // Tab 3: cards, with rank and yellow / red
        expected.clear();
        served = served("cards");
        for (int i = 0; i < served.length(); i++) {
            JSONObject o = served.getJSONObject(i);
            expected.add(o.getString("rkg") + "|" + player(o) + "|" + o.getString("ycd") + " / " + o.getString("rcd"));
        }
        list = show(AssistsFragment.newInstance(SEASON), R.id.assistsContainer);
        assertEquals(expected, rows(list, R.id.htmposition, R.id.htmteam, R.id.htmresultA));

        // A row opens the player screen with that player's id and name
        list.getChildAt(2).performClick();
        Intent started = shadowOf((AppCompatActivity) list.getContext()).getNextStartedActivity();
        assertEquals(ActivityGiocatore.class.getName(), started.getComponent().getClassName());
        assertEquals(served.getJSONObject(1).getString("pid"), started.getStringExtra("dati_idgiocatore"));
        assertEquals(served.getJSONObject(1).getString("pna"), started.getStringExtra("dati_nomegiocatore"));
    }

    @Test
    public void aSeasonWithoutDataShowsTheErrorView() throws Exception {
        assertEquals(0, served("topscorers", "999").length());
        Fragment fragment = DisciplineFragment.newInstance("999");
        ViewGroup list = show(fragment, R.id.disciplineContainer);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.errorView).getVisibility());
        assertEquals(0, list.getChildCount());
    }

    private static String player(JSONObject o) throws Exception {
        return o.getString("pna") + " (" + o.getString("tna") + ")";
    }

    /** Hosts the fragment and waits until its task has answered (rows added or the progress bar hidden). */
    private static ViewGroup show(Fragment fragment, int listId) throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View progress = fragment.getView().findViewById(R.id.progressBar);
        for (int i = 0; i < 400 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("no answer", progress.getVisibility() == View.VISIBLE);
        return fragment.getView().findViewById(listId);
    }

    /** The data rows' texts joined by "|", the title row left out. */
    private static List<String> rows(ViewGroup list, int... ids) {
        assertTrue(list.getChildCount() > 1);
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids)
                row.append(row.length() == 0 ? "" : "|").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            rows.add(row.toString());
        }
        return rows;
    }

    private static JSONArray served(String ranking) throws Exception {
        return served(ranking, SEASON);
    }

    private static JSONArray served(String ranking, String season) throws Exception {
        try (InputStream in = new URL("http://api.example/soccerv2/" + ranking + ".do?sid=" + season).openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
