/*
 * Notification settings screen. Fixed entries open the notification-type and sound screens, plus
 * the channel screen on API 26 and later. At runtime one MultiSelectListPreference is added per
 * non-live championship, keyed by pushPrefPrefix plus the championship id, and it lists the teams
 * whose notify flag is set. Selections are stored as string sets of team ids. The change listener
 * rewrites the summary and sets prefsChanged. In onStop, if anything changed, each saved set is
 * copied into PushNotificationManager.leagueTeams, syncTopics runs and
 * LeagueApiConfig.highlightChanged is set, so the sync runs once per visit rather than once per
 * tap.
 */
package com.cyrevex.impostazioni;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.cyrevex.R;
import com.cyrevex.data.Championship;
import com.cyrevex.data.ChampionshipRegistry;
import com.cyrevex.data.Team;
import com.cyrevex.impostazioni.api26.ImpostazioniNotificheCanaliActivityApi26;
import com.cyrevex.push.PushNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * A preference key is this prefix plus a championship id, e.g. id "12" gives
     * "pref_push_campionato_12"; the change handler strips the prefix back off.
     */
    public static String pushPrefPrefix = "pref_push_campionato_";
    private SharedPreferences preferences = null;
    /**
     * Set when a championship selection changes, and cleared after onStop syncs.
     */
    private boolean prefsChanged = false;

    // Aggiorniamo le squadre da monitorare per ogni campionato e sincronizziamo i topic
    private synchronized void syncPushSubscriptions() {
        Set<String> squadre;
        for (Championship c : ChampionshipRegistry.championships) {
            squadre = preferences.getStringSet(pushPrefPrefix + c.id, null);
            if (squadre == null) continue;
            PushNotificationManager.leagueTeams.put(c.id, squadre);
        }
        PushNotificationManager.syncTopics();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.notification_settings_fragment, rootKey);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The key must name a PreferenceCategory in the XML; it is cast here and used without a
        // null check when the team lists are added.
        PreferenceCategory prefScreen = (PreferenceCategory) findPreference("pref_push_gruppo_listacampionati");

        // This entry is required, unlike the sound and channel entries below, which are wired only
        // if present.
        Preference pref = findPreference("pref_push_tipo_notifiche");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), ImpostazioniTipoNotificheActivity.class);
                startActivity(intent);
                return true;
            }
        });
        pref = findPreference("pref_push_notifiche_suono");
        if (pref != null) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), ImpostazioniNotificheSuonoActivity.class);
                    startActivity(intent);
                    return true;
                }
            });
        }
        pref = findPreference("pref_push_canali_api26");
        // On versions before Android 8.0, the channel entry, if present, gets no click listener.
        if (pref != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), ImpostazioniNotificheCanaliActivityApi26.class);
                    startActivity(intent);
                    return true;
                }
            });
        }

        for (Championship c : ChampionshipRegistry.championships) {
            // Live championships get no team list.
            if (c.isLive) continue;
            MultiSelectListPreference squadre = new MultiSelectListPreference(getActivity());
            squadre.setKey(pushPrefPrefix + c.id);
            squadre.setTitle(c.name);
            squadre.setDialogTitle(getString(R.string.pushnotif_selezionasquadre));
            try {
                // Looks up a drawable named "b_" plus the country, e.g. country "it" gives "b_it".
                // getIdentifier returns 0 when there is no such drawable, which leaves the icon
                // unset.
                int icoId = getResources().getIdentifier("b_" + c.country, "drawable", getActivity().getPackageName());
                if (icoId > 0) {
                    squadre.setIcon(icoId);
                    squadre.setDialogIcon(icoId);
                }
            } catch (Exception e) {
                // On failure the preference is still added, just without an icon.
                Crashlytics.log("ImpostazioniNotificheFragment:onCreate: fallita impostazione icona vettoriale");
            }

            // The saved selection is read before the entries are built, so the initial summary
            // shows what was chosen on earlier visits.
            Set<String> selected = preferences.getStringSet(squadre.getKey(), null);
            List<String> entries = new ArrayList<>();
            List<String> values = new ArrayList<>();
            for (Map.Entry<String, Team> entry : c.teams.entrySet()) {
                Team t = entry.getValue();
                // Teams whose notify flag is false are neither offered nor named in the summary,
                // even if their id is saved.
                if (!t.notify) continue;
                entries.add(t.name);
                values.add(t.id);
                if (selected != null && selected.contains(t.id)) {
                    // The first selected name stands alone and later ones are joined with " - ",
                    // e.g. names A then B give "A - B", in the map's iteration order.
                    if (squadre.getSummary() == null || squadre.getSummary().length() == 0)
                        squadre.setSummary(t.name);
                    else
                        squadre.setSummary(squadre.getSummary() + " - " + t.name);
                }
            }
            // entries and values are parallel: index i of one matches index i of the other, which
            // findIndexOfValue relies on in the change handler.
            squadre.setEntries(entries.toArray(new CharSequence[entries.size()]));
            squadre.setEntryValues(values.toArray(new CharSequence[values.size()]));
            prefScreen.addPreference(squadre);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and removed in onStop, so summaries update only while the screen is
        // visible.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key == null) return;

        // Se è la preferenza di un campionato, aggiorniamo il sommario con le squadre scelte
        if (key.startsWith(pushPrefPrefix)) {
            Set<String> teamIds = sharedPreferences.getStringSet(key, null);
            // A removed set returns early, before prefsChanged is set.
            if (teamIds == null) return;
            Log.d("TEST", "id campionato: " + key.substring(pushPrefPrefix.length())
                    + " - id squadre: " + teamIds);
            // If no preference has this key, the null result ends in the catch below and only a
            // log line is written.
            MultiSelectListPreference pref = (MultiSelectListPreference) findPreference(key);
            // Set before the summary work, so a failure while building the summary still leads to
            // a sync in onStop.
            prefsChanged = true;
            try {
                String summary = "";
                CharSequence[] human = pref.getEntries();
                for (String s : teamIds) {
                    // Ids missing from the current entries, such as a team whose notify flag is
                    // now off, are skipped by the bounds check.
                    int i = pref.findIndexOfValue(s);
                    if (i < 0 || i >= human.length) continue;
                    // The cast holds because the entries were built from String team names. Names
                    // follow the stored set's iteration order, which may differ from the order
                    // used when the screen was built.
                    String txt = (String) human[i];
                    if (summary.length() == 0)
                        summary += txt;
                    else
                        summary += " - " + txt;
                }
                pref.setSummary(summary);
            } catch (Exception e) {
                Log.d("TEST", "fallita generazione sommario preferenza");
            }
        }
    }

    @Override
    public void onStop() {
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        // Syncs only after a change, then clears the flag so that a later onStop with no changes
        // does not sync again.
        if (prefsChanged) {
            LeagueApiConfig.highlightChanged = true;
            syncPushSubscriptions();
            prefsChanged = false;
        }
        super.onStop();
    }
}
