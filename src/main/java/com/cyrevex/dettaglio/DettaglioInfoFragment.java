/*
 * Shows detail rows for a match in a pull-to-refresh list. newInstance stores the Match under
 * "dati_dettaglio", and onCreateView reads it back, binds rowContainer and refreshLayout and wires
 * pulls to loadMatchData. onViewCreated also runs loadMatchData once. loadMatchData fills the
 * head-to-head URL with both standings' ids and starts a MatchResultsTask with this fragment.
 * showMatches then rebuilds rowContainer, inflating a section header for each entry with state 1
 * and a detail row for every other entry. Both views are bound in onCreateView, so loadMatchData
 * and showMatches must not run before it.
 */
package com.cyrevex.dettaglio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrevex.R;
import com.cyrevex.data.Match;
import com.cyrevex.impostazioni.LeagueApiConfig;
import com.cyrevex.utils.DateHelper;

import java.util.List;

public class DettaglioInfoFragment extends Fragment {

    /**
     * Match read from the arguments in onCreateView; loadMatchData reads its score and both
     * standings.
     */
    private Match detail;

    /**
     * Receives rows in list order; showMatches empties it before refilling, so repeated refreshes
     * do not stack copies.
     */
    private LinearLayout rowContainer;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Fills one inflated detail row from match and appends it to rowContainer. When statusText and
     * the stage (homeTeam) are both null, the country view keeps whatever text the layout gives it.
     */
    private void addDetailRow(View row, Match match) {

        TextView leagueName = (TextView)row.findViewById(R.id.time);
        TextView country = (TextView)row.findViewById(R.id.country);
        TextView date = (TextView)row.findViewById(R.id.date);
        leagueName.setText(match.liveClock);
        if (match.statusText != null) {
            // A non-null statusText wins over homeTeam: the view shows the final_status string, a
            // space, then the status text.
            country.setText(getString(R.string.final_status) + " " + match.statusText);
        } else {
            if (match.homeTeam != null) {
                country.setText(match.homeTeam);
            }
        }
        date.setText(DateHelper.formatDate(match.date));

        TextView home_team = (TextView)row.findViewById(R.id.home_team);
        TextView guest_team = (TextView)row.findViewById(R.id.guest_team);
        // Views are bound by id, not by variable name: R.id.logoUrl shows awayLogoUrl and
        // R.id.league shows league.
        TextView homeScore = (TextView)row.findViewById(R.id.logoUrl);
        TextView awayScore = (TextView)row.findViewById(R.id.league);
        TextView referee = (TextView)row.findViewById(R.id.referee);

        // A null standing gives an empty team name instead of the layout's own text.
        if (match.homeStanding != null) {
            home_team.setText(match.homeStanding.name);
        } else {
            home_team.setText("");
        }
        if (match.awayStanding != null) {
            guest_team.setText(match.awayStanding.name);
        } else {
            guest_team.setText("");
        }
        homeScore.setText(match.awayLogoUrl);
        awayScore.setText(match.league);
        // A referee value X shows as "(X)"; an empty one hides the view, so no bare parentheses
        // appear.
        if (!match.referee.equals("")) {
            referee.setText("(" + match.referee + ")");
            referee.setVisibility(View.VISIBLE);
        } else {
            referee.setVisibility(View.GONE);
        }

        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // Appending here keeps rows in the order showMatches visits the list.
        rowContainer.addView(row);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.table, container, false);

        detail = (Match)getArguments().getSerializable("dati_dettaglio");

        rowContainer = (LinearLayout)view.findViewById(R.id.rowcontainer);

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadMatchData();
                    }
                }
        );

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated runs after onCreateView returns, so refreshLayout and rowContainer are
        // already set for the first load.
        loadMatchData();
    }

    public static DettaglioInfoFragment newInstance(Match dati) {
        DettaglioInfoFragment fragment = new DettaglioInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable("dati_dettaglio", dati);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Disables pull to refresh while loading; showMatches enables it again. With a null match id
     * (score) no task starts, and the spinner stops and pull to refresh comes back at once.
     */
    private void loadMatchData() {

        // Disabling first blocks a second pull from starting another task while this one runs.
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(true);

        if (detail.score != null) {
            // Both placeholders are replaced with team ids, so homeStanding and awayStanding must
            // be non-null whenever the match id is set.
            new MatchResultsTask(this, true, "xxx").execute(LeagueApiConfig.head2HeadUrl.replace("[ID_SQUADRAA]", detail.homeStanding.id).replace("[ID_SQUADRAB]", detail.awayStanding.id));
        } else {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
        }

    }


    /**
     * Receives the task result. On null or empty it shows the no data message and keeps any
     * earlier rows; a list of rows hides the message again.
     */
    public void showMatches(List<Match> lstResults) {

        if (lstResults == null || lstResults.isEmpty()) {

            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);

            getView().findViewById(R.id.messageNoDataFound).setVisibility(View.VISIBLE);

            return;
        } else {

            getView().findViewById(R.id.messageNoDataFound).setVisibility(View.GONE);
            try {
                // clean rowContainer, if necessary
                if (rowContainer != null && rowContainer.getChildCount() > 0) {
                    rowContainer.removeAllViews();
                }

                for (Match matchTemp : lstResults) {

                    // For example, a list with state values 1, 0, 0 gives one header followed by
                    // two detail rows.
                    if (matchTemp.state == 1) {
                        // Inflated with attachToRoot false because addSectionRow and addDetailRow
                        // do the addView themselves.
                        View section = LayoutInflater.from(getContext()).inflate(R.layout.section, rowContainer, false);
                        addSectionRow(section, matchTemp);

                    } else {
                        View detailItem = LayoutInflater.from(getContext()).inflate(R.layout.list_item_detail, rowContainer, false);
                        addDetailRow(detailItem, matchTemp);
                    }
                }

            } catch (Exception e) {

            }

            // Runs after the catch as well, so the spinner stops and pulling works again even if
            // building rows failed.
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
        }

    }

    private void addSectionRow(View row, Match dati) {
        TextView title = (TextView)row.findViewById(R.id.sectionTitle);
        // The check repeats the caller's, so for any other state the title keeps the layout's
        // text.
        if (dati.state == 1) {
            title.setText(dati.liveClock);
        }
        rowContainer.addView(row);
    }
}
