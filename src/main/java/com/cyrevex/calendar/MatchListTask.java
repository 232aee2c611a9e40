/*
 * Downloads a team's fixture feed as JSON on a background thread, keeps only upcoming matches that
 * involve the given team, and hands them to CalendarReminders for scheduling. doInBackground calls
 * fetchJson, which adds a timestamp parameter, opens the connection and passes the stream to
 * parseStream. Parsing then runs top-down through parseRoot, the team readers and the match
 * readers: the map from team id to name is built first and then consulted for each match. Any
 * failure yields an empty list rather than null, and onPostExecute forwards the list to
 * scheduleMatches on the UI thread unless the task was cancelled.
 */
package com.cyrevex.calendar;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;
import android.util.SparseArray;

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

public class MatchListTask extends AsyncTask<String, Void, ArrayList<Match>> {
    /**
     * Receives the filtered list in onPostExecute; when it is null, the fetched matches are simply
     * dropped.
     */
    private final CalendarReminders calendar;
    /**
     * Compared with each match's home and away team ids, which are held as the decimal string form
     * of the feed's integer id.
     */
    private final String teamId;

    public MatchListTask(CalendarReminders c, String teamId) {
        this.calendar = c;
        this.teamId = teamId;
    }
    @Override
    protected void onPreExecute() {
        Log.d("ASYNC","onPreExecute");
    }

    @Override
    protected ArrayList<Match> doInBackground(String... strings) {
        Log.d("DEBUG","XmlAsyncTask::doInBackground: " + strings[0]);
        String url = strings[0];
        ArrayList<Match> result = new ArrayList<>();
        // An empty URL returns an empty list at once, without any network access.
        if (url.isEmpty()) {
            return result;
        }
        // fetchJson catches only I/O errors, so runtime exceptions thrown while parsing are caught
        // here instead and also end in an empty list.
        try {
            result = this.fetchJson(url);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ASYNC","doInBackground: " + e.getMessage());
        }
        // fetchJson returns null after a caught I/O error or when the root has no results key;
        // this turns both cases into an empty list, so callers never see null.
        return result == null ? new ArrayList<Match>() : result;
    }

    private ArrayList<Match> fetchJson(String target) {
        ArrayList<Match> result = null;
        InputStream stream;
        Log.d("TEST", "AsyncTaskPartiteSquadraPreferita::parsingJson " + target);
        HttpURLConnection urlConnection = null;
        try {
            if (target.contains("?")) {
                target += "&d="; // se la richiesta e' gia' parametrizzata aggiungo un altro parametro "d"
            } else {
                target += "?d=";
            }
            // The current epoch milliseconds become the value of d, so every request URL differs,
            // e.g. a URL ending in ?x=1 becomes ?x=1&d=<millis>.
            target += Calendar.getInstance().getTimeInMillis();
            URL url = new URL(target);
            urlConnection = (HttpURLConnection) url.openConnection();
            // A connect or read timeout throws SocketTimeoutException, which is caught below and
            // leaves result null.
            urlConnection.setConnectTimeout(10000); /* milliseconds */
            urlConnection.setReadTimeout(15000); /* milliseconds */
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB; " +
                    "    rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
            // starts the query
            stream = urlConnection.getInputStream();
            // parseStream closes the reader, and the stream with it, before returning.
            result = this.parseStream(stream);
            Log.d("ASYNC","FINE");
        } catch (SocketTimeoutException ste) {
            ste.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnect runs on every path, including when a parse exception escapes to
            // doInBackground.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private ArrayList<Match> parseStream(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return parseRoot(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Reads teams and results by key and skips all other keys. results is parsed with whatever
     * teams map exists at that moment, so the teams key has to come first in the object. Returns
     * null when no results key is present.
     */
    private ArrayList<Match> parseRoot(JsonReader reader) throws IOException {
        ArrayList<Match> result = null;
        SparseArray<Team> teams = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("teams")) {
                teams = parseTeams(reader);
            } else if (name.equals("results")) {
                result = parseMatches(reader, teams);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return result;
    }

    /**
     * A match is kept only if it has a non-empty matchup, a parsed date, involves the team, and
     * its date is not before now; e.g. a match parsed for 20:45 today is kept at 18:00 but dropped
     * at 21:00.
     */
    private ArrayList<Match> parseMatches(JsonReader reader, SparseArray<Team> teams) throws IOException {
        ArrayList<Match> array = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            Match match = this.parseMatch(reader, teams);
            if (match.matchup != null && !match.matchup.isEmpty()
                    && match.date != null && match.involvesTeam && !match.date.before(Calendar.getInstance().getTime())) { //Considero solo le partite da giocare!
                array.add(match);
            }
        }
        reader.endArray();
        return array;
    }

    /**
     * Collects the fields in any key order and builds the date and matchup only after endObject.
     * Team ids are resolved to names through the teams map, and a match on either side sets
     * involvesTeam.
     */
    private Match parseMatch(JsonReader reader, SparseArray<Team> teams) throws IOException {
        Match match = new Match();
        String status = "";
        String date = "";
        String time = "";
        String homeName = "";
        String awayName = "";

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("stdt")) {
                date = reader.nextString();
            } else if (name.equals("sts")) {
                status = reader.nextString();
            } else if (name.equals("sttm")) {
                time = reader.nextString();
            } else if (name.equals("htid")) {
                // The map's Team keeps its id as a string, which is what gets compared with
                // teamId; the team's name, not its number, goes into the matchup.
                Team t = teams.get(reader.nextInt(), new Team("", ""));
                if (t.id.equals(teamId)) {
                    match.involvesTeam = true;
                }
                homeName = t.name;
            } else if (name.equals("atid")) {
                Team t = teams.get(reader.nextInt(), new Team("", ""));
                if (t.id.equals(teamId)) {
                    match.involvesTeam = true;
                }
                awayName = t.name;
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // Status TBA replaces any time with the fixed value 13:00:00, so the date string still has
        // a time part to parse.
        if (status != null && status.equals("TBA")) {
            time = "13:00:00";
        }
        String dateString = date + " " + time;
        // DateHelper receives "<stdt> <sttm>"; if it returns null, parseMatches drops the match.
        match.date = DateHelper.parseDate(dateString);
        // Produces "Home-Away", which later becomes the event title; a missing or unknown team
        // leaves that side empty, e.g. "-Away".
        match.matchup = homeName + "-" + awayName;
        return match;
    }

    private SparseArray<Team> parseTeams(JsonReader reader) throws IOException {
        SparseArray<Team> array = new SparseArray<>();
        reader.beginArray();
        while (reader.hasNext()) {
            parseTeam(reader, array);
        }
        reader.endArray();
        return array;
    }

    /**
     * Only ids above zero are stored, so an entry with no id (still -1) or with id 0 is dropped. A
     * later entry with the same id overwrites the earlier team.
     */
    private void parseTeam(JsonReader reader, SparseArray<Team> teams) throws IOException {
        String name = "";
        int id = -1;
        reader.beginObject();
        while (reader.hasNext()) {
            String nome = reader.nextName();
            if (nome.equals("id")) {
                id = reader.nextInt();
            } else if (nome.equals("name")) {
                name = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        if (id > 0) {
            // The key is the integer id, and the Team keeps the same id as a decimal string so it
            // can be compared with teamId.
            teams.put(id, new Team("" + id, name));
        }
    }

    /**
     * Called when the AsyncTask has a result.
     * @param list result
     */
    @Override
    protected void onPostExecute(final ArrayList<Match> list) {
        Log.d("ASYNC","onPostExecute");
        // Cancellation is checked on entry and again just before scheduling, so a task cancelled
        // in the meantime never writes events.
        if (isCancelled()) {
            return;
        }
        if (list == null) {
            Log.e("ASYNC", "onPostExecute - listaPartite null");
            return;
        }
        if (this.calendar != null) {
            try {
                if (isCancelled()) {
                    return;
                }
                // Runs on the UI thread and uses the calendar id and reminder minutes stored on
                // CalendarReminders before the task started; any exception it throws is logged and
                // swallowed here.
                this.calendar.scheduleMatches(list);
            } catch (Exception e) {
                Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + e.getMessage());
            }
        }
    }

    /**
     * Id and name pair built by parseTeam; as a non-static inner class, each instance holds a
     * reference to its task.
     */
    class Team {
        public String id = "";
        public String name = "";

        public Team(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }


}
