/*
 * Downloads a match's lineup JSON in the background and hands it to a MatchLineupFragment on the
 * UI thread. doInBackground passes the URL to fetchJson, which opens the HTTP connection and
 * streams the body through parseStream, parseMatch, parseLineup and parsePlayer into one
 * SectionPair. The left side holds the home team and the right side the away team. Players are
 * sorted by comparing each player's team id with homeId and awayId, which the constructor sets
 * before execute runs. Any failure leaves the result null, and onPostExecute then only logs.
 */
package com.cyrevex.dettaglio;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.cyrevex.data.PlayerEntry;
import com.cyrevex.data.SectionPair;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;

/**
 * Run with execute(url); only the first argument is read, and it must be present because url[0] is
 * read outside the try.
 */
public class LineupFetchTask extends AsyncTask<String, Void, SectionPair> {

    /**
     * Receives the parsed lineups; when null, the finished result is dropped.
     */
    private MatchLineupFragment listener;
    /**
     * Team ids used to route players by their "tid" value; a player matching neither id is
     * discarded, and if both ids are equal the home side wins because it is tested first.
     */
    private int homeId = 0;
    private int awayId = 0;

    /**
     * homeId and awayId must be decimal integers, or parseInt throws here on the caller's thread.
     * usePostRequest and postData are accepted but not used.
     */
    public LineupFetchTask(MatchLineupFragment listener, boolean usePostRequest, String postData, String homeId, String awayId) {
        this.listener = listener;
        this.homeId = Integer.parseInt(homeId);
        this.awayId = Integer.parseInt(awayId);
    }


    @Override
    protected synchronized void onPostExecute(SectionPair formazioni) {
        Log.d("TEST", "AsyncTaskDettaglioFormazioni:onPostExecute");
        if (isCancelled())
            return;
        // Null reaches here on any timeout, HTTP, I/O or parse failure, because doInBackground and
        // fetchJson swallow those exceptions.
        if (formazioni == null) {
            Log.e("ASYNC", "onPostExecute - partita null");
            return;
        }
        if (listener != null) {
            try {
                if (isCancelled())
                    return;
                listener.showLineups(formazioni);
            } catch (Exception e) {
                Log.e("TEST", "AsyncTaskDettaglioFormazioni:onPostExecute(): " + e.getMessage());
            }
        }
    }

    @Override
    protected void onPreExecute() {
        Log.d("TEST", "AsyncTaskDettaglioFormazioni:onPreExecute");
    }

    @Override
    protected SectionPair doInBackground(String... url) {
        Log.d("TEST", "AsyncTaskDettaglioFormazioni:doInBackground: " + url[0]);
        SectionPair formazioni = null;
        try {
            formazioni = fetchJson(url[0]);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return formazioni;
    }

    private SectionPair fetchJson(String jsonFile) {
        Log.d("TEST", "AsyncTaskDettaglioFormazioni:parsingJson " + jsonFile);
        SectionPair pair = null;
        HttpURLConnection conn = null;
        try {
            // timestamp parameter to bypass caches
            if (jsonFile.contains("?")) {
                jsonFile += "&d=";
            } else {
                jsonFile += "?d=";
            }
            jsonFile += Calendar.getInstance().getTimeInMillis();

            URL url = new URL(jsonFile);
            conn = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds: 10 s to connect and 15 s between reads; exceeding
            // either throws SocketTimeoutException, which is caught below and leaves pair null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");

            // An HTTP error status makes getInputStream throw an IOException, so error bodies are
            // never parsed.
            pair = parseStream(conn.getInputStream());
            Log.d("ASYNC", "xxx FINISHED");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after parseStream has already closed the reader and its stream, and also on
            // every failure path.
            if (conn != null)
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        return pair;
    }

    private SectionPair parseStream(InputStream stream) throws IOException {
        // The body is decoded as UTF-8; closing the JsonReader in the finally also closes the
        // underlying stream.
        JsonReader reader = new JsonReader(new InputStreamReader(stream, "UTF-8"));
        try {
            return parseMatch(reader);
        } finally {
            reader.close();
        }

    }

    private SectionPair parseMatch(JsonReader reader) throws IOException {
        // Top-level keys may appear in any order, and each one fills its part of the pair as it is
        // met. A missing key leaves that part as SectionPair's default.
        SectionPair section = new SectionPair();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("lineup")) {
                section = parseLineup(reader, section);
            } else if (name.equals("fmt")) {
                // The subtitles come from an object like {"home":"4-4-2","away":"3-5-2"}; a key
                // that is missing or out of order leaves that subtitle null.
                String[] fmts = parseStrings(reader, new String[]{"home", "away"});
                if (fmts != null) {
                    section.left.subtitle = fmts[0];
                    section.right.subtitle = fmts[1];
                }
            } else if (name.equals("htc")) {
                section.left.title = reader.nextString();
            } else if (name.equals("atc")) {
                section.right.title = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return section;
    }

    private SectionPair parseLineup(JsonReader reader, SectionPair section) throws IOException {
        // The value is an array of player objects, and each one is fully parsed before it is
        // routed.
        reader.beginArray();
        while (reader.hasNext()) {
            PlayerEntry p = parsePlayer(reader);
            // Example: with homeId 12 and awayId 7, tid 12 goes left, tid 7 goes right and tid 3
            // is dropped.
            if (p.teamId == homeId) {
                section.left.entries.add(p);
            } else if (p.teamId == awayId) {
                section.right.entries.add(p);
            }

        }
        reader.endArray();

        return section;
    }

    private PlayerEntry parsePlayer(JsonReader reader) throws IOException {
        PlayerEntry player = new PlayerEntry();

        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("tid")) {
                // nextInt also accepts a numeric string and throws NumberFormatException for a
                // non-integer, which ends the whole parse.
                player.teamId = reader.nextInt();
            } else if (name.equals("pid")) {
                // The value is read and dropped; it still has to be consumed so the reader moves
                // on to the next name.
                reader.nextString();
            } else if (name.equals("pna")) {
                player.name = reader.nextString();
            } else if (name.equals("shn")) {
                player.shirtNumber = reader.nextString();
            } else if (name.equals("ass")) {
                player.assists = reader.nextInt();
            } else if (name.equals("fcom")) {
                player.foulsCommitted = reader.nextInt();
            } else if (name.equals("fdra")) {
                player.foulsDrawn = reader.nextInt();
            } else if (name.equals("offs")) {
                // The value is read and dropped, like "pid" above.
                reader.nextInt();
            } else if (name.equals("mpen")) {
                player.missedPenalties = reader.nextInt();
            } else if (name.equals("spen")) {
                player.savedPenalties = reader.nextInt();
            } else if (name.equals("svs")) {
                player.saves = reader.nextInt();
            } else if (name.equals("shoftg")) {
                player.shotsOffTarget = reader.nextInt();
            } else if (name.equals("shontg")) {
                player.shotsOnTarget = reader.nextInt();
            } else if (name.equals("goals")) {
                player.goals = reader.nextInt();
            } else if (name.equals("goalsc")) {
                player.goalsConceded = reader.nextInt();
            } else if (name.equals("ycd")) {
                player.yellowCards = reader.nextInt();
            } else if (name.equals("rcd")) {
                player.redCards = reader.nextInt();
            } else if (name.equals("posx")) {
                player.role = reader.nextInt();
            } else if (name.equals("type")) {
                player.positionGroup = reader.nextInt();
            } else if (name.equals("cro")) {
                player.crosses = reader.nextInt();
            } else if (name.equals("croa")) {
                player.crossesAccurate = reader.nextInt();
            } else if (name.equals("pas")) {
                player.passes = reader.nextInt();
            } else if (name.equals("pasa")) {
                player.passesAccurate = reader.nextInt();
            } else if (name.equals("thr")) {
                player.throughBalls = reader.nextInt();
            } else if (name.equals("tck")) {
                player.tackles = reader.nextInt();
            } else if (name.equals("bck")) {
                player.blocks = reader.nextInt();
            } else if (name.equals("cle")) {
                player.clearances = reader.nextInt();
            } else if (name.equals("int")) {
                player.interceptions = reader.nextInt();
            } else if (name.equals("mpla")) {
                player.minutesPlayed = reader.nextInt();
            } else if (name.equals("sub")) {
                player.substitutions = reader.nextInt();
            } else {
                // skipValue consumes an unknown key's whole value, including nested objects or
                // arrays, so new fields in the feed do not break parsing.
                reader.skipValue();
            }
        }

        reader.endObject();
        return player;
    }

    /**
     * Fills result[i] only when the keys arrive in the same order as names. Example: names
     * {"home","away"} with {"away":"B","home":"A"} skips "away" because it does not match
     * names[0], then stores "A" in result[0] and leaves result[1] null.
     */
    private String[] parseStrings(JsonReader reader, String[] names) throws IOException {
        int i = 0;
        String[] result = new String[names.length];
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // The bound check on i stops extra keys after every name has matched from indexing
            // past the array.
            if (i < names.length && name.equals(names[i])) {
                result[i] = reader.nextString();
                i++;
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return result;
    }
}
