/*
 * Shows a season's top scorers as a ranked list. newInstance puts the season id into the
 * arguments, and onCreateView reads it and finds the progress bar and the row container.
 * onViewCreated starts a GoalsTask with this fragment and the top-scorers URL for that season.
 * showScorers takes a TopScorersData and renders its results list as a header plus one tappable
 * row per TopScorerEntry with position, name and goals. Tapping a row opens the player's screen.
 * Both loadData and showScorers use views found in onCreateView.
 */
package com.cyrevex.classifica;

import android.content.Intent;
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
import com.cyrevex.giocatore.ActivityGiocatore;
import com.cyrevex.impostazioni.LeagueApiConfig;

public class TopScorersFragment extends Fragment {
    /**
     * Season id read from the arguments; loadData puts it in place of "[ID_CAMPIONATO]" in the
     * scorers URL.
     */
    private String seasonId;
    private ProgressBar progressBar;
    private LinearLayout listContainer;

    /**
     * Makes the progress bar visible, then starts the background task and passes it this fragment.
     */
    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        GoalsTask task = new GoalsTask(this, true, "xxx");
        task.execute(LeagueApiConfig.topScorersUrl.replace("[ID_CAMPIONATO]", seasonId));
    }

    /**
     * This is the only place the "dati_idstagione" argument is set, and onCreateView reads it with
     * no fallback.
     */
    public static TopScorersFragment newInstance(String season) {
        TopScorersFragment xfr = new TopScorersFragment();
        Bundle b = new Bundle();
        b.putSerializable("dati_idstagione", season);
        xfr.setArguments(b);
        return xfr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_discipline, container, false);
        seasonId = getArguments().getString("dati_idstagione");
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        listContainer = (LinearLayout) v.findViewById(R.id.disciplineContainer);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // At this point onCreateView has already set progressBar and seasonId, which loadData
        // needs.
        loadData();
    }
    
    /**
     * Synchronized on the fragment instance. The error view is shown when the data is null, its
     * results list is null, or the list has no entries. Each call adds rows after those already in
     * the container.
     */
    public synchronized void showScorers(final TopScorersData scorersData) {
        progressBar.setVisibility(View.GONE);

        if (scorersData == null || scorersData.results == null || scorersData.results.size() == 0) {
            getView().findViewById(R.id.errorView).setVisibility(View.VISIBLE);
            return;
        }

        // Any exception while filling rows ends the loop silently, and rows added up to that point
        // stay on screen.
        try {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View row1;
            row1 = inflater.inflate(R.layout.row_dscp_title, listContainer, false);
            listContainer.addView(row1);

            // Rows are numbered from 1, so rows 1 and 3 are white and rows 2 and 4 use the
            // alternate drawable.
            int tag = 1;
            for (final TopScorerEntry scorerEntry : scorersData.results) {
                row1 = inflater.inflate(R.layout.row_dscp, listContainer, false);
                TextView posText = (TextView) row1.findViewById(R.id.dscpPosition);
                TextView gpText = (TextView) row1.findViewById(R.id.dscpValue);
                TextView nameText = (TextView) row1.findViewById(R.id.dscpTeam);
                // The position text comes straight from the entry's rank and is not recomputed
                // from the list order.
                posText.setText(scorerEntry.rank);

                String fullName = scorerEntry.playerName;
                // The team is shown in parentheses only when it is present and not empty, so a
                // player with no team shows just the name.
                if (scorerEntry.teamName != null && !scorerEntry.teamName.isEmpty()) {
                    fullName += " (" + scorerEntry.teamName + ")";
                }
                nameText.setText(fullName);

                // Shows "0" when goals is empty; a null goals value throws here and stops filling
                // the list.
                if (scorerEntry.goals.isEmpty() || scorerEntry.goals.equals("0")) {
                    gpText.setText("0");
                } else {
                    gpText.setText(scorerEntry.goals);
                }

                // The tap handler keeps its own row's id and name and passes them as extras to the
                // player screen.
                final String playerId = scorerEntry.playerId;
                final String playerName = scorerEntry.playerName;

                row1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ActivityGiocatore.class);
                        intent.putExtra("dati_idgiocatore",playerId);
                        intent.putExtra("dati_nomegiocatore",playerName);
                        startActivity(intent);
                    }
                });


                if (tag % 2 == 0) {
                    row1.setBackgroundResource(R.drawable.row_alternate_style);
                } else {
                    row1.setBackgroundColor(Color.WHITE);
                }

                listContainer.addView(row1);
                tag++;
            }
        } catch (Exception ex) {

        }
    }
}
