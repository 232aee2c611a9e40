package com.cyrevex.impostazioni;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.cyrevex.R;

/**
 * Tipi di notifica: gli interruttori pref_push_tipo_* (con i valori predefiniti che legge il
 * servizio push) e il raggruppamento pref_raggruppa.
 */
public class GeneralSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.general_settings_fragment, rootKey);
    }
}
