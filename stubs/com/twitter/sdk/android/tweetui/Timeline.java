package com.twitter.sdk.android.tweetui;

/**
 * Stand-in for the Twitter Kit SDK, not the SDK: only the members this app calls.
 * A source of tweets: the address that answers its newest items.
 */
public interface Timeline<T> {

    String requestUrl();
}
