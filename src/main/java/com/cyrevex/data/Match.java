/*
 * Serializable model of one match: teams, score, clock, venue details, and nested stats and
 * lineup. Status lives in two separate codes. statusCode is set from a provider status string by
 * setStatusFromText. state is set by updateState. The static isOngoing and isLiveState helpers
 * classify integer state values.
 */
package com.cyrevex.data;

import com.cyrevex.classifica.Team;
import com.cyrevex.utils.DateHelper;

import java.io.Serializable;
import java.util.Date;

public class Match implements Serializable {
    public Date date;
    /**
     * isOngoing rejects 10, so a fresh match counts as not ongoing until updateState sets another
     * state.
     */
    public int state = 10;
    public Team homeStanding = new Team();
    public Team awayStanding = new Team();
    public String score = "";
    public String statusText = null;
    public String homeTeam = "";
    public String awayTeam = "";
    public String liveClock = "";
    public String homeId = "";
    public int minute = 0;
    public String awayId = "";
    public String homeLogo = "";
    public String awayLogo = "";
    public MatchStats stats = null;
    public IdList lineup = null;
    /**
     * setStatusFromText never produces 100, so this value marks a match whose status string was
     * never applied.
     */
    public int statusCode = 100;
    public boolean hasStarted = false;
    public boolean extraTime = false;
    public boolean penalties = false;
    public String homeLogoUrl = "";
    public String awayLogoUrl = "";
    public String league = "";
    public String round = "";
    public String referee = "";
    public String venueCity = "";
    public String time = "";
    public String stadium = "";

    public Match() {
    }

    /**
     * Maps a status string to statusCode and may switch on extraTime and penalties, e.g. "AET"
     * gives 3 with extraTime set. The flags are never switched off here, so they persist across
     * later calls. Unknown strings give 0, like "NS". A null argument throws, as any switch on a
     * String does.
     */
    public void setStatusFromText(String statusGroup) {
        switch (statusGroup) {
            case "LIVE":
                this.statusCode = 1;
                break;
            case "NS":
                this.statusCode = 0;
                break;
            case "HT":
                this.statusCode = 2;
                break;
            case "FT":
                this.statusCode = 3;
                break;
            case "ET":
                this.statusCode = 1;
                this.extraTime = true;
                break;
            case "AET":
                this.statusCode = 3;
                this.extraTime = true;
                break;
            case "BREAK":
                this.statusCode = 7;
                this.penalties = true;
                this.extraTime = true;
                break;
            case "PEN_LIVE":
                this.statusCode = 8;
                this.extraTime = true;
                this.penalties = true;
                break;
            case "FT_PEN":
                this.statusCode = 3;
                this.extraTime = true;
                this.penalties = true;
                break;
            case "CANCL":
                this.statusCode = 10;
                break;
            case "POSTP":
                this.statusCode = 5;
                break;
            case "INT":
                this.statusCode = 4;
                break;
            case "ABAN":
                this.statusCode = 4;
                break;
            case "SUSP":
                this.statusCode = 4;
                break;
            case "AWARDED":
                this.statusCode = 3;
                break;
            case "DELAYED":
                this.statusCode = 0;
                break;
            case "DELETED":
                this.statusCode = 0;
                break;
            case "TBA":
                this.statusCode = 9;
                break;
            default:
                this.statusCode = 0;
                break;
        }
    }

    /**
     * Overwrites homeTeam with the venue string, then applies the state update.
     */
    public void updateWithVenue(int state, Date date, String clock, String venue) {
        homeTeam = venue;
        updateState(state, date, clock);
    }

    /**
     * The clock text goes to liveClock for state 1 and to statusText for states 2 and 3. Other
     * states store only state and date and leave both texts unchanged.
     */
    public void updateState(int state, Date date, String clock) {
        this.state = state;
        this.date = date;
        switch (state) {
            case 1:
                this.liveClock = clock;
                break;
            case 2:
            case 3:
                this.statusText = clock;

                break;
        }
    }

    public String getFormattedDate() {
        return DateHelper.formatDisplayDate(this.date);
    }

    /**
     * Returns true for every state except 3, 4, 5 and 10, so unknown values count as ongoing.
     */
    public static boolean isOngoing(int state) {
        return state != 3 && state != 5 && state != 4 && state != 10;
    }

    /**
     * Only 1, 2, 6, 7 and 8 count as live, and each of these is also ongoing by isOngoing.
     */
    public static boolean isLiveState(int state) {
        return state == 1 || state == 2 || state == 6 || state == 7 || state == 8;
    }
}
