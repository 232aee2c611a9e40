/*
 * Fetches a ranked list of assist providers off the main thread and passes it to a
 * TopAssistsFragment. doInBackground calls fetchJson, which appends a timestamp parameter,
 * connects with fixed timeouts and streams the body into a JsonReader. parseList turns each array
 * element into a TopAssistEntry, and onPostExecute delivers the list on the main thread unless the
 * task was cancelled.
 */
package com.cyrevex.classifica;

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

/**
 * Downloads a JSON array of assist objects and hands the list to the fragment; the boolean and
 * string constructor arguments are not stored.
 */
public class TopAssistsTask extends AsyncTask<String, Void, ArrayList<TopAssistEntry>>
{
	private TopAssistsFragment listener;

	public TopAssistsTask(TopAssistsFragment l, boolean llega, String leagues)
	{
		listener = l;
	}

	@Override
	protected void onPreExecute() 
	{
		Log.d("ASYNC", "onPreExecute");
	}

	@Override 
	protected ArrayList<TopAssistEntry> doInBackground(String... param) 
	{ 
		Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + param[0]);
		String eventsJsonUrl = param[0];
		ArrayList<TopAssistEntry> eventslist = null;

		try
		{
			// Any failure, including a non-array body, yields null, so showAssists must accept
			// null as well as an empty list.
			eventslist = fetchJson(eventsJsonUrl);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return eventslist;
	}

	@Override 
	protected void onPostExecute(ArrayList<TopAssistEntry> items)
	{
		Log.d("ASYNC", "onPostExecute");

		if (isCancelled()) return;

		if (listener != null)
		{
			try
			{
				if (isCancelled()) return;
				
				// Runs on the main thread. An exception thrown inside showAssists is logged here
				// and does not propagate further.
				listener.showAssists(items);
			}
			catch (Exception e)
			{
				Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + e.getMessage());
			}
		}
	}

	private ArrayList<TopAssistEntry> fetchJson(String urlString) 
	{
		Log.d("TEST", "XmlAsyncTask::parsingJson " + urlString);

		ArrayList<TopAssistEntry> eventsList = null;
		HttpURLConnection urlConnection = null;

		try 
		{
			String json_url = urlString;
			
			// Chooses "&d=" when the URL already carries a query string and "?d=" otherwise. The
			// millisecond timestamp then makes every request URL unique, so no cached reply is
			// reused.
			if (json_url.contains("?"))
				json_url = urlString + "&d=";
			else
				json_url = urlString + "?d=";

			json_url += Calendar.getInstance().getTimeInMillis();

			URL url = new URL(json_url);
			urlConnection = (HttpURLConnection) url.openConnection();
			// A connect stall over 10 s or a read stall over 15 s throws SocketTimeoutException,
			// which is caught below and returns null.
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(15000);
			urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB; " +
				"    rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
			
			eventsList = parseStream(urlConnection.getInputStream());
			
			Log.e("ASYNC", "xxx FINE");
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
		 	// The connection is released whether parsing succeeded or not. It stays null only when
		 	// the URL could not be built or opened.
		 	if (urlConnection != null)
		 	{
			 	try 
			 	{
			 		urlConnection.disconnect();
			 	} 
			 	catch (Exception e) 
			 	{
					e.printStackTrace();
				}	 		 	
		 	}
		}
		
		return eventsList;
	}

	private ArrayList<TopAssistEntry> parseStream(InputStream in) throws IOException 
	{
		// The finally block closes the reader and, through it, the response stream, even if
		// parseList throws partway.
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		try
		{
			return parseList(reader);
		}
		finally
		{
			reader.close();
		}
	}

	private ArrayList<TopAssistEntry> parseList(JsonReader reader) throws IOException 
	{
		ArrayList<TopAssistEntry> list = new ArrayList<TopAssistEntry>();

		// The body must be a top-level array. Its elements are appended in server order, and an
		// empty array gives an empty list.
		reader.beginArray();
		while (reader.hasNext())
		{
			TopAssistEntry data = parseItem(reader);
			list.add(data);
		}
		
		reader.endArray();		
		return list;
	}

	private TopAssistEntry parseItem(JsonReader reader) throws IOException 
	{
		TopAssistEntry data = new TopAssistEntry();

		reader.beginObject();
		while (reader.hasNext()) 
		{
			String name = reader.nextName();
			
            // Only "ass", "pid", "pna" and "tna" are stored. "tid" and "rkg" are read and dropped,
            // and any other key is skipped, so extra fields from the server do not stop the parse.
            // An object without "ass" keeps assists as "".
            if (name.equals("ass"))
                data.assists = reader.nextString();
            else if (name.equals("pid")) 
            	data.playerId = reader.nextString();
            else if (name.equals("pna")) 
            	data.playerName = reader.nextString();     
            else if (name.equals("tid"))                  
                reader.nextString();
            else if (name.equals("tna"))
            	data.teamName = reader.nextString();
            else if (name.equals("rkg"))
                reader.nextString();
            else 
            	reader.skipValue();
		}
		reader.endObject();
		
		return data;
	}	
}
