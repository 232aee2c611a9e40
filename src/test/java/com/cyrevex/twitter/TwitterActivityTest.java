/*
 * Robolectric tests that start TwitterActivity with an account and a title in its intent, let it
 * load tweets over HTTP from a local server, and check what its RecyclerView ends up showing. The
 * first test reads the server's answer for the same list itself and checks that the first shown
 * row's author and text match one of those tweets. The second test checks that an account with no
 * tweets ends with an empty adapter and the "no tweets" message. Loaded results reach the views
 * through the main looper, so each test calls waitUntil to run that looper before asserting.
 */
package com.cyrevex.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.R;
import com.cyrevex.TestServer;
import com.twitter.sdk.android.tweetui.TimelineResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.DataServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterActivityTest {

    /** Serie A's account in the data: a list slug, its teams' tweets. */
    private static final String LIST_SLUG = "serie-a-news";
    /** A team's account that has never tweeted. */
    private static final String QUIET_ACCOUNT = "@MateraSassiFC";

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started once for the whole class before any test runs; its port comes from
        // the stub.port system property and is 18080 when that property is unset.
        DataServer.ensureStarted(Integer.getInteger("stub.port", 18080));
    }

    @Test
    public void championshipListShowsTweetsFromServer() throws Exception {
        TwitterActivity activity = start(LIST_SLUG, "Serie A");
        RecyclerView list = activity.findViewById(R.id.twit_list_view);

        // Rows exist only after the background load has been posted back and laid out, so the test
        // waits for a first child view rather than asserting right after setup.
        waitUntil(() -> list.getChildCount() > 0);

        // The expected tweets are fetched straight from the server for the same slug, so the
        // assertion does not depend on fixed tweet texts.
        List<String> served = serverTweets("http://api.twitter.com/1.1/lists/statuses.json?slug=" + LIST_SLUG + "&owner_screen_name=x&count=20");
        assertFalse(served.isEmpty());
        List<String> firstRow = shownTexts(list.getChildAt(0));
        // A row holds exactly two TextViews, author first and tweet text second, because
        // shownTexts collects them depth-first in child order.
        assertEquals(2, firstRow.size());
        // The two texts are joined with "|" in the same form serverTweets builds, so one contains
        // check matches author and text of the same tweet together.
        assertTrue(firstRow + " not in " + served, served.contains(firstRow.get(0) + "|" + firstRow.get(1)));
    }

    @Test
    public void accountWithoutTweetsShowsEmptyView() throws Exception {
        TwitterActivity activity = start(QUIET_ACCOUNT, "FC Matera Sassi");
        RecyclerView list = activity.findViewById(R.id.twit_list_view);
        waitUntil(() -> list.getAdapter() != null);

        // A refresh tells when the server's answer has been applied
        Object outcome = TestServer.refreshTimeline(list);

        // Any outcome other than a TimelineResult fails the test, and String.valueOf puts whatever
        // did come back into the failure message.
        assertTrue(String.valueOf(outcome), outcome instanceof TimelineResult);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, list.getChildCount());
        TextView empty = activity.findViewById(R.id.results_empty);
        // isShown is true only when the view and every ancestor are visible, so this checks that
        // the empty message is actually displayed and not merely set.
        assertTrue(empty.isShown());
        assertEquals(activity.getString(R.string.twitter_nessun_tweet), empty.getText().toString());
    }

    private static TwitterActivity start(String account, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwitterActivity.class);
        intent.putExtra("DATI_ACCOUNT_TWITTER", account);
        intent.putExtra("DATI_NOME_FLUSSO", title);
        return Robolectric.buildActivity(TwitterActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is not asserted here: after 10 seconds the loop just stops, and the test's
        // own assertions report the failure.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round advances the main looper's clock by 20 ms so posted results run, then
            // sleeps 20 real ms so a background thread doing the HTTP request can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // One more 100 ms of looper time after the loop lets work posted just as the condition
        // turned true, such as layout, finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The server's answer, each tweet as "name @screen_name|text". */
    private static List<String> serverTweets(String url) throws Exception {
        List<String> tweets = new ArrayList<>();
        try (InputStream in = new URL(url).openStream()) {
            // The whole body is read and parsed as one JSON array; each element needs a "user"
            // object with "name" and "screen_name" and a "text", or getJSONObject/getString
            // throws.
            JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject tweet = array.getJSONObject(i);
                JSONObject user = tweet.getJSONObject("user");
                tweets.add(user.getString("name") + " @" + user.getString("screen_name") + "|" + tweet.getString("text"));
            }
        }
        return tweets;
    }

    /**
     * Walks the view tree depth-first, collecting the text of each TextView in child order; views
     * that are neither TextViews nor ViewGroups add nothing.
     */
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
