/*
 * A weak reference lets the activity be collected once the game drops it. getGameActivity then
 * returns null, as it also does before setGameActivity runs.
 */
package com.welnemex.sdk.core;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the game's activity that the SDK was started with.
 */
public class Core {

    private static WeakReference<Activity> gameActivity = new WeakReference<>(null);

    public static Activity getGameActivity() {
        return gameActivity.get();
    }

    public static void setGameActivity(Activity activity) {
        gameActivity = new WeakReference<>(activity);
    }
}
