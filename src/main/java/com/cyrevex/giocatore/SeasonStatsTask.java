/*
 * Downloads a player's per-season statistics as JSON off the UI thread and delivers them to a
 * PlayerStatsFragment. The fetch path matches the player-info task: a timestamped URL, an
 * HttpURLConnection with timeouts, and a UTF-8 JsonReader. parseSeasonStats expects a top-level
 * array and turns each element object into one PlayerEntry.SeasonStats. Any exception produces a
 * null result, which onPostExecute passes to showStats unless the task was cancelled.
 */
package com.cyrevex.giocatore;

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

public class SeasonStatsTask extends AsyncTask<String, Void, PlayerEntry> {
	
	private PlayerStatsFragment listener;
	
	public SeasonStatsTask(PlayerStatsFragment aListener, boolean aForceUpdate, String aSeasonYears) {
		this.listener = aListener;
	}
	
    @Override
    protected void onPostExecute(PlayerEntry result) {
		Log.d("ASYNC", "onPostExecute");
    	
		if(isCancelled()) {
			return;
		}

		// Null is only logged; showStats still receives it when fetching or parsing failed.
		if(result==null) {
			Log.e("ASYNC", "onPostExecute - partita null");
		}

        if(listener!=null) {
			try {
				if(isCancelled()) {
					return;
				}

    			listener.showStats(result);
			} catch(Exception e) {
				Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + e.getMessage());
			}    		
    	}
    }	
	
	@Override
	protected void onPreExecute() {
		Log.d("ASYNC", "onPreExecute");
	}	
	
    @Override
    protected PlayerEntry doInBackground(String... urls) {
        Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + urls[0]);
        
        // urls[0] is read outside the try, so an empty argument list throws instead of yielding
        // null.
        String xmlUrl = urls[0];
        PlayerEntry result = null;
        
        try {
            result = fetchJson(xmlUrl);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        
        return result;
    }
    
	private PlayerEntry fetchJson(String url) {
		Log.d("TEST", "XmlAsyncTask::parsingJson " + url);
		
		HttpURLConnection urlConnection = null;
		PlayerEntry reader = null;
		InputStream in = null;
		
		try {
			String finalUrl = url;
			
			// timestamp parameter avoids cached responses
			if(url.contains("?")) {
				// The timestamp is added as "&d=<millis>" when a query already exists, otherwise
				// as "?d=<millis>".
				finalUrl += "&d=";
			}
			else {
				finalUrl += "?d=";
			}
				
			finalUrl += Calendar.getInstance().getTimeInMillis();
			
         	URL urldisplay = new URL(finalUrl);
         	
         	urlConnection = (HttpURLConnection)urldisplay.openConnection();
         	// The timeouts are 10 s to connect and 15 s per read; a timeout is caught below and
         	// returns null.
         	urlConnection.setConnectTimeout(10000);
         	urlConnection.setReadTimeout(15000);
         	urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
         	in = urlConnection.getInputStream();
         	
         	reader = parseStream(in);

			Log.d("ASYNC", "xxx FINISHED");
				
        } catch (SocketTimeoutException e) {
        	e.printStackTrace();
        } catch (MalformedURLException e) {
			e.printStackTrace();
        } catch (IOException e) {
			e.printStackTrace();	        	
		} finally {
  			// The finally block disconnects on both success and error paths.
  			if (urlConnection != null) {
  				try {
  					urlConnection.disconnect();
  				} catch(Exception e) {
  					e.printStackTrace();
  				}
  			}
		}

		return reader;
	}
	
	private PlayerEntry parseStream(InputStream in) throws IOException {
		// Closing the JsonReader in parseStream also closes the InputStreamReader and the response
		// stream beneath it.
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		
	    try {
	    	return parseSeasonStats(reader);	
	    } finally {
	    	reader.close();
	    }
	}
	
	private PlayerEntry parseSeasonStats(JsonReader reader) throws IOException {
		PlayerEntry player = new PlayerEntry();

		// The body must be a JSON array; an object here throws IllegalStateException, which
		// doInBackground turns into null.
		reader.beginArray();
		
		while (reader.hasNext()) {
			// A new SeasonStats is built for each array element; keys missing from that element
			// leave its fields at their defaults.
			PlayerEntry.SeasonStats stats = new PlayerEntry.SeasonStats();
			
			reader.beginObject();
		
			while (reader.hasNext()) {
				String name = reader.nextName();
				
				// pos, inj and tid are read with typed calls and discarded, so a value of another
				// type throws rather than being skipped.
				if (name.equals("pos")) {
					reader.nextInt();
				} else if (name.equals("num")) {
					stats.number = reader.nextInt();
				} else if (name.equals("inj")) {
					reader.nextBoolean();
				} else if (name.equals("min")) {
					stats.minutes = reader.nextInt();
				} else if (name.equals("app")) {
					stats.appearances = reader.nextInt();
				} else if (name.equals("lup")) {
					stats.lineups = reader.nextInt();
				} else if (name.equals("sin")) {
					stats.subsIn = reader.nextInt();
				} else if (name.equals("sout")) {
					stats.subsOut = reader.nextInt();
				} else if (name.equals("sob")) {
					stats.subsOn = reader.nextInt();
				} else if (name.equals("g")) {
					stats.goals = reader.nextInt();
				} else if (name.equals("a")) {
					stats.assists = reader.nextInt();
				} else if (name.equals("ycd")) {
					stats.yellowCards = reader.nextInt();
				} else if (name.equals("yred")) {
					stats.yellowRedCards = reader.nextInt();
				} else if (name.equals("rcd")) {
					stats.redCards = reader.nextInt();
				} else if (name.equals("tid")) {
					reader.nextInt();
				} else if (name.equals("tname")) {
					stats.teamName = reader.nextString();
				} else if (name.equals("lname")) {
					stats.leagueName = reader.nextString();
				} else {
					reader.skipValue();
				}
			}
			
			reader.endObject();
			
			// Seasons are appended in array order, and an empty array yields an entry with no
			// seasons added.
			player.seasons.add(stats);
		}
		
		reader.endArray();
		
		return player;
	}	
}
