/*
 * Turns incoming Firebase Cloud Messaging pushes into Android notifications. onMessageReceived
 * routes each message by its sender string: senders containing "twt" take the text path
 * (handleTwitterMessage), and all other senders take the live match-event path (handleLiveMessage,
 * then shouldNotifyLive, then a show method). Each path picks a Notification.Builder variant with
 * channels on Android 8+ and a NotificationCompat variant with per-notification sound and priority
 * below that. The default SharedPreferences are the shared state throughout: they hold per-event
 * toggles, the favourite team id, sound choices, the grouping mode and, on older devices, the time
 * of the last live notification. onNewToken re-applies topic subscriptions through
 * PushNotificationManager.
 */
package com.cyrevex.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cyrevex.MainActivity;
import com.cyrevex.R;
import com.cyrevex.impostazioni.NotificationSettingsFragment;

import java.io.File;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;

/**
 * The display and filter methods are synchronized on the service instance, so two pushes handled
 * by the same instance never build or post notifications at the same time.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The try covers the whole handler. A missing payload field (NullPointerException) or a
        // non-numeric id or event type (NumberFormatException from the parseInt calls further
        // down) is logged to Crashlytics and the push is dropped, so the service does not crash.
        try{
            Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

            // For a topic message, FCM reports the sender as "/topics/<name>". That full string,
            // prefix included, is what gets passed down to shouldNotifyLive.
            String sTopic= remoteMessage.getFrom();
            if (sTopic == null) {
                Crashlytics.log(Log.ERROR, "Push", "onMessageReceived: sTopic NULL");
                return;
            }

            // The preferences are read once here and passed to every handler, so all of them see
            // the same settings object.
            SharedPreferences dPrefs=PreferenceManager.getDefaultSharedPreferences(this);

                // Every data value is a String, and a key absent from the payload comes back as
                // null from get().
                Map <String, String> dati=remoteMessage.getData();

                // This is a substring match anywhere in the sender. Every other sender, including
                // test topics, is treated as a live match event.
                if (sTopic.contains("twt")) {

                    handleTwitterMessage(dati,dPrefs);

                }else{

                    handleLiveMessage(dati,dPrefs,sTopic);

                }
        }catch(Exception e){
            Crashlytics.log("ERRORE: " + e.getMessage());
        }

    }

    /**
     * Only the token is logged here. The subscriptions are rebuilt so topic messages keep arriving
     * once FCM issues the new token.
     */
    @Override
    public void onNewToken(String s){
        Log.d("MyFirebaseMsgService", "Nuovo Token: " + s);

        PushNotificationManager.restoreSubscriptions(this);
    }

    /**
     * Android 8+ variant of the text notification. Sound and importance come from the
     * "ID_CANALE_ALTRO" channel rather than the builder, so that channel must already exist on the
     * device or the system drops the notification.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private synchronized void showTwitterNotificationApi26(String idsq, String nsq,String acc, String text,SharedPreferences dPrefs){

        // MainActivity receives type "text" plus the raw payload fields. SINGLE_TOP|CLEAR_TOP
        // reuses an existing MainActivity (through onNewIntent) and clears any activities above
        // it, instead of stacking a new one.
        Intent dIntent = new Intent(this, MainActivity.class);
        dIntent.putExtra("type","text");
        dIntent.putExtra("idsq", idsq);
        dIntent.putExtra("nsq", nsq);
        dIntent.putExtra("acc", acc);
        dIntent.putExtra("text", text);
        dIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // Keeps only the digits of the team id, so "sq-042" becomes 42. A null idsq, an id with no
        // digits (the empty string fails to parse) or more digits than fit an int throws here, and
        // onMessageReceived catches it.
        int idNot=Integer.parseInt(idsq.replaceAll("[\\D]", ""));   // elimina tutti i caratteri oltre ai digits


        // The request code is the team's numeric id. With FLAG_UPDATE_CURRENT, a later push for
        // the same team reuses this PendingIntent and overwrites its extras with the newest text,
        // while different teams keep separate intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, idNot /* Request code */, dIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_icon_notification)
                .setContentTitle(nsq)
                .setAutoCancel(true)
                .setChannelId("ID_CANALE_ALTRO")
                .setContentIntent(pendingIntent);



        Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
        inboxStyle.setBigContentTitle(nsq);
        // "||" separates entries. "A||B||C" gives three inbox lines "- A", "- B", "- C", and the
        // collapsed view shows just "A". A null text throws here.
        String[] events = text.split("\\|\\|");

        // Text with no separator yields a one-element array, so the plain whole text is used and
        // no expanded style is attached.
        if (events != null && events.length>1) {
            // Moves events into the expanded layout

            for (int i=0; i < events.length; i++) {
                inboxStyle.addLine("- " + events[i]);
            }
            // Moves the expanded layout object into the notification object.
            notificationBuilder.setStyle(inboxStyle);
            notificationBuilder.setContentText(events[0]);
        }else{

            notificationBuilder.setContentText(text);
        }






        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // The notification id is the team's numeric id, so a new message for the same team
            // replaces that team's previous notification instead of adding another.
            notificationManager.notify(idNot, notificationBuilder.build());
        }else{
            Crashlytics.log("notificationManager NULL, notifica Twitter NON inviata");
        }

    }


    /**
     * Copies the payload into MatchEventData, drops events that lack either team id, applies the
     * subscription filter and then dispatches by API level. Fields absent from the payload remain
     * null in mEventData.
     */
    private void handleLiveMessage(Map <String, String> dati, SharedPreferences dPrefs,String sTopic){


        /*

        Dati inviati in push:
        ids, idp, evt, evttm, scr, scrtm, scrtmid, ass, sqc, sqt, gsqc, gsqt, sqcid, sqtid
        -------------------------------------------------------------------------------------
        ids: id stagione
        idp: id partita
        evt: id tipo evento (1 = iniziopartita, 2= fine primo tempo, 3 = fine partita, 4 = fine partita dtr,
                             5 = fine partita piu goal, 6 = inizio secondo tempo, 10 = goal, 11= goal annullato,
                             12 = rigore)
        evttm: minuto evento
        scr: marcatore
        scrtm: squadra che segna
        scrtmid: id team che segna
        ass: assist-man
        sqc: squadra casa
        sqt: squadra trasferta
        gsqc: goal squadra casa
        gsqt: goal squadra trasferta
        sqcid: id squadra di casa
        sqtid: id squadra trasferta

         */

        MatchEventData mEventData=new MatchEventData();

        mEventData.seasonId=dati.get("ids");
        mEventData.matchId=dati.get("idp");
        mEventData.eventType=dati.get("evt");
        mEventData.eventMinute=dati.get("evttm");
        mEventData.scorer=dati.get("scr");
        mEventData.scoringTeam=dati.get("scrtm");
        mEventData.scoringTeamId=dati.get("scrtmid");
        mEventData.assist=dati.get("ass");
        mEventData.homeTeam=dati.get("sqc");
        mEventData.awayTeam=dati.get("sqt");
        mEventData.homeGoals=dati.get("gsqc");
        mEventData.awayGoals=dati.get("gsqt");
        mEventData.homeTeamId=dati.get("sqcid");
        mEventData.awayTeamId=dati.get("sqtid");

        // The goal cases call scoringTeamId.equals(...), so null becomes "". The empty string
        // never matches the favourite team, because an empty favourite id is replaced by a
        // sentinel before the comparison.
        if (mEventData.scoringTeamId==null) mEventData.scoringTeamId="";


        // Both ids are needed later: shouldNotifyLive looks them up in the subscription set, and
        // the goal cases call equals() on them.
        if ((mEventData.homeTeamId==null) || (mEventData.awayTeamId==null) ){
            Log.d("MyFirebaseMsgService","W: id squadra NULL");
            return;
        }

        // matchId may still be null here; shouldNotifyLive handles that case itself.
        if (!shouldNotifyLive(dPrefs,mEventData.homeTeamId,mEventData.awayTeamId,mEventData.matchId,sTopic)) return;


        // Android 8+ chooses a channel per event and leaves the sound to the channel. Older
        // versions choose a sound URI per event and set it on the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            showLiveNotificationApi26(mEventData,dPrefs);

        }else{
            showLiveNotification(mEventData,dPrefs);
        }


    }


    /**
     * Builds the title (sMsg), the content line (sMsgSint2), the subtext (sMsgSint1) and the
     * channel for one match event. It returns without notifying when that event type's toggle is
     * off. Defaults: kickoff, full time, goals and the penalty type default to on, while half time
     * and second-half start default to off.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private synchronized void showLiveNotificationApi26(MatchEventData mEventData, SharedPreferences dPrefs){

        String sMsg,sMsgSint1,sMsgSint2,sChannelId,sIdSqPref;
        sMsg="";
        sMsgSint1="";
        sChannelId="ID_CANALE_ALTRO";

        // A sentinel for "no favourite team", so that no real or empty team id can compare equal
        // to it.
        String noFavoriteTeam="NO_SQUADRA_PREFERITA";

        sIdSqPref=dPrefs.getString("pref_ext_idsquadrapreferita",noFavoriteTeam);
        // A stored but empty favourite id is treated the same as none.
        if (sIdSqPref.isEmpty()) sIdSqPref=noFavoriteTeam;

        // The default content line has no score, e.g. "Roma - Lazio". Every event after kickoff
        // overwrites it with the score form "Roma 2 - 1 Lazio".
        sMsgSint2=mEventData.homeTeam + " - "+ mEventData.awayTeam ;

        // A null or non-numeric event type throws here, and onMessageReceived catches it, so no
        // notification is posted.
        switch(Integer.parseInt(mEventData.eventType)){
            case 1:
                // INIZIO PARTITA
                if(!dPrefs.getBoolean("pref_push_tipo_iniziopartita",true))return;
                sMsg = getString(R.string.push_inizio_partita);
                sChannelId="ID_CANALE_INIZIO";

                break;
            case 2:
                // FINE PRIMO TEMPO
                if(!dPrefs.getBoolean("pref_push_tipo_fineprimotempo",false))return;
                sMsg = getString(R.string.push_fine_primo_tempo);
                sMsgSint2= mEventData.homeTeam + " "+ mEventData.homeGoals + " - " + mEventData.awayGoals + " " + mEventData.awayTeam;
                sChannelId="ID_CANALE_FINE_PRIMO_TEMPO";
                break;
            case 3:
                // FINE PARTITA
                if(!dPrefs.getBoolean("pref_push_tipo_finepartita",true))return;
                sMsg = getString(R.string.push_fine_partita);
                sMsgSint2= mEventData.homeTeam + " "+ mEventData.homeGoals + " - " + mEventData.awayGoals + " " + mEventData.awayTeam;
                sChannelId="ID_CANALE_FINE";
                break;
            // This type shares the full-time toggle with types 3 and 5. It never assigns a
            // channel, so it stays on ID_CANALE_ALTRO. The minute prefix appears only when evttm
            // is present, e.g. "120' " followed by the text.
            case 4:
                // FINE PARTITA DTR
                if(!dPrefs.getBoolean("pref_push_tipo_finepartita",true))return;
                if ((mEventData.eventMinute!=null) && (!mEventData.eventMinute.isEmpty())) {
                    sMsg = mEventData.eventMinute + "' " + getString(R.string.push_fine_partita_dopo_tr);
                }else {
                    sMsg = getString(R.string.push_fine_partita_dopo_tr);
                }
                sMsgSint2= mEventData.homeTeam + " "+ mEventData.homeGoals + " - " + mEventData.awayGoals + " " + mEventData.awayTeam;
                break;
            // Same rules as type 4 (full-time toggle, optional minute prefix, default channel),
            // with the after-goal text instead.
            case 5:
                // FINE PARTITA dopo goal
                if(!dPrefs.getBoolean("pref_push_tipo_finepartita",true))return;
                if ((mEventData.eventMinute!=null) && (!mEventData.eventMinute.isEmpty())) {
                    sMsg = mEventData.eventMinute + "' " + getString(R.string.push_fine_partita_dopo_goal);
                }else {
                    sMsg = getString(R.string.push_fine_partita_dopo_goal);
                }
                sMsgSint2= mEventData.homeTeam + " "+ mEventData.homeGoals + " - " + mEventData.awayGoals + " " + mEventData.awayTeam;
                break;
            case 6:
                // INIZIO SECONDO TEMPO
                if(!dPrefs.getBoolean("pref_push_tipo_iniziosecondotempo",false))return;
                sMsg = getString(R.string.push_inizio_secondo_tempo);
                sMsgSint2= mEventData.homeTeam + " "+ mEventData.homeGoals + " - " + mEventData.awayGoals + " " + mEventData.awayTeam;
                sChannelId="ID_CANALE_INIZIO_SECONDO_TEMPO";
                break;
            // Channel choice: if the favourite team scored, use GOAL_FATTO; if the favourite team
            // is playing but did not score, use GOAL_SUBITO; otherwise use the generic goal
            // channel. Example: favourite "7", home "7", away "9", scorer "9" gives
            // ID_CANALE_PREFERITA_GOAL_SUBITO.
            case 10:
                // GOAL
                if(!dPrefs.getBoolean("pref_push_tipo_goal",true))return;
                sMsg = mEventData.eventMinute + getString(R.string.push_goal)+ mEventData.scorer + " ("+mEventData.scoringTeam +")";
                sMsgSint2= mEventData.homeTeam + " "+ mEventData.homeGoals + " - " + mEventData.awayGoals + " " + mEventData.awayTeam;
                sMsgSint1="";

                // The subtext shows the assist only when one was sent; otherwise it stays empty.
                if ((mEventData.assist!=null) && (!mEventData.assist.isEmpty())) {
                    sMsgSint1="Assist: "+ mEventData.assist;
                }

                if (mEventData.scoringTeamId.equals(sIdSqPref)) {
                    sChannelId="ID_CANALE_PREFERITA_GOAL_FATTO";
                }else if (mEventData.homeTeamId.equals(sIdSqPref) || mEventData.awayTeamId.equals(sIdSqPref)){
                    sChannelId="ID_CANALE_PREFERITA_GOAL_SUBITO";
                }else{
                    sChannelId="ID_CANALE_GOAL";
                }


                break;
            // The disallowed-goal notice uses the goal toggle and the same favourite-team channel
            // choice. It shows no assist line, so sMsgSint1 keeps its initial "".
            case 11:
                // GOAL ANNULLATO
                if(!dPrefs.getBoolean("pref_push_tipo_goal",true))return;
                sMsg = mEventData.eventMinute + getString(R.string.push_goal_annullato) + mEventData.scorer + " ("+mEventData.scoringTeam +")";
                sMsgSint2= mEventData.homeTeam + " "+ mEventData.homeGoals + " - " + mEventData.awayGoals + " " + mEventData.awayTeam;

                if (mEventData.scoringTeamId.equals(sIdSqPref)) {
                    sChannelId="ID_CANALE_PREFERITA_GOAL_FATTO";
                }else if (mEventData.homeTeamId.equals(sIdSqPref) || mEventData.awayTeamId.equals(sIdSqPref)){
                    sChannelId="ID_CANALE_PREFERITA_GOAL_SUBITO";
                }else{
                    sChannelId="ID_CANALE_GOAL";
                }

                break;
            // The penalty-goal type uses the goal toggle, the optional assist subtext and the same
            // three-way channel choice as type 10.
            case 12:
                // RIGORE
                if(!dPrefs.getBoolean("pref_push_tipo_goal",true))return;
                sMsg = mEventData.eventMinute + getString(R.string.push_rigore) + mEventData.scorer + " ("+mEventData.scoringTeam +")";
                sMsgSint2= mEventData.homeTeam + " "+ mEventData.homeGoals + " - " + mEventData.awayGoals + " " + mEventData.awayTeam;
                sMsgSint1="";
                if ((mEventData.assist!=null) && (!mEventData.assist.isEmpty())) {
                    sMsgSint1="Assist: "+ mEventData.assist;
                }

                if (mEventData.scoringTeamId.equals(sIdSqPref)) {
                    sChannelId="ID_CANALE_PREFERITA_GOAL_FATTO";
                }else if (mEventData.homeTeamId.equals(sIdSqPref) || mEventData.awayTeamId.equals(sIdSqPref)){
                    sChannelId="ID_CANALE_PREFERITA_GOAL_SUBITO";
                }else{
                    sChannelId="ID_CANALE_GOAL";
                }


                break;

            // This type has its own toggle and no channel assignment, so it posts on
            // ID_CANALE_ALTRO.
            case 16:
                // CALCIO DI RIGORE
                if(!dPrefs.getBoolean("pref_push_tipo_norigore",true))return;
                sMsg = mEventData.eventMinute + getString(R.string.push_calcio_di_rigore) + mEventData.scorer + " ("+mEventData.scoringTeam +")";
                sMsgSint2= mEventData.homeTeam + " "+ mEventData.homeGoals + " - " + mEventData.awayGoals + " " + mEventData.awayTeam;
                break;

            // An unknown numeric type is not gated by any toggle. It still posts, titled "undef",
            // with "id=<type>" as the content line.
            default:
                sMsg="undef";
                sMsgSint2="id="+mEventData.eventType;
                break;
        }


        // The extras use the same keys as the push payload, so MainActivity can read a tapped
        // notification the same way as the original data.
        Intent dIntent = new Intent(this, MainActivity.class);
        dIntent.putExtra("type","live");
        dIntent.putExtra("ids", mEventData.seasonId);
        dIntent.putExtra("idp", mEventData.matchId);
        dIntent.putExtra("evt", mEventData.eventType);
        dIntent.putExtra("evttm", mEventData.eventMinute);
        dIntent.putExtra("scr", mEventData.scorer);
        dIntent.putExtra("scrtm", mEventData.scoringTeam);
        dIntent.putExtra("scrtmid", mEventData.scoringTeamId);
        dIntent.putExtra("ass", mEventData.assist);
        dIntent.putExtra("sqc", mEventData.homeTeam);
        dIntent.putExtra("sqt", mEventData.awayTeam);
        dIntent.putExtra("gsqc", mEventData.homeGoals);
        dIntent.putExtra("gsqt", mEventData.awayGoals);
        dIntent.putExtra("sqcid", mEventData.homeTeamId);
        dIntent.putExtra("sqtid", mEventData.awayTeamId);
        dIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // This is the matchId counterpart of the team-id parse: only the digits are kept, and a
        // null or digit-less match id throws and is caught upstream. The value serves only as the
        // PendingIntent request code; the notification id is chosen again below.
        int idNot=Integer.parseInt(mEventData.matchId.replaceAll("[\\D]", ""));   // elimina tutti i caratteri oltre ai digits


        PendingIntent pendingIntent = PendingIntent.getActivity(this, idNot /* Request code */, dIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_icon_notification)
                .setContentTitle(sMsg)
                .setContentText(sMsgSint2)
                .setSubText(sMsgSint1)
               .setAutoCancel(true)
                .setChannelId(sChannelId)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Log.e("TEST", "NOTIFICA: id partita: "+mEventData.matchId);

        // Grouping mode: "0" uses getMatchNotificationId(), "1" uses getGroupNotificationId(), and
        // "2" or any other value uses 0. With 0, every live notification replaces the previous
        // one, so only one is ever visible.
        switch (dPrefs.getString("pref_raggruppa", "0")) {
            case "0":
                idNot=mEventData.getMatchNotificationId();
                break;
            case "1":
                idNot=mEventData.getGroupNotificationId();
                break;
            case "2":
            default:
                idNot=0;
                break;
        }

        // The notification id is the value chosen by the grouping switch, not the digit-derived
        // request code used for the PendingIntent.
        if (notificationManager != null) {
            notificationManager.notify(idNot, notificationBuilder.build());
        }else{
            Crashlytics.log("notificationManager NULL, notifica evento NON inviata");
        }
    }

    /**
     * Reads the four text-push fields and dispatches by API level. Missing fields are passed on as
     * null, and a null idsq or text throws in the show method.
     */
    private void handleTwitterMessage(Map <String, String> dati, SharedPreferences dPrefs){


               String idsq=dati.get("idsq");
                String nsq=dati.get("nsq");
                String acc=dati.get("acc");
                String text=dati.get("text");




                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    showTwitterNotificationApi26(idsq, nsq, acc, text, dPrefs);

                }else{

                    showTwitterNotification(idsq, nsq, acc, text, dPrefs);

                }
    }

    /**
     * Pre-Android 8 variant of the text notification. Without channels, it sets the default
     * notification sound and high priority directly on the builder. The content and the expanded
     * inbox lines follow the same "||" rules as the channel variant.
     */
    private synchronized void showTwitterNotification(String idsq, String nsq,String acc, String text,SharedPreferences dPrefs){

        Intent dIntent = new Intent(this, MainActivity.class);
        dIntent.putExtra("type","text");
        dIntent.putExtra("idsq", idsq);
        dIntent.putExtra("nsq", nsq);
        dIntent.putExtra("acc", acc);
        dIntent.putExtra("text", text);
        dIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // Same digit extraction as the API 26 path, so both variants use the same request code and
        // notification id for a given team.
        int idNot=Integer.parseInt(idsq.replaceAll("[\\D]", ""));   // elimina tutti i caratteri oltre ai digits


        PendingIntent pendingIntent = PendingIntent.getActivity(this, idNot /* Request code */, dIntent, PendingIntent.FLAG_UPDATE_CURRENT);




        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_icon_notification)
                .setContentTitle(nsq)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);



        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(nsq);
        String[] events = text.split("\\|\\|");

        if (events != null && events.length>1) {
            // Moves events into the expanded layout

            for (int i=0; i < events.length; i++) {
                inboxStyle.addLine("- " + events[i]);
            }
            // Moves the expanded layout object into the notification object.
            notificationBuilder.setStyle(inboxStyle);
            notificationBuilder.setContentText(events[0]);
        }else{

            notificationBuilder.setContentText(text);
        }






        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        Log.e("TEST", "NOTIFICA TWITTER: id squara: "+idsq);

        // A repeated message for the same team replaces that team's earlier notification, because
        // the id comes from the team's digits.
        notificationManager.notify(idNot /* ID of notification */, notificationBuilder.build());

    }




    /**
     * Decides whether a live event is shown, checking in this order: test topics always pass; then
     * the team set stored for this topic; then a per-match subscription. Only a null match id at
     * the final step returns false.
     */
    private synchronized boolean shouldNotifyLive(SharedPreferences prefs,
                                                  String teamIdHome,
                                                  String teamIdAway,
                                                  String matchId,
                                                  String topic ) {

        // always allow test pushes
        if(topic != null && topic.toLowerCase().contains("test")) {
            // The match is case-insensitive and anywhere in the topic, so "/topics/Test_live"
            // passes without any subscription check.
            return true;
        }

        // check if this is under a match-specific request
        if(topic != null && topic.length() > 8) {

            // substring(8) removes the "/topics/" prefix, so "/topics/serie_a" looks up
            // pushPrefPrefix + "serie_a". Topics of 8 characters or fewer skip this lookup
            // entirely.
            Set <String> subscribedTeams = prefs.getStringSet(NotificationSettingsFragment.pushPrefPrefix + topic.substring(8), null);

            // If either team id is in the saved set, the event passes. A missing set or no match
            // does not reject the event; it falls through to the per-match check.
            if((subscribedTeams != null) && (subscribedTeams.contains(teamIdHome) || subscribedTeams.contains(teamIdAway))) {
                return true;
            }
        }

        // not a match-specific push, so check whether we're subscribed to this match id
        if(matchId != null) {
            // The event passes only if this match id was subscribed through
            // PushNotificationManager.
            return PushNotificationManager.hasMatch(this,matchId);
        } else {
            if (topic!=null) {
                Crashlytics.log("MyFirebaseMessagingService: notificaLiveDaInviare(): id partita NULL - topic: " + topic);
            }else{
                Crashlytics.log("MyFirebaseMessagingService: notificaLiveDaInviare(): id partita NULL");
            }

            Log.e("MyFirebaseMsgService", "sLog");
            return false;
        }

    }


    private synchronized void showLiveNotification(MatchEventData mEventData, SharedPreferences dPrefs){


        Uri dUri = null;
        long lData,lDiff,lNow;

        String sMsg="";
        String sMsgSint2,sMsgSint1,sIdSqPref,sTemp1;
        sIdSqPref="";

        String noFavoriteTeam="NO_SQUADRA_PREFERITA";


        sIdSqPref=dPrefs.getString("pref_ext_idsquadrapreferita",noFavoriteTeam);
        if (sIdSqPref.isEmpty()) sIdSqPref=noFavoriteTeam;

        sMsgSint2=mEventData.homeTeam + " - "+ mEventData.awayTeam ;

        sMsgSint1="";
        sTemp1=null;
        // Disabled event types return inside this switch, before the double-notification timestamp
        // below is read or written, so skipped events do not affect that check.
        switch(Integer.parseInt(mEventData.eventType)){
            case 1:
                // INIZIO PARTITA
                if(!dPrefs.getBoolean("pref_push_tipo_iniziopartita",true))return;
                sMsg = getString(R.string.push_inizio_partita);
                sTemp1=dPrefs.getString("pref_push_suono_inizio", null);
                if ((sTemp1==null) || (sTemp1.contains("notification_sound")))
                    sTemp1="android.resource://" + getPackageName() +"/"+ R.raw.notification_inizio_fine;

                break;
            case 2:
                // FINE PRIMO TEMPO
                if(!dPrefs.getBoolean("pref_push_tipo_fineprimotempo",false))return;
                sMsg = getString(R.string.push_fine_primo_tempo);
                sMsgSint2= mEventData.homeTeam + " "+ mEventData.homeGoals + " - " + mEventData.awayGoals + " " + mEventData.awayTeam;
                sTemp1=dPrefs.getString("pref_push_suono_fine", null);
                if ((sTemp1==null) || (sTemp1.contains("notification_sound")))
                    sTemp1="android.resource://" + getPackageName() +"/"+ R.raw.fine_primo_tempo;
                break;
            case 3:
                // FINE PARTITA
                if(!dPrefs.getBoolean("pref_push_tipo_finepartita",true))return;
                sMsg = getString(R.string.push_fine_partita);
                sMsgSint2= mEventData.homeTeam + " "+ mEventData.homeGoals + " - " + mEventData.awayGoals + " " + mEventData.awayTeam;
                sTemp1=dPrefs.getString("pref_push_suono_fine", null);
                if ((sTemp1==null) || (sTemp1.contains("notification_sound")))
                    sTemp1="android.resource://" + getPackageName() +"/"+ R.raw.fischio_fine;
                break;
            case 4:
                // FINE PARTITA DTR
                if(!dPrefs.getBoolean("pref_push_tipo_finepartita",true))return;
                if ((mEventData.eventMinute!=null) && (!mEventData.eventMinute.isEmpty())) {
                    sMsg = mEventData.eventMinute + "' " + getString(R.string.push_fine_partita_dopo_tr);
                }else {
                    sMsg = getString(R.string.push_fine_partita_dopo_tr);
                }
                sMsgSint2= mEventData.homeTeam + " "+ mEventData.homeGoals + " - " + mEventData.awayGoals + " " + mEventData.awayTeam;
                sTemp1=dPrefs.getString("pref_push_suono_fine", null);
                if ((sTemp1==null) || (sTemp1.contains("notification_sound")))
                    sTemp1="android.resource://" + getPackageName() +"/"+ R.raw.fischio_fine;
                break;
            case 5:
                // FINE PARTITA dopo goal
                if(!dPrefs.getBoolean("pref_push_tipo_finepartita",true))return;
                if ((mEventData.eventMinute!=null) && (!mEventData.eventMinute.isEmpty())) {
                  sMsg = mEventData.eventMinute + "' " + getString(R.string.push_fine_partita_dopo_goal);
                }else {
                    sMsg = getString(R.string.push_fine_partita_dopo_goal);
                }
                sMsgSint2= mEventData.homeTeam + " "+ mEventData.homeGoals + " - " + mEventData.awayGoals + " " + mEventData.awayTeam;
                sTemp1=dPrefs.getString("pref_push_suono_fine", null);
                if ((sTemp1==null) || (sTemp1.contains("notification_sound")))
                    sTemp1="android.resource://" + getPackageName() +"/"+ R.raw.fischio_fine;
                break;
            case 6:
                // INIZIO SECONDO TEMPO
                if(!dPrefs.getBoolean("pref_push_tipo_iniziosecondotempo",false))return;
                sMsg = getString(R.string.push_inizio_secondo_tempo);
                sMsgSint2= mEventData.homeTeam + " "+ mEventData.homeGoals + " - " + mEventData.awayGoals + " " + mEventData.awayTeam;
                sTemp1=dPrefs.getString("pref_push_suono_inizio", null);
                if ((sTemp1==null) || (sTemp1.contains("notification_sound")))
                    sTemp1="android.resource://" + getPackageName() +"/"+ R.raw.notification_inizio_fine;

                break;
            case 10:
                // GOAL
                if(!dPrefs.getBoolean("pref_push_tipo_goal",true))return;
                sMsg = mEventData.eventMinute + getString(R.string.push_goal)+ mEventData.scorer + " ("+mEventData.scoringTeam +")";
                sMsgSint2= mEventData.homeTeam + " "+ mEventData.homeGoals + " - " + mEventData.awayGoals + " " + mEventData.awayTeam;

                if ((mEventData.assist!=null) && (!mEventData.assist.isEmpty())) {
                    sMsgSint1="Assist: "+ mEventData.assist;
                }

                if (mEventData.scoringTeamId.equals(sIdSqPref)) {
                    sTemp1 = dPrefs.getString("pref_push_suono_squadra_preferita_goal_fatto", null);
                    if ((sTemp1==null) || (sTemp1.contains("notification_sound")))
                        sTemp1="android.resource://" + getPackageName() +"/"+ R.raw.notification_goal;
                }else if (mEventData.homeTeamId.equals(sIdSqPref) || mEventData.awayTeamId.equals(sIdSqPref)){
                    // No bundled fallback exists for this sound. When the preference is unset,
                    // sTemp1 stays null and the system default notification sound is used further
                    // down.
                    sTemp1 = dPrefs.getString("pref_push_suono_squadra_preferita_goal_subito", null);
                }else{
                    sTemp1 = dPrefs.getString("pref_push_suono_goal", null);
                    if ((sTemp1==null) || (sTemp1.contains("notification_sound")))
                        sTemp1="android.resource://" + getPackageName() +"/"+ R.raw.notification_goal;
                }

                break;
            case 11:
                // GOAL ANNULLATO
                if(!dPrefs.getBoolean("pref_push_tipo_goal",true))return;
                sMsg = mEventData.eventMinute + getString(R.string.push_goal_annullato) + mEventData.scorer + " ("+mEventData.scoringTeam +")";
                sMsgSint2= mEventData.homeTeam + " "+ mEventData.homeGoals + " - " + mEventData.awayGoals + " " + mEventData.awayTeam;


                if (mEventData.scoringTeamId.equals(sIdSqPref)) {
                    sTemp1 = dPrefs.getString("pref_push_suono_squadra_preferita_goal_fatto", null);
                    if ((sTemp1==null) || (sTemp1.contains("notification_sound")))
                        sTemp1="android.resource://" + getPackageName() +"/"+ R.raw.notification_goal;
                }else if (mEventData.homeTeamId.equals(sIdSqPref) || mEventData.awayTeamId.equals(sIdSqPref)){
                    sTemp1 = dPrefs.getString("pref_push_suono_squadra_preferita_goal_subito", null);
                }else{
                    sTemp1 = dPrefs.getString("pref_push_suono_goal", null);
                    if ((sTemp1==null) || (sTemp1.contains("notification_sound")))
                        sTemp1="android.resource://" + getPackageName() +"/"+ R.raw.notification_goal;
                }

                break;
            case 12:
                // RIGORE
                if(!dPrefs.getBoolean("pref_push_tipo_goal",true))return;
                sMsg = mEventData.eventMinute + getString(R.string.push_rigore) + mEventData.scorer + " ("+mEventData.scoringTeam +")";
                sMsgSint2= mEventData.homeTeam + " "+ mEventData.homeGoals + " - " + mEventData.awayGoals + " " + mEventData.awayTeam;
                if ((mEventData.assist!=null) && (!mEventData.assist.isEmpty())) {
                    sMsgSint1="Assist: "+ mEventData.assist;
                }

                if (mEventData.scoringTeamId.equals(sIdSqPref)) {
                    sTemp1 = dPrefs.getString("pref_push_suono_squadra_preferita_goal_fatto", null);
                    if ((sTemp1==null) || (sTemp1.contains("notification_sound")))
                        sTemp1="android.resource://" + getPackageName() +"/"+ R.raw.notification_goal;
                }else if (mEventData.homeTeamId.equals(sIdSqPref) || mEventData.awayTeamId.equals(sIdSqPref)){
                    sTemp1 = dPrefs.getString("pref_push_suono_squadra_preferita_goal_subito", null);
                }else{
                    sTemp1 = dPrefs.getString("pref_push_suono_goal", null);
                    if ((sTemp1==null) || (sTemp1.contains("notification_sound")))
                        sTemp1="android.resource://" + getPackageName() +"/"+ R.raw.notification_goal;
                }

                break;
           // Like the default case below, this type selects no sound, so sTemp1 stays null and the
           // default notification sound applies.
           case 16:
                // CALCIO DI RIGORE
                if(!dPrefs.getBoolean("pref_push_tipo_norigore",true))return;
                sMsg = mEventData.eventMinute + getString(R.string.push_calcio_di_rigore) + mEventData.scorer + " ("+mEventData.scoringTeam +")";
                sMsgSint2= mEventData.homeTeam + " "+ mEventData.homeGoals + " - " + mEventData.awayGoals + " " + mEventData.awayTeam;

                break;

            default:
                sMsg="undef";
                sMsgSint2="id="+mEventData.eventType;
                break;
        }

        // dUri is non-null only when sTemp1 is non-null, which is what makes the sTemp1.contains
        // call on the next condition safe.
        if (sTemp1!=null) {
            dUri = Uri.parse(sTemp1);
        }
        if ((dUri!=null) && (sTemp1.contains("file:")))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // i file: vanno esposti tramite il FileProvider
                try {
                    File file = new File(dUri.getPath());

                    dUri = FileProvider.getUriForFile(getBaseContext(), getApplicationContext().getPackageName() + ".fileprovider", file);

                }catch (Exception e){
                    Crashlytics.log("ImpostazioniPushFragment getUriForFile() bis: "+sTemp1+": " + e.getMessage());
                    // If the conversion fails (for example, the file is outside the provider's
                    // paths), the sound falls back to the default below.
                    dUri=null;
                }
            }

        // Any case that produced no URI plays the system default notification sound.
        if (dUri==null) dUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // anti doppia notifica: niente suono se l'ultima notifica risale a meno di 2 secondi fa
        lData= dPrefs.getLong("CALCIO_DATA_ULTIMA_NOTIFICA",-1);
        // Example: last notification at lData=1000 and lNow=2500 gives lDiff=1500, under 2000, so
        // dUri is cleared and this notification is silent. The stored default of -1 fails lData>0,
        // so the first notification always makes a sound.
        lNow=Calendar.getInstance().getTimeInMillis();
        lDiff=lNow - lData;
        if ((lData>0) && (lDiff  < 2000)) {
            dUri=null;
        }

        // The timestamp is saved even when the sound was suppressed. Pushes arriving every second
        // therefore keep each other silent after the first one.
        dPrefs.edit().putLong("CALCIO_DATA_ULTIMA_NOTIFICA", lNow).apply();


        // FINE ANTI DOPPIA NOTIFICA

        Intent dIntent = new Intent(this, MainActivity.class);
        dIntent.putExtra("type","live");
        dIntent.putExtra("ids", mEventData.seasonId);
        dIntent.putExtra("idp", mEventData.matchId);
        dIntent.putExtra("evt", mEventData.eventType);
        dIntent.putExtra("evttm", mEventData.eventMinute);
        dIntent.putExtra("scr", mEventData.scorer);
        dIntent.putExtra("scrtm", mEventData.scoringTeam);
        dIntent.putExtra("scrtmid", mEventData.scoringTeamId);
        dIntent.putExtra("ass", mEventData.assist);
        dIntent.putExtra("sqc", mEventData.homeTeam);
        dIntent.putExtra("sqt", mEventData.awayTeam);
        dIntent.putExtra("gsqc", mEventData.homeGoals);
        dIntent.putExtra("gsqt", mEventData.awayGoals);
        dIntent.putExtra("sqcid", mEventData.homeTeamId);
        dIntent.putExtra("sqtid", mEventData.awayTeamId);
        dIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // Same digit extraction as the API 26 path: the result is the PendingIntent request code,
        // and a null or digit-less match id throws and is caught upstream.
        int idNot=Integer.parseInt(mEventData.matchId.replaceAll("[\\D]", ""));   // elimina tutti i caratteri oltre ai digits


        PendingIntent pendingIntent = PendingIntent.getActivity(this, idNot /* Request code */, dIntent, PendingIntent.FLAG_UPDATE_CURRENT);




        // PRIORITY_HIGH stands in for channel importance on these versions. setSound(null) from
        // the suppression step posts the notification without sound.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_icon_notification)
                .setContentTitle(sMsg)
                .setContentText(sMsgSint2)
                .setSubText(sMsgSint1)
                .setAutoCancel(true)
                .setSound(dUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);






        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        Log.e("TEST", "NOTIFICA: id partita: "+mEventData.matchId);

        // Same grouping rules as the API 26 path: per match, per group, or a single shared id 0.
        switch (dPrefs.getString("pref_raggruppa", "0")) {
            case "0":
                idNot=mEventData.getMatchNotificationId();
                break;
            case "1":
                idNot=mEventData.getGroupNotificationId();
                break;
            case "2":
            default:
                idNot=0;
                break;
        }


        notificationManager.notify(idNot /* ID of notification */, notificationBuilder.build());

    }
}
