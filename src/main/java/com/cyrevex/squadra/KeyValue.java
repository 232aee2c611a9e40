/*
 * Mutable pair of strings, both empty by default; TeamStatsFragment shows it as key (value%).
 */
package com.cyrevex.squadra;

public class KeyValue {
    public String key = "";
    public String value ="";

    public KeyValue() {
    }
}
