/*
 * Shows one match in a detail screen: the Match arrives as a serialized intent extra, fills the
 * header views through bindMatch and updateStatus, and is handed unchanged to a
 * DettaglioTabsFragment that hosts the tabs. A floating button toggles a small panel whose two
 * rows open ActivityClassifica with statistic type 1 or 2. Team names open ActivitySquadra for
 * that side. The shared panelOpen flag is read by the back key, the toolbar and the button, so an
 * open panel is always collapsed before the screen can be left. bindMinute lets other code refresh
 * just the minute text later.
 */
package com.cyrevex.dettaglio;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyrevex.R;
import com.cyrevex.classifica.ActivityClassifica;
import com.cyrevex.data.Championship;
import com.cyrevex.data.ChampionshipRegistry;
import com.cyrevex.data.DetailedMatch;
import com.cyrevex.data.Match;
import com.cyrevex.squadra.ActivitySquadra;
import com.cyrevex.utils.DateHelper;

public class ActivityDettaglio extends AppCompatActivity
{
    /**
     * Match read from the intent in onCreate; click handlers and bindMatch read its homeId,
     * liveClock, referee and statusCode, so it must be set before any of them run.
     */
    private Match detail;
    private TextView homeTeamView;
    private TextView awayTeamView;
    private TextView homeScoreView;
    private TextView awayScoreView;
    private TextView minuteView;
    private ImageView channelLogo;
    private TextView dateView;
    private TextView statusView;
    private TextView leagueView;
    private TextView notesView;
    private TextView aggregateView;
    private ImageView cardIcon;
    public static int defaultTab = 4;
    /**
     * Tab index taken from the "tab_selezionato" extra, 0 when the extra is missing.
     */
    private int selectedTab = 0;

    @Override
    public void onBackPressed()
    {
        // While the panel is open, the back key only collapses it and the activity stays.
        if (panelOpen)
        {
            collapsePanel();
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_dialog_activity);
        setupActionBar();

        // The extra is cast without a null check, so starting this screen without "dati_dettaglio"
        // fails on the next line.
        detail = (Match) getIntent().getSerializableExtra("dati_dettaglio");

        // When liveClock is empty, the championship found by the season id in homeId supplies
        // liveClock (its name) and awayTeam (its id); if homeId is null or no championship
        // matches, both stay as they were.
        if (detail.liveClock.isEmpty())
        {
            String seasonId = detail.homeId;

            if (seasonId != null)
            {
                Championship championship = ChampionshipRegistry.findBySeason(seasonId);

                if (championship != null)
                {
                    detail.liveClock = championship.name;
                    detail.awayTeam = championship.id;
                }
            }
        }

        selectedTab = getIntent().getIntExtra("tab_selezionato", 0);

        homeTeamView = findViewById(R.id.text_home_team);
        awayTeamView = findViewById(R.id.text_away_team);
        homeScoreView = findViewById(R.id.text_home_score);
        awayScoreView = findViewById(R.id.text_away_score);
        minuteView = findViewById(R.id.text_match_minute);
        channelLogo = findViewById(R.id.img_channel_logo);
        dateView = findViewById(R.id.text_date);
        statusView = findViewById(R.id.text_status);
        leagueView = findViewById(R.id.text_league);
        notesView = findViewById(R.id.text_notes);
        aggregateView = findViewById(R.id.text_season);
        cardIcon = findViewById(R.id.img_card);

        // Looking the fragment up by tag first means a recreated activity reuses the fragment the
        // FragmentManager restored instead of stacking a second one in the container.
        DettaglioTabsFragment tabsFrag = (DettaglioTabsFragment) getSupportFragmentManager().findFragmentByTag("PAGER_DETTAGLIO");

        if (tabsFrag == null)
        {
            Bundle args;
            tabsFrag = new DettaglioTabsFragment();
            args = new Bundle();
            args.putSerializable("dati_dettaglio", detail);

            // A zero tab is never written, so the fragment sees the argument absent rather than 0.
            if (selectedTab != 0)
            {
                args.putInt("tab_selezionato", selectedTab);
            }

            tabsFrag.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.matchdetail_container, tabsFrag, "PAGER_DETTAGLIO");
            transaction.commit();
        }

        // bindMatch needs the views found above, and setupPanel must come after it only for the
        // panel listeners; both run on every create, whether or not the fragment was reused.
        bindMatch(detail);
        setupPanel();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Only replaces the stored intent; nothing is rebound here, so the shown match stays the
        // one read in onCreate.
        setIntent(intent);
    }

    private void updateStatus(Match dati)
    {
        // Only the "DAZN" and "SKY" values change the logo; any other value leaves the image the
        // layout already has.
        if (dati.stadium != null && !dati.stadium.isEmpty())
        {
            switch (dati.stadium)
            {
                case "DAZN":
                    channelLogo.setImageResource(R.drawable.ic_header_dazn);
                    break;
                case "SKY":
                    channelLogo.setImageResource(R.drawable.ic_header_sky);
                    break;
            }
        }

        if (dati.date != null)
        {
            // Status codes 0 and 9 show the date alone, because code 0 puts the time in statusView
            // below; every other code shows date and time together.
            if (dati.statusCode == 0 || dati.statusCode == 9)
            {
                /* anteprima o postponed */
                dateView.setText(DateHelper.formatDate(dati.date));
            }
            else
            {
                /* live o partita finita */
                dateView.setText(DateHelper.formatDate(dati.date) + ", " + DateHelper.formatTime(dati.date));
            }
        }

        // All three optional views are hidden first, so each case only has to switch on the ones
        // it needs and a new status never keeps views left by the old one.
        minuteView.setVisibility(View.GONE);
        cardIcon.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);

        // Red score text goes with codes 1, 2, 7 and 8; the card icon is shown for the same four
        // codes, and the minute view only for 1 and 4.
        switch (dati.statusCode)
        {
            // Any code not listed, such as 6, leaves the status line hidden and the scores white.
            default:
                statusView.setVisibility(View.GONE);
                homeScoreView.setTextColor(Color.WHITE);
                awayScoreView.setTextColor(Color.WHITE);
                break;

            case 0: /* Anteprima */
                if (dati.date != null)
                {
                    statusView.setText(DateHelper.formatTime(dati.date));
                }

                homeScoreView.setTextColor(Color.WHITE);
                awayScoreView.setTextColor(Color.WHITE);
                statusView.setVisibility(View.VISIBLE);
                break;

            case 1: /* Live */
                homeScoreView.setTextColor(Color.RED);
                awayScoreView.setTextColor(Color.RED);
                minuteView.setVisibility(View.VISIBLE);
                cardIcon.setVisibility(View.VISIBLE);
                break;

            case 9: /* Rinviata */
                statusView.setText(getString(R.string.sa_partita_rinviata));
                homeScoreView.setTextColor(Color.WHITE);
                awayScoreView.setTextColor(Color.WHITE);
                statusView.setVisibility(View.VISIBLE);
                break;

            case 3: /* Sospesa */
                statusView.setText(getString(R.string.sa_partita_sospesa));
                homeScoreView.setTextColor(Color.WHITE);
                awayScoreView.setTextColor(Color.WHITE);
                statusView.setVisibility(View.VISIBLE);
                break;

            case 4: /* Interrotta */
                statusView.setText(getString(R.string.sa_partita_interrotta));
                homeScoreView.setTextColor(Color.WHITE);
                awayScoreView.setTextColor(Color.WHITE);
                statusView.setVisibility(View.VISIBLE);
                minuteView.setVisibility(View.VISIBLE);
                break;

            case 2: /* Finale ts */
                statusView.setText(getString(R.string.sa_partita_finale_ts));
                homeScoreView.setTextColor(Color.RED);
                awayScoreView.setTextColor(Color.RED);
                statusView.setVisibility(View.VISIBLE);
                cardIcon.setVisibility(View.VISIBLE);
                break;

            case 8:
                statusView.setText(getString(R.string.sa_sospesa_ter));
                homeScoreView.setTextColor(Color.RED);
                awayScoreView.setTextColor(Color.RED);
                statusView.setVisibility(View.VISIBLE);
                cardIcon.setVisibility(View.VISIBLE);
                break;

            case 7: /* Ripresa */
                statusView.setText(R.string.sa_ripresa);
                homeScoreView.setTextColor(Color.RED);
                awayScoreView.setTextColor(Color.RED);
                statusView.setVisibility(View.VISIBLE);
                cardIcon.setVisibility(View.VISIBLE);
                break;

            case 5:
                statusView.setText(getString(R.string.sa_partita_sospesa_ter));
                homeScoreView.setTextColor(Color.WHITE);
                awayScoreView.setTextColor(Color.WHITE);
                statusView.setVisibility(View.VISIBLE);
                break;

            case 10: /* Annullata */
                statusView.setText(getString(R.string.sa_annullata));
                homeScoreView.setTextColor(Color.WHITE);
                awayScoreView.setTextColor(Color.WHITE);
                statusView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private ConstraintLayout detailPanel;
    private FloatingActionButton fab;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * True between expandPanel and collapsePanel; both methods check it first, so repeated calls
     * do nothing.
     */
    private boolean panelOpen = false;

    private void setupPanel()
    {
        Animation.AnimationListener hideListener = new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The hide animation only moves the panel, so the listener sets GONE at its end;
                // without it the panel would stay laid out after sliding away.
                detailPanel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        };

        showAnimation = AnimationUtils.loadAnimation(this, R.anim.cin);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.cout);
        hideAnimation.setAnimationListener(hideListener);

        LinearLayout rankingRow = findViewById(R.id.row_ranking_button);
        LinearLayout statsRow = findViewById(R.id.row_stats_button);

        fab = findViewById(R.id.fab);
        detailPanel = findViewById(R.id.layout_detail_panel);

        // The same button opens and closes the panel, choosing by panelOpen.
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (panelOpen)
                {
                    collapsePanel();
                }
                else
                {
                    expandPanel();
                }
            }
        });

        rankingRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The panel is collapsed even when homeId is null and no screen opens.
                collapsePanel();

                if (detail.homeId == null)
                {
                    return;
                }

                Intent intent = new Intent(ActivityDettaglio.this, ActivityClassifica.class);

                intent.putExtra("DATI_S_ID_STAGIONE", detail.homeId);
                intent.putExtra("DATI_S_LEGA", detail.liveClock);
                // Both rows open the same activity with the same season and league extras; only
                // this statistic type differs, 1 here and 2 in the stats row.
                intent.putExtra("DATI_I_TIPO_STATISTICA", 1);
                startActivity(intent);
            }
        });

        statsRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                collapsePanel();

                if (detail.homeId == null)
                {
                    return;
                }

                Intent intent = new Intent(ActivityDettaglio.this, ActivityClassifica.class);

                intent.putExtra("DATI_S_ID_STAGIONE", detail.homeId);
                intent.putExtra("DATI_S_LEGA", detail.liveClock);
                intent.putExtra("DATI_I_TIPO_STATISTICA", 2);
                startActivity(intent);
            }
        });
    }

    /**
     * Writes team names, scores, referee, extra labels and the live minute into the header, then
     * calls updateStatus last, since that step decides which of the status views stay visible.
     */
    public void bindMatch(final Match match)
    {
        if (match.homeStanding != null)
        {
            homeTeamView.setText(match.homeStanding.name);

            homeTeamView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(ActivityDettaglio.this, ActivitySquadra.class);

                    intent.putExtra("DATI_S_ID_SQUADRA", match.homeStanding.id);
                    intent.putExtra("DATI_S_SQUADRA", match.homeStanding.name);
                    intent.putExtra("DATI_S_ID_STAGIONE", detail.homeId);

                    // Twitter account for the team, found through the season's championship; it
                    // stays the empty string when the championship or the team is missing, so the
                    // extra is always present.
                    Championship championship = ChampionshipRegistry.findBySeason(detail.homeId);

                    String twitterID = "";

                    if (championship != null)
                    {
                        com.cyrevex.data.Team team = championship.getTeam(match.homeStanding.id);

                        if (team != null)
                        {
                            twitterID = team.twitter;
                        }
                    }

                    intent.putExtra("DATI_S_ACCOUNT_TWITTER", twitterID);
                    startActivity(intent);
                }
            });
        }

        if (match.awayStanding != null)
        {
            awayTeamView.setText(match.awayStanding.name);

            awayTeamView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(ActivityDettaglio.this, ActivitySquadra.class);

                    intent.putExtra("DATI_S_ID_SQUADRA", match.awayStanding.id);
                    intent.putExtra("DATI_S_SQUADRA", match.awayStanding.name);
                    intent.putExtra("DATI_S_ID_STAGIONE", detail.homeId);

                    Championship championship = ChampionshipRegistry.findBySeason(detail.homeId);

                    String twitterID = "";

                    if (championship != null)
                    {
                        com.cyrevex.data.Team team = championship.getTeam(match.awayStanding.id);

                        if (team != null)
                        {
                            twitterID = team.twitter;
                        }
                    }

                    intent.putExtra("DATI_S_ACCOUNT_TWITTER", twitterID);
                    startActivity(intent);
                }
            });
        }

        // With penalties set and time like "4-3", split gives ["4", "3"] and the views read
        // awayLogoUrl + " (4)" and league + " (3)".
        if (match.penalties && match.time != null && !match.time.isEmpty())
        {
            String[] tokens = match.time.split("-");

            // A time without exactly one dash, such as "4", leaves both score views unchanged.
            if (tokens != null && tokens.length == 2)
            {
                homeScoreView.setText(match.awayLogoUrl + " (" + tokens[0] + ")");
                awayScoreView.setText(match.league + " (" + tokens[1] + ")");
            }
        }
        else
        {
            // Without penalties the home score view shows awayLogoUrl and the away one shows
            // league, as they are.
            homeScoreView.setText(match.awayLogoUrl);
            awayScoreView.setText(match.league);
        }

        // Reads detail rather than match and calls equals on it, so referee must not be null; an
        // empty value hides aggregateView.
        if (!detail.referee.equals(""))
        {
            aggregateView.setText("(" + detail.referee + ")");
            aggregateView.setVisibility(View.VISIBLE);
        }
        else
        {
            aggregateView.setVisibility(View.GONE);
        }

        // leagueView and notesView are only made visible here and never hidden, so a rebind with
        // empty values keeps the previous text.
        if (match.awayId != null && !match.awayId.isEmpty())
        {
            leagueView.setText(getString(R.string.sa_spett) + ": " + match.awayId);
            leagueView.setVisibility(View.VISIBLE);
        }

        if (match.homeLogo != null && !match.homeLogo.isEmpty())
        {
            // The literal sequence "andapos;" becomes an apostrophe; awayLogo is appended in
            // parentheses unless it is empty or "0", giving e.g. "text (2)".
            String notesString = match.homeLogo.replace("andapos;", "'");

            if (match.awayLogo != null && !match.awayLogo.isEmpty() && !match.awayLogo.equals("0"))
            {
                notesString += " (" + match.awayLogo + ")";
            }

            notesView.setText(notesString);
            notesView.setVisibility(View.VISIBLE);
        }

        if (match.homeLogoUrl != null && !match.homeLogoUrl.isEmpty())
        {
            // The minute is written only for a live match (code 1); updateStatus then decides
            // whether minuteView is visible.
            if (detail.statusCode == 1) // Live
            {
                minuteView.setText(match.homeLogoUrl + "'");
            }
        }

        updateStatus(match);
    }

    /**
     * Changes only the minute text; visibility stays as updateStatus left it, so a minute set on a
     * match that is not live stays hidden.
     */
    public void bindMinute(DetailedMatch match)
    {
        if (match.homeLogoUrl != null && !match.homeLogoUrl.isEmpty())
        {
            minuteView.setText(match.homeLogoUrl + "'");
        }
    }

    /**
     * Public so callers can close the panel; it returns at once when the panel is already closed,
     * and the view is hidden later by the hide animation's listener.
     */
    public void collapsePanel()
    {
        if (!panelOpen)
        {
            return;
        }

        panelOpen = false;
        // Rotates the button back to 0 degrees over 300 ms with an overshoot of tension 10;
        // expandPanel uses 45 degrees with the same timing.
        ViewCompat.animate(fab).rotation(0.0F).withLayer().setDuration(300).setInterpolator(new OvershootInterpolator(10.0F)).start();
        detailPanel.startAnimation(hideAnimation);
    }

    private void expandPanel()
    {
        if (panelOpen)
        {
            return;
        }

        panelOpen = true;
        ViewCompat.animate(fab).rotation(45.0F).withLayer().setDuration(300).setInterpolator(new OvershootInterpolator(10.0F)).start();
        // The panel moves from GONE to VISIBLE so it takes part in layout, stays shown and takes
        // taps once the show animation ends.
        detailPanel.setVisibility(View.VISIBLE);
        detailPanel.startAnimation(showAnimation);
    }

    /**
     * The layout may have no toolbar, in which case no action bar is set.
     */
    private void setupActionBar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            // The navigation click goes through onBackPressed, so an open panel is collapsed
            // first, as with the back key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onBackPressed();
                }
            });
        }
    }
}
