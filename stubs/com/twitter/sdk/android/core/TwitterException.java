package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter Kit SDK, not the SDK: only the members this app calls.
 * A failed request.
 */
public class TwitterException extends RuntimeException {

    public TwitterException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
