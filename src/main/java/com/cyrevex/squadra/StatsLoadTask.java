/*
 * Fetches one squad's season statistics as JSON from the URL passed as the first execute parameter
 * and delivers a TeamStats to TeamStatsFragment.showStats on the UI thread. doInBackground calls
 * fetchStats, which builds a time-stamped URL, opens the HTTP connection and passes its stream to
 * parseStream. parseStream wraps that stream in a UTF-8 JsonReader for parseStats. parseStats
 * fills TeamStats field by field and uses readStringFields for each total/home/away group. Any
 * failure is logged and yields null rather than a partly filled object.
 */
package com.cyrevex.squadra;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;

/**
 * Loads one squad's season statistics from a JSON URL off the main thread and passes them to
 * TeamStatsFragment.
 */
public class StatsLoadTask extends AsyncTask<String, Void, TeamStats> {

    /**
     * Read only in onPostExecute; when it is null, the result is discarded.
     */
    private TeamStatsFragment listener = null;

    public StatsLoadTask(TeamStatsFragment fragment, boolean isInternalStorage, String keyFile) {
        listener = fragment;
    }

    /**
     * Runs on the UI thread; a cancelled task delivers nothing, and an exception thrown by
     * showStats is logged, not rethrown.
     */
    @Override
    protected void onPostExecute(TeamStats result) {
        Log.d("ASYNC", "onPostExecute");

        if (isCancelled()) {
            return;
        }

        if (listener != null) {
            try {
                if (isCancelled()) {
                    return;
                }
                // The result is null after any network, parse or runtime failure, so showStats
                // must handle null.
                listener.showStats(result);
            } catch (Exception e) {
                Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + e.getMessage());
            }
        }
    }

    @Override
    protected void onPreExecute() {
        Log.d("ASYNC", "onPreExecute");
    }

    @Override
    protected TeamStats doInBackground(String... params) {
        // Reading params[0] here, outside the try, means an empty parameter array throws
        // ArrayIndexOutOfBoundsException instead of returning null.
        Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + params[0]);

        String idJson = params[0];

        // Stays null when fetchStats throws a runtime exception, such as a JsonReader
        // IllegalStateException on an unexpected token type; I/O failures are already turned into
        // null inside fetchStats.
        TeamStats stats = null;
        try {
            stats = fetchStats(idJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stats;
    }

    private TeamStats fetchStats(String idJson) {
        Log.d("TEST", "XmlAsyncTask::parsingJson " + idJson);
        TeamStats stats = null;

        HttpURLConnection urlConnection = null;
        try {
            String realUrl = idJson;
            // d carries the current time in milliseconds: "s.json" becomes "s.json?d=" plus that
            // count, while a URL that already has a query, such as "s.json?t=4", gets "&d="
            // instead, so every request URL differs.
            if (idJson.contains("?")) {
                realUrl += "&d=";
            } else {
                realUrl += "?d="; // d = data della query
            }
            Calendar cal = Calendar.getInstance();
            final long alreadyToday = cal.getTimeInMillis();
            realUrl += alreadyToday;
            URL urlAddress = new URL(realUrl);
            urlConnection = (HttpURLConnection) urlAddress.openConnection();
            // 10 s to connect and 15 s per read; a timeout raises SocketTimeoutException, caught
            // below with stats left null.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(15000);
            final String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB; " +
                    "    rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)";
            urlConnection.setRequestProperty("User-Agent", userAgent);
            // getInputStream sends the request, and an HTTP error status surfaces here as an
            // IOException, handled by the same catch and leaving stats null.
            InputStream in = urlConnection.getInputStream();
            stats = parseStream(in);
            Log.e("ASYNC", "xxx FINE");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after success or any failure, including runtime exceptions that continue on to
            // doInBackground.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return stats;
    }

    /**
     * The reader, and with it the underlying stream, is closed whether parseStats returns or
     * throws.
     */
    private TeamStats parseStream(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return parseStats(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Reads every object in the "stats" array into one TeamStats. If the array has several
     * objects, fields from later ones overwrite earlier ones, and scorer entries from all of them
     * accumulate in topStats.
     */
    private TeamStats parseStats(JsonReader reader) throws IOException {
        // Created up front, so a top-level object with no "stats" key, or with an empty array,
        // still returns a TeamStats whose fields are untouched.
        TeamStats stats = new TeamStats();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("stats")) {
                reader.beginArray();
                while (reader.hasNext()) { // stats
                    reader.beginObject();
                    while (reader.hasNext()) {
                        name = reader.nextName();
                        // tid and sid are consumed with nextString and discarded, so they never
                        // reach the result.
                        if (name.equals("tid")) {
                            reader.nextString();
                        } else if (name.equals("sid")) {
                            reader.nextString();
                        } else if (name.equals("w")) {
                            // Each grouped key maps its t, h and a values to the Total, Home and
                            // Away fields in that order; for example {"t":"12","h":"7","a":"5"}
                            // sets winsTotal to 12, winsHome to 7 and winsAway to 5. A key absent
                            // from the object leaves null in the array, and that null overwrites
                            // the field.
                            String[] wins = readStringFields(reader, new String[] { "t", "h", "a" });
                            if (wins != null) {
                                stats.winsTotal = wins[0];
                                stats.winsHome = wins[1];
                                stats.winsAway = wins[2];
                            }
                        } else if (name.equals("d")) {
                            String[] draws = readStringFields(reader, new String[] { "t", "h", "a" });
                            if (draws != null) {
                                stats.drawsTotal = draws[0];
                                stats.drawsHome = draws[1];
                                stats.drawsAway = draws[2];
                            }
                        } else if (name.equals("l")) {
                            String[] loss = readStringFields(reader, new String[] { "t", "h", "a" });
                            if (loss != null) {
                                stats.lossesTotal = loss[0];
                                stats.lossesHome = loss[1];
                                stats.lossesAway = loss[2];
                            }
                        } else if (name.equals("gf")) {
                            String[] goalScored = readStringFields(reader, new String[] { "t", "h", "a" });
                            if (goalScored != null) {
                                stats.goalsForTotal = goalScored[0];
                                stats.goalsForHome = goalScored[1];
                                stats.goalsForAway = goalScored[2];
                            }
                        } else if (name.equals("ga")) {
                            String[] goalAgainst = readStringFields(reader, new String[] { "t", "h", "a" });
                            if (goalAgainst != null) {
                                stats.goalsAgainstTotal = goalAgainst[0];
                                stats.goalsAgainstHome = goalAgainst[1];
                                stats.goalsAgainstAway = goalAgainst[2];
                            }
                        } else if (name.equals("cs")) {
                            String[] cleanSheets = readStringFields(reader, new String[] { "t", "h", "a" });
                            if (cleanSheets != null) {
                                stats.cleanSheetsTotal = cleanSheets[0];
                                stats.cleanSheetsHome = cleanSheets[1];
                                stats.cleanSheetsAway = cleanSheets[2];
                            }
                        } else if (name.equals("gpgs")) {
                            String[] goalsPerGameScored = readStringFields(reader, new String[] { "t", "h", "a" });
                            if (goalsPerGameScored != null) {
                                stats.goalsPerGameScoredTotal = goalsPerGameScored[0];
                                stats.goalsPerGameScoredHome = goalsPerGameScored[1];
                                stats.goalsPerGameScoredAway = goalsPerGameScored[2];
                            }
                        } else if (name.equals("gpgc")) {
                            String[] goalsPerGameConceded = readStringFields(reader, new String[] { "t", "h", "a" });
                            if (goalsPerGameConceded != null) {
                                stats.goalsPerGameConcededTotal = goalsPerGameConceded[0];
                                stats.goalsPerGameConcededHome = goalsPerGameConceded[1];
                                stats.goalsPerGameConcededAway = goalsPerGameConceded[2];
                            }
                        } else if (name.equals("fgs")) {
                            String[] firstGoalScored = readStringFields(reader, new String[] { "t", "h", "a" });
                            if (firstGoalScored != null) {
                                stats.firstGoalScoredTotal = firstGoalScored[0];
                                stats.firstGoalScoredHome = firstGoalScored[1];
                                stats.firstGoalScoredAway = firstGoalScored[2];
                            }
                        } else if (name.equals("fgc")) {
                            String[] firstGoalConceded = readStringFields(reader, new String[] { "t", "h", "a" });
                            if (firstGoalConceded != null) {
                                stats.firstGoalConcededTotal = firstGoalConceded[0];
                                stats.firstGoalConcededHome = firstGoalConceded[1];
                                stats.firstGoalConcededAway = firstGoalConceded[2];
                            }
                        } else if (name.equals("fts")) {
                            String[] firstToScore = readStringFields(reader, new String[] { "t", "h", "a" });
                            if (firstToScore != null) {
                                stats.firstToScoreTotal = firstToScore[0];
                                stats.firstToScoreHome = firstToScore[1];
                                stats.firstToScoreAway = firstToScore[2];
                            }
                        } else if (name.equals("sm")) {
                            // Each object of the "sm" array becomes one KeyValue whose key comes
                            // from "c" and value from "p"; "m" is read and dropped, and an entry
                            // is added even when c or p is missing, leaving that half unset.
                            reader.beginArray();
                            while (reader.hasNext()) {
                                reader.beginObject();
                                KeyValue entry = new KeyValue();
                                while (reader.hasNext()) {
                                    name = reader.nextName();
                                    if (name.equals("m")) {
                                        reader.nextString();
                                    } else if (name.equals("c")) {
                                        entry.key = reader.nextString();
                                    } else if (name.equals("p")) {
                                        entry.value = reader.nextString();
                                    } else {
                                        reader.skipValue();
                                    }
                                }
                                reader.endObject();
                                stats.topStats.add(entry);
                            }
                            reader.endArray();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        return stats;
    }

    // reads the given fields of an object in order; other fields are skipped
    private String[] readStringFields(JsonReader reader, String... fieldNames) throws IOException {
        // Every slot starts null; a requested name absent from the object stays null, and the
        // array is returned even when no name matched.
        String[] values = new String[fieldNames.length];
        reader.beginObject();
        int i = 0;
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Matching only moves forward, past any requested name that is missing; once all names
            // are matched, i equals the length, so any further keys are skipped.
            int index = i;
            while (index < fieldNames.length && !name.equals(fieldNames[index])) index++;
            // Example with names t, h, a and the object {"h":"3","t":"5","a":"1"}: h matches index
            // 1 and sets i to 2. t is then searched only from index 2, so it fails and is skipped.
            // a matches index 2, and the result is null, "3", "1". Keys must appear in the
            // requested order for all of them to be read.
            if (index < fieldNames.length) {
                values[index] = reader.nextString();
                i = index + 1;
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return values;
    }

}
