/*
 * Shows the tweet timeline of one account in a list with pull-to-refresh, a scroll-to-top button
 * and an ad banner. The account name travels from newInstance through the fragment arguments into
 * onCreateView, which wires the list, refresh and button listeners and starts the banner.
 * onViewCreated then launches TweetLoadTask, which later hands back the built adapter through
 * setAdapter. The scroll-to-top button and the banner belong to the host activity's layout, not
 * the fragment's. Immersive mode is reapplied from the static fullScreen and adLoaded flags that
 * TwitterActivity shares.
 */
package com.cyrevex.twitter;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cyrevex.R;
import com.cyrevex.utils.AppUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TimelineResult;
import com.twitter.sdk.android.tweetui.TweetTimelineRecyclerViewAdapter;

public class TweetListFragment extends Fragment {

    private TextView emptyText;
    private RecyclerView recyclerView;
    /**
     * Stays null until TweetLoadTask delivers a result, and may stay null if building failed;
     * onRefresh checks it before use.
     */
    private TweetTimelineRecyclerViewAdapter adapter;

    /**
     * Pulsante "freccia su" per tornare in cima alla lista
     */
    private ImageButton scrollTopButton = null;

    /**
     * View relative al banner pubblicitario
     */
    private AdView adView = null;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Richiesta del banner pubblicitario
     */
    private AdRequest adRequest;

    /**
     * Read from the arguments in onCreateView; a null or empty value shows the no-account message
     * instead of starting a load.
     */
    private String accountName;

    /**
     * Stores the name under "dati_twitter", the key onCreateView reads back with getString; the
     * fragment must be created this way, or getArguments() is null there.
     */
    public static TweetListFragment newInstance (String accountName) {
        TweetListFragment fragment = new TweetListFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("dati_twitter", accountName);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.results_fragment, container, false);

        accountName = getArguments().getString("dati_twitter");

        //RecyclerView
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        emptyText = (TextView)view.findViewById(R.id.results_empty);
        recyclerView = (RecyclerView)view.findViewById(R.id.twit_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The button shows once the top visible row's adapter position is above 1. A list scrolled
        // so that item 2 is on top shows it; items 0 or 1 on top hide it. With no children the
        // state is left as it was.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (TweetListFragment.this.recyclerView == null) {
                    return;
                }

                View topView = TweetListFragment.this.recyclerView.getChildAt(0);
                if (topView != null) {
                    if (TweetListFragment.this.recyclerView.getChildAdapterPosition(topView) > 1) {
                        scrollTopButton.setVisibility(View.VISIBLE);
                    } else {
                        scrollTopButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Each touch reapplies immersive mode; returning false lets the RecyclerView still receive
        // the event and scroll.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                FragmentActivity activity = getActivity ();
                if (activity != null) {
                    AppUtils.setImmersiveMode(activity, true, TwitterActivity.fullScreen, TwitterActivity.adLoaded);
                }
                return false;
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing (true);
                // Before the task delivers an adapter there is nothing to refresh, and the spinner
                // goes off at once.
                if (adapter != null) {
                    // Both outcomes turn the spinner off, so a failed refresh never leaves it
                    // spinning.
                    adapter.refresh(new Callback<TimelineResult<Tweet>>() {
                        @Override
                        public void failure(TwitterException exception) {
                            swipeRefresh.setRefreshing (false);
                        }

                        @Override
                        public void success(Result<TimelineResult<Tweet>> result) {
                            swipeRefresh.setRefreshing (false);
                        }
                    });
                } else {
                    swipeRefresh.setRefreshing (false);
                }
            }
        });

        // Looked up in the activity's view tree, so it is null if the activity layout lacks it;
        // the click listener is attached only when found.
        scrollTopButton = ( ImageButton ) getActivity().findViewById(R.id.zero_image);

        if (scrollTopButton != null) {
            scrollTopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recyclerView != null) {
                        // Hidden right away, because jumping to position 0 leaves the top row at
                        // 0.
                        recyclerView.scrollToPosition(0);
                        scrollTopButton.setVisibility(View.GONE);
                    }
                }
            });
        }

        setupAds();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Started here rather than in onCreateView, so recyclerView and emptyText already exist
        // when the task calls setAdapter.
        loadTweets ();
    }

    private void loadTweets () {
        if (accountName == null || accountName.isEmpty()) {
            emptyText.setText (R.string.twitter_no_account);
        } else {
            // The task keeps this fragment to get a context in the background and to deliver the
            // adapter in onPostExecute.
            TweetLoadTask tweetTask = new TweetLoadTask(TweetListFragment.this);

            tweetTask.execute(accountName);
        }
    }

    /**
     * On a later call, once the banner was found, it is only made visible again without a new
     * request. Otherwise a request is built and loaded into the activity's banner.
     */
    private void setupAds () {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
            return;
        }

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Devices listed here receive test ads rather than live ones.
        adRequestBuilder.addTestDevice ("5CDD38C0E1F4C74CBD6F6F8C535232D9");
        adRequestBuilder.addTestDevice ("6D16F24CC6C876A25AA0D98C8136D5AA");
        adRequestBuilder.addTestDevice ("817D5B67DB35CA1D29E7AFF03A9233D6");
        adRequestBuilder.addTestDevice ("1546C8CE38EC9ECC6B1824A4FCB3A45A");
        adRequestBuilder.addTestDevice ("9B4E235D623B714CBBA10F53A9FDC0D2");
        adRequestBuilder.addTestDevice ("FBE70EF9734B9475E9E29881A0211EA8");
        adRequestBuilder.addTestDevice ("B3EEABB8EE11C2BE770B684D95219ECB");

        adRequest = adRequestBuilder.build();

        adView = (AdView) getActivity().findViewById(R.id.adView);
        if (adView != null && adRequest != null) {
            // A failed load hides the banner. A successful one shows it and sets the shared
            // adLoaded flag before reapplying immersive mode, so the layout accounts for the
            // banner.
            adView.setAdListener (new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adView.setVisibility(View.GONE);
                    Log.i ("Ads", "onAdFailedToLoad");
                }

                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);

                    FragmentActivity activity = getActivity ();
                    if (activity != null) {
                        TwitterActivity.adLoaded = true;
                        AppUtils.setImmersiveMode(activity, true, TwitterActivity.fullScreen, TwitterActivity.adLoaded);
                    }
                }
            });
            adView.loadAd(adRequest);
        }
    }

    /**
     * Called from TweetLoadTask.onPostExecute. A null adapter from a failed build leaves the list
     * empty and refresh a no-op.
     */
    public synchronized void setAdapter(TweetTimelineRecyclerViewAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(this.adapter);
    }

}
