/*
 * Derives the SDK's folder paths from the shared storage root and the SDK root folder name in
 * IConfig; nothing here creates the folders. The static fields take the same values at class load,
 * and init recomputes both. So init must run again for a later root name or a newly placed marker
 * file to take effect. The per-app paths append the package name.
 */
package com.welnemex.sdk.core.config;

import android.content.Context;
import android.os.Environment;

import com.ixbevia.tools.algorithm.Encryption;
import com.welnemex.sdk.frame.IConfig;

import java.io.File;

/**
 * The SDK's folders on shared storage. Test mode is on while the marker file md5("testmode")
 * stands in the SDK's root folder; {@link #init()} reads it.
 */
public class CachePathHelper {

    public static File sdkRootDir = new File(Environment.getExternalStorageDirectory(), IConfig.getSdkRootDirName());

    public static boolean isTestMode = false;

    public static void init() {
        sdkRootDir = new File(Environment.getExternalStorageDirectory(), IConfig.getSdkRootDirName());
        isTestMode = new File(sdkRootDir, Encryption.encodeMD5("testmode")).exists();
    }

    /** This app's folder under the SDK's root. */
    public static File getRootDir(Context context) {
        return new File(sdkRootDir, context.getPackageName());
    }

    /** The cache shared by every game with the SDK (saved accounts). */
    public static File getCacheDir() {
        return new File(sdkRootDir, ".cache");
    }

    /** This app's own cache (orders). */
    public static File getCacheDir(Context context) {
        return new File(getCacheDir(), context.getPackageName());
    }
}
