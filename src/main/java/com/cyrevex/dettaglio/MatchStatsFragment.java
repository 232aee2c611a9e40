/*
 * Shows the statistics tab for the Match passed in the fragment arguments. loadData sends the
 * stats URL for the match's score to MatchStatsTask, when the view is created and on every
 * pull-to-refresh. showStats takes a MatchTeamStats result and switches between a no-stats panel
 * and the stats table. It writes each team's figures into its own TextView, but only when the
 * value is above zero.
 */
package com.cyrevex.dettaglio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrevex.R;
import com.cyrevex.data.Match;
import com.cyrevex.data.MatchTeamStats;
import com.cyrevex.impostazioni.LeagueApiConfig;

// fragment che mostra le statistiche delle squadre della partita
public class MatchStatsFragment extends Fragment implements DettaglioTab {
    /**
     * Read from the arguments in onCreateView; only its score field is used, as the id in the
     * stats URL.
     */
    private Match matchData;
    /**
     * Its spinner is stopped by showStats or by loadData, and showStats touches it without a null
     * check, so the view must already exist.
     */
    private SwipeRefreshLayout swipeRefresh;

    /**
     * The framework needs this public no-argument constructor to recreate the fragment; the data
     * arrives through newInstance's Bundle.
     */
    public MatchStatsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_dettaglio_partita_statistiche, container, false);

        ActivityDettaglio activity = (ActivityDettaglio)getActivity();
        // Same argument key as in newInstance; a fragment built without newInstance has null
        // arguments and throws here.
        matchData = (Match)getArguments().getSerializable("dati_dettaglio");

        swipeRefresh = (SwipeRefreshLayout)v.findViewById(R.id.detailListContainer3);
        // A pull reruns loadData; the values already shown stay until showStats overwrites them.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Started after the view exists, so swipeRefresh is set and showStats can reach getView().
        loadData();
    }

    /**
     * The Match is stored with putSerializable under "dati_dettaglio", the key onCreateView reads.
     */
    public static MatchStatsFragment newInstance(Match datiPartita) {
        MatchStatsFragment fragment = new MatchStatsFragment();

        // aggiungo della variabile da passare al fragment
        Bundle args = new Bundle();
        args.putSerializable("dati_dettaglio", datiPartita);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Only enables pull-to-refresh; the indicator is not turned on here, and showStats turns it
     * off, or this method when there is no score to ask for.
     */
    private void loadData(){
        // abilito il refresh
        swipeRefresh.setEnabled(true);

        // Without a score no request is made: the screen keeps its state and the indicator stops.
        if(matchData.score != null) {
            // recupero le statistiche della partita
            new MatchStatsTask(this, true, "xxx").execute(LeagueApiConfig.statsUrl.replace("[ID_PARTITA]", matchData.score));
        } else
            swipeRefresh.setRefreshing(false);
    }

    /**
     * Every field is reached through getView(), so this needs the fragment's view to still exist.
     * Each figure is written only when it is above zero; a zero or negative value keeps whatever
     * text the TextView already had, whether from its layout or from an earlier call.
     */
    public void showStats(MatchTeamStats datiStatisticheSquadre) {

        // fermo la finestra di attesa
        swipeRefresh.setRefreshing(false);

        // Missing data for either team counts as no statistics, even if the other team has values.
        if (datiStatisticheSquadre == null || datiStatisticheSquadre.team1 == null || datiStatisticheSquadre.team2 == null) {
            getView().findViewById(R.id.noStatsContainer).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.statsContainer).setVisibility(View.GONE);
            return;
        }
        // Both sides are there: the table comes back in place of a no-stats panel shown before.
        getView().findViewById(R.id.noStatsContainer).setVisibility(View.GONE);
        getView().findViewById(R.id.statsContainer).setVisibility(View.VISIBLE);

        // Any exception while filling the table ends the updates silently, leaving the figures
        // written so far.
        try {
            // se esiste la percentuale di possesso palla visualizzo i dati
            if (datiStatisticheSquadre.team1.possession > 0)
                ((TextView)getView().findViewById(R.id.team1StatsPossession)).setText(datiStatisticheSquadre.team1.possession + "%");

            // Possession is shown with a percent sign, so 55 shows as "55%"; zero leaves the field
            // untouched.
            if (datiStatisticheSquadre.team2.possession > 0)
                ((TextView)getView().findViewById(R.id.team2StatsPossession)).setText(datiStatisticheSquadre.team2.possession + "%");

            // visualizzo i tiri totali
            if ((datiStatisticheSquadre.team1.shotsOnTarget + datiStatisticheSquadre.team1.shotsOffTarget) > 0)
                ((TextView)getView().findViewById(R.id.team1StatsShotTotal)).setText("" + (datiStatisticheSquadre.team1.shotsOnTarget + datiStatisticheSquadre.team1.shotsOffTarget));

            // The total is shots on target plus shots off target, so 4 and 7 show as "11". Blocked
            // shots are not counted, and a total of zero leaves the field as it was.
            if ((datiStatisticheSquadre.team2.shotsOnTarget + datiStatisticheSquadre.team2.shotsOffTarget) > 0)
                ((TextView)getView().findViewById(R.id.team2StatsShotTotal)).setText("" + (datiStatisticheSquadre.team2.shotsOnTarget + datiStatisticheSquadre.team2.shotsOffTarget));

            // visualizzo i tiri in porta
            if (datiStatisticheSquadre.team1.shotsOnTarget > 0)
                ((TextView)getView().findViewById(R.id.team1StatsShotGoal)).setText("" + datiStatisticheSquadre.team1.shotsOnTarget);

            // Concatenating with "" turns the int into its decimal text.
            if (datiStatisticheSquadre.team2.shotsOnTarget > 0)
                ((TextView)getView().findViewById(R.id.team2StatsShotGoal)).setText("" + datiStatisticheSquadre.team2.shotsOnTarget);

            // visualizzo i tiri fuori porta
            if (datiStatisticheSquadre.team1.shotsOffTarget > 0)
                ((TextView)getView().findViewById(R.id.team1StatsShotOut)).setText("" + datiStatisticheSquadre.team1.shotsOffTarget);

            if (datiStatisticheSquadre.team2.shotsOffTarget > 0)
                ((TextView)getView().findViewById(R.id.team2StatsShotOut)).setText("" + datiStatisticheSquadre.team2.shotsOffTarget);

            // visualizzo i tiri ribattuti
            if (datiStatisticheSquadre.team1.shotsBlocked > 0)
                ((TextView)getView().findViewById(R.id.team1StatsShotBlocked)).setText("" + datiStatisticheSquadre.team1.shotsBlocked);

            // Blocked shots are shown on their own and are not part of the total above.
            if (datiStatisticheSquadre.team2.shotsBlocked > 0)
                ((TextView)getView().findViewById(R.id.team2StatsShotBlocked)).setText("" + datiStatisticheSquadre.team2.shotsBlocked);

            // visualizzo i passaggi totali
            if (datiStatisticheSquadre.team1.passes > 0)
                ((TextView)getView().findViewById(R.id.team1StatsPassTotal)).setText("" + datiStatisticheSquadre.team1.passes);

            if (datiStatisticheSquadre.team2.passes > 0)
                ((TextView)getView().findViewById(R.id.team2StatsPassTotal)).setText("" + datiStatisticheSquadre.team2.passes);

            // visualizzo i passaggi corretti
            if (datiStatisticheSquadre.team1.passesCorrect > 0)
                ((TextView)getView().findViewById(R.id.team1StatsPassCorrect)).setText("" + datiStatisticheSquadre.team1.passesCorrect);

            // Correct passes are shown on their own; no ratio to total passes is worked out.
            if (datiStatisticheSquadre.team2.passesCorrect > 0)
                ((TextView)getView().findViewById(R.id.team2StatsPassCorrect)).setText("" + datiStatisticheSquadre.team2.passesCorrect);

            // visualizzo i cross
            if (datiStatisticheSquadre.team1.crosses > 0)
                ((TextView)getView().findViewById(R.id.team1StatsCross)).setText("" + datiStatisticheSquadre.team1.crosses);

            if (datiStatisticheSquadre.team2.crosses > 0)
                ((TextView)getView().findViewById(R.id.team2StatsCross)).setText("" + datiStatisticheSquadre.team2.crosses);

            // visualizzo i cross corretti
            if (datiStatisticheSquadre.team1.crossesCorrect > 0)
                ((TextView)getView().findViewById(R.id.team1StatsCrossCorrect)).setText("" + datiStatisticheSquadre.team1.crossesCorrect);

            if (datiStatisticheSquadre.team2.crossesCorrect > 0)
                ((TextView)getView().findViewById(R.id.team2StatsCrossCorrect)).setText("" + datiStatisticheSquadre.team2.crossesCorrect);

            // visualizzo i cross sbagliati
            if (datiStatisticheSquadre.team1.crossesWrong > 0)
                ((TextView)getView().findViewById(R.id.team1StatsCrossWrong)).setText("" + datiStatisticheSquadre.team1.crossesWrong);

            // Crosses, correct crosses and wrong crosses are three separate fields; nothing checks
            // that they add up.
            if (datiStatisticheSquadre.team2.crossesWrong > 0)
                ((TextView)getView().findViewById(R.id.team2StatsCrossWrong)).setText("" + datiStatisticheSquadre.team2.crossesWrong);

            // visualizzo le punizioni calcolate
            if (datiStatisticheSquadre.team1.freeKicks > 0)
                ((TextView)getView().findViewById(R.id.team1StatsFreeKick)).setText("" + datiStatisticheSquadre.team1.freeKicks);

            if (datiStatisticheSquadre.team2.freeKicks > 0)
                ((TextView)getView().findViewById(R.id.team2StatsFreeKick)).setText("" + datiStatisticheSquadre.team2.freeKicks);

            // visualizzo il numero di calci d'angolo
            if (datiStatisticheSquadre.team1.cornerKicks > 0)
                ((TextView)getView().findViewById(R.id.team1StatsCornerKick)).setText("" + datiStatisticheSquadre.team1.cornerKicks);

            if (datiStatisticheSquadre.team2.cornerKicks > 0)
                ((TextView)getView().findViewById(R.id.team2StatsCornerKick)).setText("" + datiStatisticheSquadre.team2.cornerKicks);

            // visualizzo il numero di falli commessi
            if (datiStatisticheSquadre.team1.fouls > 0)
                ((TextView)getView().findViewById(R.id.team1StatsFault)).setText("" + datiStatisticheSquadre.team1.fouls);

            // Fouls committed; fouls suffered are written further down from a separate field.
            if (datiStatisticheSquadre.team2.fouls > 0)
                ((TextView)getView().findViewById(R.id.team2StatsFault)).setText("" + datiStatisticheSquadre.team2.fouls);

            // visualizzo il numero di gialli
            if (datiStatisticheSquadre.team1.yellowCards > 0)
                ((TextView)getView().findViewById(R.id.team1StatsYellowCard)).setText("" + datiStatisticheSquadre.team1.yellowCards);

            if (datiStatisticheSquadre.team2.yellowCards > 0)
                ((TextView)getView().findViewById(R.id.team2StatsYellowCard)).setText("" + datiStatisticheSquadre.team2.yellowCards);

            // visualizzo il numero di rossi
            if (datiStatisticheSquadre.team1.redCards > 0)
                ((TextView)getView().findViewById(R.id.team1StatsRedCard)).setText("" + datiStatisticheSquadre.team1.redCards);

            // A match with no red cards keeps the layout's text here, since zero is never written.
            if (datiStatisticheSquadre.team2.redCards > 0)
                ((TextView)getView().findViewById(R.id.team2StatsRedCard)).setText("" + datiStatisticheSquadre.team2.redCards);

            // visualizzo il fuori gioco
            if (datiStatisticheSquadre.team1.offsides > 0)
                ((TextView)getView().findViewById(R.id.team1StatsOffside)).setText("" + datiStatisticheSquadre.team1.offsides);

            if (datiStatisticheSquadre.team2.offsides > 0)
                ((TextView)getView().findViewById(R.id.team2StatsOffside)).setText("" + datiStatisticheSquadre.team2.offsides);

            // visualizzo le occasioni da goal
            if (datiStatisticheSquadre.team1.goalChances > 0)
                ((TextView)getView().findViewById(R.id.team1StatsGoalChance)).setText("" + datiStatisticheSquadre.team1.goalChances);

            // Goal chances follow the same above-zero rule as the other counters.
            if (datiStatisticheSquadre.team2.goalChances > 0)
                ((TextView)getView().findViewById(R.id.team2StatsGoalChance)).setText("" + datiStatisticheSquadre.team2.goalChances);

            // visualizzo il numero di falli subiti
            if (datiStatisticheSquadre.team1.foulsSuffered > 0)
                ((TextView)getView().findViewById(R.id.team1StatsFaulted)).setText("" + datiStatisticheSquadre.team1.foulsSuffered);

            if (datiStatisticheSquadre.team2.foulsSuffered > 0)
                ((TextView)getView().findViewById(R.id.team2StatsFaulted)).setText("" + datiStatisticheSquadre.team2.foulsSuffered);

            // visualizzo il numero rimesse laterali
            if (datiStatisticheSquadre.team1.throwIns > 0)
                ((TextView)getView().findViewById(R.id.team1StatsThrowIn)).setText("" + datiStatisticheSquadre.team1.throwIns);

            if (datiStatisticheSquadre.team2.throwIns > 0)
                ((TextView)getView().findViewById(R.id.team2StatsThrowIn)).setText("" + datiStatisticheSquadre.team2.throwIns);

            // visualizza contrasti vinti
            if (datiStatisticheSquadre.team1.duelsWon > 0)
                ((TextView)getView().findViewById(R.id.team1StatsDuelWon)).setText("" + datiStatisticheSquadre.team1.duelsWon);

            // Duels won and duels lost are written from separate fields, with no total shown.
            if (datiStatisticheSquadre.team2.duelsWon > 0)
                ((TextView)getView().findViewById(R.id.team2StatsDuelWon)).setText("" + datiStatisticheSquadre.team2.duelsWon);

            // visualzza contrasti persi
            if (datiStatisticheSquadre.team1.duelsLost > 0)
                ((TextView)getView().findViewById(R.id.team1StatsDuelLost)).setText("" + datiStatisticheSquadre.team1.duelsLost);

            // This is the last field; an exception in any earlier step skips it too.
            if (datiStatisticheSquadre.team2.duelsLost > 0)
                ((TextView)getView().findViewById(R.id.team2StatsDuelLost)).setText("" + datiStatisticheSquadre.team2.duelsLost);
        } catch (Exception ex) {
        }
    }
}
