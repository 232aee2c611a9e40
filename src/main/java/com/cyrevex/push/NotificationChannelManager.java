/*
 * Registers eight high-importance notification channels for match events, each with lights on,
 * vibration off and its own sound. createChannels passes a fixed channel id, a localized name from
 * string resources and a sound choice to createChannel. createChannel builds the channel,
 * registers it with the system NotificationManager, and sends any failure to both logcat and
 * Crashlytics through logChannelError.
 */
package com.cyrevex.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.crashlytics.android.Crashlytics;
import com.cyrevex.R;

/**
 * Callers must check the platform level before using this class, because NotificationChannel
 * exists only from API 26 on.
 */
@RequiresApi(Build.VERSION_CODES.O)
public class NotificationChannelManager {

    /**
     * Each call is independent, because createChannel catches its own exceptions, so one failing
     * channel does not stop the rest. A sound argument of 0 selects the default notification
     * sound.
     */
    public static void createChannels(Context context) {
        createChannel(context,"ID_CANALE_PREFERITA_GOAL_FATTO", context.getString(R.string.canale_goal), R.raw.goal_fatto);
        createChannel(context,"ID_CANALE_PREFERITA_GOAL_SUBITO", context.getString(R.string.canale_goal_subito), 0);
        createChannel(context,"ID_CANALE_GOAL", context.getString(R.string.canale_goal_avversario), R.raw.goal_fatto);
        createChannel(context,"ID_CANALE_INIZIO", context.getString(R.string.canale_inizio), R.raw.fischio_inizio);
        createChannel(context,"ID_CANALE_FINE", context.getString(R.string.canale_fine), R.raw.goal_subito);
        createChannel(context,"ID_CANALE_FINE_PRIMO_TEMPO", context.getString(R.string.canale_fine_primo), R.raw.fine_primo_tempo);
        createChannel(context,"ID_CANALE_INIZIO_SECONDO_TEMPO", context.getString(R.string.canale_inizio_secondo), R.raw.fischio_inizio);
        createChannel(context,"ID_CANALE_ALTRO", context.getString(R.string.canale_altro), 0);
    }

    /**
     * soundId works as follows: 0 gives the system default notification sound, a positive value is
     * taken as a raw resource id, and a negative value skips setSound entirely.
     */
    private static void createChannel(Context context, String id, String name, int soundId){
        try {
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.enableVibration(false);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            // The ids passed with 0 fall here and get the ringtone manager's default notification
            // URI. R.raw ids are positive, so they take the next branch.
            if (soundId==0) {
                Uri def = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                channel.setSound(def, audioAttributes);
            }else if (soundId >0){
                Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
                channel.setSound(soundUri, audioAttributes);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Without the system service the channel cannot be registered, so it is logged and
            // skipped.
            if (notificationManager==null){
                logChannelError("creaCanale(): notificationManager null");
                return;
            }

            // On Android, registering an id that already exists updates only properties such as
            // the name. Sound and lights keep their first values until the app data is cleared or
            // the channel is deleted.
            notificationManager.createNotificationChannel(channel);
        } catch (Exception e) {
            logChannelError("creaCanale():"+e.getMessage());
        }
    }

    /**
     * Writes the same message to logcat and to the Crashlytics log, so the message also reaches
     * crash reports.
     */
    private static void logChannelError(String msg){
        Log.e("GestoreCanaliApi26", msg);
        Crashlytics.log("GestoreCanaliApi26: " + msg);
    }
}
