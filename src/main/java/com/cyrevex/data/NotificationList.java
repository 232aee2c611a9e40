/*
 * Wrapper holding a list of notification settings, initially empty.
 */
package com.cyrevex.data;

import java.util.ArrayList;

public class NotificationList {
    public ArrayList<NotificationSettings> items = new ArrayList<>();
}
