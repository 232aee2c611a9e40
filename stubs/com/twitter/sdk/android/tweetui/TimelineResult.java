package com.twitter.sdk.android.tweetui;

import java.util.List;

/**
 * Stand-in for the Twitter Kit SDK, not the SDK: only the members this app calls.
 * The items one load of a timeline delivered, newest first.
 */
public class TimelineResult<T> {

    public final List<T> items;

    public TimelineResult(List<T> items) {
        this.items = items;
    }
}
