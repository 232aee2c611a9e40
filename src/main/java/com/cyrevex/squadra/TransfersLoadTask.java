/*
 * Fetches a squad's incoming and outgoing transfers as JSON from the URL passed as the first
 * execute parameter and delivers them as one SquadRoster to SquadTransfersFragment.showTransfers
 * on the UI thread. doInBackground calls fetchTransfers, which builds a time-stamped URL and opens
 * the connection. parseStream then wraps the response body in a UTF-8 JsonReader for
 * parseTransfers. Network, parse and runtime failures are logged and all produce null.
 */
package com.cyrevex.squadra;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.cyrevex.data.PlayerEntry;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;

public class TransfersLoadTask extends AsyncTask<String, Void, SquadRoster> {

    /**
     * Receives the result in onPostExecute; when it is null, the result is dropped.
     */
    private SquadTransfersFragment listener = null;

    public TransfersLoadTask(SquadTransfersFragment fragment, boolean isInternalStorage, String keyFile) {
        listener = fragment;
    }

    /**
     * Runs on the UI thread; a cancelled task delivers nothing, and an exception thrown by
     * showTransfers is logged rather than propagated.
     */
    @Override
    protected void onPostExecute(SquadRoster result) {
        Log.d("ASYNC", "onPostExecute");

        if (isCancelled()) {
            return;
        }

        if (listener != null) {
            try {
                if (isCancelled()) {
                    return;
                }
                listener.showTransfers(result);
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
    protected SquadRoster doInBackground(String... params) {
        // params[0] is read outside the try, so an empty parameter array throws
        // ArrayIndexOutOfBoundsException instead of yielding null.
        Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + params[0]);

        String idJson = params[0];

        // Stays null when fetchTransfers throws a runtime exception, such as a JsonReader
        // IllegalStateException on an unexpected token type, which matches the null returned after
        // an I/O failure.
        SquadRoster transfers = null;
        try {
            transfers = fetchTransfers(idJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return transfers;
    }

    private SquadRoster fetchTransfers(String idJson) {
        Log.d("TEST", "XmlAsyncTask::parsingJson " + idJson);
        SquadRoster transfers = null;

        HttpURLConnection urlConnection = null;
        try {
            String realUrl = idJson;
            // Adds d with the current time in milliseconds: "t.json" becomes "t.json?d=" plus that
            // count, while "t.json?s=2" gets "&d=" appended, so each request URL is distinct.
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
            // below, leaving transfers null.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(15000);
            final String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB; " +
                    "    rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)";
            urlConnection.setRequestProperty("User-Agent", userAgent);
            InputStream in = urlConnection.getInputStream();
            transfers = parseStream(in);
            Log.e("ASYNC", "xxx FINE");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after success and after every failure, including runtime exceptions that
            // continue on to doInBackground.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return transfers;
    }

    /**
     * The reader, and with it the underlying stream, is closed whether parseTransfers returns or
     * throws.
     */
    private SquadRoster parseStream(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return parseTransfers(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Reads a top-level object whose "tin" array fills the players list and whose "tout" array
     * fills the transfers list. Other top-level keys are skipped, and a missing array leaves its
     * list as SquadRoster creates it. Each array element becomes one PlayerEntry, appended even
     * when none of its known keys were present.
     */
    private SquadRoster parseTransfers(JsonReader reader) throws IOException {
        SquadRoster transfers = new SquadRoster();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("tin")) {
                reader.beginArray();
                while (reader.hasNext()) { // transfers
                    reader.beginObject();
                    PlayerEntry entry = new PlayerEntry();
                    while (reader.hasNext()) {
                        name = reader.nextName();
                        // pid, tid, ftid, sid and dt are consumed with nextString and discarded;
                        // only pcn, ppos, ftname, trs and am fill the entry.
                        if (name.equals("pid")) {
                            reader.nextString();
                        } else if (name.equals("pcn")) {
                            entry.name = reader.nextString();
                        } else if (name.equals("ppos")) {
                            entry.position = reader.nextString();
                        } else if (name.equals("tid")) {
                            reader.nextString();
                        } else if (name.equals("ftid")) {
                            reader.nextString();
                        } else if (name.equals("ftname")) {
                            entry.teamName = reader.nextString();
                        } else if (name.equals("sid")) {
                            reader.nextString();
                        } else if (name.equals("trs")) {
                            entry.transferType = reader.nextString();
                        } else if (name.equals("dt")) {
                            reader.nextString();
                        } else if (name.equals("am")) {
                            entry.amount = reader.nextString();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    transfers.players.add(entry);
                }
                reader.endArray();
            } else if (name.equals("tout")) {
                reader.beginArray();
                while (reader.hasNext()) { // transfers
                    reader.beginObject();
                    PlayerEntry entry = new PlayerEntry();
                    while (reader.hasNext()) {
                        name = reader.nextName();
                        if (name.equals("pid")) {
                            reader.nextString();
                        } else if (name.equals("pcn")) {
                            entry.name = reader.nextString();
                        } else if (name.equals("tid")) {
                            reader.nextString();
                        } else if (name.equals("ttid")) {
                            reader.nextString();
                        } else if (name.equals("ttname")) {
                            entry.teamName = reader.nextString();
                        } else if (name.equals("sid")) {
                            reader.nextString();
                        } else if (name.equals("trs")) {
                            entry.transferType = reader.nextString();
                        } else if (name.equals("dt")) {
                            reader.nextString();
                        } else if (name.equals("am")) {
                            entry.amount = reader.nextString();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    transfers.transfers.add(entry);
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return transfers;
    }

}
