/*
 * Drives purchases from the Unity-facing MainActivity.Pay through BillingClient to the local SDK
 * server, and checks the answers sent back to Unity. setUp resets BillingClient and the recorded
 * Unity messages before starting a server, so each test starts with nothing owned and no answers.
 * A purchase fails unless payNextPurchase was called first. A paid one is reported to the server
 * and held there with its pay type and purchase data, and the results saved locally by
 * IabOrderDbHelper end up empty. Consumables are consumed after payment, while subscriptions stay
 * owned.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import static com.welnemex.sdk.testing.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dranoro.plugins.MainActivity;
import com.unity3d.player.UnityPlayer;
import com.welnemex.sdk.core.data.entity.request.PayOrderRequest;
import com.welnemex.sdk.core.data.entity.request.SdkPayResult;
import com.welnemex.sdk.core.thirdparty.google.iab.api.BillingClient;
import com.welnemex.sdk.core.util.HttpRequester;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.testing.SdkTestSupport;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    /**
     * Treated as a consumable: after a successful payment it is no longer owned.
     */
    private static final String GEMS = "com.belvilio.zhuxian.gems60";
    private static final String MONTH_CARD = "com.belvilio.zhuxian.monthcard"; // in subs_products.txt

    private SdkServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        BillingClient.reset();
        UnityPlayer.clearSentMessages();
        server = SdkTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity startGame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pay answers go to game object "SdkBridge", method "OnPay"; answers() keeps messages
        // whose index 1 is that method and reads the text at index 2.
        activity.initCallBackGameObject("SdkBridge", "OnPay");
        return activity;
    }

    /**
     * Builds the JSON that Pay reads; only itemId and cpOrderId vary between calls.
     */
    private static void pay(MainActivity activity, String cpOrderId, String itemId) throws Exception {
        activity.Pay(new JSONObject().put("price", 0.99).put("serverId", "s1").put("serverName", "One").put("roleId", "r1")
                .put("name", "Hero").put("level", 12).put("id", "g1").put("itemName", "Gems").put("itemDes", "60 gems")
                .put("itemId", itemId).put("cpOrderId", cpOrderId).toString());
    }

    private static List<String> answers() {
        List<String> list = new ArrayList<>();
        for (String[] m : UnityPlayer.getSentMessages()) {
            if ("OnPay".equals(m[1])) list.add(m[2]);
        }
        return list;
    }

    /**
     * Matches any OnPay answer sent since the last clearSentMessages, and earlier answers stay in
     * the list, so tests clear it before expecting a different answer.
     */
    private void awaitAnswer(final String answer) throws InterruptedException {
        waitFor(() -> answers().contains(answer), 20000);
    }

    /**
     * Takes the order id from the most recent request to the path, which is the order just paid as
     * long as tests pay one at a time.
     */
    private String paidOrderOf(String path) {
        List<Map<String, String>> received = server.getReceived(path);
        return received.get(received.size() - 1).get("order_id");
    }

    @Test
    public void unityPayIsPaidThroughGooglePlayAndPassedOn() throws Exception {
        MainActivity activity = startGame();
        pay(activity, "cp-1", GEMS);
        awaitAnswer("payFail");
        // The failed attempt never reaches "/pay/notify", so nothing about it is held on the
        // server.
        assertTrue(server.getReceived("/pay/notify").isEmpty());

        UnityPlayer.clearSentMessages();
        BillingClient.payNextPurchase();
        pay(activity, "cp-2", GEMS);
        awaitAnswer("paySuccess");
        String orderId = paidOrderOf("/pay/notify");
        Map<String, String> held = server.pay.getPayResult(orderId);
        assertEquals("google", held.get("pay_type"));
        // The server's order id comes back as developerPayload in the store's purchase data, tying
        // the store purchase to the SDK order.
        assertEquals(orderId, new JSONObject(held.get("purchase_data")).getString("developerPayload"));
        // Index 1 holds "cp-2", so the failed "cp-1" attempt had already created order 0 before
        // the store refused it.
        assertEquals("cp-2", server.getReceived("/pay/order").get(1).get("cp_trade_sn"));
        assertFalse(BillingClient.isOwned(GEMS));
        // Nothing is left pending locally once the server has accepted the result.
        assertTrue(new IabOrderDbHelper(context).getPayResults().isEmpty());

        try {
            // Pay reads its keys before anything else answers, so missing keys throw JSONException
            // to the caller instead of producing a payFail message.
            activity.Pay("{\"price\":0.99,\"serverId\":\"s1\"}");
            fail("a missing key must throw");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void subscriptionIsReportedOnceAndKept() throws Exception {
        MainActivity activity = startGame();
        BillingClient.payNextPurchase();
        pay(activity, "cp-s1", MONTH_CARD);
        awaitAnswer("paySuccess");
        String orderId = paidOrderOf("/pay/notify");
        // A subscription is held with pay_type "googleSubs", where the consumable above was held
        // with "google".
        assertEquals("googleSubs", server.pay.getPayResult(orderId).get("pay_type"));
        assertEquals(1, server.getReceived("/pay/report").size());
        assertEquals(1, server.getReceived("/pay/notify").size());
        // Unlike GEMS, the subscription stays owned after payment.
        assertTrue(BillingClient.isOwned(MONTH_CARD));

        // the subscription is owned: buying it again fails and reports nothing new
        UnityPlayer.clearSentMessages();
        pay(activity, "cp-s2", MONTH_CARD);
        // Since it is still owned, the second purchase fails, and both server counts stay at one.
        awaitAnswer("payFail");
        assertEquals(1, server.getReceived("/pay/report").size());
        assertEquals(1, server.getReceived("/pay/notify").size());
    }

    /**
     * Creates an order on the server directly, without Pay, and returns its order id so the test
     * can seed leftovers from an earlier run.
     */
    private String newOrder(String cpOrderId, String product) throws Exception {
        String body = HttpRequester.sendRequest(new PayOrderRequest(context, cpOrderId, "g1", product, 0.99, "USD", "s1", "r1", ""));
        return new BaseEntity.Response(body).getDataJSON().getString("order_id");
    }

    @Test
    public void unfinishedOrdersAreResentAtStart() throws Exception {
        // paid in an earlier run: one purchase left unconsumed in the store, one result left pending
        String leftInStore = newOrder("cp-r1", GEMS);
        String leftPending = newOrder("cp-r2", "com.belvilio.zhuxian.gems300");
        // An owned purchase whose payload is the order id, as if paid but never consumed.
        BillingClient.addOwnedPurchase(GEMS, "inapp", leftInStore);
        // A result saved only in the local database, as if paid but never sent to the server.
        new IabOrderDbHelper(context).insertPayResult(new SdkPayResult(context, leftPending, "{\"productId\":\"gems300\"}", "c0ffee"));

        MainActivity activity = startGame();
        // Starting the activity alone must send both leftovers to the server and empty the local
        // store, with no Pay call involved.
        waitFor(() -> server.pay.getPayResult(leftInStore) != null && server.pay.getPayResult(leftPending) != null
                && new IabOrderDbHelper(context).getPayResults().isEmpty(), 20000);

        // buying the unconsumed item again consumes the old purchase first, then buys anew
        BillingClient.payNextPurchase();
        pay(activity, "cp-r3", GEMS);
        awaitAnswer("paySuccess");
        // After the purchase the store holds no GEMS, so both the old purchase and the new one
        // were consumed.
        assertFalse(BillingClient.isOwned(GEMS));
        assertTrue(new IabOrderDbHelper(context).getPayResults().isEmpty());
    }
}
