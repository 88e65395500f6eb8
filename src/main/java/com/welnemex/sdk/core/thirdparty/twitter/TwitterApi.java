/*
 * One eagerly made instance whose two public fields other code sets and reads directly; nothing
 * here guards them across threads.
 */
package com.welnemex.sdk.core.thirdparty.twitter;

import com.welnemex.sdk.frame.ISDK;

/**
 * Holds the share waiting for the Twitter composer's broadcast and the kind of tweet it posts.
 */
public class TwitterApi {

    private static final TwitterApi instance = new TwitterApi();

    public ISDK.Callback<String> ComposeTweetsCallback;
    public String TweetsType = "";

    public static TwitterApi getInstance() {
        return instance;
    }
}
