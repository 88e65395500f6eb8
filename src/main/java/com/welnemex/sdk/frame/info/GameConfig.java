/*
 * Holds the SDK's per-game settings as static strings that initData loads in one pass. Each
 * setting is looked up first in the application's manifest meta-data and, when that is empty, in a
 * JSON asset whose file name comes from IConfig.getSdkConfigFileName. The getters only read those
 * fields, so initData must run before any of them; until then the string getters return null and
 * the boolean ones false. A few helpers instead read the meta-data of a given Activity on every
 * call.
 */
package com.welnemex.sdk.frame.info;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixbevia.tools.data.ManifestUtils;
import com.ixbevia.tools.log.BlackLog;
import com.ixbevia.tools.res.AssetUtils;
import com.welnemex.sdk.frame.IConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

public class GameConfig {

    /**
     * Source-retention marker for int game types; the compiler discards it, so it only documents
     * that 0 and 5 are the allowed values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface GameType {
        // app游戏
        int APP_GAME = 0;
        // h5页游
        int H5_GAME = 5;
    }

    /**
     * SDK在工程中定义的参数的字符串ID
     */
    public interface GameParameterName {
        /**
         * Each name serves twice, as a manifest meta-data name and as a key in the JSON asset, so
         * renaming one means renaming it in both sources.
         */
        String APP_ID = "SDK_APP_ID";
        String GAME_ID = "SDK_GAME_ID";
        String GAME_CLIENT_SECRET = "SDK_GAME_CLIENT_SECRET";
        String USER_SERVICE_TERM = "SDK_USER_SERVICE_TERM";
        String GOOGLE_COMMEND_CONTROL = "SDK_GOOGLE_COMMEND_CONTROL";
        String MODULE_MULTIDEX_CONTROL = "SDK_MODULE_MULTIDEX_CONTROL";
        String APP_GUEST_TERM_POPUP_CONTROL = "SDK_APP_GUEST_TERM_POPUP_CONTROL";
        String FIRST_AUTO_LOGIN_GUEST_CONTROL = "SDK_FIRST_AUTO_LOGIN_GUEST_CONTROL";
        String MARKET_CHANNEL_CONTROL = "SDK_MARKET_CHANNEL_CONTROL";

        // for Adjust
        String ADJUST_APPTOKEN = "ADJUST_APPTOKEN";
        String ADJUST_APPSECRET = "ADJUST_APPSECRET";
        // for firebase
        String FIREBASE_APIKEY = "FIREBASE_APIKEY";
        String FIREBASE_APPLICATIONID = "FIREBASE_APPLICATIONID";
        String FIREBASE_DATABASEURL = "FIREBASE_DATABASEURL";
        String FIREBASE_GCMSENDERID = "FIREBASE_GCMSENDERID";
        String FIREBASE_PROJECTID = "FIREBASE_PROJECTID";
        String FIREBASE_STORAGEBUCKET = "FIREBASE_STORAGEBUCKET";
        String FIREBASE_FABRIC_CRASHLYTICS_BUILD_ID = "FIREBASE_FABRIC_CRASHLYTICS_BUILD_ID";
        // for google login
        String GOOGLE_CLIENT_ID = "GOOGLE_CLIENT_ID";
        String GOOGLE_DEV_URL = "GOOGLE_DEV_URL";
        // for facebook login
        String com_facebook_sdk_ApplicationId = "com.facebook.sdk.ApplicationId";
        String FACEBOOK_PAGE_URL = "FACEBOOK_PAGE_URL";
        // for wechat login
        String WECHAT_APPID = "WECHAT_APPID";
        // for amazon
        String AMAZONAPIKEY = "AmazonAPIKey";
        // for twitter login
        String TWITTER_CONSUMER_KEY = "TWITTER_CONSUMER_KEY";
        String TWITTER_CONSUMER_SECRET = "TWITTER_CONSUMER_SECRET";
        // for naver login
        String NAVER_CLIENT_ID = "NAVER_CLIENT_ID";
        String NAVER_CLIENT_SECRET = "NAVER_CLIENT_SECRET";
        // for oneStore
        String ONESTORE_LICENSE_KEY = "ONESTORE_LICENSE_KEY";
        // for unityAds
        String UNITYADS_GAMEID = "UNITYADS_GAMEID";
        // for vungle
        String VUNGLE_APPID = "VUNGLE_APPID";
        // for applovin
        String APPLOVIN_SDK_KEY = "applovin.sdk.key";
        // for admob
        String GOOGLE_ADMOB_APPID = "GOOGLE_ADMOB_APPID";
    }

    public interface GameStringResName {
        String SDK_FACEBOOK_LOGIN_PROTOCOL_SCHEME = "sdk_facebook_login_protocol_scheme";
        String SDK_FACEBOOK_CONTENT_PROVIDER = "sdk_facebook_content_provider";
    }

    /**
     * Names read from the meta-data of one Activity element, not the application's;
     * package-private because only this class's helpers use them.
     */
    interface GameMainActivityMetaDataName {
        String SPLASH_BACKGROUND_RES = "SPLASH_BACKGROUND_RES";
        String GAME_MAIN_ACTIVITY = "GAME_MAIN_ACTIVITY";
        String GAME_REQUEST_NECESSARY_PERMISSIONS = "GAME_REQUEST_NECESSARY_PERMISSIONS";
        String GAME_REQUEST_NECESSARY_PERMISSIONS_RATIONALE = "GAME_REQUEST_NECESSARY_PERMISSIONS_RATIONALE";
    }

    /**
     * All fields below stay null until initData runs, and every run of initData reassigns them
     * all.
     */
    private static String appId;
    private static String gameId;
    private static String gameClientSecret;
    private static String userServiceTerm;
    private static String googleCommendControl;
    private static String moduleMultidexControl;
    private static String appGuestTermPopupControl;
    private static String firstAutoLoginGuestControl;
    private static String marketChannelControl;

    private static String adjustAppToken;
    private static String adjustAppSecret;

    private static String firebaseApiKey;
    private static String firebaseApplicationId;
    private static String firebaseDatabaseUrl;
    private static String firebaseGcmSenderId;
    private static String firebaseProjectId;
    private static String firebaseStorageBucket;

    private static String googleClientId;
    private static String googleDevUrl;

    private static String facebookApplicationId;
    private static String facebookPageUrl;

    private static String wechatAppId;
    private static String amazonApiKey;

    private static String twitterConsumerKey;
    private static String twitterConsumerSecret;

    private static String naverClientId;
    private static String naverClientSecret;

    private static String oneStoreLicenseKey;

    private static String unityAdsGameId;

    private static String vungleAppId;

    private static String appLovinSdkKey;

    private static String googleAdmobAppId;

    /**
     * Returns the manifest value when it is non-empty, otherwise the JSON value; a manifest value
     * wins even when the JSON holds a different one.
     */
    private static String getConfigValue(Context context, JSONObject config, String parameterName) {
        String value = ManifestUtils.convertObjectValueToString(ManifestUtils.getMetaDataValueByName(context, parameterName, null));
        // Only a single leading underscore is stripped, so "_123456" in the manifest yields
        // "123456"; values taken from JSON are never stripped.
        if (!TextUtils.isEmpty(value) && value.startsWith("_")) {
            value = value.substring(1);
        }
        BlackLog.showLogI("getValueByParameterName xml -> " + parameterName + " : " + value);
        // config is null when the asset is missing, empty or malformed, and then only manifest
        // values are used.
        if (config != null && TextUtils.isEmpty(value)) {
            value = ManifestUtils.convertObjectValueToString(config.opt(parameterName));
            BlackLog.showLogI("getValueByParameterName json -> " + parameterName + " : " + value);
        }
        return value;
    }

    /**
     * Returns the whole asset as UTF-8 text, or null when it cannot be opened, the stream is null
     * or reading fails; an empty file gives "".
     */
    private static String readAssetFileContent(Context ctx, String assetFileName) {
        String assetsFileContent = "";
        InputStream fin;
        try {
            fin = AssetUtils.getAssetFileStream(ctx, assetFileName);
        } catch (IOException e) {
            BlackLog.showLogE("GameConfig -> readAssetsJsonFile assetManager.open : " + e.toString());
            return null;
        }

        // A null stream is treated the same as a failed open.
        if (fin == null) return null;

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream; until then the file is collected in chunks of up
            // to 1024 bytes.
            while ((len = fin.read(buffer)) > -1)
                bytes.write(buffer, 0, len);
            // All collected bytes are decoded at once, so a multi-byte UTF-8 character split
            // across two chunks is still read correctly.
            assetsFileContent = bytes.toString("utf-8");
        } catch (Exception e) {
            BlackLog.showLogE("GameConfig -> readAssetsJsonFile fin.read : " + e.toString());
            assetsFileContent = null;
        } finally {
            // Closing runs on both the success and the failure path; a close error is only logged
            // and does not change the returned content.
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e2) {
                    BlackLog.showLogE("GameConfig -> readAssetsJsonFile fin.close : " + e2.toString());
                }
            }
        }

        BlackLog.showLogV("GameConfig -> content : " + assetsFileContent);

        return assetsFileContent;
    }

    /**
     * 获取一组配置信息
     */
    public static void initData(Context ctx) {

        // Stays null when the asset cannot be loaded or parsed; the exception is logged and
        // loading continues from the manifest alone.
        JSONObject sdkConfig = null;

        try {
            sdkConfig = loadSdkConfigJson(ctx, IConfig.getSdkConfigFileName());
        } catch (Exception e) {
            BlackLog.showLogE("GameConfig -> initData : " + e.toString());
        }

        // Each lookup is independent of the others, so the order of these assignments does not
        // matter.
        appId = getConfigValue(ctx, sdkConfig, GameParameterName.APP_ID);
        gameId = getConfigValue(ctx, sdkConfig, GameParameterName.GAME_ID);
        gameClientSecret = getConfigValue(ctx, sdkConfig, GameParameterName.GAME_CLIENT_SECRET);
        userServiceTerm = getConfigValue(ctx, sdkConfig, GameParameterName.USER_SERVICE_TERM);
        googleCommendControl = getConfigValue(ctx, sdkConfig, GameParameterName.GOOGLE_COMMEND_CONTROL);
        moduleMultidexControl = getConfigValue(ctx, sdkConfig, GameParameterName.MODULE_MULTIDEX_CONTROL);
        appGuestTermPopupControl = getConfigValue(ctx, sdkConfig, GameParameterName.APP_GUEST_TERM_POPUP_CONTROL);
        firstAutoLoginGuestControl = getConfigValue(ctx, sdkConfig, GameParameterName.FIRST_AUTO_LOGIN_GUEST_CONTROL);
        marketChannelControl = getConfigValue(ctx, sdkConfig, GameParameterName.MARKET_CHANNEL_CONTROL);

        adjustAppToken = getConfigValue(ctx, sdkConfig, GameParameterName.ADJUST_APPTOKEN);
        adjustAppSecret = getConfigValue(ctx, sdkConfig, GameParameterName.ADJUST_APPSECRET);

        firebaseApiKey = getConfigValue(ctx, sdkConfig, GameParameterName.FIREBASE_APIKEY);
        firebaseApplicationId = getConfigValue(ctx, sdkConfig, GameParameterName.FIREBASE_APPLICATIONID);
        firebaseDatabaseUrl = getConfigValue(ctx, sdkConfig, GameParameterName.FIREBASE_DATABASEURL);
        firebaseGcmSenderId = getConfigValue(ctx, sdkConfig, GameParameterName.FIREBASE_GCMSENDERID);
        firebaseProjectId = getConfigValue(ctx, sdkConfig, GameParameterName.FIREBASE_PROJECTID);
        firebaseStorageBucket = getConfigValue(ctx, sdkConfig, GameParameterName.FIREBASE_STORAGEBUCKET);

        googleClientId = getConfigValue(ctx, sdkConfig, GameParameterName.GOOGLE_CLIENT_ID);
        googleDevUrl = getConfigValue(ctx, sdkConfig, GameParameterName.GOOGLE_DEV_URL);

        facebookApplicationId = getConfigValue(ctx, sdkConfig, GameParameterName.com_facebook_sdk_ApplicationId);
        facebookPageUrl = getConfigValue(ctx, sdkConfig, GameParameterName.FACEBOOK_PAGE_URL);

        wechatAppId = getConfigValue(ctx, sdkConfig, GameParameterName.WECHAT_APPID);

        amazonApiKey = getConfigValue(ctx, sdkConfig, GameParameterName.AMAZONAPIKEY);

        twitterConsumerKey = getConfigValue(ctx, sdkConfig, GameParameterName.TWITTER_CONSUMER_KEY);
        twitterConsumerSecret = getConfigValue(ctx, sdkConfig, GameParameterName.TWITTER_CONSUMER_SECRET);

        naverClientId = getConfigValue(ctx, sdkConfig, GameParameterName.NAVER_CLIENT_ID);
        naverClientSecret = getConfigValue(ctx, sdkConfig, GameParameterName.NAVER_CLIENT_SECRET);

        oneStoreLicenseKey = getConfigValue(ctx, sdkConfig, GameParameterName.ONESTORE_LICENSE_KEY);

        unityAdsGameId = getConfigValue(ctx, sdkConfig, GameParameterName.UNITYADS_GAMEID);

        vungleAppId = getConfigValue(ctx, sdkConfig, GameParameterName.VUNGLE_APPID);

		appLovinSdkKey = getConfigValue(ctx, sdkConfig, GameParameterName.APPLOVIN_SDK_KEY);

		googleAdmobAppId = getConfigValue(ctx, sdkConfig, GameParameterName.GOOGLE_ADMOB_APPID);
    }

    /**
     * Null for an empty or unreadable asset; text that is not a JSON object makes the JSONObject
     * constructor throw JSONException, which initData catches.
     */
    private static JSONObject loadSdkConfigJson(Context ctx, String assetFileName) throws Exception {

        String assetsFileContent = readAssetFileContent(ctx, assetFileName);

        BlackLog.showLogD("assetsFileContent -> " + assetsFileContent);

        // An empty file is treated like a missing one instead of being parsed, so it raises no
        // exception.
        if (TextUtils.isEmpty(assetsFileContent)) return null;

        return new JSONObject(assetsFileContent);
    }

    public static String getAdjustAppSecret() {
        return adjustAppSecret;
    }

    public static String getAdjustAppToken() {
        return adjustAppToken;
    }

    public static String getAmazonApiKey() {
        return amazonApiKey;
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case; null, empty or any other
     * text, including "1", gives false.
     */
    public static boolean getAppGuestTermPopupControl() {
        return Boolean.parseBoolean(appGuestTermPopupControl);
    }


    /**
     * Sent as app_id on every request that BaseEntity.Request builds.
     */
    public static String getAppId() {
        return appId;
    }


    public static String getAppLovinSdkKey() {
        return appLovinSdkKey;
    }

// 辅助方法

	/**
	 * 获取游戏主Activity，跳转用，可以是框架中的或辅助类
	 */
	public static String getGameMainActivity(Activity activity) {
		// Read from the given Activity's meta-data on each call, not cached; returns "" when
		// absent, and a present value must be a string for the cast.
		return (String) ManifestUtils.getMetaDataByNameOfActivity(activity, GameMainActivityMetaDataName.GAME_MAIN_ACTIVITY, "");
	}

    public static String getFacebookApplicationId() {
        return facebookApplicationId;
    }

    public static String getFacebookPageUrl() {
        return facebookPageUrl;
    }

    public static String getFirebaseApiKey() {
        return firebaseApiKey;
    }

    public static String getFirebaseApplicationId() {
        return firebaseApplicationId;
    }

    public static String getFirebaseDatabaseUrl() {
        return firebaseDatabaseUrl;
    }

    public static String getFirebaseGcmSenderId() {
        return firebaseGcmSenderId;
    }

    public static String getFirebaseProjectId() {
        return firebaseProjectId;
    }

    public static String getFirebaseStorageBucket() {
        return firebaseStorageBucket;
    }

    /**
     * 首次进入游戏自动登录游客
     */
    public static boolean getFirstAutoLoginGuestControl() {
        // True only when the configured text is "true", ignoring case; a missing setting yields
        // false.
        return Boolean.parseBoolean(firstAutoLoginGuestControl);
    }

    /**
     * Appended to the text signed in BaseEntity's request parameters and guest tokens, so client
     * and server must hold the same value.
     */
    public static String getGameClientSecret() {
        return gameClientSecret;
    }

    public static String getGameId() {
        return gameId;
    }

    /**
     * 获取游戏所需权限
     *
     * @param activity get from AndroidManifest.xml <activity></activity>
     * @return null表示没有申请权限
     */
    public static String getGameRequestNecessaryPermissions(Activity activity) {
        // null when the activity declares no such meta-data; a present value must be a string.
        return (String) ManifestUtils.getMetaDataByNameOfActivity(activity, GameMainActivityMetaDataName.GAME_REQUEST_NECESSARY_PERMISSIONS, null);
    }

    /**
     * 获取游戏权限申请Rationale内容
     *
     * @param activity get from AndroidManifest.xml <activity></activity>
     * @return Rationale内容
     */
    public static int getGameRequestNecessaryPermissionsRationale(Activity activity) {
        Object permissionRationale = ManifestUtils.getMetaDataByNameOfActivity(activity, GameMainActivityMetaDataName.GAME_REQUEST_NECESSARY_PERMISSIONS_RATIONALE, null);
        // Returns 0 when absent; a present value must be an Integer, such as a resource id,
        // because it is cast straight to int.
        return permissionRationale == null ? 0 : (int) permissionRationale;
    }

    /**
     * 获取启动图资源id
     *
     * @param activity get from AndroidManifest.xml <activity></activity>
     * @return launchScreenResId
     */
    public static int getSplashBackgroundResId(Activity activity) {
        Object resId = ManifestUtils.getMetaDataByNameOfActivity(activity, GameMainActivityMetaDataName.SPLASH_BACKGROUND_RES, null);
        // 0 means no splash resource is declared; a present value must be an Integer for the
        // unboxing cast.
        return resId == null ? 0 : (int) resId;
    }

    public static String getTwitterConsumerKey() {
        return twitterConsumerKey;
    }

    public static String getTwitterConsumerSecret() {
        return twitterConsumerSecret;
    }

    public static String getUnityAdsGameId() {
        // Concatenating with "" turns an unset field into the text "null" instead of returning
        // null, unlike the other getters.
        return unityAdsGameId + "";
    }

    public static String getUserServiceTerm() {
        return userServiceTerm;
    }

    public static String getVungleAppId() {
        return vungleAppId;
    }

    public static String getWechatAppId() {
        return wechatAppId;
    }

    public static String getGoogleAdmobAppId() {
        return googleAdmobAppId;
    }

    public static String getGoogleClientId() {
        return googleClientId;
    }

    /**
     * Same parsing as the other control flags: only "true", ignoring case, enables it.
     */
    public static boolean getGoogleCommendControl() {
        return Boolean.parseBoolean(googleCommendControl);
    }

    public static String getGoogleDevUrl() {
        return googleDevUrl;
    }

    /**
     * Returned as raw text, not parsed as a boolean like the other control settings, so callers
     * interpret its value themselves.
     */
    public static String getMarketChannelControl() {
        return marketChannelControl;
    }

    /**
     * 是否开启多Dex
     */
    public static boolean getModuleMultidexControl() {
        // Only "true", ignoring case, turns this on; an unset value reads as false.
        return Boolean.parseBoolean(moduleMultidexControl);
    }

    public static String getNaverClientId() {
        return naverClientId;
    }

    public static String getNaverClientSecret() {
        return naverClientSecret;
    }

    public static String getOneStoreLicenseKey() {
        return oneStoreLicenseKey;
    }

}
