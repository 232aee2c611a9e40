/*
 * Data holder for one player search hit; the constructor sets type 1, which tells it apart from
 * TeamResult's type 2.
 */
package com.cyrevex.ricerca;

/**
 * Un giocatore trovato dalla ricerca: type 1.
 */
public class PlayerResult extends SearchResult {
    public String surname;
    public String firstName;
    public String nationality;
    public String birthCity;
    public String birthDate;
    public String birthPlace;
    public String teamName;
    public String shirtNumber;
    public String leagueName;
    public int teamFlag = 0;
    public int nationFlag = 0;

    public PlayerResult() {
        this.type = 1;
    }
}
