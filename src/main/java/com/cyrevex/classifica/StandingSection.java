package com.cyrevex.classifica;

import java.util.ArrayList;

/**
 * Una sezione della classifica: titolo e righe delle squadre.
 */

public class StandingSection {
    /**
     * Empty by default, and an empty title adds no header row.
     */
    public String title;
    ArrayList<Team> rows;

    public StandingSection(){
        this.title="";
        this.rows= new ArrayList<>();
    }
}
