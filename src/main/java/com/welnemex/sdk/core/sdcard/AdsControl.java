/*
 * Chooses and drives the video ad network that the server config selects. requestAdsConfig sends
 * an AdsConfigRequest for a named step and passes a successful reply to the callback as an
 * AdsConfigResponse. The chosen type and position are cached in static fields shared by every
 * caller. selectAdsAndCheckReady fetches them once and then dispatches readiness checks, and
 * showAd uses the same cached type. An empty or unknown type falls through to Unity.
 */
package com.welnemex.sdk.core.sdcard;

import android.app.Activity;
import android.text.TextUtils;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.ErrorCodes;
import com.welnemex.sdk.core.data.request.ads.AdsConfigRequest;
import com.welnemex.sdk.core.data.request.ads.AdsConfigResponse;
import com.welnemex.sdk.core.data.request.common.BaseRequest;
import com.welnemex.sdk.core.thirdparty.facebook.ads.AudienceNetworkApi;
import com.welnemex.sdk.core.thirdparty.unity.UnityAdsApi;
import com.welnemex.sdk.core.thirdparty.vungle.VungleApi;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class AdsControl {

    public static final String TAG = "AdsControl";

    private static String adsType = "";
    private static String adsPosition = "";

    /**
     * Only asks the server whether ads are available and leaves the cached type alone. Events
     * carry the current cached type and position, which are empty before any selection; a cancel
     * is not reported.
     */
    public static void requestAdsReady(final Activity act, final ISDK.AdsListener listener) {
        BlackLog.showLogD("switchReady");

        requestAdsConfig(act, "adsready", new ISDK.Callback<AdsConfigResponse>() {
            @Override
            public void onCancel() {
                listener.onAdsReady(false);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                listener.onAdsReady(false);
                EventReporter.reportAdsEvent(act, adsType, adsPosition, "adsready", 0);
            }

            @Override
            public void onSuccess(AdsConfigResponse response) {
                if (response.isSuccess()) {
                    listener.onAdsReady(true);
                    EventReporter.reportAdsEvent(act, adsType, adsPosition, "adsready", 1);
                } else {
                    listener.onAdsReady(false);
                    EventReporter.reportAdsEvent(act, adsType, adsPosition, "adsready", 0);
                }
            }
        });
    }

    /**
     * With no cached type, this returns false at once and readiness reaches the listener
     * asynchronously after the config reply. Once a type is cached the check runs synchronously. A
     * cancel or error leaves the type empty, so the next call asks the server again.
     */
    public static boolean selectAdsAndCheckReady(final Activity act, ISDK.AdsListener listener) {
        if (TextUtils.isEmpty(adsType)) {
            requestAdsConfig(act, "adsselect", new ISDK.Callback<AdsConfigResponse>() {
                @Override
                public void onCancel() {
                    adsType = "";
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    adsType = "";
                }

                @Override
                public void onSuccess(AdsConfigResponse response) {
                    adsType = response.getAdsType();
                    adsPosition = response.getAdsPosition();
                    BlackLog.showLogI(TAG, "AdsType -> " + adsType + "AdsPosition -> " + adsPosition);
                    isAdReady(act, listener);
                }
            });
            return false;
        } else {
            return isAdReady(act, listener);
        }
    }

    private static boolean isAdReady(Activity act, ISDK.AdsListener listener) {
        BlackLog.showLogI(TAG, "InitAdsType -> " + adsType);
        boolean ret = false;
        // default shares the unity branch, so an empty or unknown type uses Unity; applovin and
        // google always report not ready.
        switch (adsType){
            case "unity":
            default:
                ret = UnityAdsApi.getInstance().advertReady(act, adsPosition, listener);
                break;
            case "facebook":
                ret = AudienceNetworkApi.getInstance().advertReady(act, adsPosition, listener);
                break;
            case "applovin":
                BlackLog.showLogE(TAG, "缺少 Applovin Ads");
                ret = false;
                break;
            case "vungle":
                ret = VungleApi.getInstance().advertReady(act, adsPosition, listener);
                break;
            case "google":
                ret = false;
                break;
        }
        return ret;
    }


    /**
     * Follows the same dispatch as isAdReady, so calling it before a type is selected goes to
     * Unity.
     */
    public static boolean showAd(Activity act) {
        switch (adsType){
            case "unity":
            default:
                return UnityAdsApi.getInstance().advertShow(act);
            case "facebook":
                return AudienceNetworkApi.getInstance().advertShow(act);
            case "applovin":
                BlackLog.showLogE(TAG, "缺少 Applovin Ads");
                return false;
            case "vungle":
                return VungleApi.getInstance().advertShow(act);
            case "google":
                return false;
        }
    }

    public static void pauseAds() {
    }

    public static void resumeAds() {
    }

    public static void destroyAds() {
        VungleApi.getInstance().onDestroy();
        AudienceNetworkApi.getInstance().onDestroy();
    }

    /**
     * Without a user id the request is never sent and the callback gets onCancel. A reply that
     * fails the BaseEntity success check is mapped to ErrorCodes.RESPONSE_ERROR. Every callback
     * call is guarded against a null callback.
     */
    private static void requestAdsConfig(final Activity act, String requestStep, final ISDK.Callback<AdsConfigResponse> callback) {
        BlackLog.showLogD(TAG, "getVideoAdsSwitch reportAsync() is called");

        final BaseRequest request = new AdsConfigRequest(act, requestStep);
        if (!request.isHaveUserId()) {
            BlackLog.showLogE(TAG, "Get VideoAds Switch user id is Empty");
            if (null != callback)
                callback.onCancel();
            return;
        }
        RequestSender.getInstance().requestAsync(request, new ISDK.Callback<String>() {
            @Override
            public void onCancel() {
                if (null != callback)
                    callback.onCancel();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (null != callback)
                    callback.onError(errorInfo);
            }

            @Override
            public void onSuccess(String resultJsonObject) {
                BaseEntity.Response response = new BaseEntity.Response(resultJsonObject);
                if (response.isSuccess()) {
                    if (null != callback) {
                        callback.onSuccess(new AdsConfigResponse(resultJsonObject));
                    }
                } else {
                    if (null != callback)
                        callback.onError(ErrorCodes.RESPONSE_ERROR);
                }
            }
        });
    }

}
