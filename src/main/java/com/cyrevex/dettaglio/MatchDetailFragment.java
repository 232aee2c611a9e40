/*
 * Shows the event rows of one match inside a pull-to-refresh list. newInstance stores the match in
 * the arguments bundle, and onCreateView reads it back and binds the views. onViewCreated and
 * every swipe call loadDetails, which builds the comments URL from the match and starts a
 * MatchEventsTask. showDetails takes a result list, stops the spinner and rebuilds the container:
 * one row per entry through addEventRow, or a single empty-state row when there are none.
 */
package com.cyrevex.dettaglio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrevex.R;
import com.cyrevex.data.Match;
import com.cyrevex.data.NotificationList;
import com.cyrevex.data.NotificationSettings;
import com.cyrevex.impostazioni.LeagueApiConfig;

public class MatchDetailFragment extends Fragment implements DettaglioTab {

    private Match match;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout eventsContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dettaglio_eventi, container, false);

        final ActivityDettaglio activity = (ActivityDettaglio) getActivity();
        // The key must match the one written in newInstance. If the fragment was created without
        // arguments, getArguments returns null and this line throws.
        match = (Match) getArguments().getSerializable("dati_dettaglio");
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        eventsContainer = (LinearLayout) view.findViewById(R.id.ll_eventi);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDetails();
            }
        });

        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This runs after onCreateView, so refreshLayout and match are already set when
        // loadDetails needs them.
        loadDetails();
    }

    public static MatchDetailFragment newInstance(Match partita) {
        MatchDetailFragment fragment = new MatchDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("dati_dettaglio", partita);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadDetails() {
        refreshLayout.setRefreshing(true);

        // score holds the match id. When it is null no request starts and the refresh spinner
        // stops at once.
        if (match.score != null) {
            // The [ID_PARTITA] placeholder in the configured template is replaced by the match id,
            // so each match gets its own comments URL.
            String url = LeagueApiConfig.commentsUrl.replace("[ID_PARTITA]", match.score);
            new MatchEventsTask(this, true, "xxx").execute(new String[]{url});
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    public void showDetails(NotificationList events) {
        // The spinner stops even for a null result, and in that case the rows already on screen
        // stay unchanged.
        refreshLayout.setRefreshing(false);
        if (events == null) {
            return;
        }
        try {
            // Clearing first keeps a refresh from appending a second copy of every row.
            if (eventsContainer != null && eventsContainer.getChildCount() > 0) {
                eventsContainer.removeAllViews();
            }
            if (events.items == null || events.items.size() == 0) {
                View row = getActivity().getLayoutInflater().inflate(R.layout.row_empty, eventsContainer, false);
                TextView tv = (TextView) row.findViewById(R.id.tv_note);
                tv.setText(getString(R.string.nessun_dettaglio));
                eventsContainer.addView(row);
                return;
            }
            // cnt is the zero-based position passed to addEventRow, and it is used only for
            // striping.
            int cnt = 0;
            for (NotificationSettings event : events.items) {
                addEventRow(event, cnt);
                ++cnt;
            }
        } catch (Exception ex) {

        }
    }

    private void addEventRow(NotificationSettings event, int i) {
        View row = getActivity().getLayoutInflater().inflate(R.layout.row_notification_settings, eventsContainer, false);
        ImageView iconaEvento = (ImageView) row.findViewById(R.id.iv_evento);
        TextView tvMinuti = (TextView) row.findViewById(R.id.tv_minuto);
        TextView tvPlus = (TextView) row.findViewById(R.id.tv_plus);
        TextView tvFonte = (TextView) row.findViewById(R.id.tv_fonte);

        // silent takes precedence over enabled. When neither is set, the icon from the layout
        // stays.
        if (event.silent) {
            iconaEvento.setImageResource(R.drawable.ic_notification_silent);
        } else if (event.enabled) {
            iconaEvento.setImageResource(R.drawable.ic_notification);
        }

        // A null or non-positive priority hides the extra-time label. A priority of 3 shows "+3'".
        if (event.priority == null || event.priority <= 0) {
            tvPlus.setVisibility(View.GONE);
        } else {
            tvPlus.setVisibility(View.VISIBLE);
            tvPlus.setText("+" + event.priority + "'");
        }

        // ledColor is shown as the minute, so 45 gives "45'". ringtone fills the source field.
        tvMinuti.setText(event.ledColor + "'");
        tvFonte.setText(event.ringtone);

        // Rows at positions 0, 2, 4 and so on get the selector background, which alternates the
        // row look.
        if (i % 2 == 0) {
            row.setBackgroundResource(R.drawable.list_selector);
        }

        eventsContainer.addView(row);
    }

}
