package com.cyrevex.impostazioni;

import com.cyrevex.data.Championship;
import com.cyrevex.data.ChampionshipRegistry;
import com.cyrevex.data.Team;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The registry as MainActivity leaves it after data/ChampionshipLoader read leagues.do of the data
 * server (the Live entry first, then Serie A and Serie B with some of their teams), for screens
 * opened after the main one.
 */
public class Leagues {
    public static void load() {
        ArrayList<Championship> list = new ArrayList<>();
        list.add(new Championship(0, "", "", "Live", "", true));
        list.add(league("1", "102", "Serie A", "1001", "Atletico Verbania", "1002", "US Lucera", "1006", "FC Matera Sassi"));
        list.add(league("2", "202", "Serie B", "2001", "Virtus Aosta", "2005", "Olimpia Rieti"));
        ChampionshipRegistry.championships = list;
        ChampionshipRegistry.enabledChampionships = new ArrayList<>(list);
        ChampionshipRegistry.changed = false;
    }

    private static Championship league(String id, String season, String name, String... teams) {
        Championship c = new Championship(0, id, season, name, "41", false);
        c.seasons = new TreeMap<>();
        c.seasons.put("2024/2025", season);
        c.selectedSeason = "2024/2025";
        for (int i = 0; i < teams.length; i += 2) {
            Team t = new Team();
            t.id = teams[i];
            t.name = teams[i + 1];
            c.teams.put(t.id, t);
        }
        return c;
    }
}
