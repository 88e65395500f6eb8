/*
 * Drives MainActivity's SubmitExtraData and OpenStore under Robolectric against a local SdkServer,
 * started fresh for each test and stopped afterwards. The first test checks which reports reach
 * /event/report, in what order and with which fields. It also checks on which thread and with what
 * result callbacks are answered. The second checks which store link opens with and without a store
 * app installed.
 */
package com.dranoro.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.testing.SdkTestSupport;
import com.welnemex.sdk.unlockgame.UnlockGame;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

/** Unity's game event reports and store link through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class GameEventsTest {

    /**
     * The values hold a space and an ampersand, so the assertions also check that they arrive
     * unchanged.
     */
    private static final String ROLE = "{\"serverId\":\"s7\",\"serverName\":\"East 7\",\"roleId\":\"r42\",\"roleName\":\"Ann & Bo\",\"roleLevel\":12}";
    private SdkServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Joins the values of the given keys in key order, each followed by a space, skipping absent
     * keys; example: an event and a url give "cdn_launch cdn/b ".
     */
    private static String fields(Map<String, String> p, String... keys) {
        StringBuilder b = new StringBuilder();
        for (String key : keys) if (p.containsKey(key)) b.append(p.get(key)).append(' ');
        return b.toString();
    }

    @Test
    public void submitExtraDataReportsEvents() throws Exception {
        // requests leave in order: whatever 6, 7, 10 or "{}" sent would come first
        for (int type : new int[]{6, 7, 10}) main.SubmitExtraData(ROLE, type);
        main.SubmitExtraData("{}", 3);
        main.SubmitExtraData("{\"url\":\"cdn/a\",\"error\":\"timeout\"}", 13);
        main.SubmitExtraData("{\"url\":\"cdn/b\"}", 14);
        main.SubmitExtraData("{\"url\":\"cdn/c\"}", 15);
        int[] types = {1, 2, 3, 4, 5, 9, 11, 12};
        String[] events = {"server_enter", "role_create", "role_enter", "role_level_up", "role_quit",
                "role_complete_newbie", "role_join_guild", "role_complete_daily_task"};
        for (int type : types) main.SubmitExtraData(ROLE, type);
        // Reports leave asynchronously, so the test polls for up to ten seconds until eleven have
        // arrived.
        SdkTestSupport.waitFor(() -> server.getReceived("/event/report").size() >= 11, 10000);
        List<Map<String, String>> got = server.getReceived("/event/report");
        // Eleven is the three CDN reports plus the eight typed ones, so no other call posted
        // anything.
        assertEquals(11, got.size());
        String[] keys = {"event", "url", "error", "server_id", "server_name", "role_id", "role_name", "role_level"};
        // Type 13 gives cdn_error with url and error, 14 gives cdn_launch and 15 gives
        // cdn_complete.
        assertEquals("cdn_error cdn/a timeout", fields(got.get(0), keys).trim());
        assertEquals("cdn_launch cdn/b", fields(got.get(1), keys).trim());
        assertEquals("cdn_complete cdn/c", fields(got.get(2), keys).trim());
        for (int i = 0; i < types.length; i++) {
            // Entries from index 3 follow the types array. Type 1's server_enter has no role
            // fields, so index 3 expects "server_enter s7 East 7" and index 4 expects "role_create
            // s7 East 7 r42 Ann & Bo 12".
            assertEquals(events[i] + " s7 East 7" + (i == 0 ? "" : " r42 Ann & Bo 12"), fields(got.get(3 + i), keys).trim());
            // Every report carries a non-empty game name even though ROLE has no such field.
            assertFalse(got.get(3 + i).get("game_name").isEmpty());
        }
        // Role JSON without roleName throws JSONException to the caller instead of posting a
        // report.
        assertThrows(JSONException.class, () -> main.SubmitExtraData(ROLE.replace("roleName", "name"), 3));

        // the caller hears the reply on the main thread; with no server, RESPONSE_EMPTY
        Object[] answer = new Object[1];
        ISDK.Callback<String> callback = new ISDK.Callback<String>() {
            // Stores the body only when called on the main thread; otherwise it stores a marker
            // that fails the contains check below.
            public void onSuccess(String body) { answer[0] = Looper.myLooper() == Looper.getMainLooper() ? body : "off main"; }
            public void onError(ErrorInfo errorInfo) { answer[0] = errorInfo; }
            public void onCancel() { }
        };
        UnlockGame.getInstance().reportServerEnter(main, "g", "s1", "S1", callback);
        SdkTestSupport.waitFor(() -> answer[0] != null, 10000);
        // Expects the body passed to onSuccess to contain the posted server_enter event.
        assertTrue(answer[0].toString().contains("\"event\":\"server_enter\""));
        answer[0] = null;
        // Points the SDK at a local port where nothing is expected to listen, so the next post
        // fails.
        IConfig.setSdkServerUrl("http://127.0.0.1:1");
        UnlockGame.getInstance().reportRoleLevelUp(main, "g", "s1", "S1", "r", "n", 2, callback);
        SdkTestSupport.waitFor(() -> answer[0] != null, 10000);
        // assertSame expects the shared RESPONSE_EMPTY constant itself, not an equal copy.
        assertSame(ErrorCodes.RESPONSE_EMPTY, answer[0]);
    }

    @Test
    public void openStoreShowsTheAppPage() {
        String pkg = main.getPackageName();
        main.OpenStore("");
        // With no app registered for the market link, resolution fails and the web address opens.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg), shadowOf(main).getNextStartedActivity().getData());

        // with a store app installed, its market link
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Registering an activity for the market intent makes it resolve, so the next OpenStore
        // opens the market link.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(market, store);
        main.OpenStore("");
        assertEquals(market.getData(), shadowOf(main).getNextStartedActivity().getData());
    }
}
