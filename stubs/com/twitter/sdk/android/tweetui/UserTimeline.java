/*
 * Unlike Twitter Kit's user timeline, which loads pages through its API client, this stub only
 * builds the single URL the stub adapter fetches, with no paging.
 */
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.models.Tweet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Stand-in for the Twitter Kit SDK, not the SDK: only the members this app calls.
 * The tweets of one user, by screen name (a leading "@" is dropped).
 */
public class UserTimeline implements Timeline<Tweet> {

    private final String screenName;
    private final Integer maxItemsPerRequest;

    UserTimeline(String screenName, Integer maxItemsPerRequest) {
        this.screenName = screenName;
        this.maxItemsPerRequest = maxItemsPerRequest;
    }

    @Override
    public String requestUrl() {
        String name = screenName.startsWith("@") ? screenName.substring(1) : screenName;
        try {
            return "http://api.twitter.com/1.1/statuses/user_timeline.json?screen_name="
                    + URLEncoder.encode(name, "UTF-8") + "&count=" + maxItemsPerRequest;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {

        private String screenName;
        private Integer maxItemsPerRequest = 30;

        public Builder() {
        }

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public Builder maxItemsPerRequest(Integer maxItemsPerRequest) {
            this.maxItemsPerRequest = maxItemsPerRequest;
            return this;
        }

        public UserTimeline build() {
            return new UserTimeline(screenName, maxItemsPerRequest);
        }
    }
}
