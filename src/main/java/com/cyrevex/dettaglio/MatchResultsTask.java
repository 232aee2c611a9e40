/*
 * Downloads a JSON document of matches on a background thread and turns it into a list of Match
 * objects for DettaglioInfoFragment. doInBackground calls fetchJson, which appends a timestamp
 * parameter, opens the connection and passes the stream to parseStream. parseRoot then reads a
 * "teams" array into an id-to-entry table and a "results" array into matches, adding a synthetic
 * header row whenever the season changes. A failure at any stage yields an empty list rather than
 * null, and onPostExecute passes the list to the listener's showMatches unless the task was
 * cancelled.
 */
package com.cyrevex.dettaglio;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;
import android.util.SparseArray;

import com.cyrevex.data.Championship;
import com.cyrevex.data.ChampionshipRegistry;
import com.cyrevex.data.Match;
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
import java.util.List;

public class MatchResultsTask extends AsyncTask<String, Void, List<Match>> {
    private DettaglioInfoFragment listener;

    /**
     * isHome and awayName are accepted but not stored; only the listener is kept.
     */
    public MatchResultsTask(DettaglioInfoFragment listener, boolean isHome, String awayName) {
        this.listener = listener;
    }

    /**
     * Keys are handled in document order, so "teams" must come before "results". If it does not,
     * parseMatches receives a null table and the first htid or atid lookup throws. When "results"
     * is absent this returns null, and doInBackground replaces that with an empty list.
     */
    private List<Match> parseRoot(JsonReader reader) throws IOException {
        SparseArray<TeamEntry> teams = null;
        List<Match> matches = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("teams")) {
                teams = parseTeams(reader);
            } else if (name.equals("results")) {
                matches = parseMatches(reader, teams);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return matches;
    }

    private List<Match> parseMatches(JsonReader reader, SparseArray<TeamEntry> teams) throws IOException {
        // Both values start empty, so the first match with a non-null homeId always counts as a
        // change and triggers a season lookup.
        String prevId = "";
        String prevSeason = "";

        List<Match> matches = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            // parsa ogni partita
            Match partita = parseMatch(reader, teams);
            // The ids and names checked here are filled in parseMatch from the teams table,
            // through htid and atid.
            if ((partita.homeStanding.id.isEmpty() && partita.homeStanding.name.isEmpty())
                    || (partita.awayStanding.id.isEmpty() && partita.awayStanding.name.isEmpty())) {
                continue;
            }
            // se KO uso la fase al posto del turno e svuoto la fase
            if (partita.statusText != null && partita.statusText.equals("Knock Out")) {
                partita.statusText = partita.homeTeam;
                partita.homeTeam = null;
            }
            // aggiungo l'intestazione solo se cambia la stagione e cambia la sua chiave
            if (partita.homeId != null && !partita.homeId.equals(prevId)) {
                prevId = partita.homeId;
                // awayTeam holds the league id read from "lid", and homeId holds the season id
                // read from "sid".
                Championship lega = ChampionshipRegistry.findById(partita.awayTeam);
                String season = "";
                if (lega != null) {
                    season = lega.findSeasonKey(partita.homeId);
                }
                if (season == null)
                    season = "";
                // Example: consecutive matches with sids 7, 7 and 8, where 7 maps to season key
                // "A" and 8 maps to "B", produce header A, match, match, header B, match. The
                // second 7 skips the lookup because it equals prevId.
                if (!season.equals(prevSeason)) {
                    prevSeason = season;
                    // Synthetic header row with state 1 and the date of the first match that
                    // follows it. The season key goes in liveClock. When the league or its
                    // season is unknown the season is the empty string, so no header is added
                    // until a known season appears.
                    Match fakeMatch = new Match();
                    fakeMatch.state = 1;
                    fakeMatch.date = partita.date;
                    if (lega != null) {
                        fakeMatch.liveClock = lega.findSeasonKey(partita.homeId);
                    }
                    matches.add(fakeMatch);
                }
            }
            matches.add(partita);
        }
        reader.endArray();
        return matches;
    }

    @Override
    protected synchronized void onPostExecute(List<Match> listaPartite) {
        Log.d("ASYNC", "onPostExecute");
        if (isCancelled()) {
            return;
        }
        // doInBackground replaces null with an empty list, so an empty result still reaches
        // showMatches.
        if (listaPartite == null) {
            Log.e("ASYNC", "onPostExecute - listaPartite null");
            return;
        }
        if (listener != null) {
            try {
                if (isCancelled()) {
                    return;
                }
                // Any exception thrown by showMatches is logged here and does not leave this
                // callback.
                listener.showMatches(listaPartite);
            } catch (Exception ex) {
                Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + ex.getMessage());
            }
        }

    }

    @Override
    protected void onPreExecute() {
        Log.d("ASYNC", "onPreExecute");
    }

    private Match parseMatch(JsonReader reader, SparseArray<TeamEntry> teams) throws IOException {
        Match partita = new Match();
        reader.beginObject();

        // Scores default to 0, so a match without hsc or asc shows "0" unless its status blanks
        // the score below.
        int hsc = 0;
        int asc = 0;
        int hscp = 0;
        int ascp = 0;
        String stdt = "";
        String sttm = "";
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                // This id is stored in score, the same field MatchDetailFragment substitutes into
                // its comments URL.
                partita.score = reader.nextString();
            } else if (name.equals("stdt")) {
                stdt = reader.nextString();
            } else if (name.equals("sttm")) {
                sttm = reader.nextString();
            } else if (name.equals("rnd")) {
                partita.statusText = reader.nextString();
            } else if (name.equals("stg")) {
                partita.homeTeam = reader.nextString();
                // "Regular Season" in any letter case becomes an empty stage, so only other stages
                // keep a label.
                if (partita.homeTeam != null && partita.homeTeam.toLowerCase().equals("regular season")) {
                    partita.homeTeam = "";
                }
            } else if (name.equals("sid")) {
                partita.homeId = reader.nextString();
            } else if (name.equals("lid")) {
                partita.awayTeam = reader.nextString();
                // For a known league, liveClock gets the league's display name. Header rows
                // instead use liveClock for the season key.
                Championship lega = ChampionshipRegistry.findById(partita.awayTeam);
                if (lega != null) {
                    partita.liveClock = lega.name;
                }
            } else if (name.equals("sts")) {
                // setStatusFromText sets statusCode, whose values are tested after the loop.
                partita.setStatusFromText(reader.nextString());
            } else if (name.equals("htid")) {
                // The team id must be numeric for nextInt. An id missing from the table returns
                // null, and that side is left as Match created it.
                TeamEntry ent = teams.get(reader.nextInt());
                if (ent != null) {
                    partita.homeStanding.id = ent.teamId;
                    partita.homeStanding.name = ent.teamName;
                }
            } else if (name.equals("atid")) {
                TeamEntry ent = teams.get(reader.nextInt());
                if (ent != null) {
                    partita.awayStanding.id = ent.teamId;
                    partita.awayStanding.name = ent.teamName;
                }
            } else if (name.equals("hsc")) {
                hsc = reader.nextInt();
            } else if (name.equals("hscp")) {
                hscp = reader.nextInt();
            } else if (name.equals("asc")) {
                asc = reader.nextInt();
            } else if (name.equals("ascp")) {
                ascp = reader.nextInt();
            } else if (name.equals("agg")) {
                partita.referee = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // The displayed score is the regular score, stored as text, without the shootout goals of
        // hscp and ascp. For example, hsc 1 and hscp 4 give "1".
        partita.awayLogoUrl = "" + hsc;
        partita.league = "" + asc;
        // When either field is missing this still yields a string with a leading or trailing
        // space. What happens to that string depends on DateHelper.parse.
        partita.date = DateHelper.parse(stdt + " " + sttm);

        // Status codes 0, 5, 9 and 10 blank both score strings, so those matches show no score.
        if (partita.statusCode == 0 || partita.statusCode == 5 || partita.statusCode == 9 || partita.statusCode ==  10) {
            partita.awayLogoUrl = "";
            partita.league = "";
        }

        return partita;
    }

    @Override
    protected List<Match> doInBackground(String... urls) {
        // Only the first URL is used. An empty string skips the network and returns an empty list.
        Log.d("DEBUG", "AsyncTaskDettaglioTestaTesta:doInBackground: " + urls[0]);
        String urlString = urls[0];
        List<Match> listaPartite = new ArrayList<>();

        if (urlString.isEmpty()) {
            return listaPartite;
        }

        try {
            listaPartite = fetchJson(urlString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ASYNC", "doInBackground: " + e.getMessage());
        }

        if (listaPartite == null) {
            listaPartite = new ArrayList<>();
        }

        return listaPartite;
    }

    private List<Match> fetchJson(String urlString) {
        Log.d("TEST", "AsyncTaskDettaglioTestaTesta::parsingJson " + urlString);

        List<Match> listaPartite = null;
        HttpURLConnection con = null;
        try {
            // parametro con il timestamp per evitare risposte in cache
            if (urlString.contains("?")) {
                urlString = urlString + "&d=";
            } else {
                urlString = urlString + "?d=";
            }
            urlString += Calendar.getInstance().getTimeInMillis();
            URL url = new URL(urlString);
            con = (HttpURLConnection) url.openConnection();
            // The connection gets 10 seconds to open and 15 seconds per read. A timeout is caught
            // below and leaves the result null.
            con.setConnectTimeout(10000);
            con.setReadTimeout(15000);

            con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
            // Checked JSON or I/O errors from parsing are caught below as IOException and leave
            // the result null.
            listaPartite = parseStream(con.getInputStream());
            Log.d("ASYNC", "FINE");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // disconnect runs after both success and failure.
            if (con != null) {
                try {
                    con.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return listaPartite;
    }

    private List<Match> parseStream(InputStream is) throws IOException {
        // The stream is decoded as UTF-8. Closing the reader in finally also closes the
        // connection's input stream.
        JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

        try {
            return parseRoot(reader);
        } finally {
            reader.close();
        }
    }

    private SparseArray<TeamEntry> parseTeams(JsonReader reader) throws IOException {
        SparseArray<TeamEntry> result = new SparseArray<>();

        reader.beginArray();
        while (reader.hasNext()) {
            parseTeam(reader, result);
        }
        reader.endArray();
        return result;
    }

    private void parseTeam(JsonReader reader, SparseArray<TeamEntry> teams) throws IOException {
        // id starts at -1, so an entry that lacks an id, or has an id of 0 or below, is not
        // stored.
        int id = -1;
        String name = "";
        reader.beginObject();
        while (reader.hasNext()) {
            String field = reader.nextName();
            if (field.equals("id")) {
                id = reader.nextInt();
            } else if (field.equals("name")) {
                name = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        if (id > 0) {
            // The numeric id is the table key, and its decimal text is teamId, so id 42 gives key
            // 42 and teamId "42". A repeated id overwrites the earlier entry.
            TeamEntry ent = new TeamEntry("" + id, name);
            teams.put(id, ent);
        }
    }

    /**
     * As a non-static inner class, each entry holds a reference to the task that created it.
     */
    class TeamEntry {
        public String teamId = "";
        public String teamName = "";

        public TeamEntry(String id, String name) {
            this.teamId = id;
            this.teamName = name;
        }
    }
}
