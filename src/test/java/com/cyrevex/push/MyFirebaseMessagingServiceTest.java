/*
 * Tests of MyFirebaseMessagingService, which turns data messages into notifications. Each message
 * is built by receive() from key/value pairs and handed to onMessageReceived, as Firebase would
 * deliver it. The followed teams stored per championship under "pref_push_campionato_<id>" decide
 * whether a goal is notified at all. The checks then read the shadow NotificationManager for the
 * channel, the title and text, and the notification id. Tapping a notification is simulated
 * through openedFrom: MainActivity is started with the saved intent, and it must forward the tap
 * to the detail or tweets screen.
 */
package com.cyrevex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import com.cyrevex.MainActivity;
import com.cyrevex.TestServer;
import com.cyrevex.data.Match;
import com.cyrevex.dettaglio.ActivityDettaglio;
import com.cyrevex.twitter.TwitterActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Firebase's part is played here: it builds the service and hands it the data messages it would deliver. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private Context context;
    private SharedPreferences prefs;
    private NotificationManager notificationManager;
    private MyFirebaseMessagingService service;

    @BeforeClass
    public static void startServer() {
        // Started once for the class, for any requests made by the code under test.
        TestServer.start();
    }

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        // Each test has a new application: Firebase starts again on it, as it does in a new process
        for (FirebaseApp app : FirebaseApp.getApps(context))
            app.delete();
        FirebaseApp.initializeApp(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The shadow of this manager records every notification the service posts.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // create() runs the service's onCreate, so it is ready to receive messages.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    public void goalOfAFollowedTeamIsNotifiedOnTheGoalChannelAndOpensTheDetail() {
        // Team 1001 is followed in championship 1, the championship of the topic below.
        prefs.edit().putStringSet("pref_push_campionato_1", Collections.singleton("1001")).commit();
        receive("/topics/1", goal("102020", "1001"));

        // A single-event notification uses the match id as its notification id.
        Notification notification = shadowOf(notificationManager).getNotification(102020);
        assertEquals("ID_CANALE_GOAL", notification.getChannelId());
        assertEquals("23' Gol di Marco Rossi (Atletico Verbania)", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Atletico Verbania 1 - 0 FC Matera Sassi", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The detail screen receives a Match object built from the message, passed as a
        // serializable extra.
        Match match = (Match) openedFrom(notification, ActivityDettaglio.class).getSerializableExtra("dati_dettaglio");
        assertEquals("102020", match.score);
        assertEquals("102", match.homeId);
        assertEquals("FC Matera Sassi", match.awayStanding.name);
    }

    @Test
    public void groupedEventsShareTheirChampionshipsNotification() {
        prefs.edit().putStringSet("pref_push_campionato_1", Collections.singleton("1001"))
                .putString("pref_raggruppa", "1").commit();
        receive("/topics/1", goal("102020", "1001"));
        receive("/topics/1", goal("102018", "1001"));

        // One notification for season 102, holding the latest match's event
        assertEquals(1, shadowOf(notificationManager).size());
        // A grouped notification uses the "ids" value as its id, here "102", the first three
        // characters of both match ids.
        Notification notification = shadowOf(notificationManager).getNotification(102);
        // The second message replaced the first, so the tap now carries match 102018.
        assertEquals("102018", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("idp"));
    }

    @Test
    public void tweetOfTheFavouriteTeamOpensItsTweets() {
        // Only the part before "||" is expected as the notification text.
        receive("/topics/twt1001", "idsq", "1001", "nsq", "Atletico Verbania", "acc", "@AtleticoVerbania", "text", "Vittoria!||Tre punti");

        // A tweet notification uses the team id as its notification id.
        Notification notification = shadowOf(notificationManager).getNotification(1001);
        assertEquals("ID_CANALE_ALTRO", notification.getChannelId());
        assertEquals("Vittoria!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tweets = openedFrom(notification, TwitterActivity.class);
        assertEquals("Atletico Verbania", tweets.getStringExtra("DATI_NOME_FLUSSO"));
        assertEquals("@AtleticoVerbania", tweets.getStringExtra("DATI_ACCOUNT_TWITTER"));
    }

    @Test
    public void newTokenSubscribesTheFollowedChampionshipsAgain() throws InterruptedException {
        prefs.edit().putStringSet("pref_push_campionato_2", Collections.singleton("2005")).commit();
        // A new token must subscribe again to every championship with followed teams, here
        // championship "2".
        service.onNewToken("new-token");

        // FirebaseMessaging's own queue of topic operations, "S!topic" to subscribe, filled once its topic store is open
        String queue = "";
        // Firebase fills its queue asynchronously, so this polls up to 200 times, 25 ms apart,
        // idling the main looper each time until something is queued.
        for (int i = 0; i < 200 && queue.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            queue = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                    .getString("topic_operation_queue", "");
        }
        // The stored queue starts with a comma before the first operation.
        assertEquals(",S!2", queue);
    }

    @Test
    public void eventOfATeamNobodyFollowsIsNotNotified() {
        prefs.edit().putStringSet("pref_push_campionato_2", Collections.singleton("2005")).commit();
        // Only 2005 is followed, and the goal is between 2001 and 1006, so no notification may be
        // posted.
        receive("/topics/2", goal("202009", "2001"));

        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    /** A goal of Marco Rossi in a match of the given team against 1006, as the live feed sends it. */
    private static String[] goal(String matchId, String homeTeamId) {
        // "ids" is the first three characters of the match id, e.g. "102020" gives "102"; the
        // given team is both home team and scorer's team, away is 1006, and the score is 1 to 0.
        return new String[]{"ids", matchId.substring(0, 3), "idp", matchId, "evt", "10", "evttm", "23",
                "scr", "Marco Rossi", "scrtm", "Atletico Verbania", "scrtmid", homeTeamId, "ass", "",
                "sqc", "Atletico Verbania", "sqt", "FC Matera Sassi", "gsqc", "1", "gsqt", "0",
                "sqcid", homeTeamId, "sqtid", "1006"};
    }

    private void receive(String from, String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        // Arguments are read as key, value pairs, so an odd count would read past the end of the
        // array.
        for (int i = 0; i < data.length; i += 2)
            bundle.putString(data[i], data[i + 1]);
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    /** Taps the notification: MainActivity starts with its saved intent and opens the next screen. */
    private Intent openedFrom(Notification notification, Class<? extends Activity> screen) {
        // The intent stored in the notification's PendingIntent, which the tap would send.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // create() alone is enough: MainActivity must start the next screen while it is being
        // created.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).create().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
