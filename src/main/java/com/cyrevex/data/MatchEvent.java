/*
 * Plain holder for one match event: player, assist, team, minute text and detail strings, plus
 * integer order, kind and side. The constructor sets every field except side and eventType, which
 * keep 0 and null.
 */
package com.cyrevex.data;

public class MatchEvent {

    public int order = 100;
    public int kind = 0;
    public int side = 0;

    public String playerName;
    public String playerId = "";
    public String assistName;
    public String teamName;
    public String detail;

    public String minuteText;
    public String eventType;

    public MatchEvent(int order, String playerName, String detail, String playerId, String assistName, int kind, String minuteText, String teamName) {
        this.order = order;
        this.playerName = playerName;
        this.detail = detail;
        this.playerId = playerId;
        this.assistName = assistName;
        this.kind = kind;
        this.minuteText = minuteText;
        this.teamName = teamName;

    }
}
