/*
 * Keeps the app-wide championship lists as static state and looks entries up by id or by season
 * through linear scans. sortChampionships prepares a freshly loaded list: it sets each entry's
 * enabled flag from LeagueApiConfig.disabledLeagueIds and orders the entries for display.
 */
package com.cyrevex.data;

import androidx.annotation.Nullable;

import com.cyrevex.impostazioni.LeagueApiConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shared static state; changed and the lists are not synchronized.
 */
public class ChampionshipRegistry {
    public static boolean changed = false;

    public static List<Championship> championships = new ArrayList<>();
    public static List<Championship> enabledChampionships = new ArrayList<>();

    /**
     * Matches against currentSeason, not the selected season; seasonId must be non-null or the
     * equals call throws.
     */
    @Nullable
    public static Championship findBySeason(String seasonId) {
        for (Championship championship : championships) {
            if (seasonId.equals(championship.currentSeason))
                return championship;
        }

        return null;
    }

    /**
     * Returns the first entry whose id equals championshipId, or null; the argument must be
     * non-null.
     */
    public static Championship findById(String championshipId) {
        for (Championship championship : championships) {
            if (championshipId.equals(championship.id))
                return championship;
        }

        return null;
    }

    /**
     * Returns the selected season id of the first matching entry, which is itself null when that
     * entry's selectedSeason is not in its seasons. It also returns null when no entry matches.
     */
    public static String getSeasonIdById(String championshipId) {
        for (Championship championship : championships) {
            if (championshipId.equals(championship.id))
                return championship.getSelectedSeasonId();
        }

        return null;
    }

    /**
     * Live entries always sort first. The others sort by the smaller of the configured index and a
     * positive own position, e.g. configured 5 and position 3 gives 3. Two live entries compare
     * equal.
     */
    public static void sortChampionships(ArrayList<Championship> championships) {

        // Entries absent from the disabled set, or all entries when the set is null, are set back
        // to enabled, so any earlier change to enabled is overwritten.
        for (Championship championship : championships) {
            if (LeagueApiConfig.disabledLeagueIds != null && LeagueApiConfig.disabledLeagueIds.contains(championship.id)) {
                championship.enabled = false;
            } else {
                championship.enabled = true;
            }
        }

        Collections.sort(championships, new Comparator<Championship>() {
            @Override
            public int compare(Championship left, Championship right) {
                if (left.isLive) {
                    return right.isLive ? 0 : -1;
                }

                if (right.isLive) {
                    return 1;
                }

                // An id missing from indexById gets 999, the same value as Championship's default
                // position.
                int leftOrder = LeagueApiConfig.indexById.containsKey(left.id) ? LeagueApiConfig.indexById.get(left.id) : 999;
                int rightOrder = LeagueApiConfig.indexById.containsKey(right.id) ? LeagueApiConfig.indexById.get(right.id) : 999;

                leftOrder = left.position > 0 && left.position < leftOrder ? left.position : leftOrder;
                rightOrder = right.position > 0 && right.position < rightOrder ? right.position : rightOrder;

                // E.g. orders 3 and 7 give -4, so left sorts first.
                return leftOrder - rightOrder;
            }
        });

    }

}
