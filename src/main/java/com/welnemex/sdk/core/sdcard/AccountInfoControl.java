/*
 * Keeps login credentials and account history across sessions. It combines DataStore's account
 * list, PrefsStore keys for the last login and SdCardFileHelper's file copies. Passwords are
 * stored AES-encrypted with AesCipher and expire 28 days after their save time, at which point a
 * read blanks the stored password. The login type saved after a successful login decides whether
 * the next login counts as the first.
 */
package com.welnemex.sdk.core.sdcard;

import android.content.Context;
import android.text.TextUtils;

import com.ixbevia.tools.algorithm.Base64;
import com.ixbevia.tools.algorithm.Base64DecoderException;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.data.request.login.LoginRequest;
import com.welnemex.sdk.core.login.LoginStateManager;
import com.welnemex.sdk.core.data.store.DataStore;
import com.welnemex.sdk.core.util.AesCipher;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class AccountInfoControl {

    /**
     * Calls SdCardFileHelper.getAccountContent before reading the list, without using its result.
     * Returns null rather than an empty list when there are no accounts.
     */
    public static List<Map<String, String>> getAccountHistory(Context context) {
        SdCardFileHelper.getAccountContent(context, "");
        List<Map<String, String>> accountList = DataStore.getInstance(context).getAccountList();
        if (null != accountList && accountList.size() > 0)
            return accountList;
        return null;
    }

    public static String getAccountSaveTime(Context context, String userName) {
        if (TextUtils.isEmpty(userName))
            return "0";
        else
            return DataStore.getInstance(context).getSaveTime(userName);
    }

    /**
     * clearAccountContent runs for any non-empty name whatever the type. Returns true only when
     * the type is TYPE_ACCOUNT (the default for unknown names) and clearing succeeded.
     */
    public static boolean isAutoLoginValid(Context context, String userName) {
        if (!TextUtils.isEmpty(userName)) {
            int type = LoginRequest.TYPE_ACCOUNT;
            if (DataStore.getInstance(context).hasAccount(userName))
                type = DataStore.getInstance(context).getAccountType(userName);
            boolean isOK = SdCardFileHelper.clearAccountContent(context, userName);
            if (type == LoginRequest.TYPE_ACCOUNT && isOK)
                return true;
        }
        return false;
    }

    public static void saveLastLoginUserId(Context context, String userId) {
        if (!TextUtils.isEmpty(userId))
            PrefsStore.putString(context, "LastLoginUserId", userId);
    }

    public static String getLastLoginNickname(Context context) {
        return PrefsStore.getString(context, "LastLoginNickname", "");
    }

    public static String getLastLoginUserId(Context context) {
        return PrefsStore.getString(context, "LastLoginUserId", "");
    }

    /**
     * A positive stored flag means an earlier successful login. The default 0 marks a first login,
     * which returns TYPE_GUEST if GameConfig allows it and otherwise 0.
     */
    public static int getLoginType(Context context) {
        // 获取上次登录成功的账号类型
        // 如果没有存储记录，默认为第一次自动登录，需要依据gameConfig的配置

        int userType = PrefsStore.getInt(context, "LoginSuccessFlag", 0);

        if (userType > 0) {
            LoginStateManager.setFirstLogin(false);

            return userType;
        } else {
            LoginStateManager.setFirstLogin(true);
            if (GameConfig.getFirstAutoLoginGuestControl()) {
                return LoginRequest.TYPE_GUEST;
            } else {
                return 0;
            }
        }
    }

    public static void saveLastLogin(Context context, String userName, String passWord) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(passWord))
            return;
        else {
            PrefsStore.putString(context, "LastLoginAccount", userName);
            PrefsStore.putString(context, "LastLoginPassword", new AesCipher().encrypt(passWord));
            PrefsStore.putString(context, "LastLoginTime", ("" + new Date().getTime()));
        }
    }

    /**
     * Defaults to the current time, so with nothing saved getLastLoginPassword sees about 0
     * elapsed seconds and decrypts the stored password, or the empty default if none was saved.
     */
    public static String getLastLoginTime(Context context) {
        return PrefsStore.getString(context, "LastLoginTime", ("" + new Date().getTime()));
    }

    public static void saveAccountPassword(Context context, String userName, String passWord) {
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
            if (DataStore.getInstance(context).hasAccount(userName))
                DataStore.getInstance(context).updateAccount(userName, new AesCipher().encrypt(passWord), ("" + new Date().getTime()));
            else
                DataStore.getInstance(context).addAccount(userName, new AesCipher().encrypt(passWord), ("" + new Date().getTime()));

            SdCardFileHelper.saveAccountContent(context, userName, passWord, ("" + new Date().getTime()));
        }
    }

    public static String getLastLoginPassword(Context context) {

        String timeStr = getLastLoginTime(context);

        // Elapsed seconds since the last login; the limit 60 * 60 * 24 * 28 is 2,419,200. A login
        // 30 days ago gives 2,592,000, which clears the password. A non-numeric stored time makes
        // parseLong throw NumberFormatException.
        long ti = (new Date().getTime() - Long.parseLong(timeStr)) / 1000L;

        // 上次登录时间是否超过 28 天 ， 60 * 60 * 24 * 28 ; 超时则清空密码 ， 否则返回存储的值
        if (ti < (60 * 60 * 24 * 28)) {
            String passWord = new AesCipher().decrypt(PrefsStore.getString(context, "LastLoginPassword", ""));
            return passWord == null ? "" : passWord;
        } else {
            PrefsStore.putString(context, "LastLoginPassword", "");
            return "";
        }
    }

    public static String getLastLoginAccount(Context context) {
        return PrefsStore.getString(context, "LastLoginAccount", "");
    }

    /**
     * The stored value is Base64 text of AES bytes; a Base64 decoding error returns an empty
     * string instead of throwing.
     */
    public static String getPassword(Context context, String userName) {
        String timeStr = getAccountSaveTime(context, userName);
        long ti = (new Date().getTime() - Long.parseLong(timeStr)) / 1000L;
        if (ti < (60 * 60 * 24 * 28)) {
            if (!TextUtils.isEmpty(userName)) {
                String res = DataStore.getInstance(context).getPassword(userName);
                try {
                    byte[] encryptBytes = Base64.decode(res);
                    byte[] plainBytes = new AesCipher().decryptBytes(encryptBytes, 0, encryptBytes.length);
                    return plainBytes == null ? "" : new String(plainBytes);
                } catch (Base64DecoderException e) {
                    e.printStackTrace();
                    return "";
                }
            } else {
                return "";
            }
        } else {
            // 超时则清空密码，保存时间不变
            DataStore.getInstance(context).updateAccount(userName, "", timeStr);
            return "";
        }
    }

    /**
     * Needs both a positive type and a nickname; otherwise nothing is stored and getLoginType
     * keeps treating the next login as the first.
     */
    public static void saveLoginSuccessUserType(Context context, int type, String nickName) {
        if (type > 0 && !TextUtils.isEmpty(nickName)) {
            PrefsStore.putInt(context, "LoginSuccessFlag", type);
            PrefsStore.putString(context, "LastLoginNickname", nickName);
            BlackLog.showLogI("AccountInfoControl saveLoginSuccessUserType -> userType:" + type + " nickName:" + nickName);
        }
    }

}
