/*
 * Lazily created singleton. The game's activity drives it through life-cycle hooks, and it answers
 * login, payment, permission and event requests through ISDK.Callback. onCreate records the game
 * activity, loads game config and cache paths, and resubmits stored purchase orders. Login and
 * order creation block on HttpRequester in their own thread and post the result back through the
 * activity. Event reports go through RequestSender. Permissions keep one pending request, which
 * ProxyActivity's result hook closes.
 */
package com.welnemex.sdk.unlockgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.ixbevia.tools.io.StreamUtils;
import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.res.AssetUtils;
import com.welnemex.sdk.component.SplashActivity;
import com.welnemex.sdk.core.Core;
import com.welnemex.sdk.core.config.CachePathHelper;
import com.welnemex.sdk.core.data.entity.request.PayOrderRequest;
import com.welnemex.sdk.core.data.pay.IabPayData;
import com.welnemex.sdk.core.thirdparty.google.billing.IabOrderSender;
import com.welnemex.sdk.core.thirdparty.google.billing.IabRefillOrderHelper;
import com.welnemex.sdk.core.thirdparty.google.billing.InappIabHelper;
import com.welnemex.sdk.core.thirdparty.google.billing.SubsIabHelper;
import com.welnemex.sdk.core.thirdparty.onestore.purchase.OneStorePurchaseHelper;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.data.request.login.LoginRequest;
import com.welnemex.sdk.core.data.request.login.LoginResponse;
import com.welnemex.sdk.core.login.LoginStateManager;
import com.welnemex.sdk.core.sdcard.AccountInfoControl;
import com.welnemex.sdk.core.sdcard.AdsControl;
import com.welnemex.sdk.core.util.HttpRequester;
import com.welnemex.sdk.core.sdcard.RequestSender;
import com.welnemex.sdk.core.data.request.event.EventRequest;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.info.SoleIdInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * The SDK's facade: the game's activity hands it its life cycle, and calls it to log in, pay and
 * report game events.
 */
public class UnlockGame implements ISDK {

    private static final String TAG = "UnlockGame";

    /**
     * Created on the first getInstance; the synchronized getter keeps two threads from making two
     * instances.
     */
    private static UnlockGame instance;

    /**
     * Holds one request at a time. A new requestPermissions call replaces it, and the earlier
     * callback is then never answered. onRequestPermissionsResult reads and clears it.
     */
    private PermissionRequest pendingPermissions;

    private UnlockGame() {
    }

    public static synchronized UnlockGame getInstance() {
        if (instance == null) {
            instance = new UnlockGame();
        }
        return instance;
    }

    /* ------------------------------ life cycle ------------------------------ */

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Nothing records that these steps ran, so every time the game activity is created they
        // run again, including the order resubmission and sending.
        Core.setGameActivity(activity);
        GameConfig.initData(activity);
        CachePathHelper.init();
        IabRefillOrderHelper.getInstance().resubmitOrders(activity);
        IabOrderSender.startSending(activity);
    }

    public void setDebug(boolean debug) {
        BlackLog.setDebug(debug);
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
        // Ads follow the activity: resumed here, paused in onPause, destroyed in onDestroy. The
        // empty hooks let a game forward every callback without checks.
        AdsControl.resumeAds();
    }

    public void onPause(Activity activity) {
        AdsControl.pauseAds();
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        AdsControl.destroyAds();
    }

    public void onRestart(Activity activity) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void dispatchTouchEvent(Activity activity, MotionEvent motionEvent) {
    }

    public void onBackPressed(Activity activity) {
    }

    public void onWindowAttributesChanged(Activity activity, WindowManager.LayoutParams params) {
    }

    public void onTouchEvent(Activity activity, MotionEvent event) {
    }

    public void onKeyUp(Activity activity, int keyCode, KeyEvent event) {
    }

    public void onCreateOptionsMenu(Activity activity, Menu menu) {
    }

    public void onOptionsItemSelected(Activity activity, MenuItem item) {
    }

    /* ------------------------------ permissions ------------------------------ */

    private static final class PermissionRequest {
        /**
         * Compared with the code of the platform result; a result under any other code is ignored.
         */
        final int requestCode;
        /**
         * The full requested list, not just the missing ones, so the answer re-checks and reports
         * all of them.
         */
        final String[] permissions;
        /**
         * Shown as a toast when some permission stays denied; null or empty shows nothing.
         */
        final String rationale;
        /**
         * When true, a denial opens the app's settings screen instead of calling onError.
         */
        final boolean openSettings;
        final Callback<String> callback;

        PermissionRequest(int requestCode, String[] permissions, String rationale, boolean openSettings, Callback<String> callback) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.rationale = rationale;
            this.openSettings = openSettings;
            this.callback = callback;
        }
    }

    /**
     * Returns the permissions not yet granted, in input order; example: camera and microphone
     * requested with only camera granted gives the microphone alone.
     */
    private static List<String> notGranted(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        // Below Android M permissions are granted at install, so the list is always empty there
        // and every request succeeds at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return missing;
        }
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    @Override
    public void requestPermissions(Activity activity, int requestCode, String[] permissions, String rationale, boolean openSettings, Callback<String> callback) {
        // Example: with everything already granted, no dialog appears and the callback gets the
        // whole list joined with commas, such as "a,b".
        List<String> missing = notGranted(activity, permissions);
        if (missing.isEmpty()) {
            pendingPermissions = null;
            callback.onSuccess(TextUtils.join(",", permissions));
            return;
        }
        pendingPermissions = new PermissionRequest(requestCode, permissions, rationale, openSettings, callback);
        // Only the missing permissions are asked for; this point is reached only on M or later,
        // where Activity.requestPermissions exists, because earlier versions always return an
        // empty list.
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    /**
     * Answers the pending request: onSuccess once every permission is granted; else the rationale
     * is shown and, when asked for, the app's settings screen opens with the result coming back
     * under SplashActivity.APP_SETTINGS_RC.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequest request = pendingPermissions;
        // A stale or foreign result leaves the pending request in place, so the matching result
        // can still close it.
        if (request == null || request.requestCode != requestCode) {
            return;
        }
        // Cleared before any callback runs, so a callback that calls requestPermissions again sets
        // a fresh pending request that isn't wiped afterwards.
        pendingPermissions = null;
        // Re-checks the live state rather than grantResults, so permissions granted before this
        // dialog count as well.
        if (notGranted(activity, request.permissions).isEmpty()) {
            request.callback.onSuccess(TextUtils.join(",", request.permissions));
            return;
        }
        if (!TextUtils.isEmpty(request.rationale)) {
            BlackLog.Toast(activity, request.rationale, true);
        }
        if (request.openSettings) {
            // Opens this app's details page, built from the activity's package; the callback isn't
            // called on this path.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, SplashActivity.APP_SETTINGS_RC);
        } else {
            // Without the settings option a denial ends as error code -2001.
            request.callback.onError(new ErrorInfo(-2001, "permission denied"));
        }
    }

    @Override
    public Bitmap makeSplashBitmap(Activity activity) {
        // Reads the splash image IConfig names from the assets. A missing asset gives null rather
        // than an exception, and BitmapFactory also returns null for data it can't decode, so
        // callers must handle null.
        InputStream in = null;
        try {
            in = AssetUtils.getAssetFileStream(activity, IConfig.getSdkSplashImageName());
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            BlackLog.showLogW(TAG, "no splash image: " + e);
            return null;
        } finally {
            // Runs on both the return and the catch path, so the stream is closed either way.
            StreamUtils.closeStream(in);
        }
    }

    /* ------------------------------ login ------------------------------ */

    /**
     * Logs in with the saved account and password when the last login was one (type 1), else as
     * a guest with the device's id; the server's answer reaches the callback on the main thread.
     */
    public void login(final Activity activity, final Callback<String> callback) {
        // The background thread uses the application context for stored account data; the activity
        // itself is only used to post the answer back.
        final Context context = activity.getApplicationContext();
        // sendRequest returns the reply body synchronously, so the whole exchange runs on its own
        // thread to keep the caller's thread free.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String account = AccountInfoControl.getLastLoginAccount(context);
                String password = AccountInfoControl.getPassword(context, account);
                // Password lookup order: the one stored for this account, then the last-login
                // password.
                if (TextUtils.isEmpty(password)) {
                    password = AccountInfoControl.getLastLoginPassword(context);
                }
                // Account login needs three things: a last login of TYPE_ACCOUNT, a non-empty
                // account and a password. Example: type account but no password in either place
                // gives a guest login with SoleIdInfo's id.
                LoginRequest request = AccountInfoControl.getLoginType(context) == LoginRequest.TYPE_ACCOUNT
                        && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)
                        ? LoginRequest.account(context, account, password)
                        : LoginRequest.guest(context, SoleIdInfo.getUuId(context));
                String body = HttpRequester.sendRequest(request);
                // A null or empty body gives no response, which the callback later sees as
                // RESPONSE_EMPTY.
                final LoginResponse response = TextUtils.isEmpty(body) ? null : new LoginResponse(body);
                if (response != null && response.isSuccess()) {
                    // Login state is saved on this thread before the answer is posted, so by the
                    // time onSuccess runs LoginStateManager already holds the user.
                    LoginStateManager.setLogin(response.getUserId(), response.getUserName(), response.getToken());
                    AccountInfoControl.saveLastLoginUserId(context, response.getUserId());
                    AccountInfoControl.saveLoginSuccessUserType(context, request.getLoginType(), response.getUserName());
                    // Credentials are saved only for account logins; a guest login leaves the
                    // stored account and password as they were.
                    if (request.getLoginType() == LoginRequest.TYPE_ACCOUNT) {
                        AccountInfoControl.saveLastLogin(context, account, password);
                        AccountInfoControl.saveAccountPassword(context, account, password);
                    }
                }
                // Every path ends here, so the callback always gets exactly one answer on the UI
                // thread: empty, refused or the token.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null) {
                            callback.onError(ErrorCodes.RESPONSE_EMPTY);
                        } else if (!response.isSuccess()) {
                            BlackLog.showLogE(TAG, "login refused: " + response.getErrorMsg());
                            callback.onError(response.getError());
                        } else {
                            callback.onSuccess(response.getToken());
                        }
                    }
                });
            }
        }).start();
    }

    /* ------------------------------ pay ------------------------------ */

    public void payInApp(final Activity activity, double amount, Currency currency, String gameName, String serverId, String serverName,
                         String roleId, String roleName, int roleLevel, String goodsId, String goodsName, String goodsDesc,
                         final String thirdGoodsId, final String thirdGoodsName, final String cpTradeSn, String extData, final Callback<String> callback) {
        // The request is built on the caller's thread before the network thread starts; a null
        // currency sends an empty currency code.
        final PayOrderRequest request = new PayOrderRequest(activity, cpTradeSn, goodsId, thirdGoodsId, amount,
                currency == null ? "" : currency.getCurrencyCode(), serverId, roleId, extData);
        new Thread() {
            @Override
            public void run() {
                // The order request blocks in this thread; the result is handled only after it is
                // posted to the UI thread.
                String body = HttpRequester.sendRequest(request);
                final BaseEntity.Response response = TextUtils.isEmpty(body) ? null : new BaseEntity.Response(body);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null) {
                            callback.onError(ErrorCodes.RESPONSE_EMPTY);
                            return;
                        }
                        // The order id comes from the reply data's "order_id"; missing data or key
                        // gives an empty id, which counts as failure.
                        String orderId = response.getDataJSON() == null ? "" : response.getDataJSON().optString("order_id");
                        if (!response.isSuccess() || TextUtils.isEmpty(orderId)) {
                            // A success reply without an order id reports RESPONSE_ERROR; a
                            // refused reply reports the server's own error.
                            callback.onError(response.isSuccess() ? ErrorCodes.RESPONSE_ERROR : response.getError());
                            return;
                        }
                        // The purchase type defaults to "inapp" when the reply has no sku_type.
                        IabPayData payData = new IabPayData(orderId, cpTradeSn, thirdGoodsId, thirdGoodsName,
                                response.getDataJSON().optString("sku_type", "inapp"));
                        // The market channel is checked first, whatever the purchase type.
                        // Otherwise "subs" goes to SubsIabHelper and anything else to
                        // InappIabHelper. Each route takes the game's callback, so the purchase
                        // outcome is reported from there.
                        if ("onestore".equals(GameConfig.getMarketChannelControl())) {
                            OneStorePurchaseHelper.getInstance().buy(activity, payData, callback);
                        } else if ("subs".equals(payData.skuType)) {
                            new SubsIabHelper(callback).buy(activity, payData);
                        } else {
                            new InappIabHelper(callback).buy(activity, payData);
                        }
                    }
                });
            }
        }.start();
    }

    /* ------------------------------ reports and store ------------------------------ */

    public void reportServerEnter(Activity activity, String gameName, String serverId, String serverName, Callback<String> callback) {
        // server_enter carries game and server fields only; the role reports below add role fields
        // through roleEvent.
        reportEvent(serverEvent(activity, "server_enter", gameName, serverId, serverName), callback);
    }

    public void reportRoleCreate(Activity activity, String gameName, String serverId, String serverName, String roleId, String roleName, int roleLevel, Callback<String> callback) {
        reportEvent(roleEvent(activity, "role_create", gameName, serverId, serverName, roleId, roleName, roleLevel), callback);
    }

    public void reportRoleEnter(Activity activity, String gameName, String serverId, String serverName, String roleId, String roleName, int roleLevel, Callback<String> callback) {
        reportEvent(roleEvent(activity, "role_enter", gameName, serverId, serverName, roleId, roleName, roleLevel), callback);
    }

    public void reportRoleLevelUp(Activity activity, String gameName, String serverId, String serverName, String roleId, String roleName, int roleLevel, Callback<String> callback) {
        reportEvent(roleEvent(activity, "role_level_up", gameName, serverId, serverName, roleId, roleName, roleLevel), callback);
    }

    public void reportRoleQuit(Activity activity, String gameName, String serverId, String serverName, String roleId, String roleName, int roleLevel, Callback<String> callback) {
        reportEvent(roleEvent(activity, "role_quit", gameName, serverId, serverName, roleId, roleName, roleLevel), callback);
    }

    public void reportRoleCompleteNewbie(Activity activity, String gameName, String serverId, String serverName, String roleId, String roleName, int roleLevel, Callback<String> callback) {
        reportEvent(roleEvent(activity, "role_complete_newbie", gameName, serverId, serverName, roleId, roleName, roleLevel), callback);
    }

    public void reportRoleJoinGameGuild(Activity activity, String gameName, String serverId, String serverName, String roleId, String roleName, int roleLevel, Callback<String> callback) {
        reportEvent(roleEvent(activity, "role_join_guild", gameName, serverId, serverName, roleId, roleName, roleLevel), callback);
    }

    public void reportRoleCompleteAllDailyTask(Activity activity, String gameName, String serverId, String serverName, String roleId, String roleName, int roleLevel, Callback<String> callback) {
        reportEvent(roleEvent(activity, "role_complete_daily_task", gameName, serverId, serverName, roleId, roleName, roleLevel), callback);
    }

    public void cdnResourcesRequestFlowLaunch(Activity activity, String url) {
        // CDN reports pass a null callback, so reportEvent only logs the reply.
        reportEvent(new EventRequest(activity, "cdn_launch").put("url", url), null);
    }

    public void cdnResourcesRequestFlowComplete(Activity activity, String url) {
        reportEvent(new EventRequest(activity, "cdn_complete").put("url", url), null);
    }

    public void cdnResourcesRequestFlowError(Activity activity, String url, String error) {
        reportEvent(new EventRequest(activity, "cdn_error").put("url", url).put("error", error), null);
    }

    public void openGooglePlayStore(Activity activity) {
        String packageName = activity.getPackageName();
        // The market scheme is tried first, so an installed store app opens the page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // When no installed activity handles the market link, the same page opens as a web address
        // instead.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        activity.startActivity(intent);
    }

    private static EventRequest serverEvent(Activity activity, String event, String gameName, String serverId, String serverName) {
        // Each put returns the request, so the fields chain onto one EventRequest.
        return new EventRequest(activity, event).put(EventRequest.GAME_NAME, gameName)
                .put(EventRequest.SERVER_ID, serverId).put(EventRequest.SERVER_NAME, serverName);
    }

    private static EventRequest roleEvent(Activity activity, String event, String gameName, String serverId, String serverName,
                                          String roleId, String roleName, int roleLevel) {
        // Builds on serverEvent, so every role event also carries the game and server fields; the
        // level is put as an int.
        return serverEvent(activity, event, gameName, serverId, serverName).put(EventRequest.ROLE_ID, roleId)
                .put(EventRequest.ROLE_NAME, roleName).put(EventRequest.ROLE_LEVEL, roleLevel);
    }

    /** Posts the event and answers the callback on the main thread from the server's reply. */
    private static void reportEvent(EventRequest request, final Callback<String> callback) {
        RequestSender.getInstance().requestAsync(request, new Callback<String>() {
            @Override
            public void onSuccess(String body) {
                // The reply is parsed even when there is no callback; in that case it is only
                // logged.
                BaseEntity.Response response = new BaseEntity.Response(body);
                if (callback == null) {
                    BlackLog.showLogD(TAG, "event reply : " + body);
                } else if (response.isSuccess()) {
                    callback.onSuccess(body);
                } else {
                    callback.onError(response.getError());
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // A failed post is always logged and forwarded only when a callback was given.
                BlackLog.showLogW(TAG, "event not reported : " + errorInfo);
                if (callback != null) callback.onError(errorInfo);
            }

            @Override
            public void onCancel() {
                if (callback != null) callback.onCancel();
            }
        });
    }
}
