package com.cyrevex.squadra;

import android.os.AsyncTask;
import android.util.Log;

import com.twitter.sdk.android.tweetui.l0;
import com.twitter.sdk.android.tweetui.p0;

/**
 * Builds a timeline for the name given as the first parameter and passes it to
 * TwitterFeedFragment.
 */
public class TimelineLoadTask extends AsyncTask<String, Void, l0> {

    private TwitterFeedFragment listener = null;

    public TimelineLoadTask(TwitterFeedFragment currentTask) {
        listener = currentTask;
    }

    @Override
    protected void onPostExecute(l0 result) {
        Log.d("ASYNC", "onPostExecute");

        // A cancelled task never delivers its result.
        if (isCancelled()) {
            return;
        }

        if (listener != null) {
            try {
                if (isCancelled()) {
                    return;
                }
                // The result is null when building failed, so setTimeline must accept null.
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
    protected l0 doInBackground(String... params) {
        Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + params[0]);

        l0 userTimeline = null;

        try {
            final p0.a_2 builder = new p0.a_2();
            builder.a(params[0]);
            // Passes the value 20 to the builder.
            builder.a(Integer.valueOf(20));
            final p0 userTimelineConfig = builder.a();
            // Reads the fragment's context from the background thread. If the fragment is
            // detached, this can be null or throw, and the exception leaves the result null.
            final l0.c_2 listBuilder = new l0.c_2(listener.getContext());
            listBuilder.a(userTimelineConfig);
            userTimeline = listBuilder.a();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return userTimeline;
    }

}
