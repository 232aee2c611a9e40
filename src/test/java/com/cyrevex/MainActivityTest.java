package com.cyrevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyrevex.adv.ActivitySplashScreen;
import com.cyrevex.adv.AdvConfig;
import com.cyrevex.classifica.ActivityClassifica;
import com.cyrevex.data.ChampionshipRegistry;
import com.cyrevex.data.Match;
import com.cyrevex.dettaglio.ActivityDettaglio;
import com.cyrevex.fetch.BaseFragment;
import com.cyrevex.impostazioni.ImpostazioniActivity;
import com.cyrevex.impostazioni.ImpostazioniSquadraPreferitaActivity;
import com.cyrevex.impostazioni.LeagueApiConfig;
import com.cyrevex.ricerca.RicercaActivity;
import com.cyrevex.squadra.ActivitySquadra;
import com.cyrevex.twitter.TwitterActivity;
import com.cyrevex.utils.DateHelper;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The main screen as the program starts it, against the data server's replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // tall enough to lay out a whole day of matches
public class MainActivityTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /** The app's static state outlives one test in this JVM: each test starts as a new process would. */
    @Before
    public void freshProcess() {
        ChampionshipRegistry.championships.clear();
        ChampionshipRegistry.enabledChampionships.clear();
        ChampionshipRegistry.changed = false;
        LeagueApiConfig.setEtag(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()), "");
        MainActivity.searchQuery = "";
    }

    // ---- the championships and their pages ----

    @Test
    public void tabsAreTheChampionshipsOfLeaguesDo() throws Exception {
        MainActivity activity = start(new Intent());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        JSONArray leagues = server("http://api.example/soccerv2/leagues.do");

        assertEquals(leagues.length() + 1, tabs.getTabCount());
        assertEquals("Live", tabs.getTabAt(0).getText().toString());
        for (int i = 0; i < leagues.length(); i++)
            assertEquals(leagues.getJSONObject(i).getString("name"), tabs.getTabAt(i + 1).getText().toString());
    }

    @Test
    public void livePageShowsTodaysMatchesAndBadgeCountsTheLiveOnes() throws Exception {
        MainActivity activity = start(new Intent());
        JSONArray today = server("http://api.example/soccerv2/live.do?dt=" + DateHelper.formatUrlDate(new Date()));

        List<View> rows = matchRows(list(activity, 0));
        assertEquals(today.length(), rows.size());
        int live = 0;
        for (int i = 0; i < today.length(); i++) {
            JSONObject match = today.getJSONObject(i);
            String status = match.getString("sts");
            assertEquals(match.getJSONObject("ht").getString("name"), text(rows.get(i), R.id.home_text));
            String time = text(rows.get(i), R.id.time_text);
            if (status.equals("FT"))
                assertEquals("Finale", time);
            else if (status.equals("HT"))
                assertEquals("Intervallo", time);
            else if (status.equals("LIVE"))
                assertEquals(match.getInt("mnt") + "'", time);
            if (status.equals("LIVE") || status.equals("HT"))
                live++;
        }
        assertTrue(live > 0);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(live, tabs.getTabAt(0).getBadge().getNumber());
        assertTrue(tabs.getTabAt(0).getBadge().isVisible());
    }

    @Test
    public void championshipPageShowsItsSeasonFromToday() throws Exception {
        MainActivity activity = start(new Intent());
        JSONObject serieA = server("http://api.example/soccerv2/leagues.do").getJSONObject(0);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        waitUntil(() -> list(activity, 1).getAdapter() != null && list(activity, 1).getChildCount() > 0);

        Spinner seasons = activity.findViewById(R.id.tabStagione);
        assertEquals(View.VISIBLE, seasons.getVisibility());
        assertEquals(serieA.getJSONArray("seasons").getJSONObject(serieA.getJSONArray("seasons").length() - 1).getString("name"), seasons.getSelectedItem());
        // Today's round: its header, then today's matches of this championship.
        JSONArray today = server("http://api.example/soccerv2/live.do?dt=" + DateHelper.formatUrlDate(new Date()));
        List<String> todays = new ArrayList<>();
        String round = null;
        for (int i = 0; i < today.length(); i++)
            if (today.getJSONObject(i).getString("sid").equals(serieA.getString("currentSeason"))) {
                todays.add(today.getJSONObject(i).getJSONObject("ht").getString("name"));
                round = today.getJSONObject(i).getString("rnd");
            }
        RecyclerView list = list(activity, 1);
        int header = 0;
        while (header < list.getChildCount() && !texts(list.getChildAt(header)).contains("Giornata " + round))
            header++;
        List<String> shown = new ArrayList<>();
        for (int i = header + 1; i < list.getChildCount() && shown.size() < todays.size(); i++)
            if (list.getChildAt(i).findViewById(R.id.home_text) != null)
                shown.add(text(list.getChildAt(i), R.id.home_text));
        assertEquals(todays, shown);
    }

    @Test
    public void searchBoxFiltersTheRows() throws Exception {
        MainActivity activity = start(new Intent());
        int all = matchRows(list(activity, 0)).size();
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        SearchView box = (SearchView) search.getActionView();

        box.setQuery("verbania", false);
        waitUntil(() -> matchRows(list(activity, 0)).size() < all);
        List<View> rows = matchRows(list(activity, 0));
        assertEquals(1, rows.size());
        assertTrue(texts(rows.get(0)).contains("Atletico Verbania"));

        box.setQuery("", false);
        waitUntil(() -> matchRows(list(activity, 0)).size() == all);
    }

    @Test
    public void datePickerShowsAnotherDayOnTheLivePageUntilBack() throws Exception {
        MainActivity activity = start(new Intent());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DAY_OF_MONTH, -7);
        JSONArray thatDay = server("http://api.example/soccerv2/live.do?dt=" + DateHelper.formatUrlDate(weekAgo.getTime()));
        assertTrue(thatDay.length() > 0);

        activity.findViewById(R.id.addMatch).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(weekAgo.get(Calendar.YEAR), weekAgo.get(Calendar.MONTH), weekAgo.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> matchRows(list(activity, 0)).size() == thatDay.length()
                && text(matchRows(list(activity, 0)).get(0), R.id.home_text).equals(name(thatDay, 0)));
        assertEquals(DateHelper.format(weekAgo.getTime()), tabs.getTabAt(0).getText().toString());

        activity.onBackPressed();
        assertEquals("Live", tabs.getTabAt(0).getText().toString());
        JSONArray today = server("http://api.example/soccerv2/live.do?dt=" + DateHelper.formatUrlDate(new Date()));
        waitUntil(() -> text(matchRows(list(activity, 0)).get(0), R.id.home_text).equals(name(today, 0)));
    }

    @Test
    public void pageComingBackKeepsOneRefreshReceiver() throws Exception {
        MainActivity activity = start(new Intent());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(2, false); // page 0's view goes, its fragment stays
        idle();
        int receivers = refreshReceivers(activity);
        pager.setCurrentItem(0, false);
        waitUntil(() -> list(activity, 0) != null);
        assertEquals(receivers, refreshReceivers(activity));
    }

    // ---- what the screen opens ----

    @Test
    public void fabMenuOpensStandingsAndScorersOfTheChampionshipPageOnly() throws Exception {
        MainActivity activity = start(new Intent());
        activity.findViewById(R.id.showOptions).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.resetFilters).getVisibility());
        activity.findViewById(R.id.showOptions).performClick();

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        for (int option : new int[]{R.id.resetFilters, R.id.refreshData}) {
            activity.findViewById(R.id.showOptions).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(option).getVisibility());
            activity.findViewById(option).performClick();
            Intent started = started(ActivityClassifica.class);
            assertEquals("102", started.getStringExtra("DATI_S_ID_STAGIONE"));
            assertEquals("Serie A", started.getStringExtra("DATI_S_LEGA"));
            assertEquals(option == R.id.resetFilters ? 1 : 2, started.getIntExtra("DATI_I_TIPO_STATISTICA", 0));
        }
    }

    @Test
    public void drawerItemsStartTheirScreens() throws Exception {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication()); // the manifest's FirebaseInitProvider's work; Robolectric starts no providers
        MainActivity activity = start(new Intent());
        NavigationView drawer = activity.findViewById(R.id.nav_view);

        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertNotNull(started(ImpostazioniActivity.class));
        drawer.getMenu().performIdentifierAction(R.id.nav_search, 0);
        assertNotNull(started(RicercaActivity.class));
        drawer.getMenu().performIdentifierAction(R.id.nav_squadra_preferita, 0); // no favourite team yet
        assertNotNull(started(ImpostazioniSquadraPreferitaActivity.class));
        drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
        drawer.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("market://details?id=com.cyrevex", shadowOf(activity).getNextStartedActivity().getDataString());
        drawer.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        drawer.getMenu().performIdentifierAction(R.id.nav_close, 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void favouriteTeamIsHighlightedAndOpensFromTheDrawer() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_ext_idsquadrapreferita", "1001").putString("pref_ext_nomesquadrapreferita", "Atletico Verbania")
                .putString("pref_ext_idlegapreferito", "1").apply();
        MainActivity activity = start(new Intent());
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertEquals("Atletico Verbania", drawer.getMenu().findItem(R.id.nav_squadra_preferita).getTitle().toString());
        for (View row : matchRows(list(activity, 0))) // the highlight is a plain colour, other rows a pressed/normal selector
            assertEquals(texts(row).contains("Atletico Verbania"), !(row.getBackground() instanceof StateListDrawable));

        drawer.getMenu().performIdentifierAction(R.id.nav_squadra_preferita, 0);
        Intent team = started(ActivitySquadra.class);
        assertEquals("1001", team.getStringExtra("DATI_S_ID_SQUADRA"));
        assertEquals("Atletico Verbania", team.getStringExtra("DATI_S_SQUADRA"));
        assertEquals("102", team.getStringExtra("DATI_S_ID_STAGIONE"));
        assertEquals("@AtlVerbania", team.getStringExtra("DATI_S_ACCOUNT_TWITTER"));
    }

    @Test
    public void optionsMenuChoosesACountryAndOpensTheChampionshipTweets() throws Exception {
        MainActivity activity = start(new Intent());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ViewPager pager = activity.findViewById(R.id.viewpager);

        toolbar.getMenu().performIdentifierAction(R.id.action_language, 0);
        AlertDialog flags = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, flags.getListView().getAdapter().getCount()); // one country, 41
        assertEquals("Serie A, Serie B", flags.getListView().getAdapter().getItem(0));
        flags.getListView().performItemClick(null, 0, 0);
        assertEquals(1, pager.getCurrentItem());

        toolbar.getMenu().performIdentifierAction(R.id.action_fllux, 0);
        Intent tweets = started(TwitterActivity.class);
        assertEquals("serie-a-news", tweets.getStringExtra("DATI_ACCOUNT_TWITTER"));
        assertEquals("Serie A", tweets.getStringExtra("DATI_NOME_FLUSSO"));
    }

    @Test
    public void rowTapOpensTheMatchDetail() throws Exception {
        MainActivity activity = start(new Intent());
        View row = matchRows(list(activity, 0)).get(0);
        row.performClick();

        Match match = (Match) started(ActivityDettaglio.class).getSerializableExtra("dati_dettaglio");
        assertEquals(text(row, R.id.home_text), match.homeStanding.name);
        assertEquals(server("http://api.example/soccerv2/live.do?dt=" + DateHelper.formatUrlDate(new Date())).getJSONObject(0).getString("id"), match.score);
    }

    @Test
    public void pushLaunchIntentsOpenTheDetailOrTheTweets() throws Exception {
        Intent goal = new Intent().putExtra("type", "live").putExtra("evt", "GOAL").putExtra("idp", "102020").putExtra("ids", "102")
                .putExtra("sqcid", "1006").putExtra("sqc", "FC Matera Sassi").putExtra("sqtid", "1004").putExtra("sqt", "AC Fermo");
        Robolectric.buildActivity(MainActivity.class, goal).setup();
        Match match = (Match) started(ActivityDettaglio.class).getSerializableExtra("dati_dettaglio");
        assertEquals("102020", match.score);
        assertEquals("102", match.homeId);
        assertEquals("FC Matera Sassi", match.homeStanding.name);
        assertEquals("1004", match.awayStanding.id);

        Intent tweet = new Intent().putExtra("type", "text").putExtra("nsq", "Serie B").putExtra("acc", "@SerieBNews").putExtra("text", "Gol!");
        Robolectric.buildActivity(MainActivity.class, tweet).setup();
        Intent started = started(TwitterActivity.class);
        assertEquals("Serie B", started.getStringExtra("DATI_NOME_FLUSSO"));
        assertEquals("@SerieBNews", started.getStringExtra("DATI_ACCOUNT_TWITTER"));
    }

    @Test
    public void advConfigShowsTheCustomBannerAndKeepsTheSplashForTheNextStart() throws Exception {
        MainActivity activity = start(new Intent());
        View banner = activity.findViewById(R.id.custom_banner);
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        assertEquals("http://backend.example/soccerv2/promo.html", shadowOf(activity).getNextStartedActivity().getDataString());

        File splash = new File(activity.getCacheDir(), AdvConfig.SplashAdvImage.IMAGE_FILE_NAME);
        assertTrue(splash.length() > 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent shown = started(ActivitySplashScreen.class);
        assertEquals(splash.getPath(), shown.getStringExtra("dati_nome_img"));
        ActivitySplashScreen splashScreen = Robolectric.buildActivity(ActivitySplashScreen.class, shown).setup().get();
        assertNotNull(((ImageView) splashScreen.findViewById(R.id.splash_image)).getDrawable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splashScreen.isFinishing());
    }

    // ---- no answer ----

    @Test
    public void unreachableServerShowsTheErrorAndRetryLoads() throws Exception {
        System.setProperty("http.proxyPort", "1"); // nothing listens there
        MainActivity activity;
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View error = activity.findViewById(R.id.error);
            waitUntil(() -> error.getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(Integer.getInteger("stub.port", 18080)));
        }
        activity.findViewById(R.id.riprovaDownload).performClick();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        waitUntil(() -> tabs.getTabCount() > 1);
        assertEquals(View.GONE, activity.findViewById(R.id.error).getVisibility());
    }

    @Test
    public void loadReportedWithoutAListShowsTheErrorAndRetryLoads() throws Exception {
        MainActivity activity = start(new Intent());
        activity.onCampionatiLoaded(null);
        View error = activity.findViewById(R.id.error);
        assertEquals(View.VISIBLE, error.getVisibility());
        activity.findViewById(R.id.riprovaDownload).performClick();
        waitUntil(() -> error.getVisibility() == View.GONE && list(activity, 0) != null);
    }

    @Test
    public void unreachableServerShowsWhatTheLastStartSaved() throws Exception {
        MainActivity online = start(new Intent());
        waitUntil(() -> list(online, 1) != null && list(online, 1).getChildCount() > 0);
        List<String> shown = texts(list(online, 0));
        freshProcess();
        System.setProperty("http.proxyPort", "1");
        try {
            MainActivity offline = start(new Intent());
            assertEquals(3, ((TabLayout) offline.findViewById(R.id.tabs)).getTabCount());
            assertEquals(shown, texts(list(offline, 0)));
            ((ViewPager) offline.findViewById(R.id.viewpager)).setCurrentItem(1);
            waitUntil(() -> list(offline, 1).getChildCount() > 0);
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(Integer.getInteger("stub.port", 18080)));
        }
    }

    // ---- helpers ----

    /** Starts the screen and waits until the live page shows its list. */
    private static MainActivity start(Intent intent) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(() -> list(activity, 0) != null && list(activity, 0).getAdapter() != null && list(activity, 0).getChildCount() > 0);
        return activity;
    }

    /** The last activity of that class started so far (activities started by others are skipped). */
    private static Intent started(Class<?> screen) {
        Intent found = null;
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (found == null && intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName()))
                found = intent;
        assertNotNull(screen.getSimpleName() + " not started", found);
        return found;
    }

    private static RecyclerView list(MainActivity activity, int page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment.getArguments() != null && fragment.getArguments().getInt(BaseFragment.argPosition, -1) == page && fragment.getView() != null)
                return fragment.getView().findViewById(R.id.lista_partite_live);
        return null;
    }

    /** The laid-out rows that show a match (headers aside). */
    private static List<View> matchRows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.home_text) != null)
                rows.add(list.getChildAt(i));
        return rows;
    }

    private static String name(JSONArray matches, int index) throws RuntimeException {
        try {
            return matches.getJSONObject(index).getJSONObject("ht").getString("name");
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown())
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** The server's own answer, for comparison (through the same proxy settings as the app). */
    private static JSONArray server(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The receivers of TAG_REFRESH that LocalBroadcastManager holds. */
    private static int refreshReceivers(MainActivity activity) throws Exception {
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        return ((Map<?, List<?>>) actions.get(LocalBroadcastManager.getInstance(activity))).get("TAG_REFRESH").size();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25)); // the clock moves as the time does
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
