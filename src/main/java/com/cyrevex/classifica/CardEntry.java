package com.cyrevex.classifica;

/**
 * One row of the cards ranking; fields start as empty strings, so absent JSON keys leave ""
 * rather than null.
 */
public class CardEntry
{
	public String rank;
	public String playerId;
	public String playerName;
	public String teamName;
	public String yellowCards;
	public String redCards;

	public CardEntry()
	{
		rank = "";
		playerId = "";
		playerName = "";
		teamName = "";
		yellowCards = "";
		redCards = "";
	}
}
