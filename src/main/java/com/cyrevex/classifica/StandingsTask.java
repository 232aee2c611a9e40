/*
 * Downloads league standings as JSON on a background thread and turns them into a list of
 * StandingSection for a StandingsFragment. doInBackground calls fetchJson, which adds a
 * cache-busting parameter to the URL, opens the connection and gives the stream to parseStream.
 * parseGroups walks the "teams" array, parseStandingRow builds one Team per entry, and
 * parseTeamInfo fills in that team's nested name and id. onPostExecute hands the result, which is
 * null or empty when something failed, to the fragment's showStandings on the main thread. The
 * fragment is also used during parsing to look up the localized group label.
 */
package com.cyrevex.classifica;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.cyrevex.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

public class StandingsTask extends AsyncTask<String, Void, ArrayList<StandingSection>> {
    /**
     * The fragment that receives the result and supplies string resources; the task holds a
     * reference to it for its whole life.
     */
    private StandingsFragment listener;

    public StandingsTask(StandingsFragment listener, boolean rtl, String lang) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        Log.d("ASYNC", "onPreExecute");
    }

    @Override
    protected ArrayList<StandingSection> doInBackground(String... params) {
        // params[0] is the standings URL; any further params are ignored.
        Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + params[0]);
        String urlStr = params[0];
        // Starts as an empty list, so an unchecked exception thrown out of fetchJson still returns
        // an empty list. fetchJson itself returns null when a network or I/O error occurs.
        ArrayList<StandingSection> result = new ArrayList<>();
        try {
            result = fetchJson(urlStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When there is exactly one section, its title is set to an empty string; two or more
        // sections keep their group titles.
        if (result != null && result.size() == 1)
            result.get(0).title = "";
        return result;
    }

    private ArrayList<StandingSection> fetchJson(String json) {

        InputStream jsonStream = null;

        HttpURLConnection urlConnection = null;

        ArrayList<StandingSection> result = null;

        try {

            // Adds "&d=" to a URL that already has a query and "?d=" to one that doesn't. For
            // example, a URL ending in "?id=5" becomes "?id=5&d=" followed by the current time in
            // milliseconds.
            if (json.contains("?")) json += "&d=";
            else json += "?d=";

            json += Calendar.getInstance().getTimeInMillis(); //aggiungo il timestamp per forzare il reload dei dati

            Log.d("TEST", "XmlAsyncTask::parsingJson " + json);

            // A malformed URL throws here and ends in the catch below, so result stays null.
            URL jsonUrl = new URL(json);

            urlConnection = (HttpURLConnection) jsonUrl.openConnection();
            urlConnection.setConnectTimeout(10000); //timeout connessione: 10"
            urlConnection.setReadTimeout(15000); //timeout lettura: 15"
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB; " +
                    "    rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
            // getInputStream throws IOException when the connection fails or the server replies
            // with an error status, and those cases also return null.
            jsonStream = urlConnection.getInputStream();

            result = parseStream(jsonStream);

            Log.e("ASYNC", "xxx FINE");

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The connection is disconnected on every path, including parse failures; the stream
            // itself was already closed by parseStream.
            if (urlConnection != null) try {
                urlConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Reads the body as UTF-8. Closing the JsonReader in the finally block also closes the wrapped
     * reader and stream, even when parsing throws.
     */
    private ArrayList<StandingSection> parseStream(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return parseGroups(reader);
        } finally {
            reader.close();
        }
    }

    // Consecutive rows of the "teams" array with the same "grp" form one section
    private ArrayList<StandingSection> parseGroups(JsonReader reader) throws IOException {
        // Example of the grouping: grp values A, A, B, A give three sections, A with two rows, B
        // with one and A with one. Only a change from the row just before starts a new section.
        ArrayList<StandingSection> tables = new ArrayList<StandingSection>();
        String name = "";
        String name2 = "";

        // The response must be a top-level object; every key other than "teams" is skipped along
        // with its whole value.
        reader.beginObject();
        while (reader.hasNext()) {
            name = reader.nextName();
            if (name.equals("teams")) {
                reader.beginArray();
                // run is the section being filled. It stays null until the first row arrives, so
                // an empty teams array adds no section.
                StandingSection run = null;
                while (reader.hasNext()) {
                    Team tm = parseStandingRow(reader);
                    if (run == null) {
                        name2 = tm.group;
                        run = new StandingSection();
                        // Any "Group" in the grp text is replaced by the fragment's localized
                        // string, so the fragment must still be attached when parsing runs.
                        run.title = tm.group.replace("Group", listener.getString(R.string.eng_GROUP));
                    } else if (!tm.group.equals(name2)) {
                        name2 = tm.group;
                        tables.add(run);
                        run = new StandingSection();
                        run.title = tm.group.replace("Group", listener.getString(R.string.eng_GROUP));
                    }
                    run.rows.add(tm);
                }
                reader.endArray();
                // Adds the last open section, because the loop only adds a section when the next
                // group begins.
                if (run != null) {
                    tables.add(run);
                }
            } else {
                reader.skipValue(); // avoid some unhandle events
            }
        }
        reader.endObject();
        return tables;
    }

    /**
     * Maps each short key to one Team field. nextString returns numeric JSON values as text but
     * throws IllegalStateException on a JSON null. That exception is not an IOException, so it
     * reaches doInBackground, which then returns the empty list. Unknown keys are skipped.
     */
    private Team parseStandingRow(JsonReader reader) throws IOException {
        Team tm = new Team();
        String name = "";

        reader.beginObject();
        while (reader.hasNext()) {
            name = reader.nextName();
            if (name.equals("grp")) {
                tm.group = reader.nextString();
            } else if (name.equals("pts")) {
                tm.points = reader.nextString();
            } else if (name.equals("ovrp")) {
                tm.overallPlayed = reader.nextString();
            } else if (name.equals("ovrw")) {
                tm.overallWon = reader.nextString();
            } else if (name.equals("ovrd")) {
                tm.overallDrawn = reader.nextString();
            } else if (name.equals("ovrl")) {
                tm.overallLost = reader.nextString();
            } else if (name.equals("ovrgs")) {
                tm.overallGoalsFor = reader.nextString();
            } else if (name.equals("ovrga")) {
                tm.overallGoalsAgainst = reader.nextString();
            } else if (name.equals("res")) {
                tm.results = reader.nextString();
            } else if (name.equals("gd")) {
                tm.goalDifference = reader.nextString();
            } else if (name.equals("rfrm")) {
                tm.form = reader.nextString();
            } else if (name.equals("homw")) {
                tm.homeWon = reader.nextString();
            } else if (name.equals("homd")) {
                tm.homeDrawn = reader.nextString();
            } else if (name.equals("homl")) {
                tm.homeLost = reader.nextString();
            } else if (name.equals("homp")) {
                tm.homePlayed = reader.nextString();
            } else if (name.equals("homgs")) {
                tm.homeGoalsFor = reader.nextString();
            } else if (name.equals("homga")) {
                tm.homeGoalsAgainst = reader.nextString();
            } else if (name.equals("awaw")) {
                tm.awayWon = reader.nextString();
            } else if (name.equals("awad")) {
                tm.awayDrawn = reader.nextString();
            } else if (name.equals("awal")) {
                tm.awayLost = reader.nextString();
            } else if (name.equals("awap")) {
                tm.awayPlayed = reader.nextString();
            } else if (name.equals("awags")) {
                tm.awayGoalsFor = reader.nextString();
            } else if (name.equals("awaga")) {
                tm.awayGoalsAgainst = reader.nextString();
            } else if (name.equals("team")) {
                parseTeamInfo(reader, tm);
            } else {
                reader.skipValue(); // avoid some unhandle events
            }
        }
        reader.endObject();
        return tm;
    }

    /**
     * Reads the nested "team" object, copies its name and id into tm, and skips every other key.
     */
    private String parseTeamInfo(JsonReader reader, Team tm) throws IOException {
        String url = "";
        String name = "";
        reader.beginObject();
        while (reader.hasNext()) {
            name = reader.nextName();
            if (name.equals("name")) {
                tm.name = reader.nextString();
            } else if (name.equals("id")) {
                tm.id = reader.nextString();
            } else {
                reader.skipValue(); // avoid some unhandle events
            }
        }
        reader.endObject();
        return url;
    }

    /**
     * Runs on the main thread. A cancelled task delivers nothing, and any exception thrown by
     * showStandings is logged instead of passed on.
     */
    @Override
    protected void onPostExecute(ArrayList<StandingSection> result) {
        Log.d("ASYNC", "onPostExecute");
        if (isCancelled()) return;
        if (listener != null) try {
            if (isCancelled()) return;
            listener.showStandings(result);
        } catch (Exception ex) {
            Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + ex.getMessage());
        }
    }
}
