/*
 * Default plug-in activity. A host passes itself and a package name to attach, which also takes
 * the UnlockGame singleton as the SDK. Each callback the host forwards then reaches an empty hook
 * here, so a subclass overrides only the hooks it needs. setTheme is the one hook with a body, and
 * it goes straight back to the host.
 */
package com.welnemex.sdk.frame.proxy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.proxy.internal.BActivityPlugin;
import com.welnemex.sdk.unlockgame.UnlockGame;

/**
 * The base of the SDK's plug-in activities. {@code that} is the host activity the plug-in runs
 * in, {@code iSDK} the SDK. Every hook does nothing until a plug-in overrides it.
 */
public class BasePluginActivity implements BActivityPlugin {

    protected Activity that;
    protected ISDK iSDK;
    protected String packageName;

    @Override
    public void attach(Activity hostActivity, String packageName) {
        // Set only by attach; setTheme dereferences it, so attach must run before any hook that
        // uses the host.
        this.that = hostActivity;
        this.packageName = packageName;
        // Always the UnlockGame singleton, whichever host attaches the plug-in.
        this.iSDK = UnlockGame.getInstance();
    }

    public Activity getHostActivity() {
        return that;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The host dispatches the event itself; a plug-in only hears of it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // ProxyActivity drops this value and returns its own dispatch result, so returning true
        // here consumes nothing.
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Applies the theme to the host.
     */
    @Override
    public void setTheme(int resid) {
        // In ProxyActivity this call re-enters the host's setTheme with its reentry flag set, so
        // the host applies the theme itself instead of calling back here, and the two never loop.
        that.setTheme(resid);
    }
}
