/*
 * Drives a launch screen that shows one entry at a time from the list held by DataManager, with
 * buttons to step through it, delete the shown entry, or open the list, setup and player screens.
 * onCreate reads total RAM from /proc/meminfo and, together with the SDK level and manufacturer,
 * passes a frame rate and two flags to DataManager. It also records the network type and Wi-Fi
 * SSID in use before it switches Wi-Fi on. finish() later uses that record to reconnect to the
 * saved SSID on a background thread, or to switch Wi-Fi off again if mobile data had been active.
 */
package com.ixderia.bsmartview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * The selected index and the list itself live in the DataManager singleton, so this screen shares
 * its state with the other screens it starts, and onResume rereads it each time the user comes
 * back.
 */
@SuppressLint("HandlerLeak")
public class StartActivity extends Activity {

    private ImageButton addButton;
    private ImageButton connectButton;
    private ImageButton delButton;
    private ImageButton setupButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageView   selectImage;
    private TextView    selectText;
    private TextView    totalText;
    private Context     context;
    private DataManager dataManager;
    boolean run_scanthread;
		
	/**
	 * These codes are stored through DataManager.set_save_network and compared again in
	 * load_network_stat, so their values must stay the same in both places.
	 */
	private final int NET_TYPE_NONE = 0x00;
	private final int NET_TYPE_WIFI = 0x01;
	private final int NET_TYPE_3G	= 0x02;
	
	WifiApManager wifiApManager;
	/**
	 * Holds only the no-list dialog built in onResume, so onPause, onStop and finish can dismiss
	 * it.
	 */
	private AlertDialog alertdia;
		
	boolean m_list_update = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // DataManager is fetched before any of its setters below are used.
        dataManager = DataManager.getInstance(this);

        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.startactivity);
        
        wifiApManager = new WifiApManager(this);
        
        addButton    = (ImageButton) findViewById(R.id.Add_Button);
        connectButton= (ImageButton) findViewById(R.id.Connect_Button);
        delButton    = (ImageButton) findViewById(R.id.Del_Button);
        setupButton  = (ImageButton) findViewById(R.id.Setup_Button);
        prevButton   = (ImageButton) findViewById(R.id.Prev_Button);
        nextButton   = (ImageButton) findViewById(R.id.Next_Button);
      
        selectImage  = (ImageView)  findViewById(R.id.Select_Image);
        selectText   = (TextView)   findViewById(R.id.Select_Text);
        totalText    = (TextView)   findViewById(R.id.Total_Text);

		int os_version = 0;
		int cxd2998 = 0;
		// MemTotal in /proc/meminfo is in kB, so 800000 here is about 800 MB.
		int RAM_Size = GetTotalRAM();
		int os_level = Build.VERSION.SDK_INT;

		// cxd2998 ends at 1 for more than 800000 kB and 0 otherwise, unless the Samsung branch
		// overwrites it with 4 or 3. Example: a non-Samsung device with 1859492 kB keeps 1 and,
		// being above 1800000, gets frame rate 1015.
		if (RAM_Size > 800000) cxd2998 = 1;

		// An SDK level above 10 gives os_version 4, and anything lower gives 2.
		if (os_level > 10) os_version = 4;
		else os_version = 2;

		if( Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
			if( RAM_Size < 400000 ) {
				// less than 400M
				dataManager.set_frame_rate(510);
				cxd2998 = 4;
			}
			else if( RAM_Size < 800000 ) {
				// less than 800M
				dataManager.set_frame_rate(515);
			}
			else if( RAM_Size < 1000000 ) {
				// less than 1000M
				dataManager.set_frame_rate(1015);
				cxd2998 = 3;
			}
			else {
				dataManager.set_frame_rate(1520);
				cxd2998 = 3;
			}
		}
		else {
			if( RAM_Size > 1800000 ){
				dataManager.set_frame_rate(1015);
			}
			else dataManager.set_frame_rate(510);

		}

		dataManager.set_os_1080p(os_version, cxd2998);

        setLayout();
        setListener();
        // The network state is saved before Wi-Fi is switched on below, so finish() restores the
        // state from before launch rather than the forced one.
        save_network_stat();

		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if( wifi.isWifiEnabled() == false ){
			wifi.setWifiEnabled(true);
		}
    }


	/**
	 * Parses the first line of /proc/meminfo, for example "MemTotal:    1859492 kB". The number
	 * starts at the earliest digit 1–9 found after index 0. It ends at the last occurrence of any
	 * digit 0–9. For the example, that gives "1859492", which parses to 1859492 kB.
	 */
	public static int GetTotalRAM(){
		String path = "/proc/meminfo";
		String firstLine = null;
		int totalRam = 0 ;
		try{
			RandomAccessFile reader = new RandomAccessFile(path, "r");
			firstLine = reader.readLine();
			reader.close();
		}catch (IOException ex){
			ex.printStackTrace();
		}
		int start_pos = firstLine.length();
		int i;
		// Digit 0 is left out of the start search, so the number is taken to begin at its first
		// non-zero digit.
		for( i=1; i < 10; i++ ) {
			String char_temp = Integer.toString(i);
			int pos = firstLine.indexOf(char_temp);
			if( pos > 0 )
				if( start_pos > pos ) start_pos = pos;
		}
		int end_pos = start_pos;
		for( i=0; i < 10; i++ ) {
			String char_temp = Integer.toString(i);
			int pos = firstLine.lastIndexOf(char_temp);
			if( pos > 0 )
				if( end_pos < pos ) end_pos = pos;
		}
		String nStr = firstLine.substring(start_pos, end_pos+1);
		totalRam = Integer.parseInt(nStr);
		return totalRam;
	}

	/**
	 * Wi-Fi is checked before mobile data. When both are connected, only the SSID is saved, with
	 * its surrounding quotes removed so it can be compared with plain names later.
	 */
	private void save_network_stat(){
		int cur_net_type = getNetType(context);
		switch( cur_net_type ){
		case NET_TYPE_NONE:
			dataManager.set_save_network(NET_TYPE_NONE);
			break;
		case NET_TYPE_WIFI:
			WifiManager wfMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wfMgr.getConnectionInfo();
			dataManager.set_save_networkSSID(info.getSSID() == null ? null : info.getSSID().replaceAll("\"", ""));
			dataManager.set_save_network(NET_TYPE_WIFI);
			break;
		case NET_TYPE_3G:
			dataManager.set_save_network(NET_TYPE_3G);
			break;
		}
	}

	/**
	 * Called from finish(). The Wi-Fi reconnect runs on a new thread because connectWifi polls and
	 * sleeps for up to about 20 seconds. For the no-network case nothing is changed.
	 */
	private void load_network_stat(){
		switch( dataManager.get_save_network() ){
		case NET_TYPE_NONE:
			break;
		case NET_TYPE_WIFI:
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if( wifi.isWifiEnabled() == false ){
				wifi.setWifiEnabled(true);
			}
			new Thread() {
				public void run() {
					connectWifi( dataManager.get_save_networkSSID());
				}
			}.start();
			break;
		case NET_TYPE_3G:
			WifiManager wfMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if( wfMgr.isWifiEnabled() == true ){
				wfMgr.setWifiEnabled(false);
			}
			break;
		}		
	}
		
	/**
	 * Returns true only when a Wi-Fi NetworkInfo exists and reports connected. A null info,
	 * meaning no such interface, counts as not connected.
	 */
	private boolean getWifiState(Context context) {
		boolean bRet = false;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (ni == null) {
			bRet = false;
		} else {
			if (ni.isConnected()) {
				bRet = true;
			} else {
				bRet = false;
			}
		}
			return bRet;
	}
		
	private boolean get3GState(Context context) {
		boolean bRet = false;
	    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (ni != null) {
			if (ni.isConnected()) {
				bRet = true;
			} else {
				bRet = false;
			}
		} else {
			bRet = false;
		}
		return bRet;
	}
		
	// 0: Disconnect, 1: Wifi, 2: 3G
	public int getNetType(Context context) {
		int nNetType = NET_TYPE_NONE;
		if (getWifiState(context)) {
			nNetType = NET_TYPE_WIFI;
		} else if (get3GState(context)) {
			nNetType = NET_TYPE_3G;
		} else {
			nNetType = NET_TYPE_NONE;
		}
		return nNetType;
	}
		
	@Override
	public void onBackPressed() {
		finish();
	}

    /**
     * Every path that leaves this screen through finish(), including the back key and both "No"
     * buttons, runs the network restore.
     */
    @Override
    public void finish() {
        super.finish();
        
		if (alertdia != null) {
			alertdia.dismiss();
		}

		load_network_stat();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.startactivity, menu);
        return true;
    }

    @Override
	protected void onRestart() {
    	super.onRestart();
	}

	@Override
    protected void onResume(){
		dataManager.set_auto_disconnect(false);
		dataManager.set_InitailizeActivity(false);
		// Assumes the index stored by getSelectBB is inside the list. The text shows
		// "position/total" with a 1-based position, so index 0 of 3 shows "1/3".
		if (dataManager.getBbLists().size() > 0) {
			int index = dataManager.getSelectBB();
			ArrayAdapters.BBListInfo bblist = dataManager.getBbLists().get(index);
			selectText.setText(getText(R.string.Start_modelname) + " " + bblist.bbName + "   " + bblist.bbNickname);
			totalText.setText((index + 1) + "/" + dataManager.getBbLists().size());

			// One specific model name selects the jch image, and every other name selects g3000.
			// The same test is repeated in each list handler below.
			if( bblist.bbName.equalsIgnoreCase("Runz view"))
				selectImage.setImageResource(R.drawable.jch);
			else selectImage.setImageResource(R.drawable.g3000);
			dataManager.setSelectBB(index);
		}
		else {
			// With an empty list, the only choices are to open ListActivity or to leave. The
			// dialog cannot be cancelled, so one of those two must be chosen.
			alertdia = new AlertDialog.Builder(this)
	     	.setTitle(getText(R.string.Dialog_No_List_Title))
	     	.setMessage(getText(R.string.Dialog_No_List_Msg))
	     	.setCancelable(false)
	     	.setPositiveButton(getText(R.string.Dialog_No_List_Yes), new DialogInterface.OnClickListener() {
	     		public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(context, ListActivity.class));
	     		}
	     	})
	     	.setNegativeButton(getText(R.string.Dialog_No_List_No), new DialogInterface.OnClickListener() {
	     		public void onClick(DialogInterface dialog, int which) {
					finish();
	     		}
	     	})
	     	.show();					
		}		

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
         super.onPause();

         if (alertdia != null) {
        	 alertdia.dismiss();
         }
    }
    
    @Override
    protected void onStop() {
         super.onStop();

         if (alertdia != null) {
        	 alertdia.dismiss();
         }
         
    }

	public void openAp() {
		wifiApManager.setWifiApEnabled(null, true);
	}
	
	public void closeAp() {
		wifiApManager.setWifiApEnabled(null, false);
	}
    
    private void setListener() {
    	
        addButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
				startActivity(new Intent(context, ListActivity.class));
           	}
        });

        connectButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
				startActivity(new Intent(context, PlayerActivity.class));
            }
        });

        // Deleting asks for confirmation first. The list is saved through saveInstanceData
        // straight after each removal.
        delButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
    			new AlertDialog.Builder(StartActivity.this)
				.setTitle(getText(R.string.Dialog_Delete_Title))
				.setMessage(getText(R.string.Dialog_Delete_Msg))
				.setCancelable(false)
				.setPositiveButton(getText(R.string.Dialog_No_List_Yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (dataManager.getBbLists().size() > 0) {
							// Removing the last remaining entry leaves the list empty, so the same
							// no-list dialog as in onResume is shown instead of updating the
							// display.
							if (dataManager.getBbLists().size() == 1) {
								dataManager.getBbLists().remove(0);
								dataManager.saveInstanceData(context);

								new AlertDialog.Builder(StartActivity.this)
								.setTitle(getText(R.string.Dialog_No_List_Title))
								.setMessage(getText(R.string.Dialog_No_List_Msg))
								.setCancelable(false)
								.setPositiveButton(getText(R.string.Dialog_No_List_Yes), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										startActivity(new Intent(context, ListActivity.class));
									}
								})
								.setNegativeButton(getText(R.string.Dialog_No_List_No), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								})
								.show();
							} else {
								// The selected entry is removed and the display jumps to entry 0,
								// with selection reset to match. Example: deleting index 2 of 4
								// leaves 3 entries and shows "1/3".
								int index = dataManager.getSelectBB();
								dataManager.getBbLists().remove(index);
								dataManager.saveInstanceData(context);
								ArrayAdapters.BBListInfo bblist = dataManager.getBbLists().get(0);
								selectText.setText(getText(R.string.Start_modelname) + " " + bblist.bbName + "   " + bblist.bbNickname);
								totalText.setText("1/" + dataManager.getBbLists().size());	
								if ( bblist.bbName.equalsIgnoreCase("Runz View")) {
									selectImage.setImageResource(R.drawable.jch);
								} else {
									selectImage.setImageResource(R.drawable.g3000);
								}
								dataManager.setSelectBB(0);
							}
						}
					}
				})
				.setNegativeButton(getText(R.string.Dialog_No_List_No), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				})
				.show();
     		}
        });

        setupButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(context, SetupActivity.class));
            }
        });

        prevButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
        		// Stepping back needs at least two entries. From index 0 it wraps to the last
        		// entry; for example, size 4 goes to index 3 and shows "4/4".
        		if ( dataManager.getBbLists().size() >= 2 ) {
        			int index = dataManager.getSelectBB();
        			if ( index == 0) {
        		   		index = dataManager.getBbLists().size() - 1;
            			ArrayAdapters.BBListInfo bblist = dataManager.getBbLists().get(index);
        			    selectText.setText(getText(R.string.Start_modelname) + " " + bblist.bbName + "   " + bblist.bbNickname);
        			    totalText.setText((index+1) + "/" + dataManager.getBbLists().size());
				        if( bblist.bbName.equalsIgnoreCase("Runz View"))
        					selectImage.setImageResource(R.drawable.jch);
        				else selectImage.setImageResource(R.drawable.g3000);
        			    dataManager.setSelectBB(index);
        			} else {
        		   		index--;
            			ArrayAdapters.BBListInfo bblist = dataManager.getBbLists().get(index);
        			    selectText.setText(getText(R.string.Start_modelname) + " " + bblist.bbName + "   " + bblist.bbNickname);
        			    totalText.setText((index+1) + "/" + dataManager.getBbLists().size());
				        if( bblist.bbName.equalsIgnoreCase("Runz View"))
        					selectImage.setImageResource(R.drawable.jch);
        				else selectImage.setImageResource(R.drawable.g3000);
        			    dataManager.setSelectBB(index);
        			}
        		}
            }
        });
        
        nextButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
        		if ( dataManager.getBbLists().size() >= 2 ) {
        			int index = dataManager.getSelectBB();
        			// index + 2 > size holds only when index is the last entry, for example index
        			// 2 with size 3 gives 4 > 3, so selection wraps to 0. Otherwise it moves
        			// forward by one.
        			if ( index + 2 > dataManager.getBbLists().size() ) {
            			index = 0;
            			ArrayAdapters.BBListInfo bblist = dataManager.getBbLists().get(index);
        			    selectText.setText(getText(R.string.Start_modelname) + " " + bblist.bbName + "   " + bblist.bbNickname);
        			    totalText.setText((index+1) + "/" + dataManager.getBbLists().size());
				        if( bblist.bbName.equalsIgnoreCase("Runz View"))
        					selectImage.setImageResource(R.drawable.jch);
        				else selectImage.setImageResource(R.drawable.g3000);
 	 		            dataManager.setSelectBB(index);
        			} else {
            			index++;
            			ArrayAdapters.BBListInfo bblist = dataManager.getBbLists().get(index);
        			    selectText.setText(getText(R.string.Start_modelname) + " " + bblist.bbName + "   " + bblist.bbNickname);
        			    totalText.setText((index+1) + "/" + dataManager.getBbLists().size());
				        if( bblist.bbName.equalsIgnoreCase("Runz View"))
        					selectImage.setImageResource(R.drawable.jch);
        				else selectImage.setImageResource(R.drawable.g3000);
 	 		            dataManager.setSelectBB(index);
        			}
        		}
            }
        });

        // Tapping the shown image starts the player, the same as the connect button.
        selectImage.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
				startActivity(new Intent(context, PlayerActivity.class));
        	}
        });
    }

    /**
     * All sizes come from the display's shorter side (w_width) and longer side (w_height),
     * whatever the current orientation. Integer division runs before each multiplication, so
     * results are rounded down in steps.
     */
    private void setLayout() {
		int w_width, w_height, temp_width, ibsize;
		ImageView pic;
		RelativeLayout.LayoutParams param;
		
	    WindowManager mg = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display dd = mg.getDefaultDisplay();
		dd.getRotation();
		// w_width ends up as the shorter side, w_height as the longer one
		w_width = dd.getHeight();
		w_height= dd.getWidth();
		if( w_width > w_height ) {
			temp_width = w_height;
			w_height = w_width;
			w_width = temp_width;
		}

		// For a 1080×1920 display, ibsize = 1080/30*5 = 36*5 = 180 px, which is used for all four
		// square buttons below.
		ibsize = w_width/30 * 5;
		pic = (ImageView)findViewById(R.id.Start_Select_Image);
		param =(RelativeLayout.LayoutParams) pic.getLayoutParams();
		// For 1080×1920, the frame is 1080/9*5 = 600 high and 1920/7*4 = 274*4 = 1096 wide. The
		// image inside it is 600×600.
		param.height = w_width/9 * 5;
		param.width  = w_height/7 * 4;
		pic.setLayoutParams(param);
		
		pic = (ImageView)findViewById(R.id.Select_Image);
		param =(RelativeLayout.LayoutParams) pic.getLayoutParams();
		param.height = w_width/9 * 5;
		param.width  = w_width/9 * 5;
		pic.setLayoutParams(param);
				
		ImageButton ib;
		LinearLayout.LayoutParams lparam;
		
		// Each cast assumes these buttons sit in a LinearLayout and the images and text above sit
		// in a RelativeLayout. Changing the parent in the layout XML would throw
		// ClassCastException here.
		ib = (ImageButton)findViewById(R.id.Setup_Button);
		lparam = (LinearLayout.LayoutParams) ib.getLayoutParams();
		lparam.width = ibsize;
		lparam.height= ibsize;
		ib.setLayoutParams(lparam);
		
		ib = (ImageButton)findViewById(R.id.Add_Button);
		lparam = (LinearLayout.LayoutParams) ib.getLayoutParams();
		lparam.width = ibsize;
		lparam.height= ibsize;
		ib.setLayoutParams(lparam);
		
		ib = (ImageButton)findViewById(R.id.Connect_Button);
		lparam = (LinearLayout.LayoutParams) ib.getLayoutParams();
		lparam.width = ibsize;
		lparam.height= ibsize;
		ib.setLayoutParams(lparam);
		
		ib = (ImageButton)findViewById(R.id.Del_Button);
		lparam = (LinearLayout.LayoutParams) ib.getLayoutParams();
		lparam.width = ibsize;
		lparam.height = ibsize;
		ib.setLayoutParams(lparam);
		
		TextView tv = (TextView)findViewById(R.id.Total_Text);
		RelativeLayout.LayoutParams tvparam = (RelativeLayout.LayoutParams) tv.getLayoutParams();
		// For 1080×1920, the top margin is 1080/72*5 = 75 and the right margin is 1920/14 = 137.
		tvparam.topMargin = w_width/72 * 5;
		tvparam.rightMargin = w_height/14;
		tv.setLayoutParams(tvparam);				

    }
	
	/**
	 * Runs on a worker thread. It returns true at once if the current connection already has this
	 * SSID. Otherwise it reuses a saved configuration with the same quoted SSID, or adds and saves
	 * a new WPA/WPA2-PSK one. It then enables that network and polls for the result.
	 */
	protected boolean connectWifi(String ssid){
		WifiConfiguration wfc = new WifiConfiguration();
		int networkId = -1;
		boolean isConfigured = false;

		// WifiConfiguration expects the SSID wrapped in double quotes, and the configured-network
		// match below compares against this quoted form.
		wfc.SSID = "\"".concat(ssid).concat("\"");
		wfc.status = WifiConfiguration.Status.DISABLED;
		wfc.priority = 40;
		wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wfc.preSharedKey = "\"".concat("WIFI_PASSWORD_PLACEHOLDER").concat("\"");

		WifiManager wfMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wfMgr.getConnectionInfo();

		if (info.getSSID() == null) {
			if (ssid.equals(info.getSSID())) {
				return true;
			}
		} else {
			// The SSID from WifiInfo may carry quotes, so they are stripped before comparing with
			// the plain name.
			if (ssid.equals(info.getSSID().replaceAll("\"", ""))) {
				return true;
			}
		}

		List<WifiConfiguration> configList = wfMgr.getConfiguredNetworks();

		if (configList != null)
		for (WifiConfiguration wifiConfig : configList) {
			if ( (wfc.SSID.equals(wifiConfig.SSID)) && (wifiConfig.SSID != null ) ) {
				networkId = wifiConfig.networkId;
				isConfigured = true;
				break;
			}
		}
		// If Wifi is not already configured just add it.
		if (!isConfigured) {
			// Only a new configuration is added and saved. An existing match keeps its stored
			// settings and only its networkId is reused.
			networkId = wfMgr.addNetwork(wfc);
			wfMgr.saveConfiguration();
		}
		// Connect to the network
		wfMgr.enableNetwork(networkId, true);

		// Polls up to 40 times at 500 ms, about 20 seconds in all.
		int nRetry = 40;
		boolean bRet = false;

		int call = 3;

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr == null) {
			return false;
		} else {

			while (nRetry > 0) {
				NetworkInfo info2 = connMgr.getActiveNetworkInfo();
				if ((info2 != null) && (info2.isAvailable())) {

					if (info2.getType() == ConnectivityManager.TYPE_WIFI) {

						// Success needs the active Wi-Fi network to show this SSID on four
						// matching polls in a row. call goes 3, 2, 1, 0, −1, and breaks at −1. A
						// poll showing a different SSID resets call to 3.
						if ((info2.getState() == NetworkInfo.State.CONNECTED) || (info2.getState() == NetworkInfo.State.CONNECTING)) {
							info = wfMgr.getConnectionInfo();
							if (info.getSSID() != null) {
								if (ssid.equals(info.getSSID().replaceAll("\"", ""))) {
									if( --call < 0 ){
										bRet = true; break;
									}
								}
								else
									call = 3;
							}
						}
					}
				}

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				nRetry--;
			}
		}

		// nRetry is still positive only when the loop broke on success. Running out of polls
		// leaves it at 0, so bRet stays false.
		if (nRetry > 0) {
			bRet = true;
		}
		return bRet;
	}
	
	
}
