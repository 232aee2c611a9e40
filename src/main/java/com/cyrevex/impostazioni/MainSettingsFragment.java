/*
 * Top-level preference screen. It loads the XML, wires three entries to open the championships,
 * notifications and favorite-team screens, and puts the favorite team's name in that entry's
 * title. lastTeamId records the team id as of the last push sync. In onResume, or when the push
 * toggle flips, syncTeamPush calls PushNotificationManager.updateTwitterTopics with the toggle,
 * the current id and that previous id. The change listener lives from onResume to onStop, and
 * flipping the highlight toggle sets LeagueApiConfig.highlightChanged.
 */
package com.cyrevex.impostazioni;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.cyrevex.R;
import com.cyrevex.impostazioni.campionati.ImpostazioniCampionatiActivity;
import com.cyrevex.push.PushNotificationManager;

public class MainSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener{
    /**
     * Assigned in onCreatePreferences, which runs before onResume and the listener callbacks that
     * read it.
     */
    private SharedPreferences preferences;
    /**
     * Favorite team id as of creation or the last sync. It is passed alongside the current id, so
     * the push manager receives both the old and the new team.
     */
    private String lastTeamId;

    /**
     * Passes the current toggle, the current id and the previous id, then advances lastTeamId to
     * the current id. The advance must come after the call so that the call still receives the old
     * value.
     */
    private void syncTeamPush() {
        PushNotificationManager.updateTwitterTopics(
                preferences.getBoolean("pref_squadra_preferita_pushtwitter", false),
                preferences.getString("pref_ext_idsquadrapreferita", ""),
                lastTeamId
        );
        lastTeamId = preferences.getString("pref_ext_idsquadrapreferita", "");
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.main_settings_fragment, rootKey);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The three preference keys must exist in the XML, since their results are used without a
        // null check.
        Preference preference = findPreference("pref_campionati_preferencescreen");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), ImpostazioniCampionatiActivity.class);
                startActivity(intent);
                return true;
            }
        });
        preference = findPreference("pref_notifiche_preferencescreen");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), ImpostazioniNotificheActivity.class);
                startActivity(intent);
                return true;
            }
        });
        preference = findPreference("pref_squadra_preferita_preferencescreen");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), ImpostazioniSquadraPreferitaActivity.class);
                startActivity(intent);
                return true;
            }
        });
        // Starting from the current id means the first onResume finds no change, unless the id
        // changed in between.
        lastTeamId = preferences.getString("pref_ext_idsquadrapreferita", "");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Se non c'è alcuna squadra preferita, disabilitiamo le altre impostazioni
        String teamName = preferences.getString("pref_ext_nomesquadrapreferita", "");
        Preference teamPreference = findPreference("pref_squadra_preferita_preferencescreen");
        Preference teamHighlight = findPreference("pref_squadra_preferita_evidenziata");
        Preference teamPush = findPreference("pref_squadra_preferita_pushtwitter");
        // A non-empty name gives a title of "label: name" and enables the dependent toggles;
        // otherwise those toggles are disabled.
        if (teamName != null && !teamName.isEmpty()) {
            teamPreference.setTitle(getString(R.string.pref_squadra_preferita_label) + ": " + teamName);
            if (teamHighlight != null) teamHighlight.setEnabled(true);
            if (teamPush != null) teamPush.setEnabled(true);
        } else {
            if (teamHighlight != null) teamHighlight.setEnabled(false);
            if (teamPush != null) teamPush.setEnabled(false);
        }

        // Se la squadra preferita è cambiata, aggiorniamo le sottoscrizioni
        if (preferences.getBoolean("pref_squadra_preferita_pushtwitter", false)) {
            String teamId = preferences.getString("pref_ext_idsquadrapreferita", "");
            if (teamId != null && lastTeamId != null && !teamId.equals(lastTeamId)) {
                syncTeamPush();
            }
        }

        // Registered here and removed in onStop, so preference changes are handled only while the
        // screen is visible.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key arrives when preferences are cleared on newer platform versions; it is
        // ignored.
        if (key == null) return;
        if (key.equals("pref_squadra_preferita_evidenziata"))
            LeagueApiConfig.highlightChanged = true;
        else if (key.equals("pref_squadra_preferita_pushtwitter")) {
            // Runs on every flip, both on and off, passing the new toggle value so subscriptions
            // follow it.
            syncTeamPush();
        }
    }

    @Override
    public void onStop() {
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }
}
