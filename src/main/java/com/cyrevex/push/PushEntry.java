/*
 * Serializable pair of a key and a date, stored by PushNotificationManager as a tracked match's
 * championship tag and match date. Equality uses only the key, so a probe built with a null date
 * matches any entry with the same key.
 */
package com.cyrevex.push;

import java.io.Serializable;
import java.util.Date;

public class PushEntry implements Serializable {

    public String key="";
    public Date date=null;

    public PushEntry(String key, Date date) {
        this.key = key;
        this.date = date;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (PushEntry.class != obj.getClass()) {
            return false;
        }
        PushEntry other = (PushEntry) obj;
        if (key == null) {
            if (other.key != null) {
                return false;
            }
        } else if (!key.equals(other.key)) {
            return false;
        }
        return true;
    }

    /**
     * Parses the key as an int. A null, non-numeric or negative key hashes to 0. Equal keys always
     * give equal hashes, which keeps hashing consistent with equals.
     */
    @Override
    public int hashCode() {
        if (key == null) {
            return 0;
        }
        int h = 0;
        try {
            h = Integer.parseInt(key);
        }catch (Exception e){}
        if (h<0) {
            return 0;
        }
        return h;
    }
}
