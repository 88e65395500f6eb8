/*
 * Reads device and app details from the platform: Android ID, MAC, model, network type, OS
 * release, IMEI and version info. Each getter is standalone, and most catch exceptions and fall
 * back to "" or 0.
 */
package com.ixbevia.tools.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixbevia.tools.runtime.PermissionUtils;

public class DeviceUtils {
	
	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Delegates to MacAddressUtils, which returns "" on Android N and later.
	 */
	public static String getMac() {
		return MacAddressUtils.getMac();
	}
	
	/**
	 * Removes every space, so a model such as "Model A 2" becomes "ModelA2".
	 */
	public static String getModel() {
		String model = "";
		try {
			model  = Build.MODEL.replaceAll(" ", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
	
	public static String getNetworkName(Context context) {
		String networkName = "";
		NetworkInfo netInfo = null;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = connectivityManager.getActiveNetworkInfo();
			// No active network gives "", the same value as a network that is not available.
			if (netInfo == null)
				return networkName;
			if (netInfo.isAvailable()) {
				switch (netInfo.getType()) {
					case ConnectivityManager.TYPE_MOBILE:
						// Every mobile connection is labelled "4g" whatever its real generation.
						networkName = "4g";
						break;
					case ConnectivityManager.TYPE_WIFI:
						networkName = "wifi";
						break;
					default:
						// Appends the raw type number; for example, type 9 gives "other network
						// 9".
						networkName = "other network "+netInfo.getType();
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return networkName;
	}
	
	public static String getOsVersion() {
		String osVersion = "";
		try {
			osVersion = Build.VERSION.RELEASE;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return osVersion;
	}
	
	public static int getTargetSdkVersion(Context context) {
		return context.getApplicationInfo().targetSdkVersion;
	}
	
	/**
	 * Reads the device ID only after the phone-state permission check passes; otherwise, or if the
	 * call throws, the result is "".
	 */
	public static String getTelephonyIMEI(Context context) {
		String imei = "";
		if (PermissionUtils.isReadPhoneStatePermissionGranted(context)) {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				imei = telephonyManager.getDeviceId();
			} catch (Exception e) {
				imei = "";
				e.printStackTrace();
			}
		}
		return imei;
	}
	
	/**
	 * Falls back to 0 if the app's own package lookup fails.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * Falls back to "" if the app's own package lookup fails.
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

}
