package com.cyrevex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TimelineResult;
import com.twitter.sdk.android.tweetui.TweetTimelineRecyclerViewAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.DataServer;

/** Starts the data server's replacement, which the JVM's proxy settings point the app's URLs at. */
public class TestServer {
    public static void start() {
        DataServer.ensureStarted(Integer.getInteger("stub.port", 18080));
    }

    /** What the data server answers for this path of http://api.example/soccerv2/. */
    public static String get(String path) throws Exception {
        try (InputStream in = new URL("http://api.example/soccerv2/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The name of a team in an answer's "teams" list. */
    public static String teamName(JSONObject answer, int id) throws Exception {
        JSONArray teams = answer.getJSONArray("teams");
        for (int i = 0; i < teams.length(); i++)
            if (teams.getJSONObject(i).getInt("id") == id)
                return teams.getJSONObject(i).getString("name");
        return null;
    }

    /** Runs the main looper until the condition holds, 25 ms a step, at most this many steps. */
    public static void waitFor(int steps, BooleanSupplier condition) {
        for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static void waitFor(BooleanSupplier condition) {
        waitFor(400, condition);
    }

    /** Refreshes a tweet list and waits for its outcome: the TimelineResult applied, or the TwitterException. */
    public static Object refreshTimeline(RecyclerView list) {
        Object[] outcome = new Object[1];
        ((TweetTimelineRecyclerViewAdapter) list.getAdapter()).refresh(new Callback<TimelineResult<Tweet>>() {
            @Override
            public void success(Result<TimelineResult<Tweet>> result) {
                outcome[0] = result.data;
            }

            @Override
            public void failure(TwitterException exception) {
                outcome[0] = exception;
            }
        });
        waitFor(() -> outcome[0] != null);
        return outcome[0];
    }

    /** What a task's own parser (its parseStream) makes of this answer, with the parser's mode if it takes one. */
    public static Object parse(Object task, String answer, Object... mode) throws Exception {
        InputStream in = new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8));
        for (Method method : task.getClass().getDeclaredMethods())
            if (method.getName().equals("parseStream")) {
                method.setAccessible(true);
                return mode.length == 0 ? method.invoke(task, in) : method.invoke(task, in, mode[0]);
            }
        return null;
    }

    /** What a pull does: the indicator turns on and the layout calls its listener. */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        layout.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Takes the fragment with this tag off the screen and puts it back, as a back stack does. */
    public static void showAgain(FragmentActivity activity, String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
    }
}
