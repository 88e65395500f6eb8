/*
 * Persists strings as AES-encrypted files in the app's private files directory, named by the MD5
 * of the given name so the same name always maps to the same file. saveContent overwrites, since
 * MODE_PRIVATE truncates an existing file; loadContent reads and decrypts it, and clearContent
 * deletes it.
 */
package com.welnemex.sdk.core.sdcard;

import android.content.Context;
import android.text.TextUtils;

import com.ixbevia.tools.algorithm.Encryption;
import com.ixbevia.tools.io.StreamUtils;
import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.core.util.AesCipher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 通过文件存储来持久化存储关键信息
 */
public class ContentFileStore {

    /**
     * Returns false for a null or empty name or content and for any exception; the stream is
     * closed in every case.
     */
    public static boolean saveContent(Context context, String fileName, String content){
        boolean result = false;
        FileOutputStream out = null;
        try {
            if(content != null && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(content)) {

                // 将文件名做 MD5 混淆
                out = context.openFileOutput(Encryption.encodeMD5(fileName), Context.MODE_PRIVATE);

                // 将加密后的数据写入文件
                out.write(encryptContent(content).getBytes("utf-8"));

                out.flush();

                result = true;
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();

            return result;
        } finally {
            StreamUtils.closeStream(out);
        }
    }

    public static String loadContent(Context context, String fileName){
        String ret = "";

        FileInputStream reader = null;

        if(context != null && !TextUtils.isEmpty(fileName)) {

            try {

                reader = context.openFileInput(Encryption.encodeMD5(fileName));

                byte[] buf = new byte[512];
                int len;
                // Appends chunks until read returns -1, rebuilding the encrypted text before it is
                // decrypted.
                while ((len = reader.read(buf)) > -1) {
                    ret += new String(buf, 0, len, "utf-8");
                }

            } catch (Exception e) {
                // A missing file or a read error gives "", so loadContent returns "" instead of
                // throwing.
                ret = "";
            } finally {
                StreamUtils.closeStream(reader);
            }

            return TextUtils.isEmpty(ret) ? "" : decryptContent(ret);
        } else {
            return "";
        }
    }

    public static boolean clearContent(Context context, String fileName) {

        // 删除应用 files 目录下对应的内容文件
        BlackLog.showLogD("clear content from app file called");

        // Rebuilds the same location openFileOutput used: the files directory plus the hashed
        // name.
        String path = context.getFilesDir().getAbsolutePath() + File.separator + Encryption.encodeMD5(fileName);
        if (!TextUtils.isEmpty(path)) {
            File file = null;
            try {
                file = new File(path);
                if (file.exists()) {
                    return file.delete();
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    private static String encryptContent(String orgStr) {
        if (TextUtils.isEmpty(orgStr))
            return null;
        else {
            return new AesCipher().encrypt(orgStr);
        }
    }

    private static String decryptContent(String cipherStr) {
        if (TextUtils.isEmpty(cipherStr))
            return null;
        else {
            return new AesCipher().decrypt(cipherStr);
        }
    }

}
