package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter Kit SDK, not the SDK: only the members this app calls.
 * The data a successful request delivered.
 */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
