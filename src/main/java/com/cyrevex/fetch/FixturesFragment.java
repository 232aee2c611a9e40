/*
 * Shows one championship's matches in a RecyclerView with pull-to-refresh, starting loads and
 * receiving their results. loadMatches chooses between a live task keyed by date and a
 * FixturesLoader that may reuse the stored file. The loader writes todayPosition and
 * firstVisiblePosition and calls showFixtures, which installs a new MatchListAdapter and scrolls.
 * The Championship query comes from the fragment arguments in onCreate and also carries the last
 * update time and date that later loads use. Other actions open the standings activity or the
 * match detail activity.
 */
package com.cyrevex.fetch;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.Crashlytics;
import com.cyrevex.MainActivity;
import com.cyrevex.PageSelectionListener;
import com.cyrevex.R;
import com.cyrevex.classifica.ActivityClassifica;
import com.cyrevex.data.Championship;
import com.cyrevex.data.Match;
import com.cyrevex.dettaglio.ActivityDettaglio;
import com.cyrevex.utils.AppUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FixturesFragment extends BaseFragment {

    private PageSelectionListener toolbarListener;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private int tabIndex = 0;
    private TextView emptyView;
    /**
     * Index of the first entry dated today or later, set by FixturesLoader; -1 means not yet
     * known.
     */
    public int todayPosition = -1;
    /**
     * Scroll position to restore after a reload; captured in reload(false) and reset to -1
     * when the season or live date changes.
     */
    public int firstVisiblePosition = -1;
    public Championship query = null;

    @Override
    public void refresh() {
        reload(false);
    }

    @Override
    public void reload(boolean positionsReset) {
        if (!positionsReset) {
            // The current top row is remembered so updateAdapter can scroll back to it after the
            // reload.
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        }

        // Every call forces a reload for the query's current date.
        loadMatches(true, query.date);
    }

    @Override
    public boolean isLive() {
        // True only when a query is set and it is live.
        return query != null && query.isLive;
    }

    @Override
    public void search(String text) {
        // The found index is discarded.
        findPosition(text);
    }

    @Override
    public void selectSeason(String season) {
        // Switching season clears both positions, so the new list is positioned from today again,
        // and reloads; choosing the same season does nothing.
        if (!query.selectedSeason.equals(season)) {
            query.selectedSeason = season;
            todayPosition = firstVisiblePosition = -1;
            reload(true);
        }
    }

    @Override
    public void openStandings() {
        // Live lists have no standings; otherwise ActivityClassifica opens for the selected season
        // and league with type 1.
        if (query.isLive)
            return;

        Intent intent = new Intent(getActivity(), ActivityClassifica.class);
        intent.putExtra("DATI_S_ID_STAGIONE", query.getSelectedSeasonId());
        intent.putExtra("DATI_S_LEGA", query.name);
        intent.putExtra("DATI_I_TIPO_STATISTICA", 1);

        startActivity(intent);
    }

    @Override
    public void openScorers() {
        // Same as openStandings but with type 2.
        if (query.isLive)
            return;

        Intent intent = new Intent(getActivity(), ActivityClassifica.class);
        intent.putExtra("DATI_S_ID_STAGIONE", query.getSelectedSeasonId());
        intent.putExtra("DATI_S_LEGA", query.name);
        intent.putExtra("DATI_I_TIPO_STATISTICA", 2);

        startActivity(intent);
    }

    @Override
    public void scrollToToday() {
        if (layoutManager != null)
            layoutManager.scrollToPositionWithOffset(todayPosition, 10);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // query and tabIndex keep their defaults when no arguments are set.
            query = (Championship) getArguments().getSerializable(BaseFragment.argChampionship);
            tabIndex = getArguments().getInt(BaseFragment.argPosition);
        }

        // The host activity must implement PageSelectionListener, or this cast throws
        // ClassCastException.
        toolbarListener = (PageSelectionListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_listview, container, false);
        refreshLayout = root.findViewById(R.id.swipe_container_live);
        recyclerView = root.findViewById(R.id.lista_partite_live);
        layoutManager = new LinearLayoutManager(recyclerView.getContext());

        recyclerView.setLayoutManager(layoutManager);
        emptyView = (TextView)root.findViewById(R.id.empty_view);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                // A swipe reload keeps the current scroll position.
                reload(false);
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.setImmersiveMode(getActivity(), true, MainActivity.fullScreen, MainActivity.adShown);
                // Returning false lets the RecyclerView still handle the touch for scrolling.
                return false;
            }
        });

        return root;
    }

    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first load is not forced, so a recent enough stored list may be reused.
        loadMatches(false, null);
    }

    @Override
    public void loadMatches(boolean force, Date date) {
        if (query == null)
            return;

        emptyView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(true);
        // reload unless the cached list is less than five minutes old
        boolean downloadFirst = false;
        // E.g. a non-live query updated 2 minutes ago and not forced keeps the flag false, so
        // FixturesLoader tries the stored file first. At 5 minutes or more, or when forced, live
        // or never updated, the flag is true and the loader downloads first.
        if ((force || query.isLive || query.lastUpdated<=0 ||
                Calendar.getInstance().getTimeInMillis() - query.lastUpdated>= 300000L)) {
            downloadFirst    = true;
        }

        // Live lists are keyed by date: no date means now, and a changed date clears both
        // positions before the date is stored and used to build the URL.
        if (query.isLive) {
            if (date == null) {
                date = Calendar.getInstance().getTime();
            }
            if (query.date == null || !query.date.equals(date)) {
                todayPosition = firstVisiblePosition = -1;
            }
            query.date = date;
            // The thread pool executor lets loads run in parallel instead of queuing on
            // AsyncTask's serial executor.
            new MatchListTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query.buildUrl(query.date), query.getFileName());
        } else {
            new FixturesLoader(this, downloadFirst).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query.buildUrl(null), query.getFileName());
        }
    }

    /**
     * The parameter shadows the query field. Returns -1 when there is no adapter or the text
     * equals the adapter's current filter; an empty text also scrolls back to todayPosition.
     */
    private int findPosition(String query) {
        if (recyclerView == null)
            return -1;

        MatchListAdapter adapter = (MatchListAdapter)recyclerView.getAdapter();
        if (adapter != null) {
            if (query.equals(adapter.query))
                return -1;

            int found = adapter.filter(query);
            if (query.isEmpty()) {
                scrollToToday();
            }
            return found;
        }
        return -1;
    }

    public void showFixtures(List<Match> listaPartite, int liveCount) {
        // Passing 0 leaves the query's lastUpdated unchanged.
        showFixtures(listaPartite, liveCount, 0L);
    }

    public synchronized void showFixtures(List<Match> listaPartite, int liveCount, long lastSaveTime) {
        // A new adapter is built for every result, replacing any filter the old one held.
        MatchListAdapter adapter = new MatchListAdapter(listaPartite, this);

        updateAdapter(adapter);

        if (lastSaveTime >0)
            query.lastUpdated = lastSaveTime;

        // Only a non-negative liveCount notifies the toolbar listener; FixturesLoader always passes
        // -1.
        if (liveCount >= 0) {
            if (toolbarListener != null) {
                toolbarListener.onLiveCountChanged(tabIndex, liveCount);
            }
            else {
                Crashlytics.log(Log.ERROR, "PartiteFragment", "fineCaricamentoPartite: m_listenerToolbar NULL");
            }
        }

        // Ends the refresh indicator that loadMatches started.
        refreshLayout.setRefreshing(false);
    }

    public void openDetail(Match partita) {
        Intent dettaglio = new Intent(getActivity(), ActivityDettaglio.class);
        dettaglio.putExtra("dati_dettaglio", partita);

        startActivity(dettaglio);
    }

    public void openDetailTab(Match match, int tab) {
        Intent dettaglio = new Intent(getActivity(), ActivityDettaglio.class);
        dettaglio.putExtra("dati_dettaglio", match);
        dettaglio.putExtra("tab_selezionato", tab);

        startActivity(dettaglio);
    }

    private void updateAdapter(MatchListAdapter adapter) {
        recyclerView.setAdapter(adapter);
        // The scroll position is restored only when the query has no date or today's date.
        if (query.date == null || DateUtils.isToday(query.date.getTime()))
            recyclerView.scrollToPosition(firstVisiblePosition);

        if (query.isLive) {
            // An empty live list shows the empty view and asks MainActivity to move to its second
            // page; this requires the host to be MainActivity.
            if (recyclerView.getAdapter().getItemCount() == 0) {
                ((MainActivity)getActivity()).moveToSecondPage(true);
                emptyView.setVisibility(View.VISIBLE);
            }
            else {
                ((MainActivity)getActivity()).moveToSecondPage(false);
            }
        }
    }

}
