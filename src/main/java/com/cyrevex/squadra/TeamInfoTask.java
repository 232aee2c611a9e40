/*
 * Downloads a team's info JSON off the main thread and passes the parsed TeamInfo to a
 * TeamInfoFragment. doInBackground calls fetchTeamInfo, which adds a timestamp parameter, opens
 * the connection with timeouts and hands the body to parseStream. parseTeam walks the top-level
 * object and delegates the nested stadium, country and ranking objects to readStringFields. Any
 * network or parse failure yields null, and onPostExecute still forwards that null to the listener
 * unless the task was cancelled.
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
import java.util.Calendar;

public class TeamInfoTask extends AsyncTask<String, Void, TeamInfo>
{
	/**
	 * Receives the result on the main thread; when it is null, nothing is delivered.
	 */
	private TeamInfoFragment listener;
	
    public TeamInfoTask(TeamInfoFragment listener, boolean classifica, String nomeSquadra)
	{
		this.listener = listener;
    }

	//Chiamato sul main thread.
    @Override
    protected void onPostExecute(TeamInfo result)
	{
        Log.d("ASYNC", "onPostExecute");
        // Cancellation is checked here and again inside the try block, so a cancelled task never
        // reaches showTeamInfo.
        if (isCancelled())
            return;

        if (listener != null) {
            try {
                if (isCancelled())
                    return;

                // result can be null after a failed fetch, so showTeamInfo must accept null. Any
                // exception it throws is logged and swallowed by the catch below.
                listener.showTeamInfo(result);
            } catch (Exception e) {
                Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + e.getMessage());
            }
        }
    }


    @Override
    protected void onPreExecute()
    {
        Log.d("ASYNC", "onPreExecute");
    }


    //Gira sul thread di background.
    @Override
    protected TeamInfo doInBackground(String... urls)
    {
        Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + urls[0]);
        // Only the first URL is used. fetchTeamInfo catches its own IO errors, and this catch
        // covers the rest, such as JSON tokens of an unexpected type.
        String urlJson = urls[0];
		TeamInfo result = null;

        try {
			result = fetchTeamInfo(urlJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


	private TeamInfo fetchTeamInfo(String url)
	{
		Log.d("TEST", "XmlAsyncTask::parsingJson " + url);
		HttpURLConnection urlConnection = null;
		TeamInfo result = null;
		
		try
		{
			// A URL without a query string gets "?d=" and one that already has a query gets "&d=",
			// followed by the current time in milliseconds, so every request URL differs.
			String finalUrl = url.contains("?")
					? url + "&d="
					: url + "?d=";

			finalUrl += Calendar.getInstance().getTimeInMillis();
			URL realUrl = new URL(finalUrl);

			urlConnection = (HttpURLConnection) realUrl.openConnection();
			// Connecting may take up to 10 s and reading up to 15 s. A timeout raises
			// SocketTimeoutException, which is caught below and leaves result null.
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(15000);
			urlConnection.setRequestProperty(
					"User-Agent",
					"Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)"
			);

			InputStream responseStream = urlConnection.getInputStream();

			result = parseStream(responseStream);
			Log.e("ASYNC", "xxx FINE");
		}
		catch (SocketTimeoutException e)
		{
			e.printStackTrace();
		}
		catch (MalformedURLException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e2)
		{
			e2.printStackTrace();
		}
		finally
		{
			// The finally block disconnects whether parsing succeeded or failed. A failure here is
			// only printed, so the method still returns result.
			if (urlConnection != null)
			try
			{
				urlConnection.disconnect();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}


	private TeamInfo parseStream(InputStream responseStream) throws IOException
	{
		// The body is decoded as UTF-8. Closing the JsonReader in finally also closes the response
		// stream, even if parseTeam throws.
		JsonReader reader = new JsonReader(new InputStreamReader(responseStream, "UTF-8"));
		try
		{
			return parseTeam(reader);
		}
		finally
		{
			reader.close();
		}
	}


	private TeamInfo parseTeam(JsonReader reader) throws IOException
	{
		// Keys missing from the JSON leave the TeamInfo defaults in place. Unknown keys are
		// skipped so the reader stays positioned on the next name. The "id" value is read and
		// discarded.
		TeamInfo result = new TeamInfo();

		reader.beginObject();
		while (reader.hasNext())
		{
			String name = reader.nextName();

			if (name.equals("id"))
			{
				// Teams id.
				String teamsId = reader.nextString();
			}
			else if (name.equals("name"))
			{
				// Team name.
				result.name = reader.nextString();
			}
			else if (name.equals("coach"))
			{
				// Coach name.
				result.coach = reader.nextString();
			}
			else if (name.equals("twt"))
			{
				// Team twitter.
				result.twitter = reader.nextString();
			}
			else if (name.equals("fou"))
			{
				// Team foundation.
				result.founded = reader.nextString();
			}
			else if (name.equals("vnu"))
			{
				// Stadium
				String[] stadium = readStringFields(reader, new String[] { "id", "name", "city", "addr", "sts", "fty" });
				// readStringFields always returns an array of the requested length, so a missing
				// sub-field arrives here as a null entry, not as a null array.
				if (stadium != null)
				{
					String stadiumId = stadium[0];
					result.stadiumName = stadium[1];
					result.stadiumCity = stadium[2];
					result.stadiumAddress = stadium[3];
					result.capacity = stadium[4];
					result.surface = stadium[5];
				}
			}
			else if (name.equals("country"))
			{
				String[] country = readStringFields(reader, new String[] { "id", "name" });
				if (country != null)
				{
					result.countryId = country[0];
					result.countryName = country[1];
				}
			}
			else if (name.equals("rkg"))
			{
				// Indexes follow the order of the name array: pts to points, coe to coefficient,
				// pos to position, pst to positionStatus.
				String[] rankings = readStringFields(reader, new String[] { "pts", "coe", "pos", "pst" } );
				if (rankings != null)
				{
					result.points = rankings[0];
					result.coefficient = rankings[1];
					result.position = rankings[2];
					result.positionStatus = rankings[3];
				}
			}
			else
			{
				reader.skipValue();
			}
		}
		reader.endObject();
		
		return result;
	}
	

	/// <summary>
	/// Read the given fields. Fields are read in the order provided in the fieldsToRead array.
	/// Unknown or out-of-order fields are skipped.
	/// If a field is missing its value is null, and the fields after it are still read.
	/// </summary>
	/// <param name="reader">JSON reader.</param>
	/// <param name="fieldsToRead">The name of the fields to be read in the order specified.</param>
	/// <returns>
	/// Values of the fields, null for the missing ones.
	/// </returns>
	private String[] readStringFields(JsonReader reader, String[] fieldsToRead) throws IOException
	{
		String[] result = new String[fieldsToRead.length];
		String name;
		int nextFieldIndex = 0;

		reader.beginObject();
		while (reader.hasNext())
		{
			name = reader.nextName();
			// Matching only moves forward, past any requested field that is missing. With fields
			// {"id","name"} and the object {"name":"A","id":"1"}, "name" fills index 1, then "id"
			// comes too late and is skipped, giving {null, "A"}.
			int index = nextFieldIndex;
			while (index < fieldsToRead.length && !name.equals(fieldsToRead[index]))
				index++;
			if (index < fieldsToRead.length)
			{
				result[index] = reader.nextString();
				nextFieldIndex = index + 1;
			}
			else
			{
				reader.skipValue();
			}
		}
		reader.endObject();
		
		return result;
	}
}
