/*
 * Loads the advertising configuration in the background, either from the server or from a
 * serialized cache file, and hands the result (possibly null) to MainActivity.onAdvLoaded on the
 * UI thread. doInBackground decides the order. With downloadFirst false, a readable cache is
 * returned without any request. Otherwise fetchConfig asks the server, sending the stored ETag. A
 * fresh response is timestamped, cached and followed by the splash image download, while a 304 or
 * a failure falls back to the cache. prefs is set in onPreExecute and must exist before
 * doInBackground runs.
 */
package com.cyrevex.adv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.util.Log;

import com.cyrevex.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Carica la configurazione della pubblicità come ChampionshipLoader carica i campionati: dal
 * server (con ETag) o dal file di cache, e la passa a MainActivity.onAdvLoaded, null se non c'è.
 * Tiene anche l'immagine dello splash screen in getCacheDir()/AdvConfig.SplashAdvImage.IMAGE_FILE_NAME.
 */
public class AdvFetchTask extends AsyncTask<String, Void, AdvConfig> {

    /**
     * Preference key for the last ETag received. It is cleared when no cached config remains to
     * match it.
     */
    private static final String etagPrefKey = "SERVER_ETAG_ADV";

    private MainActivity activity;
    private SharedPreferences prefs;
    /**
     * Come in ChampionshipLoader: true scarica prima dal server, false prova prima la cache.
     */
    private boolean downloadFirst = true;
    /**
     * Preference key, chosen by the caller, that receives the time in milliseconds of the last
     * successful download.
     */
    private String timestampKey = "";

    public AdvFetchTask(MainActivity activity, boolean downloadFirst, String timestampKey) {
        this.activity = activity;
        this.downloadFirst = downloadFirst;
        this.timestampKey = timestampKey;
    }

    @Override
    protected void onPreExecute() {
        Log.d("ASYNC", "AdvFetchTask onPreExecute");
        // Set on the UI thread before doInBackground, which reads and writes it in fetchConfig and
        // after the download.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * params[0] è l'URL, params[1] il nome del file di cache.
     */
    @Override
    protected AdvConfig doInBackground(String... params) {
        String url = params[0];
        String filename = params[1];
        AdvConfig config = null;

        try {
            // A cache hit returns at once; a missing or unreadable file falls through to the
            // download.
            if (!downloadFirst) {
                config = loadConfig(filename);
                if (config != null)
                    return config;
            }

            // null: 304 Not Modified o richiesta fallita; si usa la copia in cache.
            config = fetchConfig(url);
            if (config != null) {
                // The timestamp moves only when new content arrived, not on a 304.
                prefs.edit().putLong(timestampKey, Calendar.getInstance().getTimeInMillis()).apply();
                saveConfig(config, filename);
                saveSplashImage(config.splash);
            } else {
                config = loadConfig(filename);
                // Senza cache leggibile l'ETag non serve più: la prossima richiesta scarica tutto.
                if (config == null)
                    prefs.edit().remove(etagPrefKey).apply();
            }
        } catch (Exception e) {
            // Any exception leaves config as it was at that point, so the activity may still
            // receive null.
            e.printStackTrace();
            Log.e("ASYNC", "AdvFetchTask doInBackground: " + e.getMessage());
        }
        return config;
    }

    @Override
    protected void onPostExecute(AdvConfig config) {
        // A cancelled task delivers nothing to the activity.
        if (isCancelled())
            return;
        if (activity != null)
            activity.onAdvLoaded(config);
    }

    private AdvConfig fetchConfig(String contentUrl) {
        HttpURLConnection urlConnection = null;
        AdvConfig config = null;
        try {
            // Adds the current time as a "d" parameter so each URL differs. For example, "adv.do"
            // becomes "adv.do?d=<millis>" and "adv.do?x=1" becomes "adv.do?x=1&d=<millis>".
            URL url = new URL(contentUrl + (contentUrl.contains("?") ? "&d=" : "?d=") + Calendar.getInstance().getTimeInMillis());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(15 * 1000);

            String etag = prefs.getString(etagPrefKey, "");
            // The conditional header is sent only when an earlier response stored a non-empty
            // ETag.
            if (etag != null && !etag.isEmpty()) {
                urlConnection.setRequestProperty("If-None-Match", etag);
                // Returning null for 304 makes doInBackground read the cached copy instead.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED)
                    return null;
            }
            // Every status other than 200, including redirects and errors, is treated as a
            // failure.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;

            InputStream in = urlConnection.getInputStream();
            JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
            try {
                // A parse error reaches the IOException catch below, leaving config null and the
                // ETag unchanged.
                config = readConfig(reader);
            } finally {
                reader.close();
            }
            // L'ETag si salva solo dopo una lettura riuscita, che la cache conserva.
            prefs.edit().putString(etagPrefKey, urlConnection.getHeaderField("ETag")).apply();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return config;
    }

    /**
     * {"splash":{"enabled","imageUrl"},"items":[{"type","priority","enabled","imageUrl","linkUrl"}]};
     * i banner non attivi restano fuori dall'elenco, ordinato per priorità crescente.
     */
    private AdvConfig readConfig(JsonReader reader) throws IOException {
        // Starts with a disabled splash and no items, so keys missing from the JSON keep these
        // defaults.
        AdvConfig config = new AdvConfig();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("splash")) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String field = reader.nextName();
                    if (field.equals("enabled"))
                        config.splash.enabled = reader.nextBoolean();
                    else if (field.equals("imageUrl"))
                        config.splash.imageUrl = reader.nextString();
                    else
                        reader.skipValue();
                }
                reader.endObject();
            } else if (name.equals("items")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    AdvConfig.AdvItem item = new AdvConfig.AdvItem();
                    // An item without an "enabled" key counts as active. The value only decides
                    // inclusion; item.enabled itself stays false.
                    boolean active = true;
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String field = reader.nextName();
                        if (field.equals("type"))
                            item.type = reader.nextString();
                        else if (field.equals("priority"))
                            item.priority = reader.nextInt();
                        else if (field.equals("enabled"))
                            active = reader.nextBoolean();
                        else if (field.equals("imageUrl"))
                            item.imageUrl = reader.nextString();
                        else if (field.equals("linkUrl"))
                            item.linkUrl = reader.nextString();
                        else
                            reader.skipValue();
                    }
                    reader.endObject();
                    if (active)
                        config.items.add(item);
                }
                reader.endArray();
            } else {
                // Unknown top-level keys are skipped, so extra server fields do not stop parsing.
                reader.skipValue();
            }
        }
        reader.endObject();

        // Collections.sort is stable, so items with equal priority keep the server's order. For
        // example, priorities 3, 1, 2 become 1, 2, 3.
        Collections.sort(config.items, new Comparator<AdvConfig.AdvItem>() {
            @Override
            public int compare(AdvConfig.AdvItem left, AdvConfig.AdvItem right) {
                return left.priority - right.priority;
            }
        });
        return config;
    }

    /**
     * Scarica l'immagine dello splash nel file che MainActivity cerca; uno splash spento la toglie.
     */
    private void saveSplashImage(AdvConfig.SplashAdvImage splash) {
        File file = new File(activity.getCacheDir(), AdvConfig.SplashAdvImage.IMAGE_FILE_NAME);
        // A disabled splash or one without a URL removes the cached image, so MainActivity finds
        // no file to show.
        if (!splash.enabled || splash.imageUrl.isEmpty()) {
            file.delete();
            return;
        }
        HttpURLConnection urlConnection = null;
        // Writes to a separate ".part" file first; the existing image stays in place until the
        // download completes.
        File part = new File(activity.getCacheDir(), AdvConfig.SplashAdvImage.IMAGE_FILE_NAME + ".part");
        try {
            urlConnection = (HttpURLConnection) new URL(splash.imageUrl).openConnection();
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(15 * 1000);
            InputStream in = urlConnection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
            } finally {
                out.close();
                in.close();
            }
            // Il file completo prende il posto del vecchio: MainActivity non ne vede mai uno a metà.
            part.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
            // On failure only the partial file is removed, and any earlier complete image stays.
            part.delete();
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    /**
     * Failures are only logged. A write that breaks partway can leave a file that loadConfig later
     * cannot read, and it then returns null.
     */
    private void saveConfig(AdvConfig config, String filename) {
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any existing content in the app's private files directory.
            oos = new ObjectOutputStream(activity.openFileOutput(filename, Context.MODE_PRIVATE));
            oos.writeObject(config);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null)
                    oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * null quando il file manca o non si legge.
     */
    private AdvConfig loadConfig(String filename) {
        ObjectInputStream ois = null;
        try {
            // getFileStreamPath points at the same private directory that openFileOutput writes to
            // in saveConfig.
            ois = new ObjectInputStream(new FileInputStream(activity.getFileStreamPath(filename)));
            return (AdvConfig) ois.readObject();
        } catch (FileNotFoundException ignored) {
        } catch (Exception e) {
            // A file that no longer deserializes into an AdvConfig lands here and yields null,
            // just like a missing file.
            e.printStackTrace();
        } finally {
            try {
                if (ois != null)
                    ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
