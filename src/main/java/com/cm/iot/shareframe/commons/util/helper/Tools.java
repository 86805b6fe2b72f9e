/*
 * Static helpers for app and device facts. The preference wrapper and the version lookups are
 * handed to other utility classes. The device id and the host IPv4 address are read from system
 * services and network interfaces, and they return "" when the errors they catch occur.
 * Connectivity is read from the active network.
 */
package com.cm.iot.shareframe.commons.util.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.cm.iot.shareframe.commons.util.system.SystemInfoUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class Tools {
	private Tools() {
	}

	/**
	 * Builds a new wrapper on each call, but all wrappers open the same named preferences file, so
	 * a value written through one is read back through another.
	 */
	public static SharedPreferencesUtil getSharedPreferencesUtil(Context context) {
		return new SharedPreferencesUtil(context);
	}

	public static int getVersionCode(Context context) {
		return SystemInfoUtil.getVersionCode(context);
	}

	public static String getVersionName(Context context) {
		return SystemInfoUtil.getVersionName(context);
	}

	/**
	 * The device id (IMEI or ESN). "" when the app may not read it, as on Android 10 and later.
	 */
	public static String getPhoneIMEIorESN(Context context) {
		try {
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			// A null id becomes "", so callers only need to check for empty text.
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * First IPv4 address of a non-loopback interface, "" when there is none.
	 */
	public static String getHostIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// no interfaces readable
		}
		return "";
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// When there is no active network the info is null and the result is false. An active
		// network that is not yet connected also gives false.
		return info != null && info.isConnected();
	}
}
