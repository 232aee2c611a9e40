package com.cyrevex.push;

/**
 * One live-match event as MyFirebaseMessagingService reads it from the push data (ids, idp, evt,
 * evttm, scr, scrtm, scrtmid, ass, sqc, sqt, gsqc, gsqt, sqcid, sqtid), with the notification ids
 * the "pref_raggruppa" setting chooses between.
 */
public class MatchEventData {
    public String seasonId;
    public String matchId;
    public String eventType;
    public String eventMinute;
    public String scorer;
    public String scoringTeam;
    public String scoringTeamId;
    public String assist;
    public String homeTeam;
    public String awayTeam;
    public String homeGoals;
    public String awayGoals;
    public String homeTeamId;
    public String awayTeamId;

    /** One notification per match: the digits of the match id. */
    public int getMatchNotificationId(){
        return Integer.parseInt(matchId.replaceAll("[\\D]", ""));
    }

    /** One notification per championship's group: the digits of the season id. */
    public int getGroupNotificationId(){
        return Integer.parseInt(seasonId.replaceAll("[\\D]", ""));
    }
}
