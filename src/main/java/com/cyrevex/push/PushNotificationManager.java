/*
 * Decides which championship topics this device is subscribed to on Firebase Cloud Messaging,
 * using two sources. The first is leagueTeams, the followed teams per championship. The second is
 * matches, the individually followed matches, saved to a private file with Java serialization. A
 * championship topic stays subscribed while it has at least one followed team, or a tracked match
 * whose entry carries its id. Otherwise it is dropped. matches is null until loadMatches runs, and
 * addMatch, removeMatch and describeState use it directly, so loading must come first. Twitter
 * topics are handled separately as "twt" plus a team id.
 */
package com.cyrevex.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.cyrevex.R;
import com.cyrevex.data.Championship;
import com.cyrevex.data.ChampionshipRegistry;
import com.cyrevex.impostazioni.NotificationSettingsFragment;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PushNotificationManager {

    /**
     * Name of the file in app-private storage. saveMatches writes it, and loadMatches and
     * readMatchesFile read it back.
     */
    private static final String FILENAME_NOTIFICHE_PARTITE = "FILE_LISTA_NOTIFICHE_PARTITE";

    /**
     * Maps a championship id to the set of team ids followed in it. It is public and filled from
     * outside this class. syncTopics, isTeamSubscribed, addMatch, removeMatch and describeState
     * read it.
     */
    public static HashMap<String,Set<String>> leagueTeams = new HashMap<>();
    /**
     * Maps a match id to its championship tag and date. It stays null until loadMatches has run.
     */
    private static Hashtable<String, PushEntry> matches = null;

    /**
     * Drops tracked matches dated earlier than exactly one day before now, then rewrites the file.
     * For example, a call at 10:00 removes a match dated 09:00 of the previous day but keeps one
     * dated 11:00 of that day. Nothing happens if matches was never loaded.
     */
    public static synchronized void removeOldMatches(Context context){
        Log.d("DEBUG", "GestoreNotifiche::eliminaNotifichePartiteVecchie");
        try {
            if (matches==null) {
                return;
            }
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -1);
            Date dataLimite = c.getTime();


            // Entries are removed through the iterator. Removing them through the table during the
            // loop would make its fail-fast iterator throw ConcurrentModificationException.
            for (Iterator<Map.Entry<String, PushEntry>> it = matches.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, PushEntry> entry = it.next();
                if (entry.getValue().date.before(dataLimite)) {
                    it.remove();
                }
            }
            saveMatches(context);
        } catch (Exception e) {
            Crashlytics.log("GestoreNotifiche::eliminaNotifichePartiteVecchie: fallita eliminazione vecchie partite");
        }
    }

    /**
     * Returns the table stored in the file as a separate object. It does not replace matches. A
     * missing or unreadable file yields an empty table.
     */
    private static synchronized Hashtable<String, PushEntry> readMatchesFile(Context context) {
        Log.d("DEBUG", "GestoreNotificaPartita::caricaListaNotifichePartite");
        ObjectInputStream oin = null;
        FileInputStream fin = null;
        Hashtable<String, PushEntry> res = new Hashtable<>();

        try {

            //apertura file in lettura
            fin = context.openFileInput(FILENAME_NOTIFICHE_PARTITE);
            oin = new ObjectInputStream(fin);		//preparo lettura oggetti

            // Unchecked cast: the file is expected to hold the Hashtable written by saveMatches.
            res =  (Hashtable<String, PushEntry>) oin.readObject();

        } catch (FileNotFoundException e) {

            res.clear();

        } catch (ClassNotFoundException e) {

            if (matches != null) {
                matches.clear();
            }

        } catch (Exception e) {

            Crashlytics.log("GestoreNotifiche: getListaNotifichePartiteDopoAggiornamentoToken(): " + e.getMessage());
            Crashlytics.logException(e);
            e.printStackTrace();

            res.clear();
        }
        // Closing runs on both the success and the failure paths. Errors while closing are only
        // printed, so they never change the result.
        try {
            //chiudi prima gli stream in ordine inverso all'apertura
            if (oin!=null)
                oin.close();
            if (fin!=null)
                fin.close();
        } catch (IOException e) {

            e.printStackTrace();
        }

        // readObject can return null, so this guarantees callers always receive a non-null table.
        if (res==null) {
            Log.e("DEBUG", "s_hashPushPartite NULL");
            res = new Hashtable<>();
        }

        return res;
    }

    /**
     * Re-subscribes every championship topic found in preferences, used to restore subscriptions;
     * championships without a saved set are skipped.
     */
    public static void restoreSubscriptions(Context context){
        // For each championship id in the resource array, the preference key is
        // NotificationSettingsFragment.pushPrefPrefix followed by that id.
        String[] championshipIds= context.getResources().getStringArray(R.array.campionati_id);

        if (championshipIds.length>0){
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            HashMap<String, Set<String>> todo = new HashMap<>();
            for (String championshipId : championshipIds){
                String prefix = NotificationSettingsFragment.pushPrefPrefix;
                Set<String> teamTags = pref.getStringSet(prefix+championshipId,null);
                if (teamTags!=null){
                    todo.put(championshipId,teamTags);
                }
            }

            // subscribeTopics only subscribes, so championships missing from preferences keep
            // whatever subscription they already have.
            subscribeTopics(context, todo);
        }
    }

    /**
     * Replaces the whole file with the current table, since MODE_PRIVATE overwrites the existing
     * content. Returns false if matches was never loaded or writing failed. A failure during close
     * does not change the result.
     */
    private static synchronized boolean saveMatches(Context context){
        Log.d("DEBUG", "GestoreNotificaPartita::salvaListaNotifichePartite");
        ObjectOutputStream	oout = null;
        FileOutputStream fout = null;

        if (matches==null) {
            return false;
        }

        boolean res=true;

        try {
            //apertura file in scrittura
            fout = context.openFileOutput(FILENAME_NOTIFICHE_PARTITE, Context.MODE_PRIVATE);
            oout = new ObjectOutputStream(fout);		//preparo scrittura oggetti

            oout.writeObject(matches);
        }
        catch (Exception e) {
            e.printStackTrace();
            res= false;
        }
        try {
            //chiudi prima gli stream in ordine inverso all'apertura
            if (oout!=null)
                oout.close();
            if (fout!=null)
                fout.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /** Aggiorna le notifiche Twitter. */
    public static synchronized void updateTwitterTopics(boolean twitterEnabled, String newTeamId, String oldTeamId){

        if (twitterEnabled) {
            //notifiche twitter ON
            if (newTeamId!=null && !newTeamId.isEmpty()) {
                //c'è un utente valido, mi sottoscrivo
                FirebaseMessaging.getInstance().subscribeToTopic("twt" + newTeamId);
                Log.d("TEST", "Push Twitter ON : " + "twt" + newTeamId);
            }
            if (oldTeamId!=null && !oldTeamId.isEmpty()) {
                //c'era un altro utente da cui sottoscrivere, mi de-sottoscrivo
                if (!oldTeamId.equals(newTeamId)) {
                    //solo se è diverso dal nuovo, altrimenti mi de-sottoscrivo da quello che mi ero appena sottoscritto sopra
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("twt" + oldTeamId);
                    Log.d("TEST", "Push Twitter OFF : " + "twt" + oldTeamId);
                }
            }
        }else{
            //notifiche Twitter spente, mi de-sottoscrivo da tutti gli handle salvati
            if (newTeamId!=null && !newTeamId.isEmpty()) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("twt" + newTeamId);
                Log.d("TEST", "Push Twitter OFF : " + "twt" + newTeamId);
            }
            if (oldTeamId!=null && !oldTeamId.isEmpty()) {
                if (!oldTeamId.equals(newTeamId)) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("twt" + oldTeamId);
                    Log.d("TEST", "Push Twitter OFF : " + "twt" + oldTeamId);
                }
            }
        }
    }

    /**
     * Only championships that are not live are touched; live ones keep their current subscription
     * state. Each remaining championship is subscribed or unsubscribed, so running this brings
     * every non-live topic in line with leagueTeams and matches.
     */
    public static synchronized void syncTopics(){
        for (Championship camp : ChampionshipRegistry.championships){
            if (! camp.isLive){
                Set<String> teams = leagueTeams.get(camp.id);
                // Hashtable.contains checks values, not keys. Because PushEntry.equals compares
                // only the key, the probe with a null date matches any tracked match whose tag
                // equals camp.id.
                if ((teams != null && !teams.isEmpty())
                        || (matches != null && matches.contains(new PushEntry(camp.id,null)))){

                    FirebaseMessaging.getInstance().subscribeToTopic(camp.id);
                    Log.d("TEST", "Push ON : " + camp.name + " - id="+camp.id);

                } else {

                    FirebaseMessaging.getInstance().unsubscribeFromTopic(camp.id);
                    Log.d("TEST", "Push OFF: " + camp.name + " - id="+camp.id);
                }
            }
        }
    }


    /**
     * Replaces matches with the file contents. If reading fails, the previous table is only
     * cleared, not replaced. Either way matches is non-null afterwards, which hasMatch relies on.
     */
    public static synchronized void loadMatches(Context context){

        Log.d("DEBUG", "GestoreNotificaPartita::caricaListaNotifichePartite");

        if (matches!=null) {
            matches.clear();
        }
        ObjectInputStream oin=null;
        FileInputStream fin=null;
        try {
            //apertura file in lettura
            fin = context.openFileInput(FILENAME_NOTIFICHE_PARTITE);
            oin = new ObjectInputStream(fin);		//preparo lettura oggetti
            matches =  (Hashtable<String, PushEntry>) oin.readObject();
        }
        catch (FileNotFoundException e)			{ if (matches!=null) {matches.clear();} }
        catch (ClassNotFoundException e)		{ if (matches!=null) {matches.clear();} }
        catch (Exception e) {
            Crashlytics.log("GestoreNotifiche: caricaListaNotifichePartite(): " + e.getMessage());
            Crashlytics.logException(e);
            e.printStackTrace();
            if (matches!=null) {matches.clear();}
        }
        try {
            //chiudi prima gli stream in ordine inverso all'apertura
            if (oin!=null)
                oin.close();
            if (fin!=null)
                fin.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        if (matches==null) {
            Log.e("DEBUG", "s_hashPushPartite NULL");
            matches = new Hashtable<>();
        }

        return;
    }

    /**
     * Uses the copy read from the file rather than matches, so it works before loadMatches has
     * run. It only ever subscribes. A championship with no teams and no tracked match is left as
     * it is.
     */
    private static synchronized void subscribeTopics(Context context, HashMap<String, Set<String>> championships){

        //ho ricevuto una mappa <CAMPIONATO, Set<SQUADRA_SEGUITA>>
        //mi carico i miei match salvati
        Hashtable<String, PushEntry> myMatches = readMatchesFile(context);

        //attraverso tutti i campionati ricevuti
        for (Map.Entry<String,Set<String>> entry : championships.entrySet())
        {
            Set<String> teams = entry.getValue();
            if ((teams != null && !teams.isEmpty())
                    || (myMatches != null && myMatches.contains(new PushEntry(entry.getKey(), null))))
            {
                FirebaseMessaging.getInstance().subscribeToTopic(entry.getKey());
                Log.d("TEST", "Push ON : " + entry.getKey());
            }
        }
    }

    /**
     * Builds two lines: championships with a non-empty team set as "id(team team )", then every
     * tracked match as "matchId(tag,dd-MM-yyyy)". For example, championship A following team x
     * gives "Campionati: A(x )". matches must already be loaded.
     */
    public static synchronized String describeState(){
        String res = "";

        res += "Campionati:";
        for (String champ : leagueTeams.keySet()) {

            Set<String> teams = leagueTeams.get(champ);
            if ((teams != null && !teams.isEmpty())) {
                res+=" "+champ;
                res+="(";
                Iterator<String> iter = teams.iterator();
                while (iter.hasNext()) {
                    res+=iter.next()+" ";
                }
                res+=")";
            }
        }
        res+="\n";

        res += "Partite:";
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        for (Map.Entry<String, PushEntry> match : matches.entrySet()) {
            res+=" "+match.getKey();
            res+="("+match.getValue().key+","+
                    dateFormat.format(match.getValue().date) + ")";
        }
        res+="\n";

        return res;
    }



    /**
     * Loads the file on first use, then answers from memory.
     */
    public static synchronized boolean hasMatch(Context context, String matchID){
        if (matches == null) {
            loadMatches(context);
        }
        return isMatchTracked(matchID);
    }




    /**
     * Unlike hasMatch, this never loads the file and reports false while matches is still null.
     */
    public static synchronized boolean isMatchTracked(String matchID){
        if (matches == null) {
            return false;
        }
        return matches.containsKey(matchID);
    }

    /**
     * True when the home or away team is in the followed set for the championship tag. A null or
     * empty tag, or no set for it, gives false.
     */
    public static synchronized boolean isTeamSubscribed(String home, String away, String tag){
        if (tag != null && !tag.isEmpty()) {
            Set<String> teams = leagueTeams.get(tag);
            if (teams != null) {
                if (teams.contains(home) || teams.contains(away)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static synchronized boolean isNotified(String matchID, String home, String away, String tag) {
        return isMatchTracked(matchID) || isTeamSubscribed(home, away, tag);
    }

    /**
     * The same match id replaces its earlier entry. The file is rewritten on each call. The topic
     * is subscribed here only when the championship has no followed teams. Any exception,
     * including matches not being loaded, is logged and shown as a short "Error" toast.
     */
    public static synchronized void addMatch(Context context, String matchID, String tag, Date date){
        try {
            PushEntry pushEntry = new PushEntry(tag , date);

            //inserisco questa partita come da notificare
            matches.put(matchID, pushEntry);
            //salvo la lista della partite "seguite"
            saveMatches(context);

            Set<String> teams = leagueTeams.get(tag);
            if (teams == null || teams.isEmpty()) {
                FirebaseMessaging.getInstance().subscribeToTopic(tag);
                Log.d("TEST", "Push ON : " + tag);
            }

        } catch (Exception e) {
            Log.e("GestoreNotifiche", "aggiungiPartita(): " + e.getMessage());
            Crashlytics.log("aggiungiPartita(): " + e.getMessage());
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    public static synchronized void removeMatch(Context context, String matchID, String tag){

        try {
            //rimuovo la partita dalla lista di quelle "seguite"
            matches.remove(matchID);
            //salvo la lista della partite "seguite"
            saveMatches(context);

            //anche se de-sottoscrivo la partita, potrei ancora seguire squadre
            //o altre partite dello stesso campionato (tag)
            Set<String> teams = leagueTeams.get(tag);
            // Unsubscribes only when no team is followed in the championship and no remaining
            // tracked match carries its tag. The null-date probe matches by key alone, as in
            // syncTopics.
            if ((teams == null || teams.isEmpty()) && !matches.contains(new PushEntry(tag, null))) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(tag);
                Log.d("TEST", "Push OFF : " + tag);
            }
        } catch (Exception e) {
            Log.e("GestoreNotifiche", "rimuoviPartita(): " + e.getMessage());
            Crashlytics.log("rimuoviPartita(): " + e.getMessage());
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
        }
    }
}
