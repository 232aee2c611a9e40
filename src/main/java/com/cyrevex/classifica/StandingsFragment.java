/*
 * Builds a football standings screen. The season id from the fragment arguments is put into the
 * configured standings URL, and that URL is handed to StandingsTask. showStandings then turns a
 * list of StandingSection objects into views inflated into one LinearLayout container. For each
 * section it appends an optional title, a column heading row and one row per team. Across all
 * sections it records which qualification or relegation zones appeared, so that one legend listing
 * only those zones can be appended at the end. Tapping a row opens the team screen with the team
 * id, name, season and a Twitter account looked up in ChampionshipRegistry.
 */
package com.cyrevex.classifica;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.cyrevex.R;
import com.cyrevex.data.Championship;
import com.cyrevex.data.ChampionshipRegistry;
import com.cyrevex.impostazioni.LeagueApiConfig;
import com.cyrevex.squadra.ActivitySquadra;

import java.util.ArrayList;

public class StandingsFragment extends Fragment {
    /**
     * Si occupa del caricamento e della visualizzazione della classifica.
     */

    private ProgressBar mProgressBarAttesa;
    /**
     * Vertical container that receives every generated view in order: section titles, heading
     * rows, team rows and finally the legend. showStandings only appends to it and never removes
     * children.
     */
    private LinearLayout mContenitoreClassifica;
    /**
     * Season id read from the arguments in onCreateView. It is used to build the request URL and,
     * when a row is tapped, to find the championship and to pass on to the team screen.
     */
    private String mIdStagione;

    /**
     * Factory that stores the season id under the key dati_idstagione, which onCreateView reads
     * back with getString. Both places must use the same key, otherwise the id read back is null.
     */
    public static StandingsFragment newInstance(String seasonId) {

        StandingsFragment f = new StandingsFragment();
        Bundle args = new Bundle();
        args.putSerializable("dati_idstagione", seasonId);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pagina_classifica, container, false);

        this.mIdStagione=getArguments().getString("dati_idstagione");
        this.mProgressBarAttesa = (ProgressBar) view.findViewById(R.id.progressBarCricamentoClassifica);
        this.mContenitoreClassifica = (LinearLayout) view.findViewById(R.id.viewClassifica);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here rather than in onCreateView, so the progress bar and container
        // fields are already assigned when caricaClassifica and later showStandings use them.
        this.caricaClassifica();
    }

    private void caricaClassifica() {
        this.mProgressBarAttesa.setVisibility(View.VISIBLE);
        // Substitutes the season id for the [ID_CAMPIONATO] placeholder: with id 123, a URL
        // containing /[ID_CAMPIONATO]/ becomes /123/. A configured URL without the placeholder is
        // used unchanged.
        String url=LeagueApiConfig.standingsUrl.replace("[ID_CAMPIONATO]",this.mIdStagione);
        // The progress bar made visible above stays on screen until showStandings hides it as its
        // first step.
        new StandingsTask(this,true,"xxx").execute(
                url);
    }

    /**
     * Renders the parsed standings. The progress bar is hidden first in every case. A null or
     * empty list shows only the errore view. Otherwise every section is appended to the container.
     * Any exception during rendering is logged to Crashlytics, which leaves the rows added so far
     * on screen and skips the legend.
     */
    public synchronized void showStandings(ArrayList<StandingSection> dati) {
        this.mProgressBarAttesa.setVisibility(View.GONE);
        if (dati != null && !dati.isEmpty()) {
            try {
                // Zone flags are gathered over all sections and never reset between them, so the
                // single legend at the end covers every zone seen in any group.
                boolean promozione_champions_gironi = false;
                boolean promozione_champions = false;
                boolean promozione_europa_gironi = false;
                boolean promozione_europa = false;
                boolean legenda_promozione = false;
                boolean legenda_playoff = false;
                boolean legenda_spareggio_salvezza = false;
                boolean retrocessione = false;
                boolean legenda_sedicesimi=false;
                boolean legenda_ottavi=false;
                boolean legenda_quarti=false;
                for (StandingSection s : dati) {
                    // add the section header
                    if (s.title != null && s.title.length() > 0) {
                        this.addSectionHeader(s.title);
                    }
                    // The column heading row is added once per section, after its optional title
                    // and before its teams.
                    View head = this.getActivity().getLayoutInflater().inflate(R.layout.riga_dati_classifica, this.mContenitoreClassifica, false);
                    mContenitoreClassifica.addView(head);
                    // Positions come from list order and restart at 1 in each section; no ranking
                    // field is read, so the rows must arrive already sorted.
                    int count = 1;
                    for (final Team t : s.rows) {
                        // Each team gets a fresh row, inflated with the container as layout parent
                        // but not attached. It is filled first and added with addView at the end
                        // of the loop body.
                        View view=this.getActivity().getLayoutInflater().inflate(R.layout.riga_classifica, this.mContenitoreClassifica, false);
                        TextView tv_promozione = (TextView) view.findViewById(R.id.clmPromozione);
                        TextView tv_posizione = (TextView) view.findViewById(R.id.clmPosizione);
                        TextView tv_nome_squadra = (TextView) view.findViewById(R.id.clmSquadra);
                        TextView tv_punteggio = (TextView) view.findViewById(R.id.clmPunti);
                        TextView tv_giocate = (TextView) view.findViewById(R.id.clmPartiteGiocate);
                        TextView tv_vinte = (TextView) view.findViewById(R.id.clmGoalInseriti);
                        TextView tv_nulle = (TextView) view.findViewById(R.id.clmVinte);
                        TextView tv_perse = (TextView) view.findViewById(R.id.clmPerse);
                        TextView tv_gol_fatti = (TextView) view.findViewById(R.id.ClmGoalSubiti);
                        TextView tv_gol_subiti = (TextView) view.findViewById(R.id.clmDifferenzaReti);
                        TextView tv_me_giocate = (TextView) view.findViewById(R.id.clmMieGareGiocate);
                        TextView tv_me_vinte = (TextView) view.findViewById(R.id.clmMieVinte);
                        TextView tv_me_nulle = (TextView) view.findViewById(R.id.clmMiePareggi);
                        TextView tv_me_perse = (TextView) view.findViewById(R.id.clmMiePerse);
                        TextView tv_me_gol_fatti = (TextView) view.findViewById(R.id.clmMieReti);
                        TextView tv_me_gol_subiti = (TextView) view.findViewById(R.id.clmMieReteSubite);
                        TextView tv_tr_giocate = (TextView) view.findViewById(R.id.clmTrasferteGiocate);
                        TextView tv_tr_vinte = (TextView) view.findViewById(R.id.clmTrasferteVinte);
                        TextView tv_tr_nulle = (TextView) view.findViewById(R.id.clmTrasferteNulle);
                        TextView tv_tr_perse = (TextView) view.findViewById(R.id.clmTrasferteSulle);
                        TextView tv_tr_gol_fatti = (TextView) view.findViewById(R.id.clmTrasferteReti);
                        TextView tv_diffreti = (TextView) view.findViewById(R.id.clmMieDiffReti);
                        TextView tv_mieultime;
                        tv_mieultime = view.findViewById(R.id.clmMieUltime);

                        tv_posizione.setText(String.valueOf(count));
                        tv_punteggio.setText(t.points);
                        tv_nome_squadra.setText(t.name);
                        // Bold is applied only when highlighting is enabled and the team id equals
                        // the configured favorite; the same test later picks the row background.
                        if (LeagueApiConfig.highlightFavorite && (t.id.equals(LeagueApiConfig.favoriteTeamId))) {
                            tv_nome_squadra.setTypeface(tv_nome_squadra.getTypeface(), Typeface.BOLD);
                        }

                        // Statistic columns are optional: each TextView is filled only when the
                        // row layout defines that id, so layouts with fewer columns still render.
                        // Position, points, name and zone label are used without such checks.
                        if (tv_giocate != null) {
                            tv_giocate.setText(t.overallPlayed);
                        }
                        if (tv_vinte != null) {
                            tv_vinte.setText(t.overallWon);
                        }
                        if (tv_nulle != null) {
                            tv_nulle.setText(t.overallDrawn);
                        }
                        if (tv_perse != null) {
                            tv_perse.setText(t.overallLost);
                        }
                        if (tv_gol_fatti != null) {
                            tv_gol_fatti.setText(t.overallGoalsFor);
                        }
                        if (tv_gol_subiti != null) {
                            tv_gol_subiti.setText(t.overallGoalsAgainst);
                        }
                        if (tv_me_giocate != null) {
                            tv_me_giocate.setText(t.homePlayed);
                        }
                        if (tv_me_vinte != null) {
                            tv_me_vinte.setText(t.homeWon);
                        }
                        if (tv_me_nulle != null) {
                            tv_me_nulle.setText(t.homeDrawn);
                        }
                        if (tv_me_perse != null) {
                            tv_me_perse.setText(t.homeLost);
                        }
                        if (tv_me_gol_fatti != null) {
                            tv_me_gol_fatti.setText(t.homeGoalsFor);
                        }
                        if (tv_me_gol_subiti != null) {
                            tv_me_gol_subiti.setText(t.homeGoalsAgainst);
                        }
                        if (tv_tr_giocate != null) {
                            tv_tr_giocate.setText(t.awayPlayed);
                        }
                        if (tv_tr_vinte != null) {
                            tv_tr_vinte.setText(t.awayWon);
                        }
                        if (tv_tr_nulle != null) {
                            tv_tr_nulle.setText(t.awayDrawn);
                        }
                        if (tv_tr_perse != null) {
                            tv_tr_perse.setText(t.awayLost);
                        }
                        if (tv_tr_gol_fatti != null) {
                            tv_tr_gol_fatti.setText(t.awayGoalsFor);
                        }

                        if (tv_diffreti != null) {
                            tv_diffreti.setText(t.goalDifference);
                        }

                        // Form column: only the first three characters of form are read. W, D and
                        // L map to their symbol strings and any other character is skipped, so
                        // WLDWW yields win, loss and draw symbols. Null or empty form shows the
                        // simbolo_nessuna string.
                        if (tv_mieultime != null) {
                            String ultime = t.form;
                            if (ultime != null && ultime.length() > 0) {
                                String ultime_parsate = "";
                                for (int index = 0; index < ultime.length() && index < 3; index++) {
                                    char temp = ultime.charAt(index);
                                    if (temp == 'W')
                                        ultime_parsate += getString(R.string.simbolo_vittoria);
                                    else if (temp == 'D')
                                        ultime_parsate += getString(R.string.simbolo_pareggio);
                                    else if (temp == 'L')
                                        ultime_parsate += getString(R.string.simbolo_ssconfitta);
                                }
                                tv_mieultime.setText(ultime_parsate);
                            } else
                                tv_mieultime.setText(getString(R.string.simbolo_nessuna));
                        }


                        // Evidenzia la squadra preferita
                        if (LeagueApiConfig.highlightFavorite && (t.id.equals(LeagueApiConfig.favoriteTeamId))) {
                            view.setBackgroundResource(R.color.widgetBianco);
                        } else {
                            // Other rows alternate backgrounds by position: even positions such as
                            // 2 and 4 get evidenziaDispari, odd ones plain white. The favorite's
                            // background replaces this stripe.
                            if (count % 2 == 0) {
                                view.setBackgroundResource(R.color.evidenziaDispari);
                            } else {
                                view.setBackgroundColor(Color.WHITE);
                            }
                        }

                        // verifica la zona
                        if (t.results != null) {
                            // Matching order matters. The exact Group Stage and Qualification
                            // strings are tested before the broader contains checks, so Promotion
                            // - Champions League (Qualification) gets the play-off label. Any
                            // other text containing Champions League falls back to the group stage
                            // label, and Europa League follows the same pattern.
                            if (t.results.equals("Promotion - Champions League (Group Stage)")) {
                                tv_promozione.setText(getString(R.string.promozione_championsleague));
                                promozione_champions_gironi = true;
                            } else if (t.results.equals("Promotion - Champions League (Qualification)")) {
                                tv_promozione.setText(getString(R.string.promozione_championsleague_play_off));
                                promozione_champions = true;
                            } else if (t.results.contains("Champions League")) {
                                tv_promozione.setText(getString(R.string.promozione_championsleague));
                                promozione_champions_gironi = true;
                            } else if (t.results.equals("Promotion - Europa League (Group Stage)")) {
                                tv_promozione.setText(getString(R.string.promozione_europaleague));
                                promozione_europa_gironi = true;
                            } else if (t.results.equals("Promotion - Europa League (Qualification)")) {
                                tv_promozione.setText(getString(R.string.promozione_europaleague_play_off));
                                promozione_europa = true;
                            } else if (t.results.contains("Europa League")) {
                                tv_promozione.setText(getString(R.string.promozione_europaleague));
                                promozione_europa_gironi = true;
                            } else if (t.results.equals("Promotion")) {
                                tv_promozione.setText(getString(R.string.legenda_verde_promozione));
                                legenda_promozione = true;
                            } else if (t.results.equals("Promotion Play-off")) {
                                tv_promozione.setText(getString(R.string.legenda_giallo_playoff));
                                legenda_playoff = true;
                            } else if (t.results.equals("Relegation Play-off")) {
                                // Relegation Play-off must be tested before the startsWith
                                // Relegation branch below, which would otherwise classify it as
                                // straight relegation.
                                tv_promozione.setText(getString(R.string.legenda_arancione_spareggio_salvezza));
                                legenda_spareggio_salvezza = true;
                            } else if (t.results.startsWith("Relegation")) {
                                tv_promozione.setText(getString(R.string.retrocessione));
                                retrocessione = true;
                            } else if (t.results.startsWith("16th Finals")) {
                                // The knockout-round labels match by prefix, so any text beginning
                                // with 16th Finals, 8th Finals or 4th Finals is accepted.
                                tv_promozione.setText(getString(R.string.legenda_azzurro_sedicesimi));
                                legenda_sedicesimi = true;
                            } else if (t.results.startsWith("8th Finals")) {
                                tv_promozione.setText(getString(R.string.legenda_azzurro_ottavi));
                                legenda_ottavi = true;
                            } else if (t.results.startsWith("4th Finals")) {
                                tv_promozione.setText(getString(R.string.legenda_azzurro_quarti));
                                legenda_quarti = true;
                            }
                            // The label is made visible whenever results is non-null, even when no
                            // branch above matched and its text is left as inflated.
                            tv_promozione.setVisibility(View.VISIBLE);
                        } else {
                            // Rows without a zone get an empty label, and its visibility keeps
                            // whatever the row layout declares.
                            tv_promozione.setText("");
                        }

                        mContenitoreClassifica.addView(view);

                        // The listener captures the final team t and resolves the Twitter account
                        // only when the row is tapped, so the registry lookup runs only on use.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent activity_squadra = new Intent(getActivity(), ActivitySquadra.class);
                                activity_squadra.putExtra("DATI_S_ID_SQUADRA", t.id);
                                activity_squadra.putExtra("DATI_S_SQUADRA", t.name);
                                activity_squadra.putExtra("DATI_S_ID_STAGIONE", mIdStagione);
                                // recupera l'account twitter della squadra
                                String account_twitter="";
                                Championship championship=ChampionshipRegistry.findBySeason(mIdStagione);
                                // The account stays an empty string when the season has no
                                // registered championship or the championship has no entry for
                                // this team id.
                                if (championship!=null){
                                    com.cyrevex.data.Team dati_squadra=championship.getTeam(t.id);
                                    if (dati_squadra!=null)
                                        account_twitter=dati_squadra.twitter;
                                }
                                activity_squadra.putExtra("DATI_S_ACCOUNT_TWITTER",account_twitter);
                                startActivity(activity_squadra);
                            }
                        });
                        count++;
                    }
                }
                // Called once after all sections, so the legend sits below the last table.
                this.addLegend(promozione_champions_gironi, promozione_champions, promozione_europa_gironi,promozione_europa,legenda_promozione,legenda_playoff,legenda_spareggio_salvezza,retrocessione,legenda_sedicesimi,legenda_ottavi,legenda_quarti);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        } else {
            getView().findViewById(R.id.errore).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds a vertical block with one inflated legend entry per true flag. Entries follow a fixed
     * order: knockout rounds, European places, promotion, play-offs, relegation play-off, then
     * relegation, regardless of the order in which zones appeared. If every flag is false, an
     * empty block is still appended.
     */
    private void addLegend(boolean promozione_champions_gironi, boolean promozione_champions,boolean promozione_europa_gironi,boolean promozione_europa_play_off,boolean legenda_verde_promozione, boolean legenda_giallo_playoff, boolean legenda_arancione_spareggio_salvezza, boolean legenda_rosso_retrocessione, boolean legenda_azzurro_sedicesimi, boolean legenda_azzurro_ottavi, boolean legenda_azzurro_quarti) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout legenda = new LinearLayout(getContext());
        legenda.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so these margins are not scaled by screen density.
        layoutParams.setMargins(10, 10, 5, 5);
        legenda.setLayoutParams(layoutParams);
        if (legenda_azzurro_quarti)
            legenda.addView(inflater.inflate(R.layout.legenda_azzurra_quarti, this.mContenitoreClassifica, false));
        if (legenda_azzurro_ottavi)
            legenda.addView(inflater.inflate(R.layout.legenda_azzurra_ottavi, this.mContenitoreClassifica, false));
        if (legenda_azzurro_sedicesimi)
            legenda.addView(inflater.inflate(R.layout.legenda_azzurra_sedicesimi, this.mContenitoreClassifica, false));
        if (promozione_champions_gironi)
            legenda.addView(inflater.inflate(R.layout.legenda_celeste_champions_gironi, this.mContenitoreClassifica, false));
        if (promozione_champions)
            legenda.addView(inflater.inflate(R.layout.legenda_celeste_champions_qualificazioni, this.mContenitoreClassifica, false));
        if (promozione_europa_gironi)
            legenda.addView(inflater.inflate(R.layout.legenda_celeste_europa_gironi, this.mContenitoreClassifica, false));
        if (promozione_europa_play_off)
            legenda.addView(inflater.inflate(R.layout.legenda_celeste_europa_qualificazioni, this.mContenitoreClassifica, false));
        if (legenda_verde_promozione)
            legenda.addView(inflater.inflate(R.layout.legenda_verde, this.mContenitoreClassifica, false));
        if (legenda_giallo_playoff)
            legenda.addView(inflater.inflate(R.layout.legenda_giallo, this.mContenitoreClassifica, false));
        if (legenda_arancione_spareggio_salvezza)
            legenda.addView(inflater.inflate(R.layout.legenda_arancione, this.mContenitoreClassifica, false));
        if (legenda_rosso_retrocessione)
            legenda.addView(inflater.inflate(R.layout.legenda_rossa, this.mContenitoreClassifica, false));
        mContenitoreClassifica.addView(legenda);
    }

    // The method that displays the heading.
    private void addSectionHeader(String hdr) {
        // The header is appended at the current end of the container, so it must be called before
        // the section's heading row and team rows for it to appear above them.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.visualizza_testo_intestazione, this.mContenitoreClassifica, false);
        TextView tv = (TextView) v.findViewById(R.id.hdr);
        tv.setText(hdr);
        mContenitoreClassifica.addView(v);
    }
}
