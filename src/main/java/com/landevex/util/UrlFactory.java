/*
 * Builds the server request URLs by appending a device identifier, plus package, channel, billing
 * or version values where needed, to one of two base hosts. Every public builder calls getMacHash
 * each time, so the identifier reflects whatever the application object reports at that moment.
 * The two interface helpers read eth0 or wlan0 details from a shell command or the network
 * interface list.
 */
package com.landevex.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.landevex.global.LandeVexApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class UrlFactory {
	/**
	 * Not final, so reassigning host or web_host changes every URL built afterwards.
	 */
	public static String host = "http://api.streambox.example";
	public static String web_host = "http://streambox.example";
	public static final String IMAGE_URL = "http://streambox.example/media/";

	/**
	 * Tries getMAC, then getWifiMac, then getLocalDeviceId. It upper-cases the first non-empty
	 * value and tags a MAC with "/mac" and the device id with "/imei", so "ab:cd:ef" becomes
	 * "AB:CD:EF/mac". Returns null when all three are empty.
	 */
	private static String getMacHash() {
		String data = null;
		String HexMac = LandeVexApplication.getInstance().getMAC();
		if (TextUtils.isEmpty(HexMac)) {
			HexMac = LandeVexApplication.getInstance().getWifiMac();
			if (TextUtils.isEmpty(HexMac)) {
				HexMac = LandeVexApplication.getInstance().getLocalDeviceId();
				if (!TextUtils.isEmpty(HexMac)) {
					data = HexMac.toUpperCase() + "/imei";
				}
			} else {
				data = HexMac.toUpperCase() + "/mac";
			}
		} else {
			data = HexMac.toUpperCase() + "/mac";
		}
		return data;
	}

	/**
	 * Runs "ifconfig eth0" and returns the trimmed text after the first "hwaddr" token, matched
	 * case-insensitively and skipping one separator character. Returns null if no line matches or
	 * the command fails.
	 */
	private static String getEthNet() {
		Process p = null;
		BufferedReader br = null;
		String eth = null;
		try {
			p = Runtime.getRuntime().exec("ifconfig eth0");
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = br.readLine()) != null) {
				int index = line.toLowerCase().indexOf("hwaddr");
				if (index >= 0) {
					eth = line.substring(index + "hwaddr".length() + 1).trim();
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return eth;
	}

	private static String getEthStr() {
		String localip = null;
		try {

			// Only eth0 and wlan0 are examined. The first non-loopback address without "::" is
			// returned at once, while an address with "::" is kept only as a fallback, so the last
			// such address is returned if nothing else is found.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				if (intf.getName().toLowerCase().equals("eth0") || intf.getName().toLowerCase().equals("wlan0")) {
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress ipaddress = enumIpAddr.nextElement();
						if (!ipaddress.isLoopbackAddress()) {// 如果不是回环地址
							localip = ipaddress.getHostAddress().toString();
							if (localip.contains("::")) {// 检查ipV6地址
							} else {
								return localip;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		return localip;
	}

	public static String getUrlForGetAllChannels() {
		String url = host + "/api/epg/" + getMacHash();
		return url;
	}

	public static String getUrlForSendBilling(String packageid, String months, String price) {
		String url = host + "/api/ipn/" + getMacHash() + "/" + packageid + "/" + months + "/" + price;
		return url;
	}

	public static String getUrlForCheckVersion() {
		String currentVersion = null;
		try {
			PackageInfo packageInfo = LandeVexApplication.getInstance().getPackageManager()
					.getPackageInfo(LandeVexApplication.getInstance().getPackageName(), PackageManager.GET_ACTIVITIES);
			currentVersion = packageInfo.versionName;
			Logger.e("vn", currentVersion + "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// If the package lookup failed, currentVersion is still null and concatenation makes the
		// path end in "/update/null".
		String url = host + "/update/" + currentVersion;
		return url;
	}

	public static String getStreamUrl(String packageId, String id) {
		String macHash = getMacHash();
		String url = host + "/api/channel/stream/" + packageId + "/" + id + "/" + macHash;
		return url;
	}

	public static String getFeedBackUrl() {
		return host + "/api/feedback/" + getMacHash() + "/";
	}

	public static String getBillingUrl() {
		return host + "/api/billing/pay/" + getMacHash() + "/";
	}

	public static String getLoginUrl() {
		return web_host + "/box_login/" + getMacHash();
	}

	public static String getHeartUrl() {
		return host + "/api/heartbeat/" + getMacHash();
	}
}
