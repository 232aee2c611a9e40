/*
 * Downloads a JSON match list on a background thread and turns it into a flat list of
 * DetailedMatch rows for a PlayerMatchLogFragment. doInBackground calls fetchMatches, which opens
 * the HTTP connection and passes the stream to parseStream, parseResponse and then the parseTeams
 * and parseResults helpers; parseMatch and parseEvent each read a single object. The team map
 * built from the "teams" array is passed down so each match can resolve its home and away team
 * ids. parseResults inserts header rows between matches whenever the championship, phase, group or
 * day changes. onPostExecute hands the list to the listener on the main thread unless the task was
 * cancelled.
 */
package com.cyrevex.giocatore;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;
import android.util.SparseArray;

import com.cyrevex.data.Championship;
import com.cyrevex.data.ChampionshipRegistry;
import com.cyrevex.data.DetailedMatch;
import com.cyrevex.data.MatchEvent;
import com.cyrevex.impostazioni.LeagueApiConfig;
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
import java.util.Date;
import java.util.List;

public class MatchListTask extends AsyncTask<String, Void, List<DetailedMatch>> {

    /**
     * Receives the finished list through showMatches and also supplies the Resources used to look
     * up championship flag drawables; the reference is held for the task's whole life.
     */
    private PlayerMatchLogFragment listener;

    public MatchListTask(PlayerMatchLogFragment listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        Log.d("ASYNC", "onPreExecute");
    }

    @Override
    protected List<DetailedMatch> doInBackground(String... strings) {
        
        // strings[0] must exist; only the first argument is used, as the URL of the match list.
        Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + strings[0]);
        String progetto = strings[0];

        List<DetailedMatch> listaPartite = new ArrayList<>();
        // An empty URL returns an empty list at once, without touching the network.
        if (progetto.isEmpty()) {
            return listaPartite;
        }

        try {

            // fetchMatches returns null when the request or parsing fails, and the check below
            // turns that into an empty list.
            listaPartite = fetchMatches(progetto);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ASYNC", "doInBackground: " + e.getMessage());
        }

        // Guarantees a non-null result, so the null branch in onPostExecute is not reached from
        // this method.
        if (listaPartite == null) listaPartite = new ArrayList<>();

        return listaPartite;
    }

    @Override
    protected void onPostExecute(List<DetailedMatch> listaPartite) {
        
        Log.d("ASYNC", "onPostExecute");

        // Drops the result if the task was cancelled, so a cancelled load does not update the
        // fragment.
        if (isCancelled()) return;

        if (listaPartite == null) {
            Log.e("ASYNC", "onPostExecute - listaPartite null");
            return;
        }
        
        if (listener != null) {
            try {
                if (isCancelled()) return;
                // Exceptions thrown while the fragment renders the list are logged and swallowed,
                // so they do not propagate out of the main-thread callback.
                listener.showMatches(listaPartite);

            } catch (Exception ex) {
                Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + ex.getMessage());
            }
        }
    }

    /**
     * Returns the parsed list, or null on a timeout, a malformed URL or any other I/O error; each
     * of those is only printed. The finally block disconnects the connection whether or not the
     * request succeeded.
     */
    private List<DetailedMatch> fetchMatches(String progetto) {
        InputStream stream = null;
        HttpURLConnection connection = null;
        List<DetailedMatch> listaPartite = null;

        try {
            Log.d("TEST", "AsyncTaskDettaglioTestaTesta::parsingJson " + progetto);

            String url = progetto;
            // Appends a millisecond timestamp parameter, using "&" when the URL already has a
            // query and "?" otherwise, so every request URL differs; for example ".../list"
            // becomes ".../list?d=<millis>" and ".../list?a=1" becomes ".../list?a=1&d=<millis>".
            if (url.contains("?")) url += "&d=" + Calendar.getInstance().getTimeInMillis();
            else url += "?d=" + Calendar.getInstance().getTimeInMillis();

            URL url2 = new URL(url);
            connection = (HttpURLConnection) url2.openConnection();
            // Connect timeout is 10 s and read timeout is 15 s; exceeding either raises
            // SocketTimeoutException, which is caught below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);

            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");

            // getInputStream performs the request; an HTTP error status makes it throw an
            // IOException, which ends in a null result.
            stream = connection.getInputStream();
            listaPartite = parseStream(stream);

            Log.d("ASYNC", "FINE");

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return listaPartite;
    }

    /**
     * Reads the JSON response from the given stream and parses the match list.
     */
    private List<DetailedMatch> parseStream(InputStream stream) throws IOException {
        // The response is decoded as UTF-8. Closing the JsonReader in the finally block also
        // closes the InputStreamReader and the connection stream beneath it.
        JsonReader jr = new JsonReader(new InputStreamReader((stream), "UTF-8"));
        try {
            return parseResponse(jr);
        } finally {
            jr.close();
        }
    }

    /**
     * Expects a top-level object; only its "teams" and "results" keys are read, and all other keys
     * are skipped. Results are parsed with whatever team map has been read up to that point, so
     * "teams" is expected before "results". Returns null when there is no "results" key.
     */
    private List<DetailedMatch> parseResponse(JsonReader jr) throws IOException {
        List<DetailedMatch> listaPartite = null;

        jr.beginObject();
        String name = "";

        SparseArray<TeamInfo> teams = null;
        while (jr.hasNext()) {
            name = jr.nextName();
            if (name.equals("teams")) {
                teams = parseTeams(jr);
            } else if (name.equals("results")) {
                listaPartite = parseResults(jr, teams);
            } else {
                jr.skipValue();
            }
        }

        jr.endObject();

        return listaPartite;
    }

    /**
     * Inner holder that pairs a team id, stored as a string, with its display name.
     */
    class TeamInfo {
        public String id;
        public String name;

        public TeamInfo(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private SparseArray<TeamInfo> parseTeams(JsonReader jr) throws IOException {
        SparseArray<TeamInfo> teams = new SparseArray<>();
        jr.beginArray();
        while (jr.hasNext()) parseTeam(jr, teams);
        jr.endArray();

        return teams;
    }

    /**
     * Reads one team object and keeps it only when a positive id was present; for example
     * {"id":12,"name":"X"} is stored under key 12 with id "12", while a missing or zero id
     * discards the team.
     */
    private void parseTeam(JsonReader jr, SparseArray<TeamInfo> teams) throws IOException {
        jr.beginObject();
        String name = "";
        String nome = "";
        int id = -1;
        while (jr.hasNext()) {
            name = jr.nextName();
            if (name.equals("id")) {
                id = jr.nextInt();
            } else if (name.equals("name")) {
                nome = jr.nextString();
            } else {
                jr.skipValue();
            }
        }
        jr.endObject();
        if (id > 0) {
            teams.put(id, new TeamInfo(id + "", nome));
        }
    }

    /**
     * Walks the results array in order and builds the display list: each kept match may be
     * preceded by header rows and is then appended itself. championship, fase, girone and data
     * remember the previous kept match's values, so a header is emitted only when one of them
     * changes.
     */
    private List<DetailedMatch> parseResults(JsonReader jr, SparseArray<TeamInfo> teams) throws IOException {

        List<DetailedMatch> listaPartite = new ArrayList<>();

        DetailedMatch partita;

        String championship = "";
        String fase = "";
        String girone = "";

        Date data = new Date(0);
        jr.beginArray();
        while (jr.hasNext()) {
            partita = parseMatch(jr, teams);

            // A match whose home or away side has neither an id nor a name is skipped, and it does
            // not update the remembered championship, phase, group or date.
            if ((partita.homeStanding.id.isEmpty() && partita.homeStanding.name.isEmpty())
                    || (partita.awayStanding.id.isEmpty() && partita.awayStanding.name.isEmpty())) {
                // partita vuota, salto tutto
                continue;
            }

            // For a "Knock Out" round, the stage text takes the round's place and the stage is
            // cleared, so the phase header shows the stage and no group header is built from it.
            if (partita.statusText != null && partita.statusText.equals("Knock Out")) {
                partita.statusText = partita.homeTeam;
                partita.homeTeam = null;
            }

            // campionato diverso da quello della partita precedente
            if (partita.liveClock != null && !partita.liveClock.equals(championship)) {
                // creo l'intestazione del campionato
                DetailedMatch intestazioneCampionato = new DetailedMatch();

                // A championship header, built with updateState(1, ...), is started only when the
                // name is non-null and differs from the previous one. Its flag is found through
                // the registry by homeId: getIdentifier returns 0 when no "b_<country>" drawable
                // exists, and any exception also stores 0. When no championship is found, minute
                // keeps the DetailedMatch default.
                Championship leagueData = ChampionshipRegistry.findBySeason(partita.homeId);
                if (leagueData != null) {
                    try {
                        int resourceIdBandiera = listener.getResources().getIdentifier("b_" + leagueData.country, "drawable", LeagueApiConfig.packageName);
                        intestazioneCampionato.minute = resourceIdBandiera;
                    } catch (Exception ex) {
                        intestazioneCampionato.minute = 0;
                    }
                }

                intestazioneCampionato.updateState(1, partita.date, partita.liveClock);
                listaPartite.add(intestazioneCampionato);

                // data, fasi e gironi ripartono con il nuovo campionato, per cui li azzero
                data = new Date(0);
                // Resetting these makes the checks below treat the first match of the new
                // championship as a new phase (if it has one) and a new day.
                fase = "";
                girone = "";
            }

            // fase o girone diversi di questa partita rispetto alla precedente
            if (partita.statusText != null && !partita.statusText.isEmpty() && !partita.statusText.equals(fase)) {
                // nuova fase
                DetailedMatch intestazioneFase = new DetailedMatch();
                // A changed, non-empty phase produces a phase header, then a group header when the
                // group is non-empty and differs from the previous one, and then a date header.
                intestazioneFase.updateWithVenue(2, partita.date, partita.statusText, partita.homeTeam);
                listaPartite.add(intestazioneFase); // aggiungo il titolo della fase

                if (partita.homeTeam != null && !partita.homeTeam.equals(girone) && !partita.homeTeam.isEmpty()) {
                    // aggiungo il girone
                    DetailedMatch intestazioneGirone = new DetailedMatch();
                    intestazioneGirone.updateWithVenue(4, partita.date, partita.statusText, partita.homeTeam);
                    listaPartite.add(intestazioneGirone);
                }
                // aggiungo data partita
                DetailedMatch intestazioneData = new DetailedMatch();
                intestazioneData.updateState(3, partita.date, partita.statusText);
                listaPartite.add(intestazioneData);
            } else if (partita.homeTeam != null && !partita.homeTeam.isEmpty() && !partita.homeTeam.equals(girone)) {
                // fase uguale ma nuovo girone
                DetailedMatch intestazioneGirone = new DetailedMatch();
                // Same phase but a new non-empty group: a group header followed by a date header,
                // with no phase header.
                intestazioneGirone.updateWithVenue(4, partita.date, partita.statusText, partita.homeTeam);
                listaPartite.add(intestazioneGirone);

                // aggiungo data partita
                DetailedMatch intestazioneData = new DetailedMatch();
                intestazioneData.updateState(3, partita.date, partita.statusText);
                listaPartite.add(intestazioneData);
            } else if (!DateHelper.isSameDay(partita.date, data)) {
                // stessa fase e stesso girone, ma nuovo giorno
                // aggiungo data partita
                DetailedMatch intestazioneData = new DetailedMatch();
                // Same phase and group: only a date header, and only when DateHelper.isSameDay
                // reports a different day from the previous kept match. Example: in one
                // championship with an empty group, matches A and B in round "1" on one day and C
                // in round "1" on the next day yield championship, phase, date, A, B, date, C.
                intestazioneData.updateState(3, partita.date, partita.statusText);
                listaPartite.add(intestazioneData);
            }

            // Carry-forward: a non-empty value becomes the new remembered value, while an empty or
            // null one is filled from the previous match, so rows that omit the championship,
            // round or stage inherit them.
            if (partita.liveClock != null && !partita.liveClock.isEmpty()) {
                championship = partita.liveClock;
            } else {
                partita.liveClock = championship;
            }

            if (partita.statusText != null && !partita.statusText.isEmpty()) {
                fase = partita.statusText;
            } else {
                partita.statusText = fase;
            }

            if (partita.homeTeam != null && !partita.homeTeam.isEmpty()) {
                girone = partita.homeTeam;
            } else {
                partita.homeTeam = girone;
            }

            // Only kept matches update the remembered date, so skipped matches do not affect the
            // day comparison.
            data = partita.date;

            listaPartite.add(partita);
        }

        jr.endArray();

        return listaPartite;
    }

    /**
     * Reads one match object into a new DetailedMatch and skips keys that are not listed. Key
     * order matters: "htid" must come before "events", because parseEvents receives
     * homeStanding.id as read so far.
     */
    private DetailedMatch parseMatch(JsonReader jr, SparseArray<TeamInfo> teams) throws IOException {
        int goalHT = 0;
        int penaltiesHT = 0;
        int goalAT = 0;
        int penaltiesAT = 0;

        DetailedMatch partita = new DetailedMatch();
        String date = "";
        String time = "";

        jr.beginObject();
        String name = "";
        while (jr.hasNext()) {
            name = jr.nextName();
            if (name.equals("id")) {
                partita.score = jr.nextString();
            } else if (name.equals("stdt")) {
                date = jr.nextString();
            } else if (name.equals("sttm")) {
                time = jr.nextString();
            } else if (name.equals("rnd")) {
                partita.statusText = jr.nextString();
            } else if (name.equals("stg")) {
                partita.homeTeam = jr.nextString();
                // A stage named "regular season", in any letter case, is cleared, so it never
                // triggers group headers.
                if (partita.homeTeam != null && partita.homeTeam.toLowerCase().equals("regular season")) {
                    partita.homeTeam = "";
                }
            } else if (name.equals("sid")) {
                partita.homeId = jr.nextString();
            } else if (name.equals("lid")) {
                partita.awayTeam = jr.nextString();

                // The championship name comes from the registry by the "lid" value; when none is
                // found, liveClock is left unchanged.
                Championship leagueData = ChampionshipRegistry.findById(partita.awayTeam);
                if (leagueData != null) {
                    partita.liveClock = leagueData.name;
                }

            } else if (name.equals("sts")) {
                partita.setStatusFromText(jr.nextString());
            } else if (name.equals("htid")) {
                // Team ids are looked up in the map from parseTeams; an unknown id leaves that
                // side's id and name as they were, which can make parseResults skip the match.
                TeamInfo ti = teams.get(jr.nextInt());
                if (ti != null) {
                    partita.homeStanding.id = ti.id;
                    partita.homeStanding.name = ti.name;
                }
            } else if (name.equals("atid")) {
                TeamInfo ti = teams.get(jr.nextInt());
                if (ti != null) {
                    partita.awayStanding.id = ti.id;
                    partita.awayStanding.name = ti.name;
                }
            } else if (name.equals("hsc")) {
                goalHT = jr.nextInt();
            } else if (name.equals("hscp")) {
                penaltiesHT = jr.nextInt();
            } else if (name.equals("asc")) {
                goalAT = jr.nextInt();
            } else if (name.equals("ascp")) {
                penaltiesAT = jr.nextInt();
            } else if (name.equals("agg")) {
                partita.referee = jr.nextString();
            } else if (name.equals("events")) {
                if (partita.homeStanding != null) partita.events = parseEvents(jr, partita.homeStanding.id);
            } else {
                jr.skipValue();
            }
        }
        jr.endObject();

        // punteggio: i gol, senza quelli dei rigori
        partita.awayLogoUrl = goalHT + "";
        // Home goals are stored in awayLogoUrl and away goals in league, both as strings; for
        // example hsc 2 and asc 0 give "2" and "0".
        partita.league = goalAT + "";

        // conversione data
        partita.date = DateHelper.parseDate(date + " " + time);

        // cancello punteggio se non necessario
        if (partita.statusCode == 0 || partita.statusCode == 5 || partita.statusCode == 9 || partita.statusCode == 10) {
            // For status codes 0, 5, 9 and 10, as set by setStatusFromText, both score strings are
            // blanked.
            partita.awayLogoUrl = "";
            partita.league = "";
        }

        return partita;
    }

    /**
     * Collects the events array in order and drops any event whose order field is negative after
     * construction.
     */
    private ArrayList<MatchEvent> parseEvents(JsonReader jr, String homeTeam) throws IOException {

        ArrayList<MatchEvent> listaEventi = new ArrayList<>();

        jr.beginArray();
        while (jr.hasNext()) {
            MatchEvent evento = parseEvent(jr, homeTeam);
            if (evento.order >= 0) listaEventi.add(evento);
        }
        jr.endArray();


        return listaEventi;
    }

    private MatchEvent parseEvent(JsonReader jr, String homeTeam) throws IOException {
        // 100 is the type used when the event has no "type" key. "type" arrives as a string and is
        // parsed, so a non-numeric value throws NumberFormatException; that passes fetchMatches
        // uncaught and reaches doInBackground, which then returns an empty list.
        int type = 100;
        int minute = 0;
        int ominute = 0;
        String playerName = "";
        String playerId = "";
        String assistName = "";
        String matchCode = "";
        String score = "";
        int isHome = 0;

        jr.beginObject();
        String name = "";
        while (jr.hasNext()) {
            name = jr.nextName();
            if (name.equals("type")) {
                type = Integer.parseInt(jr.nextString());
            } else if (name.equals("min")) {
                minute = jr.nextInt();
            } else if (name.equals("emin")) {
                ominute = jr.nextInt();
            } else if (name.equals("pna")) {
                playerName = jr.nextString();
            } else if (name.equals("pid")) {
                playerId = jr.nextString();
            } else if (name.equals("pinid")) {
                // pinid and pinna (player in) reuse playerId and playerName, and pouna (player
                // out) reuses assistName, so for a substitution the constructor receives the
                // incoming player as player and the outgoing one as assist; if both pid and pinid
                // appear, whichever comes last wins.
                playerId = jr.nextString(); // in
            } else if (name.equals("apna")) {
                assistName = jr.nextString();
            } else if (name.equals("pinna")) { // in
                playerName = jr.nextString();
            } else if (name.equals("pouna")) { // out
                assistName = jr.nextString();
            } else if (name.equals("vurl")) {
                matchCode = jr.nextString();
            } else if (name.equals("psco")) {
                score = jr.nextString();
            } else if (name.equals("tid")) {
                // 1 = squadra di casa, 2 = squadra ospite
                String tid = jr.nextString();
                // tid is compared as a string with the home team id passed in, and anything else
                // counts as away (2); isHome stays 0 when "tid" is absent.
                isHome = tid.equals(homeTeam) ? 1 : 2;
            } else {
                jr.skipValue();
            }
        }
        jr.endObject();


        String strMin = "";
        // Added time is shown only on the period-end minutes 45, 90, 105 and 120: minute 90 with
        // emin 3 gives "90'\n+3" on two lines, while minute 30 with emin 2 gives just "30'".
        if (ominute > 0 && (minute == 45 || minute == 90 || minute == 105 || minute == 120)) {
            strMin = minute + "'\n+" + ominute;
        } else {
            strMin = minute + "'";
        }

        MatchEvent event = new MatchEvent(type, strMin, playerName, playerId, assistName, isHome, matchCode, score);
        // The base minute is kept in side, as the match detail parser does; order keeps the type.
        event.side = minute;

        return event;
    }
}
