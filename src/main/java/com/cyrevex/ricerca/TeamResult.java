/*
 * Data holder for one team search hit; the constructor sets type 2, against PlayerResult's 1.
 */
package com.cyrevex.ricerca;

/**
 * Una squadra trovata dalla ricerca: type 2.
 */
public class TeamResult extends SearchResult {
    public String name;
    public String twitterAccount;
    public String countryName;
    public String leagueName;
    public int logoResource = 0;

    public TeamResult() {
        this.type = 2;
    }
}
