/*
 * Robolectric tests of the settings screens: the main list, favourite team, championship editor,
 * notification settings, notification types and sounds, and system notification channels. Several
 * of these screens read and write static state: the ChampionshipRegistry lists,
 * LeagueApiConfig.highlightChanged and PushNotificationManager.leagueTeams. For that reason setUp
 * restores a known registry through Leagues.load() and resets the flags before every test. Results
 * are read back from default SharedPreferences, the static fields, the intents the screens start
 * and the topic operation queue that Firebase Messaging keeps in its own preference file. Dialogs
 * are driven by idling the main looper and clicking their list items.
 */
package com.cyrevex.impostazioni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.test.core.app.ApplicationProvider;

import com.cyrevex.MainActivity;
import com.cyrevex.R;
import com.cyrevex.TestServer;
import com.cyrevex.data.Championship;
import com.cyrevex.data.ChampionshipRegistry;
import com.cyrevex.impostazioni.api26.ImpostazioniNotificheCanaliActivityApi26;
import com.cyrevex.impostazioni.campionati.ImpostazioniCampionatiActivity;
import com.cyrevex.push.NotificationChannelManager;
import com.cyrevex.push.PushNotificationManager;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImpostazioniTest {
    /**
     * Application context shared by the settings under test and by the checks.
     */
    private Context context;
    /**
     * Default preferences, the same store the settings screens write to.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The registry is static, so an earlier test's edits are overwritten: Live first, then
        // championship "1" with teams 1001, 1002 and 1006, then "2" with 2001 and 2005.
        Leagues.load();
        // Both fields are static and are set by the screens, so a value left by an earlier test
        // would make the assertions below pass without the screen doing anything.
        LeagueApiConfig.highlightChanged = false;
        PushNotificationManager.leagueTeams.clear();
        // Under Robolectric no FirebaseApp exists at start (FirebaseInitProvider does not run): the
        // host's part. One left by an earlier test holds that test's context, so it is replaced.
        for (FirebaseApp app : FirebaseApp.getApps(context))
            app.delete();
        // A new app on this test's context is needed before any screen subscribes to a topic.
        FirebaseApp.initializeApp(context);
    }

    @Test
    public void settingsScreenShowsItsLinksAndTheFavouriteSwitches() {
        // commit() writes synchronously, so the values are in place before the screen reads them
        // in setup().
        prefs.edit().putString("pref_ext_idsquadrapreferita", "1001")
                .putString("pref_ext_nomesquadrapreferita", "Atletico Verbania")
                .putString("pref_ext_idlegapreferito", "1").commit();
        ImpostazioniActivity activity = Robolectric.buildActivity(ImpostazioniActivity.class).setup().get();
        // fragment() asserts that the container holds a fragment before it is cast.
        MainSettingsFragment fragment = (MainSettingsFragment) fragment(activity);

        // The link's title is built from the stored favourite team name.
        assertEquals("Squadra preferita: Atletico Verbania",
                fragment.findPreference("pref_squadra_preferita_preferencescreen").getTitle().toString());
        String[] links = {"pref_campionati_preferencescreen", "pref_notifiche_preferencescreen", "pref_squadra_preferita_preferencescreen"};
        Class<?>[] screens = {ImpostazioniCampionatiActivity.class, ImpostazioniNotificheActivity.class, ImpostazioniSquadraPreferitaActivity.class};
        for (int i = 0; i < links.length; i++) {
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // screen its own click started.
            fragment.findPreference(links[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        SwitchPreferenceCompat highlight = fragment.findPreference("pref_squadra_preferita_evidenziata");
        SwitchPreferenceCompat tweets = fragment.findPreference("pref_squadra_preferita_pushtwitter");
        // With a favourite team stored, both switches are enabled; highlighting starts checked and
        // tweets start unchecked.
        assertTrue(highlight.isEnabled() && highlight.isChecked());
        assertTrue(tweets.isEnabled() && !tweets.isChecked());
        highlight.performClick();
        // Toggling highlight sets the static flag that setUp cleared.
        assertTrue(LeagueApiConfig.highlightChanged);
        tweets.performClick();
        // Turning tweets on subscribes to the team's "twt" topic, which appears in the queue as
        // "S!twt1001".
        assertTrue(topicQueue().contains("S!twt1001"));
    }

    @Test
    public void choosingTheFavouriteTeamWritesItsIdNameAndChampionship() {
        AppCompatActivity activity = Robolectric.buildActivity(ImpostazioniSquadraPreferitaActivity.class).setup().get();
        FavoriteTeamFragment fragment = (FavoriteTeamFragment) fragment(activity);
        // The preference key ends with the championship id, so this is the list for "2", Serie B.
        ListPreference serieB = fragment.findPreference("pref_squadra_preferita_campionato_2");

        serieB.performClick();
        // Runs pending main-thread work so the list's dialog is created and showing.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 is the second team, which the assertions expect to be 2005 Olimpia Rieti.
        shadowOf(dialog.getListView()).performItemClick(1);
        idle();

        // One pick writes three values: the team id, its name and the id of the championship it
        // came from.
        assertEquals("2005", prefs.getString("pref_ext_idsquadrapreferita", ""));
        assertEquals("Olimpia Rieti", prefs.getString("pref_ext_nomesquadrapreferita", ""));
        assertEquals("2", prefs.getString("pref_ext_idlegapreferito", ""));
        assertEquals("Olimpia Rieti", serieB.getSummary().toString());
    }

    @Test
    public void championshipsEditorSavesOrderAndVisibility() {
        ActivityController<ImpostazioniCampionatiActivity> controller = Robolectric.buildActivity(ImpostazioniCampionatiActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.impostazioni_campionati_lista);
        // Lays out the adapter's rows so getChildAt returns real views.
        shadowOf(list).populateItems();
        // The editor's first row is Serie A; the Live entry is not a row, as the saved order below
        // has only "2" and "1".
        View serieA = list.getChildAt(0);
        ((CheckBox) serieA.findViewById(R.id.impostazioni_campionati_visibile)).performClick();
        serieA.findViewById(R.id.impostazioni_campionati_giu).performClick();
        // The assertions follow pause(), the point at which the editor's changes are found saved.
        controller.pause();

        assertTrue(ChampionshipRegistry.changed);
        // championships keeps every entry in the new order, while enabledChampionships leaves out
        // the hidden "1".
        assertEquals(Arrays.asList("", "2", "1"), ids(ChampionshipRegistry.championships));
        assertEquals(Arrays.asList("", "2"), ids(ChampionshipRegistry.enabledChampionships));
        // The order is saved as a comma-separated string; empty pieces are dropped before
        // comparing, leaving only the ids 2 and 1.
        List<String> order = new ArrayList<>(Arrays.asList(prefs.getString(ChampionshipPreferenceKeys.orderPrefKey, "").split(",")));
        order.removeAll(Collections.singleton(""));
        assertEquals(Arrays.asList("2", "1"), order);
        // Only Serie A's id is in the hidden set.
        assertEquals(Collections.singleton("1"), prefs.getStringSet(ChampionshipPreferenceKeys.hiddenPrefKey, null));

        // shown again, Serie A stays below Serie B when the program starts anew from leagues.do
        controller.resume();
        // After resume the rows are laid out again; Serie A is now row 1, and checking its box
        // makes it visible again.
        shadowOf(list).populateItems();
        ((CheckBox) list.getChildAt(1).findViewById(R.id.impostazioni_campionati_visibile)).performClick();
        controller.pause();
        // The registry is emptied so that MainActivity must rebuild it from the server's
        // leagues.do, applying the saved order.
        TestServer.start();
        ChampionshipRegistry.championships.clear();
        ChampionshipRegistry.enabledChampionships.clear();
        TabLayout tabs = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tabs);
        // Three tabs: Live plus both championships, now that Serie A is visible again.
        TestServer.waitFor(() -> tabs.getTabCount() == 3);
        assertEquals(Arrays.asList("Live", "Serie B", "Serie A"),
                Arrays.asList(tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
    }

    @Test
    public void notificationSettingsSaveTheTeamsFollowedPerChampionship() {
        ActivityController<ImpostazioniNotificheActivity> controller = Robolectric.buildActivity(ImpostazioniNotificheActivity.class).setup();
        NotificationSettingsFragment fragment = (NotificationSettingsFragment) fragment(controller.get());
        fragment.findPreference("pref_push_tipo_notifiche").performClick();
        assertEquals(ImpostazioniTipoNotificheActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // On each link click, getNextStartedActivity returns the screen that this click started.
        fragment.findPreference("pref_push_canali_api26").performClick();
        assertEquals(ImpostazioniNotificheCanaliActivityApi26.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        MultiSelectListPreference serieA = fragment.findPreference("pref_push_campionato_1");
        serieA.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 is Atletico Verbania, team 1001 of championship 1.
        shadowOf(dialog.getListView()).performItemClick(0);
        // A multi-select list keeps its choice only when the positive button is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The assertions run after pause and stop.
        controller.pause().stop();

        // The followed teams are saved under the championship's preference key, shown as the
        // summary and copied into the static per-championship map.
        assertEquals(Collections.singleton("1001"), prefs.getStringSet("pref_push_campionato_1", null));
        assertEquals("Atletico Verbania", serieA.getSummary().toString());
        assertEquals(Collections.singleton("1001"), PushNotificationManager.leagueTeams.get("1"));
        assertTrue(LeagueApiConfig.highlightChanged);
        // Following a team subscribes to the championship's topic, queued as "S!1".
        assertTrue(topicQueue().contains("S!1"));
    }

    @Test
    public void typeAndSoundScreensStartFromWhatThePushServiceReadsUnset() {
        Fragment types = fragment(Robolectric.buildActivity(ImpostazioniTipoNotificheActivity.class).setup().get());
        String[] keys = {"iniziopartita", "fineprimotempo", "finepartita", "iniziosecondotempo", "goal", "norigore"};
        // With nothing stored, each switch must match the default in the same position; the key is
        // passed as the message so a failure names the switch.
        boolean[] defaults = {true, false, true, false, true, true};
        for (int i = 0; i < keys.length; i++)
            assertEquals(keys[i], defaults[i], ((GeneralSettingsFragment) types).<SwitchPreferenceCompat>findPreference("pref_push_tipo_" + keys[i]).isChecked());
        // Grouping defaults to "0" when unset.
        assertEquals("0", ((GeneralSettingsFragment) types).<ListPreference>findPreference("pref_raggruppa").getValue());

        Activity sounds = Robolectric.buildActivity(ImpostazioniNotificheSuonoActivity.class).setup().get();
        // The sound screen is a framework Activity holding an android.preference fragment, so it
        // is found through getFragmentManager rather than the support manager.
        NotificationSoundFragment soundFragment = (NotificationSoundFragment) sounds.getFragmentManager().findFragmentById(R.id.impostazioni_fragment_container);
        for (String key : new String[]{"inizio", "fine", "goal", "squadra_preferita_goal_fatto", "squadra_preferita_goal_subito"}) {
            RingtonePreference sound = (RingtonePreference) soundFragment.findPreference("pref_push_suono_" + key);
            // An unset sound shows the default sound name as its summary.
            assertEquals(context.getString(R.string.impostazioni_notifiche_suono_nomedefault), sound.getSummary().toString());
        }
    }

    @Test
    public void channelsAreCreatedWithTheirTonesAndOpenTheirSystemSettings() {
        NotificationChannelManager.createChannels(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // createChannels must register eight channels.
        assertEquals(8, manager.getNotificationChannels().size());
        NotificationChannel goal = manager.getNotificationChannel("ID_CANALE_GOAL");
        // The goal channel's sound is a raw resource addressed by the package name and the
        // resource id.
        assertEquals(Uri.parse("android.resource://com.cyrevex/" + R.raw.goal_fatto), goal.getSound());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, goal.getImportance());

        Activity activity = Robolectric.buildActivity(ImpostazioniNotificheCanaliActivityApi26.class).setup().get();
        ListView list = activity.findViewById(R.id.impostazioni_canali_lista);
        assertEquals(8, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        // The list follows the manager's channel order, so position 2 must open the system
        // settings of the manager's third channel.
        shadowOf(list).performItemClick(2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(manager.getNotificationChannels().get(2).getId(), intent.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        assertEquals(list.getAdapter().getItem(2), manager.getNotificationChannels().get(2).getName().toString());
    }

    private static Fragment fragment(AppCompatActivity activity) {
        // Every settings activity used here puts its fragment into the same container id.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.impostazioni_fragment_container);
        assertNotNull(fragment);
        return fragment;
    }

    private static List<String> ids(List<Championship> championships) {
        List<String> ids = new ArrayList<>();
        for (Championship c : championships)
            ids.add(c.id);
        return ids;
    }

    /** FirebaseMessaging's own queue of topic operations, "S!topic" to subscribe and "U!topic" to unsubscribe. */
    private String topicQueue() {
        // Empty string when Firebase has queued no topic operation yet.
        return context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).getString("topic_operation_queue", "");
    }

    private static void idle() {
        // Runs everything queued on the main looper, such as dialog creation and work posted by
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
