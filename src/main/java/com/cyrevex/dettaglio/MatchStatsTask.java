/*
 * Downloads a per-team statistics document on the AsyncTask background thread and delivers a
 * MatchTeamStats to MatchStatsFragment.showStats on the UI thread. doInBackground calls
 * fetchStats, which opens the connection and hands the body to parseStream. parseStream wraps it
 * in a UTF-8 JsonReader for parseStats, which passes each team block to parseShotStats. Any
 * failure is printed and yields null, and that null is still handed to the fragment.
 */
package com.cyrevex.dettaglio;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.cyrevex.data.MatchTeamStats;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;

public class MatchStatsTask extends AsyncTask<String, Void, MatchTeamStats> {
    /**
     * Set once in the constructor and checked for null before showStats is called.
     */
    private MatchStatsFragment listener;

    public MatchStatsTask(MatchStatsFragment listener, boolean isHome, String TAG) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        Log.d("ASYNC", "onPreExecute");
    }

    @Override
    protected synchronized void onPostExecute(MatchTeamStats statistiche) {
        Log.d("ASYNC", "onPostExecute");
        if (isCancelled())
            return;
        // A null result is only logged; showStats still receives it and must cope with null.
        if (statistiche==null) {
            Log.e("ASYNC", "onPostExecute - partita null");
        }
        if (this.listener != null) {
            try {
                if (isCancelled())
                    return;
                // Exceptions thrown by showStats are caught and logged so they do not escape the
                // UI thread callback.
                this.listener.showStats(statistiche);
            }
            catch (Exception ex) {
                Log.e("TEST","XmlAsyncTask:onPostExecute(): "+ex.getMessage());
            }
        }
    }

    @Override
    protected MatchTeamStats doInBackground(String... strings) {
        Log.d("DEBUG","XmlAsyncTask::doInBackground: "+strings[0]);
        String urlString = strings[0];
        MatchTeamStats result = null;
        try {
            // fetchStats handles IOException itself. This catch takes unchecked errors from
            // parsing, such as a non-integer value under a stat key, and leaves result null.
            result = fetchStats(urlString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    private MatchTeamStats fetchStats(String urlString) {
        Log.d("TEST","XmlAsyncTask::parsingJson "+urlString);
        HttpURLConnection urlConnection = null;
        MatchTeamStats stats = null;
        try {
            // Adds a d parameter with the current epoch milliseconds so each request URL differs,
            // using & when a query already exists.
            if (urlString.contains("?"))
                urlString += "&d=";
            else
                urlString += "?d=";
            urlString += Calendar.getInstance().getTimeInMillis();

            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Ten seconds to connect and fifteen between reads; a timeout or HTTP error status
            // throws from getInputStream below and makes the result null.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(15000);
            urlConnection.setRequestProperty("User-Agent","Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     " +
                    "rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");

            stats = parseStream(urlConnection.getInputStream());
            Log.e("ASYNC", "FINE");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // disconnect runs on every path, including unchecked parse errors that then propagate
            // to doInBackground.
            if (urlConnection!=null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return stats;
    }

    private MatchTeamStats parseStream(InputStream stream) throws IOException {
        // Closing the JsonReader in finally also closes the connection stream, even if parseStats
        // throws.
        JsonReader jReader = new JsonReader(new InputStreamReader(stream, "UTF-8"));
        try {
            return parseStats(jReader);
        }
        finally {
            jReader.close();
        }
    }

    private MatchTeamStats parseStats(JsonReader jReader) throws IOException {
        MatchTeamStats result = new MatchTeamStats();
        // Both sides start null, so a block missing from the document stays null rather than
        // becoming an empty ShotStats.
        result.team1 = null;
        result.team2 = null;

        jReader.beginObject();
        // hsts fills team1 and asts fills team2; if a key repeats, the later block replaces the
        // earlier one, and all other keys are skipped.
        while(jReader.hasNext()) {
            String name = jReader.nextName();
            if (name.equals("hsts"))
                result.team1 = parseShotStats(jReader);
            else if (name.equals("asts"))
                result.team2 = parseShotStats(jReader);
            else
                jReader.skipValue();
        }
        jReader.endObject();

        return result;
    }

    private MatchTeamStats.ShotStats parseShotStats(JsonReader jReader) throws IOException {
        // Each recognised key is read with nextInt, which accepts numbers or numeric strings but
        // throws on null, fractions or other text, failing the whole fetch. Absent keys keep the
        // ShotStats defaults.
        MatchTeamStats.ShotStats shotStats = new MatchTeamStats.ShotStats();

        jReader.beginObject();
        while(jReader.hasNext()) {
            String name = jReader.nextName();
            if (name.equals("shoftg"))
                shotStats.shotsOffTarget = jReader.nextInt();
            else if (name.equals("shontg"))
                shotStats.shotsOnTarget = jReader.nextInt();
            else if (name.equals("shobl"))
                shotStats.shotsBlocked = jReader.nextInt();
            else if (name.equals("shoib"))
                shotStats.shotsInsideBox = jReader.nextInt();
            else if (name.equals("shoob"))
                shotStats.shotsOutsideBox = jReader.nextInt();
            else if (name.equals("passt"))
                shotStats.passes = jReader.nextInt();
            else if (name.equals("passa"))
                shotStats.passesCorrect = jReader.nextInt();
            else if (name.equals("passp"))
                shotStats.passesPercent = jReader.nextInt();
            else if (name.equals("att"))
                shotStats.attacks = jReader.nextInt();
            else if (name.equals("fou"))
                shotStats.fouls = jReader.nextInt();
            else if (name.equals("crn"))
                shotStats.cornerKicks = jReader.nextInt();
            else if (name.equals("off"))
                shotStats.offsides = jReader.nextInt();
            else if (name.equals("poss"))
                shotStats.possession = jReader.nextInt();
            else if (name.equals("ycd"))
                shotStats.yellowCards = jReader.nextInt();
            else if (name.equals("rcd"))
                shotStats.redCards = jReader.nextInt();
            else if (name.equals("svs"))
                shotStats.saves = jReader.nextInt();
            else if (name.equals("sub"))
                shotStats.substitutions = jReader.nextInt();
            else if (name.equals("gck"))
                shotStats.goalKicks = jReader.nextInt();
            else if (name.equals("fck"))
                shotStats.freeKicks = jReader.nextInt();
            else if (name.equals("thr"))
                shotStats.throwIns = jReader.nextInt();
            else
                jReader.skipValue();
        }
        jReader.endObject();

        return shotStats;
    }
}
