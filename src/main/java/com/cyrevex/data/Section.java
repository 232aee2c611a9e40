/*
 * A titled and subtitled group of player entries, all initially empty.
 */
package com.cyrevex.data;

import java.util.ArrayList;

public class Section {
    public ArrayList<PlayerEntry> entries = new ArrayList<>();
    public String title = "";
    public String subtitle = "";
}
