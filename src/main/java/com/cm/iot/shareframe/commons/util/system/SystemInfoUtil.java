package com.cm.iot.shareframe.commons.util.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;

/**
 * App and device facts.
 */
public final class SystemInfoUtil {
	private SystemInfoUtil() {
	}

	/**
	 * versionName from the package manager, "" if the package is not found.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * versionCode from the package manager, 0 if the package is not found.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getDefaultLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Type name of the active network ("WIFI", "MOBILE"...), "" when there is none.
	 */
	public static String getNetworkTypeName(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}
}
