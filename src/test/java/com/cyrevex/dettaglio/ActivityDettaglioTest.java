/*
 * Drives the match screen under Robolectric against the local TestServer and checks each tab
 * against the JSON that the same endpoints serve. Every screen test goes through open(), which
 * finds the match's row in results.do for season 102, fills a Match the way the fixtures list
 * does, and starts the activity with it. page() and find() then look up views inside whichever
 * pager pages are attached, using waitFor because loads finish asynchronously. The live match can
 * change between requests, so its header is compared with a reading taken before the screen loads
 * and one taken after. Some tests skip the screen and parse the served JSON directly through the
 * tasks and loaders.
 */
package com.cyrevex.dettaglio;

import static com.cyrevex.TestServer.get;
import static com.cyrevex.TestServer.parse;
import static com.cyrevex.TestServer.teamName;
import static com.cyrevex.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.cyrevex.R;
import com.cyrevex.TestServer;
import com.cyrevex.classifica.ActivityClassifica;
import com.cyrevex.data.Championship;
import com.cyrevex.data.ChampionshipRegistry;
import com.cyrevex.data.DetailedMatch;
import com.cyrevex.data.Match;
import com.cyrevex.data.MatchTeamStats;
import com.cyrevex.fetch.FixturesFragment;
import com.cyrevex.fetch.FixturesLoader;
import com.cyrevex.squadra.ActivitySquadra;
import com.cyrevex.utils.DateHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/** The match screen, opened as a row of the fixtures list opens it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDettaglioTest {

    /**
     * Match ids that appear in the results.do list for season 102; open() looks each one up there.
     */
    private static final String LIVE = "102020", FINISHED = "102018", NOT_STARTED = "102021";

    @BeforeClass
    public static void startServer() {
        // Started once for the class; every get() and every screen load in these tests reads from
        // it.
        TestServer.start();
    }

    @Test
    public void liveMatchShowsHeaderWeatherAndTvStations() throws Exception {
        // Read before the screen loads, so that assertServed can accept either this reading or the
        // later one.
        JSONObject before = new JSONObject(get("match.do?mid=" + LIVE));
        ActivityDettaglio activity = open(LIVE);
        View screen = activity.getWindow().getDecorView();
        ViewGroup overview = page(activity, R.id.container);
        // Waiting for a lineup player name shows that the overview page has been filled, not just
        // inflated.
        waitFor(() -> overview.findViewById(R.id.lineupPlayerName) != null);

        JSONObject served = new JSONObject(get("match.do?mid=" + LIVE));
        assertEquals(served.getJSONObject("ht").getString("name"), text(screen, R.id.text_home_team));
        assertEquals(served.getJSONObject("at").getString("name"), text(screen, R.id.text_away_team));
        assertServed(text(screen, R.id.text_home_score), before, served, "hsc", "");
        assertServed(text(screen, R.id.text_away_score), before, served, "asc", "");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_match_minute).getVisibility());
        // The minute carries a trailing apostrophe: a served mnt of 63 is shown as 63'.
        assertServed(text(screen, R.id.text_match_minute), before, served, "mnt", "'");
        // The league slot shows the spectators label, a colon and the served spt value.
        assertEquals(string(R.string.sa_spett) + ": " + served.getString("spt"), text(screen, R.id.text_league));

        JSONObject weather = served.getJSONObject("wth");
        Context context = ApplicationProvider.getApplicationContext();
        // The weather text is a string resource named after cds with spaces turned into
        // underscores, so a condition such as partly cloudy looks up partly_cloudy.
        int condition = context.getResources().getIdentifier(weather.getString("cds").replace(' ', '_'), "string", context.getPackageName());
        assertEquals(string(condition), text(overview, R.id.weatherDetails));
        assertEquals(weather.getJSONObject("temp").getString("temp") + " °C", text(overview, R.id.temperatureDetails));
        assertEquals(weather.getJSONObject("wind").getString("deg"), text(overview, R.id.windDegreesDetails));

        // Stations may sit at any depth of the overview, so all texts are gathered and only their
        // presence is checked, not their order.
        List<String> texts = texts(overview);
        JSONArray stations = new JSONArray(get("tvstations.do?mid=" + LIVE));
        for (int i = 0; i < stations.length(); i++)
            assertTrue(texts.toString(), texts.contains(stations.getJSONObject(i).getString("tvs")));
    }

    @Test
    public void finishedMatchListsItsEventsUnderTheFirstHalfHeader() throws Exception {
        ActivityDettaglio activity = open(FINISHED);
        ViewGroup overview = page(activity, R.id.container);
        // The weather card is awaited as the sign that the overview rows are built.
        waitFor(() -> overview.findViewById(R.id.weatherCard) != null);

        JSONObject served = new JSONObject(get("match.do?mid=" + FINISHED));
        // For this match the status line must read the suspended-match string.
        assertEquals(string(R.string.sa_partita_sospesa), text(activity.getWindow().getDecorView(), R.id.text_status));
        JSONArray events = served.getJSONArray("events");
        int secondHalf = 0;
        // Rows list second-half events first, then the first-half header, then first-half events,
        // so an event at minute 45 or earlier sits one row below its index. With events at 70, 60
        // and 30, the header is child 2 and the event at 30 is child 3.
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            // An event names its player under pna or, when that key is absent, under pinna.
            String name = event.has("pna") ? event.getString("pna") : event.getString("pinna");
            assertEquals(name, text(overview.getChildAt(i + (event.getInt("min") <= 45 ? 1 : 0)), R.id.playerDetail));
            if (event.getInt("min") > 45)
                secondHalf++;
        }
        View header = overview.getChildAt(secondHalf);
        assertEquals(string(R.string.first_half), text(header, R.id.playerDetail));
        // The header's second text holds the served half-time score hts.
        assertEquals(served.getString("hts"), text(header, R.id.assistName));
    }

    @Test
    public void aNullWeatherFieldLosesNoMoreThanTheWeather() throws Exception {
        // Each round fetches a fresh copy, so only one weather field is null at a time.
        for (int i = 0; i < 2; i++) {
            // A null humidity, then a null temperature inside "temp"
            JSONObject served = new JSONObject(get("match.do?mid=" + FINISHED)), weather = served.getJSONObject("wth");
            (i == 0 ? weather : weather.getJSONObject("temp")).put(i == 0 ? "hum" : "temp", JSONObject.NULL);
            // Parsing must still fill the rest: the away name and every event survive the null
            // field.
            DetailedMatch match = (DetailedMatch) parse(new MatchDetailTask(null, true, ""), served.toString(), 1);
            assertEquals(served.getJSONObject("at").getString("name"), match.awayStanding.name);
            assertEquals(served.getJSONArray("events").length(), match.events.size());
        }
    }

    @Test
    public void shootoutGoalsStayOutOfTheScore() throws Exception {
        // A 4-3 shootout on a FT_PEN match. The regular score stays in awayLogoUrl and league from
        // hsc and asc, and the shootout goes to time, so a served 1 and 1 reads back as 1-1 4-3.
        JSONObject served = new JSONObject(get("match.do?mid=" + FINISHED)).put("sts", "FT_PEN").put("hscp", 4).put("ascp", 3);
        DetailedMatch match = (DetailedMatch) parse(new MatchDetailTask(null, true, ""), served.toString(), 1);
        assertEquals(served.getInt("hsc") + "-" + served.getInt("asc") + " 4-3", match.awayLogoUrl + "-" + match.league + " " + match.time);
        // the head-to-head list, with a registry that knows the championship but none of its seasons,
        // and the fixtures list
        JSONObject h2h = new JSONObject(get("head2headnew.do?t1id=1004&t2id=1003"));
        // The championship takes its id from the lid of the first head-to-head result and gets an
        // empty seasons map.
        Championship known = new Championship(0, h2h.getJSONArray("results").getJSONObject(0).getString("lid"), "", "", "41", false);
        known.seasons = new TreeMap<>();
        // Replaces the shared static list outright; HeadToHeadAndLineupsTest clears it again
        // before each of its tests.
        ChampionshipRegistry.championships = new ArrayList<>(Arrays.asList(known));
        Object[][] lists = {{new MatchResultsTask(null, true, ""), h2h},
                {new FixturesLoader(new FixturesFragment(), true), new JSONObject(get("results.do?sid=102"))}};
        for (Object[] list : lists) {
            // The shootout goals are put into the JSONObject held in lists before its text is
            // taken below, so the parsed text carries hscp and ascp.
            JSONObject first = ((JSONObject) list[1]).getJSONArray("results").getJSONObject(0).put("hscp", 4).put("ascp", 3);
            Match row = null;
            // Rows are matched on score, which holds the match id, just as open() sets it.
            for (Object shown : (List<?>) parse(list[0], list[1].toString()))
                if (first.getString("id").equals(((Match) shown).score))
                    row = (Match) shown;
            // Even with hscp and ascp present, each list's row shows only the regular hsc-asc
            // score.
            assertEquals(first.getInt("hsc") + "-" + first.getInt("asc"), row.awayLogoUrl + "-" + row.league);
        }
    }

    @Test
    public void commentsTabListsTheComments() throws Exception {
        ActivityDettaglio activity = open(FINISHED);
        ViewPager pager = activity.findViewById(R.id.container);
        // Selecting tab 2, the comments page, makes the pager attach it so that page() can find
        // ll_eventi.
        pager.setCurrentItem(2);
        assertEquals(string(R.string.tab_events), pager.getAdapter().getPageTitle(2));
        ViewGroup comments = page(activity, R.id.ll_eventi);
        waitFor(() -> comments.getChildCount() > 0);

        JSONArray served = new JSONArray(get("comments.do?mid=" + FINISHED));
        assertEquals(served.length(), comments.getChildCount());
        for (int i = 0; i < served.length(); i++) {
            JSONObject comment = served.getJSONObject(i);
            View row = comments.getChildAt(i);
            assertEquals(comment.getString("cmt"), text(row, R.id.tv_fonte));
            assertEquals(comment.getInt("mnt") + "'", text(row, R.id.tv_minuto));
            // A goal takes the silent notification icon and an important comment the plain one.
            // Goal wins when both are set, and other comments get no icon check.
            int icon = comment.getBoolean("goal") ? R.drawable.ic_notification_silent
                    : comment.getBoolean("imp") ? R.drawable.ic_notification : 0;
            if (icon != 0)
                assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.iv_evento)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void statisticsTabShowsBothTeamsFigures() throws Exception {
        ActivityDettaglio activity = open(FINISHED);
        ViewPager pager = activity.findViewById(R.id.container);
        pager.setCurrentItem(3);
        assertEquals(string(R.string.tab_stats), pager.getAdapter().getPageTitle(3));
        ViewGroup stats = page(activity, R.id.statsContainer);
        // Possession reading anything other than 0 marks that the served statistics are shown.
        waitFor(() -> !text(stats, R.id.team1StatsPossession).equals("0"));

        JSONObject served = new JSONObject(get("stats.do?mid=" + FINISHED));
        JSONObject home = served.getJSONObject("hsts"), away = served.getJSONObject("asts");
        // Possession carries a percent sign; the other figures go through figure().
        assertEquals(home.getInt("poss") + "%", text(stats, R.id.team1StatsPossession));
        assertEquals(away.getInt("poss") + "%", text(stats, R.id.team2StatsPossession));
        int[][] rows = {{R.id.team1StatsShotGoal, R.id.team2StatsShotGoal}, {R.id.team1StatsShotOut, R.id.team2StatsShotOut},
                {R.id.team1StatsPassTotal, R.id.team2StatsPassTotal}, {R.id.team1StatsPassCorrect, R.id.team2StatsPassCorrect},
                {R.id.team1StatsCornerKick, R.id.team2StatsCornerKick}};
        // Keys pair by index with the rows above: shots on target, shots off target, total passes,
        // accurate passes, corners.
        String[] keys = {"shontg", "shoftg", "passt", "passa", "crn"};
        for (int k = 0; k < keys.length; k++) {
            assertEquals(keys[k], figure(home.getInt(keys[k])), text(stats, rows[k][0]));
            assertEquals(keys[k], figure(away.getInt(keys[k])), text(stats, rows[k][1]));
        }
    }

    @Test
    public void notStartedMatchHasNoStatistics() throws Exception {
        ActivityDettaglio activity = open(NOT_STARTED);
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(3);
        // On tab 3, a match that has not started shows only the no-statistics container.
        View noStats = page(activity, R.id.noStatsContainer);
        waitFor(() -> noStats.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page(activity, R.id.statsContainer).getVisibility());

        // A refresh that brings both sides shows the table again
        MatchTeamStats stats = new MatchTeamStats();
        // Both sides share one ShotStats instance; having both set is what this refresh supplies.
        stats.team1 = stats.team2 = new MatchTeamStats.ShotStats();
        // The fragment is taken from the adapter and fed directly, with no server call.
        ViewPager pager = activity.findViewById(R.id.container);
        ((MatchStatsFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(3)).showStats(stats);
        assertEquals(View.VISIBLE, page(activity, R.id.statsContainer).getVisibility());
        assertEquals(View.GONE, noStats.getVisibility());
    }

    @Test
    public void pullingTheStatisticsOfAMatchWithoutIdStopsTheIndicator() throws Exception {
        Match match = new Match();
        // A match with no id, so the statistics request has nothing to ask for.
        match.score = null;
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ActivityDettaglio.class).putExtra("dati_dettaglio", match);
        ViewPager pager = Robolectric.buildActivity(ActivityDettaglio.class, intent).setup().get().findViewById(R.id.container);
        pager.setCurrentItem(3);
        // Idling the main looper lets the pager attach tab 3's fragment before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The statistics fragment's root view is the SwipeRefreshLayout.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView();
        // pull triggers the refresh as a swipe would; the indicator must be off afterwards.
        TestServer.pull(swipe);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void tappingATeamOpensItsTeamScreen() throws Exception {
        ActivityDettaglio activity = open(FINISHED);
        ViewGroup overview = page(activity, R.id.container);
        waitFor(() -> overview.getChildCount() > 0);

        JSONObject away = new JSONObject(get("match.do?mid=" + FINISHED)).getJSONObject("at");
        activity.findViewById(R.id.text_away_team).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySquadra.class.getName(), started.getComponent().getClassName());
        // Team id and name come from open(), which copies atid and looks up the season's team
        // name. The season id 102 comes from the row's sid, held in homeId.
        assertEquals(away.getString("id"), started.getStringExtra("DATI_S_ID_SQUADRA"));
        assertEquals(away.getString("name"), started.getStringExtra("DATI_S_SQUADRA"));
        assertEquals("102", started.getStringExtra("DATI_S_ID_STAGIONE"));
        // Only the presence of the account extra is checked, not its value.
        assertTrue(started.hasExtra("DATI_S_ACCOUNT_TWITTER"));
    }

    @Test
    public void panelRowsOpenTheStandingsAndCloseThePanel() throws Exception {
        ActivityDettaglio activity = open(FINISHED);
        int[] rows = {R.id.row_ranking_button, R.id.row_stats_button};
        // Type 1 is the ranking row and type 2 the statistics row; each pass first reopens the
        // panel with the floating button.
        for (int type = 1; type <= 2; type++) {
            activity.findViewById(R.id.fab).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_detail_panel).getVisibility());
            activity.findViewById(rows[type - 1]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(ActivityClassifica.class.getName(), started.getComponent().getClassName());
            assertEquals("102", started.getStringExtra("DATI_S_ID_STAGIONE"));
            // This is the league name that open() puts in liveClock.
            assertEquals("Serie A", started.getStringExtra("DATI_S_LEGA"));
            assertEquals(type, started.getIntExtra("DATI_I_TIPO_STATISTICA", 0));
            // The panel's closing is awaited rather than checked at once.
            waitFor(() -> activity.findViewById(R.id.layout_detail_panel).getVisibility() == View.GONE);
        }
    }

    @Test
    public void tabsComeBackWhenTheirHostIsDetachedAndAttachedAgain() throws Exception {
        ActivityDettaglio activity = open(FINISHED);
        page(activity, R.id.weatherCard);
        // showAgain detaches and reattaches the fragment tagged PAGER_DETTAGLIO; the overview must
        // come back with its weather card.
        TestServer.showAgain(activity, "PAGER_DETTAGLIO");
        page(activity, R.id.weatherCard);
    }

    /** The match as the fixtures list fills it from its results.do row (fetch/FixturesLoader). */
    static ActivityDettaglio open(String id) throws Exception {
        // The season's results and its team names come from the same results.do reply.
        JSONObject season = new JSONObject(get("results.do?sid=102"));
        JSONArray results = season.getJSONArray("results");
        Match match = new Match();
        // If no row has this id, the Match goes to the activity unfilled.
        for (int i = 0; i < results.length(); i++) {
            JSONObject row = results.getJSONObject(i);
            if (!row.getString("id").equals(id))
                continue;
            // score holds the match id. The other fields take what the fixtures list puts in them:
            // the round in statusText, the season id sid in homeId, and lid in awayTeam.
            match.score = id;
            match.statusText = row.getString("rnd");
            match.homeId = row.getString("sid");
            match.awayTeam = row.getString("lid");
            match.liveClock = "Serie A";
            match.setStatusFromText(row.getString("sts"));
            match.homeStanding.id = "" + row.getInt("htid");
            match.homeStanding.name = teamName(season, row.getInt("htid"));
            match.awayStanding.id = "" + row.getInt("atid");
            match.awayStanding.name = teamName(season, row.getInt("atid"));
            // Codes 0, 5, 9 and 10 are NS, POSTP, TBA and CANCL in DataLayerTest's mapping. Such
            // matches get empty score fields instead of hsc and asc.
            boolean blank = match.statusCode == 0 || match.statusCode == 5 || match.statusCode == 9 || match.statusCode == 10;
            match.awayLogoUrl = blank ? "" : "" + row.getInt("hsc");
            match.league = blank ? "" : "" + row.getInt("asc");
            match.referee = row.getString("agg");
            match.homeLogoUrl = "" + row.getInt("mnt");
            match.stadium = row.getString("tvit");
            // Date and time are joined with a space into the form that DateHelper.parseDate reads.
            match.date = DateHelper.parseDate(row.getString("stdt") + " " + row.getString("sttm"));
        }
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ActivityDettaglio.class);
        intent.putExtra("dati_dettaglio", match);
        ActivityDettaglio activity = Robolectric.buildActivity(ActivityDettaglio.class, intent).setup().get();
        // Runs what the activity posted during setup, so its first loads start before the test
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The view with this id inside one of the pager's pages. */
    private static <T extends View> T page(ActivityDettaglio activity, int id) {
        ViewPager pager = activity.findViewById(R.id.container);
        // Waits until an attached page holds the id, then searches again to return it.
        waitFor(() -> find(pager, id) != null);
        return find(pager, id);
    }

    private static <T extends View> T find(ViewPager pager, int id) {
        // Only pages the pager has attached are its children, so a tab not yet selected gives
        // null.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).findViewById(id) != null)
                return pager.getChildAt(i).findViewById(id);
        return null;
    }

    /** The live match goes on while the screen loads: it shows what the server said before or after. */
    private static void assertServed(String shown, JSONObject before, JSONObject after, String key, String suffix) throws Exception {
        // With mnt 63 before and 64 after, 63' and 64' both pass and anything else fails.
        String first = before.getInt(key) + suffix, last = after.getInt(key) + suffix;
        assertTrue(key + " " + shown, shown.equals(first) || shown.equals(last));
    }

    private static String figure(int value) {
        // Zero and negative counts both show as 0, so -1 gives 0.
        return value > 0 ? "" + value : "0";
    }

    private static String string(int id) {
        return ApplicationProvider.getApplicationContext().getString(id);
    }

    private static String text(View parent, int id) {
        // A missing id fails the test with a NullPointerException instead of returning an empty
        // text.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View view) {
        // Depth first: a view's own text comes before any text nested inside it, and each group is
        // walked fully before its next sibling.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
