/*
 * Answers questions about the device through one lazily created shared instance: its first
 * non-loopback network address, its ANDROID_ID setting, and whether the mobile or Wi-Fi network is
 * connected. The address lookup walks each interface and its addresses in the order the platform
 * lists them, and the two connection checks share one helper that asks the connectivity service
 * about a single network type.
 */
package com.lordevik.shake.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lordevik.shake.karshake.Application;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class DeviceUtils {

	private static DeviceUtils deviceUtils = null;

	public static DeviceUtils sharedDeviceUtils() {
		if (deviceUtils == null) {
			deviceUtils = new DeviceUtils();
		}
		return deviceUtils;
	}

	/** The device's first non-loopback address, or "" where it has none. */
	public String getLocalIPAddress() {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(intf.getInetAddresses())) {
					// The first address that is not loopback wins, IPv4 or IPv6 alike, so which
					// one comes back follows the platform's interface order.
					if (!address.isLoopbackAddress())
						return address.getHostAddress();
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** The device's ANDROID_ID. */
	public String getNewLocalIPAddress() {
		return Settings.Secure.getString(Application.context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public boolean is3GConnection() {
		return isConnected(ConnectivityManager.TYPE_MOBILE);
	}

	public boolean isWifiConnection() {
		return isConnected(ConnectivityManager.TYPE_WIFI);
	}

	private boolean isConnected(int type) {
		ConnectivityManager manager = (ConnectivityManager) Application.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(type);
		// A network type the device lacks gives null info, which counts as not connected.
		return info != null && info.isConnected();
	}
}
