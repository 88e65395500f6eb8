/*
 * Queries the package manager about installed apps and launches the system installer for an APK
 * file. The methods are independent and share no state.
 */
package com.ixbevia.tools.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixbevia.tools.log.BlackLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkUtils  {
		/**
		 * Returns "" when context or its package manager is null; otherwise it returns the
		 * platform's value, which may be null when no installer was recorded.
		 */
		public static String getInstallMarkerPackageName(Context context) {
			BlackLog.showLogD("getInstallMarkerPackageName");
			String pn = "";
			if (context != null) {
				PackageManager pm = context.getPackageManager();
				if (pm != null) {
					pn = pm.getInstallerPackageName(context.getPackageName());
				}
			}
			BlackLog.showLogD("InstallMarkerPackageName -> "+pn);
			return pn;
		}
		
		/**
		 * Opens the APK through a file URI with the package-archive MIME type; the result arrives
		 * in the activity under request code 0.
		 */
		public static void installApk(Activity activity, File apkFile) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			activity.startActivityForResult(intent, 0);
		}
		
		/**
		 * Collects every installed package name and checks for an exact match, so the cost grows
		 * with the number of installed apps.
		 */
		public static boolean isAvilible(Context context, String pn){
			final PackageManager packageManager = context.getPackageManager();
			List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
			List<String> pName = new ArrayList<String>();
			if(pinfo != null){
				for(int i = 0; i < pinfo.size(); i++){
					pName.add(pinfo.get(i).packageName);
				}
			}
			return pName.contains(pn);
		}
		
		/**
		 * Looks up a single package directly; NameNotFoundException is logged and maps to false.
		 */
		public static boolean isInstallApp(Context context, String pn) {
			PackageInfo packageInfo = null;
			try {
				packageInfo = context.getPackageManager().getPackageInfo(pn, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return packageInfo != null;
		}
}
