/*
 * Downloads one player's JSON profile off the UI thread and delivers the parsed PlayerEntry to a
 * PlayerInfoFragment. doInBackground passes the first URL to fetchJson, which adds a timestamp
 * query parameter, opens an HttpURLConnection with timeouts and hands the body to parseStream.
 * parseStream wraps the body in a UTF-8 JsonReader and parsePlayer walks it as one object, passing
 * the nested team object to readTeamName. Any network or parse exception ends as a null result,
 * which onPostExecute still forwards to the fragment unless the task was cancelled.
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

public class PlayerInfoTask extends AsyncTask<String, Void, PlayerEntry> {
	
	private PlayerInfoFragment listener;
	
	public PlayerInfoTask(PlayerInfoFragment aListener, boolean aForceUpdate, String aSeasonYears) {
		this.listener = aListener;
	}
	
    @Override
    protected void onPostExecute(PlayerEntry result) {
		Log.d("ASYNC", "onPostExecute");
    	
		// Cancellation is checked first, so a cancelled task never reaches the fragment, not even
		// with a null result.
		if(isCancelled()) {
			return;
		}

		// A null result is only logged here; showPlayer still receives it, so the fragment sees
		// failures as null.
		if(result==null) {
			Log.e("ASYNC", "onPostExecute - partita null");
		}

        if(listener!=null) {
			try {
				if(isCancelled()) {
					return;
				}

    			listener.showPlayer(result);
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
        
        // Only the first URL is used, and urls[0] is read before the try, so callers must pass at
        // least one argument.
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
				// A URL that already has a query gets "&d=<millis>" appended, and any other URL
				// gets "?d=<millis>".
				finalUrl += "&d=";
			}
			else {
				finalUrl += "?d=";
			}
				
			finalUrl += Calendar.getInstance().getTimeInMillis();
			
         	URL urldisplay = new URL(finalUrl);
         	
         	urlConnection = (HttpURLConnection)urldisplay.openConnection();
         	// The timeouts are 10 s to connect and 15 s per read; exceeding either throws
         	// SocketTimeoutException, which is caught below and leaves the result null.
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
  			// Disconnecting in finally releases the connection whether parsing succeeded or threw.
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
		JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
		
	    try {
	    	return parsePlayer(reader);	
	    } finally {
	    	reader.close();
	    }
	}
	
	private PlayerEntry parsePlayer(JsonReader reader) throws IOException {
		PlayerEntry player = new PlayerEntry();

		// Town and province arrive as separate keys in any order, so they are held here and
		// combined below.
		String birthTown = "";
		String birthProvince = "";
		
		reader.beginObject();
		
		while (reader.hasNext()) {
			String name = reader.nextName();
			
	        if (name.equals("fnm")) {
	        	player.name = reader.nextString();
	        } else if (name.equals("nat")) {
	        	player.nationality = reader.nextString();
	        } else if (name.equals("bdte")) {
	        	player.birthDate = reader.nextString();
	        } else if (name.equals("bplc")) {
	        	birthTown = reader.nextString();
	        } else if (name.equals("bcty")) {
	        	birthProvince = reader.nextString();
	        } else if (name.equals("shn")) {
	        	player.shirtNumber = reader.nextString();
	        } else if (name.equals("hgt")) {
	        	player.height = reader.nextString();
	        } else if (name.equals("wgt")) {
	        	player.weight = reader.nextString();
	        } else if (name.equals("team")) {
	        	// The team object is consumed so parsing stays aligned, and its name is the club.
	        	player.club = this.readTeamName(reader, "name");
	        } else if (name.equals("pos")) {
	        	// pos is read as an integer, so a string value throws instead of being skipped.
	        	player.type = reader.nextInt();
	        } else {
	        	reader.skipValue();
	        }

	        // birthPlace is rebuilt after every key, so the final value reflects both parts
	        // whatever their order: bplc "Roma" with bcty "RM" gives "Roma (RM)". Only one of them
	        // gives that part alone, and neither leaves birthPlace untouched.
	        if(birthTown!=null && !birthTown.isEmpty() && birthProvince!=null && !birthProvince.isEmpty()) {
	        	player.birthPlace = birthTown + " (" + birthProvince + ")";
	        } else if(birthTown!=null && !birthTown.isEmpty()) {
	        	player.birthPlace = birthTown;
	        } else if(birthProvince!=null && !birthProvince.isEmpty()) {
	        	player.birthPlace = birthProvince;
	        }
		}
		
		reader.endObject();
		
		return player;
	}
	

	/**
	 * Walks one nested object and returns the string under key, or "" if the key is absent; with
	 * duplicate keys the last one wins.
	 */
	private String readTeamName(JsonReader reader, String key) throws IOException {
		String result = "";
		
		reader.beginObject();
	
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals(key)) {
				result = reader.nextString();
			} else {
				reader.skipValue();
			}
		}
		
		reader.endObject();
		
		return result;
	}
}
