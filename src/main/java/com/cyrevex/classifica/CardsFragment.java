/*
 * Shows each player's yellow and red card counts for one season. newInstance puts the season id
 * into the fragment's arguments, and onCreateView reads it back and finds the progress bar and the
 * row container. onViewCreated then starts a CardsTask with this fragment and the cards URL for
 * that season. showCards turns a list of CardEntry into a header row plus one tappable row per
 * player, or shows the error view when there is nothing to show. Both loadData and showCards use
 * views found in onCreateView, so they can only run once the view exists.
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

public class CardsFragment extends Fragment {
    /**
     * Season id taken from the arguments; loadData puts it in place of the "[ID_CAMPIONATO]"
     * placeholder in the cards URL.
     */
    private String seasonId;
    private ProgressBar progressBar;
    private LinearLayout listContainer;

    /**
     * Shows the progress bar first, then starts the background task and passes it this fragment.
     */
    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        CardsTask task = new CardsTask(this, true, "xxx");
        task.execute(LeagueApiConfig.cardsUrl.replace("[ID_CAMPIONATO]", seasonId));
    }

    /**
     * Build the fragment through this method, because onCreateView reads "dati_idstagione" from
     * the arguments and has no fallback.
     */
    public static CardsFragment newInstance(String season) {
        CardsFragment xfr = new CardsFragment();
        Bundle b = new Bundle();
        b.putSerializable("dati_idstagione", season);
        xfr.setArguments(b);
        return xfr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_assists, container, false);
        seasonId = getArguments().getString("dati_idstagione");
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        listContainer = (LinearLayout) v.findViewById(R.id.assistsContainer);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so progressBar and seasonId are already set when loadData uses
        // them.
        loadData();
    }

    /**
     * Synchronized on the fragment instance. The progress bar is hidden in every case, and a null
     * or empty list shows the error view. Each call adds its rows after any rows already in the
     * container.
     */
    public synchronized void showCards(final ArrayList<CardEntry> cards) {
        progressBar.setVisibility(View.GONE);

        if (cards == null || cards.isEmpty()) {
            getView().findViewById(R.id.errorView).setVisibility(View.VISIBLE);
            return;
        }

        // Any exception while rows are built ends the loop silently, and rows added up to that
        // point stay visible.
        try {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View row1;
            row1 = inflater.inflate(R.layout.row_assist_title, listContainer, false);
            listContainer.addView(row1);

            // Data rows are counted from 1, so rows 1, 3, 5 get a white background and rows 2, 4,
            // 6 get the alternate drawable.
            int tag = 1;
            for (final CardEntry cardEntry : cards) {
                row1 = inflater.inflate(R.layout.row_assist, listContainer, false);
                TextView posText = (TextView) row1.findViewById(R.id.htmposition);
                TextView assText = (TextView) row1.findViewById(R.id.htmresultA);
                TextView nameText = (TextView) row1.findViewById(R.id.htmteam);
                posText.setText(cardEntry.rank);
                // One cell shows both counts; for example 3 yellow and 1 red cards show as "3 /
                // 1".
                assText.setText(cardEntry.yellowCards + " / " + cardEntry.redCards);

                String fullName = cardEntry.playerName;
                // The team name is added in parentheses only when it is present and not empty,
                // giving "Name (Team)" instead of just "Name".
                if (cardEntry.teamName != null && !cardEntry.teamName.isEmpty())  {
                    fullName += " (" + cardEntry.teamName + ")";
                }
                nameText.setText(fullName);

                // Each row's click listener keeps its own id and name and passes them as extras
                // when it opens the player screen.
                final String playerId = cardEntry.playerId;
                final String playerName = cardEntry.playerName;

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
