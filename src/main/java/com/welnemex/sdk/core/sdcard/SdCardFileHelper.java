/*
 * Keeps AES-encrypted text files under the SDK cache directory on external storage and reads them
 * back. Every public entry first checks the storage permission and that external storage is
 * mounted, and returns false, "" or null when either check fails. It then builds a path from
 * MD5-hashed names, or from the encrypted order id for order files. Content goes through the
 * private encrypt/decrypt pair, so files only ever hold ciphertext. Account records are stored as
 * "time||account||content", one file per account inside a shared folder, and reading that folder
 * instead of a file triggers migrateAccountFiles, which copies each record into DataStore.
 */
package com.welnemex.sdk.core.sdcard;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ixbevia.tools.algorithm.Encryption;
import com.ixbevia.tools.io.StreamUtils;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.config.CachePathHelper;
import com.welnemex.sdk.core.data.store.DataStore;
import com.welnemex.sdk.core.util.AesCipher;
import com.welnemex.sdk.core.util.PermissionHelper;
import com.welnemex.sdk.frame.IConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;

/**
 * 保存本地缓存文件的辅助类
 */
public class SdCardFileHelper {
    private static final String TAG = "SdCardFileHelper";

    /**
     * Returns true only after the encrypted bytes are written and flushed; any exception is
     * printed and yields false.
     */
    public static boolean saveToFile(Context context, File file, String content) {
        boolean bool = false;
        FileOutputStream fos = null;

        // An empty content is rejected before the permission and storage checks, so nothing is
        // created for it.
        if (content == null || file == null ||
                TextUtils.isEmpty(content)) {
            return bool;
        }

        if (!PermissionHelper.hasStoragePermission(context)) {
            return bool;
        }

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return bool;
        }

        // The result of mkdirs is ignored; if the folder cannot be made, FileOutputStream throws
        // and the catch turns that into false.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }

        try {
            // Opening without append truncates an existing file, so each save replaces the
            // previous content rather than adding to it.
            fos = new FileOutputStream(file);
            String enContent = encrypt(content);
            // encrypt gives null for empty text; in that case nothing is written, yet the method
            // still reports true.
            if (enContent != null) {
                fos.write(enContent.getBytes("utf-8"));
            }

            fos.flush();
            bool = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeStream(fos);
        }

        return bool;
    }

    /**
     * The path is the cache dir plus MD5(fileName), the same key getContent and clearContent
     * compute, so all three must hash the name the same way to find one another's file.
     */
    public static boolean saveContent(Context context, String fileName, String content) {
        boolean bool = false;
        FileOutputStream fos = null;

        if (content == null || TextUtils.isEmpty(fileName) ||
                TextUtils.isEmpty(content)) {
            return bool;
        }

        if (!PermissionHelper.hasStoragePermission(context)) {
            return bool;
        }

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return bool;
        }

        File file = new File(CachePathHelper.getCacheDir(), Encryption.encodeMD5(fileName));
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }

        try {
            fos = new FileOutputStream(file);

            fos.write(encrypt(content).getBytes("utf-8"));
            fos.flush();
            bool = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeStream(fos);
        }

        return bool;
    }

    /**
     * With an account, reads that account's file and returns the decrypted
     * "time||account||content" record. With an empty account, the path is the account folder
     * itself, which leads to the migration branch.
     */
    public static String getAccountContent(Context context, String account) {
        if (context == null) {
            return "";
        }

        StringBuilder content = new StringBuilder();
        FileInputStream streamReader = null;

        // Without permission the failure is logged; an unmounted card returns "" silently.
        if (PermissionHelper.hasStoragePermission(context)) {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return "";
            }
        } else {
            BlackLog.showLogE(TAG, "getAccountContent Is No Permission");
            return "";
        }

        // The folder name is MD5 of the configured account-info name and the file is MD5 of the
        // account, the same layout saveAccountContent and clearAccountContent build.
        String accountInfoFileName = Encryption.encodeMD5(IConfig.getSdkAccountInfoFileName());
        if (!TextUtils.isEmpty(account)) {
            accountInfoFileName += File.separator + Encryption.encodeMD5(account);
        }

        File file = new File(CachePathHelper.getCacheDir(), accountInfoFileName);

        // A folder here means per-account files exist; they are merged into DataStore and the
        // caller gets "" rather than any record.
        if(file.exists() && file.isDirectory()) {
            migrateAccountFiles(context, file);
            return "";
        }

        if (file.exists() && file.isFile()) {
            try {
                streamReader = new FileInputStream(file);

                byte[] buf = new byte[512];
                int len = -1;
                while ((len = streamReader.read(buf)) > -1) {
                    content.append(new String(buf, 0, len, "utf-8"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeStream(streamReader);
            }
        }

        // A missing, unreadable or empty file gives "" instead of passing empty text to decrypt,
        // which would return null.
        if (TextUtils.isEmpty(content.toString())) {
            return "";
        }
        return decrypt(content.toString());
    }

    /**
     * Packs the fields as time||account||content, e.g. time "1000", account "a", content "p" gives
     * "1000||a||p", the format migrateAccountFiles splits apart.
     */
    public static boolean saveAccountContent(Context context, String account, String content, String time) {
        boolean bool = false;
        FileOutputStream fos = null;

        if (context == null || TextUtils.isEmpty(account)) {
            return bool;
        }

        // An empty time is replaced by the current epoch milliseconds as a decimal string, so the
        // first field is always numeric for Long.parseLong during migration.
        if (TextUtils.isEmpty(time)) {
            time = new Date().getTime() + "";
        }
        content = time + "||" + account + "||" + content;

        if (!PermissionHelper.hasStoragePermission(context)) {
            return bool;
        }

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return bool;
        }

        String accountInfoFileName = Encryption.encodeMD5(IConfig.getSdkAccountInfoFileName());
        // Each account gets its own file, so saving one account never overwrites another.
        String fileName = accountInfoFileName + File.separator + Encryption.encodeMD5(account);

        File file = new File(CachePathHelper.getCacheDir(), fileName);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }

        try {
            fos = new FileOutputStream(file);

            String enContent = encrypt(content);
            if (enContent != null) {
                fos.write(enContent.getBytes("utf-8"));
            }

            fos.flush();
            bool = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeStream(fos);
        }

        return bool;
    }

    /**
     * Stores one order per file inside a folder chosen by PAY_TYPE; a true result means the
     * encrypted content was written and flushed.
     */
    public static boolean saveIabOrder(Context context, String orderId, String orderContent, String PAY_TYPE) {
        boolean bool = false;
        FileOutputStream fos = null;

        if (context == null || TextUtils.isEmpty(orderId)) {
            return bool;
        }

        // "google" and any unmatched PAY_TYPE use the Google order file name; only "onestore"
        // switches to the OneStore one.
        String accountInfoFileName = IConfig.getSdkGoogleOrderFileName();
        switch (PAY_TYPE) {
            case "google":
                accountInfoFileName = IConfig.getSdkGoogleOrderFileName();
                break;
            case "onestore":
                accountInfoFileName = IConfig.getSdkOneStoreOrderFileName();
                break;
        }

        if (!PermissionHelper.hasStoragePermission(context)) {
            return bool;
        }

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return bool;
        }

        // The order id is encrypted instead of hashed so getIabOrders can turn the file name back
        // into the id; any '/' in the ciphertext becomes '_' so it is not read as a path
        // separator.
        String fileName = Encryption.encodeMD5(accountInfoFileName) + File.separator + encrypt(orderId).replace('/', '_');

        // Order files use the context overload of getCacheDir, as do getIabOrder and getIabOrders,
        // so writer and readers resolve the same folder.
        File file = new File(CachePathHelper.getCacheDir(context), fileName);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }

        try {
            fos = new FileOutputStream(file);

            String enContent = encrypt(orderContent);
            if (enContent != null) {
                fos.write(enContent.getBytes("utf-8"));
            }

            fos.flush();
            BlackLog.showLogW(TAG, "saveIabOrder -> SDK_ORDER_ID = " + orderId + " IAB_ORDER_CONTENT = " + orderContent + " PAY_TYPE = " + PAY_TYPE);
            bool = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeStream(fos);
        }

        return bool;
    }

    /**
     * Reverse of saveContent: hashes the name the same way, reads the whole file and decrypts it,
     * giving "" when the file is absent or empty.
     */
    public static String getContent(Context context, String fileName) {
        if (context == null) {
            return "";
        }

        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        StringBuilder content = new StringBuilder();
        FileInputStream streamReader = null;

        if (PermissionHelper.hasStoragePermission(context)) {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return "";
            }
        } else {
            return "";
        }

        File file = new File(CachePathHelper.getCacheDir(), Encryption.encodeMD5(fileName));
        if (file.exists() && file.isFile()) {
            try {
                streamReader = new FileInputStream(file);

                byte[] buf = new byte[512];
                int len = -1;
                while ((len = streamReader.read(buf)) > -1) {
                    content.append(new String(buf, 0, len, "utf-8"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeStream(streamReader);
            }
        }

        if (TextUtils.isEmpty(content.toString())) {
            return "";
        }
        return decrypt(content.toString());
    }

    /**
     * Reads one order saved by saveIabOrder, rebuilding the same folder and encrypted file name
     * from PAY_TYPE and orderId.
     */
    private static String getIabOrder(Context context, String orderId, String PAY_TYPE) {
        if (context == null) {
            return "";
        }

        String accountInfoFileName = IConfig.getSdkGoogleOrderFileName();
        switch (PAY_TYPE) {
            case "google":
                accountInfoFileName = IConfig.getSdkGoogleOrderFileName();
                break;
            case "onestore":
                accountInfoFileName = IConfig.getSdkOneStoreOrderFileName();
                break;
        }

        StringBuilder content = new StringBuilder();
        FileInputStream streamReader = null;

        if (PermissionHelper.hasStoragePermission(context)) {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return "";
            }
        } else {
            return "";
        }

        String accountInfoFileNameEncode = Encryption.encodeMD5(accountInfoFileName);
        // With an empty orderId the path stays at the folder itself, which the directory check
        // below turns into "".
        if (!TextUtils.isEmpty(orderId)) {
            accountInfoFileNameEncode += File.separator + encrypt(orderId).replace('/', '_');
        }

        File file = new File(CachePathHelper.getCacheDir(context), accountInfoFileNameEncode);

        if(file.exists() && file.isDirectory()) {
            return "";
        }

        if (file.exists() && file.isFile()) {
            try {
                streamReader = new FileInputStream(file);

                byte[] buf = new byte[512];
                int len = -1;
                while ((len = streamReader.read(buf)) > -1) {
                    content.append(new String(buf, 0, len, "utf-8"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeStream(streamReader);
            }
        }

        if (TextUtils.isEmpty(content.toString())) {
            return "";
        }
        // decrypt runs only on non-empty text, so a file that existed but held no bytes gives ""
        // here.
        String result = decrypt(content.toString());
        BlackLog.showLogW(TAG, "getIabOrder -> SDK_ORDER_ID = " + orderId + " IAB_ORDER_CONTENT = " + result + " PAY_TYPE = " + PAY_TYPE);
        return result;
    }

    /**
     * Collects every saved order of one pay type as orderId to content; gives null, never an empty
     * map, when the folder is missing or yields no readable order.
     */
    public static HashMap<String, String> getIabOrders(Context context, String PAY_TYPE) {
        if (context == null) {
            return null;
        }

        String accountInfoFileName = IConfig.getSdkGoogleOrderFileName();
        switch (PAY_TYPE) {
            case "google":
                accountInfoFileName = IConfig.getSdkGoogleOrderFileName();
                break;
            case "onestore":
                accountInfoFileName = IConfig.getSdkOneStoreOrderFileName();
                break;
        }

        if (PermissionHelper.hasStoragePermission(context)) {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
        } else {
            return null;
        }

        String accountInfoFileNameEncode = Encryption.encodeMD5(accountInfoFileName);
        File file = new File(CachePathHelper.getCacheDir(context), accountInfoFileNameEncode);

        if(file.exists() && file.isDirectory()) {
            File[] datas = file.listFiles();

            HashMap<String,String> result = new HashMap<>();
            for (File item : datas) {
                // Undoes the naming from saveIabOrder: '_' back to '/', then decrypt, giving the
                // original order id used as the map key.
                String orderId = decrypt(item.getName().replace('_','/'));
                // Each file is reopened by id through getIabOrder, which repeats the permission
                // checks and skips entries whose content decrypts to empty.
                String orderContent = getIabOrder(context,orderId,PAY_TYPE);
                if (!TextUtils.isEmpty(orderContent)) {
                    result.put(orderId,orderContent);
                }
            }

            if (result.size() > 0) {
                return result;
            }
        }
        return null;
    }

    /**
     * Deletes the file saveContent wrote for this name; false when it is absent or the delete
     * fails.
     */
    public static boolean clearContent(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return false;
        }

        BlackLog.showLogD("clear content from sd card file called");

        if (!PermissionHelper.hasStoragePermission(context)) {
            return false;
        }

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }

        try {
            File file = new File(CachePathHelper.getCacheDir(), Encryption.encodeMD5(fileName));
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes only this account's file; the shared account folder and other accounts' files stay.
     */
    public static boolean clearAccountContent(Context context, String account) {
        if (context == null || TextUtils.isEmpty(account)) {
            return false;
        }

        BlackLog.showLogD(TAG,"clear content from sd card account = " + account);

        if (!PermissionHelper.hasStoragePermission(context)) {
            return false;
        }

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }

        try {
            String accountInfoFileName = Encryption.encodeMD5(IConfig.getSdkAccountInfoFileName());
            String fileName = accountInfoFileName + File.separator + Encryption.encodeMD5(account);

            File file = new File(CachePathHelper.getCacheDir(), fileName);
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A new AesCipher is made per call; empty input returns null without touching the cipher.
     */
    private static String encrypt(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        return new AesCipher().encrypt(content);
    }

    /**
     * Mirrors encrypt: empty input returns null, otherwise the cipher's decryption result is
     * returned as is.
     */
    private static String decrypt(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        return new AesCipher().decrypt(content);
    }

    /**
     * 转移旧的账号信息
     *
     * @param context 上下文
     * @param dir 目录
     */
    private static void migrateAccountFiles(Context context, File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when the path cannot be listed; both null and an empty folder end
        // the migration at once.
        if (files == null || files.length <= 0) {
            return;
        }

        for (File file : files) {
            StringBuilder content = new StringBuilder();
            FileInputStream streamReader = null;
            // Entries that are not files leave content empty and are skipped by the check below.
            if (file.isFile()) {
                try {
                    streamReader = new FileInputStream(file);

                    byte[] buf = new byte[512];
                    int len = -1;
                    while ((len = streamReader.read(buf)) > -1) {
                        content.append(new String(buf, 0, len, "utf-8"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    StreamUtils.closeStream(streamReader);
                }
            }

            if (TextUtils.isEmpty(content.toString())) {
                continue;
            }
            String result = decrypt(content.toString());
            if (result == null || TextUtils.isEmpty(result)) {
                continue;
            }

            // Splits on the literal "||" (escaped for the regex); "1000||a||p" gives
            // ["1000","a","p"], while "1000||a||" gives only two parts because split drops
            // trailing empty strings, so password stays "".
            String[] contents = result.split("\\|\\|");
            // The first field must be a number of epoch milliseconds, as saveAccountContent writes
            // it.
            long time = Long.parseLong(contents[0]);
            String account = contents[1];
            String password = "";
            if (contents.length == 3) {
                password = contents[2];
            }

            if (!TextUtils.isEmpty(account)) {
                // A known account is updated only when the file's time is newer than the stored
                // save time and the record is under 28 days old; an unknown account is added
                // whatever its age.
                if (DataStore.getInstance(context).hasAccount(account)) {
                    if (Long.parseLong(DataStore.getInstance(context).getSaveTime(account)) < time) {
                        if ((new Date().getTime() - time) / 1000 < 60 * 60 * 24 * 28 /* 28天 */) {
                            // The plain password from the file is encrypted again before DataStore
                            // gets it, with the file's time kept as the save time.
                            DataStore.getInstance(context).updateAccount(account, new AesCipher().encrypt(password), time + "");
                        }
                    }
                } else {
                    DataStore.getInstance(context).addAccount(account, new AesCipher().encrypt(password), time + "");
                }

                // 判断是否过期
                if ((new Date().getTime() - time) / 1000 > 60 * 60 * 24 * 28 /* 28天 */) {
                    // A record older than 28 days is rewritten with empty content, keeping time
                    // and account, so the file becomes "time||account||" and a later migration
                    // sets an empty password.
                    saveAccountContent(context, account, "", time + "");
                }
            }
        }
    }
}
