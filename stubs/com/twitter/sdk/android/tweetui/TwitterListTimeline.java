/*
 * Unlike Twitter Kit's list timeline, which loads pages of tweets through its API client, this
 * stub makes no request itself: it only builds the single URL the stub adapter fetches, with no
 * paging.
 */
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.models.Tweet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Stand-in for the Twitter Kit SDK, not the SDK: only the members this app calls.
 * The tweets of one list, by its slug and its owner's screen name (a leading "@" is dropped).
 */
public class TwitterListTimeline implements Timeline<Tweet> {

    private final String slug;
    private final String ownerScreenName;
    private final Integer maxItemsPerRequest;

    TwitterListTimeline(String slug, String ownerScreenName, Integer maxItemsPerRequest) {
        this.slug = slug;
        this.ownerScreenName = ownerScreenName;
        this.maxItemsPerRequest = maxItemsPerRequest;
    }

    @Override
    public String requestUrl() {
        String owner = ownerScreenName.startsWith("@") ? ownerScreenName.substring(1) : ownerScreenName;
        try {
            return "http://api.twitter.com/1.1/lists/statuses.json?slug=" + URLEncoder.encode(slug, "UTF-8")
                    + "&owner_screen_name=" + URLEncoder.encode(owner, "UTF-8") + "&count=" + maxItemsPerRequest;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {

        private String slug;
        private String ownerScreenName;
        private Integer maxItemsPerRequest = 30;

        public Builder() {
        }

        public Builder maxItemsPerRequest(Integer maxItemsPerRequest) {
            this.maxItemsPerRequest = maxItemsPerRequest;
            return this;
        }

        public Builder slugWithOwnerScreenName(String slug, String ownerScreenName) {
            this.slug = slug;
            this.ownerScreenName = ownerScreenName;
            return this;
        }

        public TwitterListTimeline build() {
            return new TwitterListTimeline(slug, ownerScreenName, maxItemsPerRequest);
        }
    }
}
