/*
 * Holds process-wide static state for the league API. It keeps a cached ETag for the league list,
 * backed by SharedPreferences. It keeps URL templates with bracketed placeholders that end in a
 * language query, plus favorite-team and highlight flags. It also keeps an index from league id to
 * position. saveLeagues rebuilds the ChampionshipRegistry lists, keeping their first entry, and
 * persists the order and the hidden set, while updateLeagueIndex rebuilds only the index from an
 * id array. Every field is static and unsynchronized, so all callers in the process share them.
 */
package com.cyrevex.impostazioni;

import android.content.SharedPreferences;

import com.cyrevex.data.Championship;
import com.cyrevex.data.ChampionshipRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Raccogliamo qua dentro tutti campi URL riguardanti i campionati, omogenei rispetto
 * al tipo di servizio esposto (API).
 */
public class LeagueApiConfig {
    /**
     * In-memory copy of the stored ETag; an empty or null value means it has not been read from
     * preferences yet.
     */
    private static String campionatiEtag = "";
    private static String etagPrefKey = "SERVER_ETAG_CAMPIONATI";

    /**
     * Reads lazily: the preference is read only when the cached value is null or empty. If the
     * stored value is also empty, every call reads preferences again.
     */
    public static String getEtag(SharedPreferences settings) {
        if (campionatiEtag == null || campionatiEtag.isEmpty())
            campionatiEtag = settings.getString(etagPrefKey, "");
        return campionatiEtag;
    }

    /**
     * Updates the memory copy before the asynchronous apply, so a getEtag call made right after
     * sees the new value even before the disk write finishes.
     */
    public static void setEtag(SharedPreferences settings, String campionatiEtag) {
        LeagueApiConfig.campionatiEtag = campionatiEtag;
        settings.edit().putString(etagPrefKey, LeagueApiConfig.campionatiEtag).apply();
    }

	/**
	 * Computed once when the class loads from the default locale, e.g. an Italian locale gives
	 * "l=IT". A later locale change while the process runs leaves every URL below unchanged.
	 */
	private static final String languageQuery = "l=" + java.util.Locale.getDefault().getLanguage().toUpperCase();

    /**
     * Callers fill in the bracketed placeholders of each template. leaguesUrl has none and puts
     * the language query right after "?", while the others add it after a trailing "&".
     */
    public static final String leaguesUrl =				"http://api.example/soccerv2/leagues.do?"
																	+ languageQuery;
    public static final String resultsUrl = 			"http://api.example/soccerv2/results.do?sid=[ID_CAMPIONATO]&lid=[ID_LEGA]&"
    																+ languageQuery;
    public static final String liveUrl = 				"http://api.example/soccerv2/live.do?dt=[DATA]&"
    																+ languageQuery;
	public static final String matchUrl = "http://api.example/soccerv2/match.do?mid=[ID_PARTITA]&"
																	+ languageQuery;
	public static final String tvStationsUrl = "http://api.example/soccerv2/tvstations.do?mid=[ID_PARTITA]&"
																	+ languageQuery;
    public static final String lineupsUrl = 			"http://api.example/soccerv2/lineups_new.do?mid=[ID_PARTITA]&"
    																+ languageQuery;
    public static final String commentsUrl = 			"http://api.example/soccerv2/comments.do?mid=[ID_PARTITA]&"
    																+ languageQuery;
    public static final String statsUrl = 				"http://api.example/soccerv2/stats.do?mid=[ID_PARTITA]&"
    																+ languageQuery;

    static {
        String oddsUrl = 				"http://api.example/soccerv2/odds.do?mid=[ID_PARTITA]&"
                                                                    + languageQuery;
    }

	public static final String head2HeadUrl = 			"http://api.example/soccerv2/head2headnew.do?t1id=[ID_SQUADRAA]&t2id=[ID_SQUADRAB]&"
																	+ languageQuery;
	public static final String standingsUrl = 			"http://api.example/soccerv2/standings.do?sid=[ID_CAMPIONATO]&"
																	+ languageQuery;
    public static final String topScorersUrl = 			"http://api.example/soccerv2/topscorers.do?sid=[ID_CAMPIONATO]&"
																	+ languageQuery;
    public static final String assistsUrl = 			"http://api.example/soccerv2/assists.do?sid=[ID_CAMPIONATO]&"
                                                                    + languageQuery;
    public static final String cardsUrl = 				"http://api.example/soccerv2/cards.do?sid=[ID_CAMPIONATO]&"
    																+ languageQuery;
    public static final String playerUrl = 				"http://api.example/soccerv2/player.do?pid=[ID_GIOCATORE]&"
    																+ languageQuery;
    public static final String playerStatsUrl = 		"http://api.example/soccerv2/player_stats.do?pid=[ID_GIOCATORE]&"
    																+ languageQuery;
	public static final String playerSeasonEventsUrl = 	"http://api.example/soccerv2/player_season_events_new.do?pid=[ID_GIOCATORE]&pag=[PAG]&"
																	+ languageQuery;
    public static final String teamUrl = 				"http://api.example/soccerv2/team.do?tid=[ID_SQUADRA]&"
    																+ languageQuery;
	public static final String teamPlayersUrl = 		"http://api.example/soccerv2/team_players.do?tid=[ID_SQUADRA]&"
																	+ languageQuery;
	public static final String teamStatsUrl = 			"http://api.example/soccerv2/team_stats.do?tid=[ID_SQUADRA]&"
																	+ languageQuery;
    public static final String teamTransfersUrl = 		"http://api.example/soccerv2/team_transfers.do?tid=[ID_SQUADRA]&"
                                                                    + languageQuery;
    public static final String teamResultsUrl =			"http://api.example/soccerv2/team_results.do?tid=[ID_SQUADRA]&tp=[SOLO_DA_GIOCARE]&"
																	+ languageQuery;
	public static final String searchUrl = 				"http://api.example/soccerv2/search.do?t=[TIPO]&q=[QUERY]&"
																	+ languageQuery;
	/**
	 * Set to true by the settings fragments when the highlight toggle or the push team selections
	 * change.
	 */
	public static boolean highlightChanged = false;
																				
	public static String favoriteTeamId = "";
	public static String favoriteTeamName = "";
	public static String favoriteLeagueId = "";
    public static String fixturesEtag = "";
    public static String packageName;
	
	public static boolean highlightFavorite = true;

	/**
	 * Maps league id to a 1-based position. In saveLeagues this equals the league's index in
	 * ChampionshipRegistry.championships, whose slot 0 holds the kept first entry.
	 */
	public static HashMap<String, Integer> indexById = new HashMap<>();
	 
	public static Set<String> disabledLeagueIds = new HashSet<>();
	
	/** Aggiorna l'indice dei campionati disponibili */
	public static void updateLeagueIndex(String[] dati, Set<String> disabled) {
		// A null or empty array leaves both the index and the disabled set as they were.
		if (dati == null || dati.length == 0)
			return;
		indexById.clear();
		// For example, ["7","3"] gives 7→1 and 3→2; a duplicate id keeps its last position.
		int i = 1;
		for (String s : dati)
			indexById.put(s, i++);
		// Stores the caller's set reference itself, so later changes the caller makes to that set
		// show up here.
		disabledLeagueIds = disabled;
	}

	/** Rimpiazza e salva la lista dei campionati disponibili */
    public static void saveLeagues(List<Championship> leagues, SharedPreferences settings) {
		// An empty or null list keeps the current registry and saved preferences unchanged.
		if (leagues == null || leagues.isEmpty())
			return;

		// The first existing registry entry is read before clearing and re-added at the head of
		// both the full and the enabled list, whatever the incoming data or its enabled flag.
		final Championship f = ChampionshipRegistry.championships.get(0);
		indexById.clear();
		ChampionshipRegistry.championships.clear();
		ChampionshipRegistry.enabledChampionships.clear();
		ChampionshipRegistry.championships.add(f);
		ChampionshipRegistry.enabledChampionships.add(f);
		int i = 1;
		ChampionshipRegistry.changed = true;
		Set<String> disabled = new HashSet<>();
		String order = "";
        for (Championship league : leagues) {
			ChampionshipRegistry.championships.add(league);
            // i starts at 1 to match the list index after the kept head: the first league goes to
            // championships index 1 and gets indexById 1.
            indexById.put(league.id, i++);        
            // Builds a string with a leading comma, e.g. leagues 5 then 9 give ",5,9".
            order += "," + league.id;
			if (league.enabled)
				ChampionshipRegistry.enabledChampionships.add(league);
			else
				disabled.add(league.id);
        }
		// Saves the order and the disabled ids in two separate asynchronous edits; the kept first
		// entry appears in neither.
		settings.edit().putString(ChampionshipPreferenceKeys.orderPrefKey, order).apply();
		settings.edit().putStringSet(ChampionshipPreferenceKeys.hiddenPrefKey, disabled).apply();
    }
}
