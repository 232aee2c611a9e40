/*
 * Carries one player's data in public fields with no logic, and is passed whole to the player
 * screen as a Serializable bundle extra. String fields start as "" and ints as 0, so an unset
 * value reads as empty or zero, not null unless it is overwritten.
 */
package com.cyrevex.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Un giocatore: scheda (giocatore/), riga di formazione con le statistiche della partita
 * (dettaglio/) e trasferimento (squadra/).
 */
public class PlayerEntry implements Serializable {
    public String name = "";
    public String shirtNumber = "";
    public String nationality = "";
    public String birthDate = "";
    public String birthPlace = "";
    public String height = "";
    public String weight = "";
    public String club = "";
    public String note = "";
    /** Ruolo: 1 portiere, 2 difensore, 3 centrocampista, 4 attaccante, 5 allenatore. */
    public int type;

    // Formazione: role 20 titolare, 21 panchina; positionGroup è il reparto
    public int role;
    /**
     * The lineup list inserts a line separator when this changes between consecutive rows whose
     * role is not 21.
     */
    public int positionGroup;
    public int teamId;
    /**
     * The lineup draws one substitution icon per count here, and one ball icon per goal below.
     */
    public int substitutions;
    public int minutesPlayed;
    public int goals;
    public int assists;
    public int goalsConceded;
    /**
     * A value of exactly 2 together with a red card swaps the red icon for a double-yellow one.
     */
    public int yellowCards;
    public int redCards;
    public int shotsOnTarget;
    public int shotsOffTarget;
    public int saves;
    public int savedPenalties;
    public int missedPenalties;
    public int foulsCommitted;
    public int foulsDrawn;
    public int crosses;
    public int crossesAccurate;
    public int passes;
    public int passesAccurate;
    public int throughBalls;
    public int tackles;
    public int blocks;
    public int clearances;
    public int interceptions;

    // Trasferimento
    public String position = "";
    public String teamName = "";
    public String transferType = "";
    public String amount = "";

    /**
     * SeasonStats is Serializable too, so the whole entry, list included, can go into a Bundle.
     */
    public List<SeasonStats> seasons = new ArrayList<>();

    /** Una stagione del giocatore. */
    public static class SeasonStats implements Serializable {
        public String teamName = "";
        public String leagueName = "";
        public int number;
        public int minutes;
        public int appearances;
        public int lineups;
        public int subsIn;
        public int subsOut;
        public int subsOn;
        public int goals;
        public int assists;
        public int yellowCards;
        public int yellowRedCards;
        public int redCards;
    }
}
