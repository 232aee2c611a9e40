/*
 * Loads one championship's match list off the UI thread. doInBackground either reads a list saved
 * earlier in app-private storage, or downloads JSON, parses it into Match entries and saves it
 * back. onPostExecute then picks a scroll position and hands the list to the owning
 * FixturesFragment. Parsing is a single streaming pass: parseResponse builds a team-id table from
 * "teams", then parseMatchList reads "results" and inserts extra marker entries where the stage,
 * round or day changes. The task expects params[0] as the URL and params[1] as the storage file
 * name, and it writes todayPosition and firstVisiblePosition directly on the fragment.
 */
package com.cyrevex.fetch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;
import android.util.SparseArray;

import com.cyrevex.data.Championship;
import com.cyrevex.data.ChampionshipRegistry;
import com.cyrevex.data.Match;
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

public class FixturesLoader extends AsyncTask<String, Void, List<Match>> {

    /**
     * The activity, captured at construction; saveList and loadList use it for app-private file
     * access from the background thread.
     */
    private Context context;
    private FixturesFragment fragment;
    /**
     * Stays 0 unless a downloaded list was saved successfully; showFixtures only updates the
     * query's lastUpdated when this is positive.
     */
    private long lastSaveTime;
    /**
     * When false, doInBackground returns the saved file's contents if they are non-empty and never
     * reaches the network; when true it always downloads first.
     */
    private boolean downloadFirst = true;

    public FixturesLoader(FixturesFragment fragment, boolean downloadFirst) {
        context = fragment.getActivity();
        this.fragment = fragment;
        this.downloadFirst = downloadFirst;
    }

    @Override
    protected void onPreExecute() {
        Log.d("ASYNC", "onPreExecute");

    }

    @Override
    protected List<Match> doInBackground(String... params)
    {

        Log.d("DEBUG","XmlAsyncTask::doInBackground: "+params[0]);
        String mUrl = params[0];
        String mTarget = params[1];
        List<Match> listaPartite = new ArrayList<>();

        // An empty URL yields an empty list without touching storage or the network.
        if (mUrl.isEmpty())
            return listaPartite;

        try {
            if (!downloadFirst) {
                // loadList empties the list when the file is missing or unreadable, so a non-empty
                // size here means a complete stored list.
                loadList(listaPartite, mTarget);
                if (listaPartite.size() > 0)
                    return listaPartite;
            }

            // fetchList returns null on any network, I/O or parse failure and also when the
            // response has no "results" key. In that case, or when the list is empty, the stored
            // file is loaded as a fallback; otherwise the fresh list overwrites the file.
            listaPartite = fetchList(mUrl);
            if (mTarget != null) {
                if (listaPartite == null || listaPartite.size() <= 0) {
                    if (listaPartite == null)
                        listaPartite = new ArrayList<>();
                    loadList(listaPartite, mTarget);
                } else if (saveList(listaPartite, mTarget)) {
                    // The timestamp is taken only after the file was written, so lastUpdated
                    // reflects when the stored copy became current.
                    lastSaveTime = Calendar.getInstance().getTimeInMillis();
                }
            }
        }
        catch( Exception e) {
            e.printStackTrace();
            Log.e("ASYNC", "doInBackground: "+e.getMessage());
        }

        // Failures are only logged, and null is turned into an empty list, so the caller always
        // receives a list from here.
        return listaPartite==null?new ArrayList<Match>():listaPartite;
    }

    private List<Match> fetchList(String mUrl) {
        Log.d("TEST", "XmlAsyncTask::parsingJson "+ mUrl);
        HttpURLConnection urlConnection = null;
        List<Match> listaPartite = null;
        try {

            Calendar cal = Calendar.getInstance();

            // Appends the current time in milliseconds as a d parameter, joined with & when the
            // URL already has a query string, so every request URL differs; e.g. base?x=1 becomes
            // base?x=1&d=<millis>.
            if (mUrl.contains("?"))
                mUrl = mUrl+"&d=";
            else
                mUrl = mUrl+"?d=";
            mUrl = mUrl + cal.getTimeInMillis();
            URL url = new URL(mUrl);

            urlConnection = (HttpURLConnection) url.openConnection();
            // Timeouts of 10 s to connect and 15 s to read; hitting either throws
            // SocketTimeoutException and leaves the result null.
            urlConnection.setConnectTimeout(10000 /* milliseconds */);
            urlConnection.setReadTimeout(15000 /* milliseconds */);
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
            listaPartite = parseStream(urlConnection.getInputStream());
            Log.d("ASYNC", "FINE");

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnect runs on every path, including after parse errors, and its own failures
            // are swallowed.
            if (urlConnection!=null)
                try {
                    urlConnection.disconnect();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
        }

        return listaPartite;
    }

    @Override
    protected void onPostExecute(List<Match> listaPartite)
    {
        Log.d("ASYNC", "onPostExecute");
        // A cancelled task leaves the fragment untouched.
        if (isCancelled())
            return;

        if (listaPartite == null) {
            Log.e("ASYNC", "onPostExecute - listaPartite null");
            return;
        }

        if (fragment != null)
        {
            try
            {
                // Start of today in the default time zone. The list is positioned at the first
                // entry dated on or after it, marker entries included since they carry their
                // match's date; e.g. dates yesterday, yesterday, today give todayPosition 2.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                Date posiziona = cal.getTime();

                for (int ii = 0; ii < listaPartite.size(); ++ii)
                {
                    Match p = listaPartite.get(ii);
                    if (p.date.compareTo(posiziona) >= 0) {
                        fragment.todayPosition = ii;
                        break;
                    }
                }

                // If every entry is older than today, the loop leaves todayPosition as it was, so
                // a -1 or out-of-range value is clamped to the last index; an empty list gives -1.
                if (fragment.todayPosition == -1 || fragment.todayPosition >= listaPartite.size())
                    fragment.todayPosition = listaPartite.size()-1;

                // A first visible position kept from before the reload is reused while still in
                // range; otherwise the view starts at todayPosition.
                if (fragment.firstVisiblePosition < 0 || fragment.firstVisiblePosition >= listaPartite.size())
                    fragment.firstVisiblePosition = fragment.todayPosition;

                if (isCancelled())
                    return ;

                // Passing liveCount -1 keeps showFixtures from notifying the toolbar listener.
                fragment.showFixtures(listaPartite, -1, lastSaveTime);
            }
            catch(Exception e)
            {
                Log.e("TEST", "XmlAsyncTask:onPostExecute(): "+e.getMessage());
            }
        }
    }

    private List<Match> parseStream(InputStream is) throws IOException {
        // The response is decoded as UTF-8; closing the reader in finally also closes the
        // connection's input stream beneath it.
        JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

        try {
            return parseResponse(reader);
        }
        finally {
            reader.close();
        }
    }

    private List<Match> parseResponse(JsonReader reader) throws IOException {
        SparseArray<TeamEntry> teams = null;
        List<Match> matches = null;

        // Top-level keys other than teams and results are skipped. teams must come before results
        // in the stream, because parseMatchList resolves team ids through the table built so far;
        // without a results key the method returns null.
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("teams")) {
                teams = parseTeams(reader);
            } else if (name.equals("results")) {
                matches = parseMatchList(reader, teams);
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

        return matches;
    }

    private List<Match> parseMatchList(JsonReader reader, SparseArray<TeamEntry> teams) throws IOException {
        List<Match> matches = new ArrayList<>();

        // Carry-forward state: the last non-empty liveClock, round and stage, and the previous
        // match's date. The date starts at the epoch, so the first match normally gets a date
        // marker.
        String lastTime = "";
        String lastStage = "";
        String lastRound = "";
        Date lastMatchDate = new Date(0);

        reader.beginArray();

        while (reader.hasNext()) {
            Match m = parseMatch(reader, teams);

            // skip matches missing one of the two teams
            if ((m.homeStanding.id.isEmpty() && m.homeStanding.name.isEmpty()) ||
                (m.awayStanding.id.isEmpty() && m.awayStanding.name.isEmpty())) {
                continue;
            }

            // handle Knock Out format
            if (m.statusText != null && m.statusText.equals("Knock Out")) {
                // The stage text becomes the round text and the stage is cleared, so such a match
                // opens at most a round marker and later inherits the previous stage.
                m.statusText = m.homeTeam;
                m.homeTeam = null;
            }

            // Marker entries go in before the match. A new non-empty stage adds a stage marker, a
            // round marker if the round is non-empty, and a date marker. Otherwise a new round
            // adds a round marker and a date marker; otherwise only a change of calendar day adds
            // a date marker. E.g. match A (stage "Playoffs", round "1") gets all three, and match
            // B on the next day with an empty stage and round "1" gets only a date marker.
            if (m.homeTeam != null && !m.homeTeam.isEmpty() && !m.homeTeam.equals(lastStage)) {
                Match newStage = new Match();
                newStage.updateWithVenue(4, m.date, m.statusText, m.homeTeam);
                matches.add(newStage);

                if (m.statusText != null && !m.statusText.isEmpty()) {
                    Match roundStage = new Match();
                    roundStage.updateWithVenue(2, m.date, m.statusText, m.homeTeam);
                    matches.add(roundStage);
                }

                Match newDate = new Match();
                newDate.updateState(3, m.date, m.statusText);
                matches.add(newDate);
            }
            else if (m.statusText != null && !m.statusText.isEmpty() &&
                    !m.statusText.equals(lastRound)) {
                Match newRound = new Match();
                newRound.updateWithVenue(2, m.date, m.statusText, m.homeTeam);
                matches.add(newRound);

                Match newDate = new Match();
                newDate.updateState(3, m.date, m.statusText);
                matches.add(newDate);
            }
            else if (!DateHelper.isSameDay(m.date, lastMatchDate)) {
                Match newDate = new Match();
                newDate.updateState(3, m.date, m.statusText);
                matches.add(newDate);
            }

            // fill data
            if (m.liveClock == null || m.liveClock.isEmpty()) {
                m.liveClock = lastTime;
            }
            else {
                lastTime = m.liveClock;
            }

            if (m.statusText == null || m.statusText.isEmpty()) {
                m.statusText = lastRound;
            }
            else {
                lastRound = m.statusText;
            }

            if (m.homeTeam == null || m.homeTeam.isEmpty()) {
                m.homeTeam = lastStage;
            }
            else {
                lastStage = m.homeTeam;
            }

            // Kept for the next match's same-day check; marker entries are never tracked here.
            lastMatchDate = m.date;

            matches.add(m);
        }

        reader.endArray();

        return matches;
    }

    /**
     * Maps short JSON keys onto Match fields that hold different content: id into score, rnd into
     * statusText, stg into homeTeam, sid into homeId, with the registered championship's id and
     * name going into awayTeam and liveClock, agg into referee and tvit into stadium. Numeric keys
     * are collected in locals and turned into strings once the object is read.
     */
    private Match parseMatch(JsonReader reader, SparseArray<TeamEntry> teams) throws IOException {
        Match match = new Match();

        int hsc = 0;
        int asc = 0;
        int hscp = 0;
        int ascp = 0;
        int mnt = 0;
        int et = 0;
        int it = 0;
        String date = "";
        String time = "";

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                match.score = reader.nextString();
            }
            else if (name.equals("stdt")) {
                date = reader.nextString();
            }
            else if (name.equals("sttm")) {
                time = reader.nextString();
            }
            else if (name.equals("rnd")) {
                match.statusText = reader.nextString();
            }
            else if (name.equals("stg")) {
                match.homeTeam = reader.nextString();
                // "regular season", in any case, is stored as empty, so it never opens a stage
                // marker and is later filled from the previous stage.
                if (match.homeTeam != null && match.homeTeam.toLowerCase().equals("regular season"))
                    match.homeTeam = "";
            }
            else if (name.equals("sid")) {
                match.homeId = reader.nextString();
                Championship championship = ChampionshipRegistry.findBySeason(match.homeId);
                if (championship != null) {
                    match.awayTeam = championship.id;
                    match.liveClock = championship.name;
                }
            }
            else if (name.equals("sts")) {
                match.setStatusFromText(reader.nextString());
            }
            else if (name.equals("htid")) {
                // A team id missing from the table leaves the home side's fields unchanged; the
                // same holds for atid below.
                TeamEntry team = teams.get(reader.nextInt());
                if (team != null) {
                    match.homeStanding.id = team.id;
                    match.homeStanding.name = team.name;
                }
            }
            else if (name.equals("atid")) {
                TeamEntry team = teams.get(reader.nextInt());
                if (team != null) {
                    match.awayStanding.id = team.id;
                    match.awayStanding.name = team.name;
                }
            }
            else if (name.equals("hsc")) {
                hsc = reader.nextInt();
            }
            else if (name.equals("hscp")) {
                hscp = reader.nextInt();
            }
            else if (name.equals("asc")) {
                asc = reader.nextInt();
            }
            else if (name.equals("ascp")) {
                ascp = reader.nextInt();
            }
            else if (name.equals("agg")) {
                match.referee = reader.nextString();
            }
            else if (name.equals("mnt")) {
                mnt = reader.nextInt();
            }
            else if (name.equals("it")) {
                it = reader.nextInt();
            }
            else if (name.equals("et")) {
                et = reader.nextInt();
            }
            else if (name.equals("tvit")) {
                match.stadium = reader.nextString();
            }
            else {
                reader.skipValue();
            }
        }
        reader.endObject();

        // Each side's score is its hsc/asc, without the shootout goals of hscp/ascp, e.g. hsc 1 and
        // hscp 3 give "1", stored in awayLogoUrl for home and league for away.
        match.awayLogoUrl = String.valueOf(hsc);
        match.league = String.valueOf(asc);

        // The minute text is mnt plus et, and it is appended only when that sum is 45, 90, 105 or
        // 120; e.g. mnt 90, et 15, it 2 give "105+2", while mnt 60 with it 2 gives "60".
        if (et > 0)
            mnt += et;

        match.homeLogoUrl = String.valueOf(mnt);
        if (it > 0) {
            if (mnt == 45 || mnt == 90 || mnt == 105 || mnt == 120) {
                match.homeLogoUrl = match.homeLogoUrl + "+" + it;
            }
        }

        // Date and time strings are joined with one space before DateHelper.parseDate reads them.
        match.date = DateHelper.parseDate(date + " " + time);

        // For status codes 0, 5, 9 and 10 both score strings are blanked, overriding the scores
        // above.
        if (match.statusCode == 0 || match.statusCode == 5 || match.statusCode == 9 || match.statusCode == 10) {
            match.awayLogoUrl = "";
            match.league = "";
        }
        return match;

    }

    /**
     * Builds a lookup keyed by numeric team id; parseTeam reads and stores each array element.
     */
    private SparseArray<TeamEntry> parseTeams(JsonReader reader) throws IOException {
        SparseArray<TeamEntry> teams = new SparseArray<>();

        reader.beginArray();
        while (reader.hasNext()) {
            parseTeam(reader, teams);
        }
        reader.endArray();

        return teams;
    }

    private void parseTeam(JsonReader reader, SparseArray<TeamEntry> teams) throws IOException {
        int id = -1;
        String name = "";
        reader.beginObject();
        while (reader.hasNext()) {
            String field = reader.nextName();
            if (field.equals("id")) {
                id = reader.nextInt();
            }
            else if (field.equals("name")) {
                name = reader.nextString();
            }
            else {
                reader.skipValue();
            }
        }
        reader.endObject();

        // Entries without a positive id are dropped, a repeated id replaces the earlier entry, and
        // the id is kept as its decimal string.
        if (id > 0) {
            teams.put(id, new TeamEntry("" + id, name));
        }
    }

    /**
     * One team's string id and name as held in the lookup table.
     */
    private class TeamEntry {
        public String id = "";
        public String name = "";

        public TeamEntry(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private synchronized boolean saveList(List<Match> listaPartite, String mTarget) {
        Log.e("DEBUG", "XmlAsyncTask::salvaListaLive "+mTarget);

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        boolean ok = true;

        try {
            fos = context.openFileOutput(mTarget, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(listaPartite);
        }
        catch ( Exception e)
        {
            e.printStackTrace();
            ok = false;
        }
        finally {
            try {
                if (oos != null)
                    oos.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    @SuppressWarnings({"ResultOfMethodCallIgnored", "TryFinallyCanBeTryWithResources", "unchecked"})
    private synchronized void loadList(List<Match> listaPartite, String mTarget)
    {
        Log.e("DEBUG","XmlAsyncTask::caricaListaLive "+mTarget);
        if (listaPartite != null)
            listaPartite.clear();

        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try
        {
            fis = context.openFileInput(mTarget);
            ois = new ObjectInputStream(fis);
            listaPartite.addAll( (List<Match>) ois.readObject() );
        }
        catch(FileNotFoundException e) {
            if (listaPartite != null)
                listaPartite.clear();
        }
        catch ( Exception e)
        {
            e.printStackTrace();
            if (listaPartite != null)
                listaPartite.clear();
        }
        finally
        {
            try
            {
                if (ois != null)
                    ois.close();
                if (fis != null)
                    fis.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
