/*
 * Looks up the system WifiManager once at construction, then calls its hidden setWifiApEnabled by
 * reflection so hotspot control compiles without that non-public method.
 */
package com.ixderia.bsmartview;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class WifiApManager {
	private final WifiManager mWifiManager;

	public WifiApManager(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	// Turns the phone's hotspot on or off through the platform's hidden setWifiApEnabled.
	public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
		try {
			Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			return (Boolean) method.invoke(mWifiManager, wifiConfig, enabled);
		} catch (Exception e) {
			// A missing method, an access failure or an exception inside the call all return
			// false, the same as a refused request.
			return false;
		}
	}
}
