/*
 * Adds a plain TextView bar at the bottom edge, over the host activity's content. After the delay,
 * it removes the bar and finishes the host. The bar is returned, so the caller can change it in
 * the meantime.
 */
package com.welnemex.sdk.core.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnemex.sdk.frame.proxy.BasePluginActivity;

/**
 * Shows a text bar at the bottom of the plug-in's host for some seconds, then closes the host.
 */
public class SnackbarHelper {

    public static TextView show(BasePluginActivity plugin, String text, int maxLines, int seconds) {
        final Activity host = plugin.getHostActivity();
        final TextView bar = new TextView(host);
        bar.setText(text);
        bar.setMaxLines(maxLines);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(0xE0323232);
        // These padding values are pixels, not density-independent units.
        bar.setPadding(24, 16, 24, 16);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        host.addContentView(bar, params);
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) bar.getParent()).removeView(bar);
                host.finish();
            }
        }, seconds * 1000L);
        return bar;
    }
}
