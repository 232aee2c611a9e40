package com.cyrevex;

/**
 * Avvisa chi ospita le pagine (MainActivity) che la pagina in posizione position ha caricato i
 * suoi dati: liveCount è il numero di partite in corso, mostrato come badge sulla sua linguetta.
 */
public interface PageSelectionListener {
    void onLiveCountChanged(int position, int liveCount);
}
