/*
 * Exercises the ad flow against the local SDK server. requestAdsReady reports readiness to a
 * callback. selectAdsAndCheckReady picks a network from the server's ad config, and showAd needs a
 * reachable network. The list `ready` collects every report from every call, so its indices follow
 * the order of the calls. The server records each request by path, so counts of "/ads/config" and
 * "/event/report" show how many calls reached it.
 */
package com.welnemex.sdk.core.sdcard;

import static org.junit.Assert.*;

import android.app.Activity;

import com.welnemex.sdk.core.login.LoginStateManager;
import com.welnemex.sdk.testing.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AdsControlTest {

    @Test
    public void adsConfigPicksNetworkAndReportsReady() throws Exception {
        SdkServer server = SdkTestSupport.startServer();
        List<Boolean> ready = new ArrayList<>();
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // While logged out, requestAdsReady answers false at once and sends no event report, which
        // is why the first assertion needs no waitFor and the report count later starts at one.
        LoginStateManager.logout();
        AdsControl.requestAdsReady(act, ready::add);
        assertEquals(List.of(false), ready);

        LoginStateManager.setLogin("u1", "ann", "tok1");
        // the server has no ads to give: not ready, reported as a failed step
        AdsControl.requestAdsReady(act, ready::add);
        SdkTestSupport.waitFor(() -> server.getReceived("/event/report").size() == 1, 10000);
        assertEquals(List.of(false, false), ready);
        assertEquals("ads_adsready 0", server.getReceived("/event/report").get(0).get("event") + " " + server.getReceived("/event/report").get(0).get("result"));

        // the network picked from the config is the one the next report names
        server.events.setAdsConfig("vungle", "reward_1");
        // The synchronous return is false even with a config set; a true readiness only arrives
        // later through the callback, awaited below as the third list entry.
        assertFalse(AdsControl.selectAdsAndCheckReady(act, ready::add));
        AdsControl.requestAdsReady(act, ready::add);
        SdkTestSupport.waitFor(() -> server.getReceived("/event/report").size() == 2, 10000);
        SdkTestSupport.waitFor(() -> ready.size() == 3, 10000);
        assertTrue(ready.get(2));
        // The config request at index 1 must carry step "adsselect" and the logged-in user id and
        // token, so the selection is tied to the current login.
        Map<String, String> asked = server.getReceived("/ads/config").get(1);
        assertEquals("adsselect u1 tok1", asked.get("step") + " " + asked.get("user_id") + " " + asked.get("token"));
        Map<String, String> event = server.getReceived("/event/report").get(1);
        assertEquals("vungle reward_1 1", event.get("ads_type") + " " + event.get("ads_position") + " " + event.get("result"));
        // picked once: no second config request; no ad network reachable, so none is ready or shown
        assertFalse(AdsControl.selectAdsAndCheckReady(act, ready::add));
        assertFalse(AdsControl.showAd(act));
        // The total stays at three after the last select and showAd, so neither of them asked the
        // server again.
        assertEquals(3, server.getReceived("/ads/config").size());
        server.stop();
        LoginStateManager.logout();
    }
}
