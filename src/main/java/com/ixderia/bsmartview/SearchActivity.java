/*
 * Screen with a search button and a cancel button. Search reads the Wi-Fi manager's last scan
 * results, opens ListActivity if any access point's SSID contains SSID_DEFINE or shows a toast
 * otherwise, then saves a fixed WPA-PSK network configuration. Cancel closes the screen.
 */
package com.ixderia.bsmartview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.List;

public class SearchActivity extends Activity {
	/**
	 * Matched as a case-sensitive substring of each SSID, not as an exact name.
	 */
	public static final String SSID_DEFINE = "janus";
	Context context;
	ImageButton searchbtn;
	ImageButton cancelbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchactivity);
		context = this;
		searchbtn = (ImageButton)findViewById(R.id.Search_Button_SearchActivity);
		cancelbtn = (ImageButton)findViewById(R.id.Cancel_Button_SearchActivity);
		
		searchbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The network is added after the search whether or not a match was found or
				// ListActivity was started.
				searchWifi();
				connectWifi("NVS3310_BBX_AP");
			}
		});
		
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void finish() {
		super.finish();
	}
	protected void searchWifi() {
		WifiManager m_wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		// getScanResults returns the most recent scan without starting a new one. An empty list
		// leaves count at 0 and shows the toast.
		List<ScanResult> Aplist = m_wifi.getScanResults();
		int count=0;
		for (int i = 0; i < Aplist.size(); i++) {
			ScanResult ap = Aplist.get(i);
			if(ap.SSID.indexOf(SSID_DEFINE)>=0) {
				count++;
			}
		}
		// One matching SSID is enough. The count itself is not passed on.
		if(count>0) {
			Intent i = new Intent(context, ListActivity.class);
			startActivity(i);
		}else {
			Toast.makeText(context, getText(R.string.Search_NO_BB), Toast.LENGTH_LONG).show();
		}
	}
	
	// Registers a WPA/WPA2-PSK network configuration for the given SSID.
	protected void connectWifi(String ssid) {
		WifiConfiguration wfc = new WifiConfiguration();
		// WifiConfiguration expects a plain-text SSID wrapped in double quotes.
		wfc.SSID = "\"".concat(ssid).concat("\"");
		wfc.status = WifiConfiguration.Status.DISABLED;
		wfc.priority = 40;

		wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

		// Quoting marks the key as an ASCII passphrase rather than hex.
		wfc.preSharedKey = "\"".concat("YOUR_WIFI_PASSPHRASE").concat("\"");
		WifiManager wfMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// The returned network id is not used here. The configuration is only saved, not connected
		// to.
		wfMgr.addNetwork(wfc);
	}
}
