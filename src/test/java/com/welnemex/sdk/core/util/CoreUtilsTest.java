/*
 * Checks the in-game message bar shown in test mode. Empty marker files, named by the MD5 of
 * "testmode" and "snackbar" in the SDK root directory on external storage, turn the mode on.
 * CoreUtils.showSnackbar then starts BasicAcivity hosting SnackbarPluginActivity, which shows the
 * text as the last view of the content, limited to three lines, and finishes after two seconds of
 * main-looper time. saveLogsToFile writes the same text to the log directory. tearDown resets the
 * static CachePathHelper.isTestMode, so test mode does not carry over to later tests.
 */
package com.welnemex.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranoro.plugins.MainActivity;
import com.ixbevia.tools.algorithm.Encryption;
import com.welnemex.sdk.component.BasicAcivity;
import com.welnemex.sdk.core.component.activity.SnackbarPluginActivity;
import com.welnemex.sdk.core.config.CachePathHelper;
import com.welnemex.sdk.frame.IConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilsTest {

    @After
    public void tearDown() {
        CachePathHelper.isTestMode = false;
    }

    @Test
    public void testModeSnackbarShowsTheLinesInTheHostAndSavesThem() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), IConfig.getSdkRootDirName());
        assertTrue(root.mkdirs());
        assertTrue(new File(root, Encryption.encodeMD5("testmode")).createNewFile());
        assertTrue(new File(root, Encryption.encodeMD5("snackbar")).createNewFile());
        // The game activity must exist before showSnackbar, because the host's start intent is
        // read from this activity's shadow.
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Expected for title "login" and three items: the title, " -> " and a newline, then each
        // item in brackets, with a tab after the first and a newline after the second.
        String text = "login -> \n[user]\t[token]\n[ok]";

        CoreUtils.showSnackbar("login", Arrays.asList("user", "token", "ok"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The intent names the hosted plugin class in the "extra.class" extra, and BasicAcivity is
        // built from that same intent.
        assertEquals(SnackbarPluginActivity.class.getName(), intent.getStringExtra("extra.class"));
        ActivityController<BasicAcivity> host = Robolectric.buildActivity(BasicAcivity.class, intent).setup();
        // Window focus is given before the lookup, and the bar is expected as the last child of
        // the content view.
        host.windowFocusChanged(true);
        ViewGroup content = host.get().findViewById(android.R.id.content);
        TextView bar = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(text, bar.getText().toString());
        assertEquals(3, bar.getMaxLines());
        // Advancing the main looper by two seconds lets the scheduled dismissal run, which
        // finishes the host.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(host.get().isFinishing());

        CoreUtils.saveLogsToFile(game);
        File logs = new File(CachePathHelper.getRootDir(game), IConfig.getSdkLogFileName());
        // The log directory is walked because the test does not fix the file name; exactly one
        // file must hold the text followed by a blank line.
        try (Stream<java.nio.file.Path> files = Files.walk(logs.toPath())) {
            List<java.nio.file.Path> logFiles = files.filter(Files::isRegularFile).collect(Collectors.toList());
            assertEquals(1, logFiles.size());
            assertEquals(text + "\n\n", new String(Files.readAllBytes(logFiles.get(0)), "UTF-8"));
        }
    }
}
