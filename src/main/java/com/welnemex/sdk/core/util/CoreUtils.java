/*
 * Holds static format checks for e-mail addresses, HTTP URLs and password length, plus a test-mode
 * trace channel. showSnackbar announces an interface call, buffers a formatted line in a static
 * list while CachePathHelper.isTestMode is on, and opens the snackbar screen when a marker file
 * exists. saveLogsToFile later writes that buffer to a timestamped file and clears it.
 */
package com.welnemex.sdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixbevia.tools.algorithm.Encryption;
import com.ixbevia.tools.io.StreamUtils;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.Core;
import com.welnemex.sdk.core.config.CachePathHelper;
import com.welnemex.sdk.core.component.activity.SnackbarPluginActivity;
import com.welnemex.sdk.frame.IConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CoreUtils {
    public static boolean isEmail(String email) {
        String regex = "^[A-Za-z0-9]+([-_.][A-Za-z0-9]+)*@([A-Za-z0-9]+[-_.])+[A-Za-z0-9]{2,5}$";
        return email.matches(regex);
    }

    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.indexOf("https://") == 0) {
            return true;
        }
        return url.indexOf("http://") == 0;
    }

    /**
     * Bounds are inclusive and count UTF-16 chars: 6 and 16 characters pass, 5 and 17 fail.
     */
    public static boolean isValidPasswordLength(String password) {
        return !TextUtils.isEmpty(password) && password.length() >= 6 && password.length() <= 16;
    }

    /**
     * Created lazily on the first add and set back to null after each save, so null and empty both
     * mean nothing is pending.
     */
    private static List<String> pendingLogs;

    private static void addPendingLog(String msg) {
        if (pendingLogs == null) {
            pendingLogs = new ArrayList<>();
        }
        pendingLogs.add(msg);
    }

    public static void showSnackbar(String msg, List<String> logPkg) {
        Activity activity = Core.getGameActivity();

        if (CachePathHelper.isTestMode && activity != null) {
            BlackLog.Toast(activity, "Test: ISDK.Interface -> " + msg + " is called", false);
        }

        // The snackbar opens only when this marker file is present; the test-mode toast above does
        // not depend on it.
        File snackbarMarker = new File(CachePathHelper.sdkRootDir, Encryption.encodeMD5("snackbar"));

        // entries are separated alternately by a newline and a tab
        StringBuilder title = new StringBuilder(msg + " -> ");
        // logPkg must be non-null. With msg "pay" and items a, b, c, the title is "pay ->
        // \n[a]\t[b]\n[c]".
        boolean second = true;
        for (String logItem : logPkg) {
            title.append((second ? "\n" : "\t") + "[" + logItem + "]");
            second = !second;
        }

        if (CachePathHelper.isTestMode) {
            addPendingLog(title.toString());
        }

        if (activity != null && snackbarMarker.exists()) {
            SnackbarPluginActivity.launch(activity, title, logPkg);
        }
    }

    public static void saveLogsToFile(Context context) {
        if (!CachePathHelper.isTestMode) {
            return;
        }
        // Each save writes a new file named by the current millisecond, inside a folder for each
        // local hour: root/<log name>/yyyyMMdd-HH/<millis>.log.
        if (pendingLogs != null && pendingLogs.size() > 0) {
            long now = System.currentTimeMillis();
            String nowDate = new SimpleDateFormat("yyyyMMdd-HH").format(new Date(now));
            File logFile = new File(CachePathHelper.getRootDir(context),
                    IConfig.getSdkLogFileName() + File.separator + nowDate + File.separator + now + ".log");
            BlackLog.showLogD("saveLogDateToFile file: " + logFile.getAbsolutePath());
            if (!logFile.exists()) {
                if (!logFile.getParentFile().exists()) {
                    logFile.getParentFile().mkdirs();
                }
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Returning here keeps pendingLogs, so the same entries can be saved by a
                    // later call.
                    return;
                }
            }
            FileWriter fw = null;
            try {
                fw = new FileWriter(logFile);
                for (String log : pendingLogs) {
                    BlackLog.showLogD("saveLogDateToFile log: " + log);
                    fw.append(log + "\n\n");
                }
                fw.flush();
                fw.close();
            } catch (IOException e1) {
                // write failures are ignored
            } finally {
                StreamUtils.closeStream(fw);
            }
            // The buffer is dropped whether or not the write loop completed.
            pendingLogs = null;
        }
    }

}
