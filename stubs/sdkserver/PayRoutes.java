/*
 * Part of the stand-in for the SDK's server (see SdkServer): issues platform orders for the game's
 * cp orders (a product listed in subs_products.txt beside this file is a subscription, any other
 * an in-app item), holds the pay results reported or notified for known orders (with their pay type
 * "google", "googleSubs" or "onestore"), and answers an order query with state 1 once the order's
 * pay result is held. An unknown order gets state 0.
 */
package sdkserver;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PayRoutes {

    private final SdkServer server;
    private final Set<String> subsProducts = new HashSet<>();
    private final AtomicInteger orderCount = new AtomicInteger();
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> payResults = new ConcurrentHashMap<>();

    PayRoutes(SdkServer server) {
        this.server = server;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PayRoutes.class.getResourceAsStream("/sdkserver/subs_products.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) subsProducts.add(line.trim());
            }
        } catch (Exception e) {
            throw new IllegalStateException("subs_products.txt unreadable", e);
        }
        server.route("/pay/order", params -> {
            String product = params.get("third_goods_id");
            if (product == null || params.get("cp_trade_sn") == null || Double.parseDouble(params.getOrDefault("amount", "0")) <= 0) {
                return SdkServer.fail("order needs a product, a cp order id and an amount");
            }
            String orderId = "WN" + System.currentTimeMillis() + "-" + orderCount.incrementAndGet();
            Map<String, String> order = new TreeMap<>(params);
            order.put("sku_type", subsProducts.contains(product) ? "subs" : "inapp");
            orders.put(orderId, order);
            return SdkServer.ok(new JSONObject().put("order_id", orderId).put("sku_type", order.get("sku_type"))
                    .put("cp_trade_sn", order.get("cp_trade_sn")));
        });
        server.route("/pay/report", params -> {
            if (!orders.containsKey(params.getOrDefault("order_id", ""))) return SdkServer.fail("unknown order");
            return "1".equals(params.get("report_state")) ? hold(params) : SdkServer.ok(null);
        });
        server.route("/pay/notify", params -> {
            if (!orders.containsKey(params.getOrDefault("order_id", ""))) return SdkServer.fail("unknown order");
            return hold(params);
        });
        server.route("/pay/query", params -> {
            String orderId = params.getOrDefault("order_id", "");
            if (!payResults.containsKey(orderId)) return SdkServer.fail("order not paid");
            return SdkServer.ok(new JSONObject().put("order_id", orderId).put("cp_trade_sn", orders.get(orderId).get("cp_trade_sn")));
        });
    }

    private JSONObject hold(Map<String, String> params) throws Exception {
        String payType = params.get("pay_type");
        if (params.get("purchase_data") == null || !("google".equals(payType) || "googleSubs".equals(payType) || "onestore".equals(payType))) {
            return SdkServer.fail("no purchase data or unknown pay type");
        }
        Map<String, String> result = new TreeMap<>();
        result.put("purchase_data", params.get("purchase_data"));
        result.put("signature", params.getOrDefault("signature", ""));
        result.put("pay_type", payType);
        payResults.put(params.get("order_id"), result);
        return SdkServer.ok(new JSONObject().put("order_id", params.get("order_id")));
    }

    /** The pay result held for a platform order (purchase_data, signature, pay_type), or null. */
    public Map<String, String> getPayResult(String orderId) {
        return payResults.get(orderId);
    }
}
