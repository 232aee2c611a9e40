/*
 * Holds one squad member's id, name, shirt number, nationality and role code. PlayersFragment
 * groups rows by the role code.
 */
package com.cyrevex.squadra;

public class RosaPlayer
{
    public String playerId ="";
    public String name ="";
    public String shirtNumber ="";
    public String nationality ="";
    /**
     * Starts at 100, outside 1 to 5, so an unset role falls under the unknown-role header.
     */
    public int positionX = 100;

    @Override
    public String toString()
    {
        return  "RosaGiocatore{" +
                "m_sId='" + this.playerId + '\'' +
                ", m_sTipo='" + this.name + '\'' +
                ", m_sNumeroMaglia='" + this.shirtNumber + '\'' +
                ", m_sNazionalita='" + this.nationality + '\'' +
                ", m_iPosizioneX=" + this.positionX +
                '}';
    }
}
