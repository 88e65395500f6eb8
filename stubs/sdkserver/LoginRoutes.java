/*
 * Part of the stand-in for the SDK's server (see SdkServer): the login route. It registers an
 * unknown account (login type 1) or guest (type 4) at its first login, then keeps its user id and
 * name; each login issues a new token. A wrong password or a guest token whose sign does not
 * match the client secret is refused.
 */
package sdkserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LoginRoutes {

    private final SdkServer server;
    private final AtomicInteger nextUserId = new AtomicInteger(100001);
    /** Per "account:name" or "guest:open id": {user id, user name, password}. */
    private final Map<String, String[]> users = new ConcurrentHashMap<>();
    /** The token last issued per user id. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    LoginRoutes(SdkServer server) {
        this.server = server;
        server.route("/user/login", this::login);
    }

    /** The token last issued to the user, or null. */
    public String getToken(String userId) {
        return tokens.get(userId);
    }

    private JSONObject login(Map<String, String> params) throws Exception {
        String key;
        String name;
        String password = "";
        if ("1".equals(params.get("login_type"))) {
            name = params.get("user_name");
            password = params.get("password");
            if (name == null || password == null) return SdkServer.fail("account and password required");
            key = "account:" + name;
        } else if ("4".equals(params.get("login_type"))) {
            String openId = guestOpenId(params.get("guest_token"));
            if (openId == null) return SdkServer.fail("invalid guest token");
            key = "guest:" + openId;
            name = null;
        } else {
            return SdkServer.fail("unknown login type");
        }
        String[] user = users.get(key);
        if (user == null) {
            String id = "" + nextUserId.getAndIncrement();
            user = new String[]{id, name == null ? "guest" + id : name, password};
            users.put(key, user);
        } else if (!user[2].equals(password)) {
            return SdkServer.fail("wrong password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(user[0], token);
        return SdkServer.ok(new JSONObject().put("user_id", user[0]).put("user_name", user[1]).put("token", token));
    }

    /** The open id of a guest token Base64({"open_id","sign"}) whose sign is md5(open_id + secret). */
    private String guestOpenId(String guestToken) throws Exception {
        if (guestToken == null) return null;
        JSONObject json;
        try {
            json = new JSONObject(new String(Base64.getDecoder().decode(guestToken), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
        String openId = json.optString("open_id", "");
        return !openId.isEmpty() && SdkServer.md5(openId + server.clientSecret()).equals(json.optString("sign")) ? openId : null;
    }
}
