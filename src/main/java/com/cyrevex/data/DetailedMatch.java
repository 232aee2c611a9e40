/*
 * Match extended with an initially empty list of its events.
 */
package com.cyrevex.data;

import java.util.ArrayList;

public class DetailedMatch extends Match {
    public ArrayList<MatchEvent> events = new ArrayList<>();
}
