/*
 * Opens a file packaged in the app's assets by its path. The caller owns the returned stream and
 * must close it.
 */
package com.ixbevia.tools.res;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    public static InputStream getAssetFileStream(Context context, String assetFileName) throws IOException {
        return context.getAssets().open(assetFileName);
    }
}
