/*
 * Fetches a squad's player list as JSON from the URL passed as the first execute parameter, on a
 * background thread, and hands it to PlayersFragment.showPlayers on the UI thread. doInBackground
 * calls fetchPlayers, which opens the HTTP connection and passes its stream to parseStream.
 * parseStream wraps that stream in a UTF-8 JsonReader for parsePlayers. Failures are logged and
 * swallowed, so the fragment receives null after a network or malformed-JSON error and an empty
 * list after a runtime parse error.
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
import java.util.ArrayList;
import java.util.Calendar;

public class PlayersLoadTask extends AsyncTask<String, Void, ArrayList<RosaPlayer>> {

    /**
     * Fragment that receives the result; it is read only in onPostExecute, which skips delivery
     * when it is null.
     */
    private PlayersFragment listener = null;

    public PlayersLoadTask(PlayersFragment fragment, boolean isInternalStorage, String keyFile) {
        listener = fragment;
    }

    /**
     * Runs on the UI thread after doInBackground; a cancelled task delivers nothing, and any
     * exception thrown by showPlayers is logged rather than propagated.
     */
    @Override
    protected void onPostExecute(ArrayList<RosaPlayer> result) {
        Log.d("ASYNC", "onPostExecute");

        if (isCancelled()) {
            return;
        }

        if (listener != null) {
            try {
                if (isCancelled()) {
                    return;
                }
                listener.showPlayers(result);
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
    protected ArrayList<RosaPlayer> doInBackground(String... params) {
        // params[0] is read here outside any try, so executing with no parameters throws
        // ArrayIndexOutOfBoundsException on the background thread.
        Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + params[0]);

        String idJson = params[0];

        // This empty list is returned only when fetchPlayers throws a runtime exception, such as a
        // JsonReader IllegalStateException on an unexpected token type; I/O failures are caught
        // inside fetchPlayers and come back as null.
        ArrayList<RosaPlayer> playersList = new ArrayList<RosaPlayer>();
        try {
            playersList = fetchPlayers(idJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playersList;
    }

    private ArrayList<RosaPlayer> fetchPlayers(String idJson) {
        Log.d("TEST", "XmlAsyncTask::parsingJson " + idJson);
        ArrayList<RosaPlayer> playersList = null;

        HttpURLConnection urlConnection = null;
        try {
            String realUrl = idJson;
            // Appends a d parameter holding the current time in milliseconds, so "a.json" becomes
            // "a.json?d=" plus that count and "a.json?x=1" becomes "a.json?x=1&d=" plus it; each
            // request therefore has a distinct URL.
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
            // Connecting may take at most 10 s and each read 15 s; exceeding either raises
            // SocketTimeoutException, caught below, which leaves the result null.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(15000);
            final String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB; " +
                    "    rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)";
            urlConnection.setRequestProperty("User-Agent", userAgent);
            InputStream in = urlConnection.getInputStream();
            playersList = parseStream(in);
            Log.e("ASYNC", "xxx FINE");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return playersList;
    }

    /**
     * Closing the reader in finally also closes the wrapped stream, whether parsing returns or
     * throws.
     */
    private ArrayList<RosaPlayer> parseStream(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return parsePlayers(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Expects a top-level object and reads only its "players" array, skipping every other key, so
     * a response without that key yields an empty list. Within each player object, id, fnm, shn,
     * nat and pos fill the RosaPlayer and unknown keys are skipped; pos is read with nextInt.
     */
    private ArrayList<RosaPlayer> parsePlayers(JsonReader reader) throws IOException {
        ArrayList<RosaPlayer> playersList = new ArrayList<RosaPlayer>();

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("players")) {
                reader.beginArray();
                String lastId = "NO_ID";
                while (reader.hasNext()) { // players
                    RosaPlayer player = new RosaPlayer();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        name = reader.nextName();
                        if (name.equals("id")) {
                            player.playerId = reader.nextString();
                        } else if (name.equals("fnm")) {
                            player.name = reader.nextString();
                        } else if (name.equals("shn")) {
                            player.shirtNumber = reader.nextString();
                        } else if (name.equals("nat")) {
                            player.nationality = reader.nextString();
                        } else if (name.equals("pos")) {
                            player.positionX = reader.nextInt();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    // consecutive entries with the same id are added only once
                    if (!player.playerId.equals(lastId)) {
                        playersList.add(player);
                    }
                    // Updated for every entry, whether or not it was added, so ids A, A, B, A
                    // yield A, B, A: only the immediately preceding id is compared.
                    lastId = player.playerId;
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return playersList;
    }

}
