/*
 * Builds a tweet list adapter for one account off the main thread and passes it to the fragment
 * that started the task. Names starting with "@" select a user timeline; any other name is used as
 * a list slug under a fixed owner screen name. Both kinds fetch 20 tweets per request.
 * onPostExecute skips delivery when the task was cancelled, and any build failure yields null.
 */
package com.cyrevex.twitter;

import android.os.AsyncTask;
import android.util.Log;

import com.twitter.sdk.android.tweetui.TweetTimelineRecyclerViewAdapter;
import com.twitter.sdk.android.tweetui.TwitterListTimeline;
import com.twitter.sdk.android.tweetui.UserTimeline;

public class TweetLoadTask extends AsyncTask<String, Void, TweetTimelineRecyclerViewAdapter> {

    /**
     * Supplies the context in doInBackground and receives the finished adapter.
     */
    private TweetListFragment listFragment;

    public TweetLoadTask(TweetListFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    protected void onPostExecute(TweetTimelineRecyclerViewAdapter result) {

        Log.d("ASYNC", "onPostExecute");
        // A cancelled task delivers nothing, so the fragment keeps whatever adapter it had.
        if (isCancelled()) {
            return;
        }

        if ( listFragment != null) {
            try {
                if (isCancelled()) {
                    return;
                }

                listFragment.setAdapter(result);
            } catch (Exception e) {
                // Failures while attaching are logged and swallowed, so the list simply stays as
                // before.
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
        // Only params[0] is read, so execute must be given at least one name.
        Log.d("DEBUG","XmlAsyncTask::doInBackground: "+ params[0]);

        TweetTimelineRecyclerViewAdapter localAdapter = null;
        String account = params[0];

        try {
            // "@someone" goes to UserTimeline with the "@" kept in the screen name. "news" goes to
            // TwitterListTimeline as slug "news" of the fixed owner.
            if (account.startsWith("@")) {
                UserTimeline.Builder builder = new UserTimeline.Builder();

                builder.screenName(account);
                builder.maxItemsPerRequest(20);

                UserTimeline userTimeline = builder.build();

                TweetTimelineRecyclerViewAdapter.Builder adapterBuilder = new TweetTimelineRecyclerViewAdapter.Builder(listFragment.getContext());

                adapterBuilder.setTimeline(userTimeline);

                localAdapter = adapterBuilder.build();
            } else {
                TwitterListTimeline.Builder builder = new TwitterListTimeline.Builder();

                builder.maxItemsPerRequest(20);
                builder.slugWithOwnerScreenName(account, "@example_owner");

                TwitterListTimeline listTimeline = builder.build();

                TweetTimelineRecyclerViewAdapter.Builder adapterBuilder = new TweetTimelineRecyclerViewAdapter.Builder(listFragment.getContext());
                adapterBuilder.setTimeline(listTimeline);

                localAdapter = adapterBuilder.build();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return localAdapter;
    }
}
