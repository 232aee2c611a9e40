package com.cyrevex.squadra;

/**
 * La scheda di una squadra: i campi che TeamInfoTask legge da team.do e TeamInfoFragment mostra.
 * I campi senza dati restano null.
 */
public class TeamInfo {
    public String name;
    public String coach;
    public String twitter;
    public String founded;
    public String stadiumName;
    public String stadiumCity;
    public String stadiumAddress;
    public String capacity;
    public String surface;
    public String countryId;
    public String countryName;
    public String points;
    public String coefficient;
    public String position;
    public String positionStatus;
    public String president;
    public String website;
    public String phone;
    public String sponsor;
    public String email;
}
