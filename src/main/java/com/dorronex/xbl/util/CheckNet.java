/*
 * Reports connectivity as a code or a label. checkNet returns NO_NETWORK, GPRS_CONNECTION or
 * WIFI_CONNECTION; GetNetworkType returns WIFI, 2G, 3G, 4G, a raw subtype name or an empty string.
 */
package com.dorronex.xbl.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;

/**
 * 检查网络连接状态
 */
public class CheckNet {

	public static final int NO_NETWORK = 0;
	public static final int GPRS_CONNECTION = 1;
	public static final int WIFI_CONNECTION = 2;

	/**
	 * 检测网络
	 */
	public static int checkNet(Context mContext) {
		// A null context, no connectivity service or no available active network all give
		// NO_NETWORK.
		if (mContext == null) {
			return NO_NETWORK;
		}
		// getNetworkInfo returns null for a network type the device lacks; the resulting
		// NullPointerException is caught below and reported as WIFI_CONNECTION.
		try {
			ConnectivityManager manager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (manager == null) {
				return NO_NETWORK;
			}

			NetworkInfo networkinfo = manager.getActiveNetworkInfo();

			if (networkinfo == null || !networkinfo.isAvailable()) {
				return NO_NETWORK;
			}

			State state = null;
			// 检测gprs:
			state = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState();

			// Mobile is checked first, so when both mobile and wifi report connected the result is
			// GPRS_CONNECTION.
			if (State.CONNECTED == state) {
				return GPRS_CONNECTION;
			}

			// 检测wifi
			state = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState();

			if (State.CONNECTED == state) {
				return WIFI_CONNECTION;
			}
		} catch (NullPointerException e) {
			// 判断出错的时候，尽量报有网络（有WiFi可能）
			return WIFI_CONNECTION;
		}
		return NO_NETWORK;
	}

	// 检查当前网络是什么：是wifi，2g，3g还是4g
	public static String GetNetworkType(Context context) {
		// Stays empty when no network is connected, or when the connected one is neither wifi nor
		// mobile.
		String strNetworkType = "";
		// Unlike checkNet, a null context or a missing service throws here.
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == (ConnectivityManager.TYPE_WIFI)) {
				strNetworkType = "WIFI";
			} else if (networkInfo.getType() == (ConnectivityManager.TYPE_MOBILE)) {
				// Starts from the subtype name, so a subtype matching none of the cases keeps that
				// name unless it is one of the three remapped below.
				strNetworkType = networkInfo.getSubtypeName();
				switch (networkInfo.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					strNetworkType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					strNetworkType = "4G";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					strNetworkType = "3G";
					break;
				default:
					// 中国移动 联通 电信 三种3G制式
					if (strNetworkType.equalsIgnoreCase("TD-SCDMA")
							|| strNetworkType.equalsIgnoreCase("WCDMA")
							|| strNetworkType.equalsIgnoreCase("CDMA2000")) {
						strNetworkType = "3G";
					}
					break;
				}
			}
		}
		return strNetworkType;
	}
}
