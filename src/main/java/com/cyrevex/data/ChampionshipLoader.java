/*
 * Loads the championship list in the background and hands it, sorted, to MainActivity.
 * doInBackground takes the URL as params[0] and the cache file name as params[1]. It either reads
 * the serialized cache first or downloads JSON behind an ETag check, then parses it into
 * Championship objects with nested teams and seasons. After a download it records a success
 * timestamp in preferences and rewrites the cache. onPreExecute must run first because it sets the
 * prefs field that the ETag calls read. onPostExecute sorts through ChampionshipRegistry and
 * passes the list to onCampionatiLoaded unless the task was cancelled.
 */
package com.cyrevex.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.util.Log;

import com.cyrevex.MainActivity;
import com.cyrevex.impostazioni.LeagueApiConfig;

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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

public class ChampionshipLoader extends AsyncTask<String, Void, ArrayList<Championship>> {

    private MainActivity activity;
    private SharedPreferences prefs;
    private boolean downloadFirst = true;
    /**
     * Preference key under which the time of the last non-empty download is stored.
     */
    private String timestampKey = "";

    /**
     * When downloadFirst is false, doInBackground tries the cache file first and only
     * fetches if that yields nothing.
     */
    public ChampionshipLoader(MainActivity activity, boolean downloadFirst, String timestampKey) {
        this.activity = activity;
        this.downloadFirst = downloadFirst;
        this.timestampKey = timestampKey;
    }

    /**
     * Parses an array of {id, name} objects into a name-to-id map. The map keeps names in reverse
     * natural order, so firstKey is the greatest name; e.g. names "A" and "B" give "B" first, and
     * readChampionships selects that one. Missing fields default to an empty string, and a
     * repeated name keeps the last id.
     */
    private TreeMap<String, String> readSeasons(JsonReader reader) throws IOException {
        TreeMap<String, String> seasons = new TreeMap<>(Collections.reverseOrder());

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();

            String id = "";
            String name = "";
            while (reader.hasNext()) {
                String field = reader.nextName();
                if (field.equals("id")) {
                    id = reader.nextString();
                } else if (field.equals("name")) {
                    name = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            seasons.put(name, id);

        }

        reader.endArray();

        return seasons;

    }

    /**
     * Prepends a synthetic live entry at position 0, then adds one Championship per array element.
     * position defaults to the element's index, so the first element also starts at 0, and an
     * explicit "position" field overrides it. sortChampionships tells the two apart through
     * isLive.
     */
    private ArrayList<Championship> readChampionships(JsonReader reader) throws IOException {
        ArrayList<Championship> championships = new ArrayList<>();

        championships.add(new Championship(0, "", "", "Live", "", true));

        reader.beginArray();
        int idx = 0;
        while (reader.hasNext()){
            reader.beginObject();

            Championship championship = new Championship();
            championship.position = idx++;
            while(reader.hasNext()) {
                String field = reader.nextName();
                if (field.equals("id")) {
                    championship.setId(reader.nextString());
                } else if (field.equals("name")) {
                    championship.name = reader.nextString();
                } else if (field.equals("position")) {
                    championship.position = reader.nextInt();
                } else if (field.equals("twitter")) {
                    championship.twitter = reader.nextString();
                } else if (field.equals("currentSeason")) {
                    championship.currentSeason = reader.nextString();
                } else if (field.equals("teams")) {
                    // readTeams returns an insertion-ordered map, so the team order follows the
                    // JSON array.
                    championship.teams = readTeams(reader);
                } else if (field.equals("seasons")) {
                    championship.seasons = readSeasons(reader);
                    // An empty "seasons" array leaves no season selected.
                    if (!championship.seasons.isEmpty())
                        championship.selectedSeason = championship.seasons.firstKey();
                } else if (field.equals("country")) {
                    // country arrives as an object; only its "id" string is kept, with "41" used
                    // when that is absent or empty.
                    championship.country = readStringField(reader, "id");
                    if (championship.country == null || championship.country.isEmpty()) {
                        championship.country = "41";
                    }
                } else {
                    reader.skipValue();
                }
            }

            championships.add(championship);
            reader.endObject();
        }

        reader.endArray();

        return championships;
    }

    @Override
    protected void onPostExecute(ArrayList<Championship> listaCampionati) {
        Log.d("ASYNCTEST", "AsyncTaskCampionati onPostExecute");

        if (isCancelled()) {
            return;
        }

        if (listaCampionati == null) {
            Log.e("ASYNC", "AsyncTaskCampionati onPostExecute - listaCampionati null");
            return;
        }

        if (activity != null) {
            try {
                // Cancellation is checked again right before sorting and the callback.
                if (isCancelled()) {
                    return;
                }

                // Sorting also resets each entry's enabled flag from the disabled-league config
                // before the activity sees the list.
                ChampionshipRegistry.sortChampionships(listaCampionati);
                activity.onCampionatiLoaded(listaCampionati);
            } catch (Exception e) {
                Log.e("TEST", "AsyncTaskCampionati:onPostExecute(): " + e.getMessage());
            }

        }

    }

    @Override
    protected void onPreExecute() {
        Log.d("ASYNC", "AsyncTaskCampionati onPreExecute");
        // Set on the UI thread before doInBackground runs; fetchChampionships and the ETag reset
        // below both use it.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    protected ArrayList<Championship> doInBackground(String... params) {

        // Requires params[0] to be the URL and params[1] the cache file name; a null file name
        // skips both saving and the cache fallback.
        Log.d("DEBUG", "AsyncTaskCampionati::doInBackground: " + params[0]);

        String url = params[0];
        String filename = params[1];

        ArrayList<Championship> listaCampionati = new ArrayList<>();

        try {

            // In cache-first mode, a non-empty cached list is returned with no network call.
            if (!downloadFirst) {
                loadChampionships(listaCampionati, filename);

                if (listaCampionati.size() > 0) {
                    return listaCampionati;
                }
            }


            // A null result means a 304 Not Modified or a caught I/O failure.
            listaCampionati = fetchChampionships(url);

            //timestamp aggiornamento url
            if (listaCampionati != null && listaCampionati.size() > 0) {
                SharedPreferences.Editor editor = activity.prefs.edit();
                long miliseconds = Calendar.getInstance().getTimeInMillis();
                editor.putLong(timestampKey, miliseconds);
                editor.apply();
            }

            // A non-null result, even an empty one, overwrites the cache. A null result clears the
            // stored ETag, so the next fetch is unconditional, and falls back to the cached list.
            if (filename != null) {
                if (listaCampionati != null && listaCampionati.size() >= 0) {
                    saveChampionships(listaCampionati, filename);
                } else {
                    if (listaCampionati == null) {
                        listaCampionati = new ArrayList<>();
                    }
                    LeagueApiConfig.setEtag(prefs, "");
                    loadChampionships(listaCampionati, filename);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ASYNC", "doInBackground: " + e.getMessage());
        }

        // Whatever path was taken, the returned list is never null.
        if (listaCampionati == null) {
            listaCampionati = new ArrayList<>();
        }

        return listaCampionati;
    }

    /**
     * Serializes the whole list as a single object into the app-private file, replacing its
     * contents. Errors are only printed, and a partly written file later loads as an empty list.
     */
    private void saveChampionships(List<Championship> pChampionship, String nomeFile) {

        Log.d("TEST", "XmlAsyncTask::salvaListaCampionati " + nomeFile);

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {

            try {
                fos = activity.openFileOutput(nomeFile, Context.MODE_PRIVATE);
                oos = new ObjectOutputStream(fos);

                oos.writeObject(pChampionship);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {

            try {
                if (oos != null) {
                    oos.close();
                }

                if (fos != null) {
                    fos.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends a d parameter holding the current milliseconds, with & when the URL already has a
     * query, e.g. "x?a=1" becomes "x?a=1&d=<millis>". Connect and read timeouts are 10 and 15
     * seconds.
     */
    private ArrayList<Championship> fetchChampionships(String pContentUrl) {

        Log.d("TEST", "AsyncTaskCampionati::parsingJson " + pContentUrl);

        HttpURLConnection urlConnection = null;

        ArrayList<Championship> campionati = null;

        try {
            if (pContentUrl.contains("?")) {
                pContentUrl += "&d=";
            } else {
                pContentUrl += "?d=";
            }

            pContentUrl += Calendar.getInstance().getTimeInMillis();

            URL url = new URL(pContentUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(15 * 1000);
            urlConnection.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");

            // With a stored ETag the request is conditional; a 304 returns null without reading a
            // body, which doInBackground treats as a cue to reload from the cache.
            String etag = LeagueApiConfig.getEtag(prefs);
            if (etag != null && !etag.isEmpty()) {
                urlConnection.setRequestProperty("If-None-Match", etag);

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    return null;
                }
            }

            // salvo etag
            LeagueApiConfig.setEtag(prefs, urlConnection.getHeaderField("ETag"));

            // The response ETag is already stored by this point, so it stays saved even if reading
            // or parsing the body fails.
            InputStream in = urlConnection.getInputStream();

            campionati = parseStream(in);

            Log.d("ASYNC", "xxx FINISHED");

        } catch (SocketTimeoutException e) {
            // Each caught failure leaves campionati null.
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

        return campionati;

    }

    /**
     * Decodes the body as UTF-8 and closes the reader, and with it the stream, whether or not
     * parsing succeeds.
     */
    private ArrayList<Championship> parseStream(InputStream dataStream) throws IOException {
        JsonReader jsonReader = new JsonReader(new InputStreamReader(dataStream, "UTF-8"));

        try {
            return readChampionships(jsonReader);
        } finally {
            jsonReader.close();
        }

    }

    /**
     * Builds an id-to-Team map in array order; a repeated id replaces the earlier team but keeps
     * its first position. notify starts true and is switched off by isp 0 or by dnot 1; other
     * values leave it unchanged.
     */
    private LinkedHashMap<String, Team> readTeams(JsonReader reader) throws IOException {
        LinkedHashMap<String, Team> teams = new LinkedHashMap<>();

        reader.beginArray();
        while (reader.hasNext()) {
            Team team = new Team();
            reader.beginObject();

            while (reader.hasNext()) {
                String field = reader.nextName();
                if (field.equals("id")) {
                    team.id = reader.nextString();
                } else if (field.equals("name")) {
                    team.name = reader.nextString();
                } else if (field.equals("twt")) {
                    team.twitter = reader.nextString();
                } else if (field.equals("isp")) {
                    if (reader.nextInt() == 0) {
                        team.notify = false;
                    }
                } else if (field.equals("dnot")) {
                    if (reader.nextInt() == 1) {
                        team.notify = false;
                    }
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();
            teams.put(team.id, team);
        }

        reader.endArray();
        return teams;
    }

    /**
     * Reads one whole object and returns the named field's string, or an empty string if it is
     * absent; other fields are skipped, so the reader ends just past the object.
     */
    private String readStringField(JsonReader reader, String fieldName) throws IOException {
        String value = "";
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals(fieldName)) {
                value = reader.nextString();
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

        return value;
    }

    /**
     * Replaces the list's contents with the deserialized cache. A missing file throws before the
     * clear and leaves the list untouched. Any other failure, such as a corrupt or incompatible
     * serialized form, leaves it empty.
     */
    private void loadChampionships(List<Championship> list, String filename) {
        Log.d("TEST", "XmlAsyncTask::caricaListaLive " + filename);

        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {

            try {
                fis = activity.openFileInput(filename);
                ois = new ObjectInputStream(fis);
                list.clear();
                List<Championship> savedItems = null;
                savedItems = (List<Championship>) ois.readObject();
                list.addAll(savedItems);
            } catch (FileNotFoundException ignored) {
            } catch (Exception e) {
                e.printStackTrace();
                if (list != null) {
                    list.clear();
                }
            }
        } finally {

            try {
                if (ois != null) {
                    ois.close();
                }

                if (fis != null) {
                    fis.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
