package com.cyrevex.classifica;

import java.io.Serializable;

/**
 * Una squadra in classifica: id e nome non sono mai null, gli altri campi sono quelli della riga.
 */
public class Team implements Serializable {
    public String id = "";
    public String name = "";
    public String group;
    public String points;
    public String overallPlayed;
    public String overallWon;
    public String overallDrawn;
    public String overallLost;
    public String overallGoalsFor;
    public String overallGoalsAgainst;
    public String results;
    public String goalDifference;
    public String form;
    public String homePlayed;
    public String homeWon;
    public String homeDrawn;
    public String homeLost;
    public String homeGoalsFor;
    public String homeGoalsAgainst;
    public String awayPlayed;
    public String awayWon;
    public String awayDrawn;
    public String awayLost;
    public String awayGoalsFor;
    public String awayGoalsAgainst;
}
