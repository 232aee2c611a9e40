package com.cyrevex.classifica;

import java.util.ArrayList;

/**
 * Contenitore di un elenco di voci.
 */

public class TopScorersData {
    ArrayList<TopScorerEntry> results;

    /**
     * Starts with an empty list, so results is never null.
     */
    public TopScorersData() {
        this.results = new ArrayList<>();
    }
}
