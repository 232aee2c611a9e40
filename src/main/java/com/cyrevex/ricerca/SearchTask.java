/*
 * Downloads search results on a background thread and parses the JSON into player or team entries.
 * The type code given at construction decides which: "P" for players, anything else for teams.
 * doInBackground calls fetchResults, which adds a timestamp parameter, opens the connection and
 * hands the stream to parsePlayers or parseTeams. Those wrap list readers that walk a top-level
 * array holding one object per hit. Failures at any stage end as an empty list, which
 * onPostExecute passes to the fragment's showResults on the main thread.
 */
package com.cyrevex.ricerca;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.cyrevex.impostazioni.LeagueApiConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

public class SearchTask extends AsyncTask<String, Void, ArrayList<SearchResult>> {
    /**
     * Receives the results on the main thread and also supplies resources for flag lookups during
     * parsing; a failed lookup only leaves that drawable as 0.
     */
    private RicercaFragment fragment;
    private String searchType;

    public SearchTask(RicercaFragment fragment, String searchType) {
        this.fragment = fragment;
        this.searchType = searchType;
    }

    /**
     * Returns null instead of throwing when the JSON does not fit, after reporting the error to
     * Crashlytics. The reader, and with it the stream, is closed in every case.
     */
    private ArrayList<SearchResult> parseTeams(InputStream inputStream) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
        try {
            return readTeamList(reader);
        } catch (Exception e) {
            Crashlytics.logException(e);
            return null;
        } finally {
            reader.close();
        }
    }

    /**
     * Joins the name values of an array of objects with " - ". For example
     * [{"name":"A"},{"name":null},{"name":"B"}] gives "A - B". Any error gives an empty string.
     */
    private String readNames(JsonReader reader) throws IOException {
        try {
            StringBuilder builder = new StringBuilder();
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                while (reader.hasNext()) {
                    // When the key is not name or the value is null, the value is skipped so the
                    // reader stays in step.
                    if (reader.nextName().equals("name") && reader.peek() != JsonToken.NULL) {
                        if (builder.length() > 0) {
                            builder.append(" - ");
                        }
                        builder.append(reader.nextString());
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
            reader.endArray();
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Expects a top-level array whose elements are all objects, each read by readPlayer.
     */
    private ArrayList<SearchResult> readPlayerList(JsonReader reader) throws IOException {
        ArrayList<SearchResult> lista = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            lista.add(readPlayer(reader));
        }
        reader.endArray();
        return lista;
    }

    private ArrayList<SearchResult> readTeamList(JsonReader reader) throws IOException {
        ArrayList<SearchResult> lista = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            lista.add(readTeam(reader));
        }
        reader.endArray();
        return lista;
    }

    @Override
    protected void onPostExecute(ArrayList<SearchResult> listaRicerca) {
        Log.d("TEST", "AsyncTaskRicerca:onPostExecute");
        // A cancelled task leaves the fragment untouched.
        if (!isCancelled()) {
            if (listaRicerca == null) {
                Log.e("ASYNC", "AsyncTaskRicerca:onPostExecute - listaRicerca null");
            }
            if (this.fragment != null) {
                // Exceptions from showResults are logged and dropped, such as those raised when
                // the fragment is no longer attached.
                try {
                    this.fragment.showResults(listaRicerca);
                } catch (Exception e) {
                    Log.e("TEST", "AsyncTaskRicerca:onPostExecute(): " + e.getMessage());
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        Log.d("TEST", "AsyncTaskRicerca:onPreExecute");
    }

    /**
     * Keys may come in any order and unknown ones are skipped; keys absent from the JSON leave
     * TeamResult's defaults in place.
     */
    private TeamResult readTeam(JsonReader reader) throws IOException {
        TeamResult r = new TeamResult();
        reader.beginObject();
        while (reader.hasNext()) {
            String item = reader.nextName();
            if (item.equals("id")) {
                r.id = reader.nextString();
            } else if (item.equals("name")) {
                r.name = reader.nextString();
            } else if (item.equals("twt")) {
                r.twitterAccount = reader.nextString();
            } else if (item.equals("country")) {
                // The country object's id must come before its name. The id picks the logo
                // drawable "b_" plus that id, so id "x7" gives b_x7, and getIdentifier returns 0
                // when no such drawable exists.
                String[] campi = readStringFields(reader, new String[]{"id", "name"});
                if (campi != null) {
                    String idCountry = campi[0];
                    r.logoResource = 0;
                    try {
                        r.logoResource = this.fragment.getResources().getIdentifier("b_" + idCountry, "drawable", LeagueApiConfig.packageName);
                    } catch (Exception e) {
                        r.logoResource = 0;
                    }
                    r.countryName = campi[1];
                }
            } else if (item.equals("leagues")) {
                r.leagueName = readNames(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return r;
    }

    @Override
    protected ArrayList<SearchResult> doInBackground(String... urls) {
        Log.d("TEST", "AsyncTaskRicerca::doInBackground: " + urls[0]);
        ArrayList<SearchResult> risultato = new ArrayList<>();
        try {
            risultato = fetchResults(urls[0]);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        if (risultato == null)
            risultato = new ArrayList<>();

        return risultato;
    }

    private ArrayList<SearchResult> fetchResults(String urlString) {
        Log.d("TEST", "AsyncTaskRicerca::parsingJson");
        HttpURLConnection urlConnection = null;
        ArrayList<SearchResult> result = null;
        try {
            // Adds a d parameter with the current time in milliseconds so each request URL
            // differs. For example ".../find?q=ro" becomes ".../find?q=ro&d=" plus the millis; "?"
            // is used instead when the URL has no query yet.
            if (urlString.contains("?")) {
                urlString = urlString + "&d=";
            } else {
                urlString = urlString + "?d=";
            }
            urlString = urlString + Calendar.getInstance().getTimeInMillis();
            URL uri = new URL(urlString);
            urlConnection = (HttpURLConnection) uri.openConnection();
            // Waits up to 10 seconds to connect and 15 seconds between reads. A timeout lands in
            // the SocketTimeoutException branch, and result stays null.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(15000);
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
            // Only "P" is parsed as players; any other type code is parsed as teams.
            result = this.searchType.equals("P") ? parsePlayers(urlConnection.getInputStream()) : parseTeams(urlConnection.getInputStream());
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            throw th;
        }

        Log.d("TEST", "AsyncTaskRicerca::parsingJson FINE");
        return result;
    }

    private ArrayList<SearchResult> parsePlayers(InputStream inputStream) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
        try {
            return readPlayerList(reader);
        } catch (Exception e) {
            Crashlytics.logException(e);
            return null;
        } finally {
            reader.close();
        }
    }

    /**
     * Copies the flat string fields of one player object; team and league are nested objects from
     * which only name is kept. The league name goes to shirtNumber. The ctrid value picks the
     * drawable "b_" plus that value for teamFlag, which is 0 when no such drawable exists or the
     * lookup throws.
     */
    private PlayerResult readPlayer(JsonReader reader) throws IOException {
        PlayerResult p = new PlayerResult();
        reader.beginObject();
        while (reader.hasNext()) {
            String item = reader.nextName();
            if (item.equals("id")) {
                p.id = reader.nextString();
            } else if (item.equals("cname")) {
                p.surname = reader.nextString();
            } else if (item.equals("fnm")) {
                p.firstName = reader.nextString();
            } else if (item.equals("nat")) {
                p.nationality = reader.nextString();
            } else if (item.equals("bcty")) {
                p.birthCity = reader.nextString();
            } else if (item.equals("bdte")) {
                p.birthDate = reader.nextString();
            } else if (item.equals("bplc")) {
                p.birthPlace = reader.nextString();
            } else if (item.equals("team")) {
                p.teamName = readStringField(reader, "name");
            } else if (item.equals("ctrid")) {
                try {
                    p.teamFlag = this.fragment.getResources().getIdentifier("b_" + reader.nextString(), "drawable", LeagueApiConfig.packageName);
                } catch (Exception e) {
                    p.teamFlag = 0;
                }
            } else if (item.equals("league")) {
                p.shirtNumber = readStringField(reader, "name");
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return p;
    }

    /**
     * Reads one object and returns the last value under targetField, or an empty string when the
     * key is missing; other keys are skipped. A null or object value under that key makes
     * nextString throw.
     */
    private String readStringField(JsonReader reader, String targetField) throws IOException {
        String valore = "";
        reader.beginObject();
        while (reader.hasNext()) {
            if (reader.nextName().equals(targetField)) {
                valore = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return valore;
    }

    /**
     * Takes keys only in the order given: a key is read when it equals the next expected name and
     * skipped otherwise. With targets id, name, the object {"name":"N","id":"x"} fills only slot 0
     * and leaves slot 1 null, because name is skipped while id is still expected. The returned
     * array is never null, but unmatched slots are.
     */
    private String[] readStringFields(JsonReader reader, String[] targetFields) throws IOException {
        String[] valori = new String[targetFields.length];
        int i = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            String item = reader.nextName();
            if (i >= targetFields.length || !item.equals(targetFields[i])) {
                reader.skipValue();
            } else {
                valori[i] = reader.nextString();
                i++;
            }
        }
        reader.endObject();
        return valori;
    }
}
