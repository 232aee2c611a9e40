/*
 * Lists a season's top assist providers. newInstance stores the season id in the arguments, and
 * onCreateView reads it and finds the progress bar and the row container. onViewCreated then
 * starts a TopAssistsTask with this fragment and the assists URL for that season. showAssists
 * hides the progress bar and either shows the error view or adds a header row and one tappable row
 * per TopAssistEntry. Tapping a row opens the player's screen. Views found in onCreateView must
 * exist before either method runs.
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

import java.util.ArrayList;

public class TopAssistsFragment extends Fragment {
    /**
     * Season id from the arguments; it replaces "[ID_CAMPIONATO]" in the assists URL.
     */
    private String seasonId;
    private ProgressBar progressBar;
    private LinearLayout listContainer;

    /**
     * Makes the progress bar visible, then starts the task and passes it this fragment.
     */
    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        TopAssistsTask task = new TopAssistsTask(this, true, "xxx");
        task.execute(LeagueApiConfig.assistsUrl.replace("[ID_CAMPIONATO]", seasonId));
    }

    /**
     * onCreateView reads "dati_idstagione" with no default, so the fragment has to be created
     * here.
     */
    public static TopAssistsFragment newInstance(String season) {
        TopAssistsFragment xfr = new TopAssistsFragment();
        Bundle b = new Bundle();
        b.putSerializable("dati_idstagione", season);
        xfr.setArguments(b);
        return xfr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_scorers, container, false);
        seasonId = getArguments().getString("dati_idstagione");
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        listContainer = (LinearLayout) v.findViewById(R.id.listContainer);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has set progressBar and seasonId, which loadData needs.
        loadData();
    }

    /**
     * Synchronized on the fragment instance. The progress bar is hidden first, and a null or empty
     * list shows only the error view. Every call adds a new header and rows below whatever the
     * container already holds.
     */
    public synchronized void showAssists(final ArrayList<TopAssistEntry> assists) {
        progressBar.setVisibility(View.GONE);

        if (assists == null || assists.isEmpty()) {
            getView().findViewById(R.id.errorView).setVisibility(View.VISIBLE);
            return;
        }

        // An exception while building rows stops the loop silently, and rows already added remain.
        try {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View row1;
            row1 = inflater.inflate(R.layout.row_scorer_title, listContainer, false);
            listContainer.addView(row1);

            // Counting starts at 1, so odd rows are white and even rows use the alternate
            // drawable; for example, the second assist row is shaded.
            int tag = 1;
            for (final TopAssistEntry assistEntry : assists) {
                row1 = inflater.inflate(R.layout.row_scorer, listContainer, false);
                TextView assText = (TextView) row1.findViewById(R.id.scorerValue);
                TextView nameText = (TextView) row1.findViewById(R.id.scorerTeam);
                // A row has just two cells, the assist count and the player's name, with no
                // position shown.
                assText.setText(assistEntry.assists);

                String fullName = assistEntry.playerName;
                // The team is added in parentheses only when it is not null and not empty, e.g.
                // "Name (Team)".
                if (assistEntry.teamName != null && !assistEntry.teamName.isEmpty())  {
                    fullName += " (" + assistEntry.teamName + ")";
                }
                nameText.setText(fullName);

                // Each click listener keeps this row's id and name and sends them as extras to the
                // player screen.
                final String playerId = assistEntry.playerId;
                final String playerName = assistEntry.playerName;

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
