/*
 * Runs searches and shows their results. search checks the query length, shows the progress bar
 * and starts a SearchTask on the shared thread pool. The task later calls showResults on the main
 * thread, which either installs a ResultAdapter or reports no hits, then hides the progress bar.
 * Row taps come back through openDetail, which opens the player or team screen with the entry's
 * details as intent extras.
 */
package com.cyrevex.ricerca;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.R;
import com.cyrevex.data.ChampionshipRegistry;
import com.cyrevex.giocatore.ActivityGiocatore;
import com.cyrevex.impostazioni.LeagueApiConfig;
import com.cyrevex.squadra.ActivitySquadra;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class RicercaFragment extends Fragment {
    private RecyclerView resultsList;
    private ProgressBar progressBar;

    public synchronized void search(String query, String searchType) {
        // Clearing the adapter first removes old results even when the query is then rejected.
        resultsList.setAdapter(null);
        // A query of fewer than three characters, such as "ab", only shows an error and no request
        // is made.
        if (query.length() < 3) {
            Toast.makeText(getContext(), getResources().getText(R.string.ricerca_err_troppo_corta), Toast.LENGTH_LONG).show();
            return;
        }
        this.progressBar.setVisibility(View.VISIBLE);
        // The search type is substituted into the URL template as given, the query URL encoded,
        // for example "De Luca" becomes "De+Luca".
        try {
            // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of queuing behind each
            // other; each one reports back to this fragment.
            new SearchTask(this, searchType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{LeagueApiConfig.searchUrl.replace("[TIPO]", searchType).replace("[QUERY]", URLEncoder.encode(query, "UTF-8"))});
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e); // UTF-8 is always supported
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.result_fragment, container, false);
        this.resultsList = view.findViewById(R.id.listaRisultati);
        this.progressBar = view.findViewById(R.id.progress_bar);
        return view;
    }

    public synchronized void showResults(ArrayList<SearchResult> results) {
        // SearchTask turns network and parsing failures into an empty list, so those also end here
        // with the not-found message.
        if (results.size() == 0) {
            Toast.makeText(getContext(), getResources().getText(R.string.ricerca_err_non_trovato), Toast.LENGTH_LONG).show();
            resultsList.setAdapter(null);
        } else {
            ResultAdapter adapter = new ResultAdapter(results, this);
            this.resultsList.setAdapter(adapter);
        }
        try {
            // Any exception is ignored, for example when the fragment is no longer attached.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
        }
        // Hidden in both branches, whether or not anything was found.
        this.progressBar.setVisibility(View.GONE);
    }

    public void openDetail(SearchResult result) {
        PlayerResult player;
        Intent intent;
        // Type 1 opens the player screen and 2 the team screen; other codes do nothing.
        int type = result.type;
        if (type == 1) {
            player = (PlayerResult) result;
            intent = new Intent(getActivity(), ActivityGiocatore.class);
            intent.putExtra("dati_idgiocatore", player.id);
            intent.putExtra("dati_nomegiocatore", player.surname);
            startActivity(intent);
        } else if (type == 2) {
            TeamResult tr = (TeamResult) result;
            intent = new Intent(getActivity(), ActivitySquadra.class);
            intent.putExtra("DATI_S_ID_SQUADRA", tr.id);
            intent.putExtra("DATI_S_SQUADRA", tr.name);
            // The season id is looked up from the team id when tapped, not carried in the search
            // result.
            intent.putExtra("DATI_S_ID_STAGIONE", ChampionshipRegistry.getSeasonIdById(tr.id));
            intent.putExtra("DATI_S_ACCOUNT_TWITTER", tr.twitterAccount);
            startActivity(intent);
        }
    }
}
