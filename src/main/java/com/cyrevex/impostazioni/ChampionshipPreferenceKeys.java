package com.cyrevex.impostazioni;

/**
 * Chiavi delle preferenze con l'ordine (id separati da virgola) e l'insieme dei campionati nascosti.
 */
public class ChampionshipPreferenceKeys {
    public static String orderPrefKey = "pref_campionati_ordine";
    public static String hiddenPrefKey = "pref_campionati_nascosti";
}
