/*
 * Holds one parsed fixture: start time, matchup title and team flag.
 */
package com.cyrevex.calendar;

import java.util.Date;

public class Match {
    public boolean involvesTeam = false;
    public Date date = null;
    public String matchup = "";
}
