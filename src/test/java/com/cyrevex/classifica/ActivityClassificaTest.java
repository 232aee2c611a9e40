/*
 * Opens the standings screen for season 202 of Serie B with team 2006 as favourite and checks it
 * against the data server's standings answer. The test waits until the table layout gets children,
 * then splits them into group headers and team rows. Each row is compared, in order, with the
 * served teams array, including the favourite's bold name and background. Clicking the favourite's
 * row must start the team screen with the team's id, name and season. The static favourite
 * settings the test sets are put back after each test.
 */
package com.cyrevex.classifica;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.cyrevex.R;
import com.cyrevex.TestServer;
import com.cyrevex.impostazioni.LeagueApiConfig;
import com.cyrevex.squadra.ActivitySquadra;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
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

/** The standings screen, opened as the main screen's standings button opens it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityClassificaTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * LeagueApiConfig's fields are static, so without this reset a later test would start with
     * team 2006 highlighted.
     */
    @After
    public void forgetFavourite() {
        LeagueApiConfig.favoriteTeamId = "";
        LeagueApiConfig.highlightFavorite = true;
    }

    @Test
    public void tableShowsEachGroupWithTheFavouriteHighlightedAndARowOpensTheTeam() throws Exception {
        // as MainActivity sets them from pref_ext_idsquadrapreferita and pref_squadra_preferita_evidenziata
        LeagueApiConfig.favoriteTeamId = "2006";
        LeagueApiConfig.highlightFavorite = true;
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ActivityClassifica.class);
        intent.putExtra("DATI_S_ID_STAGIONE", "202");
        intent.putExtra("DATI_S_LEGA", "Serie B");
        intent.putExtra("DATI_I_TIPO_STATISTICA", 1);
        ActivityClassifica activity = Robolectric.buildActivity(ActivityClassifica.class, intent).setup().get();
        LinearLayout table = activity.findViewById(R.id.viewClassifica);
        // Runs the main looper every 25 ms, at most 400 times (about 10 s), until the first child
        // appears in the table.
        for (int i = 0; i < 400 && table.getChildCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(activity.getString(R.string.classifica_assistmen), tabs.getTabAt(2).getText().toString());
        assertEquals(activity.getString(R.string.classifica_cartellini), tabs.getTabAt(3).getText().toString());

        // Uses the same standings URL the screen requests, with [ID_CAMPIONATO] replaced by the
        // season, so the expected rows come from the same answer the screen shows.
        JSONArray served = new JSONObject(read(LeagueApiConfig.standingsUrl.replace("[ID_CAMPIONATO]", "202"))).getJSONArray("teams");
        List<String> headers = new ArrayList<>();
        List<View> rows = new ArrayList<>();
        // Children with the hdr id are group titles, and children holding a clmSquadra view are
        // team rows; anything else is skipped.
        for (int i = 0; i < table.getChildCount(); i++) {
            View child = table.getChildAt(i);
            if (child.getId() == R.id.hdr) headers.add(((TextView) child).getText().toString());
            else if (child.findViewById(R.id.clmSquadra) != null) rows.add(child);
        }
        String group = activity.getString(R.string.eng_GROUP);
        assertEquals(Arrays.asList(group + " A", group + " B"), headers);
        // Two groups of four teams give eight rows, listed in the served order with group A first.
        assertEquals(8, rows.size());
        View favourite = null;
        for (int i = 0; i < rows.size(); i++) {
            JSONObject team = served.getJSONObject(i);
            View row = rows.get(i);
            // Positions restart in each group: row index 5 is the second team of group B, so its
            // position is "2".
            assertEquals("" + (i % 4 + 1), text(row, R.id.clmPosizione));
            assertEquals(team.getJSONObject("team").getString("name"), text(row, R.id.clmSquadra));
            assertEquals(team.getString("pts"), text(row, R.id.clmPunti));
            assertEquals(team.getString("ovrw"), text(row, R.id.clmGoalInseriti));
            assertEquals(team.getString("ovrga"), text(row, R.id.clmDifferenzaReti));
            assertEquals(team.getString("awags"), text(row, R.id.clmTrasferteReti));
            boolean isFavourite = team.getJSONObject("team").getString("id").equals("2006");
            TextView name = row.findViewById(R.id.clmSquadra);
            // Only the favourite's name is bold; every other row must not be bold.
            assertEquals(isFavourite, name.getTypeface().getStyle() == Typeface.BOLD);
            if (isFavourite) {
                favourite = row;
                assertEquals(activity.getColor(R.color.widgetBianco), ((ColorDrawable) row.getBackground()).getColor());
            }
        }
        assertEquals(activity.getString(R.string.legenda_verde_promozione), text(rows.get(0), R.id.clmPromozione));
        assertEquals(activity.getString(R.string.retrocessione), text(rows.get(7), R.id.clmPromozione));

        // favourite stays null, and this click throws, unless the served teams include id 2006.
        favourite.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySquadra.class.getName(), started.getComponent().getClassName());
        assertEquals("2006", started.getStringExtra("DATI_S_ID_SQUADRA"));
        // This is the name the data server gives team 2006.
        assertEquals("AS Trapani Mare", started.getStringExtra("DATI_S_SQUADRA"));
        assertEquals("202", started.getStringExtra("DATI_S_ID_STAGIONE"));
    }

    /**
     * Throws when the row has no view with this id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
