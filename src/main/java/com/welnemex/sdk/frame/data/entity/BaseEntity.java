/*
 * Builds the signed, URL-encoded parameter strings for SDK HTTP requests and parses their JSON
 * replies. A concrete Request supplies the URL and calls buildRequestParams, which gathers ids
 * from GameConfig plus device identifiers into a key-sorted map. getSignAndURLEncodeStr then adds
 * an encodeMD5 signature of that map joined with the game client secret, and URL-encodes every
 * value. Response parses the reply's state, message and data once in its constructor and hands the
 * data object to the parseDataJSON hook. GameConfig.initData must have run first, or the ids and
 * the secret read here are null.
 */
package com.welnemex.sdk.frame.data.entity;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.ixbevia.tools.algorithm.Base64;
import com.ixbevia.tools.algorithm.Encryption;
import com.ixbevia.tools.data.DeviceUtils;
import com.ixbevia.tools.runtime.LanguageUtils;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.info.SoleIdInfo;
import com.welnemex.sdk.frame.info.VersionInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseEntity {

    /**
     * Shared key names for both request parameters and response JSON; they are protected so
     * Request and Response subclasses can use them without qualification.
     */
    public static class Field {

        /********************************** common **********************************/

        // 游戏ID
        protected static final String _GAME_ID = "game_id";
        protected static final String _GAME_NAME = "game_name";

        /********************************** request **********************************/

        // 平台
        protected static final String _PLATFORM = "platform";
        // 验证Sign
        protected static final String _SIGN = "sign";
        // 时间戳
        protected static final String _TIME = "time";
        // 安卓ID
        protected static final String _ANDROID_ID = "android_id";
        // 谷歌广告ID
        protected static final String _GOOGLE_AD_ID = "google_ad_id";
        // 用户UUID
        protected static final String _UUID = "uuid";
        // 国际移动设备识别码(IMEI)是每台手机设备独一无二的。
        protected static final String _IMEI = "imei";
        // 机型
        protected static final String _MODEL = "dname";
        // MAC地址
        protected static final String _MAC = "mac";
        // 网络名称
        protected static final String _NET = "net_type";
        // Android系统版本号
        protected static final String _OS_VERSION = "os_ver";
        // SDK版本号
        protected static final String _SDK_VERSION = "sdk_ver";

        // 令牌
        protected static final String _TOKEN = "token";
        // 角色id
        protected static final String _ROLE_ID = "role_id";
        // 角色名称
        protected static final String _ROLE_NAME = "role_name";
        // 角色等级
        protected static final String _ROLE_LEVEL = "role_level";
        // 服务器id
        protected static final String _SERVER_ID = "server_id";
        // 服务器名称
        protected static final String _SERVER_NAME = "server_name";
        // 游客 令牌
        protected static final String _GUEST_TOKEN = "guest_token";

        // 绑定邮箱
        protected static final String _BIND_EMAIL = "bind_mail";
        // 密码
        protected static final String _PASSWORD = "password";

        // 第三方Id
        protected static final String _OPEN_ID = "open_id";
        // 第三方类型
        protected static final String _OPEN_TYPE = "open_type";
        // 平台用户id
        protected static final String _USER_ID = "user_id";
        // 平台用户name
        protected static final String _USER_NAME = "user_name";

        /********************************** response **********************************/

        // 响应状态
        protected static final String _STATE = "state";
        // 响应消息
        protected static final String _MSG = "message";
        // 响应消息码
        protected static final String _CODE = "code";
        // 响应消息数据
        protected static final String _DATA = "data";
        // 响应数据类型
        protected static final String _TYPE = "type";
        // 响应数据扩展字段
        protected static final String _EXT_DATA = "ext_data";
    }

    /**
     * Subclasses must supply getRequestUrl; the method defaults to POST, and the parameter strings
     * come from buildRequestParams, which is public and non-final so a subclass can override it to
     * add keys.
     */
    public static abstract class Request extends Field {
        static final String _ADJUST_ID = "adjust_id";
        protected static final String _APP_ID = "app_id";
        public static final String _SEND_TYPE = "send_type";
        // 语言
        public static final String _LANGUAGE = "language";

        /**
         * Sent as the platform value on every request; since it is never empty, the parameter map
         * is never empty when it is signed and trimmed.
         */
        public static final String PLATFORM = "android";

        protected Context mCtx = null;
        /**
         * Empty except inside getResendEncodedRequestParams; RequestParamsMap.put drops empty
         * values, so ordinary requests carry no send_type key at all.
         */
        String sendType = "";

        public Request(Context ctx) {
            mCtx = ctx;
        }

        public abstract String getRequestUrl();

        public String getRequestMethod() {
            return "POST";
        }

        public Context getContext() {
            return this.mCtx;
        }

        /**
         * A TreeMap, so keys iterate in ascending String order; the signature text and the encoded
         * query both follow that fixed order so the receiver can rebuild the same string. Being an
         * inner class, it can only be created through a Request instance.
         */
        public class RequestParamsMap extends TreeMap<String, String> {
            private static final long serialVersionUID = 1497924465313023729L;
            private static final String SIGN_PARAM = "sign";

            protected RequestParamsMap() {
            }

            /**
             * Joins the current entries as key=value pairs separated by '&', drops the trailing
             * '&', appends the client secret and passes the result to encodeMD5. Example: entries
             * {time=100, app_id=7} give "app_id=7&time=100" followed by the secret. Values are not
             * URL-encoded here.
             */
            private String computeSign() {

                StringBuilder builder = new StringBuilder();

                Set<String> keySet = this.keySet();
                for (String key : keySet) {
                    builder.append(key + "=" + get(key) + "&");
                }

                return Encryption.encodeMD5(builder.deleteCharAt(builder.length() - 1).toString() + GameConfig.getGameClientSecret());
            }

            public String getSignAndURLEncodeStr() {

                String url = "";

                StringBuilder builder = new StringBuilder();

                // The signature is computed before this put, so it covers every parameter except
                // itself; the sign entry then lands in its sorted place among the others in the
                // output.
                put(SIGN_PARAM, computeSign());

                try {
                    Set<String> keySet = this.keySet();
                    for (String key : keySet) {
                        // URLEncoder.encode throws on a null value; put never stores null or empty
                        // values, so every get here returns text.
                        builder.append(key + "=" + URLEncoder.encode(get(key), "utf-8") + "&");
                    }

                    // Strips the trailing '&'; if encoding throws, the method returns the empty
                    // string set above.
                    url = builder.deleteCharAt(builder.length() - 1).toString();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                return url;
            }

            @Override
            public String put(String key, String value) {
                // Drops null or empty values instead of storing them and returns "" rather than
                // the previous mapping, so an identifier that is unavailable simply vanishes from
                // both the signature and the query string.
                return !TextUtils.isEmpty(value) ? super.put(key, value) : "";
            }
        }

        /**
         * Creates a fresh map on each call, so the time value and the signature are recomputed
         * every time; two calls a second apart produce different strings.
         */
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap paramsMap = new RequestParamsMap();

            paramsMap.put(_APP_ID, GameConfig.getAppId());
            paramsMap.put(_GAME_ID, GameConfig.getGameId());
            paramsMap.put(_PLATFORM, PLATFORM);
            paramsMap.put(_ADJUST_ID, Adjust.getAdid());

            paramsMap.put(_IMEI, DeviceUtils.getTelephonyIMEI(mCtx));
            paramsMap.put(_GOOGLE_AD_ID, SoleIdInfo.getGoogleAdId(mCtx));
            paramsMap.put(_ANDROID_ID, DeviceUtils.getAndroidId(mCtx));
            paramsMap.put(_UUID, SoleIdInfo.getUuId(mCtx));

            paramsMap.put(_MODEL, DeviceUtils.getModel());
            paramsMap.put(_MAC, DeviceUtils.getMac());
            paramsMap.put(_NET, DeviceUtils.getNetworkName(mCtx));
            paramsMap.put(_OS_VERSION, DeviceUtils.getOsVersion());
            paramsMap.put(_SDK_VERSION, "" + VersionInfo.getSdkNewestVersionOfSp(mCtx));
            paramsMap.put(_LANGUAGE, LanguageUtils.getLocaleDefaultToLowerCase());

            // Whole seconds, not milliseconds: 12345678 ms becomes "12345".
            paramsMap.put(_TIME, (System.currentTimeMillis() / 1000) + "");
            paramsMap.put(_SEND_TYPE, sendType);

            return paramsMap;
        }

        /**
         * Returns TreeMap's toString form, such as {app_id=7, platform=android}, with no sign
         * entry and values not encoded.
         */
        public String getRawRequestParams() {
            return buildRequestParams().toString();
        }

        public String getEncodedRequestParams() {
            return buildRequestParams().getSignAndURLEncodeStr();
        }

        /**
         * Sets send_type to resend for one build only, then clears it so later calls omit the key
         * again. The field is shared instance state, so another thread building params between the
         * two assignments would also see resend.
         */
        public String getResendEncodedRequestParams() {
            sendType = "resend";
            String requestParams = buildRequestParams().getSignAndURLEncodeStr();
            sendType = "";

            return requestParams;
        }

        /**
         * Hashes openId followed by the client secret with encodeMD5, puts open_id and that sign
         * into a JSON object, and Base64-encodes its text bytes in the platform default charset,
         * since getBytes is called without one. If building the JSON throws, the bare openId is
         * returned instead.
         */
        protected String getGuestToken(String openId) {

            String temp = openId + GameConfig.getGameClientSecret();
            String sign = Encryption.encodeMD5(temp);

            JSONObject jsonObj = new JSONObject();
            String guestToken = openId;

            try {
                jsonObj.put("open_id", openId);
                jsonObj.put("sign", sign);
                temp = jsonObj.toString();
                guestToken = Base64.encode(temp.getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return guestToken;
        }

    }

    /**
     * Parses one reply body; any state other than STATE_SUCCESS, including a missing state or
     * unparsable text, counts as failure.
     */
    public static class Response extends Field {
        public static final int STATE_FAIL = 0;
        public static final int STATE_SUCCESS = 1;
        public static final int STATE_GOOGLE_UNCONSUME = 107;
        private String rawResponse;

        private String message;
        private int state;
        private JSONObject data;

        /**
         * Parsing errors never leave the constructor: a JSONException sets STATE_FAIL, puts the
         * exception text in message and leaves data null.
         */
        public Response(String strJson) {
            this.rawResponse = strJson;

            try {
                parseResponse(strJson);
            } catch (JSONException e) {
                state = STATE_FAIL;
                message = e.toString();
                e.printStackTrace();
            }
        }

        private void parseResponse(String strJson) throws JSONException {
            JSONObject jsonObject = new JSONObject(strJson);

            // optInt falls back to STATE_FAIL when state is missing or not numeric, and
            // optJSONObject gives null when data is absent or not an object, so the hook below
            // only ever receives a real object.
            state = jsonObject.optInt(_STATE, STATE_FAIL);
            message = jsonObject.optString(_MSG, "");
            data = jsonObject.optJSONObject(_DATA);

            if (data != null) {
                parseDataJSON(data);
            }
        }

        /**
         * Empty hook for subclasses. It is called from the Response constructor, so an override
         * runs before the subclass's own field initializers, and fields declared with an
         * initializer are reset after it returns.
         */
        protected void parseDataJSON(JSONObject data) {

        }

        public JSONObject getDataJSON() {
            return data;
        }

        public final boolean isSuccess() {
            return STATE_SUCCESS == state;
        }

        /**
         * Null on success; otherwise wraps the state code and message, so callers can test the
         * result for null instead of calling isSuccess.
         */
        public final ErrorInfo getError() {
            return !isSuccess() ? new ErrorInfo(state, message) : null;
        }

        public final String getErrorMsg() {
            return !isSuccess() ? message : null;
        }

        public String getRawResponse() {
            return rawResponse;
        }

        public int getState() {
            return state;
        }
    }

}
