/*
 * Robolectric tests of the player screen, ActivityGiocatore, which is opened with a player id and
 * name and shows three pager tabs: info, season stats and a paged match log. Each test builds the
 * activity through open() and waits with waitFor for the asynchronously loaded views. It then
 * fetches the same JSON from the test server with get() and compares the shown text against values
 * derived from it. The expected values therefore follow the server's data rather than copies held
 * in the test. The last two tests cover a player the server does not know and a screen shown a
 * second time.
 */
package com.cyrevex.giocatore;

import static com.cyrevex.TestServer.get;
import static com.cyrevex.TestServer.teamName;
import static com.cyrevex.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.cyrevex.R;
import com.cyrevex.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The player screen, opened as the standings, search, squad and match screens open it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityGiocatoreTest {

    /** Alberto Ferri, midfielder of 1006: his match log has 4 pages, then an empty one. */
    private static final String PLAYER = "100632";

    /**
     * Starts the test server once for the class, so it can answer the screen's own requests and
     * the get() calls the tests use to build expected values.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void infoTabShowsTheParsedPlayer() throws Exception {
        // The name extra is passed as well as the id, as every caller of the screen does.
        View screen = open(PLAYER, "Alberto Ferri");
        View content = screen.findViewById(R.id.playerscreen_content);
        // The info is loaded after setup() returns, so its content view only becomes visible once
        // the player response has been parsed.
        waitFor(1200, () -> content.getVisibility() == View.VISIBLE);

        // Same response the screen parsed, so each expected value is read from it and not written
        // into the test.
        JSONObject served = new JSONObject(get("player.do?pid=" + PLAYER));
        assertEquals(served.getString("fnm"), text(screen, R.id.playerscreen_name));
        assertEquals(string(R.string.player_type_middle), text(screen, R.id.playerscreen_type));
        // bdte is split on "-" and its parts are reversed, so a served "1995-03-14" must be shown
        // as "14-03-1995".
        String[] date = served.getString("bdte").split("-");
        assertEquals(date[2] + "-" + date[1] + "-" + date[0], text(screen, R.id.playerscreen_birthdate));
        // The role view holds the birthplace followed by the birth country in parentheses.
        assertEquals(served.getString("bplc") + " (" + served.getString("bcty") + ")", text(screen, R.id.playerscreen_role));
        assertEquals(served.getString("nat"), text(screen, R.id.playerscreen_nationality));
        assertEquals(served.getJSONObject("team").getString("name"), text(screen, R.id.playerscreen_club));
    }

    @Test
    public void statsTabShowsEachRowFromTheValueItsLabelNames() throws Exception {
        View screen = open(PLAYER, "Alberto Ferri");
        ((ViewPager) screen.findViewById(R.id.playerscreen_viewPager)).setCurrentItem(1);
        ViewGroup stats = screen.findViewById(R.id.stats_container);
        waitFor(1200, () -> stats.getChildCount() > 0);

        // Only the first season in the served array is checked; any later blocks are cut off by
        // the loop below.
        JSONObject season = new JSONArray(get("player_stats.do?pid=" + PLAYER)).getJSONObject(0);
        // Each pair is a label resource and the key of the season object whose value that labelled
        // row must show.
        Object[][] rows = {{R.string.player_competition, "lname"}, {R.string.player_matchstats, "tname"},
                {R.string.player_assists, "a"}, {R.string.player_dribbles_won, "min"}, {R.string.stats_dribbles, "app"},
                {R.string.player_dribbles_opponent, "lup"}, {R.string.player_dribbles_left, "sin"},
                {R.string.player_dribbles_forced_left, "sout"}, {R.string.player_dribbles_played, "sob"},
                {R.string.title_tabellini, "g"}, {R.string.cartellini_gialli, "ycd"}, {R.string.rosso_diretto, "rcd"},
                {R.string.rigore_concesso, "yred"}, {R.string.player_shirt_number, "num"}};
        List<String> shown = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < stats.getChildCount(); i++) {
            View row = stats.getChildAt(i);
            // Rows without a value cell are section headers and take no part in the comparison.
            if (row.findViewById(R.id.cell_value_1) == null)
                continue; // a header
            // The competition label opens each season block, so seeing it again after the first
            // child means the first block has ended; i > 0 keeps the first block's own competition
            // row.
            if (i > 0 && text(row, R.id.cell_value_1).equals(string(R.string.player_competition)))
                break; // the next season's block
            // Rows are compared as "label=value" strings, so a value shown under the wrong label
            // fails the check.
            shown.add(text(row, R.id.cell_value_1) + "=" + text(row, R.id.cell_value_2));
        }
        for (Object[] row : rows)
            expected.add(string((Integer) row[0]) + "=" + season.get((String) row[1]));
        // Equal sizes together with containsAll make the check independent of row order while
        // still failing on extra or missing rows.
        assertEquals(expected.size(), shown.size());
        assertTrue(shown + " lacks one of " + expected, shown.containsAll(expected));
    }

    @Test
    public void matchLogShowsThePlayersMatchesAndReloadAddsTheNextPage() throws Exception {
        View screen = open(PLAYER, "Alberto Ferri");
        ((ViewPager) screen.findViewById(R.id.playerscreen_viewPager)).setCurrentItem(2);
        View reload = screen.findViewById(R.id.reload);
        // The log's rows live inside the swipe container's own container view.
        ViewGroup log = screen.findViewById(R.id.swipe_container).findViewById(R.id.container);
        waitFor(1200, () -> reload.getVisibility() == View.VISIBLE);

        // The same first page (pag=0) the screen loads when the tab opens.
        JSONObject page0 = new JSONObject(get("player_season_events_new.do?pid=" + PLAYER + "&pag=0"));
        JSONObject first = page0.getJSONArray("results").getJSONObject(0);
        // rows() counts only match rows, so league, round and date headers do not change the
        // count.
        List<View> matches = rows(log);
        assertEquals(page0.getJSONArray("results").length(), matches.size());
        // Home and away names come from the served page, looked up by the first match's htid and
        // atid.
        assertEquals(teamName(page0, first.getInt("htid")), text(matches.get(0), R.id.home_team_name));
        assertEquals(teamName(page0, first.getInt("atid")), text(matches.get(0), R.id.away_team_name));
        assertEquals(first.getString("hsc"), text(matches.get(0), R.id.away_team_crest));
        // His own events, each in the layout of its type: the minute and the player's name
        JSONArray results = page0.getJSONArray("results");
        // Every text in the log, collected depth first, so events can be found whatever layout
        // their type uses.
        List<String> texts = texts(log);
        int events = 0;
        for (int i = 0; i < results.length(); i++) {
            JSONArray own = results.getJSONObject(i).getJSONArray("events");
            // An event's minute must appear as the number followed by an apostrophe, so a served
            // min of 23 is searched as "23'".
            for (int j = 0; j < own.length(); j++, events++)
                assertTrue(texts.toString(), texts.contains(own.getJSONObject(j).getInt("min") + "'"));
        }
        // Guards against the loop passing without checking anything when the served matches carry
        // no events.
        assertTrue(events > 0);
        assertTrue(texts.toString(), texts.contains("Alberto Ferri"));

        // Fetched before the click, so the test knows how many rows the second page must add.
        JSONObject page1 = new JSONObject(get("player_season_events_new.do?pid=" + PLAYER + "&pag=1"));
        reload.performClick();
        // The reload button becomes visible again only after the new page is in, so both
        // conditions together mark the end of the load.
        waitFor(1200, () -> rows(log).size() > matches.size() && reload.getVisibility() == View.VISIBLE);
        // The next page is appended, not swapped in: the total must be the first page's rows plus
        // page 1's results.
        assertEquals(matches.size() + page1.getJSONArray("results").length(), rows(log).size());
    }

    @Test
    public void unknownPlayerShowsTheEmptyViewInEveryTab() {
        // An id the server has no player for.
        View screen = open("999999", "Nessuno");
        // Both the info tab's empty view and the stats tab's empty view must show.
        waitFor(1200, () -> screen.findViewById(R.id.playerscreen_empty).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.playerscreen_content).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.stats_container).getVisibility());

        ((ViewPager) screen.findViewById(R.id.playerscreen_viewPager)).setCurrentItem(2);
        // The match log tab's views may not exist until the pager has created that page, so the
        // lookup is checked for null before its visibility is read.
        waitFor(1200, () -> screen.findViewById(R.id.empty) != null && screen.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // Reload is INVISIBLE rather than GONE when there is nothing to load.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.reload).getVisibility());
    }

    @Test
    public void tabsAreFilledAgainWhenTheScreenIsShownAgain() {
        View screen = open(PLAYER, "Alberto Ferri");
        // The pager's activity and its fragment tag are handed to the server helper, which shows
        // the screen again.
        TestServer.showAgain((FragmentActivity) screen.findViewById(R.id.playerscreen_viewPager).getContext(), "PAGER_GIOCATORE");
        // The views may be replaced when the screen is shown again, so each lookup is repeated and
        // checked for null inside the condition.
        waitFor(1200, () -> screen.findViewById(R.id.playerscreen_content) != null
                && screen.findViewById(R.id.playerscreen_content).getVisibility() == View.VISIBLE);
        assertEquals("Alberto Ferri", text(screen, R.id.playerscreen_name));
    }

    private static View open(String id, String name) {
        // The two extras below carry the player id and display name the screen reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGiocatore.class);
        intent.putExtra("dati_idgiocatore", id);
        intent.putExtra("dati_nomegiocatore", name);
        // setup() runs the activity through create, start and resume; the decor view is returned
        // so views of every tab can be reached from one root.
        return Robolectric.buildActivity(ActivityGiocatore.class, intent).setup().get().getWindow().getDecorView();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(View parent, int id) {
        // Fails with a NullPointerException or ClassCastException when the id is missing or is not
        // a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The match rows of the log, leaving out the league, round and date headers. */
    private static List<View> rows(ViewGroup log) {
        // A child counts as a match row only if it contains a home team name view.
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < log.getChildCount(); i++)
            if (log.getChildAt(i).findViewById(R.id.home_team_name) != null)
                rows.add(log.getChildAt(i));
        return rows;
    }

    /**
     * Walks the tree recursively, adding a TextView's text and then the texts of any children.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
