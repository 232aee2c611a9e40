package com.cyrevex.squadra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.DataServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterFeedFragmentTest {

    /** Atletico Verbania's account, as the team data ("twt") gives it. */
    private static final String TEAM_ACCOUNT = "@AtlVerbania";

    @BeforeClass
    public static void startServer() throws Exception {
        DataServer.ensureStarted(Integer.getInteger("stub.port", 18080));
    }

    @Test
    public void teamTabShowsTheAccountsTweets() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // As SquadraTabsFragment builds the tab, from the team's account
        TwitterFeedFragment fragment = TwitterFeedFragment.newInstance(TEAM_ACCOUNT);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);

        long end = System.currentTimeMillis() + 10000;
        while (list.getChildCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        List<String> served = new ArrayList<>();
        try (InputStream in = new URL("http://api.twitter.com/1.1/statuses/user_timeline.json?screen_name=AtlVerbania&count=20").openStream()) {
            JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject tweet = array.getJSONObject(i);
                JSONObject user = tweet.getJSONObject("user");
                served.add(user.getString("name") + " @" + user.getString("screen_name") + "|" + tweet.getString("text"));
            }
        }
        assertFalse(served.isEmpty());
        assertTrue(list.getChildCount() > 0);
        List<String> firstRow = shownTexts(list.getChildAt(0));
        assertEquals("Atletico Verbania @AtlVerbania", firstRow.get(0));
        assertTrue(firstRow + " not in " + served, served.contains(firstRow.get(0) + "|" + firstRow.get(1)));
    }

    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
