/*
 * Groups two sets of per-team match counters as public int fields, with no logic of its own.
 */
package com.cyrevex.data;

/**
 * Le statistiche di squadra di una partita: team1 di casa, team2 in trasferta.
 */
public class MatchTeamStats {
    /**
     * Neither side has an initializer, so both stay null until assigned.
     */
    public ShotStats team1;
    public ShotStats team2;

    /**
     * Every counter defaults to 0, so a value that is never set reads the same as a real zero.
     */
    public static class ShotStats {
        public int shotsOnTarget;
        public int shotsOffTarget;
        public int shotsBlocked;
        public int shotsInsideBox;
        public int shotsOutsideBox;
        public int passes;
        public int passesCorrect;
        public int passesPercent;
        public int crosses;
        public int crossesCorrect;
        public int crossesWrong;
        public int attacks;
        public int goalChances;
        public int fouls;
        public int foulsSuffered;
        public int cornerKicks;
        public int offsides;
        public int possession;
        public int yellowCards;
        public int redCards;
        public int saves;
        public int substitutions;
        public int goalKicks;
        public int freeKicks;
        public int throwIns;
        public int duelsWon;
        public int duelsLost;
    }
}
