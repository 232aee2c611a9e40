/*
 * Runs the match detail fetch as two steps on the background thread. doInBackground calls
 * fetchMatchJson with mode 1 for the match URL and, when a second URL is given, with mode 2 for
 * the station list. Both calls go through parseStream, which picks parseMatch or parseTvStations.
 * The station list is stored on the match as lineup, so it is fetched only when the match itself
 * was parsed. Each nested reader must consume exactly one JSON value so that the enclosing object
 * loop stays aligned on the next key. Every failure, checked or unchecked, is printed and ends as
 * a null result.
 */
package com.cyrevex.dettaglio;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.cyrevex.classifica.Team;
import com.cyrevex.data.DetailedMatch;
import com.cyrevex.data.IdList;
import com.cyrevex.data.MatchEvent;
import com.cyrevex.data.MatchStats;
import com.cyrevex.utils.DateHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Fetches a match detail document and, optionally, its TV stations, parses both on a background
 * thread and hands the result to the fragment on the UI thread.
 */
public class MatchDetailTask extends AsyncTask<String, Void, DetailedMatch> {

    /**
     * Set once in the constructor and checked for null before use, since the fragment may pass
     * none.
     */
    private MatchOverviewFragment listener;

    public MatchDetailTask(MatchOverviewFragment listener, boolean isHome, String TAG) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        Log.d("TEST", "AsyncTaskDettaglioLive:onPreExecute");
    }

    @Override
    protected void onPostExecute(DetailedMatch match) {
        Log.d("TEST", "AsyncTaskDettaglioLive:onPostExecute");

        // Returns without touching the fragment once the task has been cancelled, so a stale
        // result is never shown.
        if (isCancelled()) return;

        // A null match is only logged and is still passed to showDetails, so the fragment has to
        // accept null.
        if (match==null) {
            Log.e("ASYNC", "AsyncTaskDettaglioLive:onPostExecute - partita null");
        }

        if (this.listener != null) {
            // Any exception from showDetails is caught and logged, so it cannot propagate out of
            // the UI thread callback.
            try {
                if (isCancelled()) return;
                this.listener.showDetails(match);
            }
            catch (Exception ex) {
                Log.e("TEST","AsyncTaskDettaglioLive:onPostExecute(): "+ex.getMessage());
            }
        }
    }

    @Override
    protected DetailedMatch doInBackground(String... strings) {
        // strings[0] is the match URL and must be present; strings[1], the station list URL, may
        // be absent or null.
        Log.d("TEST","AsyncTaskDettaglioLive::doInBackground: "+strings[0]);
        if (strings.length>1 && strings[1]!=null)
            Log.d("TEST","AsyncTaskDettaglioLive::doInBackground: "+strings[1]);

        DetailedMatch result = null;
        try {
            // Mode 1 always yields a DetailedMatch or null, so the cast holds. Unchecked parse
            // errors, such as a non-numeric event type, escape fetchMatchJson and are caught here,
            // leaving result null.
            result = (DetailedMatch) fetchMatchJson(strings[0],1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // A failure in this second fetch is caught separately, so a bad station list never
            // discards a match that parsed.
            if (strings.length>1 && strings[1]!=null) {
                if (result!=null)
                    result.lineup = (IdList) fetchMatchJson(strings[1],2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Dato un url, si occupa di collegarsi e di effettuare il parsing
     * @param urlString Url da cui ottenere il documento Json da parsare
     * @param mode Specifica i dati che si vogliono ottenere. 1='dati partita', 2='lista dei valori tvs'
     * @return Oggetto con le informazioni del Json parsato. Può essere null
     */
    private Object fetchMatchJson(String urlString, int mode) {
        Log.d("TEST","AsyncTaskDettaglioLive::parsingJson "+urlString);
        HttpURLConnection urlConnection = null;
        Object result = null;
        try {
            // Appends a d parameter holding the current epoch milliseconds so that each request
            // URL differs, using & when a query already exists: "x?id=7" becomes
            // "x?id=7&d=123456".
            if (urlString.contains("?"))
                urlString += "&d=";
            else
                urlString += "?d=";
            urlString += Calendar.getInstance().getTimeInMillis();
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Ten seconds to connect and fifteen between reads; hitting either limit throws
            // SocketTimeoutException and the method returns null.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(15000);
            urlConnection.setRequestProperty("User-Agent","Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     " +
                    "rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");

            // getInputStream sends the request and throws IOException on an HTTP error status,
            // which ends here as a null result.
            result = parseStream(urlConnection.getInputStream(), mode);
            Log.d("ASYNC", "xxx FINISHED");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // disconnect runs on every path, including unchecked parse errors, which still
            // propagate to doInBackground after the connection is released.
            if (urlConnection!=null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * The body is decoded as UTF-8; closing the JsonReader in finally also closes the wrapped
     * connection stream, even when parsing throws.
     */
    private Object parseStream(InputStream stream, int mode) throws IOException {
        JsonReader jReader = new JsonReader(new InputStreamReader(stream, "UTF-8"));
        try {
            if (mode == 1)
                return parseMatch(jReader);
            if (mode == 2)
                return parseTvStations(jReader);
            // A mode other than 1 or 2 returns null without reading the body.
            return null;
        }
        finally{
            jReader.close();
        }
    }

    /**
     * Scores, penalties and minutes are gathered into locals and formatted only after the object
     * is closed, because the keys may arrive in any order.
     */
    private DetailedMatch parseMatch(JsonReader jReader) throws IOException {
        String startDate="", startTime="";
        int homeScore=0, awayScore=0, homePen=0, awayPen=0;
        int minutes=0, injuryMins=0, extraMins=0;
        DetailedMatch result = new DetailedMatch();

        jReader.beginObject();
        // Events are parsed only if the ht team object came earlier in this object, because each
        // event's tid is compared with the home team id; otherwise the events array is skipped and
        // events keeps its default.
        while (jReader.hasNext()) {
            String name = jReader.nextName();
            // JsonReader.nextString also accepts number tokens, and nextInt accepts numeric
            // strings, so these fields tolerate either JSON type. nextInt still throws on null or
            // on non-integer text.
            if (name.equals("id"))
                result.score = jReader.nextString();
            else if (name.equals("stdt"))
                startDate = jReader.nextString();
            else if (name.equals("sttm"))
                startTime = jReader.nextString();
            else if (name.equals("ref"))
                jReader.nextString();
            else if (name.equals("vnu"))
                readStringField(jReader, "name");
            else if (name.equals("wth"))
                result.stats = parseWeather(jReader);
            else if (name.equals("rnd"))
                result.statusText = jReader.nextString();
            else if (name.equals("stg")) {
                result.homeTeam = jReader.nextString();
                // A stage named "regular season", in any letter case, is replaced by an empty
                // string.
                if (result.homeTeam.toLowerCase().equals("regular season"))
                    result.homeTeam = "";
            }
            else if (name.equals("sts"))
                result.setStatusFromText(jReader.nextString());
            else if (name.equals("ht"))
                result.homeStanding = parseTeam(jReader);
            else if (name.equals("at"))
                result.awayStanding = parseTeam(jReader);
            else if (name.equals("hsc"))
                homeScore = jReader.nextInt();
            else if (name.equals("hscp"))
                homePen = jReader.nextInt();
            else if (name.equals("asc"))
                awayScore = jReader.nextInt();
            else if (name.equals("ascp"))
                awayPen = jReader.nextInt();
            else if (name.equals("hts"))
                result.round = jReader.nextString();
            else if (name.equals("agg"))
                result.referee = jReader.nextString();
            else if (name.equals("fts"))
                jReader.nextString();
            else if (name.equals("ets"))
                result.venueCity = jReader.nextString();
            else if (name.equals("mnt"))
                minutes = jReader.nextInt();
            else if (name.equals("it"))
                injuryMins = jReader.nextInt();
            else if (name.equals("et"))
                extraMins = jReader.nextInt();
            else if (name.equals("spt"))
                result.awayId = jReader.nextString();
            else if (name.equals("events"))
                if (result.homeStanding != null)
                    result.events = parseEvents(jReader, result.homeStanding.id);
                else
                    jReader.skipValue();
            else
                jReader.skipValue();
        }
        jReader.endObject();


        // Squadra di casa (without the shootout goals, which go to time below)
        result.awayLogoUrl = ""+homeScore;

        // Squadra in trasferta
        result.league = ""+awayScore;

        // Rigori
        result.time = homePen+"-"+awayPen;

        // Ultimi minuti giocati
        if (minutes>45 || result.statusCode==2)
            result.hasStarted = true;
        // hasStarted was set just above when more than 45 minutes are played or statusCode, as set
        // from sts, is 2. Extra minutes are then added before formatting.
        if (extraMins > 0)
            minutes += extraMins;
        String sMinutes = ""+minutes;
        // Injury time is appended only when the adjusted minute lands exactly on 45, 90, 105 or
        // 120. For example, mnt 90 with it 3 gives "90+3", while mnt 88 with it 3 gives "88".
        if (injuryMins > 0)
            if (minutes==45 || minutes==90 || minutes==105 || minutes==120)
                sMinutes += "+"+injuryMins;
        result.homeLogoUrl = sMinutes;

        // Data e ora di inizio
        result.date = DateHelper.parseDate(startDate+" "+startTime);

        // Per questi stati il punteggio non viene mostrato
        if (result.statusCode==0 || result.statusCode==5 || result.statusCode==9 || result.statusCode==10)
        {
            // For these status codes both score strings are blanked, while the penalty string
            // built above is kept.
            result.awayLogoUrl = "";
            result.league = "";
        }

        return result;
    }

    /**
     * Expects a top-level array of objects. Entries with no or an empty tvs are dropped and
     * duplicates are kept, so [{"tvs":"a"},{},{"tvs":"a"}] gives [a, a].
     */
    private IdList parseTvStations(JsonReader jReader) throws IOException {
        IdList result = new IdList();

        jReader.beginArray();
        while (jReader.hasNext()) {
            String tvsId = readTvs(jReader);
            if (tvsId != null && !tvsId.isEmpty())
                result.ids.add(tvsId);
        }
        jReader.endArray();

        return result;
    }

    /**
     * Returns an empty string when the object has no tvs key; if the key repeats, the last value
     * wins.
     */
    private String readTvs(JsonReader jReader) throws IOException {
        String result="";

        jReader.beginObject();
        while(jReader.hasNext()) {
            String name = jReader.nextName();
            if (name.equals("tvs"))
                result = jReader.nextString();
            else
                jReader.skipValue();
        }
        jReader.endObject();
        return result;
    }

    /**
     * Any failure returns null for the whole weather block instead of aborting the match parse;
     * the rest of the block is skipped, so the reader goes on after it.
     */
    private MatchStats parseWeather(JsonReader jReader) throws IOException {
        MatchStats result = null;
        try {
            // result stays null until beginObject succeeds, which is how the catch tells a
            // non-object value, such as a null or string wth, from a failure inside the object.
            jReader.beginObject();
            result = new MatchStats();

            while (jReader.hasNext()) {
                String name = jReader.nextName();
                if (name.equals("code"))
                    jReader.nextString();
                else if (name.equals("type"))
                    result.type = jReader.nextString();
                else if (name.equals("icon"))
                    result.iconUrl = jReader.nextString();
                else if (name.equals("cds"))
                    result.description = jReader.nextString();
                else if (name.equals("hum"))
                    result.humidity = jReader.nextString();
                else if (name.equals("temp")) {
                    // Each of t and w holds two entries, either of which may be null when its key
                    // is absent, comes out of order or holds no string.
                    String[] t = readFields(jReader, new String[]{"temp", "unit"});
                    if (t != null) {
                        result.temperature = t[0];
                        result.temperatureUnit = t[1];
                    }
                }
                else if (name.equals("wind")) {
                    // Read in the same ordered way as temp, so spd must precede deg for both to be
                    // filled.
                    String[] w = readFields(jReader, new String[]{"spd", "deg"});
                    if (w != null) {
                        result.windSpeed = w[0];
                        result.windDegrees = w[1];
                    }
                }
                else
                    jReader.skipValue();
            }
            jReader.endObject();

        } catch (Exception ex) {
            // The value that failed is still unread: it and the rest of the block are skipped.
            if (result == null)
                jReader.skipValue();
            else {
                while (jReader.hasNext())
                    jReader.skipValue();
                jReader.endObject();
            }
            return null;
        }
        return result;
    }

    /**
     * Events with a negative type are dropped; an event with no type keeps order 100 and is kept.
     */
    private ArrayList<MatchEvent> parseEvents(JsonReader jReader, String homeTeamId) throws IOException {
        ArrayList<MatchEvent> result = new ArrayList<>();

        jReader.beginArray();
        while (jReader.hasNext()) {
            MatchEvent event = parseEvent(jReader, homeTeamId);
            if (event.order >=0)
                result.add(event);
        }
        jReader.endArray();

        return result;
    }

    private MatchEvent parseEvent(JsonReader jReader, String homeTeamId) throws IOException {
        // order defaults to 100 when type is absent. A type that Integer.parseInt cannot read
        // throws NumberFormatException, which aborts the whole match parse.
        int order=100;
        int min=0, emin=0;
        String pNam="", pId="", oNam="";
        String linkUrl="", score="";
        String det="";
        int team=0;

        jReader.beginObject();
        // pid and pinid both write pId, pna and pinna both write pNam, and apna and pouna both
        // write oNam, so when both keys of a pair appear the later one wins.
        while (jReader.hasNext()) {
            String name = jReader.nextName();
            if (name.equals("type"))
                order = Integer.parseInt(jReader.nextString());
            else if (name.equals("min"))
                min = jReader.nextInt();
            else if (name.equals("emin"))
                emin = jReader.nextInt();
            else if (name.equals("pna"))
                pNam = jReader.nextString();
            else if (name.equals("pid"))
                pId = jReader.nextString();
            else if (name.equals("pinid"))
                pId = jReader.nextString();
            else if (name.equals("apna"))
                oNam = jReader.nextString();
            else if (name.equals("pinna"))
                pNam = jReader.nextString();
            else if (name.equals("pouna"))
                oNam = jReader.nextString();
            else if (name.equals("vurl"))
                linkUrl = jReader.nextString();
            else if (name.equals("psco"))
                score = jReader.nextString();
            else if (name.equals("tid")) {
                String sTeamId = jReader.nextString();
                // A missing tid leaves team at 0; any tid that differs from the home id, known or
                // not, gives 2.
                if (sTeamId.equals(homeTeamId))
                    team = 1;
                else
                    team = 2;
            }
            else if (name.equals("nrsho"))
                det = jReader.nextString();
            else
                jReader.skipValue();
        }
        jReader.endObject();

        // For example, min 45 with emin 2 gives "45'" followed by a new line and "+2", while min
        // 30 with emin 2 gives just "30'".
        String formattedMinute = ""+min+"'";
        if (emin > 0)
            if (min==45 || min==90 || min==105 || min==120)
                formattedMinute += "\n+"+emin;

        MatchEvent newEvent = new MatchEvent(order, formattedMinute, pNam, pId, oNam, team, linkUrl, score);
        // side receives the raw integer minute, not the formatted text.
        newEvent.side = min;
        newEvent.eventType = det;
        return  newEvent;
    }

    /**
     * Only id and name are kept; the coach object is read through to keep the reader aligned.
     */
    private Team parseTeam(JsonReader jReader) throws IOException {
        Team result = new Team();

        jReader.beginObject();
        while (jReader.hasNext()) {
            String name = jReader.nextName();
            if (name.equals("id"))
                result.id = jReader.nextString();
            else if (name.equals("name"))
                result.name = jReader.nextString();
            else if (name.equals("coach"))
                readStringField(jReader, "name");
            else
                jReader.skipValue();
        }
        jReader.endObject();

        return result;
    }

    /**
     * Fields are matched only in the order given: a name is taken only if it is the next expected
     * one and holds a string or a number, e.g. {"deg","spd"} for names {"spd","deg"} fills only
     * index 0; any other value is skipped.
     */
    private String[] readFields(JsonReader jReader, String[] names) throws IOException {
        String[] result = new String[names.length];
        int index=0;

        jReader.beginObject();
        while (jReader.hasNext()) {
            String name = jReader.nextName();
            // peek guards nextString: a null, object or array under the expected name is skipped
            // without advancing index, so later names cannot match either.
            // {"temp":null,"unit":"C"} leaves both entries null.
            if (index < names.length && name.equals(names[index]) && (jReader.peek() == JsonToken.STRING || jReader.peek() == JsonToken.NUMBER)) {
                result[index] = jReader.nextString();
                index++;
            }
            else
                jReader.skipValue();
        }
        jReader.endObject();

        return result;
    }

    /**
     * Returns the last value under field, or an empty string when the key is absent; other keys
     * are skipped.
     */
    private String readStringField(JsonReader jReader, String field) throws IOException {
        String result = "";

        jReader.beginObject();
        while (jReader.hasNext()) {
            String name = jReader.nextName();
            if (name.equals(field))
                result = jReader.nextString();
            else
                jReader.skipValue();
        }
        jReader.endObject();

        return result;
    }

}
