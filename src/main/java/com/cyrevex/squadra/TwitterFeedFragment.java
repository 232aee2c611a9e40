/*
 * Fragment that shows a Twitter timeline for the account name passed to newInstance. onCreateView
 * binds the views and sets up a linear list, a scroll listener that toggles a back-to-top button,
 * and a swipe-to-refresh handler. onViewCreated then starts a TimelineLoadTask for the account, or
 * shows a no-account message when the name is empty. setTimeline installs the adapter, and only
 * after that can swipe-to-refresh reload the timeline.
 */
package com.cyrevex.squadra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrevex.R;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TimelineResult;
import com.twitter.sdk.android.tweetui.TweetTimelineRecyclerViewAdapter;

public class TwitterFeedFragment extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Null until onCreateView looks it up; the layout may lack it, and the click wiring checks for
     * that.
     */
    private ImageButton scrollTopButton = null;

    /**
     * Null until setTimeline runs; while it is null the refresh handler does not reload anything.
     */
    private TweetTimelineRecyclerViewAdapter timeline;
    /**
     * Empty by default and when the argument is missing, and loadTimeline treats empty as no
     * account.
     */
    private String accountName = "";


    public static TwitterFeedFragment newInstance(String nomeAccountTwitter) {

        TwitterFeedFragment myFragment = new TwitterFeedFragment();
        Bundle args = new Bundle();
        // Stored under "DATI_S_ACCOUNT_TWITTER", which onCreateView reads back with getString and
        // an empty-string default.
        args.putSerializable("DATI_S_ACCOUNT_TWITTER", nomeAccountTwitter);
        myFragment.setArguments(args);

        return myFragment;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, @Nullable final Bundle savedInstanceState){
        final View view = inflater.inflate(R.layout.layout_squadra_twitterfeed, container, false);

        // NOME ACCOUNT TWITTER
        this.accountName = getArguments().getString("DATI_S_ACCOUNT_TWITTER", "");

        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        this.emptyView = (TextView) view.findViewById(R.id.empty_text_view_twitter);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView scrolledView, final int newState) {
                // Checked only when scrolling stops: the adapter position of the first visible
                // child decides, so position 2 or later shows the button and position 0 or 1 hides
                // it. The button is looked up further down, after this listener is registered.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView != null) {
                    View topChild = recyclerView.getChildAt(0);
                    if (topChild != null) {
                        int firstChildPosition = recyclerView.getChildAdapterPosition(topChild);
                        if (firstChildPosition > 1) {
                            scrollTopButton.setVisibility(View.VISIBLE);
                        } else {
                            scrollTopButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        // The refreshing indicator is cleared on both success and failure of the refresh, and at
        // once when no timeline adapter has been set.
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                if (timeline != null) {
                    timeline.refresh(new Callback<TimelineResult<Tweet>>() {
                        @Override
                        public void success(final Result<TimelineResult<Tweet>> result) {
                            refreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void failure(final TwitterException exception) {
                            refreshLayout.setRefreshing(false);
                        }
                    });
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });


        this.scrollTopButton = (ImageButton) view.findViewById(R.id.scrollTopButton);
        if (this.scrollTopButton != null) {
            this.scrollTopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps straight to the first item and hides the button at once, without
                    // waiting for the scroll listener.
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(0);
                        scrollTopButton.setVisibility(View.GONE);
                    }
                }
            });
        }

        return view;
    }


    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.loadTimeline();
    }


    private void loadTimeline(){

        // With a null or empty account name only the message text is set and no task starts, so
        // timeline stays null.
        if (this.accountName == null || this.accountName.isEmpty()) {
            this.emptyView.setText(R.string.sTwitterPaginaNessunAccount);
        }
        else {
            TimelineLoadTask task = new TimelineLoadTask(this);
            task.execute(this.accountName);
        }
    }


    /**
     * Needs recyclerView bound by onCreateView. Keeps the adapter so the refresh handler can call
     * its refresh, and attaches it to the list.
     */
    public synchronized void setTimeline(final TweetTimelineRecyclerViewAdapter timeline){

        this.timeline = timeline;
        this.recyclerView.setAdapter(this.timeline);
    }

}
