/*
 * Holds one assist row; each field starts as "" so a missing JSON key leaves an empty string, not
 * null.
 */
package com.cyrevex.classifica;

public class TopAssistEntry
{
	public String playerId;
	public String playerName;
	public String assists;
	public String teamName;

	public TopAssistEntry()
	{
		playerId = "";
		playerName = "";
		assists = "";
		teamName = "";
	}
}
