/*
 * Serializable notification preferences; priority and ledColor start null, the flags false and
 * ringtone empty.
 */
package com.cyrevex.data;

import java.io.Serializable;

public class NotificationSettings implements Serializable {
    public Integer priority;
    public Boolean enabled = false;
    public Boolean vibrate = false;
    public Boolean silent = false;
    public Integer ledColor;
    public String ringtone = "";
}
