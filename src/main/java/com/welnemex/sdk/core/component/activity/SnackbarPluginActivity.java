/*
 * Shows a snackbar of caller-supplied text once, the first time this plugin activity's window
 * gains focus. launch packs the text and a line limit into a proxy intent and starts it through
 * ProxyManager, and onWindowFocusChanged reads both extras back. The theme override ignores the
 * requested id and always applies a translucent fullscreen style.
 */
package com.welnemex.sdk.core.component.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.util.SnackbarHelper;
import com.welnemex.sdk.frame.proxy.BasePluginActivity;
import com.welnemex.sdk.frame.proxy.ProxyManager;
import com.welnemex.sdk.frame.proxy.internal.BIntent;

import java.util.List;

public class SnackbarPluginActivity extends BasePluginActivity {

    private static final String logTag = SnackbarPluginActivity.class.getSimpleName();

    public static final String PARAMETERS = "parameters";
    public static final String MAX_LINES = "max_lines";

    private boolean shown = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // shown once, when the window first gains focus
        if (!hasFocus || shown) {
            return;
        }
        // Set before showing, so any later focus gain returns early and the snackbar appears at
        // most once per activity instance.
        shown = true;

        Bundle bundle = that.getIntent().getExtras();

        String content = bundle.getString(PARAMETERS);
        int maxLine = bundle.getInt(MAX_LINES);
        BlackLog.showLogE(logTag, "onWindowFocusChanged -> \n" + content);
        SnackbarHelper.show(this, content, maxLine, 2);
    }

    @Override
    public void setTheme(int id) {
        super.setTheme(R.style.Theme_AppCompat_NoActionBar_Translucent_Fullscreen);
    }

    public static void launch(Activity activity, StringBuilder stringBuilder, List<String> logPkg) {
        BIntent intent = new BIntent(activity, SnackbarPluginActivity.class);
        intent.putExtra(PARAMETERS, stringBuilder.toString());
        // Half the package count, rounded up, plus one; for example 5 packages give (5 + 1) / 2 +
        // 1 = 4 lines.
        intent.putExtra(MAX_LINES, (logPkg.size() + 1) / 2 + 1);
        ProxyManager.getInstance().startPluginActivity(activity, intent);
    }

}
