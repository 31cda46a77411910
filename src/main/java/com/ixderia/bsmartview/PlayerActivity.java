/*
 * Runs the live-view screen for a recorder reached over Wi-Fi. onCreate builds the connection
 * parameters, shows a connecting dialog and starts a background thread (connect) that joins the
 * recorder's Wi-Fi network and opens the manager and stream sockets. That thread reports each step
 * as arg1 codes to connectionHandler, which plays channel 0 or finishes with a toast. Shared state
 * lives in the DataManager singleton: sockets, draw list, play channel and no-video flags. A
 * one-second mTimerHandler tick hides the overlay buttons and auto-disconnects after idle time,
 * and the overridden finish() closes both sockets on every exit path.
 */
package com.ixderia.bsmartview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixderia.bsmartview.network.ManagerSocket;
import com.ixderia.bsmartview.network.Protocol;
import com.ixderia.bsmartview.network.StreamSocket;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends Activity implements Globals{
	
	private final String CLASS_NAME = "PlayerActivity.class";
	private final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	
	/**
	 * Set to this activity in onCreate; used for dialogs, toasts and system services, including
	 * from the connect thread and timer tasks.
	 */
	private Context context;
		
	/**
	 * arg1 codes posted by the connect thread to connectionHandler; CONNECTION_RESULT_READY is
	 * handled there as well.
	 */
	private final int CONNECTION_RESULT_CONNECTED = 1;
	private final int CONNECTION_RESULT_GET_CAMERA_INFO = 2;
	private final int CONNECTION_RESULT_READY = 3;
	private final int CONNECTION_RESULT_DO_PLAY = 4;
	private final int CONNECTION_AP_NOT_FOUND = 97;
	private final int CONNECTION_RESULT_PASS_FAIL = 98;
	private final int CONNECTION_RESULT_FAIL = 99;
	/**
	 * arg1 code that loadingHandler treats as the signal to cancel the loading dialog.
	 */
	private final int LOADING_END = 50;
	private final int CONNECTION_RESULT_MULTI_ACCESS = 30;
		
	/**
	 * Created in initPlayer; hidden or cancelled once connecting succeeds or fails.
	 */
	private ProgressDialog connectDialog;
	private ProgressDialog loadingDialog;
	
	/**
	 * Must exist before connect() starts its thread, which posts to it.
	 */
	private Handler connectionHandler;
	private Handler loadingHandler;
	/**
	 * Seconds since the last user interaction; reset by touches and button presses, advanced by
	 * mTimerHandler, and over 300 it triggers auto-disconnect.
	 */
	private int disconnect_count;
	/**
	 * Channel status table copied from the stream socket when CONNECTION_RESULT_GET_CAMERA_INFO
	 * arrives; indexed by play channel in setUISingleChannel.
	 */
	private Protocol.CH_STAT[]		cameraInfos;
	
	private PlayerSurfaceView surfaceView;
	private ImageButton homeButton;
	private ImageButton captureButton;
	private ImageButton searchButton;
	private ImageButton channelButton;
	
	private AlertDialog alertdia;
	/**
	 * Full wake lock taken in onCreate and released in onDestroy.
	 */
	private PowerManager.WakeLock wl;
	private DataManager dataManager = DataManager.getInstance();
	
	/**
	 * While true, mTimerHandler keeps rescheduling itself; onStop clears it and onRestart sets it
	 * again and restarts the tick.
	 */
	private boolean mAlive;
	/**
	 * True only until the first onResume, so the loading dialog is not shown twice on a fresh
	 * start.
	 */
	private boolean oncreate;
	/**
	 * Set before opening the playback list so onPause does not finish the activity; any other
	 * pause finishes it.
	 */
	private boolean move_page;
	
	/**
	 * Overlay button visibility and its countdown in timer ticks, started at 5 by a tap on the
	 * video.
	 */
	private boolean				TimeBar_visible;
	private int					TimeBar_visible_time;

	/**
	 * One-shot no-video timeouts: timer for single-channel play, ch1Timer to ch4Timer for the four
	 * slots of multi-channel play; changeChannel cancels all of them first.
	 */
	private Timer timer;
	private Timer ch1Timer;
	private Timer ch2Timer;
	private Timer ch3Timer;
	private Timer ch4Timer;
	
	/**
	 * Current single channel; the channel button toggles it between 0 and 1.
	 */
	private int	playChannelFlag = 0;
	private int naviChannel = 0;	

	private String ConnectionType;
	
	/**
	 * Sets up state, views and handlers, then calls setListner, initPlayer and connect in that
	 * order, because the connect thread needs connectionHandler from initPlayer.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Empties the shared draw list, then re-adds the last frame(s) kept from an earlier
		// session so the screen is not blank while reconnecting.
		if(!dataManager.getDrawImages().isEmpty())
			dataManager.getDrawImages().clear();
		dataManager.isNoVideo();
		clearNoVideoDatas();
		move_page = false;
		oncreate = true;
		if(dataManager.getBeforeDrawInfo() != null)
			dataManager.getDrawImages().add(dataManager.getBeforeDrawInfo());
		// Up to four saved multi-camera frames are restored, and only when multi-camera mode is
		// still set.
		for(int i = 0; i < 4; i++){
			if(dataManager.isMultiCamera() && dataManager.getBeforeMultiDrawInfo()[i] != null)
				dataManager.getDrawImages().add(dataManager.getBeforeMultiDrawInfo()[i]);
		}
		int index = dataManager.getSelectBB();
		ArrayAdapters.BBListInfo bblist = dataManager.getBbLists().get(index);
		Protocol.DVRPC dvrPC = new Protocol.DVRPC();

		// Connection parameters for both sockets come from this DVRPC: fixed address and port,
		// user "admin" and the password stored with the selected list entry.
		dvrPC.getParam().setIpaddr(DVR_IP);
		dvrPC.getParam().setPort(DEFAULT_DVR_PORT);
		dvrPC.getParam().setUserid("admin");
		dvrPC.getParam().setPasswd(bblist.bbPassword);
		dataManager.setDvrPC(dvrPC);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		dataManager.setDeviceHeight(d.getHeight());
		dataManager.setDeviceWidth(d.getWidth());

		// Android requires this call before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

	    setContentView(R.layout.playeractivity);
	    context = this;		
	    
	    PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
	    // Keeps the screen and CPU awake during live view; onDestroy releases it if held.
	    wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,"bSmartView");
	    wl.acquire();
	    
	    surfaceView = (PlayerSurfaceView)findViewById(R.id.SurfaceView_Player_Screen);
	    
	    homeButton = (ImageButton)findViewById(R.id.Player_HomeButton);
	    captureButton = (ImageButton)findViewById(R.id.Player_CaptureButton);
	    searchButton = (ImageButton)findViewById(R.id.Player_SearchButton);
	    channelButton = (ImageButton)findViewById(R.id.Player_ChannelButton);

	    // With no rear camera reported, the channel toggle is disabled and shows its greyed icon.
	    if(dataManager.get_rear_camera() == 0){
	    	channelButton.setEnabled(false);
	    	channelButton.setBackgroundResource(R.drawable.live_back_cam_s);
	    } else{
	    	channelButton.setEnabled(true);
	    	channelButton.setBackgroundResource(R.drawable.live_back_cam);	
	    }

	    disconnect_count = 0;
	    playChannelFlag = 0;
	    mAlive = true;
	    // Starts the one-second idle and overlay tick.
	    mTimerHandler.sendEmptyMessage(0);
	    
	    // Overlay buttons start hidden and appear on a tap of the video surface.
	    homeButton.setVisibility(android.view.View.GONE);
		captureButton.setVisibility(android.view.View.GONE);
		searchButton.setVisibility(android.view.View.GONE);
		channelButton.setVisibility(android.view.View.GONE);
		
		// Other components post PLAYER_UI_UPDATE here; it is forwarded as LOADING_END so the
		// loading dialog closes once a frame is ready.
		dataManager.setUpdatePlayerHandler(new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.arg1){
				case PLAYER_UI_UPDATE:{
					Message msg1 = loadingHandler.obtainMessage();
					msg1.arg1 = LOADING_END;
					loadingHandler.sendMessage(msg1);
					break;}
				}
				return false;
			}
		}));
		
	    // setListner needs the views found above, and initPlayer must precede connect so
	    // connectionHandler exists when the thread posts to it.
	    setListner();
	    initPlayer();
	    connect();		
	}

	/**
	 * Joins the WPA/WPA2-PSK network named ssid and blocks, sleeping in 500 ms steps, until it is
	 * seen active; runs on the connect thread, never the UI thread. Returns true at once if
	 * already on that SSID, otherwise true only when the poll confirms it within about 20 seconds.
	 */
	protected boolean connectWifi(String ssid){

		WifiConfiguration wfc = new WifiConfiguration();
		int networkId = -1;
		int retry = 40;
		int ssid_retry = 3;
		boolean isConfigured = false;
		// Android stores SSIDs wrapped in double quotes, so the lookup below compares against the
		// quoted form.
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
		
		WifiManager wfMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wfMgr.getConnectionInfo();
		// Skips all configuration when the current connection already has this SSID, after
		// stripping quotes.
		if(info.getSSID() == null){
			if(ssid.equals(info.getSSID()))
				return true;
		}else{
			if(ssid.equals(info.getSSID().replaceAll("\"", "")))
				return true;
		}
		// Reuses the saved network id for this SSID if one exists; otherwise the network is added
		// and saved, which yields a new id.
		List<WifiConfiguration> configList =  wfMgr.getConfiguredNetworks();
		for(WifiConfiguration wifiConfig : configList)
		{
			if(wifiConfig.SSID != null)
			{
				if(wifiConfig.SSID.equals(wfc.SSID))
				{
					networkId = wifiConfig.networkId;
					isConfigured = true;
					break;
				}
			}
		}
		if (!isConfigured)
		{
			networkId = wfMgr.addNetwork(wfc);
			wfMgr.saveConfiguration();
		}

		// Passing true disables other configured networks so the device switches to this one.
		wfMgr.enableNetwork(networkId, true);
		
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (connMgr == null)
			return false;

		// Poll until the target SSID has been seen as the active Wi-Fi network several times in a row
		do
		{			
			// A poll counts only when the active network is Wi-Fi, connected or connecting, and
			// reports the target SSID.
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

			if ( networkInfo != null && networkInfo.isAvailable() )
			{
				if ( networkInfo.getType() == ConnectivityManager.TYPE_WIFI )
				{
					if ( networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTING )
					{					
						info = wfMgr.getConnectionInfo();
						if(info.getSSID() != null){
							if(ssid.equals(info.getSSID().replaceAll("\"", "")))
							{
								// ssid_retry starts at 3, so the loop breaks on the 4th
								// consecutive matching poll; a poll reporting another SSID resets
								// it to 3.
								ssid_retry--;
								if ( ssid_retry < 0 )
									break;
							}
							else
							{
								ssid_retry = 3;
							}
						}
					}
				}
			}
 
			try
			{
				// 40 polls at 500 ms give at most about 20 seconds.
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}			
		} while ( --retry > 0 );
		
		// A break leaves retry at 1 or more, while exhausting the loop ends at 0, so retry
		// separates success from timeout.
		if ( retry > 0 )
			return true;
		else
			return false;
	}
	
	/**
	 * Returning from the playback list: restarts the idle tick and hides the overlay again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		move_page = false;
		mAlive = true;
	    mTimerHandler.sendEmptyMessage(0);
	    homeButton.setVisibility(android.view.View.GONE);
		captureButton.setVisibility(android.view.View.GONE);
		searchButton.setVisibility(android.view.View.GONE);
		channelButton.setVisibility(android.view.View.GONE);
		disconnect_count = 0;
	}
	
	/**
	 * Finishes when the app asked all activities to close or auto-disconnect fired elsewhere;
	 * otherwise every resume after the first shows the loading dialog until a new frame arrives.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		disconnect_count = 0;
		if(dataManager.get_InitailizeActivity()){
			finish();
		} else{
			if(dataManager.get_auto_disconnect()){
				finish();
			} else{
				if(oncreate){
					oncreate = false;
				} else{
					initLoding();
					dataManager.getViewThread().setProgressbar();
				}
			}
		}
	}
	
	/**
	 * Dismisses dialogs, stops the view thread, releases the wake lock and drops the saved frame
	 * and draw list so the next session starts empty.
	 */
	@Override
	protected void onDestroy() {
		if( connectDialog != null && connectDialog.isShowing() ){
			connectDialog.dismiss();
		}
		if(loadingDialog != null)
			loadingDialog.dismiss();
		if(dataManager.getViewThread() != null){
			dataManager.getViewThread().stopThread();
			
		}
		if( wl != null && wl.isHeld() ) wl.release();
		dataManager.setBeforeImage(null);
		dataManager.getDrawImages().clear();
		
		super.onDestroy();
		
	    if(connectDialog != null)
			connectDialog.dismiss();

	}
	
	/**
	 * Leaving the screen for anything but the playback list finishes the activity, and finish()
	 * closes the sockets.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(!move_page){
			finish();
		}
	}
	
	/**
	 * Stops mTimerHandler from rescheduling while not visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		mAlive = false;
		if( connectDialog != null )
			connectDialog.dismiss();
	}
	
	/**
	 * Every handler resets disconnect_count, so any interaction restarts the five-minute idle
	 * count.
	 */
	private void setListner(){
		// Returns false so the touch still reaches the click listener below.
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				disconnect_count = 0;
				return false;
			}
		});
		// Shows the overlay buttons for about six ticks: the countdown goes 5 to -1 before
		// mTimerHandler hides them.
		surfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disconnect_count = 0;
				homeButton.setVisibility(android.view.View.VISIBLE);
				captureButton.setVisibility(android.view.View.VISIBLE);
				searchButton.setVisibility(android.view.View.VISIBLE);
				channelButton.setVisibility(android.view.View.VISIBLE);
				TimeBar_visible_time = 5;
				TimeBar_visible = true;
			}
		});
		
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disconnect_count = 0;
				finish();
			}
		});
		// Saves the view thread's last frame as a JPEG named from its time; a missing frame or
		// timestamp 0 means nothing has played yet.
		captureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disconnect_count = 0;
				if(dataManager.getViewThread().getBeforeImage() == null || dataManager.getViewThread().getBeforeImage().getTimeStamp() == 0){
					Toast.makeText(context, R.string.Message_Image_No_Play_Image, Toast.LENGTH_LONG).show();
				} else{
					Bitmap saveImage = dataManager.getViewThread().getBeforeImage().getImage();
					String timeStamp = dataManager.getViewThread().getBeforeTime();
					saveImage(saveImage, "Screen Shot "  + timeStamp);
				}
			}
		});
		// Both branches stop live video, switch the manager socket to playback mode, drop buffered
		// frames and choose the list type before opening PlayBackListActivity.
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set first so the onPause caused by the new activity does not finish this one.
				move_page = true;
				// When compVersion(1, 0, 9) holds and getEventFolder() is 0, the normal list opens
				// directly; otherwise the user chooses normal or event recordings.
				if(dataManager.compVersion(1, 0, 9) && dataManager.getEventFolder() == 0){
					disconnect_count = 0;
					dataManager.getStreamSocket().stop_realtimevideo();
					dataManager.getManagerSocket().set_is_playback(1);
					dataManager.setBeforeImage(null);
					dataManager.getStreamSocket().clearrecvframe();
					dataManager.getManagerSocket().setGetListEvent("normal");
					startActivity(new Intent(context, PlayBackListActivity.class));
				} else{
					alertdia = new AlertDialog.Builder(context).setTitle(getText(R.string.Search_Title))
					.setMessage(getText(R.string.Search_Msg))
					.setCancelable(true)
					.setPositiveButton(getText(R.string.Search_Normal), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							disconnect_count = 0;
							dataManager.getStreamSocket().stop_realtimevideo();
							dataManager.getManagerSocket().set_is_playback(1);
							dataManager.setBeforeImage(null);
							dataManager.getStreamSocket().clearrecvframe();
							dataManager.getManagerSocket().setGetListEvent("normal");
							startActivity(new Intent(context, PlayBackListActivity.class));
						}
					})
					.setNegativeButton(getText(R.string.Search_Event), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							disconnect_count = 0;
							dataManager.getStreamSocket().stop_realtimevideo();
							dataManager.getManagerSocket().set_is_playback(1);
							dataManager.setBeforeImage(null);
							dataManager.getStreamSocket().clearrecvframe();
							dataManager.getManagerSocket().setGetListEvent("event");
							startActivity(new Intent(context, PlayBackListActivity.class));
						}
					})
					.show();
				}
			}
		});
		// Switches between channel 0 and 1: shows the loading dialog, swaps the icon, clears drawn
		// frames and no-video flags, then asks the stream socket for the new channel.
		channelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				disconnect_count = 0;
				initLoding();
				dataManager.getViewThread().setProgressbar();
				if(playChannelFlag == 0){
					playChannelFlag = 1;
					channelButton.setBackgroundResource(R.drawable.live_front_cam);
				} else {
					playChannelFlag = 0;
					channelButton.setBackgroundResource(R.drawable.live_back_cam);
				}
				dataManager.getViewThread().setChannelChanged(true);
				dataManager.getDrawImages().clear();
				
				clearNoVideoDatas();

				dataManager.setPlayChannel(playChannelFlag);
				if(dataManager.getStreamSocket().changeChannel(playChannelFlag) < 0)
					Log.e(CLASS_NAME, "Manager Socket ERROR");
			}
		});
	}
	
	/**
	 * Writes image as JPEG at quality 100 under external storage DCIM/RunzView, creating both
	 * folders if needed; failures are logged and nothing is saved.
	 */
	private void saveImage(Bitmap image, String name){
		FileOutputStream fileStream = null;
		// Colons in the time text are replaced by dots for the file name.
		String filePathName = name.replace(':', '.');
		if(Environment.MEDIA_UNMOUNTED.equals(Environment.getExternalStorageState())){
			Toast.makeText(context, R.string.ImageSave_Error_No_SDCARD, Toast.LENGTH_LONG).show();
		} else{
			String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			filePath += "/DCIM";
			File Dcim = new File(filePath);
			if(!Dcim.exists()){
				if(!Dcim.mkdir()){
					Log.e(CLASS_NAME, "Can't make DCIM dir");
					return;
				}
			}
			filePath += "/RunzView";

			File RunzView = new File(filePath);
			if(!RunzView.exists()){
				if(!RunzView.mkdir()){
					Log.e(CLASS_NAME, "Can't make DCIM/RunzView");
					return;
				}
			}
					
			filePathName = filePath+"/"+filePathName;
			int count = 0;
			File file = new File(filePathName+".jpg");
			// On a name clash, digits are appended cumulatively: "Shot" exists, try "Shot0", then
			// "Shot01", then "Shot012", and so on.
			while (file.exists()) {
				filePathName += String.valueOf(count);
				count++;
				file = new File(filePathName+".jpg");
			}
			
			try {
				if(!file.createNewFile()){
					Log.e(CLASS_NAME,"Can't make new file!!");
					return;
				}
				fileStream = new FileOutputStream(file);
				// The saved toast appears only when compress reports success; the stream is closed
				// in finally either way.
				if(image.compress(Bitmap.CompressFormat.JPEG, 100, fileStream))
					Toast.makeText(context, R.string.Message_Image_Saved, Toast.LENGTH_LONG).show();

			} catch (Exception e) {
				Log.e(CLASS_NAME,"11 "+e.getMessage());
			} finally {
				try {
				if(fileStream != null)
					fileStream.close();
				} catch (Exception e) {
					Log.e(CLASS_NAME,"12 "+e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Shows the non-cancellable connecting dialog and creates connectionHandler, which runs on the
	 * UI thread and turns the connect thread's codes into dialog text, toasts, finish() or
	 * playback start.
	 */
	private void initPlayer(){
		connectDialog = new ProgressDialog(context);
	    connectDialog.setMessage(getText(R.string.Connection_Detail_Do_Connecting));
	    connectDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){ 
			public void onCancel(DialogInterface dialog) {
			}});
	    connectDialog.setCancelable(false);					        
		connectDialog.show();
		
		connectionHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
							
				switch(msg.arg1){
				case CONNECTION_RESULT_CONNECTED:
					connectDialog.setMessage(getText(R.string.Connection_Detail_Connected));					
					break;
				case CONNECTION_RESULT_GET_CAMERA_INFO:
					// Caches the channel status table once the sockets are connected.
					cameraInfos = dataManager.getStreamSocket().getDVRPC().getCh_stat();
			        connectDialog.setMessage(getText(R.string.Connection_Detail_Get_Camera_Infos));
					break;
				// Password rejected (manager result -2): hides the dialog, explains and closes.
				case CONNECTION_RESULT_PASS_FAIL:
					if(connectDialog != null) {
						try {
							connectDialog.hide();
						} catch(IllegalArgumentException ex) {
							// Do nothing.
						}
					}	
					Toast.makeText(context, getText(R.string.Add_Model_PassIncorrect), Toast.LENGTH_LONG).show();
					finish();
					break;
				case CONNECTION_RESULT_MULTI_ACCESS:
					if(connectDialog != null) {
						try {
							connectDialog.hide();
						} catch(IllegalArgumentException ex) {
							// Do nothing.
						}
					}	
					Toast.makeText(context, getText(R.string.Multi_Access), Toast.LENGTH_LONG).show();
					finish();
					break;
				case CONNECTION_RESULT_FAIL :
					// arg2 packs the manager socket result (x -100) and the stream socket result (x -1)
					int ChResultFailManager = (msg.arg2 / -100);
					int ChResultFailStream = (ChResultFailManager + msg.arg2) * -1;
					
					if(connectDialog != null) {
						try {
							connectDialog.hide();
						} catch(IllegalArgumentException ex) {
							// Do nothing.
						}
					}
					if(ChResultFailManager == -4 || ChResultFailStream == -4 ) {
						Toast.makeText(context, getText(R.string.Connection_Detail_Fail_Login), Toast.LENGTH_LONG).show();
					} else{
						Toast.makeText(context, getText(R.string.Connection_Detail_Fail), Toast.LENGTH_LONG).show();
					}
					finish();
					break;
					
				case CONNECTION_AP_NOT_FOUND:
					if(connectDialog != null) {
						try {
							connectDialog.hide();
						} catch(IllegalArgumentException ex) {
							// Do nothing.
						}
					}
					Toast.makeText(context, R.string.Ap_NotFound,   Toast.LENGTH_LONG).show();
					finish();
					break;
				// Connection complete: refreshes the channel toggle, selects single-camera mode,
				// starts channel 0 with its no-video timeout and shows the loading dialog until
				// the first frame.
				case CONNECTION_RESULT_DO_PLAY :
					if(dataManager.get_rear_camera() == 0){
						channelButton.setEnabled(false);
						channelButton.setBackgroundResource(R.drawable.live_back_cam_s);
					} else{
						channelButton.setEnabled(true);
						channelButton.setBackgroundResource(R.drawable.live_back_cam);
					}
					dataManager.setMultiCamera(false);
					changeChannel(0, false);
					initLoding();
					break;
					
				// Only hides the dialog; play state is untouched.
				case CONNECTION_RESULT_READY:
					if(connectDialog != null) {
						try {
							connectDialog.hide();
						} catch(IllegalArgumentException ex) {
							// Do nothing.
						}
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * Replaces any loading dialog with a new cancellable one and recreates loadingHandler, so
	 * LOADING_END closes whichever dialog is current.
	 */
	private void initLoding(){
		if(loadingDialog != null)
			loadingDialog.dismiss();
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage(getText(R.string.Loading_Data));
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){ 
			public void onCancel(DialogInterface dialog) {
			}});
		
		loadingDialog.setCancelable(true);					        
		loadingDialog.show();
		loadingHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
							
				switch(msg.arg1){
				case LOADING_END:
					loadingDialog.cancel();
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Creates both sockets from the shared DVRPC on the calling thread, then connects them on a
	 * new thread; the result arrives only through connectionHandler, and the return value is
	 * always true.
	 */
	private boolean connect(){
		Protocol.DVRPC thisDVRPC = dataManager.getDvrPC();

		dataManager.setManagerSocket(new ManagerSocket(thisDVRPC));
		dataManager.setStreamSocket(new StreamSocket(thisDVRPC));
		
		new Thread() {
			public void run() {
				try
				{			
					int 	index = dataManager.getSelectBB();
					ArrayAdapters.BBListInfo 	bblist = dataManager.getBbLists().get(index);
					
					// Without the recorder's access point nothing else is tried.
					if ( !connectWifi(bblist.bbSSID) ) 
					{
						Message msg = connectionHandler.obtainMessage();				
						msg.arg1 = CONNECTION_AP_NOT_FOUND;
						connectionHandler.sendMessage(msg);
				    	return;
					}
					
					dataManager.getStreamSocket();
					int ManagerResult = dataManager.getManagerSocket().connect();
				
					// The stream socket is connected only after the manager socket returns 0.
					if(ManagerResult == 0)
					{
						int StreamResult = dataManager.getStreamSocket().connect();

						if(ManagerResult == 0 && StreamResult == 0)
						{
							Message msg = connectionHandler.obtainMessage();
							msg.arg1 = CONNECTION_RESULT_CONNECTED;
							connectionHandler.sendMessage(msg);

							// The 500 ms pause leaves the "connected" text on screen before camera
							// info is read.
							sleep(500);
							msg = connectionHandler.obtainMessage();
							msg.arg1 = CONNECTION_RESULT_GET_CAMERA_INFO;
							connectionHandler.sendMessage(msg);
							
							if(connectDialog != null) {
								try {
									connectDialog.cancel();
								} catch(IllegalArgumentException ex) {
									// Do nothing.
								}
							}
							msg = connectionHandler.obtainMessage();
					        msg.arg1 = CONNECTION_RESULT_DO_PLAY;
							connectionHandler.sendMessage(msg);					
						}
						else
						{
							Message msg = connectionHandler.obtainMessage();
							// -2 maps to the password message and -30 to the multi-access message;
							// other results go through the packed arg2 decode.
							if(ManagerResult == -2)
								msg.arg1 = CONNECTION_RESULT_PASS_FAIL;
							else if(ManagerResult == -30)
								msg.arg1 = CONNECTION_RESULT_MULTI_ACCESS;
							else
								msg.arg1 = CONNECTION_RESULT_FAIL;
							// Packs both results into arg2 as manager times -100 plus stream times
							// -1.
							msg.arg2 = (ManagerResult * -100);
							msg.arg2 += StreamResult * -1;

							connectionHandler.sendMessage(msg);
						}
					}
					else
					{
						Message msg = connectionHandler.obtainMessage();
						if(ManagerResult == -2)
							msg.arg1 = CONNECTION_RESULT_PASS_FAIL;
						else if(ManagerResult == -30)
							msg.arg1 = CONNECTION_RESULT_MULTI_ACCESS;
						else
							msg.arg1 = CONNECTION_RESULT_FAIL;
						// The stream socket was not tried here, so its part is packed as 1.
						msg.arg2 = (ManagerResult * -100);
						msg.arg2 += -1;

						connectionHandler.sendMessage(msg);
					}
				}catch(Exception e)
				{					
					// Any exception ends as a generic failure with arg2 left at 0.
					Message msg = connectionHandler.obtainMessage();
					msg.arg1 = CONNECTION_RESULT_FAIL;
					connectionHandler.sendMessage(msg);
					Log.e(CLASS_NAME, String.valueOf(e.getMessage()));
				}	
			}
		}.start();			
		return true;
	}
	
	/**
	 * Every exit path, including failures, home, auto-disconnect and onPause, goes through here,
	 * so both sockets are disconnected and received frames dropped before the activity closes.
	 */
	@Override
	public void finish() {
		if(dataManager.getManagerSocket()!=null) dataManager.getManagerSocket().disconnection();
		if(dataManager.getStreamSocket()!=null) dataManager.getStreamSocket().disconnection();
		dataManager.getStreamSocket().clearrecvframe();
		super.finish();
	}
	
	
   /**
    * Runs once a second on the UI thread while mAlive is true: counts down overlay visibility and
    * idle time.
    */
   Handler mTimerHandler = new Handler()
   {
        public void handleMessage(Message msg)
        {
        	// The countdown is decremented before the check, so a start of 5 hides the buttons on
        	// the sixth tick.
        	if ( TimeBar_visible )
    		{
    			TimeBar_visible_time--;
    			if ( TimeBar_visible_time < 0 )
    			{
    				TimeBar_visible = false;
    				homeButton.setVisibility(android.view.View.GONE);
    				captureButton.setVisibility(android.view.View.GONE);
    				searchButton.setVisibility(android.view.View.GONE);
    				channelButton.setVisibility(android.view.View.GONE);
    			}
    		}
        	// Counted even when mAlive is false; onRestart resets it.
        	disconnect_count++;
 
            if ( mAlive )
            {
            	// More than 300 one-second ticks without interaction, about five minutes, shows
            	// the auto-disconnect toast and finishes.
            	if(disconnect_count > 300){
					Toast.makeText(context,R.string.Auto_Disconnect, Toast.LENGTH_LONG).show();
            		finish();
            	} else{
            		mTimerHandler.sendEmptyMessageDelayed(0, 1000);
            	}
            }
        }
   };
   
   /**
    * Resets the single-view flag and all four multi-view no-video flags.
    */
   private void clearNoVideoDatas(){
	   dataManager.setNoVideo(false);
	   dataManager.setNoVideoCh1(false);
	   dataManager.setNoVideoCh2(false);
	   dataManager.setNoVideoCh3(false);
	   dataManager.setNoVideoCh4(false);
   }

   /**
    * Finishes with the failure toast when the status entry for the current play channel is null.
    */
   private void setUISingleChannel(){
	   Protocol.CH_STAT thisChStat = cameraInfos[dataManager.getPlayChannel()];
	   if ( thisChStat == null )
	   {
		   Toast.makeText(this, R.string.Connection_Detail_Fail, Toast.LENGTH_LONG).show();
		   finish();
	   }     
   }
   
   /**
    * One-shot task that, on expiry, marks a camera as having no video: it adds the no-video image
    * to the draw list at cameraChannel and sets the matching flag. camera is 0 for single view or
    * a slot number 1 to 4 in multi view.
    */
   private final class TimeoutTimerTask extends TimerTask {
	   private int cameraChannel = 0;
	   private Timer timer;
	   private int camera;
	   public TimeoutTimerTask(int cameraChannel, Timer timer, int camera){
		   this.cameraChannel = cameraChannel;
		   this.timer = timer;
		   this.camera = camera;
	   }
	   

	@Override
	public void run() {
		// Runs on the Timer thread, not the UI thread.
		Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.novideo);
		dataManager.getDrawImages().add(new DataManagerStructure.DrawImageInfo(image, 0, cameraChannel, 0));
		if(!dataManager.isMultiCamera()){
			dataManager.setNoVideo(true);
		} else{
			// Slot 4 gives 4 % 4 = 0, so case 0 sets the channel 4 flag; slots 1 to 3 map to their
			// own flags.
			switch(camera%4){
			case 0:
				dataManager.setNoVideoCh4(true);
				break;
			case 1:
				dataManager.setNoVideoCh1(true);
				break;
			case 2:
				dataManager.setNoVideoCh2(true);
				break;
			case 3:
				dataManager.setNoVideoCh3(true);
				break;
			}
		}
		// Cancels the owning Timer so its thread ends after this single run.
		timer.cancel();
		timer = null;
	}
	   
   }
   
   /**
    * Starts a channel with the normal 5-second no-video timeout.
    */
   private void changeChannel(int startChannel, boolean multi){
	   changeChannel(startChannel, multi, false);
   }
   
   /**
    * Switches to one channel or four consecutive channels starting at startChannel, restarts the
    * no-video timeouts and registers each with dataManager; noVideo shortens the single-channel
    * timeout to 500 ms.
    */
   private void changeChannel(int startChannel, boolean multi, boolean noVideo){
	   // Cancels any pending timeout first so a stale no-video image cannot appear over the new
	   // channel.
	   if(timer != null){
		   timer.cancel();
		   timer = null;
	   }
	   if(ch1Timer != null){
		   ch1Timer.cancel();
		   ch1Timer = null;
	   }
	   if(ch2Timer != null){
		   ch2Timer.cancel();
		   ch2Timer = null;
	   }
	   if(ch3Timer != null){
		   ch3Timer.cancel();
		   ch3Timer = null;
	   }
	   if(ch4Timer != null){
		   ch4Timer.cancel();
		   ch4Timer = null;
	   }
	   
	   // The view thread is told the channel changed and the draw list is emptied before new
	   // frames arrive.
	   dataManager.setMultiCamera(multi);
	   dataManager.getViewThread().setChannelChanged(true);
	   dataManager.getDrawImages().clear();
	   
	   // Single mode stores startChannel as the play channel and requests it from the stream
	   // socket.
	   if(!multi){
		   naviChannel = startChannel;
		   
		   clearNoVideoDatas();

		   playChannelFlag = startChannel;
		   dataManager.setPlayChannel(startChannel);
		   if(dataManager.getStreamSocket().changeChannel(startChannel) < 0)
			   Log.e(CLASS_NAME, "Manager Socket ERROR");
		   
		   if(!noVideo){
			   timer = new Timer();
			   timer.schedule(new TimeoutTimerTask(startChannel, timer, 0), 5000);
			   dataManager.setCheckCameraTimeout_ch1(new DataManagerStructure.TimeoutTimer(timer, startChannel));
		   } else{
			   timer = new Timer();
			   timer.schedule(new TimeoutTimerTask(startChannel, timer, 0), 500);
			   dataManager.setCheckCameraTimeout_ch1(new DataManagerStructure.TimeoutTimer(timer, startChannel));
		   }
	   } else{
		   // One bit per requested channel: start 0 gives 1+2+4+8 = 15 and start 4 gives
		   // 16+32+64+128 = 240; this mask becomes the play channel.
		   int flags = 0;
		   flags += 1<<startChannel;
		   flags += 1<<(startChannel+1);
		   flags += 1<<(startChannel+2);
		   flags += 1<<(startChannel+3);
		   surfaceView.clearMultiBeforeCameras();
		   dataManager.setPlayChannel(flags);
		   dataManager.getStreamSocket().changeChannelFlags(flags);
		   // Slot k gets a timer only if startChannel + k is within the recorder's maximum input
		   // count; with a maximum of 2 and start 0, only slots 1 and 2 are watched.
		   int maxChannel = dataManager.getStreamSocket().getDVRPC().getHwspec().getMaxCameraInput();
		   if((startChannel+1) <= maxChannel){
			   ch1Timer = new Timer();
			   // A slot already flagged as no-video times out after 1 s instead of 5 s.
			   ch1Timer.schedule(new TimeoutTimerTask(startChannel, ch1Timer, 1), (dataManager.isNoVideoCh1())?1000:5000);
			   dataManager.setCheckCameraTimeout_ch1(new DataManagerStructure.TimeoutTimer(ch1Timer, startChannel));
		   }
		   
		   if((startChannel+2) <= maxChannel){
			   ch2Timer = new Timer();
			   ch2Timer.schedule(new TimeoutTimerTask(startChannel+1, ch2Timer, 2), (dataManager.isNoVideoCh2())?1000:5000);
			   dataManager.setCheckCameraTimeout_ch2(new DataManagerStructure.TimeoutTimer(ch2Timer, startChannel+1));   
		   }
		   
		   if((startChannel+3) <= maxChannel){
			   ch3Timer = new Timer();
			   ch3Timer.schedule(new TimeoutTimerTask(startChannel+2, ch3Timer, 3), (dataManager.isNoVideoCh3())?1000:5000);
			   dataManager.setCheckCameraTimeout_ch3(new DataManagerStructure.TimeoutTimer(ch3Timer, startChannel+2));
		   }
		   
		   if((startChannel+4) <= maxChannel){
			   ch4Timer = new Timer();
			   ch4Timer.schedule(new TimeoutTimerTask(startChannel+3, ch4Timer, 4), (dataManager.isNoVideoCh4())?1000:5000);
			   dataManager.setCheckCameraTimeout_ch4(new DataManagerStructure.TimeoutTimer(ch4Timer, startChannel+3));
		   }
	   }
   }
}
