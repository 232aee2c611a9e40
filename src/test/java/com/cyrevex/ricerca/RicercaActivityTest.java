/*
 * Drives the search screen under Robolectric against the test server, which is started once for
 * the class, and checks what the results list shows and which screen a tapped row starts. Each
 * test builds a fresh activity in open(), then search() types a query, fires the keyboard's search
 * action and runs the main looper until rows are laid out. read() fetches the server's own answer
 * for a type and query, so expected counts and fields come from that answer rather than from
 * copies in the test.
 */
package com.cyrevex.ricerca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.R;
import com.cyrevex.TestServer;
import com.cyrevex.giocatore.ActivityGiocatore;
import com.cyrevex.impostazioni.LeagueApiConfig;
import com.cyrevex.squadra.ActivitySquadra;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The search screen, opened from the drawer (no extras). */
@RunWith(RobolectricTestRunner.class)
public class RicercaActivityTest {

    private RicercaActivity activity;
    private RecyclerView results;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void open() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields below look them up.
        activity = Robolectric.buildActivity(RicercaActivity.class).setup().get();
        // MainActivity sets it at start; the flags are looked up in this package
        LeagueApiConfig.packageName = activity.getPackageName();
        results = activity.findViewById(R.id.listaRisultati);
    }

    @Test
    public void playerSearchListsThePlayersAndATapOpensOne() throws Exception {
        search("rossi");

        // "P" is the player type in the search URL; the expected row count and the first row's
        // fields come from the server's answer for the same query.
        JSONArray served = new JSONArray(read("P", "rossi"));
        assertEquals(served.length(), results.getAdapter().getItemCount());
        JSONObject first = served.getJSONObject(0);
        View row = results.getChildAt(0);
        // Each row maps cname to the surname view, fnm to the first-name view and the nested
        // team.name to the team view.
        assertEquals(first.getString("cname"), text(row, R.id.surname));
        assertEquals(first.getString("fnm"), text(row, R.id.firstname));
        assertEquals(first.getJSONObject("team").getString("name"), text(row, R.id.squadraGiocatore));

        row.performClick();
        // getNextStartedActivity returns the intent the tap asked for without launching that
        // screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityGiocatore.class.getName(), started.getComponent().getClassName());
        assertEquals(first.getString("id"), started.getStringExtra("dati_idgiocatore"));
        assertEquals(first.getString("cname"), started.getStringExtra("dati_nomegiocatore"));

        // two words: only the players whose name holds both, in order
        search("De Luca");
        // The expected count is the number of players in the "luca" answer whose fnm holds "De
        // Luca", so a row that matches only one of the two words counts as a failure.
        int named = 0;
        JSONArray luca = new JSONArray(read("P", "luca"));
        for (int i = 0; i < luca.length(); i++)
            if (luca.getJSONObject(i).getString("fnm").contains("De Luca"))
                named++;
        // Guards against the count check passing with zero on both sides.
        assertTrue(named > 0);
        assertEquals(named, results.getAdapter().getItemCount());
        // Only the rows laid out as children are checked, not every adapter position.
        for (int i = 0; i < results.getChildCount(); i++)
            assertTrue(text(results.getChildAt(i), R.id.firstname).contains("De Luca"));
    }

    @Test
    public void teamSearchListsTheTeamAndATapOpensIt() throws Exception {
        ((RadioButton) activity.findViewById(R.id.radioButton_Squadre)).setChecked(true);
        search("verbania");

        // "verbania" matches one team in the server data, whose fields are hard-coded below.
        assertEquals(1, results.getAdapter().getItemCount());
        View row = results.getChildAt(0);
        assertEquals("Atletico Verbania", text(row, R.id.squadra));
        assertEquals("Italy", text(row, R.id.paese));
        assertEquals("Serie A", text(row, R.id.campionato));
        assertNotNull(((ImageView) row.findViewById(R.id.logo)).getDrawable());

        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySquadra.class.getName(), started.getComponent().getClassName());
        assertEquals("1001", started.getStringExtra("DATI_S_ID_SQUADRA"));
        assertEquals("Atletico Verbania", started.getStringExtra("DATI_S_SQUADRA"));
        assertEquals("@AtlVerbania", started.getStringExtra("DATI_S_ACCOUNT_TWITTER"));
    }

    @Test
    public void aTwoLetterQueryOnlyShowsTheMessage() {
        ((EditText) activity.findViewById(R.id.inputRicerca)).setText("ro");
        ((EditText) activity.findViewById(R.id.inputRicerca)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Idling runs the posted work that raises the toast.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.ricerca_err_troppo_corta), ShadowToast.getTextOfLatestToast());
        // A null adapter shows that no result list was ever built for the short query.
        assertNull(results.getAdapter());
    }

    /**
     * Sends the query as the keyboard's search key does and waits for the first laid-out row.
     */
    private void search(String query) throws InterruptedException {
        EditText input = activity.findViewById(R.id.inputRicerca);
        input.setText(query);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Up to 400 rounds of a 25 ms sleep plus 20 ms of looper time; the sleep gives the
        // background request time to finish and idleFor runs the callbacks it posts.
        for (int i = 0; i < 400 && results.getChildCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String read(String type, String query) throws Exception {
        // Fills the [TIPO] and [QUERY] placeholders; for example type "P" and query "rossi" give
        // the URL of the player search for "rossi".
        String url = LeagueApiConfig.searchUrl.replace("[TIPO]", type).replace("[QUERY]", query);
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
