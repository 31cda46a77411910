/*
 * Finishes adding a device entry by setting its password over the device's own Wi-Fi network.
 * onCreate takes the last entry from the shared DataManager list, copies it into bblistinfo and
 * removes it from the list, or restores the copy from saved state after recreation. The add button
 * starts a worker thread that checks the password fields and calls change_password, which joins
 * the entry's SSID through connectWifi, then opens a ManagerSocket and sends the change. The
 * thread reports each outcome as a msg.arg1 code to addHandler, whose callback drives the progress
 * dialog and toasts on the main thread. The entry is added back and saved only on success.
 */
package com.ixderia.bsmartview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.bsmartview.network.ManagerSocket;
import com.ixderia.bsmartview.network.Protocol;

import java.util.List;

public class AddActivity extends Activity{	
	/**
	 * Outcome codes carried in Message.arg1 from the worker thread to the callback built in
	 * initadd.
	 */
	private final int ADD_FINISH = 1;
	private final int ADD_START = 2;
	private final int ADD_WRONG_PASS = 3;
	private final int ADD_REQUIRED = 4;
	private final int ADD_INCORRECT = 5;
	private final int ADD_AP_FAIL = 6;
	private Context context;
	private ImageButton prevButton;
	private ImageButton addButton;
	private EditText pass_edit1;
	private EditText pass_edit_old;
	private EditText pass_edit;
	private EditText nickname;
	private TextView warn_text;
	private ImageView add_pic;
	
	private ProgressDialog addDialog;
	private Handler addHandler;
	
	ArrayAdapters.BBListInfo tempbli;
    /*change password param*/
	ArrayAdapters.BBListInfo bblistinfo;
	private DataManager dataManager = DataManager.getInstance();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//Remove application title
        setContentView(R.layout.addactivity);
        
        if (savedInstanceState == null) {
        	// Requires a non-empty list; an empty one makes the index -1 and throws.
        	tempbli = dataManager.getBbLists().get(dataManager.getBbLists().size() - 1);
        	// Copies the entry with a fixed placeholder password, OEM code 0 and no back camera,
        	// keeping only name, serial, SSID and the changepwd flag.
        	bblistinfo = new ArrayAdapters.BBListInfo(tempbli.bbName, tempbli.bbSerial,"tibet", 0,false, tempbli.bbSSID, tempbli.changepwd);      
        	// After this removal the entry stays out of the list unless the password change
        	// succeeds and the worker thread adds it back.
        	dataManager.getBbLists().remove(dataManager.getBbLists().size() - 1);
        } else
        	bblistinfo = (ArrayAdapters.BBListInfo) savedInstanceState.getSerializable("bblistinfo");
        prevButton = (ImageButton) this.findViewById(R.id.addactivity_prev);
        addButton = (ImageButton) this.findViewById(R.id.addactivity_add);
        warn_text = (TextView) this.findViewById(R.id.add_model_passwarn);
        pass_edit_old = (EditText) this.findViewById(R.id.add_model_password_old);
        add_pic = (ImageView) this.findViewById(R.id.add_model_Image);
        pass_edit = (EditText) this.findViewById(R.id.add_model_password);
        pass_edit1 = (EditText) this.findViewById(R.id.add_model_password1);
        nickname = (EditText) this.findViewById(R.id.add_model_nickname);
        
        // A changepwd value of 1 means the device expects the current password, so only then is
        // the old-password field editable.
        if(bblistinfo.changepwd == 1)
        {
        	warn_text.setText(R.string.Add_Model_ChangeWarn);
        	pass_edit_old.setEnabled(true);
        }
        else
        {
        	warn_text.setText(R.string.Add_Model_Warn);
        	pass_edit_old.setEnabled(false);	
        }
        
        if(bblistinfo.bbName.equalsIgnoreCase("Runz View"))
        	add_pic.setImageResource(R.drawable.jch);
        else
        	add_pic.setImageResource(R.drawable.g3000);
        // Must run before either button can be pressed, because the worker thread posts to
        // addHandler and expects it to be set.
        initadd();
        
		prevButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				finish();
			}
		});
		
		addButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				thread_change_password();
			}
		});
    }
	
	/**
	 * Runs on its own thread because change_password can block on Wi-Fi polling for up to about 20
	 * seconds and then on socket I/O. The first message shows the progress dialog, and each branch
	 * below sends exactly one closing code.
	 */
	private void thread_change_password()
	{
		new Thread(){
			public void run()
			{
				Message msg = addHandler.obtainMessage();
				msg.arg1 = ADD_START;
				addHandler.sendMessage(msg);
				String edit_pass = pass_edit.getText().toString();
				String edit_pass1 = pass_edit1.getText().toString();
				String edit_pass_old = pass_edit_old.getText().toString();	
				
				// A mismatch between the two new-password fields reports ADD_INCORRECT, which
				// shows the same toast as a rejected change.
				if(edit_pass.equals(edit_pass1))
				{
					if(edit_pass !=null && edit_pass.length()>0 )
					{
						// Maps change_password results to codes: 0 is success, -1 is incorrect, -5
						// means the device network could not be joined, and any other value, such
						// as -2, means a wrong password.
						int res = change_password(bblistinfo.changepwd,edit_pass_old, edit_pass);
						if (res == 0)
						{
							bblistinfo.setBbPassword(edit_pass);
							bblistinfo.setNickName(nickname.getText().toString());
							// The entry is added back before saving so the persisted list includes
							// it with its new password and nickname.
							dataManager.getBbLists().add(bblistinfo);
							dataManager.saveInstanceData(context);
							msg = addHandler.obtainMessage();
							msg.arg1 = ADD_FINISH;
							addHandler.sendMessage(msg);
							
						}else if(res == -1){									
							msg = addHandler.obtainMessage();
							msg.arg1 = ADD_INCORRECT;
							addHandler.sendMessage(msg);
						
						}else if(res == -5)
						{
							msg = addHandler.obtainMessage();
							msg.arg1 = ADD_AP_FAIL;
							addHandler.sendMessage(msg);
						}else
						{
							msg = addHandler.obtainMessage();
							msg.arg1 = ADD_WRONG_PASS;
							addHandler.sendMessage(msg);
						}
					
					}else
					{
						msg = addHandler.obtainMessage();
						msg.arg1 = ADD_REQUIRED;
						addHandler.sendMessage(msg);
					}
				}else
				{
					msg = addHandler.obtainMessage();
					msg.arg1 = ADD_INCORRECT;
					addHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	private void initadd()
	{
		addDialog = new ProgressDialog(context);
		addDialog.setMessage(this.getText(R.string.Add_Model_PassChange));
		// Non-cancelable so the user cannot dismiss the dialog while the worker thread is still
		// running.
		addDialog.setCancelable(false);
		// A Handler created without a Looper binds to the current thread's looper, and onCreate
		// runs on the main thread, so the callback may touch views and show toasts.
		addHandler = new Handler(new Handler.Callback(){
			public boolean handleMessage(Message msg) {
				switch (msg.arg1) {
				case ADD_START:
					addDialog.show();
					break;
				case ADD_WRONG_PASS:
					if(addDialog != null){
						try {
							// dismiss can throw IllegalArgumentException when the dialog's window
							// is no longer attached, for example after the activity was stopped;
							// it is ignored because the dialog is gone either way.
							addDialog.dismiss();
						} catch (IllegalArgumentException e) {
							//nop
						}
					}
					Toast.makeText(context, R.string.Add_Model_PassIncorrect, Toast.LENGTH_LONG).show();
					break;
				case ADD_REQUIRED:
					if(addDialog != null){
						try {
							addDialog.dismiss();
						} catch (IllegalArgumentException e) {
							//nop
						}
					}
					Toast.makeText(context, R.string.Add_Model_PassRequired, Toast.LENGTH_LONG).show();
					break;
				case ADD_FINISH:
					if(addDialog != null){
						try {
							addDialog.dismiss();
						} catch (IllegalArgumentException e) {
							//nop
						}
					}
					Toast.makeText(context, R.string.Add_Model_PassSuccess, Toast.LENGTH_LONG).show();
					// Leaving only on success lets the user correct the fields and retry after any
					// failure.
					finish();
					break;
				case ADD_INCORRECT:
					if(addDialog != null){
						try {
							addDialog.dismiss();
						} catch (IllegalArgumentException e) {
							//nop
						}
					}
					Toast.makeText(context, R.string.Add_Model_PassIncorrect, Toast.LENGTH_LONG).show();
					break;
				case ADD_AP_FAIL:
					if(addDialog != null){
						try {
							addDialog.dismiss();
						} catch (IllegalArgumentException e) {
							//nop
						}
					}
					Toast.makeText(context, R.string.Ap_NotFound, Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
				return false;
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
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Saving the copy lets onCreate restore it instead of removing another entry from the
    	// shared list when the activity is recreated.
    	outState.putSerializable("bblistinfo", bblistinfo);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Dismissing here and in onStop keeps the dialog's window from outliving the activity.
    	if( addDialog != null ) addDialog.dismiss();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    }
	
    @Override
    protected void onStop() {
    	super.onStop();
    	if(addDialog != null) addDialog.dismiss();
    }

    /**
     * Builds the connection parameters from the Globals address and port and stores them in
     * DataManager before trying Wi-Fi, so they are set even on failure. Returns -5 when the
     * network cannot be joined, -2 when connectpass returns a negative value, and 0 otherwise. The
     * socket is always disconnected after connectpass.
     */
    private int change_password(int old_pass_change, String old_pass, String pass)
    {
    	Protocol.DVRPC dvrPC = new Protocol.DVRPC();
		dvrPC.getParam().setIpaddr(Globals.DVR_IP);
		dvrPC.getParam().setPort(Globals.DEFAULT_DVR_PORT);
		dataManager.setDvrPC(dvrPC);
		
		int res = 0;
    	if (!connectWifi(bblistinfo.bbSSID)){
    		res = -5;
    	}else{  		
			// The new socket replaces any earlier one held by DataManager.
			dataManager.setManagerSocket(new ManagerSocket(dvrPC));
			int val = dataManager.getManagerSocket().connectpass(old_pass_change, old_pass, pass);
			if (val < 0) 
			{
				res = -2;
			}
			dataManager.getManagerSocket().disconnection();
		}

    	return res;	
    }
    
	/**
	 * Builds a WPA/WPA2-PSK configuration for the SSID. It returns true at once if the device is
	 * already on that SSID, and otherwise enables a saved or newly added profile and polls until
	 * the connection holds steady.
	 */
	protected boolean connectWifi(String ssid){
		WifiConfiguration wfc = new WifiConfiguration();
		int networkId = -1;
		boolean isConfigured = false;
		// WifiConfiguration expects the SSID wrapped in double quotes; the same quoted form is
		// used to match saved profiles below.
		wfc.SSID = "\"".concat(ssid).concat("\"");
		wfc.status = WifiConfiguration.Status.DISABLED;
		wfc.priority = 40;
		wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wfc.preSharedKey = "\"".concat("qwertyuiop").concat("\"");
		WifiManager wfMgr = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wfMgr.getConnectionInfo();
		if( (info.getSSID() == null && ssid.equals(info.getSSID())) ||
				(info.getSSID() != null && ssid.equals(info.getSSID().replaceAll("\"", ""))))
			return true;		
		List<WifiConfiguration> configList = wfMgr.getConfiguredNetworks();
		// A null list is skipped, so the network is treated as not yet configured and added.
		if (configList != null)
		for (WifiConfiguration i : configList){
			if (i.SSID != null && i.SSID.equals(wfc.SSID)) {
				networkId = i.networkId;
				isConfigured = true;
				break;
			}
		}
		if (!isConfigured){
			networkId = wfMgr.addNetwork(wfc);
			wfMgr.saveConfiguration();
		}
		// Passing true asks the system to disable the other networks so it switches to this one.
		wfMgr.enableNetwork(networkId, true);
		int retry = 40;
		int ssid_retry = 3;
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (connMgr == null){
			// The network has already been enabled at this point, but the result is reported as a
			// failure.
			return false;
		}
		// poll until the target SSID has been seen as active several times in a row
		while (retry > 0){
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable() && 
					networkInfo.getType() == ConnectivityManager.TYPE_WIFI && (
							networkInfo.getState() == NetworkInfo.State.CONNECTED || 
							networkInfo.getState() == NetworkInfo.State.CONNECTING)){	
				info = wfMgr.getConnectionInfo();
				if (info.getSSID() != null){
					if (ssid.equals(info.getSSID().replaceAll("\"", ""))){
						ssid_retry--;
						if (ssid_retry < 0)
							break;
					}else{
						// Seeing a different SSID restarts the count of consecutive matches.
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
		// A break can only happen while retry is still positive, so true here always means the
		// stable-match condition was reached.
		return (retry > 0)? true : false;
	}
	
	@Override
	public void onBackPressed() {
		// Does the same as the previous button, leaving without re-adding the removed entry.
		finish();
	};
}
