/*
 * Shows, as each sound preference's summary, the name of the sound saved for it. onCreate binds
 * the five keys in soundKeys and calls onPreferenceChange itself with each stored value, so
 * summaries are filled when the screen opens as well as on every later change.
 */
package com.cyrevex.impostazioni;

import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.cyrevex.R;

/**
 * Suoni delle notifiche prima di Android O: un RingtonePreference per ciascuna chiave
 * pref_push_suono_*. Fragment del framework, perché l'activity lo aggiunge con getFragmentManager.
 */
public class NotificationSoundFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    /**
     * Each key must exist in notification_sound_fragment, because onCreate uses the result of
     * findPreference without a null check.
     */
    private static final String[] soundKeys = {
            "pref_push_suono_inizio",
            "pref_push_suono_fine",
            "pref_push_suono_goal",
            "pref_push_suono_squadra_preferita_goal_fatto",
            "pref_push_suono_squadra_preferita_goal_subito"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.notification_sound_fragment);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        for (String key : soundKeys) {
            Preference pref = findPreference(key);
            pref.setOnPreferenceChangeListener(this);
            // A key never set reads as null here, which onPreferenceChange shows as the default
            // sound.
            onPreferenceChange(pref, preferences.getString(key, null));
        }
    }

    // Il sommario mostra il nome del suono scelto; "predefinito" è il suono che sceglie il servizio push
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String value = (String) newValue;
        // null is tested first so contains and isEmpty never run on it; e.g. a URI containing
        // notification_sound counts as the default, an empty string as no sound.
        if (value == null || value.contains("notification_sound")) {
            preference.setSummary(R.string.impostazioni_notifiche_suono_nomedefault);
        } else if (value.isEmpty()) {
            preference.setSummary(R.string.impostazioni_notifiche_suono_nessuno);
        } else {
            Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(value));
            // If the URI no longer resolves to a ringtone, the summary is cleared.
            preference.setSummary(ringtone != null ? ringtone.getTitle(getActivity()) : null);
        }
        return true;
    }
}
