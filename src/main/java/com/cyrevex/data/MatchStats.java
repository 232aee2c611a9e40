package com.cyrevex.data;

import java.io.Serializable;

/**
 * Il meteo di una partita, come il server lo descrive.
 */
public class MatchStats implements Serializable {
    public String type;
    public String description;
    public String iconUrl;
    public String humidity;
    public String pressure;
    public String temperature;
    public String temperatureUnit;
    public String windSpeed;
    public String windDegrees;
}
