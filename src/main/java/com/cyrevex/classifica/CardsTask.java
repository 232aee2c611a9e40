/*
 * Downloads a JSON array of player card records on a background thread and hands the resulting
 * CardEntry list to a CardsFragment on the main thread. doInBackground calls fetchJson, which
 * builds a timestamped URL and opens the connection. fetchJson passes the stream to parseStream,
 * which reads one CardEntry per array element through parseList and parseItem. Every failure ends
 * in a null result rather than a partial list.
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
 * Same fetch and parse flow as the assists task, but fills CardEntry items with yellow and red
 * card counts for the cards fragment.
 */
public class CardsTask extends AsyncTask<String, Void, ArrayList<CardEntry>>
{
	private CardsFragment listener;

	public CardsTask(CardsFragment l, boolean llega, String leagues)
	{
		listener = l;
	}

	@Override
	protected void onPreExecute() 
	{
		Log.d("ASYNC", "onPreExecute");
	}

	@Override 
	protected ArrayList<CardEntry> doInBackground(String... param) 
	{ 
		Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + param[0]);
		String eventsJsonUrl = param[0];
		ArrayList<CardEntry> eventslist = null;

		try
		{
			// Any exception leaves the result null, which showCards receives directly.
			eventslist = fetchJson(eventsJsonUrl);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return eventslist;
	}

	@Override 
	protected void onPostExecute(ArrayList<CardEntry> items)
	{
		Log.d("ASYNC", "onPostExecute");

		if (isCancelled()) return;

		if (listener != null)
		{
			try
			{
				// Checked once more inside the try so a cancellation from the fragment stops
				// delivery before showCards runs.
				if (isCancelled()) return;
				
				listener.showCards(items);
			}
			catch (Exception e)
			{
				Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + e.getMessage());
			}
		}
	}

	private ArrayList<CardEntry> fetchJson(String urlString) 
	{
		Log.d("TEST", "XmlAsyncTask::parsingJson " + urlString);

		ArrayList<CardEntry> eventsList = null;
		HttpURLConnection urlConnection = null;

		try 
		{
			String json_url = urlString;
			
			// Picks the separator for the cache-busting parameter. A URL that already has a query,
			// such as ...json?s=5, gets &d=, and one without a query gets ?d=. The current time in
			// milliseconds follows, so each request URL differs from the previous one and a cache
			// cannot return an earlier body.
			if (json_url.contains("?"))
				json_url = urlString + "&d=";
			else
				json_url = urlString + "?d=";

			json_url += Calendar.getInstance().getTimeInMillis();

			URL url = new URL(json_url);
			urlConnection = (HttpURLConnection) url.openConnection();
			// The connect step waits at most 10 s and each read at most 15 s. A timeout is caught
			// below and leaves the result null.
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(15000);
			urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB; " +
				"    rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
			
			// Runtime errors from parsing, such as a body that is not an array of objects, are not
			// caught by the IOException handlers below. They reach the catch in doInBackground,
			// which likewise returns null.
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
		 	// Disconnect runs after success and failure alike. The null check covers a failure
		 	// before openConnection returned, for example a malformed URL.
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

	private ArrayList<CardEntry> parseStream(InputStream in) throws IOException 
	{
		// Closing the JsonReader in finally also closes the InputStreamReader and the connection
		// stream beneath it, even when parsing throws.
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

	private ArrayList<CardEntry> parseList(JsonReader reader) throws IOException 
	{
		ArrayList<CardEntry> list = new ArrayList<CardEntry>();

		// An empty array gives an empty, non-null list; a null result only comes from a failure.
		reader.beginArray();
		while (reader.hasNext())
		{
			CardEntry data = parseItem(reader);
			list.add(data);
		}
		
		reader.endArray();		
		return list;
	}

	private CardEntry parseItem(JsonReader reader) throws IOException 
	{
		CardEntry data = new CardEntry();

		reader.beginObject();
		while (reader.hasNext()) 
		{
			String name = reader.nextName();
			
            // All listed keys must hold JSON strings; a number or null throws and discards the
            // whole list. "tid" is read only to advance the reader.
            if (name.equals("ycd"))
                data.yellowCards = reader.nextString();
            else if (name.equals("rcd"))
                data.redCards = reader.nextString();
            else if (name.equals("pid")) 
            	data.playerId = reader.nextString();
            else if (name.equals("pna")) 
            	data.playerName = reader.nextString();     
            else if (name.equals("tid"))                  
                reader.nextString();
            else if (name.equals("tna"))
            	data.teamName = reader.nextString();
            else if (name.equals("rkg"))
                data.rank = reader.nextString();
            else 
            	reader.skipValue();
		}
		reader.endObject();
		
		return data;
	}	
}
