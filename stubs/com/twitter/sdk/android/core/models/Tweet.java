package com.twitter.sdk.android.core.models;

/**
 * Stand-in for the Twitter Kit SDK, not the SDK: only the members this app calls.
 * One tweet: its text and its author's name and screen name.
 */
public class Tweet {

    public final String text;
    public final String userName;
    public final String userScreenName;

    public Tweet(String text, String userName, String userScreenName) {
        this.text = text;
        this.userName = userName;
        this.userScreenName = userScreenName;
    }
}
