/*
 * Calls ProxyActivity makes on a plug-in: attach first with the host and package, then life-cycle
 * and event calls only after the host's own handling has run. The host ignores
 * dispatchTouchEvent's result, and setTheme is expected to reach the host again.
 */
package com.welnemex.sdk.frame.proxy.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * A plug-in activity: the host activity hands it its life cycle, results, touches and theme.
 */
public interface BActivityPlugin {

    /**
     * Must precede every other call; BasePluginActivity's setTheme uses the host stored here.
     */
    void attach(Activity hostActivity, String packageName);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean dispatchTouchEvent(MotionEvent event);

    void onWindowFocusChanged(boolean hasFocus);

    void onConfigurationChanged(Configuration newConfig);

    void setTheme(int resid);
}
