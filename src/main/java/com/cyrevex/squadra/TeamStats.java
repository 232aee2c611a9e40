package com.cyrevex.squadra;

import java.util.ArrayList;

/**
 * A team's season statistics from team_stats.do, filled by StatsLoadTask and shown by
 * TeamStatsFragment. Each value comes as total, home and away; a value the answer lacks stays
 * null. topStats holds the "sm" entries, six for the screen to show them.
 */
public class TeamStats {
    public String winsTotal;
    public String winsHome;
    public String winsAway;
    public String drawsTotal;
    public String drawsHome;
    public String drawsAway;
    public String lossesTotal;
    public String lossesHome;
    public String lossesAway;
    public String goalsForTotal;
    public String goalsForHome;
    public String goalsForAway;
    public String goalsAgainstTotal;
    public String goalsAgainstHome;
    public String goalsAgainstAway;
    public String cleanSheetsTotal;
    public String cleanSheetsHome;
    public String cleanSheetsAway;
    public String goalsPerGameScoredTotal;
    public String goalsPerGameScoredHome;
    public String goalsPerGameScoredAway;
    public String goalsPerGameConcededTotal;
    public String goalsPerGameConcededHome;
    public String goalsPerGameConcededAway;
    public String firstGoalScoredTotal;
    public String firstGoalScoredHome;
    public String firstGoalScoredAway;
    public String firstGoalConcededTotal;
    public String firstGoalConcededHome;
    public String firstGoalConcededAway;
    public String firstToScoreTotal;
    public String firstToScoreHome;
    public String firstToScoreAway;

    public ArrayList<KeyValue> topStats = new ArrayList<KeyValue>();
}
