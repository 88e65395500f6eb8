/*
 * Gathers the SDK's fixed asset, folder and file names as methods that return constant strings. It
 * also holds one mutable, process-wide server address, which is read once when the class loads.
 */
package com.welnemex.sdk.frame;

/**
 * The SDK's fixed names, and the address of its server.
 */
public class IConfig {

    /**
     * Where the SDK's server answers. A run points it elsewhere with the system property
     * "welnemex.sdk.server" or {@link #setSdkServerUrl}.
     */
    private static String sdkServerUrl = System.getProperty("welnemex.sdk.server", "http://localhost:8080");

    public static String getSdkServerUrl() {
        return sdkServerUrl;
    }

    /**
     * Every later getSdkServerUrl in the process sees the new address; the system property is not
     * read again.
     */
    public static void setSdkServerUrl(String url) {
        sdkServerUrl = url;
    }

    /** The SDK settings in the app's assets. */
    public static String getSdkConfigFileName() {
        return "welnemex_sdk_config.json";
    }

    /** The SDK's splash image in the app's assets. */
    public static String getSdkSplashImageName() {
        return "welnemex_sdk_splash.jpg";
    }

    /** The SDK's folder on shared storage. */
    public static String getSdkRootDirName() {
        return "welnemex";
    }

    public static String getSdkAccountInfoFileName() {
        return "welnemex_account_info";
    }

    public static String getSdkGoogleOrderFileName() {
        return "welnemex_google_order";
    }

    public static String getSdkOneStoreOrderFileName() {
        return "welnemex_onestore_order";
    }

    public static String getSdkLogFileName() {
        return "welnemex_logs";
    }

    /** The key the SDK's local files are encrypted with. */
    public static String getLocaldataProtectionKey() {
        return "welnemex-local-data";
    }
}
