/*
 * Shows one player's statistics, season by season, as a table of rows. newInstance puts the player
 * id in the arguments, and onCreateView reads it and binds the spinner, the empty view and the
 * stats container. onViewCreated calls loadStats, which fills the URL template and passes it, with
 * this fragment, to a SeasonStatsTask. showStats receives a PlayerEntry, hides the spinner, and
 * either shows the empty view or appends a fixed block of rows to statsContainer for each season.
 */
package com.cyrevex.giocatore;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyrevex.R;
import com.cyrevex.data.PlayerEntry;
import com.cyrevex.data.PlayerEntry.SeasonStats;
import com.cyrevex.impostazioni.LeagueApiConfig;

import java.util.Iterator;

public class PlayerStatsFragment extends Fragment {

    /**
     * Null when the fragment was created without the argument; loadStats then shows the empty
     * view.
     */
    private String playerId; // dati giocatore

    private ProgressBar progressBar;
    private TextView emptyView;
    /**
     * showStats appends rows here and makes the container visible only when at least one season
     * arrives.
     */
    private LinearLayout statsContainer;

	/**
	 * Runs from onViewCreated, so progressBar and emptyView are already bound. Without an id no
	 * request is made, and the spinner is hidden in favour of the empty view.
	 */
	private void loadStats(){
        progressBar.setVisibility(View.VISIBLE);
		if(playerId!=null) {
			// URL that will be searched
			String url = LeagueApiConfig.playerStatsUrl.replace("[ID_GIOCATORE]", playerId);
            // Only [ID_GIOCATORE] is replaced. The request runs without this method waiting for
            // it, so the spinner shown above stays on until showStats hides it.
            new SeasonStatsTask(this, true, "xxx").execute(url);
		}
		else{
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Use this to create the fragment: onCreateView dereferences getArguments(), which is null
	 * without the Bundle set here.
	 */
	public static PlayerStatsFragment newInstance(String idPlayer) {
	    PlayerStatsFragment myFragment = new PlayerStatsFragment();

	    Bundle args = new Bundle();
	    // Written as a Serializable and read back with getString; the key must match the one used
	    // in onCreateView.
	    args.putSerializable("dati_idgiocatore", idPlayer);
	    myFragment.setArguments(args);

	    return myFragment;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_player_stats, container, false);

        playerId = this.getArguments().getString("dati_idgiocatore");

        // region Initialize UI elements
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        statsContainer = (LinearLayout) rootView.findViewById(R.id.stats_container);
        // endregion

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Load the stats
		loadStats();
    }

	/**
	 * Turns the spinner off first in every case. It needs an attached activity, because rows are
	 * inflated through getActivity(). Nothing removes earlier rows, so a second call adds another
	 * copy of the table below the first.
	 */
	public synchronized void showStats(PlayerEntry player){
		progressBar.setVisibility(View.GONE);
		
		// A null player, null seasons or an empty list all count as no data and show only the
		// empty view.
		if (player == null || player.seasons == null || player.seasons.size()==0) {
		    emptyView.setVisibility(View.VISIBLE);
		}
		else{
            statsContainer.setVisibility(View.VISIBLE);

            LayoutInflater l;
            View row;

            LayoutInflater inflater = getActivity().getLayoutInflater();

            View mLayout = inflater.inflate(R.layout.table_row_standard, statsContainer,false);

            // For each season, in list order, 18 rows are appended: 4 section headers from
            // table_row_standardheader and 14 label and value rows from table_row_standard, so two
            // seasons give 36 rows. Elements of the raw seasons collection are cast to
            // SeasonStats.
            for (Iterator it = player.seasons.iterator(); it.hasNext(); ) {
                SeasonStats s = (SeasonStats)it.next();

                l = getActivity().getLayoutInflater();
                row = l.inflate(R.layout.table_row_standard, statsContainer, false);
                // The first row of a season is the only one with the classifica_3 background and
                // white text, so it marks where each season's block starts.
                row.setBackgroundResource(R.color.classifica_3);
                ((TextView)row.findViewById(R.id.cell_value_1)).setTextColor(Color.WHITE);
                ((TextView)row.findViewById(R.id.cell_value_1)).setText(R.string.player_competition);
                ((TextView)row.findViewById(R.id.cell_value_2)).setText(s.leagueName);
                ((TextView)row.findViewById(R.id.cell_value_2)).setTextColor(Color.WHITE);
                statsContainer.addView(row);

                l = getActivity().getLayoutInflater();
                row = l.inflate(R.layout.table_row_standard, statsContainer, false);
                // Value rows below mostly alternate between a white background and classifica_5,
                // while header rows keep the background of their own layout.
                row.setBackgroundColor(Color.WHITE);
                ((TextView)row.findViewById(R.id.cell_value_1)).setText(R.string.player_matchstats);
                ((TextView)row.findViewById(R.id.cell_value_2)).setText(s.teamName);
                statsContainer.addView(row);
                
                l = getActivity().getLayoutInflater();
                row = l.inflate(R.layout.table_row_standard, statsContainer, false);
                // Numbers are turned into text with String.valueOf, because setText(int) would
                // treat the value as a string resource id.
                row.setBackgroundResource(R.color.classifica_5);
                ((TextView)row.findViewById(R.id.cell_value_1)).setText(R.string.player_assists);
                ((TextView)row.findViewById(R.id.cell_value_2)).setText(String.valueOf(s.assists));
                statsContainer.addView(row);
                
                l = getActivity().getLayoutInflater();
                // Header rows carry only a label_header text and no value.
                row = l.inflate(R.layout.table_row_standardheader, statsContainer, false);
                ((TextView)row.findViewById(R.id.label_header)).setText(R.string.stats_dribbles);
                statsContainer.addView(row);
                
                l = getActivity().getLayoutInflater();
                // Each value is paired with its label only by its position in this block, so
                // changing the field shown here does not change the label beside it.
                row = l.inflate(R.layout.table_row_standard, statsContainer, false);
                row.setBackgroundColor(Color.WHITE);
                ((TextView)row.findViewById(R.id.cell_value_1)).setText(R.string.player_dribbles_won);
                ((TextView)row.findViewById(R.id.cell_value_2)).setText(String.valueOf(s.minutes));
                statsContainer.addView(row);
                
                l = getActivity().getLayoutInflater();
                row = l.inflate(R.layout.table_row_standard, statsContainer, false);
                row.setBackgroundResource(R.color.classifica_5);
                ((TextView)row.findViewById(R.id.cell_value_1)).setText(R.string.stats_dribbles);
                ((TextView)row.findViewById(R.id.cell_value_2)).setText(String.valueOf(s.appearances));
                statsContainer.addView(row);

                l = getActivity().getLayoutInflater();
                row = l.inflate(R.layout.table_row_standard, statsContainer, false);
                row.setBackgroundColor(Color.WHITE);
                ((TextView)row.findViewById(R.id.cell_value_1)).setText(R.string.player_dribbles_opponent);
                ((TextView)row.findViewById(R.id.cell_value_2)).setText(String.valueOf(s.lineups));
                statsContainer.addView(row);

                l = getActivity().getLayoutInflater();
                row = l.inflate(R.layout.table_row_standard, statsContainer, false);
                row.setBackgroundResource(R.color.classifica_5);
                ((TextView)row.findViewById(R.id.cell_value_1)).setText(R.string.player_dribbles_left);
                ((TextView)row.findViewById(R.id.cell_value_2)).setText(String.valueOf(s.subsIn));
                statsContainer.addView(row);

                l = getActivity().getLayoutInflater();
                row = l.inflate(R.layout.table_row_standard, statsContainer, false);
                row.setBackgroundColor(Color.WHITE);
                ((TextView)row.findViewById(R.id.cell_value_1)).setText(R.string.player_dribbles_forced_left);
                ((TextView)row.findViewById(R.id.cell_value_2)).setText(String.valueOf(s.subsOut));
                statsContainer.addView(row);

                l = getActivity().getLayoutInflater();
                row = l.inflate(R.layout.table_row_standard, statsContainer, false);
                row.setBackgroundResource(R.color.classifica_5);
                ((TextView)row.findViewById(R.id.cell_value_1)).setText(R.string.player_dribbles_played);
                ((TextView)row.findViewById(R.id.cell_value_2)).setText(String.valueOf(s.subsOn));
                statsContainer.addView(row);
                
                l = getActivity().getLayoutInflater();
                row = l.inflate(R.layout.table_row_standardheader, statsContainer, false);
                ((TextView)row.findViewById(R.id.label_header)).setText(R.string.title_tabellini);
                statsContainer.addView(row);
                
                l = getActivity().getLayoutInflater();
                row = l.inflate(R.layout.table_row_standard, statsContainer, false);
                row.setBackgroundColor(Color.WHITE);
                ((TextView)row.findViewById(R.id.cell_value_1)).setText(R.string.title_tabellini);
                ((TextView)row.findViewById(R.id.cell_value_2)).setText(String.valueOf(s.goals));
                statsContainer.addView(row);
                
                l = getActivity().getLayoutInflater();
                row = l.inflate(R.layout.table_row_standardheader, statsContainer, false);
                ((TextView)row.findViewById(R.id.label_header)).setText(R.string.cartellini_gialli);
                statsContainer.addView(row);
                
                l = getActivity().getLayoutInflater();
                row = l.inflate(R.layout.table_row_standard, statsContainer, false);
                row.setBackgroundColor(Color.WHITE);
                ((TextView)row.findViewById(R.id.cell_value_1)).setText(R.string.cartellini_gialli);
                ((TextView)row.findViewById(R.id.cell_value_2)).setText(String.valueOf(s.yellowCards));
                statsContainer.addView(row);

                l = getActivity().getLayoutInflater();
                row = l.inflate(R.layout.table_row_standardheader, statsContainer, false);
                ((TextView)row.findViewById(R.id.label_header)).setText(R.string.cartellini_rossi);
                statsContainer.addView(row);

                l = getActivity().getLayoutInflater();
                row = l.inflate(R.layout.table_row_standard, statsContainer, false);
                row.setBackgroundColor(Color.WHITE);
                ((TextView)row.findViewById(R.id.cell_value_1)).setText(R.string.rosso_diretto);
                ((TextView)row.findViewById(R.id.cell_value_2)).setText(String.valueOf(s.redCards));
                statsContainer.addView(row);

                l = getActivity().getLayoutInflater();
                row = l.inflate(R.layout.table_row_standard, statsContainer, false);
                row.setBackgroundResource(R.color.classifica_5);
                ((TextView)row.findViewById(R.id.cell_value_1)).setText(R.string.rigore_concesso);
                ((TextView)row.findViewById(R.id.cell_value_2)).setText(String.valueOf(s.yellowRedCards));
                statsContainer.addView(row);

                l = getActivity().getLayoutInflater();
                row = l.inflate(R.layout.table_row_standard, statsContainer, false);
                // The shirt number row closes each season's block, and the next season's
                // competition row follows directly after it.
                row.setBackgroundColor(Color.WHITE);
                ((TextView)row.findViewById(R.id.cell_value_1)).setText(R.string.player_shirt_number);
                ((TextView)row.findViewById(R.id.cell_value_2)).setText(String.valueOf(s.number));
                statsContainer.addView(row);

            }
		}	
	}
}
