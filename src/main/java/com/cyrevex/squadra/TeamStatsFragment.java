/*
 * Fragment that fills a stats screen for one team from a TeamStats object. onCreateView reads the
 * squad id from the arguments and binds the spinner, the content and empty views, and 39 text
 * fields. onViewCreated then calls loadSquad, which starts a StatsLoadTask on the stats URL.
 * showStats puts a TeamStats value into every field, or the strSconosciutoMasc placeholder when
 * the value is null or empty, and switches to the empty view when no stats arrive.
 */
package com.cyrevex.squadra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyrevex.R;
import com.cyrevex.impostazioni.LeagueApiConfig;

/**
 * Shows one team's statistics, fetched in the background from the team stats URL for the id passed to
 * newInstance.
 */
public class TeamStatsFragment extends Fragment {

    /**
     * Read from the arguments in onCreateView; loadSquad inserts it into the stats URL.
     */
    private String squadId;

    // ELEMENTS
    private ProgressBar progressBar;
    /**
     * Holds the stats fields; hidden when showStats receives null.
     */
    private View contentView;
    /**
     * Shown instead of contentView when there are no stats.
     */
    private TextView emptyView;

    /**
     * Each field is bound to the layout id of matching name, but showStats fills them from
     * TeamStats counts rather than from those names: nameText, shortNameText and cityText show
     * winsTotal, winsHome and winsAway, and so on in triples through nationText, which shows
     * cleanSheetsAway.
     */
    private TextView nameText;
    private TextView shortNameText;
    private TextView cityText;
    private TextView stadiumText;
    private TextView capacityText;
    private TextView foundedText;
    private TextView colorsText;
    private TextView presidentText;
    private TextView coachText;
    private TextView kitSponsorText;
    private TextView sponsorText;
    private TextView websiteText;
    private TextView phoneText;
    private TextView emailText;
    private TextView addressText;
    private TextView leagueText;
    private TextView seasonText;
    private TextView nationText;
    /**
     * Filled from topStats entries 0 to 5 in order, and only when the list has exactly six
     * entries.
     */
    private TextView topStat1Text;
    private TextView topStat2Text;
    private TextView topStat3Text;
    private TextView topStat4Text;
    private TextView topStat5Text;
    private TextView topStat6Text;
    /**
     * Hold goalsPerGameScored total, home and away, in that order.
     */
    private TextView noteText;
    private TextView remarkText;
    private TextView commentText;
    /**
     * Hold, in order, goalsPerGameConceded, firstGoalScored, firstGoalConceded and firstToScore,
     * each as total, home and away.
     */
    private TextView extraInfo1Text;
    private TextView extraInfo2Text;
    private TextView extraInfo3Text;
    private TextView extraInfo4Text;
    private TextView extraInfo5Text;
    private TextView extraInfo6Text;
    private TextView extraInfo7Text;
    private TextView extraInfo8Text;
    private TextView extraInfo9Text;
    private TextView extraInfo10Text;
    private TextView extraInfo11Text;
    private TextView extraInfo12Text;


    /**
     * Call only after onCreateView, because it uses progressBar and squadId. The task reports back
     * through showStats, which hides the spinner again.
     */
    private void loadSquad(){

        progressBar.setVisibility(View.VISIBLE);

        StatsLoadTask task = new StatsLoadTask(this, true, "xxx");
        // String.replace swaps every [ID_SQUADRA] placeholder in the stats URL template for the
        // squad id, so the template must contain it for the request to target this team.
        task.execute(LeagueApiConfig.teamStatsUrl.replace("[ID_SQUADRA]",this.squadId));
    }


    /**
     * Stores the id under "dati_idsquadra" in the arguments Bundle, which onCreateView reads back
     * with getString; arguments are kept when the system re-creates the fragment.
     */
    public static TeamStatsFragment newInstance(String idSquadra) {

        TeamStatsFragment myFragment = new TeamStatsFragment();
        Bundle args = new Bundle();
        args.putSerializable("dati_idsquadra", idSquadra);
        myFragment.setArguments(args);

        return myFragment;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The layout must define every id looked up below; findViewById returns null for an id it
        // lacks, and showStats would then fail when it sets that field.
        final View view = inflater.inflate(R.layout.layout_squadra_info, container, false);

        // ID SQUADRA
        this.squadId = getArguments().getString("dati_idsquadra");

        this.progressBar = (ProgressBar) view.findViewById(R.id.pb_progress1);

        this.contentView = view.findViewById(R.id.sw_content);
        this.emptyView = (TextView) view.findViewById(R.id.empty_text_view);

        // Ids pair with fields by name, one lookup per field.
        this.nameText = (TextView) view.findViewById(R.id.squadName);
        this.shortNameText = (TextView) view.findViewById(R.id.squadShortName);
        this.cityText = (TextView) view.findViewById(R.id.squadCity);
        this.stadiumText = (TextView) view.findViewById(R.id.squadStadium);
        this.capacityText = (TextView) view.findViewById(R.id.squadCapacity);
        this.foundedText = (TextView) view.findViewById(R.id.squadFounded);
        this.colorsText = (TextView) view.findViewById(R.id.squadColors);
        this.presidentText = (TextView) view.findViewById(R.id.squadPresident);
        this.coachText = (TextView) view.findViewById(R.id.squadCoach);
        this.kitSponsorText = (TextView) view.findViewById(R.id.squadKitSponsor);
        this.sponsorText = (TextView) view.findViewById(R.id.squadSponsor);
        this.websiteText = (TextView) view.findViewById(R.id.squadWebsite);
        this.phoneText = (TextView) view.findViewById(R.id.squadPhone);
        this.emailText = (TextView) view.findViewById(R.id.squadEmail);
        this.addressText = (TextView) view.findViewById(R.id.squadAddress);
        this.leagueText = (TextView) view.findViewById(R.id.squadLeague);
        this.seasonText = (TextView) view.findViewById(R.id.squadSeason);
        this.nationText = (TextView) view.findViewById(R.id.squadNation);
        this.topStat1Text = (TextView) view.findViewById(R.id.squadTopStats1);
        this.topStat2Text = (TextView) view.findViewById(R.id.squadTopStats2);
        this.topStat3Text = (TextView) view.findViewById(R.id.squadTopStats3);
        this.topStat4Text = (TextView) view.findViewById(R.id.squadTopStats4);
        this.topStat5Text = (TextView) view.findViewById(R.id.squadTopStats5);
        this.topStat6Text = (TextView) view.findViewById(R.id.squadTopStats6);
        this.noteText = (TextView) view.findViewById(R.id.squadNote);
        this.remarkText = (TextView) view.findViewById(R.id.squadRemark);
        this.commentText = (TextView) view.findViewById(R.id.squadComment);
        // The first two extra-info ids are spelled squadExtrainfo1 and squadExtrainfo2, unlike
        // squadExtraInfo3 onward, so renames must follow the layout exactly.
        this.extraInfo1Text = (TextView) view.findViewById(R.id.squadExtrainfo1);
        this.extraInfo2Text = (TextView) view.findViewById(R.id.squadExtrainfo2);
        this.extraInfo3Text = (TextView) view.findViewById(R.id.squadExtraInfo3);
        this.extraInfo4Text = (TextView) view.findViewById(R.id.squadExtraInfo4);
        this.extraInfo5Text = (TextView) view.findViewById(R.id.squadExtraInfo5);
        this.extraInfo6Text = (TextView) view.findViewById(R.id.squadExtraInfo6);
        this.extraInfo7Text = (TextView) view.findViewById(R.id.squadExtraInfo7);
        this.extraInfo8Text = (TextView) view.findViewById(R.id.squadExtraInfo8);
        this.extraInfo9Text = (TextView) view.findViewById(R.id.squadExtraInfo9);
        this.extraInfo10Text = (TextView) view.findViewById(R.id.squadExtraInfo10);
        this.extraInfo11Text = (TextView) view.findViewById(R.id.squadExtraInfo11);
        this.extraInfo12Text = (TextView) view.findViewById(R.id.squadExtraInfo12);


        return view;
    }


    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, which gives loadSquad the bound views and the squad id it
        // needs.
        this.loadSquad();
    }


    /**
     * Synchronized on the fragment. Unlike showTransfers there is no try/catch here, so any
     * exception thrown while filling fields reaches the caller.
     */
    public synchronized void showStats(TeamStats squadra){

        // The spinner is hidden before the null check, so it disappears on both outcomes.
        progressBar.setVisibility(View.GONE);

        if (squadra == null){
            this.emptyView.setVisibility(View.VISIBLE);
            this.contentView.setVisibility(View.GONE);
            return;
        }
        // From here every field gets a value: the TeamStats string when non-null and non-empty,
        // otherwise strSconosciutoMasc; e.g. winsTotal "12" shows 12, while "" or null shows the
        // placeholder.
        this.emptyView.setVisibility(View.GONE);

        // Wins: total, home and away go to nameText, shortNameText and cityText.
        if (squadra.winsTotal != null && !squadra.winsTotal.isEmpty()) this.nameText.setText(squadra.winsTotal);
        else this.nameText.setText(R.string.strSconosciutoMasc);

        if (squadra.winsHome != null && !squadra.winsHome.isEmpty()) this.shortNameText.setText(squadra.winsHome);
        else this.shortNameText.setText(R.string.strSconosciutoMasc);

        if (squadra.winsAway != null && !squadra.winsAway.isEmpty()) this.cityText.setText(squadra.winsAway);
        else this.cityText.setText(R.string.strSconosciutoMasc);

        // Draws: total, home and away go to stadiumText, capacityText and foundedText.
        if (squadra.drawsTotal != null && !squadra.drawsTotal.isEmpty()) this.stadiumText.setText(squadra.drawsTotal);
        else this.stadiumText.setText(R.string.strSconosciutoMasc);

        if (squadra.drawsHome != null && !squadra.drawsHome.isEmpty()) this.capacityText.setText(squadra.drawsHome);
        else this.capacityText.setText(R.string.strSconosciutoMasc);

        if (squadra.drawsAway != null && !squadra.drawsAway.isEmpty()) this.foundedText.setText(squadra.drawsAway);
        else this.foundedText.setText(R.string.strSconosciutoMasc);

        // Losses: total, home and away go to colorsText, presidentText and coachText.
        if (squadra.lossesTotal != null && !squadra.lossesTotal.isEmpty()) this.colorsText.setText(squadra.lossesTotal);
        else this.colorsText.setText(R.string.strSconosciutoMasc);

        if (squadra.lossesHome != null && !squadra.lossesHome.isEmpty()) this.presidentText.setText(squadra.lossesHome);
        else this.presidentText.setText(R.string.strSconosciutoMasc);

        if (squadra.lossesAway != null && !squadra.lossesAway.isEmpty()) this.coachText.setText(squadra.lossesAway);
        else this.coachText.setText(R.string.strSconosciutoMasc);

        // Goals scored: total, home and away go to kitSponsorText, sponsorText and websiteText.
        if (squadra.goalsForTotal != null && !squadra.goalsForTotal.isEmpty()) this.kitSponsorText.setText(squadra.goalsForTotal);
        else this.kitSponsorText.setText(R.string.strSconosciutoMasc);

        if (squadra.goalsForHome != null && !squadra.goalsForHome.isEmpty()) this.sponsorText.setText(squadra.goalsForHome);
        else this.sponsorText.setText(R.string.strSconosciutoMasc);

        if (squadra.goalsForAway != null && !squadra.goalsForAway.isEmpty()) this.websiteText.setText(squadra.goalsForAway);
        else this.websiteText.setText(R.string.strSconosciutoMasc);

        // Goals conceded: total, home and away go to phoneText, emailText and addressText.
        if (squadra.goalsAgainstTotal != null && !squadra.goalsAgainstTotal.isEmpty()) this.phoneText.setText(squadra.goalsAgainstTotal);
        else this.phoneText.setText(R.string.strSconosciutoMasc);

        if (squadra.goalsAgainstHome != null && !squadra.goalsAgainstHome.isEmpty()) this.emailText.setText(squadra.goalsAgainstHome);
        else this.emailText.setText(R.string.strSconosciutoMasc);

        if (squadra.goalsAgainstAway != null && !squadra.goalsAgainstAway.isEmpty()) this.addressText.setText(squadra.goalsAgainstAway);
        else this.addressText.setText(R.string.strSconosciutoMasc);

        // Clean sheets: total, home and away go to leagueText, seasonText and nationText.
        if (squadra.cleanSheetsTotal != null && !squadra.cleanSheetsTotal.isEmpty()) this.leagueText.setText(squadra.cleanSheetsTotal);
        else this.leagueText.setText(R.string.strSconosciutoMasc);

        if (squadra.cleanSheetsHome != null && !squadra.cleanSheetsHome.isEmpty()) this.seasonText.setText(squadra.cleanSheetsHome);
        else this.seasonText.setText(R.string.strSconosciutoMasc);

        if (squadra.cleanSheetsAway != null && !squadra.cleanSheetsAway.isEmpty()) this.nationText.setText(squadra.cleanSheetsAway);
        else this.nationText.setText(R.string.strSconosciutoMasc);

        // Per-game goals scored: total, home and away go to noteText, remarkText and commentText.
        if (squadra.goalsPerGameScoredTotal != null && !squadra.goalsPerGameScoredTotal.isEmpty()) this.noteText.setText(squadra.goalsPerGameScoredTotal);
        else this.noteText.setText(R.string.strSconosciutoMasc);

        if (squadra.goalsPerGameScoredHome != null && !squadra.goalsPerGameScoredHome.isEmpty()) this.remarkText.setText(squadra.goalsPerGameScoredHome);
        else this.remarkText.setText(R.string.strSconosciutoMasc);

        if (squadra.goalsPerGameScoredAway != null && !squadra.goalsPerGameScoredAway.isEmpty()) this.commentText.setText(squadra.goalsPerGameScoredAway);
        else this.commentText.setText(R.string.strSconosciutoMasc);


        // TOP STATS
        if (squadra.topStats.size() == 6) {

            // A non-null entry is shown as key (value%), e.g. key "A" and value "40" give "A
            // (40%)", and a KeyValue left at its empty defaults gives " (%)"; a null entry gets
            // the placeholder instead.
            if (squadra.topStats.get(0) != null) this.topStat1Text.setText(squadra.topStats.get(0).key + " (" + squadra.topStats.get(0).value + "%)");
            else this.topStat1Text.setText(R.string.strSconosciutoMasc);

            if (squadra.topStats.get(1) != null) this.topStat2Text.setText(squadra.topStats.get(1).key + " (" + squadra.topStats.get(1).value + "%)");
            else this.topStat2Text.setText(R.string.strSconosciutoMasc);

            if (squadra.topStats.get(2) != null) this.topStat3Text.setText(squadra.topStats.get(2).key + " (" + squadra.topStats.get(2).value + "%)");
            else this.topStat3Text.setText(R.string.strSconosciutoMasc);

            if (squadra.topStats.get(3) != null) this.topStat4Text.setText(squadra.topStats.get(3).key + " (" + squadra.topStats.get(3).value + "%)");
            else this.topStat4Text.setText(R.string.strSconosciutoMasc);

            if (squadra.topStats.get(4) != null) this.topStat5Text.setText(squadra.topStats.get(4).key + " (" + squadra.topStats.get(4).value + "%)");
            else this.topStat5Text.setText(R.string.strSconosciutoMasc);

            if (squadra.topStats.get(5) != null) this.topStat6Text.setText(squadra.topStats.get(5).key + " (" + squadra.topStats.get(5).value + "%)");
            else this.topStat6Text.setText(R.string.strSconosciutoMasc);
        }
        else {
            // Any size other than six, such as 0, 5 or 7, puts the placeholder in all six fields
            // even when some entries exist, so none of the entries is shown.
            this.topStat1Text.setText(R.string.strSconosciutoMasc);
            this.topStat2Text.setText(R.string.strSconosciutoMasc);
            this.topStat3Text.setText(R.string.strSconosciutoMasc);
            this.topStat4Text.setText(R.string.strSconosciutoMasc);
            this.topStat5Text.setText(R.string.strSconosciutoMasc);
            this.topStat6Text.setText(R.string.strSconosciutoMasc);
        }

        // EXTRA INFO
        if (squadra.goalsPerGameConcededTotal != null && !squadra.goalsPerGameConcededTotal.isEmpty()) this.extraInfo1Text.setText(squadra.goalsPerGameConcededTotal);
        else this.extraInfo1Text.setText(R.string.strSconosciutoMasc);

        // Per-game goals conceded fill extraInfo1Text to extraInfo3Text as total, home and away;
        // the same triple pattern continues below.
        if (squadra.goalsPerGameConcededHome != null && !squadra.goalsPerGameConcededHome.isEmpty()) this.extraInfo2Text.setText(squadra.goalsPerGameConcededHome);
        else this.extraInfo2Text.setText(R.string.strSconosciutoMasc);

        if (squadra.goalsPerGameConcededAway != null && !squadra.goalsPerGameConcededAway.isEmpty()) this.extraInfo3Text.setText(squadra.goalsPerGameConcededAway);
        else this.extraInfo3Text.setText(R.string.strSconosciutoMasc);

        // First goal scored fills extraInfo4Text to extraInfo6Text.
        if (squadra.firstGoalScoredTotal != null && !squadra.firstGoalScoredTotal.isEmpty()) this.extraInfo4Text.setText(squadra.firstGoalScoredTotal);
        else this.extraInfo4Text.setText(R.string.strSconosciutoMasc);

        if (squadra.firstGoalScoredHome != null && !squadra.firstGoalScoredHome.isEmpty()) this.extraInfo5Text.setText(squadra.firstGoalScoredHome);
        else this.extraInfo5Text.setText(R.string.strSconosciutoMasc);

        if (squadra.firstGoalScoredAway != null && !squadra.firstGoalScoredAway.isEmpty()) this.extraInfo6Text.setText(squadra.firstGoalScoredAway);
        else this.extraInfo6Text.setText(R.string.strSconosciutoMasc);

        // First goal conceded fills extraInfo7Text to extraInfo9Text.
        if (squadra.firstGoalConcededTotal != null && !squadra.firstGoalConcededTotal.isEmpty()) this.extraInfo7Text.setText(squadra.firstGoalConcededTotal);
        else this.extraInfo7Text.setText(R.string.strSconosciutoMasc);

        if (squadra.firstGoalConcededHome != null && !squadra.firstGoalConcededHome.isEmpty()) this.extraInfo8Text.setText(squadra.firstGoalConcededHome);
        else this.extraInfo8Text.setText(R.string.strSconosciutoMasc);

        if (squadra.firstGoalConcededAway != null && !squadra.firstGoalConcededAway.isEmpty()) this.extraInfo9Text.setText(squadra.firstGoalConcededAway);
        else this.extraInfo9Text.setText(R.string.strSconosciutoMasc);

        // First to score fills extraInfo10Text to extraInfo12Text, the last of the 39 fields.
        if (squadra.firstToScoreTotal != null && !squadra.firstToScoreTotal.isEmpty()) this.extraInfo10Text.setText(squadra.firstToScoreTotal);
        else this.extraInfo10Text.setText(R.string.strSconosciutoMasc);

        if (squadra.firstToScoreHome != null && !squadra.firstToScoreHome.isEmpty()) this.extraInfo11Text.setText(squadra.firstToScoreHome);
        else this.extraInfo11Text.setText(R.string.strSconosciutoMasc);

        if (squadra.firstToScoreAway != null && !squadra.firstToScoreAway.isEmpty()) this.extraInfo12Text.setText(squadra.firstToScoreAway);
        else this.extraInfo12Text.setText(R.string.strSconosciutoMasc);

    }

}
