/*
 * Opens the standings screen for a season, swipes its pager to the ranking tabs and compares each
 * tab's rows with the data server's answers for the same ranking. swipe waits for a page's
 * progress bar to hide. rows turns a container's data rows into "|"-joined text, and served turns
 * the server's JSON array into strings of the same shape, so one list equality checks order, count
 * and content at once. Another test checks the error view for a season without data. A third
 * checks that tab 1 is filled again after its fragment is detached and reattached.
 */
package com.cyrevex.classifica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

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

/** The standings screen's tabs 1 to 3, opened as the fixtures list opens it, the pager swiped from tab to tab. */
@RunWith(RobolectricTestRunner.class)
public class RankingTabsTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void tabsListRankPlayerTeamAndCountAndARowOpensThePlayer() throws Exception {
        ActivityClassifica activity = open("102");
        // Tab 1 shows rank, player with team, and goals. The served side builds "rkg|pna
        // (tna)|goals" from each object, in the same order.
        assertEquals(served("topscorers", o -> o.getString("rkg") + "|" + player(o) + "|" + o.getString("goals")),
                rows(swipe(activity, 1).findViewById(R.id.disciplineContainer), R.id.dscpPosition, R.id.dscpTeam, R.id.dscpValue));
        // assists show no rank
        assertEquals(served("assists", o -> player(o) + "|" + o.getString("ass")),
                rows(swipe(activity, 2).findViewById(R.id.listContainer), R.id.scorerTeam, R.id.scorerValue));
        ViewGroup cards = swipe(activity, 3).findViewById(R.id.assistsContainer);
        // The cards tab shows the yellow and red counts in one cell, as "ycd / rcd".
        assertEquals(served("cards", o -> o.getString("rkg") + "|" + player(o) + "|" + o.getString("ycd") + " / " + o.getString("rcd")),
                rows(cards, R.id.htmposition, R.id.htmteam, R.id.htmresultA));

        // A row opens the player screen with that player's id and name
        cards.getChildAt(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityGiocatore.class.getName(), started.getComponent().getClassName());
        // Child 0 of the container is the title row, so child 2, clicked above, is the second data
        // row, which is served index 1.
        assertEquals(served("cards", o -> o.getString("pid") + "|" + o.getString("pna")).get(1),
                started.getStringExtra("dati_idgiocatore") + "|" + started.getStringExtra("dati_nomegiocatore"));
    }

    @Test
    public void aSeasonWithoutDataShowsTheErrorView() throws Exception {
        // Season 999 has no data on the server, so the page must end with its progress bar hidden,
        // the error view shown and no rows in the container.
        View page = swipe(open("999"), 1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.errorView).getVisibility());
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.disciplineContainer)).getChildCount());
    }

    @Test
    public void tabsAreFilledAgainWhenTheScreenIsShownAgain() throws Exception {
        ActivityClassifica activity = open("102");
        // Detaching and reattaching rebuilds the pager fragment's views, so this wait needs the
        // new disciplineContainer to hold more than its title row.
        TestServer.showAgain(activity, "PAGER_CLASSIFICHE");
        TestServer.waitFor(() -> activity.findViewById(R.id.disciplineContainer) != null
                && ((ViewGroup) activity.findViewById(R.id.disciplineContainer)).getChildCount() > 1);
        assertEquals(served("topscorers", o -> o.getString("rkg") + "|" + player(o) + "|" + o.getString("goals")),
                rows(activity.findViewById(R.id.disciplineContainer), R.id.dscpPosition, R.id.dscpTeam, R.id.dscpValue));
    }

    /** The extras the fixtures list's standings button sends. */
    private static ActivityClassifica open(String season) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ActivityClassifica.class);
        intent.putExtra("DATI_S_ID_STAGIONE", season);
        intent.putExtra("DATI_S_LEGA", "Serie A");
        intent.putExtra("DATI_I_TIPO_STATISTICA", 1);
        return Robolectric.buildActivity(ActivityClassifica.class, intent).setup().get();
    }

    /** Swipes the pager to this tab and waits until its page has its answer (the progress bar hidden). */
    private static View swipe(ActivityClassifica activity, int tab) throws Exception {
        ViewPager pager = activity.findViewById(R.id.container);
        pager.setCurrentItem(tab);
        // Asks the adapter for this tab's fragment, then waits up to 400 steps of 25 ms for its
        // view to exist and its progress bar to stop being visible. If the bar is not GONE
        // afterwards, the assert fails with "no answer".
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        for (int i = 0; i < 400 && (page.getView() == null || page.getView().findViewById(R.id.progressBar).getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(tab, pager.getCurrentItem());
        assertEquals("no answer", View.GONE, page.getView().findViewById(R.id.progressBar).getVisibility());
        return page.getView();
    }

    private static String player(JSONObject o) throws Exception {
        return o.getString("pna") + " (" + o.getString("tna") + ")";
    }

    /** The data rows' texts joined by "|", the title row left out. */
    private static List<String> rows(ViewGroup list, int... ids) {
        // Needs a title row plus at least one data row, so an empty list fails here instead of
        // comparing equal to an empty served list.
        assertTrue(list.getChildCount() > 1);
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            // The first id's text gets no separator, so ids for position, team and value give e.g.
            // "1|Name (Team)|12".
            for (int id : ids)
                row.append(row.length() == 0 ? "" : "|").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            rows.add(row.toString());
        }
        return rows;
    }

    /**
     * Works like a function from object to string but may throw, so the lambdas can call
     * JSONObject.getString, which throws the checked JSONException.
     */
    private interface Row {
        String of(JSONObject o) throws Exception;
    }

    /** The rows the data server serves for season 102 of this ranking. */
    private static List<String> served(String ranking, Row row) throws Exception {
        // The season is fixed at 102 here, whatever season the screen was opened with, so every
        // test that compares against served opens season 102.
        try (InputStream in = new URL("http://api.example/soccerv2/" + ranking + ".do?sid=102").openStream()) {
            JSONArray served = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < served.length(); i++)
                rows.add(row.of(served.getJSONObject(i)));
            return rows;
        }
    }
}
