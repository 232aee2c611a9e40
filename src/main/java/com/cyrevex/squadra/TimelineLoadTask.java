/*
 * Builds, on a background thread, a RecyclerView adapter over the user timeline of the screen name
 * passed as the first execute parameter, and hands it to TwitterFeedFragment.setTimeline on the UI
 * thread. Any failure while building is logged and delivers null instead.
 */
package com.cyrevex.squadra;

import android.os.AsyncTask;
import android.util.Log;

import com.twitter.sdk.android.tweetui.TweetTimelineRecyclerViewAdapter;
import com.twitter.sdk.android.tweetui.UserTimeline;

public class TimelineLoadTask extends AsyncTask<String, Void, TweetTimelineRecyclerViewAdapter> {

    private TwitterFeedFragment listener = null;

    public TimelineLoadTask(TwitterFeedFragment fragment) {
        listener = fragment;
    }

    /**
     * A cancelled task delivers nothing; an exception thrown by setTimeline is logged, not
     * rethrown.
     */
    @Override
    protected void onPostExecute(TweetTimelineRecyclerViewAdapter result) {
        Log.d("ASYNC", "onPostExecute");

        if (isCancelled()) {
            return;
        }

        if (listener != null) {
            try {
                if (isCancelled()) {
                    return;
                }
                listener.setTimeline(result);
            } catch (Exception e) {
                Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + e.getMessage());
            }
        }
    }

    @Override
    protected void onPreExecute() {
        Log.d("ASYNC", "onPreExecute");
    }

    @Override
    protected TweetTimelineRecyclerViewAdapter doInBackground(String... params) {
        Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + params[0]);

        TweetTimelineRecyclerViewAdapter adapter = null;

        try {
            final UserTimeline.Builder builder = new UserTimeline.Builder();
            builder.screenName(params[0]);
            // Timeline pages are requested 20 items at a time. listener.getContext() below runs on
            // the background thread, and a null listener throws NullPointerException there, which
            // is caught so the adapter stays null.
            builder.maxItemsPerRequest(20);
            final UserTimeline userTimelineConfig = builder.build();
            final TweetTimelineRecyclerViewAdapter.Builder listBuilder = new TweetTimelineRecyclerViewAdapter.Builder(listener.getContext());
            listBuilder.setTimeline(userTimelineConfig);
            adapter = listBuilder.build();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return adapter;
    }

}
