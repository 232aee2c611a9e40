package com.cyrevex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import com.cyrevex.impostazioni.Leagues;
import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationManagerTest {
    private Context context;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        Leagues.load();
        PushNotificationManager.leagueTeams.clear();
        // Under Robolectric no FirebaseApp exists at start (FirebaseInitProvider does not run): the
        // host's part. One left by an earlier test holds that test's context, so it is replaced.
        for (FirebaseApp app : FirebaseApp.getApps(context))
            app.delete();
        FirebaseApp.initializeApp(context);
    }

    @Test
    public void followedMatchSurvivesARestart() {
        PushNotificationManager.loadMatches(context);
        PushNotificationManager.addMatch(context, "102021", "1", new Date());
        PushNotificationManager.addMatch(context, "202009", "2", new Date());
        PushNotificationManager.removeMatch(context, "202009", "2");

        // At the next start MainActivity reloads the table from its file
        PushNotificationManager.loadMatches(context);
        assertTrue(PushNotificationManager.hasMatch(context, "102021"));
        assertFalse(PushNotificationManager.isMatchTracked("202009"));
        assertEquals(Arrays.asList("S!1", "S!2", "U!2"), topicQueue());
    }

    @Test
    public void teamSetSubscribesItsChampionshipAndAnEmptyOneUnsubscribes() {
        PushNotificationManager.loadMatches(context);
        PushNotificationManager.leagueTeams.put("1", new HashSet<>(Collections.singleton("1001")));
        PushNotificationManager.leagueTeams.put("2", new HashSet<String>());
        PushNotificationManager.syncTopics();
        assertEquals(Arrays.asList("S!1", "U!2"), topicQueue());

        // A new token restores the topics of the championships (R.array.campionati_id) with a saved set
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet("pref_push_campionato_2", Collections.singleton("2005")).commit();
        PushNotificationManager.restoreSubscriptions(context);
        assertEquals(Arrays.asList("S!1", "U!2", "S!2"), topicQueue());
    }

    /** FirebaseMessaging's own queue of topic operations, "S!topic" to subscribe and "U!topic" to unsubscribe. */
    private List<String> topicQueue() {
        return Arrays.asList(context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", "").substring(1).split(","));
    }
}
