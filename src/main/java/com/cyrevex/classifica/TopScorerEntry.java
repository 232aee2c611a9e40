package com.cyrevex.classifica;

/**
 * One row of the scorers ranking; fields start as empty strings, so absent JSON keys leave ""
 * rather than null.
 */
public class TopScorerEntry
{
	public String rank;
	public String playerId;
	public String playerName;
	public String teamName;
	public String goals;
	public String playerGoals;

	public TopScorerEntry()
	{
		rank = "";
		playerId = "";
		playerName = "";
		teamName = "";
		goals = "";
		playerGoals = "";
	}
}
