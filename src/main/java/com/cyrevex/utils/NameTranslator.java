/*
 * Maps a few English place names returned by the API to localized string resources, matching
 * case-insensitively and returning any other name unchanged.
 */
package com.cyrevex.utils;

import android.content.Context;

import com.cyrevex.R;

public class NameTranslator {

    /**
     * Traduce alcuni nomi che l'API restituisce in Inglese.
     *
     * @param name Nome originale restituito dall'API
     * @param c    Contesto
     * @return Nome tradotto, se necessario.
     */
    public static String translate(String name, Context c) {
        if (name == null) {
            // A null name becomes an empty string, so callers always get a non-null result.
            return "";
        } else {
            // Lower-casing is used only for matching: "France" and "FRANCE" both hit the france
            // resource, while an unknown name comes back in its original case. Italy matches only
            // as italia.
            switch (name.toLowerCase()) {
                case "europe":
                    return c.getResources().getString(R.string.europe);
                case "france":
                    return c.getResources().getString(R.string.france);
                case "germany":
                    return c.getResources().getString(R.string.germany);
                case "england":
                    return c.getResources().getString(R.string.england);
                case "italia":
                    return c.getResources().getString(R.string.italia);
                case "netherlands":
                    return c.getResources().getString(R.string.netherlands);
                case "spain":
                    return c.getResources().getString(R.string.spain);
                default:
                    return name;
            }
        }
    }
}
