/*
 * Fragment that lists a team's players and transfers for the squad id passed to newInstance.
 * onCreateView reads the id and binds the spinner, the row container and the empty message.
 * onViewCreated then starts a TransfersLoadTask on the team transfers URL with the id filled in.
 * showTransfers builds the screen from a SquadRoster: a header and one row per PlayerEntry for the
 * players list, then the same for the transfers list, with row backgrounds alternating. A null
 * roster, or one with both lists empty, shows only the empty message.
 */
package com.cyrevex.squadra;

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
import com.cyrevex.impostazioni.LeagueApiConfig;

public class SquadTransfersFragment extends Fragment {

    /**
     * Set from the fragment arguments in onCreateView and substituted into the request URL by
     * loadTransfers.
     */
    private String squadId;

    // ELEMENTS
    private ProgressBar progressBar;
    /**
     * Receives the section headers and player rows that showTransfers inflates; each call appends
     * to whatever it already holds.
     */
    private LinearLayout listContainer;
    /**
     * Shown in place of listContainer when there is nothing to list.
     */
    private TextView emptyView;



    /**
     * Needs progressBar and squadId, so it must run after onCreateView; onViewCreated guarantees
     * that order. The spinner stays visible until showTransfers hides it.
     */
    private void loadTransfers(){

        progressBar.setVisibility(View.VISIBLE);

        TransfersLoadTask task = new TransfersLoadTask(this, true, "xxx");
        // String.replace swaps every "[ID_SQUADRA]" in the configured template for the squad id,
        // e.g. a template ending in team/[ID_SQUADRA] becomes team/42 for id 42.
        task.execute(LeagueApiConfig.teamTransfersUrl.replace("[ID_SQUADRA]",this.squadId));
    }


    /**
     * Stores the id in the arguments Bundle under "dati_idsquadra", which onCreateView reads back
     * with getString; arguments are kept when the system re-creates the fragment, unlike
     * constructor parameters.
     */
    public static SquadTransfersFragment newInstance(String idSquadra) {

        SquadTransfersFragment myFragment = new SquadTransfersFragment();
        Bundle args = new Bundle();
        args.putSerializable("dati_idsquadra", idSquadra);
        myFragment.setArguments(args);

        return myFragment;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment's view is attached by the
        // FragmentManager; the lookups below rely on this layout defining all three ids.
        final View view = inflater.inflate(R.layout.layout_squadra_calciomercato, container, false);

        // ID SQUADRA
        this.squadId = getArguments().getString("dati_idsquadra");

        this.progressBar = (ProgressBar) view.findViewById(R.id.pb_progress1);

        this.listContainer = (LinearLayout) view.findViewById(R.id.listContainer);
        this.emptyView = (TextView) view.findViewById(R.id.empty_text_view_calciomercato);

        return view;
    }


    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs once onCreateView has returned, so every view field is bound before the load
        // begins.
        this.loadTransfers();
    }


    /**
     * Synchronized on the fragment, so two calls cannot interleave their row building. The spinner
     * is hidden first on every path, including the empty one.
     */
    public synchronized void showTransfers(final SquadRoster roster){

        progressBar.setVisibility(View.GONE);

        // Empty case: a null roster, or one whose two lists both have size 0, shows emptyView,
        // hides listContainer and returns before any inflating.
        if (roster == null || (roster.players.size() == 0 && roster.transfers.size() == 0)) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.listContainer.setVisibility(View.GONE);
            return;
        }
        this.emptyView.setVisibility(View.GONE);

        // Any exception while building rows is printed and swallowed; rows already added stay and
        // later rows are skipped. This also covers getActivity() returning null once the fragment
        // is detached.
        try {

            // SQUADRA ATTUALE
            if (roster.players != null && roster.players.size() > 0) {
                // A header is added only for a non-empty list, so an empty section leaves no title
                // behind.
                View viewHeader = getActivity().getLayoutInflater().inflate(R.layout.item_calciomercato_header, this.listContainer, false);
                ((TextView) viewHeader.findViewById(R.id.headername)).setText(R.string.strCalciomercatoSquadraCorrente);
                this.listContainer.addView(viewHeader);
            }

            // Row counter for the alternating background; it is reset to 0 before the second list
            // so each section starts with the drawable row.
            int num = 0;
            for (PlayerEntry player : roster.players){

                View view = getActivity().getLayoutInflater().inflate(R.layout.item_calciomercato, this.listContainer, false);

                // NOME GIOCATORE
                TextView nomeGio = (TextView) view.findViewById(R.id.nomeGiocatore);
                nomeGio.setText(player.name);

                // RUOLO DEL GIOCATORE
                try {
                    // Position is parsed as an integer: 1 to 4 select a role string, any other
                    // number gives strRuoloSconosciuto, and a null or non-numeric value throws
                    // NumberFormatException, which the catch maps to the same string; e.g. "3"
                    // gives strCalciomercatoRuoloCentrocampista and "x" gives strRuoloSconosciuto.
                    switch (Integer.parseInt(player.position)) {
                        case 1:
                            ((TextView) view.findViewById(R.id.ruoloGiocatore)).setText(R.string.strCalciomercatoRuoloPortiere);
                            break;
                        case 2:
                            ((TextView) view.findViewById(R.id.ruoloGiocatore)).setText(R.string.strCalciomercatoRuoloDifensore);
                            break;
                        case 3:
                            ((TextView) view.findViewById(R.id.ruoloGiocatore)).setText(R.string.strCalciomercatoRuoloCentrocampista);
                            break;
                        case 4:
                            ((TextView) view.findViewById(R.id.ruoloGiocatore)).setText(R.string.strCalciomercatoRuoloAttaccante);
                            break;
                        default:
                            ((TextView) view.findViewById(R.id.ruoloGiocatore)).setText(R.string.strRuoloSconosciuto);
                            break;
                    }
                } catch(Exception ex) {
                    ((TextView) view.findViewById(R.id.ruoloGiocatore)).setText(R.string.strRuoloSconosciuto);
                }

                // NUMERO MAGLIA GIOCATORE
                ((TextView) view.findViewById(R.id.numeroMaglia)).setText(player.shirtNumber);

                // DETTAGLI TRASFERIMENTO GIOCATORE
                String transferType = player.transferType;

                // The raw type is matched case-insensitively: UNKNOWN becomes empty, LOAN, BOUGHT
                // or SOLD, and FREE become localized strings, and any other value is kept as sent.
                if (transferType != null) {
                    if (transferType.toUpperCase().equals("UNKNOWN")) transferType = "";
                    if (transferType.toUpperCase().equals("LOAN")) transferType = getString(R.string.strTrasferimentoInPrestito);
                    if (transferType.toUpperCase().equals("BOUGHT") || transferType.toUpperCase().equals("SOLD")) transferType = getString(R.string.strTrasferimentoATitoloDefinitivo);
                    if (transferType.toUpperCase().equals("FREE")) transferType = getString(R.string.strTrasferimentoAParametroZero);
                }

                // A non-empty amount is appended in parentheses, e.g. "loan" with amount "2M"
                // shows the loan string followed by " (2M)"; with a null or empty type the amount
                // alone is shown, and with neither the strNessunTrasferimento text is shown.
                if (player.amount != null && !player.amount.isEmpty()){
                    if (transferType != null && !transferType.isEmpty()) transferType += " (" + player.amount + ")";
                    else transferType = player.amount;
                }

                if (transferType != null && !transferType.isEmpty()) ((TextView) view.findViewById(R.id.dettaglioGiocatore)).setText(transferType);
                else ((TextView) view.findViewById(R.id.dettaglioGiocatore)).setText(R.string.strNessunTrasferimento);


                // SET BACKGROUND ATTRIBUTE
                if (num % 2 == 0) view.setBackgroundResource(R.drawable.csb_item_calciomercato_top);
                else view.setBackgroundColor(Color.WHITE);

                // Row 0 gets csb_item_calciomercato_top, row 1 plain white, row 2 the drawable
                // again, and so on.
                this.listContainer.addView(view);

                num ++;
            }

            // ULTIMI TRASFERIMENTI (TORNEO CORRENTE)
            if (roster.transfers != null && roster.transfers.size() > 0) {
                // Same header layout as the first section, with the latest-transfers title.
                View viewHeader = getActivity().getLayoutInflater().inflate(R.layout.item_calciomercato_header, this.listContainer, false);
                ((TextView) viewHeader.findViewById(R.id.headername)).setText(R.string.strCalciomercatoUltimiTrasferimenti);
                this.listContainer.addView(viewHeader);
            }

            num = 0;
            // Rows for the transfers list follow the same role, shirt number, detail and
            // background rules as the players list above.
            for (PlayerEntry player : roster.transfers){

                View view = getActivity().getLayoutInflater().inflate(R.layout.item_calciomercato, this.listContainer, false);

                // NOME GIOCATORE
                TextView nomeGio = (TextView) view.findViewById(R.id.nomeGiocatore);
                nomeGio.setText(player.name);

                // RUOLO DEL GIOCATORE
                try {
                    switch (Integer.parseInt(player.position)) {
                        case 1:
                            ((TextView) view.findViewById(R.id.ruoloGiocatore)).setText(R.string.strCalciomercatoRuoloPortiere);
                            break;
                        case 2:
                            ((TextView) view.findViewById(R.id.ruoloGiocatore)).setText(R.string.strCalciomercatoRuoloDifensore);
                            break;
                        case 3:
                            ((TextView) view.findViewById(R.id.ruoloGiocatore)).setText(R.string.strCalciomercatoRuoloCentrocampista);
                            break;
                        case 4:
                            ((TextView) view.findViewById(R.id.ruoloGiocatore)).setText(R.string.strCalciomercatoRuoloAttaccante);
                            break;
                        default:
                            ((TextView) view.findViewById(R.id.ruoloGiocatore)).setText(R.string.strRuoloSconosciuto);
                            break;
                    }
                } catch(Exception ex) {
                    ((TextView) view.findViewById(R.id.ruoloGiocatore)).setText(R.string.strRuoloSconosciuto);
                }

                // NUMERO MAGLIA GIOCATORE
                ((TextView) view.findViewById(R.id.numeroMaglia)).setText(player.shirtNumber);

                // DETTAGLI TRASFERIMENTO GIOCATORE
                String transferType = player.transferType;

                if (transferType != null) {
                    // UNKNOWN is tested first and turned into an empty string, which then falls
                    // through to the amount or to strNessunTrasferimento.
                    if (transferType.toUpperCase().equals("UNKNOWN")) transferType = "";
                    if (transferType.toUpperCase().equals("LOAN")) transferType = getString(R.string.strTrasferimentoInPrestito);
                    if (transferType.toUpperCase().equals("BOUGHT") || transferType.toUpperCase().equals("SOLD")) transferType = getString(R.string.strTrasferimentoATitoloDefinitivo);
                    if (transferType.toUpperCase().equals("FREE")) transferType = getString(R.string.strTrasferimentoAParametroZero);
                }

                if (player.amount != null && !player.amount.isEmpty()){
                    if (transferType != null && !transferType.isEmpty()) transferType += " (" + player.amount + ")";
                    else transferType = player.amount;
                }

                if (transferType != null && !transferType.isEmpty()) ((TextView) view.findViewById(R.id.dettaglioGiocatore)).setText(transferType);
                else ((TextView) view.findViewById(R.id.dettaglioGiocatore)).setText(R.string.strNessunTrasferimento);

                // SET BACKGROUND ATTRIBUTE
                if (num % 2 == 0) view.setBackgroundResource(R.drawable.csb_item_calciomercato_top);
                else view.setBackgroundColor(Color.WHITE);

                this.listContainer.addView(view);

                num ++;
            }

        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
