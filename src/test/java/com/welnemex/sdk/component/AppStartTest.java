/*
 * A single end-to-end run that drives the launcher through its timed splash, the permission
 * request and grant, and the hand-over intent to MainActivity. It then uses that intent to build
 * MainActivity and waits for login to send Unity "loginSuccess". Each test starts a local
 * SdkServer, which answers the SDK's network calls, and stops it afterwards. The order is fixed:
 * idle, grant, deliver the result, idle again, and only then read the started activity.
 */
package com.welnemex.sdk.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dranoro.plugins.MainActivity;
import com.unity3d.player.UnityPlayer;
import com.welnemex.sdk.testing.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import sdkserver.SdkServer;

/**
 * The app's start as a person sees it: the launcher runs the splash, the splash hands over to the
 * game's MainActivity once its permissions are granted, and Unity's first calls log in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        // Unity's message list is static, so it is cleared here so that hasMessage cannot match a
        // message from an earlier test.
        server = SdkTestSupport.startServer();
        UnityPlayer.clearSentMessages();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherSplashMainActivityAndLogin() throws Exception {
        BasicAcivity launcher = Robolectric.buildActivity(BasicAcivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        System.out.println("launcher: " + launcher.getClass().getName() + " shows the splash");

        // the splash fades in, then asks for the permissions the manifest names
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Only the number of permissions asked for is compared, which makes the result independent
        // of their order.
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        System.out.println("splash asks for: " + String.join(", ", asked));
        String[] needed = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        assertEquals(needed.length, asked.length);

        // The grant is recorded in the application shadow before the result is delivered, so any
        // permission check the splash makes afterwards sees both as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(needed);
        launcher.onRequestPermissionsResult(SplashActivity.RC_SPLASH_PERM, needed,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Three more seconds let the splash's delayed hand-over run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        System.out.println("splash hands over to: " + next.getComponent().getClassName());

        // Unity's part: name the callback object, then log in
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.initCallBackGameObject("SdkBridge", "OnSdkMessage");
        main.login();
        // Login finishes asynchronously, so waitFor polls the sent messages for up to 20000 ms.
        SdkTestSupport.waitFor(() -> hasMessage("loginSuccess"), 20000);
        // A successful login must also leave a non-empty SDK token.
        assertFalse(main.GetSDKToken().isEmpty());
        System.out.println("Unity was sent loginSuccess; token " + main.GetSDKToken());
    }

    /**
     * Compares only the message text at index 2, so the callback object and method name do not
     * matter.
     */
    private static boolean hasMessage(String message) {
        for (String[] sent : UnityPlayer.getSentMessages()) {
            if (message.equals(sent[2])) return true;
        }
        return false;
    }
}
