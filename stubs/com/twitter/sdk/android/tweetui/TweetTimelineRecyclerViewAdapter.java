/*
 * Unlike Twitter Kit's adapter, which draws each tweet in the kit's own tweet views and loads the
 * timeline page by page, this stub fetches the whole timeline in a single HTTP GET on a new
 * thread, both when it is built and on each refresh. It then shows every tweet as two plain
 * TextViews.
 */
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.JsonReader;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Twitter Kit SDK, not the SDK: only the members this app calls.
 * Loads its timeline over HTTP on a background thread when built and again on each refresh, and
 * shows each tweet as a row with its author (name and @screen name) and its text. Results are
 * delivered on the main thread.
 */
public class TweetTimelineRecyclerViewAdapter extends RecyclerView.Adapter<TweetTimelineRecyclerViewAdapter.TweetViewHolder> {

    private final Context context;
    private final Timeline<Tweet> timeline;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<Tweet> tweets = new ArrayList<>();

    TweetTimelineRecyclerViewAdapter(Context context, Timeline<Tweet> timeline) {
        this.context = context;
        this.timeline = timeline;
        load(null);
    }

    public void refresh(Callback<TimelineResult<Tweet>> callback) {
        load(callback);
    }

    private void load(final Callback<TimelineResult<Tweet>> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Tweet> items = fetch(timeline.requestUrl());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tweets = items;
                            notifyDataSetChanged();
                            if (callback != null) {
                                callback.success(new Result<>(new TimelineResult<>(items)));
                            }
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.failure(new TwitterException("timeline load failed", e));
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reads a JSON array of tweets: {"text":..,"user":{"name":..,"screen_name":..}}, other keys skipped.
     */
    private static List<Tweet> fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            List<Tweet> items = new ArrayList<>();
            JsonReader reader = new JsonReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                reader.beginArray();
                while (reader.hasNext()) {
                    String text = null;
                    String userName = null;
                    String userScreenName = null;
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String key = reader.nextName();
                        if (key.equals("text")) {
                            text = reader.nextString();
                        } else if (key.equals("user")) {
                            reader.beginObject();
                            while (reader.hasNext()) {
                                String userKey = reader.nextName();
                                if (userKey.equals("name")) {
                                    userName = reader.nextString();
                                } else if (userKey.equals("screen_name")) {
                                    userScreenName = reader.nextString();
                                } else {
                                    reader.skipValue();
                                }
                            }
                            reader.endObject();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    items.add(new Tweet(text, userName, userScreenName));
                }
                reader.endArray();
            } finally {
                reader.close();
            }
            return items;
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public TweetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setBackgroundColor(Color.WHITE);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView author = new TextView(context);
        author.setTypeface(Typeface.DEFAULT_BOLD);
        TextView text = new TextView(context);
        row.addView(author);
        row.addView(text);
        return new TweetViewHolder(row, author, text);
    }

    @Override
    public void onBindViewHolder(TweetViewHolder holder, int position) {
        Tweet tweet = tweets.get(position);
        holder.author.setText(tweet.userName + " @" + tweet.userScreenName);
        holder.text.setText(tweet.text);
    }

    @Override
    public int getItemCount() {
        return tweets.size();
    }

    static class TweetViewHolder extends RecyclerView.ViewHolder {

        final TextView author;
        final TextView text;

        TweetViewHolder(LinearLayout row, TextView author, TextView text) {
            super(row);
            this.author = author;
            this.text = text;
        }
    }

    public static class Builder {

        private final Context context;
        private Timeline<Tweet> timeline;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }
            this.context = context;
        }

        public Builder setTimeline(Timeline<Tweet> timeline) {
            this.timeline = timeline;
            return this;
        }

        public TweetTimelineRecyclerViewAdapter build() {
            return new TweetTimelineRecyclerViewAdapter(context, timeline);
        }
    }
}
