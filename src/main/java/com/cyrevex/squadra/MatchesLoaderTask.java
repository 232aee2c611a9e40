/*
 * Downloads a match list JSON and flattens it into Match rows for a MatchListFragment, with header
 * rows interleaved. fetchMatches requests a timestamped URL with timeouts. parseResponse reads the
 * "teams" array into a SparseArray keyed by numeric id, then passes the "results" array to
 * parseResults. parseResults builds each match through parseMatch and inserts separator Matches of
 * type 1 (championship), 2 (round), 4 (leg) and 3 (date) whenever those values change.
 * onPostExecute chooses the first live or upcoming row as the fragment's scroll position, then
 * calls showMatches.
 */
package com.cyrevex.squadra;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;
import android.util.SparseArray;

import com.cyrevex.data.Championship;
import com.cyrevex.data.ChampionshipRegistry;
import com.cyrevex.data.Match;
import com.cyrevex.utils.DateHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MatchesLoaderTask extends AsyncTask<String, Void, List<Match>>
{
	/**
	 * Holds the team id as the string form of its numeric key, together with the name.
	 */
	class TeamEntry
	{
		public String id = "";
		public String name = "";

		public TeamEntry(String teamId, String teamName)
		{
			id = teamId;
			name = teamName;
		}
	}
	
	/**
	 * onPostExecute writes its scrollPosition and then calls showMatches on it.
	 */
	private final MatchListFragment listener;

    public MatchesLoaderTask(MatchListFragment fragment)
	{
		listener = fragment;
    }
	

	//Chiamato sul main thread.
	@Override
	protected void onPostExecute(List<Match> result)
	{
		Log.d("ASYNC", "onPostExecute");
		if (isCancelled())
			return;
		
		if (result == null)
		{
			Log.e("ASYNC", "onPostExecute - listaPartite null");
			return;
		}

		if (listener != null)
		{
			try
			{
				Date today = Calendar.getInstance().getTime();
				// Picks the first row that is live per Match.isLiveState or dated now or later.
				// For example, rows dated yesterday, yesterday and tomorrow give scrollPosition 2.
				// A non-live match from earlier today counts as past, because today holds the
				// current instant.
				for (int i=0; i<result.size(); i++)
				{
					if (Match.isLiveState(result.get(i).statusCode) ||
							result.get(i).date.compareTo(today) >= 0)
					{
						listener.scrollPosition = i;
						break;
					}
				}
				
				// If no row matched, scrollPosition keeps its earlier value; an out-of-range value
				// is reset to the last index. An empty list therefore ends at -1.
				if (listener.scrollPosition < 0 ||
					listener.scrollPosition >= result.size())
					listener.scrollPosition = result.size()-1;
				
				if (isCancelled())
					return;
				
				listener.showMatches(result);
			}
			catch (Exception e)
			{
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
    protected List<Match> doInBackground(String... urls)
    {
        Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + urls[0]);

        String urlJson = urls[0];
		List<Match> result = new ArrayList<Match>();

		// The task never returns null: an empty URL returns an empty list without any network
		// call, and a failed fetch is replaced by an empty list below.
		if (urlJson.isEmpty())
			return result;
		
		try {
			result = fetchMatches(urlJson);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ASYNC", "doInBackground: " + e.getMessage());
        }

		if (result == null)
			result = new ArrayList<Match>();

        return result;
    }


	private List<Match> fetchMatches(String url)
	{
		Log.d("TEST", "XmlAsyncTask::parsingJson " + url);
		HttpURLConnection urlConnection = null;
		List<Match> result = null;
		
		try
		{
			// Same timestamp parameter as in TeamInfoTask: "?d=" or "&d=" followed by the current
			// time in milliseconds.
			String finalUrl = url.contains("?")
					? url + "&d="
					: url + "?d=";

			finalUrl += Calendar.getInstance().getTimeInMillis();
			URL realUrl = new URL(finalUrl);

			urlConnection = (HttpURLConnection) realUrl.openConnection();
			// A connect or read timeout raises SocketTimeoutException, which is caught below and
			// leaves result null.
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(15000);
			urlConnection.setRequestProperty(
					"User-Agent",
					"Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)"
			);

			InputStream responseStream = urlConnection.getInputStream();

			result = parseStream(responseStream);
			Log.d("ASYNC", "FINE");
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


	private List<Match> parseStream(InputStream responseStream) throws IOException
	{
		JsonReader reader = new JsonReader(new InputStreamReader(responseStream, "UTF-8"));
		try
		{
			return parseResponse(reader);
		}
		finally
		{
			reader.close();
		}
	}


	private List<Match> parseResponse(JsonReader reader) throws IOException
	{
		// parseResults receives whatever teams has been parsed so far, so "teams" must come before
		// "results" in the response. If there is no "results" key, null is returned and
		// doInBackground turns it into an empty list.
		SparseArray<TeamEntry> teams = null;
		List<Match> results = null;
		reader.beginObject();
		
		while (reader.hasNext())
		{
			String name = reader.nextName();
			
			if (name.equals("teams"))
			{
				teams = parseTeams(reader);
			}
			else if (name.equals("results"))
			{
				results = parseResults(reader, teams);
			}
			else
			{
				reader.skipValue();
			}
		}
		reader.endObject();

		return results;
	}

	
	private List<Match> parseResults(JsonReader reader, SparseArray<TeamEntry> teams)  throws IOException
	{
		List<Match> result = new ArrayList<Match>();

		// Values carried over from the previously kept match. Comparing against them decides which
		// separators to insert, and empty fields inherit them. lastDate starts at the epoch, so
		// the first match always differs from it by day.
		String lastLive = "";
		String lastRound = "";
		String lastLeg = "";
		Date lastDate = new Date( 0 );

		reader.beginArray();
		while (reader.hasNext())
		{
			Match match = parseMatch(reader, teams);
			// A match whose home or away team has both an empty id and an empty name is dropped
			// entirely and updates none of the carried values.
			if (match.homeStanding.id.isEmpty() && match.homeStanding.name.isEmpty())
				continue;

			if (match.awayStanding.id.isEmpty() && match.awayStanding.name.isEmpty())
				continue;

			//Nel caso di knock out il round prende il valore della fase.
			if (match.statusText != null && match.statusText.equals( "Knock Out" ))
			{
				// For knock-out matches the stage moves into the round field and is cleared, so no
				// leg separator is produced for it.
				match.statusText = match.homeTeam;
				match.homeTeam = null;
			}


			// A new championship adds a type 1 row. Clearing lastRound, lastLeg and lastDate
			// forces the following round and date checks to fire for its first match.
			if (match.liveClock != null && !match.liveClock.equals(lastLive))
			{
				//Separatore del campionato.
				Match championshipHeader = new Match( );
				championshipHeader.updateState( 1, match.date, match.liveClock );
				result.add( championshipHeader );
				lastDate = new Date(0);
				lastRound = "";
				lastLeg = "";
			}

			// Trace: A (round "1", day 1), B (round "1", day 1) and C (round "1", day 2) in one
			// championship give the rows 1, 2, 3, A, B, 3, C. A new round always gets a type 3
			// row, even on the same day.
			if (match.statusText != null && !match.statusText.isEmpty() && !match.statusText.equals(lastRound))
			{
				//Separatore del round.
				Match roundHeader = new Match();
				roundHeader.updateWithVenue( 2, match.date, match.statusText, match.homeTeam);

				result.add(roundHeader);
				
				//Separatore del leg.
				if (match.homeTeam != null && !match.homeTeam.equals(lastLeg) && !match.homeTeam.isEmpty())
				{
					Match legHeader = new Match();
					legHeader.updateWithVenue( 4, match.date, match.statusText, match.homeTeam);
					result.add(legHeader);
				}
				
				//Separatore della data.
				Match dateHeader = new Match();
				dateHeader.updateState( 3, match.date, match.statusText);
				result.add(dateHeader);
			}
			else if (match.homeTeam != null && !match.homeTeam.isEmpty() && !match.homeTeam.equals(lastLeg))
			{
				Match legHeader = new Match();
				legHeader.updateWithVenue( 4, match.date, match.statusText, match.homeTeam);
				result.add(legHeader);
				
				Match dateHeader = new Match();
				dateHeader.updateState( 3, match.date, match.statusText);
				result.add(dateHeader);
			}
			// Separatore della data solo quando cambia il giorno.
			else if (!DateHelper.isSameDay(match.date, lastDate))
			{
				Match dateHeader = new Match();
				dateHeader.updateState( 3, match.date, match.statusText);
				result.add(dateHeader);
			}
			
			// An empty championship, round or stage inherits the carried value; a non-empty one
			// becomes the new carried value for later matches.
			if (match.liveClock == null || match.liveClock.isEmpty())
				match.liveClock = lastLive;
			else
				lastLive = match.liveClock;

			if (match.statusText == null || match.statusText.isEmpty())
				match.statusText = lastRound;
			else
				lastRound = match.statusText;

			if (match.homeTeam == null || match.homeTeam.isEmpty())
				match.homeTeam = lastLeg;
			else
				lastLeg = match.homeTeam;

			lastDate = match.date;
            result.add(match);
		}
		reader.endArray();

		return result;
	}
	
	
	
	/**
	 * Match fields are repurposed: score holds the match id, statusText the round, homeTeam the
	 * stage, homeId the season id, awayTeam and liveClock the championship id and name,
	 * awayLogoUrl and league the home and away totals, and homeLogoUrl the minute text.
	 */
	private Match parseMatch(JsonReader reader, SparseArray<TeamEntry> teams)  throws IOException
	{
		String matchId = "";
		String matchDate = "";
		String matchTime = "";
		int hsc = 0, hscp=0, asc=0, ascp=0, minutes=0, injuryTime=0, extraTime=0;
		Match m = new Match();

		reader.beginObject();
		while (reader.hasNext())
		{
			String name = reader.nextName();

			if (name.equals("id"))
			{
				// Match id.
				matchId = reader.nextString();
				m.score = matchId;
			}
			else if (name.equals("stdt"))
			{
				// Match day.
				matchDate = reader.nextString();
			}
			else if (name.equals("sttm"))
			{
				// Match time.
				matchTime = reader.nextString();
			}
			else if (name.equals("rnd"))
			{
				// Round.
				m.statusText = reader.nextString();
			}
			else if (name.equals("stg"))
			{
				// Leg.
				m.homeTeam = reader.nextString();
				// "regular season" in any letter case becomes empty, so regular rounds produce no
				// leg separator.
				if (m.homeTeam != null && m.homeTeam.toLowerCase().equals( "regular season" ))
					m.homeTeam = "";
			}
			else if (name.equals("sid"))
			{
				// Season id.
				m.homeId = reader.nextString();

				// For an unknown season id, awayTeam and liveClock keep the values the new Match
				// had.
				Championship championship = ChampionshipRegistry.findBySeason( m.homeId );

				if (championship != null) {
					m.awayTeam = championship.id;
					m.liveClock = championship.name;
				}
			}
			else if (name.equals("sts"))
			{
				// Match status.
				m.setStatusFromText( reader.nextString() );
			}
			else if (name.equals("htid"))
			{
				// An id that is not in the map leaves homeStanding untouched, which can make
				// parseResults drop the match.
				TeamEntry team = teams.get(reader.nextInt());
				if (team != null)
				{
					m.homeStanding.id = team.id;
					m.homeStanding.name = team.name;
				}
			}
			else if (name.equals("atid"))
			{
				TeamEntry team = teams.get(reader.nextInt());
				if (team != null)
				{
					m.awayStanding.id = team.id;
					m.awayStanding.name = team.name;
				}
			}
			else if (name.equals("hsc"))
			{
				// Goal
				hsc = reader.nextInt();
			}
			else if (name.equals("hscp"))
			{
				// Goal Penalty
				hscp = reader.nextInt();
			}
			else if (name.equals("asc"))
			{
				// Goal avversario
				asc = reader.nextInt();
			}
			else if (name.equals("ascp"))
			{
				// Goal avversario Penalty
				ascp = reader.nextInt();
			}
			else if (name.equals("agg"))
			{
				m.referee = reader.nextString();
			}
			else if (name.equals("mnt"))
			{
				// Minuti di gioco.
				minutes = reader.nextInt();
			}
			else if (name.equals("it"))
			{
				// Injury time
				injuryTime = reader.nextInt();
			}
			else if (name.equals("et"))
			{
				// Extra time
				extraTime = reader.nextInt();
			}
			else
			{
				reader.skipValue();
			}
		}
		reader.endObject();
		

		// Totals leave out the shootout goals: hsc 1 and hscp 4 give "1".
		m.awayLogoUrl = "" + hsc;
		m.league = "" + asc;
		
		if (extraTime > 0)
			minutes += extraTime;

		m.homeLogoUrl = "" + minutes;
		// Examples: mnt 90 and it 3 give "90+3"; mnt 90, et 15 and it 2 give "105+2"; mnt 60 and
		// it 2 give "60".
		if (injuryTime > 0 && (minutes == 45 || minutes == 90 || minutes == 105 || minutes == 120 ))
			m.homeLogoUrl += "+" + injuryTime;

		// stdt and sttm are joined with a space; a missing key leaves its part as an empty string.
		m.date = DateHelper.parseDate(matchDate + " " + matchTime);

		// For these states no score is shown.
		if (m.statusCode == 0 ||
				m.statusCode == 5 ||
				m.statusCode == 9 ||
				m.statusCode == 10)
		{
			// This runs after the totals are built, so these statuses show empty strings rather
			// than "0".
			m.awayLogoUrl = "";
			m.league = "";
		}

		return m;
	}

	

	private SparseArray<TeamEntry> parseTeams(JsonReader reader) throws IOException
	{
		SparseArray<TeamEntry> result = new SparseArray<TeamEntry>();
		
		reader.beginArray();
		while (reader.hasNext())
		{
			readTeamEntry(reader, result);
		}
		reader.endArray();
		
		return result;
	}
	

	private void readTeamEntry(JsonReader reader, SparseArray<TeamEntry> teams) throws IOException
	{
		String name = "";
		int realId = -1;
		
		reader.beginObject();
		while (reader.hasNext())
		{
			String propName = reader.nextName();
			if (propName.equals("id"))
			{
				// Teams id.
				realId = reader.nextInt();
			}
			else if (propName.equals("name"))
			{
				// Team name.
				name = reader.nextString();
			}
			else
			{
				reader.skipValue();
			}
		}
		reader.endObject();
		
		// Entries without a positive id, including those with no "id" key (still -1), are not
		// stored. A duplicate id replaces the earlier entry.
		if (realId > 0)
			teams.put(realId, new TeamEntry(""+realId, name));
	}
}
