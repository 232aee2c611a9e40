/*
 * Opens the team screen under Robolectric with the extras its callers send, and checks the info
 * card, the matches tab, refilling after the screen is shown again and the favourite-team menu.
 * open() builds the activity through setup(), waitFor() runs the main looper until a view shows
 * loaded data, and read() fetches the server's raw JSON so expected values come from the same
 * answer the screen showed. Two tests hand parsed data straight to the info fragment through
 * TestServer.parse instead of waiting for a request. Which team is the favourite is read from
 * default shared preferences, so that value is written before the activity opens.
 */
package com.cyrevex.squadra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.cyrevex.R;
import com.cyrevex.TestServer;
import com.cyrevex.data.Match;
import com.cyrevex.dettaglio.ActivityDettaglio;
import com.cyrevex.impostazioni.LeagueApiConfig;
import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The team screen, opened as a standings row, the search or the drawer's favourite team open it. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySquadraTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void infoCardShowsTheTeamAndTheMenuStaysHiddenForAnotherTeam() throws Exception {
        // Season "102" and an empty Twitter account, as a standings row opens the team.
        ActivitySquadra activity = open("1001", "Atletico Verbania", "102", "");
        TextView name = activity.findViewById(R.id.faSquadraInfoTxtName);
        // The name view is blank until the info answer has been applied, so text in it marks the
        // card as filled.
        waitFor(() -> name.getText().length() > 0);

        // teamUrl has an [ID_SQUADRA] placeholder; the answer is fetched again to get the values
        // the card should show.
        JSONObject served = new JSONObject(read(LeagueApiConfig.teamUrl.replace("[ID_SQUADRA]", "1001")));
        JSONObject venue = served.getJSONObject("vnu");
        assertEquals("Atletico Verbania", name.getText().toString());
        assertEquals(served.getString("coach"), text(activity, R.id.faSquadraInfoTxtTrainer));
        assertEquals("Verbania", text(activity, R.id.faSquadraInfoTxtCity));
        // Capacity comes from vnu.sts, the venue object of the answer.
        assertEquals(venue.getString("sts"), text(activity, R.id.faSquadraInfoTxtCapacity));
        assertEquals(served.getString("fou"), text(activity, R.id.faSquadraInfoTxtYear));
        // The surface is shown as a localized string, not as the raw value from the answer.
        assertEquals(activity.getString(R.string.ErbaNaturale), text(activity, R.id.faSquadraInfoTxtSurface));
        assertEquals("Stadio del Lago", text(activity, R.id.faSquadraInfoTxtStadium));
        assertEquals("Via Lungolago 4", text(activity, R.id.faSquadraInfoTxtAddress));
        // The budget view holds the country name taken from country.name.
        assertEquals(served.getJSONObject("country").getString("name"), text(activity, R.id.faSquadraInfoTxtBudget));
        // no data for sponsor and email; no Twitter tab hides the president
        assertEquals(activity.getString(R.string.NonDisponibile), text(activity, R.id.faSquadraInfoTxtEmail));
        // With an empty Twitter account the president row is hidden rather than filled.
        assertEquals(View.GONE, activity.findViewById(R.id.faSquadraInfoTxtPresident).getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.faSquadraInfoImgLogo)).getDrawable());

        // menu() idles the looper first so the toolbar menu has been prepared.
        Menu menu = menu(activity);
        // Team 1001 is not the favourite here, so the calendar and both push items stay hidden.
        assertFalse(menu.findItem(R.id.action_calendar).isVisible());
        assertFalse(menu.findItem(R.id.action_push_on).isVisible());
        assertFalse(menu.findItem(R.id.action_push_off).isVisible());
    }

    @Test
    public void aTeamWithAnEmptyInfoAnswerStillFillsTheCard() {
        // Olympique Arles, as the search opens it: no coach, venue, season or account in its answer
        ActivitySquadra activity = open("9002", "Olympique Arles", null, "");
        TextView surface = activity.findViewById(R.id.faSquadraInfoTxtSurface);
        // The surface view stays empty until the answer is shown, so it serves as the signal here.
        waitFor(() -> surface.getText().length() > 0);

        String unknown = activity.getString(R.string.NonDisponibile);
        assertEquals("Olympique Arles", text(activity, R.id.faSquadraInfoTxtName));
        // Missing fields in the answer show the not-available text.
        assertEquals(unknown, text(activity, R.id.faSquadraInfoTxtTrainer));
        assertEquals(unknown, text(activity, R.id.faSquadraInfoTxtStadium));
        assertEquals(unknown, text(activity, R.id.faSquadraInfoTxtAddress));
        assertEquals(unknown, text(activity, R.id.faSquadraInfoTxtSponsor));
        // Capacity and year stay blank instead of showing the not-available text.
        assertEquals("", text(activity, R.id.faSquadraInfoTxtCapacity));
        // The country is shown through a localized string resource.
        assertEquals(activity.getString(R.string.france), text(activity, R.id.faSquadraInfoTxtBudget));
        assertEquals("", text(activity, R.id.faSquadraInfoTxtYear));
        // An answer without these fields does not raise the error view.
        assertEquals(View.GONE, activity.findViewById(R.id.faSquadraInfoError).getVisibility());
    }

    @Test
    public void aVenueWithoutCityOrSurfaceStillShowsItsOtherFields() throws Exception {
        ActivitySquadra activity = open("1001", "Atletico Verbania", "102", "");
        TextView name = activity.findViewById(R.id.faSquadraInfoTxtName);
        waitFor(() -> name.getText().length() > 0);
        // TestServer.parse runs TeamInfoTask's parsing on hand-written JSON whose venue has no
        // city and no surface; the result is handed to the info fragment, page 0 of the pager.
        TeamInfo info = (TeamInfo) TestServer.parse(new TeamInfoTask(null, true, ""),
                "{\"name\":\"Lago FC\",\"vnu\":{\"id\":\"7\",\"name\":\"Stadio Riva\",\"addr\":\"Via Riva 2\",\"sts\":\"900\"}}");
        ((TeamInfoFragment) ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter()).getItem(0)).showTeamInfo(info);

        assertEquals("Via Riva 2", text(activity, R.id.faSquadraInfoTxtAddress));
        assertEquals("900", text(activity, R.id.faSquadraInfoTxtCapacity));
        // Only the missing surface falls back to the not-available text; address and capacity
        // above come through.
        assertEquals(activity.getString(R.string.NonDisponibile), text(activity, R.id.faSquadraInfoTxtSurface));
    }

    @Test
    public void tabsAreFilledAgainWhenTheScreenIsShownAgain() {
        ActivitySquadra activity = open("1001", "Atletico Verbania", "102", "");
        // showAgain uses the pager's tag "PAGER_SQUADRA" to show the screen again.
        TestServer.showAgain(activity, "PAGER_SQUADRA");
        // The null check covers the moment the tab views are rebuilt and the name view is not yet
        // attached.
        waitFor(() -> activity.findViewById(R.id.faSquadraInfoTxtName) != null && text(activity, R.id.faSquadraInfoTxtName).length() > 0);
        assertEquals("Atletico Verbania", text(activity, R.id.faSquadraInfoTxtName));
    }

    @Test
    public void matchesAreListedUnderHeadersAndAPlayedOneOpensTheDetail() throws Exception {
        ActivitySquadra activity = open("1001", "Atletico Verbania", "102", "");
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.faSquadraPartiteRecyclerView);
        waitFor(() -> list.getAdapter() != null);
        // The raw adapter is cast so createViewHolder and bindViewHolder accept any holder type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();

        // [SOLO_DA_GIOCARE] is replaced with an empty string, and the results array is the list
        // the tab shows.
        JSONArray served = new JSONObject(read(LeagueApiConfig.teamResultsUrl.replace("[ID_SQUADRA]", "1001")
                .replace("[SOLO_DA_GIOCARE]", ""))).getJSONArray("results");
        String firstFinished = null;
        // Stops at the first served match whose sts is "FT".
        for (int i = 0; i < served.length() && firstFinished == null; i++)
            if (served.getJSONObject(i).getString("sts").equals("FT")) firstFinished = served.getJSONObject(i).getString("id");

        int rows = 0;
        List<String> rounds = new ArrayList<>();
        RecyclerView.ViewHolder played = null;
        // Every position is bound by hand because a RecyclerView lays out only what fits on
        // screen.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, type);
            adapter.bindViewHolder(holder, i);
            // View type 2 rows carry the round header text.
            if (type == 2) rounds.add(((TextView) holder.itemView.findViewById(R.id.txt)).getText().toString());
            // Types 1 to 4 are not match rows; every other type is a match, so rows must equal the
            // number of served results.
            if (type < 1 || type > 4) {
                rows++;
                String status = ((TextView) holder.itemView.findViewById(R.id.txt_stato)).getText().toString();
                // Keeps the first match row whose status text is R.string.Sospesa; its tap is
                // expected to open the detail screen.
                if (played == null && status.equals(activity.getString(R.string.Sospesa))) played = holder;
            }
        }
        assertEquals(served.length(), rows);
        // The first header is the round label followed by " 1".
        assertEquals(activity.getString(R.string.Giornata) + " 1", rounds.get(0));
        assertNotNull(played);

        played.itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDettaglio.class.getName(), started.getComponent().getClassName());
        // The detail screen receives the Match as a serializable extra under "dati_dettaglio".
        assertEquals(firstFinished, ((Match) started.getSerializableExtra("dati_dettaglio")).score);
    }

    @Test
    public void favouriteTeamMenuOffersRemindersAndSwitchesTweetPushes() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext());
        // Storing "1001" as the favourite team id makes this team the favourite, which turns on
        // the calendar and push items.
        prefs.edit().putString("pref_ext_idsquadrapreferita", "1001").apply();
        // initializeApp is called only when no default FirebaseApp exists, since a second default
        // app cannot be created.
        if (FirebaseApp.getApps(ApplicationProvider.getApplicationContext()).isEmpty())
            FirebaseApp.initializeApp(ApplicationProvider.getApplicationContext());
        ActivitySquadra activity = open("1001", "Atletico Verbania", "102", "");

        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.action_calendar).isVisible());
        assertTrue(menu.findItem(R.id.action_push_on).isVisible());
        assertFalse(menu.findItem(R.id.action_push_off).isVisible());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_push_on));
        // The default false means the check passes only if true was actually stored.
        assertTrue(prefs.getBoolean("pref_squadra_preferita_pushtwitter", false));
        assertFalse(menu.findItem(R.id.action_push_on).isVisible());
        assertTrue(menu.findItem(R.id.action_push_off).isVisible());
        assertEquals(activity.getString(R.string.push_on), ShadowToast.getTextOfLatestToast());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_push_off));
        // The default true means the check passes only if false was actually stored.
        assertFalse(prefs.getBoolean("pref_squadra_preferita_pushtwitter", true));
        assertTrue(menu.findItem(R.id.action_push_on).isVisible());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_calendar));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The reminder dialog's title is the team name taken from the extras.
        assertEquals("Atletico Verbania", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    /**
     * Starts the team screen with the four extras its callers send; seasonId may be null.
     */
    private static ActivitySquadra open(String teamId, String name, String seasonId, String twitter) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ActivitySquadra.class);
        intent.putExtra("DATI_S_ID_SQUADRA", teamId);
        intent.putExtra("DATI_S_SQUADRA", name);
        intent.putExtra("DATI_S_ID_STAGIONE", seasonId);
        intent.putExtra("DATI_S_ACCOUNT_TWITTER", twitter);
        return Robolectric.buildActivity(ActivitySquadra.class, intent).setup().get();
    }

    /**
     * Idling first lets the pending menu preparation run before the toolbar menu is read.
     */
    private static Menu menu(ActivitySquadra activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static String text(ActivitySquadra activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Up to 400 rounds of a 25 ms sleep, about 10 seconds, each followed by an idle that runs
     * tasks already due; it returns quietly when the rounds run out, so callers still assert.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt during the wait becomes a test failure.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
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
