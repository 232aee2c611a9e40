/*
 * Base search hit: an id and a type code, 1 player, 2 team.
 */
package com.cyrevex.ricerca;

public class SearchResult {
    public String id = "";
    public int type = 0;
}
