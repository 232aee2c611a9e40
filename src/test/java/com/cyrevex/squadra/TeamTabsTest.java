/*
 * Checks the team screen's squad, statistics, transfers and Twitter tabs by opening
 * ActivitySquadra and moving its pager with swipeTo(), which finds a page by its title and returns
 * that fragment's view. Each test then runs the main looper through waitFor() until the tab has
 * content, and compares what is shown with hard-coded server data or with JSON fetched through
 * read(). Parsing edge cases go through TestServer.parse on the load tasks, and the Twitter tab's
 * refresh is driven through TestServer helpers. An unknown team checks that each tab swaps its
 * content for its empty message.
 */
package com.cyrevex.squadra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.cyrevex.R;
import com.cyrevex.TestServer;
import com.cyrevex.giocatore.ActivityGiocatore;
import com.cyrevex.impostazioni.LeagueApiConfig;
import com.twitter.sdk.android.tweetui.TimelineResult;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The team screen's squad, statistics, transfers and Twitter tabs, reached by swiping ActivitySquadra's pager. */
@RunWith(RobolectricTestRunner.class)
public class TeamTabsTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void squadIsGroupedByRoleAndARowOpensThePlayer() {
        // A non-empty Twitter account is passed so the Twitter tab exists in the pager.
        ActivitySquadra activity = open("1001", "Atletico Verbania", "102", "@AtlVerbania");
        // The squad tab fills a LinearLayout with header and person rows, not a recycler list.
        LinearLayout rows = swipeTo(activity, R.string.Squadra).findViewById(R.id.faSquadraRosaContainer);
        waitFor(() -> rows.getChildCount() > 0);

        List<String> headers = new ArrayList<>();
        View rossi = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Header rows are told apart by their view id; every other row is flattened with
            // texts() and matched on name and country.
            if (row.getId() == R.id.adapterRosaIntestazioneTxtPosition) headers.add(texts(row).get(0));
            else if (texts(row).equals(Arrays.asList("Marco Rossi", "Italy"))) rossi = row;
        }
        // Exactly five role headers are expected, in this order.
        assertEquals(Arrays.asList(activity.getString(R.string.Portieri), activity.getString(R.string.Difensori),
                activity.getString(R.string.Centrocampisti), activity.getString(R.string.Attaccanti),
                activity.getString(R.string.Allenatori)), headers);
        // Five headers plus 17 person rows.
        assertEquals(5 + 17, rows.getChildCount());

        rossi.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityGiocatore.class.getName(), started.getComponent().getClassName());
        // The row passes the player id and name as the player screen's extras.
        assertEquals("100111", started.getStringExtra("dati_idgiocatore"));
        assertEquals("Marco Rossi", started.getStringExtra("dati_nomegiocatore"));
    }

    @Test
    public void statisticsShowTotalHomeAwayAndTheGoalMinutes() throws Exception {
        ActivitySquadra activity = open("1001", "Atletico Verbania", "102", "@AtlVerbania");
        View tab = swipeTo(activity, R.string.Statistiche);
        waitFor(() -> text(tab, R.id.squadName).length() > 0);

        // The tab shows the first entry of the stats array.
        JSONObject served = new JSONObject(read(LeagueApiConfig.teamStatsUrl.replace("[ID_SQUADRA]", "1001")))
                .getJSONArray("stats").getJSONObject(0);
        // Each key holds t, h and a values, for total, home and away.
        String[] keys = {"w", "d", "l", "gf", "ga", "cs", "gpgs", "gpgc", "fgs", "fgc", "fts"};
        String[] where = {"t", "h", "a"};
        // The view ids are laid out three per key, so the value for key k and place w is at
        // shown[k * 3 + w]; for example "d" at home (k 1, w 1) is shown[4], R.id.squadCapacity,
        // whatever the id's name suggests.
        int[] shown = {R.id.squadName, R.id.squadShortName, R.id.squadCity, R.id.squadStadium, R.id.squadCapacity,
                R.id.squadFounded, R.id.squadColors, R.id.squadPresident, R.id.squadCoach, R.id.squadKitSponsor,
                R.id.squadSponsor, R.id.squadWebsite, R.id.squadPhone, R.id.squadEmail, R.id.squadAddress,
                R.id.squadLeague, R.id.squadSeason, R.id.squadNation, R.id.squadNote, R.id.squadRemark,
                R.id.squadComment, R.id.squadExtrainfo1, R.id.squadExtrainfo2, R.id.squadExtraInfo3,
                R.id.squadExtraInfo4, R.id.squadExtraInfo5, R.id.squadExtraInfo6, R.id.squadExtraInfo7,
                R.id.squadExtraInfo8, R.id.squadExtraInfo9, R.id.squadExtraInfo10, R.id.squadExtraInfo11,
                R.id.squadExtraInfo12};
        for (int k = 0; k < keys.length; k++)
            for (int w = 0; w < 3; w++)
                assertEquals(keys[k] + "." + where[w], served.getJSONObject(keys[k]).getString(where[w]), text(tab, shown[k * 3 + w]));
        // The first six entries of sm fill the top six views as c followed by p in brackets with a
        // percent sign, for example c "12" and p "30" give "12 (30%)".
        JSONArray minutes = served.getJSONArray("sm");
        int[] top = {R.id.squadTopStats1, R.id.squadTopStats2, R.id.squadTopStats3, R.id.squadTopStats4,
                R.id.squadTopStats5, R.id.squadTopStats6};
        for (int i = 0; i < top.length; i++) {
            JSONObject entry = minutes.getJSONObject(i);
            // Only six entries are read, so the served array must hold at least six.
            assertEquals(entry.getString("c") + " (" + entry.getString("p") + "%)", text(tab, top[i]));
        }
    }

    @Test
    public void transfersListPlayersInAndOutWithTheKindOfTransfer() {
        ActivitySquadra activity = open("1001", "Atletico Verbania", "102", "@AtlVerbania");
        // The transfers tab, also a LinearLayout of rows.
        LinearLayout list = swipeTo(activity, R.string.Calciomercato).findViewById(R.id.listContainer);
        waitFor(() -> list.getChildCount() > 0);

        List<List<String>> rows = new ArrayList<>();
        // Each row is flattened into its texts so the whole list can be compared in one assertion.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)));
        String bought = activity.getString(R.string.strTrasferimentoATitoloDefinitivo);
        String unknownRole = activity.getString(R.string.strRuoloSconosciuto);
        // "tout" carries no role; each row: shirt number (never sent), name, role, kind (amount)
        assertEquals(Arrays.asList(
                Arrays.asList(activity.getString(R.string.strCalciomercatoSquadraCorrente)),
                Arrays.asList("", "Tommaso Conti", activity.getString(R.string.strCalciomercatoRuoloCentrocampista), bought + " (1.5M €)"),
                Arrays.asList("", "Fabio Giordano", activity.getString(R.string.strCalciomercatoRuoloAttaccante),
                        activity.getString(R.string.strTrasferimentoInPrestito) + " (300K €)"),
                Arrays.asList(activity.getString(R.string.strCalciomercatoUltimiTrasferimenti)),
                Arrays.asList("", "Pietro Marchetti", unknownRole, bought + " (3M €)"),
                Arrays.asList("", "Gabriele Leone", unknownRole, bought + " (2.5M €)")), rows);
    }

    @Test
    public void twitterTabShowsTheTeamsTweetsOrTheEmptyViewForAnAccountWithNone() throws Exception {
        // Opens the Twitter tab of a team with an account and waits for the first tweet row.
        RecyclerView tweets = swipeTo(open("1001", "Atletico Verbania", "102", "@AtlVerbania"), R.string.Seguici)
                .findViewById(R.id.recycler_view);
        waitFor(() -> tweets.getChildCount() > 0);

        // The timeline is fetched through the same route the tab uses, so the test server must
        // answer it.
        JSONArray array = new JSONArray(read("http://api.twitter.com/1.1/statuses/user_timeline.json?screen_name=AtlVerbania&count=20"));
        List<String> served = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject user = array.getJSONObject(i).getJSONObject("user");
            // Each tweet becomes "name @screen_name|text", the form the first row's first two
            // texts are joined into below.
            served.add(user.getString("name") + " @" + user.getString("screen_name") + "|" + array.getJSONObject(i).getString("text"));
        }
        List<String> firstRow = texts(tweets.getChildAt(0));
        assertEquals("Atletico Verbania @AtlVerbania", firstRow.get(0));
        // The row must match one served tweet, not a given position.
        assertTrue(firstRow + " not in " + served, served.contains(firstRow.get(0) + "|" + firstRow.get(1)));

        // FC Matera Sassi's account never tweeted; a refresh tells when the server's answer has been applied
        ActivitySquadra quiet = open("1006", "FC Matera Sassi", "102", "@MateraSassiFC");
        View tab = swipeTo(quiet, R.string.Seguici);
        RecyclerView none = tab.findViewById(R.id.recycler_view);
        waitFor(() -> none.getAdapter() != null);
        // refreshTimeline returns the outcome of the refresh; anything other than a TimelineResult
        // is printed in the failure message.
        Object outcome = TestServer.refreshTimeline(none);

        assertTrue(String.valueOf(outcome), outcome instanceof TimelineResult);
        // After a successful empty answer the list holds no items and the empty text is visible.
        assertEquals(0, none.getAdapter().getItemCount());
        assertEquals(0, none.getChildCount());
        assertTrue(tab.findViewById(R.id.empty_text_view_twitter).isShown());
        assertEquals(quiet.getString(R.string.twitter_nessun_tweet), text(tab, R.id.empty_text_view_twitter));
    }

    @Test
    public void aStatisticWithoutItsTotalStillReadsHomeAndAway() throws Exception {
        // Parses a stats answer whose "w" object has home and away but no total.
        TeamStats stats = (TeamStats) TestServer.parse(new StatsLoadTask(null, true, ""),
                "{\"stats\":[{\"w\":{\"h\":\"3\",\"a\":\"2\"}}]}");
        // The missing total reads as null while home and away keep their values.
        assertEquals(Arrays.asList(null, "3", "2"), Arrays.asList(stats.winsTotal, stats.winsHome, stats.winsAway));
    }

    @Test
    public void pullingToRefreshWithoutATimelineStopsTheSpinner() throws Exception {
        // Waits for the Twitter tab's adapter before replacing its timeline.
        View tab = swipeTo(open("1001", "Atletico Verbania", "102", "@AtlVerbania"), R.string.Seguici);
        RecyclerView tweets = tab.findViewById(R.id.recycler_view);
        waitFor(() -> tweets.getAdapter() != null);
        // as TimelineLoadTask delivers a timeline it failed to build
        ((TwitterFeedFragment) FragmentManager.findFragment(tab)).setTimeline(null);
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipeRefreshLayout);
        // With no timeline to reload, the pull must still stop the spinner instead of leaving it
        // running.
        TestServer.pull(swipe);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aTeamTheServerDoesNotKnowShowsEachTabsEmptyMessage() {
        // as the search opens a team: no season, no account, so no Twitter tab
        ActivitySquadra activity = open("9999", "Unknown FC", null, "");
        // Each check pairs a tab's empty message view with the view that must be GONE; in the
        // squad tab that is the progress bar.
        showsOnlyTheEmptyMessage(swipeTo(activity, R.string.Squadra), R.id.faSquadraRosaEmpty, R.id.progressBar);
        showsOnlyTheEmptyMessage(swipeTo(activity, R.string.Statistiche), R.id.empty_text_view, R.id.sw_content);
        showsOnlyTheEmptyMessage(swipeTo(activity, R.string.Calciomercato), R.id.empty_text_view_calciomercato, R.id.listContainer);
    }

    /** Starts the team screen with the extras its callers (standings, favourite team, search) send. */
    private static ActivitySquadra open(String teamId, String name, String seasonId, String twitter) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ActivitySquadra.class);
        intent.putExtra("DATI_S_ID_SQUADRA", teamId);
        intent.putExtra("DATI_S_SQUADRA", name);
        intent.putExtra("DATI_S_ID_STAGIONE", seasonId);
        intent.putExtra("DATI_S_ACCOUNT_TWITTER", twitter);
        return Robolectric.buildActivity(ActivitySquadra.class, intent).setup().get();
    }

    /** Moves the pager to the tab with this title, as a swipe does, and gives that tab's view. */
    private static View swipeTo(ActivitySquadra activity, int title) {
        // Tabs are found by title because their positions depend on which tabs the extras enable.
        ViewPager pager = activity.findViewById(R.id.viewPager);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        int index = 0;
        while (index < tabs.getCount() - 1 && !tabs.getPageTitle(index).equals(activity.getString(title))) index++;
        assertEquals(activity.getString(title), tabs.getPageTitle(index));
        pager.setCurrentItem(index);
        // Idling after the page change lets the fragment create its view before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return tabs.getItem(index).getView();
    }

    private static void showsOnlyTheEmptyMessage(View tab, int empty, int content) {
        // Waits until the empty message is visible.
        waitFor(() -> tab.findViewById(empty).isShown());
        // waitFor returns quietly when its rounds run out, so the condition is asserted again.
        assertTrue(tab.findViewById(empty).isShown());
        assertEquals(View.GONE, tab.findViewById(content).getVisibility());
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    private static void waitFor(BooleanSupplier condition) {
        // Each round sleeps 25 ms for background work and moves the looper clock 25 ms so delayed
        // posts also run; 400 rounds cap the wait near 10 seconds.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt during the wait becomes a test failure.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /**
     * Collects the text of every TextView under the view, depth first in child order; views that
     * are neither TextView nor ViewGroup add nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Reads the whole answer as UTF-8 text.
     */
    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
