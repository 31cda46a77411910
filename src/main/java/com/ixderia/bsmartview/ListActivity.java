/*
 * Scans for Wi-Fi access points whose SSID contains SSID_DEFINE, joins each in turn, queries the
 * box behind it over a ManagerSocket and lists the boxes that answer. onCreate registers
 * wifiReceiver and starts a scan; the first scan-results broadcast after each startScan runs
 * searchWifi on a background thread. That thread posts progress to searchHandler and finally swaps
 * the found items into arbbList on the UI thread. Tapping an entry appends it to DataManager's
 * shared box list and moves on to AddActivity.
 */
package com.ixderia.bsmartview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.bsmartview.network.ManagerSocket;
import com.ixderia.bsmartview.network.Protocol;

import java.util.ArrayList;
import java.util.List;

public class ListActivity extends Activity{
    
	public static final String SSID_DEFINE = "jch_bb"; 
	ArrayList <BbItem> arbbList;
	private ListView bbList;
	private ImageButton searchButton;
	private ImageButton cancelButton;

	WifiManager wifiMgr;

	private Context context;
	private ProgressDialog searchDialog;
	private Handler searchHandler; 
	
	private  final int SEARCH_FINISH = 1;
	private  final int SEARCH_INDEX = 2;
	private  final int SEARCH_NOBB = 3;
	private boolean scan_once;
	private boolean stop_dialog;
	
	private  DataManager dataManager = DataManager.getInstance();
	
	boolean m_list_update = false;
	
	ArrayList <Bitmap> BBPic =new ArrayList<Bitmap>();
	/**
	 * The handler re-posts message 0 to itself on every pass, so the loop lasts until
	 * removeMessages(0) in finish or onDestroy.
	 */
	Handler mTimerHandler = new Handler() { // polls for list updates every 500 ms
       @Override
       public void handleMessage(Message msg) {
            if(m_list_update)
            {
            	m_list_update = false;
            	list_update();
            }
            mTimerHandler.sendEmptyMessageDelayed(0, 500);
       }
	};
	
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        context = this;

        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listactivity);

		
		arbbList = new ArrayList<BbItem>();
		
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.g3000);
		// Index 0 holds the default picture and index 1 the alternate one; searchWifi picks
		// between them by model string, so this order must match.
		Bitmap resizedbitmap=Bitmap.createScaledBitmap(bmp, 90, 90, true);
		BBPic.add(resizedbitmap);
		
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.jch);
		resizedbitmap=Bitmap.createScaledBitmap(bmp, 90, 90, true);
		BBPic.add(resizedbitmap);

		 // initSearch must run before the scan starts, because the search thread posts to
		 // searchHandler, which initSearch creates.
		 initSearch(); 
		 mTimerHandler.sendEmptyMessage(0);
		 
		 
		 bbList = (ListView)findViewById(R.id.list);
		searchButton = (ImageButton)findViewById(R.id.listactivity_search);
		cancelButton = (ImageButton)findViewById(R.id.listactivity_cancel);		
		wifiMgr = (WifiManager)getSystemService(WIFI_SERVICE);

		IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		
		registerReceiver(mReceiver, filter);
		
		// scan_once lets only the first scan-results broadcast after startScan trigger a search;
		// later broadcasts are ignored until the search button sets it again.
		scan_once = true;
		stop_dialog = false;
		wifiMgr.startScan();
		

		bbList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BbItem bbitem = arbbList.get(position);
				
				ArrayAdapters.BBListInfo bblistinfo = new ArrayAdapters.BBListInfo(bbitem.model, "00:01:02:03:04:05", "tibet", 0, false, bbitem.SSID, bbitem.changepwd);
				
				// The entry goes into DataManager's shared list, the same list check_registerSSID
				// reads to mark SSIDs as registered.
				dataManager.getBbLists().add(bblistinfo);
				
				startActivity(new Intent(context, AddActivity.class));
				finish();
			}
		});
		
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stop_dialog = false;
				 // Each press builds a fresh dialog and handler; the receiver is registered again
				 // only if mReceiver was cleared by onStop or finish, so it is not registered
				 // twice.
				 initSearch(); 
				 
				 IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
				 filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
				 if (mReceiver == null) {
					 mReceiver = wifiReceiver;
					 registerReceiver(mReceiver, filter);
				 }
				
				scan_once = true;
				wifiMgr.startScan();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	protected void list_update()
	{         
			BbListAdapter BbAdapter = new BbListAdapter(this,R.layout.listadapter , arbbList	);
			bbList.setAdapter(BbAdapter);
	}
	
	protected void onRestart() {
		super.onRestart();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
		mTimerHandler.removeMessages(0);
		// Nulling mReceiver after unregistering keeps onStop, finish and onDestroy from
		// unregistering the same receiver twice, which Android rejects with
		// IllegalArgumentException.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}

		if (searchDialog != null) {
			searchDialog.dismiss();
			searchDialog = null;
		}

	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if (searchDialog != null) {
			searchDialog.dismiss();
			searchDialog = null;
		}
	}

	public void finish() {
   	   if (mReceiver != null) {
   			unregisterReceiver(mReceiver);
   			mReceiver = null;
   		}
   	   
   	   
   	   mTimerHandler.removeMessages(0);
   	   
   	   super.finish();
   	   
    }
	private void initSearch() {
		searchDialog = new ProgressDialog(context);
		
		searchDialog.setMessage(getText(R.string.Dialog_Searching));
		
        searchDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				
				stop_dialog = true;
				
			}
        	
        });
		
		searchDialog.setCancelable(true);
		searchDialog.show();

		// The handler binds to the thread calling initSearch, the UI thread, so the search
		// thread's messages run here and may touch the dialog and show toasts; msg.arg1 selects
		// the case.
		searchHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				
				String strSearchIndex;
				switch (msg.arg1) {
				case SEARCH_FINISH:
					if (searchDialog != null) {
						try {
							searchDialog.dismiss();
						} catch (IllegalArgumentException e) {
							// ignored, the activity may already be in the background
						}
					}

					break;
				case SEARCH_INDEX:
					// arg2 holds total * 1000 + current index
					int stotal = msg.arg2/1000;
					int sindex = msg.arg2%1000;
				
					// The sent index is found count plus one, so once every match has answered it
					// exceeds the total by one, e.g. 2003 decodes as 3 / 2 and is clamped to 2 /
					// 2.
					if(stotal < sindex)
					{
						sindex = stotal;
					}
					
					strSearchIndex = "   "+sindex + " / " + stotal;
					if (searchDialog != null) {
						searchDialog.setMessage(getText(R.string.Dialog_Searching)+ strSearchIndex);
					}
					break;
				case SEARCH_NOBB:
					
					Toast.makeText(context, getText(R.string.Search_NO_BB), Toast.LENGTH_LONG).show();

					break;
				default:
					break;
				}
				
				return false;
			}
		});
	}

	private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
			{
				if (scan_once == true)
				{
					searchWifi();
					scan_once = false;
				} 
			}
			else
			{
				// Network state changes are only forwarded as a wifi.ON_NETWORK_STATE_CHANGED
				// broadcast and never start a search.
				if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
				{
					sendBroadcast(new Intent("wifi.ON_NETWORK_STATE_CHANGED"));
				}
			}
		}
	};


	private BroadcastReceiver mReceiver = wifiReceiver;

	private void searchWifi() {
		new Thread() {
			@Override
			public void run() {

				// The search runs off the UI thread because connectWifi polls for up to about 20
				// seconds per access point and the socket query blocks.
				List<ScanResult> Aplist = wifiMgr.getScanResults();
				final ArrayList<BbItem> found = new ArrayList<BbItem>();
				
				// A first pass counts matching SSIDs so progress messages can carry the total;
				// with none, SEARCH_NOBB is sent, an empty list is swapped in and SEARCH_FINISH
				// follows.
				int mcount = 0;
				for (int i = 0; i < Aplist.size(); i++) {
					ScanResult ap = Aplist.get(i);
					if (ap.SSID.indexOf(SSID_DEFINE)>=0)
					{
						mcount ++;
					}
				}
				if (mcount > 0) {

					int count = 0;
					// The loop walks every scan result, not only matches, sending one progress
					// message per result; cancelling the dialog sets stop_dialog and ends the loop
					// before the next result.
					for (int i = 0; i < Aplist.size() && stop_dialog == false; i++) {

						Message msg = searchHandler.obtainMessage();
						
						msg.arg1 = SEARCH_INDEX;
						msg.arg2 = mcount*1000+count+1;
						searchHandler.sendMessage(msg);
						
						ScanResult ap = Aplist.get(i);
						if (ap.SSID.indexOf(SSID_DEFINE) >= 0) {
							if(connectWifi(ap.SSID) == true)
							{	
								Protocol.BBSEARCHLIST bsl = new Protocol.BBSEARCHLIST();
								Protocol.DVRPC dvrPC = new Protocol.DVRPC();
								// Each matching access point gets a fresh DVRPC and ManagerSocket
								// stored in the DataManager singleton, replacing whatever
								// connection was held there before.
								dvrPC.getParam().setIpaddr(Globals.DVR_IP);
								dvrPC.getParam().setPort(Globals.DEFAULT_DVR_PORT);

								dataManager.setDvrPC(dvrPC);


								dataManager.setManagerSocket(new ManagerSocket(dvrPC));
								// Only a return of 0 adds the box and raises count, so boxes that
								// join Wi-Fi but do not answer stay off the list; the socket is
								// disconnected either way.
								int res = dataManager.getManagerSocket().connectlist(bsl);
								if (res == 0)
								{
									
									BbItem bi;
									if(bsl.getModel().equalsIgnoreCase("Runz View"))
									{
										 bi = new BbItem(BBPic.get(1),ap.SSID, bsl.getModel(), bsl.getChangepwd());
									}
									else
									{
										bi = new BbItem(BBPic.get(0),ap.SSID, bsl.getModel(), bsl.getChangepwd());
									}
									found.add(bi);
									count ++;
								}
								dataManager.getManagerSocket().disconnection();
							}
						}
					}
				}
				else
				{
					Message msg = searchHandler.obtainMessage();
					msg.arg1 = SEARCH_NOBB;
					searchHandler.sendMessage(msg);
				}
				// found is swapped in whole on the UI thread, so the adapter never sees the list
				// while the search thread is still filling it.
				runOnUiThread(new Runnable() {
					public void run() {
						arbbList = found;
						list_update();
					}
				});
				
				Message msg = searchHandler.obtainMessage();
				msg.arg1 = SEARCH_FINISH;
				searchHandler.sendMessage(msg);
			}
		}.start();
	}


/**
 * Case-insensitive linear search of DataManager's box list; an empty list gives false.
 */
private boolean check_registerSSID(String ssid) {
	
	boolean result = false;
	
	int listsize = dataManager.getBbLists().size();
	
	if (listsize > 0) {
		for (int i = 0; i < listsize; i++) {

			ArrayAdapters.BBListInfo bblist = dataManager.getBbLists().get(i);
			
			if (bblist.bbSSID.equalsIgnoreCase(ssid))
			{
				result = true;
				break;
			}
		}
	}
	
	return result;
}



protected boolean connectWifi(String ssid) {

	WifiConfiguration wfc = new WifiConfiguration();
	int networkId = -1;
	boolean isConfigured = false;

	// WifiConfiguration expects the SSID wrapped in double quotes, and the configured-network
	// lookup below compares against this quoted form.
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

	String password = "<WIFI_PSK>";
	wfc.preSharedKey = "\"".concat(password).concat("\"");

	WifiManager wfMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	WifiInfo info = wfMgr.getConnectionInfo();
	if(info.getSSID() == null) {
		if (ssid.equals(info.getSSID())) {
			return true;
		}
	}
	else {
		// If the phone is already on this SSID, with Android's surrounding quotes stripped,
		// nothing is reconfigured and true is returned at once.
		if (ssid.equals(info.getSSID().replaceAll("\"", ""))) {
			return true;
		}
	}

	/* check for the existing configuration */
	List<WifiConfiguration> configList = wfMgr.getConfiguredNetworks();
	// Reusing an existing configuration's networkId avoids adding a second entry for the same
	// quoted SSID; otherwise addNetwork creates one and saveConfiguration persists it.
	if (configList != null)
	for (WifiConfiguration wifiConfig : configList) {
		if (wifiConfig.SSID != null && wifiConfig.SSID.equals(wfc.SSID)) {
			networkId = wifiConfig.networkId;
			isConfigured = true;
			break;
		}
	}

	if (isConfigured == false) {
		networkId = wfMgr.addNetwork(wfc);
		wfMgr.saveConfiguration();
	}

	// Passing true disables the other configured networks, so the phone moves to this access
	// point.
	wfMgr.enableNetwork(networkId, true);

	// Polls every 500 ms for at most 40 rounds, about 20 seconds. Success needs active Wi-Fi
	// connected or connecting with this SSID reported four times, as ssid_retry falls 3, 2, 1, 0,
	// -1 and breaks below zero; a different SSID resets it to 3.
	int retry = 40;
	int ssid_retry = 3;
	ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	if (connMgr == null) {
		return false;
	}

	NetworkInfo networkInfo; 
	while (retry > 0) {
		networkInfo = connMgr.getActiveNetworkInfo();

		if ( networkInfo != null &&
				networkInfo.isAvailable() &&
				networkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
				(networkInfo.getState() == NetworkInfo.State.CONNECTED ||
				networkInfo.getState() == NetworkInfo.State.CONNECTING )  ) {

			info = wfMgr.getConnectionInfo();
			if(info.getSSID() != null) {
				if (ssid.equals(info.getSSID().replaceAll("\"", ""))) {
					ssid_retry--;
					if (ssid_retry < 0) {
						break;
					}
				}
				else {
					ssid_retry = 3;
				}
			}
		}

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		retry--;
	}
	// A break leaves retry above zero while an exhausted loop ends at 0; e.g. matches on the first
	// four polls break with retry 37 and return true.
	return (retry > 0);
}

	/**
	 * One box that answered the search: its list picture, SSID, reported model and the changepwd
	 * value from the search reply.
	 */
	class BbItem {
		Bitmap	Pic;
		String	SSID;
		String 	model;
		int 		changepwd;

		BbItem(Bitmap aPic,String aSSID, String amodel, int achangdpwd)
		{
			Pic=aPic;
			SSID=aSSID; 
			model=amodel;
			changepwd = achangdpwd;
		}
	}

	/**
	 * Adapter over one snapshot of BbItem; list_update builds a new adapter each time the list is
	 * replaced.
	 */
	class BbListAdapter extends BaseAdapter {
		Context adaptercontext;
		LayoutInflater  Inflater;
		ArrayList<BbItem> arSrc;
		int layout;
		public BbListAdapter(Context context, int alayout, ArrayList<BbItem> aarSrc) {
			adaptercontext=context;
			Inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arSrc=aarSrc;
			layout=alayout;
		}
		public int getCount() { 
			return arSrc.size(); 
		}

		public String getSSID(int position){
			return arSrc.get(position).SSID;
		}
		
		public String getmodel(int position){
			return arSrc.get(position).model;
		}
		
		public String getItem(int position) {
			return arSrc.get(position).SSID+"  Model : "+arSrc.get(position).model;
		}

		public long getItemId(int position) {
			return position;
		}


		/**
		 * Recycled rows keep their old text and color, so both branches set both; SSIDs already in
		 * DataManager's box list get the SSID_Register text in yellow, others plain white.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = Inflater.inflate(layout, parent, false);

			ImageView img = (ImageView)convertView.findViewById(R.id.listimg);
			img.setImageBitmap(arSrc.get(position).Pic);

		
			TextView txt = (TextView)convertView.findViewById(R.id.text);

			
			String strColor;
			if (check_registerSSID(arSrc.get(position).SSID) == true)
			{
				txt.setText(arSrc.get(position).SSID+"  Model : "+arSrc.get(position).model+"     "+getText(R.string.SSID_Register));
				strColor = "#FFFF00";
				
			}
			else
			{
				txt.setText(arSrc.get(position).SSID+"  Model : "+arSrc.get(position).model);
				strColor = "#FFFFFF";
			}
			
			txt.setTextColor(Color.parseColor(strColor));
	
		
			return convertView;
		}
	}
	
	
}
