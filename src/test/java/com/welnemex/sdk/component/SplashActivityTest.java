/*
 * Covers the splash's two other branches: refusing its permissions and being sent to the app
 * settings until both are granted, and a tap during the fade-in when nothing is missing. Both
 * tests end with the shared check that MainActivity was started by class name and the host is
 * finishing.
 */
package com.welnemex.sdk.component;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.welnemex.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The granted path of the start is AppStartTest's; these are the refused one and a tap while
 * everything is already granted.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The order matters: the requested permissions are compared with assertArrayEquals.
     */
    private static final String[] PERMISSIONS = {WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE};

    /** Launches the app with no extras: the host runs SplashActivity, which asks once faded in. */
    private BasicAcivity launch() {
        BasicAcivity host = Robolectric.buildActivity(BasicAcivity.class).setup().get();
        ViewGroup content = host.findViewById(android.R.id.content);
        // The splash shows its first content child with a bitmap background.
        assertTrue(content.getChildAt(0).getBackground() instanceof BitmapDrawable);
        // One second of main-looper time lets the fade-in finish, after which the permission
        // request goes out.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertArrayEquals(PERMISSIONS, shadowOf(host).getLastRequestedPermission().requestedPermissions);
        // requestPermissions starts the system dialog as an activity with this action. Reading it
        // here also takes it off the started list, so later checks see only what follows.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(host).getNextStartedActivity().getAction());
        return host;
    }

    private static void assertStartedMain(Activity host) {
        // Runs any posted tasks, such as the hand-over, before the started activity is read.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("com.dranoro.plugins.MainActivity", intent.getComponent().getClassName());
        assertTrue(host.isFinishing());
    }

    @Test
    public void refusedThenGrantedInSettingsStartsMainActivityOnReturn() {
        BasicAcivity host = launch();
        // -1 is PERMISSION_DENIED for both. The splash answers with the rationale toast and opens
        // the app's details settings for a result under APP_SETTINGS_RC.
        host.onRequestPermissionsResult(SplashActivity.RC_SPLASH_PERM, PERMISSIONS, new int[]{-1, -1});
        assertEquals(host.getString(R.string.permission_rationale), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult settings = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(SplashActivity.APP_SETTINGS_RC, settings.requestCode);
        // Clears the started list so that the null check below reflects only the return from
        // settings.
        shadowOf(host).clearNextStartedActivities();

        // Coming back from settings with nothing granted starts nothing. The result code is
        // RESULT_CANCELED here and again later, when the return does start MainActivity.
        shadowOf(host).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(host).getNextStartedActivity());
        // a tap asks again, only for what is still missing
        shadowOf(host.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        host.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // With WRITE_EXTERNAL_STORAGE already granted, the tap asks for READ_PHONE_STATE alone.
        assertArrayEquals(new String[]{READ_PHONE_STATE}, shadowOf(host).getLastRequestedPermission().requestedPermissions);
        shadowOf(host).clearNextStartedActivities();
        shadowOf(host.getApplication()).grantPermissions(READ_PHONE_STATE);
        shadowOf(host).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertStartedMain(host);
    }

    @Test
    public void tapDuringFadeInWithPermissionsGrantedStartsMainActivityOnce() {
        // Both permissions are granted before launch, so the splash has nothing to ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        BasicAcivity host = Robolectric.buildActivity(BasicAcivity.class).setup().get();
        host.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The tap and the end of the fade-in both fall inside these 3 seconds, yet MainActivity
        // may be started only once.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertStartedMain(host);
        // A second start would still be waiting on the list here.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
