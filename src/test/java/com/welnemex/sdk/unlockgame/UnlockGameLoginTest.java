/*
 * Checks MainActivity.login in a Unity game against the local server. Without a callback object
 * nothing is sent to Unity. With no saved account, two logins give the same user, and the second
 * sends login_type "4". A saved account and password log in with login_type "1". Refusals and
 * network failures are not sent as messages but logged at INFO under tag "MainActivity". setUp
 * logs out and clears Unity messages before building the activity, so each test starts with no
 * user and no messages.
 */
package com.welnemex.sdk.unlockgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.dranoro.plugins.MainActivity;
import com.unity3d.player.UnityPlayer;
import com.welnemex.sdk.core.login.LoginStateManager;
import com.welnemex.sdk.core.sdcard.AccountInfoControl;
import com.welnemex.sdk.testing.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class UnlockGameLoginTest {

    private SdkServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        LoginStateManager.logout();
        UnityPlayer.clearSentMessages();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Counts sent messages whose text, at index 2, equals the given one, whatever the target
     * object or method.
     */
    private static int sent(String message) {
        int count = 0;
        for (String[] sent : UnityPlayer.getSentMessages()) {
            if (sent[2].equals(message)) count++;
        }
        return count;
    }

    /**
     * Matches a fragment of an INFO log line, since the error lines carry state and message inside
     * a longer text.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            if (item.type == Log.INFO && item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void unityLoginGivesTokenAndSecondLoginIsSameGuest() throws Exception {
        activity.login();
        // Before initCallBackGameObject, login sends nothing to Unity.
        assertTrue(UnityPlayer.getSentMessages().isEmpty());

        activity.initCallBackGameObject("SdkObject", "OnSdkMessage");
        activity.login();
        SdkTestSupport.waitFor(() -> sent("loginSuccess") == 1, 10000);
        String userId = LoginStateManager.getUserId();
        // The SDK's token must equal the one the server issued for this user, and the user is
        // remembered as the last login.
        assertEquals(server.login.getToken(userId), activity.GetSDKToken());
        assertEquals(userId, AccountInfoControl.getLastLoginUserId(activity));

        activity.login();
        SdkTestSupport.waitFor(() -> sent("loginSuccess") == 2, 10000);
        assertEquals(userId, LoginStateManager.getUserId());
        assertEquals(server.login.getToken(userId), activity.GetSDKToken());
        List<Map<String, String>> logins = server.getReceived("/user/login");
        assertEquals(2, logins.size());
        // The second request to "/user/login" carries login_type "4".
        assertEquals("4", logins.get(1).get("login_type"));
    }

    @Test
    public void savedAccountLogsInAndRefusalsAreErrors() throws Exception {
        AccountInfoControl.saveLastLogin(activity, "alice", "secret1");
        AccountInfoControl.saveAccountPassword(activity, "alice", "secret1");
        // The saved account, password and user type make the next login use them instead of
        // starting a new user.
        AccountInfoControl.saveLoginSuccessUserType(activity, 1, "alice");
        activity.initCallBackGameObject("SdkObject", "OnSdkMessage");
        activity.login();
        SdkTestSupport.waitFor(() -> sent("loginSuccess") == 1, 10000);
        assertEquals("alice", LoginStateManager.getUserName());
        assertEquals("1", server.getReceived("/user/login").get(0).get("login_type"));

        // A saved wrong password is refused by the server with state 0 and the server's message,
        // which shows up only in the log.
        AccountInfoControl.saveAccountPassword(activity, "alice", "wrong");
        activity.login();
        SdkTestSupport.waitFor(() -> logged("error_state = 0 error_msg = wrong password"), 10000);

        // With the server stopped, the next login fails with state -1001; the success count stays
        // at one, so neither failure sent loginSuccess.
        server.stop();
        activity.login();
        SdkTestSupport.waitFor(() -> logged("error_state = -1001"), 10000);
        assertEquals(1, sent("loginSuccess"));
    }
}
