package com.cyrevex.squadra;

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

/**
 * Squad tab. It fills a LinearLayout by hand, adding a role header whenever positionX changes
 * between players.
 */
public class PlayersFragment extends Fragment
{

    // Metodi on() ---
//region Metodi on() ---

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate( R.layout.fragment_squadra_tab_rosa, container, false );


        //=====================
        //Recupero id della squadra
        //=====================
//region Recupero id della squadra

        this.teamId = getArguments().getString("dati_idsquadra");

//endregion Recupero id della squadra


        //=====================
        //Riferimento componenti grafici
        //=====================
//region Riferimento componenti grafici

        this.progressBar = v.findViewById( R.id.progressBar );

        this.container = v.findViewById( R.id.faSquadraRosaContainer );

        this.emptyView = v.findViewById( R.id.faSquadraRosaEmpty );

//endregion Riferimento componenti grafici


        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated( view, savedInstanceState );

        this.loadPlayers();
    }

//endregion Metodi on() ---




    // Classi e variabili ---
//region Classi e variabili ---

    private String teamId;

    private ProgressBar progressBar;
    private TextView emptyView;

    private LinearLayout container;

//endregion Classi e variabili ---




    // CARICA I GIOCATORI ---
//region CARICA I GIOCATORI ---

    private void loadPlayers()
    {
        // Mostra la progressbar
        this.progressBar.setVisibility( View.VISIBLE );


        // Crea l'oggetto per recuperare i dati in background
        PlayersLoadTask task = new PlayersLoadTask( this,true,"xxx" );

        // Crea l'url
        String url = LeagueApiConfig.teamPlayersUrl.replace( "[ID_SQUADRA]", this.teamId );

        // Esegue il task in background
        task.execute(url);
    }

//endregion CARICA I GIOCATORI ---




    // MOSTRA I GIOCATORI ---
//region MOSTRA I GIOCATORI ---

    public synchronized void showPlayers( ArrayList<RosaPlayer> players)
    {
        this.progressBar.setVisibility( View.GONE );

        // Controlla i dati
        if (players == null || players.size()==0)
        { this.emptyView.setVisibility( View.VISIBLE ); return; }


        // Popola il contenitore
        try
        {
            // Visualizza i risultati ricevuti
            int sPosition = 0;
            // Starts at -1 so the first player always gets a header, even one with no role (0).
            int posizioneX = -1;
            // Players must arrive sorted by positionX; otherwise the same role gets more than one
            // header.
            for (RosaPlayer s : players)
            {
                // Se la posizione è diversa, crea un'intestazione
                if( s.positionX != posizioneX )
                {
                    posizioneX = s.positionX;

                    // BUILDING THE LAYOUT
                    View viewIntestazione = this.getActivity().getLayoutInflater().inflate(R.layout.adapter_rosa_intestazione, this.container, false);

                    switch( posizioneX )
                    {
                        case 1:
                            ((TextView)viewIntestazione.findViewById( R.id.adapterRosaIntestazioneTxtPosition )).setText( R.string.Portieri );
                            break;
                        case 2:
                            ((TextView)viewIntestazione.findViewById( R.id.adapterRosaIntestazioneTxtPosition )).setText( R.string.Difensori );
                            break;
                        case 3:
                            ((TextView)viewIntestazione.findViewById( R.id.adapterRosaIntestazioneTxtPosition )).setText( R.string.Centrocampisti );
                            break;
                        case 4:
                            ((TextView)viewIntestazione.findViewById( R.id.adapterRosaIntestazioneTxtPosition )).setText( R.string.Attaccanti );
                            break;
                        case 5:
                            ((TextView)viewIntestazione.findViewById( R.id.adapterRosaIntestazioneTxtPosition )).setText( R.string.Allenatori );
                            break;
                        default:
                            ((TextView)viewIntestazione.findViewById( R.id.adapterRosaIntestazioneTxtPosition )).setText( R.string.SconosciutaMajusc );
                    }

                    container.addView( viewIntestazione );

                    // Riazzera il contatore per la colorazione delle celle
                    sPosition = 0;
                }


                // Crea il nuovo riga
                View view = this.getActivity().getLayoutInflater().inflate(R.layout.adapter_rosa_sostituzione, this.container, false);

                // Captured as final for the click listener.
                final RosaPlayer s_ = s;

                // CELLA 1 :: GIOCATORE
                ((TextView)view.findViewById( R.id.adapterRosaSostituzione_Giocatore )).setText( s.name );

                // CELLA 2 :: NAZIONALITÀ
                ((TextView)view.findViewById( R.id.adapterRosaSostituzione_Nazionalita )).setText( s.nationality );

                // COLORE DELLA CELLA 1 E 2
                if( sPosition % 2 == 0 )
                { view.setBackgroundResource( R.color.Trasparente ); }
                else
                { view.setBackgroundColor( Color.WHITE); }

                // Click (apre il giocatore)
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Apre il giocatore
                        Intent intent = new Intent( PlayersFragment.this.getActivity(), ActivityGiocatore.class);
                        intent.putExtra( "dati_idgiocatore", s_.playerId );
                        intent.putExtra( "dati_nomegiocatore", s_.name );
                        startActivity(intent);

                    }
                });

                this.container.addView( view );

                // Counts rows within one role, so the alternating row colour starts again under
                // each header.
                sPosition++;
            }
        }
        catch(Exception ex)
        {
            // Controlla eventuali errori
            ex.printStackTrace();
        }

    }

//endregion MOSTRA I GIOCATORI ---


    // Crea un'istanza del fragment ---
//region Crea un'istanza del fragment ---

    public static PlayersFragment newInstance( String teamId )
    {
        PlayersFragment fragment = new PlayersFragment();
        Bundle args = new Bundle();
        args.putSerializable("dati_idsquadra", teamId );
        fragment.setArguments( args );
        return fragment;
    }

//endregion Crea un'istanza del fragment ---
}
