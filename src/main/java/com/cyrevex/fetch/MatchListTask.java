/*
 * Downloads a JSON array of matches on a background thread and turns each object into a Match.
 * Before each match it adds extra Match entries, built with updateState or updateWithVenue,
 * whenever the championship, round or stage changes, then hands the list to the FixturesFragment
 * on the main thread. doInBackground calls fetchMatches, which calls parseStream, parseMatches,
 * parseMatch and parseTeam; a fresh list is written to the private file named by the second
 * parameter, while a null download is replaced by that file's contents. The ETag used for
 * conditional requests lives in the shared static LeagueApiConfig.fixturesEtag, and onPostExecute
 * sets the fragment's todayPosition and live count before calling showFixtures.
 */
package com.cyrevex.fetch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.cyrevex.classifica.Team;
import com.cyrevex.data.Championship;
import com.cyrevex.data.ChampionshipRegistry;
import com.cyrevex.data.Match;
import com.cyrevex.impostazioni.LeagueApiConfig;
import com.cyrevex.utils.DateHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The parameters are the URL and a cache file name, and the result handed to onPostExecute is
 * never null, because doInBackground turns a null list into an empty one.
 */
public class MatchListTask extends AsyncTask<String, Void, List<Match>> {

    /**
     * Taken from the fragment once at construction and used for resource lookups and private file
     * access.
     */
    private Context context;
    private FixturesFragment fragment;

    /**
     * getActivity() is read only here, so the task has to be built while the fragment is attached;
     * a null context later makes the file and resource calls throw inside their catch blocks.
     */
    public MatchListTask(FixturesFragment fragment) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
    }

    /**
     * Reads one match object key by key and skips unknown keys so the reader stays aligned.
     * Scores, minutes and the date parts are kept in locals and combined only after the object
     * closes, because the keys may arrive in any order.
     */
    private Match parseMatch(JsonReader nodo) throws IOException {
        Match partita = new Match();
        String data = "";
        String ora = "";
        int golr = 0;
        int golrp = 0;
        int golra = 0;
        int golrpa = 0;
        int minuto = 0;
        int recupero = 0;
        int supplementari = 0;

        nodo.beginObject();

        while (nodo.hasNext()) {
            String chiave = nodo.nextName();
            if (chiave.equals("id")) {
                partita.score = nodo.nextString();
            } else if (chiave.equals("stdt")) {
                data = nodo.nextString();
            } else if (chiave.equals("sttm")) {
                ora = nodo.nextString();
            } else if (chiave.equals("rnd")) {
                partita.statusText = nodo.nextString();
            } else if (chiave.equals("stg")) {
                partita.homeTeam = nodo.nextString();
                // A stage of "regular season", in any letter case, is stored as empty, so
                // parseMatches treats the match as having no stage.
                if (partita.homeTeam != null && partita.homeTeam.toLowerCase().equals("regular season"))
                    partita.homeTeam = "";
            } else if (chiave.equals("sid")) {
                partita.homeId = nodo.nextString();
                // When the season id is not in the registry, awayTeam and liveClock stay unset,
                // and parseMatches later copies the previous match's liveClock into this one.
                Championship club = ChampionshipRegistry.findBySeason(partita.homeId);
                if (club != null) {
                    partita.awayTeam = club.id;
                    partita.liveClock = club.name;
                }
            } else if (chiave.equals("sts")) {
                partita.setStatusFromText(nodo.nextString());
            } else if (chiave.equals("ht")) {
                partita.homeStanding = parseTeam(nodo);
            } else if (chiave.equals("at")) {
                partita.awayStanding = parseTeam(nodo);
            } else if (chiave.equals("hsc")) {
                golr = nodo.nextInt();
            } else if (chiave.equals("hscp")) {
                golrp = nodo.nextInt();
            } else if (chiave.equals("asc")) {
                golra = nodo.nextInt();
            } else if (chiave.equals("ascp")) {
                golrpa = nodo.nextInt();
            } else if (chiave.equals("agg")) {
                partita.referee = nodo.nextString();
            } else if (chiave.equals("mnt")) {
                minuto = nodo.nextInt();
            } else if (chiave.equals("it")) {
                recupero = nodo.nextInt();
            } else if (chiave.equals("et")) {
                supplementari = nodo.nextInt();
            } else if (chiave.equals("tvit")) {
                partita.stadium = nodo.nextString();
            } else {
                nodo.skipValue();
            }
        }

        nodo.endObject();

        // One score string per side, without the shootout goals, e.g. hsc 1 with hscp 3 gives "1".
        partita.awayLogoUrl = golr + "";
        partita.league = golra + "";
        // Extra time is added to the minute, and added time is appended only at 45, 90, 105 or
        // 120; e.g. mnt 90, et 15, it 2 gives "105+2", while mnt 60 with it 3 gives just "60".
        if (supplementari > 0)
            minuto += supplementari;
        partita.homeLogoUrl = minuto + "";
        if (recupero > 0 && (minuto == 45 || minuto == 90 || minuto == 105 || minuto == 120))
            partita.homeLogoUrl += "+" + recupero;

        // Date and time are joined with one space, so either one can be missing from the object
        // and the other still reaches DateHelper.parseDate.
        partita.date = DateHelper.parseDate(data + " " + ora);

        // For status codes 0, 5, 9 and 10 both score strings are blanked, overriding the values
        // set above, while the minute string is kept.
        if (partita.statusCode == 0 || partita.statusCode == 5 || partita.statusCode == 9 || partita.statusCode == 10) {
            partita.awayLogoUrl = "";
            partita.league = "";
        }

        return partita;
    }

    /**
     * Walks the array in order and remembers the last championship name (liveClock), round
     * (statusText) and stage (homeTeam). Extra entries are added only when one of these changes,
     * and blank fields inherit the previous match's value. The extra entries for a match are
     * always added before the match itself.
     */
    private List<Match> parseMatches(JsonReader reader) throws IOException {
        List<Match> listaPartite = new ArrayList<Match>();
        // The epoch start serves as the starting sentinel, so the first match's day compares as
        // different from it.
        Date sortDate = new Date(0L);
        String lastClock = "";
        String lastRound = "";
        String lastHomeTeam = "";

        reader.beginArray();
        while (reader.hasNext()) {
            Match partita = parseMatch(reader);
            // knock-out rounds carry the stage name in place of the round
            if (partita.statusText != null && partita.statusText.equals("Knock Out")) {
                // The stage moves into statusText and homeTeam becomes null, so the stage branch
                // below is skipped and the round branch handles this match.
                partita.statusText = partita.homeTeam;
                partita.homeTeam = null;
            }
            String clock = partita.liveClock;
            // A new, non-null championship name adds a code-1 entry and resets the date, round and
            // stage tracking. Round and stage entries therefore repeat under each championship,
            // even when the values match the previous championship.
            if (clock != null && !clock.equals(lastClock)) {
                Match subtitle = new Match();
                Championship club = ChampionshipRegistry.findBySeason(partita.homeId);
                // getIdentifier returns 0 when no drawable named "b_" plus the country exists in
                // the configured package, and 0 is also set if the lookup throws; if the season is
                // unknown, minute keeps its default.
                try {
                    if (club != null)
                        subtitle.minute = context.getResources().getIdentifier("b_" + club.country, "drawable", LeagueApiConfig.packageName);
                } catch (Exception e) {
                    subtitle.minute = 0;
                }
                subtitle.updateState(1, partita.date, partita.liveClock);
                listaPartite.add(subtitle);
                sortDate = new Date(0L);
                lastHomeTeam = "";
                lastRound = "";
            }
            // With no stage, or the same stage as before, a changed round adds code-2 and code-3
            // entries, and otherwise a code-3 entry is added only on a new day. E.g. two
            // same-round matches on different days give 2 and 3 before the first match and just 3
            // before the second.
            if (partita.homeTeam == null || partita.homeTeam.isEmpty() || partita.homeTeam.equals(lastHomeTeam)) {
                if (partita.statusText != null && !partita.statusText.isEmpty() && !partita.statusText.equals(lastRound)) {
                    Match subtitle = new Match();
                    subtitle.updateWithVenue(2, partita.date, partita.statusText, partita.homeTeam);
                    listaPartite.add(subtitle);
                    subtitle = new Match();
                    subtitle.updateState(3, partita.date, partita.statusText);
                    listaPartite.add(subtitle);
                } else if (!DateHelper.isSameDay(partita.date, sortDate)) {
                    Match subtitle = new Match();
                    subtitle.updateState(3, partita.date, partita.statusText);
                    listaPartite.add(subtitle);
                }
            } else {
                // A new stage always adds a code-4 entry, then a code-2 entry only when the round
                // is non-empty, and always a code-3 entry, whether or not the day changed.
                Match venue = new Match();
                venue.updateWithVenue(4, partita.date, partita.statusText, partita.homeTeam);
                listaPartite.add(venue);
                if (partita.statusText != null && !partita.statusText.isEmpty()) {
                    Match subtitle = new Match();
                    subtitle.updateWithVenue(2, partita.date, partita.statusText, partita.homeTeam);
                    listaPartite.add(subtitle);
                }
                Match subtitle = new Match();
                subtitle.updateState(3, partita.date, partita.statusText);
                listaPartite.add(subtitle);
            }
            // Blank fields inherit the last seen values and non-blank ones replace them. This runs
            // after the checks above, so those checks compare against the previous match's values.
            if (partita.liveClock == null || partita.liveClock.isEmpty())
                partita.liveClock = lastClock;
            else
                lastClock = partita.liveClock;
            if (partita.statusText == null || partita.statusText.isEmpty())
                partita.statusText = lastRound;
            else
                lastRound = partita.statusText;
            if (partita.homeTeam == null || partita.homeTeam.isEmpty())
                partita.homeTeam = lastHomeTeam;
            else
                lastHomeTeam = partita.homeTeam;

            // Set last so that the next match compares its day with this one.
            sortDate = partita.date;
            listaPartite.add(partita);
        }
        reader.endArray();

        return listaPartite;
    }

    @Override
    protected void onPostExecute(List<Match> listaPartite) {
        Log.d("ASYNC", "onPostExecute");
        if (isCancelled()) return;
        if (listaPartite == null) {
            Log.e("ASYNC", "onPostExecute - listaPartite null");
            return;
        }
        if (fragment != null) {
            try {
                Date ora = Calendar.getInstance().getTime();
                int numLive = 0;
                for (int i = 0; i < listaPartite.size(); i++) {
                    // The live count includes only entries with state 10 whose statusCode is live,
                    // so extra entries built with codes 1 to 4 are counted only if they carry
                    // state 10.
                    if (listaPartite.get(i).state == 10 && Match.isLiveState(listaPartite.get(i).statusCode))
                        numLive++;
                    // If a non-live entry has a null date, compareTo throws, and the catch below
                    // logs it without calling showFixtures.
                    if (fragment.todayPosition < 0 && (Match.isLiveState(listaPartite.get(i).statusCode) || listaPartite.get(i).date.compareTo(ora) >= 0)) {
                        fragment.todayPosition = i;
                    }
                }
                // With no live or upcoming entry the last index is used; for an empty list this
                // gives -1, and firstVisiblePosition then copies that -1.
                if (fragment.todayPosition < 0 || fragment.todayPosition >= listaPartite.size())
                    fragment.todayPosition = listaPartite.size() - 1;
                if (fragment.firstVisiblePosition < 0 || fragment.firstVisiblePosition >= listaPartite.size())
                    fragment.firstVisiblePosition = fragment.todayPosition;
                // Cancellation is checked once more right before the list is handed over.
                if (isCancelled()) return;
                fragment.showFixtures(listaPartite, numLive);
            } catch (Exception ex) {
                Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + ex.getMessage());
            }
        }
    }

    @Override
    protected void onPreExecute() {
        Log.d("ASYNC", "onPreExecute");
    }

    @Override
    protected List<Match> doInBackground(String[] params) {

        Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + params[0]);

        String url = params[0];
        String fileName = params[1];
        List<Match> listaPartite = new ArrayList<Match>();
        if (url.isEmpty()) return listaPartite;
        try {
            listaPartite = fetchMatches(url);
            // A fresh download overwrites the file. A null download (304, timeout, I/O or parse
            // failure) reloads the file instead, and with no file name a null result becomes an
            // empty list below.
            if (fileName != null) {
                if (listaPartite != null)
                    saveMatches(listaPartite, fileName);
                else {
                    listaPartite = new ArrayList<Match>();
                    loadMatches(listaPartite, fileName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ASYNC", "doInBackground: " + e.getMessage());
        }
        if (listaPartite == null)
            return new ArrayList<Match>();
        return listaPartite;
    }

    /**
     * Instead of throwing, returns null on a 304, a timeout, a bad URL or an I/O error, which
     * doInBackground takes as the cue to read the cached file.
     */
    private List<Match> fetchMatches(String urlString) {
        List<Match> listaPartite = null;
        HttpURLConnection urlConnection = null;
        try {
            Log.d("TEST", "XmlAsyncTask::parsingJson " + urlString);
            // The current time in milliseconds is appended as a d parameter so each request URL
            // differs; e.g. "x?a=1" becomes "x?a=1&d=" followed by the millis.
            if (urlString.contains("?"))
                urlString += "&d=";
            else
                urlString += "?d=";
            urlString += Calendar.getInstance().getTimeInMillis();
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(15000);
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
            // If-None-Match is sent only when a non-empty ETag is stored. getResponseCode performs
            // the request here, so a 304 returns before the stored ETag is touched.
            if (LeagueApiConfig.fixturesEtag != null && !LeagueApiConfig.fixturesEtag.isEmpty()) {
                urlConnection.setRequestProperty("If-None-Match", LeagueApiConfig.fixturesEtag);
                int ris = urlConnection.getResponseCode();
                if (ris == HttpURLConnection.HTTP_NOT_MODIFIED)
                    return null;
            }
            // The ETag is stored before the body is read and cleared again if parsing fails, so a
            // body that was never saved is not answered with 304 later.
            LeagueApiConfig.fixturesEtag = urlConnection.getHeaderField("ETag");
            InputStream in = urlConnection.getInputStream();
            listaPartite = parseStream(in);
            if (listaPartite == null)
                LeagueApiConfig.fixturesEtag = "";
            Log.d("ASYNC", "FINE");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return after a 304.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return listaPartite;
    }

    // salva la lista di partite su file
    synchronized private boolean saveMatches(List<Match> partite, String fileName) {
        Log.d("DEBUG", "XmlAsyncTask::salvaListaLive " + fileName);
        ObjectOutputStream objectOut = null;
        boolean toret = true;
        FileOutputStream fileOut = null;
        try {
            fileOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(partite);
            toret = true;
        } catch (Exception ex) {
            toret = false;
            ex.printStackTrace();
        }
        // Closing the object stream first flushes its buffered bytes into the file stream before
        // that one is closed.
        try {
            if (objectOut != null) {
                objectOut.close();
            }
            if (fileOut != null) {
                fileOut.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return toret;
    }

    /**
     * Decodes the body as UTF-8. Any parse exception is sent to Crashlytics and becomes a null
     * result, and the reader, together with the stream under it, is closed in every case.
     */
    private List<Match> parseStream(InputStream in) throws IOException {
        List<Match> partite = null;
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            partite = parseMatches(reader);
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            reader.close();
        }
        return partite;
    }

    /**
     * The reader must sit on the object value right after its key; only name and id are read and
     * all other keys are skipped.
     */
    private Team parseTeam(JsonReader nodo) throws IOException {
        Team toret = new Team();
        nodo.beginObject();
        while (nodo.hasNext()) {
            String chiave = nodo.nextName();
            if (chiave.equals("name")) {
                toret.name = nodo.nextString();
            } else if (chiave.equals("id")) {
                toret.id = nodo.nextString();
            } else {
                nodo.skipValue();
            }
        }
        nodo.endObject();
        return toret;
    }

    // lettura lista da file
    synchronized private void loadMatches(List<Match> listaPartite, String fileName) {
        Log.d("DEBUG", "XmlAsyncTask::caricaListaLive " + fileName);
        if (listaPartite != null) listaPartite.clear();
        ObjectInputStream objectIn = null;
        FileInputStream fileIn = null;
        try {
            fileIn = context.openFileInput(fileName);
            objectIn = new ObjectInputStream(fileIn);
            // The cast relies on the file having been written by saveMatches; an object that is
            // not a List throws ClassCastException, which the general catch turns into an empty
            // list.
            listaPartite.addAll((List<Match>) objectIn.readObject());
        } catch (FileNotFoundException e) {
            if (listaPartite != null) listaPartite.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (listaPartite != null) listaPartite.clear();
        }
        try {
            if (objectIn != null) {
                objectIn.close();
            }
            if (fileIn != null) {
                fileIn.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
