package com.cyrevex.classifica;

import java.util.ArrayList;

/**
 * Contenitore di un elenco di voci.
 */

public class StandingsData {
    ArrayList<DisciplineEntry> results;

    /**
     * Starts with an empty list, so results is never null.
     */
    public StandingsData() {
        this.results = new ArrayList<>();
    }
}
