/*
 * Loads a list of match events on a background thread and hands it to a MatchDetailFragment.
 * doInBackground takes the first URL parameter, fetchEvents adds a time parameter and opens an
 * HTTP connection, and parseStream reads the body as a JSON array of objects, each turned into
 * NotificationSettings inside a NotificationList. Any network or parse failure gives null, and
 * onPostExecute, on the main thread, skips null and cancelled results and otherwise calls
 * showDetails.
 */
package com.cyrevex.dettaglio;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.cyrevex.data.NotificationList;
import com.cyrevex.data.NotificationSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;

public class MatchEventsTask extends AsyncTask<String, Void, NotificationList>
{
    /**
     * Receiver of the parsed list; a null listener makes onPostExecute do nothing.
     */
    private MatchDetailFragment listener;

    public MatchEventsTask(MatchDetailFragment listener, boolean usePostRequest, String postData)
    {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute()
    {
        Log.d("ASYNC","onPreExecute");
    }

    @Override
    protected NotificationList doInBackground(String... params)
    {
        Log.d("DEBUG", "XmlAsyncTask::doInBackground: " +  params[0]);

        // Only the first parameter is used, and calling execute with none fails on the log line
        // above.
        String url = params[0];
        NotificationList result = null;

        try
        {
            result = fetchEvents(url);
        }
        catch (Exception ex)
        {
            // Any exception that escapes fetchEvents is printed, leaving result null.
            ex.printStackTrace();
        }

        return result;
    }

    private NotificationList fetchEvents(String address)
    {
        Log.d("TEST", "XmlAsyncTask::parsingJson " + address);

        HttpURLConnection urlConnection = null;
        NotificationList result = null;

        try
        {
            // The time goes in as an extra parameter: "a?b=1" becomes "a?b=1&d=" plus the current
            // milliseconds and "a" becomes "a?d=" plus them, so no two calls share a URL.
            if (address.contains("?"))
            {
                address += "&d=";
            }
            else
            {
                address += "?d=";
            }

            address += Calendar.getInstance().getTimeInMillis();

            URL url = new URL(address);
            urlConnection = (HttpURLConnection) url.openConnection();

            // The connect wait is capped at 10 seconds and each read at 15; a timeout lands in the
            // SocketTimeoutException branch and yields null.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(15000); /* milliseconds */

            String userAgent = "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB; " +
                    "    rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)";
            urlConnection.setRequestProperty("User-Agent", userAgent);

            // A failed response status makes getInputStream throw an IOException, which the catch
            // below turns into a null result.
            result = parseStream(urlConnection.getInputStream());

            Log.d("ASYNC","xxx FINISHED");
        }
        catch (SocketTimeoutException e)
        {
            e.printStackTrace();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The connection is released in every case, also after a parse error.
            if (urlConnection != null)
            {
                try
                {
                    urlConnection.disconnect();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        return result;
    }

    private NotificationList parseStream(InputStream in) throws IOException
    {
        // The body is read as UTF-8, and the reader is closed in the finally block even when
        // parsing throws.
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));

        try
        {
            return parseEvents(reader);
        }
        finally
        {
            reader.close();
        }
    }

    /**
     * The top-level value must be a JSON array; any other value makes beginArray throw, and the
     * caller ends with null.
     */
    private NotificationList parseEvents(JsonReader reader) throws IOException
    {
        NotificationList messages = new NotificationList();

        reader.beginArray();

        while (reader.hasNext())
        {
            // Items keep the order of the array; an empty array gives an empty list, not null.
            NotificationSettings m = parseEvent(reader);

            messages.items.add(m);
        }

        reader.endArray();

        return messages;
    }

    /**
     * Maps "imp" to enabled, "goal" to silent, "mnt" to ledColor, "et" to priority and "cmt" to
     * ringtone; fields absent from the object keep the defaults of NotificationSettings.
     */
    private NotificationSettings parseEvent(JsonReader reader) throws IOException
    {
        NotificationSettings detail = new NotificationSettings();

        reader.beginObject();

        // A key seen twice overwrites the earlier value, and a value of the wrong JSON type throws
        // and fails the whole list.
        while (reader.hasNext())
        {
            String name = reader.nextName();

            switch (name)
            {
                case "imp":
                {
                    detail.enabled = reader.nextBoolean();
                    break;
                }

                case "pos":
                {
                    // read but not stored
                    reader.nextInt();
                    break;
                }

                case "goal":
                {
                    detail.silent = reader.nextBoolean();
                    break;
                }

                case "mnt":
                {
                    detail.ledColor = reader.nextInt();
                    break;
                }

                case "et":
                {
                    detail.priority = reader.nextInt();
                    break;
                }

                case "cmt":
                {
                    detail.ringtone = reader.nextString();
                    break;
                }

                // Unknown keys are skipped whole, including nested objects, so extra fields do not
                // break parsing.
                default:
                {
                    reader.skipValue();
                    break;
                }
            }
        }

        reader.endObject();
        return detail;
    }

    @Override
    protected synchronized void onPostExecute(NotificationList commenti)
    {
        Log.d("ASYNC","onPostExecute");

        // A cancelled task delivers nothing even if data arrived.
        if (isCancelled())
        {
            return;
        }

        if (commenti == null)
        {
            Log.e("ASYNC","onPostExecute - commenti null");
            return;
        }

        if (listener != null)
        {
            try
            {
                // Cancellation is checked once more before the fragment is touched.
                if (isCancelled())
                {
                    return;
                }

                listener.showDetails(commenti);
            }

            catch (Exception ex)
            {
                // Exceptions thrown by showDetails are logged here and not passed on to the main
                // thread.
                Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + ex.getMessage());
            }
        }
    }
}
