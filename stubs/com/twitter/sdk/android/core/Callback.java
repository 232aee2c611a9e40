package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter Kit SDK, not the SDK: only the members this app calls.
 * Receives the end of a request; one of the two methods is called on the main thread.
 */
public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
