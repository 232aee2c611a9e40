/*
 * Holds one league's metadata, season map and teams, and derives from them the download URL and
 * cache file name for its results. The live entry (isLive) ignores seasons and builds both from
 * the live endpoint. Other entries need selectedSeason to be a key of seasons, or both come back
 * empty. It is Serializable so whole lists can be written to a cache file.
 */
package com.cyrevex.data;

import com.crashlytics.android.Crashlytics;
import com.cyrevex.impostazioni.LeagueApiConfig;
import com.cyrevex.utils.DateHelper;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class Championship implements Serializable {

    public String id;
    public String currentSeason;
    public String name;
    public String twitter;
    public String country;
    public boolean enabled = true;
    public TreeMap<String, String> seasons; //season name - season id
    public int position = 999;

    /**
     * A key (season name) of seasons, not an id; getSelectedSeasonId maps it to the id.
     */
    public String selectedSeason = "";
    public long lastUpdated = 0;

    public LinkedHashMap<String, Team> teams = new LinkedHashMap<>();
    public boolean isLive = false;
    public Date date = null;

    public Championship() {
    }

    /**
     * For live, [DATA] gets the formatted date, or an empty string when selectedDate is null.
     * Otherwise [ID_CAMPIONATO] gets the selected season's id and [ID_LEGA] gets this id.
     */
    public String buildUrl(Date selectedDate) {
        String url = "";
        if (isLive) {
            String date = selectedDate != null ? DateHelper.formatUrlDate(selectedDate) : "";
            url = LeagueApiConfig.liveUrl.replace("[DATA]", date);
        } else if (seasons != null && seasons.containsKey(selectedSeason)) {
            String season = seasons.get(selectedSeason);
            url =
                    LeagueApiConfig.resultsUrl
                            .replace("[ID_CAMPIONATO]", season)
                            .replace("[ID_LEGA]", id);
        }

        return url;
    }

    /**
     * Uses the same branches as buildUrl, e.g. a selected season whose id is 123 gives
     * "lista-123".
     */
    public String getFileName() {
        String file = "";
        if (isLive) {
            file = "lista-live";
        } else if (seasons != null && seasons.containsKey(selectedSeason)) {
            file = "lista-" + seasons.get(selectedSeason);
        }

        return file;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Reverse lookup by linear scan: returns the name of the first entry, in map order, that holds
     * value, or null.
     */
    public String findSeasonKey(String value) {
        for (Map.Entry<String, String> entry : seasons.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public Championship(int position, String id, String currentSeason, String name, String country, boolean isLive) {
        this.position = position;
        this.id = id;
        this.currentSeason = currentSeason;
        this.name = name;
        this.country = country;
        this.isLive = isLive;

    }

    /**
     * Returns null when selectedSeason is not a key of seasons.
     */
    public String getSelectedSeasonId() {
        return seasons.get(selectedSeason);
    }

    public Team getTeam(String teamId) {
        return teams.get(teamId);
    }

    /**
     * With teams loaded, an unknown team id counts as not notified. Without teams, the lookup goes
     * through the registry and logs failures instead.
     */
    public boolean isNotified(String seasonId, String homeTeamId, String awayTeamId) {

        if (teams.size() > 0) {
            if (getTeam(homeTeamId) != null && getTeam(homeTeamId).notify)
                return true;
            if (getTeam(awayTeamId) != null && getTeam(awayTeamId).notify)
                return true;

            return false;
        } else {
            try {
                // Matches seasonId against each registry entry's currentSeason; a missing entry or
                // team throws, lands in the catch and gives false.
                if (ChampionshipRegistry.findBySeason(seasonId).getTeam(homeTeamId).notify)
                    return true;
                if (ChampionshipRegistry.findBySeason(seasonId).getTeam(awayTeamId).notify)
                    return true;
            } catch (Exception e) {
                Crashlytics.logException(e);
            }


            return false;
        }


    }

}
