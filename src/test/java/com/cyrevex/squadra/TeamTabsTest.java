package com.cyrevex.squadra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cyrevex.R;
import com.cyrevex.TestServer;
import com.cyrevex.giocatore.ActivityGiocatore;
import com.cyrevex.impostazioni.LeagueApiConfig;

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
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The team screen's squad, statistics and transfers tabs, each built as SquadraTabsFragment builds it. */
@RunWith(RobolectricTestRunner.class)
public class TeamTabsTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void squadIsGroupedByRoleAndARowOpensThePlayer() {
        AppCompatActivity activity = host(PlayersFragment.newInstance("1001"));
        LinearLayout rows = activity.findViewById(R.id.faSquadraRosaContainer);
        waitFor(() -> rows.getChildCount() > 0);

        List<String> headers = new ArrayList<>();
        View rossi = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.getId() == R.id.adapterRosaIntestazioneTxtPosition) headers.add(texts(row).get(0));
            else if (texts(row).equals(Arrays.asList("Marco Rossi", "Italy"))) rossi = row;
        }
        assertEquals(Arrays.asList(activity.getString(R.string.Portieri), activity.getString(R.string.Difensori),
                activity.getString(R.string.Centrocampisti), activity.getString(R.string.Attaccanti),
                activity.getString(R.string.Allenatori)), headers);
        assertEquals(5 + 17, rows.getChildCount());

        rossi.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityGiocatore.class.getName(), started.getComponent().getClassName());
        assertEquals("100111", started.getStringExtra("dati_idgiocatore"));
        assertEquals("Marco Rossi", started.getStringExtra("dati_nomegiocatore"));
    }

    @Test
    public void statisticsShowTotalHomeAwayAndTheGoalMinutes() throws Exception {
        AppCompatActivity activity = host(SquadInfoFragment.newInstance("1001"));
        TextView winsTotal = activity.findViewById(R.id.squadName);
        waitFor(() -> winsTotal.getText().length() > 0);

        JSONObject served = new JSONObject(read(LeagueApiConfig.teamStatsUrl.replace("[ID_SQUADRA]", "1001")))
                .getJSONArray("stats").getJSONObject(0);
        String[] keys = {"w", "d", "l", "gf", "ga", "cs", "gpgs", "gpgc", "fgs", "fgc", "fts"};
        String[] where = {"t", "h", "a"};
        int[] shown = {R.id.squadName, R.id.squadShortName, R.id.squadCity, R.id.squadStadium, R.id.squadCapacity,
                R.id.squadFounded, R.id.squadColors, R.id.squadPresident, R.id.squadCoach, R.id.squadKitSponsor,
                R.id.squadSponsor, R.id.squadWebsite, R.id.squadPhone, R.id.squadEmail, R.id.squadAddress,
                R.id.squadLeague, R.id.squadSeason, R.id.squadNation, R.id.squadNote, R.id.squadRemark,
                R.id.squadComment, R.id.squadExtrainfo1, R.id.squadExtrainfo2, R.id.squadExtraInfo3,
                R.id.squadExtraInfo4, R.id.squadExtraInfo5, R.id.squadExtraInfo6, R.id.squadExtraInfo7,
                R.id.squadExtraInfo8, R.id.squadExtraInfo9, R.id.squadExtraInfo10, R.id.squadExtraInfo11,
                R.id.squadExtraInfo12};
        for (int k = 0; k < keys.length; k++) {
            for (int w = 0; w < 3; w++) {
                assertEquals(keys[k] + "." + where[w], served.getJSONObject(keys[k]).getString(where[w]),
                        ((TextView) activity.findViewById(shown[k * 3 + w])).getText().toString());
            }
        }
        JSONArray minutes = served.getJSONArray("sm");
        int[] top = {R.id.squadTopStats1, R.id.squadTopStats2, R.id.squadTopStats3, R.id.squadTopStats4,
                R.id.squadTopStats5, R.id.squadTopStats6};
        for (int i = 0; i < top.length; i++) {
            JSONObject entry = minutes.getJSONObject(i);
            assertEquals(entry.getString("c") + " (" + entry.getString("p") + "%)",
                    ((TextView) activity.findViewById(top[i])).getText().toString());
        }
    }

    @Test
    public void transfersListPlayersInAndOutWithTheKindOfTransfer() {
        AppCompatActivity activity = host(SquadTransfersFragment.newInstance("1001"));
        LinearLayout list = activity.findViewById(R.id.listContainer);
        waitFor(() -> list.getChildCount() > 0);

        List<List<String>> rows = new ArrayList<>();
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
    public void aTeamTheServerDoesNotKnowShowsEachTabsEmptyMessage() {
        AppCompatActivity squad = host(PlayersFragment.newInstance("9999"));
        AppCompatActivity stats = host(SquadInfoFragment.newInstance("9999"));
        AppCompatActivity transfers = host(SquadTransfersFragment.newInstance("9999"));
        View squadEmpty = squad.findViewById(R.id.faSquadraRosaEmpty);
        View statsEmpty = stats.findViewById(R.id.empty_text_view);
        View transfersEmpty = transfers.findViewById(R.id.empty_text_view_calciomercato);
        waitFor(() -> squadEmpty.isShown() && statsEmpty.isShown() && transfersEmpty.isShown());

        assertEquals(View.VISIBLE, squadEmpty.getVisibility());
        assertEquals(View.GONE, squad.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, statsEmpty.getVisibility());
        assertEquals(View.GONE, stats.findViewById(R.id.sw_content).getVisibility());
        assertEquals(View.VISIBLE, transfersEmpty.getVisibility());
        assertEquals(View.GONE, transfers.findViewById(R.id.listContainer).getVisibility());
    }

    private static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
