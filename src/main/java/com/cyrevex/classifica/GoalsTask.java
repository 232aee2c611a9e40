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
import java.util.Calendar;

/**
 * Fetches top scorer entries into a TopScorersData container instead of a bare list and passes it
 * to the top scorers fragment; the extra constructor arguments are ignored.
 */
public class GoalsTask extends AsyncTask<String, Void, TopScorersData>
{
	private TopScorersFragment listener;

	public GoalsTask(TopScorersFragment l, boolean llega, String leagues)
	{
		listener = l;
	}

	@Override
	protected void onPreExecute() 
	{
		Log.d("ASYNC", "onPreExecute");
	}

	@Override 
	protected TopScorersData doInBackground(String... param) 
	{ 
		Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + param[0]);
		String eventsJsonUrl = param[0];
		TopScorersData eventslist = null;

		try
		{
			// A network or parse failure returns null, not an empty TopScorersData, so
			// showScorers must handle null.
			eventslist = fetchJson(eventsJsonUrl);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return eventslist;
	}

	@Override 
	protected void onPostExecute(TopScorersData items)
	{
		Log.d("ASYNC", "onPostExecute");

		if (isCancelled()) return;

		if (listener != null)
		{
			try
			{
				// Repeated inside the try so a task cancelled while the listener's fragment is
				// closing never delivers results.
				if (isCancelled()) return;
				
				listener.showScorers(items);
			}
			catch (Exception e)
			{
				Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + e.getMessage());
			}
		}
	}

	private TopScorersData fetchJson(String urlString) 
	{
		Log.d("TEST", "XmlAsyncTask::parsingJson " + urlString);

		TopScorersData eventsList = null;
		HttpURLConnection urlConnection = null;

		try 
		{
			String json_url = urlString;
			
			if (json_url.contains("?"))
				json_url = urlString + "&d=";
			else
				json_url = urlString + "?d=";

			// The millisecond timestamp makes every request URL unique so no intermediate cache
			// serves an old payload.
			json_url += Calendar.getInstance().getTimeInMillis();

			URL url = new URL(json_url);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(15000);
			urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB; " +
				"    rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
			
			// Non-success HTTP statuses throw from getInputStream and are logged, leaving the
			// result null.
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

	private TopScorersData parseStream(InputStream in) throws IOException 
	{
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		try
		{
			return parseResult(reader);
		}
		finally
		{
			reader.close();
		}
	}

	/**
	 * Expects a top-level JSON array; each element becomes one TopScorerEntry appended in server
	 * order, and an empty array gives a container with no results.
	 */
	private TopScorersData parseResult(JsonReader reader) throws IOException 
	{
		TopScorersData data = new TopScorersData();

		reader.beginArray();
		while(reader.hasNext()) 
		{
			TopScorerEntry entry = parseItem(reader);
			data.results.add(entry);
		}
		reader.endArray();
		
		return data;
	}

	private TopScorerEntry parseItem(JsonReader reader) throws IOException 
	{
		TopScorerEntry data = new TopScorerEntry();

		reader.beginObject();
		while (reader.hasNext()) 
		{
			String name = reader.nextName();
			
            // "goals" and "pgoals" fill separate fields. Every known key is read with nextString,
            // so non-string values abort the whole parse; "tid" is consumed and discarded.
            if (name.equals("goals"))
                data.goals = reader.nextString();
            else if (name.equals("pid")) 
            	data.playerId = reader.nextString();
            else if (name.equals("pgoals"))
            	data.playerGoals = reader.nextString();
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
