/*
 * Shows the starting lineups and benches of one match, using a serialized Match passed in the
 * fragment's arguments. After the view exists, and again on each pull-to-refresh, loadData starts
 * a LineupFetchTask on the match's lineup URL, but only when the match has a score value and both
 * team ids. showLineups receives a pair of sections, with left for home and right for away, and
 * fills each side's list. A side that has a formation string is laid out by addFormationRows from
 * that string. A side without one goes through addPlayerRows, which places separators from each
 * player's role and group and builds the formation string itself.
 */
package com.cyrevex.dettaglio;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrevex.R;
import com.cyrevex.data.Match;
import com.cyrevex.data.PlayerEntry;
import com.cyrevex.data.Section;
import com.cyrevex.data.SectionPair;
import com.cyrevex.giocatore.GiocatoreFormazioneActivity;
import com.cyrevex.impostazioni.LeagueApiConfig;

public class MatchLineupFragment extends Fragment implements DettaglioTab {

    private Match matchData; //Dati partita
    /**
     * Header views for each side; the formation labels are written either from the section
     * subtitle or from the string addPlayerRows derives.
     */
    private TextView homeTeamName, awayTeamName, homeFormation, awayFormation, homeCoach, awayCoach;
    /**
     * Row containers, one per side; each builder clears its container before adding rows, so
     * repeated refreshes do not stack duplicate rows.
     */
    private LinearLayout homeLineupList, awayLineupList;
    /**
     * Side panels that showLineups makes visible only when both sides have at least one entry.
     */
    private View homeLineupPanel, awayLineupPanel;
    private TextView emptyMessage;
    private SwipeRefreshLayout swipeRefresh;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dettaglio_lineup, container, false);

        //Dati partita
        matchData = (Match) getArguments().getSerializable("dati_dettaglio");

        //Trovo i contenitori
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.home_lineup_panel);
        homeTeamName = (TextView) root.findViewById(R.id.home_team_lineup_name);
        awayTeamName = (TextView) root.findViewById(R.id.away_team_lineup_name);
        homeFormation = (TextView) root.findViewById(R.id.home_team_formation);
        awayFormation = (TextView) root.findViewById(R.id.away_team_formation);
        homeCoach = (TextView) root.findViewById(R.id.home_team_football_coach);
        awayCoach = (TextView) root.findViewById(R.id.away_team_football_coach);
        homeLineupList = (LinearLayout) root.findViewById(R.id.home_team_lineup_list);
        awayLineupList = (LinearLayout) root.findViewById(R.id.away_team_lineup_list);
        homeLineupPanel = root.findViewById(R.id.home_lineup_panel_2);
        awayLineupPanel = root.findViewById(R.id.away_lineup_panel);
        emptyMessage = (TextView) root.findViewById(R.id.dettaglio_empty_message);

        //Azione di aggiornamento dati
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Loading starts here rather than in onCreateView so every view field above is already
        // bound when results arrive.
        super.onViewCreated(view, savedInstanceState);

        //Carico i dati
        loadData();
    }

    /**
     * Factory that puts the match into the arguments Bundle under the key onCreateView reads.
     */
    public static MatchLineupFragment newInstance(Match dati) {
        MatchLineupFragment fragment = new MatchLineupFragment();
        Bundle args = new Bundle();
        args.putSerializable("dati_dettaglio", dati);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Entry point for both the first load and every pull-to-refresh.
     */
    private void loadData() {

        //Abilito lo swipe di aggiornamento
        swipeRefresh.setEnabled(true);

        //Download formazioni schierate
        if (matchData.score != null && matchData.homeStanding != null && matchData.awayStanding != null && matchData.homeStanding.id != null && matchData.awayStanding.id != null) {
            new LineupFetchTask(this, true, "xxx", matchData.homeStanding.id, matchData.awayStanding.id).execute(LeagueApiConfig.lineupsUrl.replace("[ID_PARTITA]", matchData.score));
        } else {
            // Clears the spinner a pull-to-refresh may have started, since no request will finish
            // to clear it.
            swipeRefresh.setRefreshing(false);
        }

    }

    /**
     * Public so lineup results can be delivered here; it uses getView() for the coach labels, so
     * it must run while the fragment's view exists.
     */
    public void showLineups(SectionPair schiere) {

        //Nascondo icona di attesa
        swipeRefresh.setRefreshing(false);

        //Se esistono schiere
        if (schiere != null && schiere.left != null && schiere.left.entries != null && !(schiere.left.entries.size() == 0) && schiere.right != null && schiere.right.entries != null && !(schiere.right.entries.size() == 0)) {

            //Rendo visibile la formazione
            homeLineupPanel.setVisibility(View.VISIBLE);
            awayLineupPanel.setVisibility(View.VISIBLE);

            //Disegno allenatori
            if (!schiere.left.title.isEmpty() || !schiere.right.title.isEmpty()) {
                homeCoach.setText(schiere.left.title);
                awayCoach.setText(schiere.right.title);
                getView().findViewById(R.id.home_team_football_coach_label).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.away_team_football_coach_label).setVisibility(View.VISIBLE);
            }

            //Disegno nomi squadre
            homeTeamName.setText(matchData.homeStanding.name);
            awayTeamName.setText(matchData.awayStanding.name);

            //Formazioni
            if (schiere.left.subtitle != null && !schiere.left.subtitle.isEmpty()) {
                homeFormation.setText("(" + schiere.left.subtitle + ")");
                addFormationRows(schiere.left, homeLineupList);
            } else {
                addPlayerRows(schiere.left, homeLineupList);
            }

            if (schiere.right.subtitle != null && !schiere.right.subtitle.isEmpty()) {
                awayFormation.setText("(" + schiere.right.subtitle + ")");
                addFormationRows(schiere.right, awayLineupList);
            } else {
                addPlayerRows(schiere.right, awayLineupList);
            }

        } else {

            //Messaggio di assenza
            emptyMessage.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Builds one side's rows when no formation string was supplied, inserting separators from
     * changes in role and positionGroup and rebuilding the formation string from the number of
     * players between formation separators.
     */
    private void addPlayerRows(Section schiera, final LinearLayout contenitore) {

        try {

            //Svuoto il contenitore
            if (contenitore != null && contenitore.getChildCount() > 0) {
                // Cleared first so a refresh replaces rather than appends to the previous rows.
                contenitore.removeAllViews();
            }

            //Disegno la lista dei giocatori (formazione + panchina)
            int counter, lastGroup, lineCount;
            lineCount = -1;
            lastGroup = -1;
            int lastRole = 20;
            String catenaGiocatori = "";
            counter = 0;
            // Entries are drawn in list order, so separators depend on starters coming first,
            // grouped line by line, followed by bench players.
            for (final PlayerEntry giocatore : schiera.entries) {

                final View v = getActivity().getLayoutInflater().inflate(R.layout.row_attore, contenitore, false);
                LinearLayout ll = (LinearLayout) v.findViewById(R.id.lineup_row_cards);
                TextView numero = (TextView) v.findViewById(R.id.row_riga_player_number);
                TextView nome = (TextView) v.findViewById(R.id.row_riga_player_name);

                //Assegno i valori
                numero.setText(giocatore.shirtNumber);
                nome.setText(giocatore.name);

                //Aggiungo le icone
                LinearLayout rl;
                ImageView icona;

                //Gol
                for (int i = 0; i < giocatore.goals; i++) {
                    rl = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.row_icona, ll, false);
                    icona = (ImageView)rl.findViewById(R.id.row_icona_image);
                    icona.setImageResource(R.drawable.ball);
                    ll.addView(rl);
                }

                //Ammonizioni
                if (giocatore.yellowCards > 0) {
                    rl = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.row_icona, ll, false);
                    icona = (ImageView)rl.findViewById(R.id.row_icona_image);
                    icona.setImageResource(R.drawable.yellow_card);
                    ll.addView(rl);
                }

                //Espulsione
                if (giocatore.redCards > 0) {
                    rl = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.row_icona, ll, false);
                    icona = (ImageView)rl.findViewById(R.id.row_icona_image);
                    // A red card on a player with exactly two yellows is drawn as the two-yellow
                    // icon instead of a plain red card.
                    if (giocatore.yellowCards == 2) {
                        icona.setImageResource(R.drawable.two_yellow_cards);
                    } else {
                        icona.setImageResource(R.drawable.red_card);
                    }
                    ll.addView(rl);
                }

                //Sostituzione
                for (int i = 0; i < giocatore.substitutions; i++) {
                    rl = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.row_icona, ll, false);
                    icona = (ImageView)rl.findViewById(R.id.row_icona_image);
                    icona.setImageResource(R.drawable.substitution);
                    ll.addView(rl);
                }

                //Nota
                if (giocatore.note != null && !giocatore.note.isEmpty()) {
                    rl = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.row_icona, ll, false);
                    icona = (ImageView)rl.findViewById(R.id.row_icona_image);
                    TextView info = (TextView)rl.findViewById(R.id.row_icona_info);
                    icona.setImageResource(R.drawable.info);
                    info.setText(giocatore.note);
                    info.setVisibility(View.VISIBLE);
                    ll.addView(rl);
                }

                // A separator is inserted before this row when its positionGroup differs from the
                // previous row's and its role is not 21, or when its role differs from the
                // previous row's. lastRole starts at 20, so a first row whose role is not 20
                // already triggers a separator.
                if ((giocatore.role != 21 && lastGroup >= 0 && giocatore.positionGroup != lastGroup) ||
                        (lastRole >= 0 && giocatore.role != lastRole)) {
                    //Devo aggiungere separatore
                    if (giocatore.role != lastRole) { //Separatore panchina
                        View separator = getActivity().getLayoutInflater().inflate(R.layout.row_separatore_panchina, contenitore, false);
                        contenitore.addView(separator);
                    } else { //Separatore formazione
                        // The count of the line just closed is added to the formation string,
                        // except when the group that ended is 1. lineCount starts at -1, so a
                        // row counted before any such separator brings the first stored value back
                        // to zero, not one.
                        if (lastGroup != 1) {
                            catenaGiocatori += lineCount+"-";
                            lineCount = 0;
                        }
                        View separator = getActivity().getLayoutInflater().inflate(R.layout.row_separatore, contenitore, false);
                        contenitore.addView(separator);
                    }
                }

                // Remembered after the separator check so the next row compares against this one.
                lastRole = giocatore.role;
                lastGroup = giocatore.positionGroup;

                //Apro la scheda del giocatore
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), GiocatoreFormazioneActivity.class);
                        Bundle extras = new Bundle();
                        extras.putSerializable("dati_formazione_giocatore", giocatore);
                        i.putExtras(extras);
                        startActivity(i);
                    }
                });

                //Colora a righe alterne
                if ((counter % 2) == 0) {
                    v.setBackgroundResource(R.color.colorLSGrey300);
                } else {
                    v.setBackgroundColor(Color.WHITE);
                }
                counter++;
                // Only non-bench rows count toward the current formation line.
                if (giocatore.role != 21) {
                    lineCount++;
                }

                //Aggiungo riga al contenitore
                contenitore.addView(v);

            }

            // Appends the last line's count, which has no separator after it to trigger the
            // append.
            if (lineCount > 0)
                catenaGiocatori += lineCount;

            // Only written when longer than two characters, so a result like 4-4-2 replaces the
            // label while a lone count like 10 leaves it as it was.
            if (catenaGiocatori.length() > 2) {
                // The side is chosen by comparing the container with the home list.
                if (contenitore == homeLineupList) {
                    homeFormation.setText("("+catenaGiocatori+")");
                } else {
                    awayFormation.setText("("+catenaGiocatori+")");
                }
            }

        } catch (Exception e) {
            // Any failure while drawing stops the loop and is only logged, leaving the rows
            // already added on screen.
            Log.e("FORMAZIONE", "ERRORE:" + e.getMessage());
        }

    }

    /**
     * Builds one side's rows from a dash-separated formation string, placing separators at fixed
     * positions in the entry list instead of reading roles or groups.
     */
    private void addFormationRows(Section schiera, final LinearLayout contenitore) {

        try {

            //Svuoto il contenitore
            if (contenitore != null && contenitore.getChildCount() > 0) {
                contenitore.removeAllViews();
            }

            //Disegno la lista dei giocatori (formazione + panchina)
            int counter;
            counter = 0;
            // Converts each line size into a running row count that includes the keeper; for 4-3-3
            // this gives d = 5, 8, 11 and for 4-2-3-1 it gives 5, 7, 10, 11.
            String[] catene = schiera.subtitle.split("-");
            int[] d = new int[catene.length];
            for (int i = 0; i < catene.length; i++) {
                if (i > 0) {
                    // A part that is not an integer throws here, before any row is drawn, so the
                    // cleared container stays empty and the error is only logged.
                    d[i] = d[i-1]+Integer.parseInt(catene[i]);
                } else {
                    d[i] = Integer.parseInt(catene[i])+1;
                }
            }
            for (final PlayerEntry giocatore : schiera.entries) {

                View v = getActivity().getLayoutInflater().inflate(R.layout.row_attore, contenitore, false);
                LinearLayout ll = (LinearLayout) v.findViewById(R.id.lineup_row_cards);
                TextView numero = (TextView) v.findViewById(R.id.row_riga_player_number);
                TextView nome = (TextView) v.findViewById(R.id.row_riga_player_name);

                //Assegno i valori
                numero.setText(giocatore.shirtNumber);
                nome.setText(giocatore.name);
                nome.setSelected(true);

                //Aggiungo le icone
                LinearLayout rl;
                ImageView icona;

                //Gol
                for (int i = 0; i < giocatore.goals; i++) {
                    rl = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.row_icona, ll, false);
                    icona = (ImageView)rl.findViewById(R.id.row_icona_image);
                    icona.setImageResource(R.drawable.ball);
                    ll.addView(rl);
                }

                //Ammonizioni
                if (giocatore.yellowCards > 0) {
                    rl = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.row_icona, ll, false);
                    icona = (ImageView)rl.findViewById(R.id.row_icona_image);
                    icona.setImageResource(R.drawable.yellow_card);
                    ll.addView(rl);
                }

                //Espulsione
                if (giocatore.redCards > 0) {
                    rl = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.row_icona, ll, false);
                    icona = (ImageView)rl.findViewById(R.id.row_icona_image);
                    if (giocatore.yellowCards == 2) {
                         icona.setImageResource(R.drawable.two_yellow_cards);
                    } else {
                        icona.setImageResource(R.drawable.red_card);
                    }
                    ll.addView(rl);
                }

                //Sostituzione
                for (int i = 0; i < giocatore.substitutions; i++) {
                    rl = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.row_icona, ll, false);
                    icona = (ImageView)rl.findViewById(R.id.row_icona_image);
                    icona.setImageResource(R.drawable.substitution);
                    ll.addView(rl);
                }

                //Nota
                if (giocatore.note != null && !giocatore.note.isEmpty()) {
                    rl = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.row_icona, ll, false);
                    icona = (ImageView)rl.findViewById(R.id.row_icona_image);
                    TextView info = (TextView)rl.findViewById(R.id.row_icona_info);
                    icona.setImageResource(R.drawable.info);
                    info.setText(giocatore.note);
                    info.setVisibility(View.VISIBLE);
                    ll.addView(rl);
                }

                //Apro la scheda del giocatore
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), GiocatoreFormazioneActivity.class);
                        Bundle extras = new Bundle();
                        extras.putSerializable("dati_formazione_giocatore", giocatore);
                        i.putExtras(extras);
                        startActivity(i);
                    }
                });

                //Colora a righe alterne
                if ((counter % 2) == 0) {
                    v.setBackgroundResource(R.color.colorLSGrey300);
                } else {
                    v.setBackgroundColor(Color.WHITE);
                }

                // Counted before the separator checks, so counter is the number of rows already
                // placed.
                counter++;

                //Aggiungo riga al contenitore
                contenitore.addView(v);

                // Row 1 is always followed by a separator, row 11 by the bench separator, and rows
                // 2 to 10 by a separator only when the count equals a cumulative line end; with
                // 4-3-3 separators follow rows 1, 5 and 8, and the bench separator follows row 11.
                if (counter == 1)
                    contenitore.addView(getActivity().getLayoutInflater().inflate(R.layout.row_separatore, contenitore, false));
                else if (counter == 11)
                    contenitore.addView(getActivity().getLayoutInflater().inflate(R.layout.row_separatore_panchina, contenitore, false));
                else if (counter < 11) {
                    // Stops at the first matching line end, so at most one separator is added
                    // after any row.
                    for (int n : d) {
                        if (counter == n) {
                            contenitore.addView(getActivity().getLayoutInflater().inflate(R.layout.row_separatore, contenitore, false));
                            break;
                        }
                    }
                }

            }

        } catch (Exception e) {
            // Logged under the same tag as addPlayerRows, so failures from either layout path
            // appear together.
            Log.e("FORMAZIONE", "ERRORE:" + e.getMessage());
        }

    }

}
