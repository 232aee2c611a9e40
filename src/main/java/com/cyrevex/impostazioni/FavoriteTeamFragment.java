/*
 * Builds one single-choice list of teams for each non-live championship in ChampionshipRegistry
 * and keeps only one of those lists selected. onCreatePreferences creates the lists and preselects
 * the saved team in the list of its saved championship. onPreferenceChange maps the changed list's
 * key back to its championship, writes team id, team name and league id to the pref_ext_* keys,
 * raises LeagueApiConfig.highlightChanged and clears every other list. The lists themselves are
 * not persistent, so SharedPreferences holds only the pref_ext_* values.
 */
package com.cyrevex.impostazioni;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.cyrevex.R;
import com.cyrevex.data.Championship;
import com.cyrevex.data.ChampionshipRegistry;
import com.cyrevex.data.Team;

import java.util.ArrayList;
import java.util.List;

/**
 * Scelta della squadra preferita tra le squadre dei campionati caricati: un elenco per campionato.
 * La scelta scrive l'id e il nome della squadra e l'id del suo campionato.
 */
public class FavoriteTeamFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
    /**
     * Key prefix of each list; onPreferenceChange strips it by its length to get the championship
     * id back, e.g. key pref_squadra_preferita_campionato_7 gives 7.
     */
    private static String teamPrefPrefix = "pref_squadra_preferita_campionato_";
    /**
     * Both fields are set in onCreatePreferences and read later by onPreferenceChange, which walks
     * prefScreen's children.
     */
    private SharedPreferences preferences = null;
    private PreferenceCategory prefScreen = null;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.favorite_team_fragment, rootKey);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefScreen = (PreferenceCategory) findPreference("pref_squadra_preferita_listacampionati");
        // Empty defaults mean no favourite has been saved, and then no list gets a preselected
        // value.
        String favoriteTeam = preferences.getString("pref_ext_idsquadrapreferita", "");
        String favoriteLeague = preferences.getString("pref_ext_idlegapreferito", "");

        for (Championship c : ChampionshipRegistry.championships) {
            // Live entries are skipped, so they never get a list and can never hold the favourite.
            if (c.isLive) continue;
            ListPreference squadre = new ListPreference(getActivity());
            squadre.setKey(teamPrefPrefix + c.id);
            // La scelta si salva nelle tre chiavi pref_ext_*, non in questa
            squadre.setPersistent(false);
            squadre.setTitle(c.name);
            squadre.setDialogTitle(getString(R.string.menu_squadra_preferita_seleziona));
            try {
                // getIdentifier returns 0 when no drawable named b_ plus the country exists, so
                // the check below leaves that list without an icon.
                int icoId = getResources().getIdentifier("b_" + c.country, "drawable", getActivity().getPackageName());
                if (icoId > 0) {
                    squadre.setIcon(icoId);
                    squadre.setDialogIcon(icoId);
                }
            } catch (Exception e) {
                Crashlytics.log("FavoriteTeamFragment:onCreatePreferences: fallita impostazione icona");
            }

            // entries and values are filled in the same loop, so index i of both arrays refers to
            // the same team, in the iteration order of c.teams.
            List<String> entries = new ArrayList<>();
            List<String> values = new ArrayList<>();
            for (Team t : c.teams.values()) {
                entries.add(t.name);
                values.add(t.id);
            }
            squadre.setEntries(entries.toArray(new CharSequence[entries.size()]));
            squadre.setEntryValues(values.toArray(new CharSequence[values.size()]));
            // The saved team is preselected only in the list of the saved championship, and only
            // if that championship still contains the team.
            if (c.id.equals(favoriteLeague) && c.teams.containsKey(favoriteTeam)) {
                squadre.setValue(favoriteTeam);
                squadre.setSummary(c.teams.get(favoriteTeam).name);
            }
            squadre.setOnPreferenceChangeListener(this);
            prefScreen.addPreference(squadre);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Championship c = ChampionshipRegistry.findById(preference.getKey().substring(teamPrefPrefix.length()));
        Team team = c.getTeam((String) newValue);
        preferences.edit()
                .putString("pref_ext_idsquadrapreferita", team.id)
                .putString("pref_ext_nomesquadrapreferita", team.name)
                .putString("pref_ext_idlegapreferito", c.id)
                .apply();
        LeagueApiConfig.highlightChanged = true;

        // La squadra preferita è una sola: togliamo la scelta dagli altri campionati
        for (int i = 0; i < prefScreen.getPreferenceCount(); i++) {
            ListPreference squadre = (ListPreference) prefScreen.getPreference(i);
            if (squadre == preference) continue;
            // Because the lists are not persistent, clearing the value changes only what the other
            // lists show, not the stored favourite.
            squadre.setValue(null);
            squadre.setSummary(null);
        }
        // The summary is set after the loop so the changed list shows the new team's name;
        // returning true lets the list keep the new value.
        preference.setSummary(team.name);
        return true;
    }
}
