/*
 * Shows one team's match list. onCreateView reads the team id and finds the list, progress bar and
 * empty view, and onViewCreated then starts loadMatches. showMatches hides the progress bar and
 * either shows the empty view or installs a fresh MatchListAdapter. Rows call back openMatchDetail
 * to open ActivityDettaglio with the chosen Match. The fragment must be created through
 * newInstance, because onCreateView reads the arguments without a null check.
 */
package com.cyrevex.squadra;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.R;
import com.cyrevex.data.Match;
import com.cyrevex.dettaglio.ActivityDettaglio;
import com.cyrevex.impostazioni.LeagueApiConfig;

import java.util.List;

public class MatchListFragment extends Fragment
{


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View v = inflater.inflate( R.layout.fragment_squadra_tab_partite, container, false );



        // Stored with putSerializable but read with getString, which works because the stored
        // value is a String; the key must stay the same as in newInstance.
        this.teamId = getArguments().getString("dati_idsquadra");



        this.recyclerView = v.findViewById( R.id.faSquadraPartiteRecyclerView );
        this.recyclerView.setLayoutManager( new LinearLayoutManager(this.recyclerView.getContext()) );

        this.progressBar = v.findViewById( R.id.progressBar );

        this.emptyView = v.findViewById( R.id.faSquadraPartiteEmpty );


        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated( view, savedInstanceState );

        this.loadMatches();
    }







    /**
     * Scrolled to after each load; -1 equals RecyclerView.NO_POSITION, so by default no target
     * position is requested.
     */
    public int scrollPosition = -1;

    private String teamId;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyView;







    private void loadMatches()
    {
        // Mostra la progressbar
        progressBar.setVisibility( View.VISIBLE );

        // Crea l'oggetto per recuperare i dati in background
        MatchesLoaderTask task = new MatchesLoaderTask(this);

        // Crea l'url
        String url = LeagueApiConfig.teamResultsUrl;

        // Both placeholders are filled: the team id goes into one, and the other becomes an empty
        // string.
        url = url.replace( "[ID_SQUADRA]", this.teamId);
        url = url.replace( "[SOLO_DA_GIOCARE]","");

        // Esegue il task in background
        task.execute(url);
    }





    public synchronized void showMatches(List<Match> matches )
    {
        // Hidden before the data check, so the progress bar goes away for both empty and filled
        // results.
        progressBar.setVisibility( View.GONE );

        // Controlla i dati
        if( matches == null || matches.size()==0 )
        { emptyView.setVisibility( View.VISIBLE ); return; }

        // Popola il recyclerview
        MatchListAdapter adapter = new MatchListAdapter(matches, this);
        // Each load installs a new adapter that holds the given list itself.
        recyclerView.setAdapter(adapter);

        // Scorre il recyclerview alla posizione desiderata
        recyclerView.scrollToPosition( scrollPosition );
    }





    public void openMatchDetail( Match item )
    {
        Intent intent = new Intent(getActivity(), ActivityDettaglio.class );
        // The whole Match goes into the intent under the key "dati_dettaglio".
        intent.putExtra( "dati_dettaglio", item );
        startActivity( intent );
    }




    public static MatchListFragment newInstance( String teamId )
    {
        MatchListFragment fragment = new MatchListFragment();
        Bundle args = new Bundle();
        args.putSerializable("dati_idsquadra", teamId );
        fragment.setArguments( args );
        return fragment;
    }

}
