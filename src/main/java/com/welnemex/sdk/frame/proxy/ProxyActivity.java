/*
 * Runs a plug-in activity inside a real platform activity. mRemoteActivity stays null until attach
 * is called. onCreate hands the intent to a BActivityProxyImpl built around this activity, then
 * checks whether a plug-in was attached. Every platform callback runs the host's own handling
 * first and forwards only when a plug-in is present. Theme changes pass through the plug-in and
 * back, guarded by a flag so the round trip can't recurse.
 */
package com.welnemex.sdk.frame.proxy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.welnemex.sdk.frame.proxy.internal.BActivityAttachable;
import com.welnemex.sdk.frame.proxy.internal.BActivityPlugin;
import com.welnemex.sdk.frame.proxy.internal.BActivityProxyImpl;
import com.welnemex.sdk.unlockgame.UnlockGame;

/**
 * The host activity of the plug-in frame: it loads the plug-in its intent names and hands it the
 * life cycle, activity results, touches, focus, configuration changes and the theme. Permission
 * results go to the SDK.
 */
public class ProxyActivity extends Activity implements BActivityAttachable {

    /**
     * Null means no plug-in; every forward checks it, so without one the host behaves as a plain
     * activity.
     */
    protected BActivityPlugin mRemoteActivity;
    private final BActivityProxyImpl impl = new BActivityProxyImpl(this);
    /**
     * Last theme this activity applied to itself; onCreate replays it through the plug-in once one
     * is attached.
     */
    private int themeResId;
    /**
     * True only while the plug-in's setTheme runs, so the call it makes back on its host lands in
     * the plain branch below.
     */
    private boolean applyingPluginTheme;

    @Override
    public void attach(BActivityPlugin pluginActivity) {
        mRemoteActivity = pluginActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check after this is how onCreate learns whether launching from the intent
        // attached a plug-in; launch must run before it.
        impl.launch(getIntent());
        if (mRemoteActivity != null) {
            // Example: a theme T set before attach stored T here; this call now passes T to the
            // plug-in, whose base setTheme calls back with the flag set, so T is stored again and
            // applied.
            setTheme(themeResId);
            // The plug-in gets the saved state from impl, not the platform's bundle argument.
            mRemoteActivity.onCreate(impl.getSavedInstanceState());
        }
    }

    /**
     * Before a plug-in is attached the theme applies to this activity as usual; after, the plug-in
     * chooses, and the theme it sets through its host applies here.
     */
    @Override
    public void setTheme(int resid) {
        // Example: a plug-in is attached and setTheme(T) is called; the flag is false, so it is
        // set and the plug-in's setTheme(T) runs. Its call back to this method now sees the flag
        // and applies T below. The finally resets the flag even if the plug-in throws. A plug-in
        // that overrides setTheme without calling its host leaves this activity's theme unchanged.
        if (mRemoteActivity != null && !applyingPluginTheme) {
            applyingPluginTheme = true;
            try {
                mRemoteActivity.setTheme(resid);
            } finally {
                applyingPluginTheme = false;
            }
            return;
        }
        themeResId = resid;
        super.setTheme(resid);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mRemoteActivity != null) mRemoteActivity.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mRemoteActivity != null) mRemoteActivity.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mRemoteActivity != null) mRemoteActivity.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mRemoteActivity != null) mRemoteActivity.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mRemoteActivity != null) mRemoteActivity.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRemoteActivity != null) mRemoteActivity.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mRemoteActivity != null) mRemoteActivity.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The plug-in only observes the event; its return value is ignored and the host's own
        // dispatch decides whether the event was consumed.
        if (mRemoteActivity != null) mRemoteActivity.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mRemoteActivity != null) mRemoteActivity.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mRemoteActivity != null) mRemoteActivity.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results skip the plug-in and go to the SDK, which matches them against its
        // one pending request by request code.
        UnlockGame.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
