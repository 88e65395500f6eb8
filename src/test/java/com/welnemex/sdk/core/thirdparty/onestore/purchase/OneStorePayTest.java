/*
 * Runs the same purchase flow through ONE store. startGame switches the market channel so that Pay
 * goes through PurchaseClient, which is controlled directly by the tests.
 * PurchaseClient.approveNextPurchase makes the next purchase succeed, and without it Pay answers
 * payFail. Paid results are held on the server with pay type "onestore", owned purchases are
 * consumed, and no result stays in IabOrderDbHelper. payAndAwait ties each Pay call to the Unity
 * answer expected for it.
 */
package com.welnemex.sdk.core.thirdparty.onestore.purchase;

import static com.welnemex.sdk.testing.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dranoro.plugins.MainActivity;
import com.onestore.iap.api.PurchaseClient;
import com.unity3d.player.UnityPlayer;
import com.welnemex.sdk.core.data.entity.request.PayOrderRequest;
import com.welnemex.sdk.core.thirdparty.google.billing.IabOrderDbHelper;
import com.welnemex.sdk.core.util.HttpRequester;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.testing.SdkTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class OneStorePayTest {

    private static final String GEMS = "com.belvilio.zhuxian.gems60";

    private SdkServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        UnityPlayer.clearSentMessages();
        server = SdkTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The game's activity, with the market channel set to ONE store (as the manifest's meta-data would). */
    private static MainActivity startGame() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The static field is set by reflection after the activity is set up but before any Pay,
        // so the test relies on the channel being read when paying.
        Field channel = GameConfig.class.getDeclaredField("marketChannelControl");
        channel.setAccessible(true);
        channel.set(null, "onestore");
        activity.initCallBackGameObject("SdkBridge", "OnPay");
        return activity;
    }

    private static void payAndAwait(MainActivity activity, String cpOrderId, final String answer) throws Exception {
        // Clearing first means the wait can only match an answer produced by this Pay call; it
        // gives up after 30 seconds.
        UnityPlayer.clearSentMessages();
        activity.Pay(new JSONObject().put("price", 0.99).put("serverId", "s1").put("serverName", "One").put("roleId", "r1")
                .put("name", "Hero").put("level", 12).put("id", "g1").put("itemName", "Gems").put("itemDes", "60 gems")
                .put("itemId", GEMS).put("cpOrderId", cpOrderId).toString());
        waitFor(() -> {
            for (String[] m : UnityPlayer.getSentMessages()) {
                if ("OnPay".equals(m[1]) && answer.equals(m[2])) return true;
            }
            return false;
        }, 30000);
    }

    private void assertHeldAsOneStore(String orderId) throws Exception {
        Map<String, String> held = server.pay.getPayResult(orderId);
        assertEquals("onestore", held.get("pay_type"));
        // The order id must come back as developerPayload, linking the ONE store purchase to the
        // server order.
        assertEquals(orderId, new JSONObject(held.get("purchase_data")).getString("developerPayload"));
    }

    @Test
    public void unityPayIsPaidThroughOneStoreAndPassedOn() throws Exception {
        MainActivity activity = startGame();
        payAndAwait(activity, "cp-1", "payFail");
        // Without approveNextPurchase the first attempt fails and nothing is notified.
        assertTrue(server.getReceived("/pay/notify").isEmpty());

        PurchaseClient.approveNextPurchase();
        payAndAwait(activity, "cp-2", "paySuccess");
        List<Map<String, String>> notified = server.getReceived("/pay/notify");
        assertHeldAsOneStore(notified.get(notified.size() - 1).get("order_id"));
        // The paid item has been consumed, and no result waits locally.
        assertTrue(PurchaseClient.getOwnedPurchases().isEmpty());
        assertTrue(new IabOrderDbHelper(context).getPayResults().isEmpty());
    }

    @Test
    public void ownedItemIsConsumedItsResultResentThenBoughtAnew() throws Exception {
        // paid in an earlier run, but never consumed nor passed on
        String body = HttpRequester.sendRequest(new PayOrderRequest(context, "cp-o1", "g1", GEMS, 0.99, "USD", "s1", "r1", ""));
        final String leftInStore = new BaseEntity.Response(body).getDataJSON().getString("order_id");
        // Records an owned purchase with the order id as payload, as an earlier unconsumed
        // purchase would leave.
        PurchaseClient.buy(context.getPackageName(), GEMS, leftInStore);

        MainActivity activity = startGame();
        PurchaseClient.approveNextPurchase();
        // The new payment succeeds although GEMS is already owned: the old purchase is consumed
        // and its result sent before buying again.
        payAndAwait(activity, "cp-o2", "paySuccess");
        waitFor(() -> server.pay.getPayResult(leftInStore) != null && new IabOrderDbHelper(context).getPayResults().isEmpty(), 30000);
        assertHeldAsOneStore(leftInStore);
        // Two orders in total, the seeded one and the new one, so resending the old result creates
        // no extra order.
        assertEquals(2, server.getReceived("/pay/order").size());
        // Both the old and the new purchase end up consumed.
        assertTrue(PurchaseClient.getOwnedPurchases().isEmpty());
    }
}
