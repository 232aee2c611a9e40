/*
 * Holds two mutable PlayerEntry lists, both starting empty, which
 * SquadTransfersFragment.showTransfers renders under separate headers.
 */
package com.cyrevex.squadra;

import com.cyrevex.data.PlayerEntry;

import java.util.ArrayList;

public class SquadRoster {
    public ArrayList<PlayerEntry> players = new ArrayList<PlayerEntry>();
    public ArrayList<PlayerEntry> transfers = new ArrayList<PlayerEntry>();

    public SquadRoster() {
    }
}
