/*
 * Shows a five-tab settings screen for a DVR device, loads the device's current settings over
 * Wi-Fi and a socket, and sends edited settings back. onCreate binds and labels the widgets and
 * builds the spinners through setDisplay. It then creates the progress dialog and message handler
 * in initsetup, and connect starts a worker thread that joins the device's access point through
 * connectWifi, opens a ManagerSocket and fetches a Protocol.BBSETUP. The worker posts integer
 * codes to setupHandler, which fills the widgets through setSetting on the UI thread. The worker
 * then keeps the link alive until the volatile change_setup flag is raised by Save, Cancel, back
 * or onDestroy, and sends getSetting's result only if cancel is still false. The finish override
 * closes the socket held in DataManager.
 */
package com.ixderia.bsmartview;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixderia.bsmartview.network.ManagerSocket;
import com.ixderia.bsmartview.network.Protocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * TabActivity that hosts the settings tabs. Its state is split between widgets touched on the UI
 * thread and two volatile flags that the connect worker thread polls.
 */
public class SetupActivity extends TabActivity{
	TabHost mTab;

	/**
	 * Codes carried in Message.arg1 from the worker to setupHandler. SETUP_FINISH means settings
	 * were fetched and SETUP_REBOOT means a save succeeded.
	 */
	private final int SETUP_FINISH = 6;
	private final int SETUP_REBOOT = 7;
	private final String CLASS_NAME = "SetupActivity.class";
	
	/**
	 * Further arg1 codes for the same handler. It switches on CONNECTION_AP_NOTFOUND and
	 * CONNECTION_RESULT_FAIL, and any other value reaches its default branch, which does nothing.
	 */
	private final int CONNECTION_RESULT_CONNECTED = 1;
	private final int CONNECTION_RESULT_GET_CAMERA_INFO = 2;
	private final int CONNECTION_RESULT_READY = 3;
	private final int CONNECTION_RESULT_DO_PLAY = 4;
	private final int CONNECTION_AP_NOTFOUND = 5;
	private final int CONNECTION_RESULT_FAIL = 99;
	
	
	
	/**
	 * Set true by Cancel, back and onDestroy, and false by Save. Once the keep-alive loop in
	 * connect ends, the worker sends settings only while this is false, so a cancelled screen
	 * never writes to the device.
	 */
	private volatile boolean cancel;
	
	
	/**
	 * Shared holder. The worker reads the selected list entry from it and stores the DVRPC, the
	 * ManagerSocket and the fetched setup in it.
	 */
	private DataManager dataManager = DataManager.getInstance();
	private Context context;

	private TextView resolution_s;
	private TextView resolution1_s;
	private TextView resolution2_s;
	private TextView contents1_s;
	private TextView contents2_s;
	
	private TextView camera_s;
	private TextView camera_normal_s;
	private TextView camera_event_s;
	private TextView camera_bright_s;
	
	private TextView system2_stz_s;
	private TextView system2_audio_s;
	private TextView system2_recycle_s;
	private TextView system2_speaker_s;
	private CheckBox system2_summertime;
	private CheckBox system2_auto_reboot_s;
	
	private ToggleButton system2_audio_rec;
	private ToggleButton system2_recycle;
	private ToggleButton system2_speaker;
	
	private TextView event1_event_s;
	private TextView event1_impact_s;
	private TextView event1_parking_s;
	
	private CheckBox event1_emergency;
	private CheckBox event1_impact;
	private CheckBox event1_parking;
	private CheckBox event1_motion;
	
	private CheckBox event2_timeset;
	
	private TextView event1_postalarm_s;
	
	private TextView event1_eventratio_s;
	
	private SeekBar event1_eventratio;
	private TextView event1_eventratio_value;
	
	private Button save_default;
	private Button save_save;
	private Button save_cancel;
	
	private TextView save_carinfo_s;
	private TextView save_driverinfo_s;
	private TextView save_serial_s;
	
	private EditText save_carinfo;
	private EditText save_driverinfo;
	private EditText save_serial;
	
	/**
	 * Edits the auto-reboot time, which travels to and from the device as an "HH:MM" string.
	 */
	private TimePicker auto_reboot;
	
	/**
	 * Together with set_time, edits the user time, which travels as "yyyy-MM-dd HH:mm" whenever
	 * event2_timeset is checked.
	 */
	private DatePicker set_date;
	private TimePicker set_time;
	
	private Spinner setup_resolution1;
	private Spinner setup_resolution2;
	private LinearLayout setup_resolution_group;
	private ArrayAdapter<CharSequence> resolutionspin1;
	private ArrayAdapter<CharSequence> resolutionspin2;
	
	private Spinner camera_normal1;
	private Spinner camera_normal2;
	private Spinner camera_event1;
	private Spinner camera_event2;
	
	private LinearLayout hide_spinner1;
	private LinearLayout hide_spinner2;
	private LinearLayout hide_spinner3;
	
	private ArrayAdapter<CharSequence> normalspin1;
	private ArrayAdapter<CharSequence> normalspin2;
	private ArrayAdapter<CharSequence> eventspin1;
	private ArrayAdapter<CharSequence> eventspin2;
	
	private Spinner camera_bright1;
	private Spinner camera_bright2;
	private ArrayAdapter<CharSequence> brightspin1;
	private ArrayAdapter<CharSequence> brightspin2;
	
	private Spinner stz;
	private ArrayAdapter<CharSequence> stzspin;
	
	private Spinner impact;
	private Spinner parking;
	private Spinner postalarm;
	
	private ArrayAdapter<CharSequence> impactspin;
	private ArrayAdapter<CharSequence> parkingspin;
	private ArrayAdapter<CharSequence> postalarmspin;
	
	/**
	 * Channel count, computed in setDisplay as the rear-camera value plus one. setDisplay,
	 * setSetting and getSetting compare it with 1 and 2 to decide whether second-channel spinners
	 * exist and are read.
	 */
	private int max_ch = 1;
	/**
	 * Ends the worker's keep-alive loop once true. It is volatile because the UI thread writes it
	 * and the worker reads it. onCreate resets it before connect starts.
	 */
	private volatile boolean change_setup;
	
	private ProgressDialog setupDialog;
	
	/**
	 * Written by the worker before it posts SETUP_FINISH and read by the handler, so the handler
	 * sees the fetched settings.
	 */
	private Protocol.BBSETUP mbsetup;
	
	/**
	 * Must exist before connect's thread runs, because every outcome of that thread is posted
	 * through it.
	 */
	private Handler setupHandler;
	
	//연결에 필요한 정보
	private String ConnectionType;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content is inflated into the window, or the title-bar request takes
		// no effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		
		// Kept for the progress dialog, toasts and Wi-Fi service lookup, which run inside
		// listeners and threads where this would point elsewhere.
		context				=	this;
		
		TabHost mTab = getTabHost();

		// Inflates the whole settings layout into the tab content area with attachToRoot true, so
		// each tab's setContent id below can find its child view.
		LayoutInflater.from(context).inflate(R.layout.setupactivity, mTab.getTabContentView(), true);
		
		// Tabs appear in this order: two system pages, two event pages, then the save page.
		mTab.addTab(mTab.newTabSpec("tag")
				.setIndicator(getText(R.string.Setup_System1), getResources().getDrawable(R.drawable.setup_system))
				.setContent(R.id.setup_system1));
		mTab.addTab(mTab.newTabSpec("tag")
				.setIndicator(getText(R.string.Setup_System2), getResources().getDrawable(R.drawable.setup_system))
				.setContent(R.id.setup_system2));
		mTab.addTab(mTab.newTabSpec("tag")
				.setIndicator(getText(R.string.Setup_Event1), getResources().getDrawable(R.drawable.setup_event))
				.setContent(R.id.setup_event1));
		mTab.addTab(mTab.newTabSpec("tag")
				.setIndicator(getText(R.string.Setup_Event2), getResources().getDrawable(R.drawable.setup_event))
				.setContent(R.id.setup_event2));
		mTab.addTab(mTab.newTabSpec("tag")
				.setIndicator(getText(R.string.Setup_Save), getResources().getDrawable(R.drawable.setup_save))
				.setContent(R.id.setup_save));
        
        
        
        
        
        // Cleared so that a fresh screen can save unless the user cancels.
        cancel = false;
		
        
        
        // These lookups work only after the inflate above has attached the layout. Each view id
        // belongs to one of the five tab pages.
        resolution_s 			= (TextView) findViewById(R.id.setup_resolution_s);
        resolution1_s 			= (TextView) findViewById(R.id.setup_resolution1_s);
        resolution2_s 			= (TextView) findViewById(R.id.setup_resolution2_s);
        contents1_s 			= (TextView) findViewById(R.id.setup_camera_contents1);
        contents2_s 			= (TextView) findViewById(R.id.setup_camera_contents2);
        resolution_s 			= (TextView) findViewById(R.id.setup_resolution_s);
        camera_s 				= (TextView) findViewById(R.id.setup_camera_s);
        camera_normal_s			= (TextView) findViewById(R.id.setup_camera_normal_s);
        camera_event_s			= (TextView) findViewById(R.id.setup_camera_event_s);
        camera_bright_s			= (TextView) findViewById(R.id.setup_camera_bright_s);
        system2_stz_s			= (TextView) findViewById(R.id.setup_system2_stz_s);
        system2_audio_s			= (TextView) findViewById(R.id.setup_system2_audiorec_s);
        system2_recycle_s		= (TextView) findViewById(R.id.setup_system2_recycle_s);
        system2_speaker_s		= (TextView) findViewById(R.id.setup_system2_speaker_s);
        system2_summertime		=  (CheckBox) findViewById(R.id.setup_system2_summertime);
        system2_auto_reboot_s	=  (CheckBox) findViewById(R.id.setup_system2_AutoReboot);
        system2_audio_rec		= (ToggleButton) findViewById(R.id.setup_system2_audiorec);
        system2_recycle			= (ToggleButton) findViewById(R.id.setup_system2_recycle);
        system2_speaker			= (ToggleButton) findViewById(R.id.setup_system2_speaker);
        event1_event_s			= (TextView) findViewById(R.id.setup_event1_event_s);
        event1_impact_s			= (TextView) findViewById(R.id.setup_event1_impact_s);
        event1_parking_s		= (TextView) findViewById(R.id.setup_event1_parking_s);
        event1_emergency		= (CheckBox) findViewById(R.id.setup_event1_emergency);
        event1_impact 			= (CheckBox) findViewById(R.id.setup_event1_impact);
        event1_parking			= (CheckBox) findViewById(R.id.setup_event1_parking);
        event1_motion 			= (CheckBox) findViewById(R.id.setup_event1_motion);
        event2_timeset 			= (CheckBox) findViewById(R.id.setup_event2_timeset);
        event1_postalarm_s 		= (TextView) findViewById(R.id.setup_event1_postalarm_s);
        event1_eventratio_s 	= (TextView) findViewById(R.id.setup_event1_eventratio_s);
        event1_eventratio 		= (SeekBar) findViewById(R.id.setup_event1_eventratio);
        event1_eventratio_value		= (TextView) findViewById(R.id.setup_event1_eventratio_value);
        save_default			= (Button) findViewById(R.id.setup_save_default);
        save_save				= (Button) findViewById(R.id.setup_save_save);
        save_cancel				= (Button) findViewById(R.id.setup_save_cancel);
        save_carinfo_s			= (TextView) findViewById(R.id.event2_carinfo_s);
        save_driverinfo_s		= (TextView) findViewById(R.id.event2_driverinfo_s);
        save_serial_s			= (TextView) findViewById(R.id.event2_serial_s);
        save_carinfo			= (EditText) findViewById(R.id.event2_carinfo);
        save_driverinfo			= (EditText) findViewById(R.id.event2_driverinfo);
        save_serial				= (EditText) findViewById(R.id.event2_serial);
        auto_reboot				= (TimePicker) findViewById(R.id.setup_system2_AutoReboot_time);
        set_date 				= (DatePicker) findViewById(R.id.setup_event2_datepicker);
        set_time 		 		= (TimePicker) findViewById(R.id.setup_event2_timepicker);
        
        // These containers hold the second-channel widgets and are hidden at the end of setDisplay
        // when only one channel exists.
        setup_resolution_group	= (LinearLayout) findViewById(R.id.setup_resolution_group2);
        hide_spinner1			= (LinearLayout) findViewById(R.id.hide_spinner1);
        hide_spinner2			= (LinearLayout) findViewById(R.id.hide_spinner2);
        hide_spinner3			= (LinearLayout) findViewById(R.id.hide_spinner3);
        
        
        // Labels are set in code from string resources, so their text follows the device locale.
        resolution_s.setText(R.string.Setup_Resolution);
		
		resolution1_s.setText(R.string.Setup_Resolution1);
		resolution2_s.setText(R.string.Setup_Resolution2);
		contents1_s.setText(R.string.Setup_Contents1);
		contents2_s.setText(R.string.Setup_Contents2);
		
		
		camera_s.setText(R.string.Setup_Camera);
		camera_normal_s.setText(R.string.Setup_Camera_Normal);
		camera_event_s.setText(R.string.Setup_Camera_Event);
		camera_bright_s.setText(R.string.Setup_Camera_Bright);
	

		system2_stz_s.setText(R.string.Setup_System2_Standard_Time_Zone);
		system2_audio_s.setText(R.string.Setup_System2_Audio_Record);
		system2_recycle_s.setText(R.string.Setup_System2_Recycle);
		system2_speaker_s.setText(R.string.Setup_System2_Speaker);
		system2_summertime.setText(R.string.Setup_System2_UseSummerTime);
		system2_auto_reboot_s.setText(R.string.Setup_System2_Auto_Reboot);

				
		event1_event_s.setText(R.string.Setup_Event1_Event);
		event1_impact_s.setText(R.string.Setup_Event1_ImpactSensitivity);
		event1_parking_s.setText(R.string.Setup_Event1_ParkingSensitivity);
		
		
		event1_emergency.setText(R.string.Setup_Event1_Emergency);
		event1_impact.setText(R.string.Setup_Event1_Impact);
		event1_parking.setText(R.string.Setup_Event1_Parking);
		event1_motion.setText(R.string.Setup_Event1_Motion);
	
		event2_timeset.setText(R.string.Setup_Event2_TimeSet);
		event1_postalarm_s.setText(R.string.Setup_Event1_PostAlarm);
		event1_eventratio_s.setText(R.string.Setup_Event1_EventRatio);
		
		save_default.setText(R.string.Setup_Save_Default);
		save_save.setText(R.string.Setup_Save_Save);
		save_cancel.setText(R.string.Setup_Save_Cancel);
		save_carinfo_s.setText(R.string.Setup_Save_CarInfo);
		save_driverinfo_s.setText(R.string.Setup_Save_DriverInfo);
		save_serial_s.setText(R.string.Setup_Save_Serial);
	
		
        // The serial label and the Default button start disabled. The Default button's listener is
        // empty.
        save_serial_s.setEnabled(false);
        save_default.setEnabled(false);//구현안됨 disable
        
        
        // Each toggle starts checked and keeps that state until setSetting overwrites it with the
        // device's value.
        system2_audio_rec.setChecked(true);
        
        system2_audio_rec.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
				if(system2_audio_rec.isChecked()){
					system2_audio_rec.setChecked(true);
				}else{
					system2_audio_rec.setChecked(false);
				}
        	}
        });
        system2_recycle.setChecked(true);
        system2_recycle.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
				if(system2_recycle.isChecked()){
					system2_recycle.setChecked(true);
				}else{
					system2_recycle.setChecked(false);
				}
        	}
        });
        system2_speaker.setChecked(true);
        system2_speaker.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
				if(system2_speaker.isChecked()){
					system2_speaker.setChecked(true);
				}else{
					system2_speaker.setChecked(false);
				}
        	}
        });
        
        
        // First build of the channel spinners, using the rear-camera value DataManager holds now.
        // The SETUP_FINISH handler calls setDisplay again after the device's setup arrives.
        setDisplay();
        
        
        
        
        // The selected position of this spinner is sent as the gmt index by getSetting. setSetting
        // restores it for device values 0 to 66 and selects position 9 otherwise.
        stzspin = ArrayAdapter.createFromResource(this,R.array.arStandard_time_zone,android.R.layout.simple_spinner_item);
        stzspin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stz = (Spinner) findViewById(R.id.setup_system2_stz);
        stz.setAdapter(stzspin); 
        stz.setOnItemSelectedListener(new OnItemSelectedListener(){
        	@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
        	{
        		// summer time can only be chosen for time zones outside this list
        		if(position == 0
        				||position == 1
        				||position == 2
        				||position == 6||position == 9||position == 12||position == 14||position == 18
        				||position == 23||position == 24||position == 26||position == 28
        				||position == 33
        				||position == 42||position == 43
        				||position == 44||position == 48
        				||position == 50||position == 52||position == 54
        				||position == 57||position == 59||position == 63||position == 64||position == 66
        				){
        			// Disabling only blocks user edits. A check state already loaded by setSetting
        			// is kept, and getSetting still reads it.
        			system2_summertime.setEnabled(false);
        		}else{
        			system2_summertime.setEnabled(true);
        		}
        	}
        	@Override
			public void onNothingSelected(AdapterView<?> parent) 
        	{
        		
        	}
        });
        
        
        
        // The selected position is sent directly as the g-sensor sensitivity. setSetting accepts
        // device values 0 to 2 and falls back to position 1.
        impactspin = ArrayAdapter.createFromResource(this,R.array.arImpact,android.R.layout.simple_spinner_item);
        impactspin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        impact = (Spinner) findViewById(R.id.setup_event1_impact_spinner);
        impact.setAdapter(impactspin);
        impact.setOnItemSelectedListener(new OnItemSelectedListener(){
        	@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
        	{
			}
        	@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});
        
        
        // The parking spinner reuses the arImpact list, so it offers the same positions as the
        // impact spinner and is mapped to and from the device the same way.
        parkingspin = ArrayAdapter.createFromResource(this,R.array.arImpact,android.R.layout.simple_spinner_item);
        parkingspin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        parking = (Spinner) findViewById(R.id.setup_event1_parking_spinner);
        parking.setAdapter(parkingspin);
        parking.setOnItemSelectedListener(new OnItemSelectedListener(){
        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
        	{
        		
        	}
        	@Override
        	public void onNothingSelected(AdapterView<?> parent) {
        	}});
        
        
        // A selected position p is saved as (p+1)*2, so position 0 sends 2 and position 14 sends
        // 30. setSetting inverts this mapping.
        postalarmspin = ArrayAdapter.createFromResource(this,R.array.arPostAlarm,android.R.layout.simple_spinner_item);
        postalarmspin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        postalarm = (Spinner) findViewById(R.id.setup_event1_postalarm);
        postalarm.setAdapter(postalarmspin);
        postalarm.setOnItemSelectedListener(new OnItemSelectedListener(){
        	@Override
        	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
        	{
        	}
        	@Override
        	public void onNothingSelected(AdapterView<?> parent) {
        	}});

        
        event1_eventratio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
        	@Override
        	public void onStopTrackingTouch(SeekBar seekBar) 
        	{
        	}
        	@Override
        	public void onStartTrackingTouch(SeekBar seekBar) 
        	{
        	}
        	@Override
        	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
        	{
        		// The shown value is ten times the bar position, matching getSetting, which sends
        		// progress*10. For example, progress 3 shows "30 ".
        		progress = progress*10;
        		event1_eventratio_value.setText(String.valueOf(progress)+" ");
        	}
        });

        
        save_default.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
        		
        	}
        });
        // Save only raises the flags. Within one 500 ms sleep the worker leaves its loop, calls
        // getSetting and posts SETUP_REBOOT or CONNECTION_RESULT_FAIL, and either outcome finishes
        // the screen.
        save_save.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
				change_setup = true;
				cancel = false;
        	}
        });
        // Raising change_setup with cancel set lets the worker leave its loop without sending
        // anything. finish also closes the socket.
        save_cancel.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
        		cancel = true;
        		change_setup = true;
        		finish();
        	}
        });
        
        // When compVersion(1,0,9) reports false, the summer-time, auto-reboot and time-zone
        // controls are disabled before any device data arrives.
        if(!dataManager.compVersion(1,0,9)){
        	system2_summertime.setEnabled(false);
            system2_auto_reboot_s.setEnabled(false);
            auto_reboot.setEnabled(false);
            system2_stz_s.setEnabled(false);
            stz.setEnabled(false);
        }
		// The order matters here. The flag is cleared first, initsetup then creates the handler
		// and dialog, and only then does connect start the thread that posts to that handler.
		change_setup = false;
		initsetup();
		connect();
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
	protected void onDestroy() 
	{ 			
		super.onDestroy(); 
		// Dismisses the progress dialog so it is not left attached to the window of the destroyed
		// activity.
		if(setupDialog != null){
			setupDialog.dismiss();
		}
		// Raising both flags lets a still-running worker leave its keep-alive loop without sending
		// settings.
		cancel = true;
		change_setup = true;
		// When isFinishing is true, the finish override has already closed the socket. This branch
		// covers destruction that did not go through finish.
		if(!isFinishing() && dataManager.getManagerSocket() != null)
			dataManager.getManagerSocket().disconnection();
	}
  
	@Override
	protected void onPause() 
	{ 
		super.onPause();	
	}

	@Override
	protected void onStop() 
	{
		super.onStop();	
		// Dismisses the dialog while the activity leaves the screen. The dialog is not cancelable
		// by the user.
		if(setupDialog != null){
			setupDialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back behaves like the Cancel button: it stops the worker without saving and closes the
		// socket through finish.
		cancel = true;
		change_setup = true;
		finish();
	}

	private void setDisplay()
	{
		// For example, a rear-camera value of 1 gives two channels and enables every
		// second-channel spinner below, and 0 gives one channel.
		max_ch = dataManager.get_rear_camera()+1;
		
		// The first-channel resolution spinner. Its selected position is sent as resolution 0 by
		// getSetting.
		resolutionspin1 = ArrayAdapter.createFromResource(this,R.array.arResolution,android.R.layout.simple_spinner_item);
        resolutionspin1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setup_resolution1 = (Spinner) findViewById(R.id.setup_resolution1);
        setup_resolution1.setAdapter(resolutionspin1);
        setup_resolution1.setOnItemSelectedListener(new OnItemSelectedListener(){
        	@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
			}
        	@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });

        
        
        
        
        // The second-resolution spinner is wired only for two channels. With one channel its group
        // is hidden and getSetting does not read it.
        if(max_ch == 2)
        {
            resolutionspin2 = ArrayAdapter.createFromResource(this,R.array.arResolution2,android.R.layout.simple_spinner_item);
        	resolutionspin2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            setup_resolution2 = (Spinner) findViewById(R.id.setup_resolution2);
            setup_resolution2.setAdapter(resolutionspin2);
            setup_resolution2.setOnItemSelectedListener(new OnItemSelectedListener(){
            	@Override
    			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    			}
            	@Override
    			public void onNothingSelected(AdapterView<?> parent) {
    			}});
        }
        
        
        
        
        // A single channel uses the arRecord list for frame rates. Two channels use arRecord2 for
        // the first camera and arRecord3 for the second, which is why setSetting clamps to
        // different ranges in each case.
        if(max_ch == 1)
        {
            normalspin1 = ArrayAdapter.createFromResource(this,R.array.arRecord,android.R.layout.simple_spinner_item);
            normalspin1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        camera_normal1 = (Spinner) findViewById(R.id.setup_camera_normal1);
	        camera_normal1.setAdapter(normalspin1);
	        camera_normal1.setOnItemSelectedListener(new OnItemSelectedListener(){
	        	@Override
	    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	        	{
	    			// Keeps the normal-frame position no higher than the event-frame position. For
	    			// example, with event at 2, choosing normal 4 snaps normal back to 2.
	    			int temp_normal = camera_normal1.getSelectedItemPosition();
	    			int temp_event = camera_event1.getSelectedItemPosition();

	    			if(temp_normal > temp_event)	{
	    				camera_normal1.setSelection(temp_event);
	    			}
	    		}
	        	@Override
	    		public void onNothingSelected(AdapterView<?> parent) {
	    		}
	        });
        }
        else
        {
            normalspin1 = ArrayAdapter.createFromResource(this,R.array.arRecord2,android.R.layout.simple_spinner_item);
            normalspin1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        camera_normal1 = (Spinner) findViewById(R.id.setup_camera_normal1);
	        camera_normal1.setAdapter(normalspin1);
	        camera_normal1.setOnItemSelectedListener(new OnItemSelectedListener(){
	        	@Override
	    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	        	{
	    			// Same rule for the first channel when two channels are present.
	    			int temp_normal = camera_normal1.getSelectedItemPosition();
	    			int temp_event = camera_event1.getSelectedItemPosition();

	    			if(temp_normal > temp_event)	{
	    				camera_normal1.setSelection(temp_event);
	    			}
	    		}
	        	@Override
	    		public void onNothingSelected(AdapterView<?> parent) {
	    		}
	        });
	        
       	 	normalspin2 = ArrayAdapter.createFromResource(this,R.array.arRecord3,android.R.layout.simple_spinner_item);
       	 	normalspin2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        camera_normal2 = (Spinner) findViewById(R.id.setup_camera_normal2);
	        camera_normal2.setAdapter(normalspin2);
	        camera_normal2.setOnItemSelectedListener(new OnItemSelectedListener(){
	        	@Override
	    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	        	{
	    			// Same rule for the second channel, comparing camera_normal2 with
	    			// camera_event2.
	    			int temp_normal = camera_normal2.getSelectedItemPosition();
	    			int temp_event = camera_event2.getSelectedItemPosition();

	    			if(temp_normal > temp_event)	{
	    				camera_normal2.setSelection(temp_event);
	    			}
	    		}
	        	@Override
	    		public void onNothingSelected(AdapterView<?> parent) {
	    		}
	        });
        }
        
        
        if(max_ch == 1)
        {
            eventspin1 = ArrayAdapter.createFromResource(this,R.array.arRecord,android.R.layout.simple_spinner_item);
            eventspin1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    camera_event1 = (Spinner) findViewById(R.id.setup_camera_event1);
		    camera_event1.setAdapter(eventspin1);
		    camera_event1.setOnItemSelectedListener(new OnItemSelectedListener(){
		    	 @Override
		    	 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		    	 {
			     	// The event listener applies the same rule from the other side. Lowering event
			     	// below normal pulls normal down to it, so event 1 with normal 3 becomes
			     	// normal 1.
			     	int temp_normal = camera_normal1.getSelectedItemPosition();
			     	int temp_event = camera_event1.getSelectedItemPosition();
			        				
			     	if(temp_normal > temp_event)
			     	{
			     		camera_normal1.setSelection(temp_event);
			     	}
		    	 }
		    	 @Override
		    	 public void onNothingSelected(AdapterView<?> parent) {
		    	 }
		    });
        }
        else
        {
            eventspin1 = ArrayAdapter.createFromResource(this,R.array.arRecord2,android.R.layout.simple_spinner_item);
            eventspin1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        camera_event1 = (Spinner) findViewById(R.id.setup_camera_event1);
	        camera_event1.setAdapter(eventspin1);
	        camera_event1.setOnItemSelectedListener(new OnItemSelectedListener(){
	        	 @Override
		    	 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	        	 {
	        		int temp_normal = camera_normal1.getSelectedItemPosition();
	    			int temp_event = camera_event1.getSelectedItemPosition();
	    			
	    			if(temp_normal > temp_event)	{
	    				camera_normal1.setSelection(temp_event);
	    			}
	        	}
	        	@Override
	    		public void onNothingSelected(AdapterView<?> parent) {
	    		}
	        });
	        
	        eventspin2 = ArrayAdapter.createFromResource(this,R.array.arRecord3,android.R.layout.simple_spinner_item);
	        eventspin2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        camera_event2 = (Spinner) findViewById(R.id.setup_camera_event2);
	        camera_event2.setAdapter(eventspin2);
	        camera_event2.setOnItemSelectedListener(new OnItemSelectedListener(){
	        	@Override
	    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	        	{
	        		// Second-channel version of the same rule, triggered from the event spinner.
	        		int temp_normal = camera_normal2.getSelectedItemPosition();
	    			int temp_event = camera_event2.getSelectedItemPosition();
	    			
	    			if(temp_normal > temp_event)
	    			{
	    				camera_normal2.setSelection(temp_event);
	    			}
	        	}
	        	@Override
	    		public void onNothingSelected(AdapterView<?> parent) {
	    		}
	        });
        }
        
        // Brightness positions are sent directly. setSetting accepts device values 0 to 2 and
        // falls back to position 1.
        brightspin1 = ArrayAdapter.createFromResource(this,R.array.arBright,android.R.layout.simple_spinner_item);
        brightspin1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        camera_bright1 = (Spinner) findViewById(R.id.setup_camera_bright1);
        camera_bright1.setAdapter(brightspin1);
        camera_bright1.setOnItemSelectedListener(new OnItemSelectedListener(){
        	@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
        	{
        		
        	}
        	@Override
    		public void onNothingSelected(AdapterView<?> parent) {
    		}
        });

        if(max_ch == 2)
        {
            brightspin2 = ArrayAdapter.createFromResource(this,R.array.arBright,android.R.layout.simple_spinner_item);
            brightspin2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            camera_bright2 = (Spinner) findViewById(R.id.setup_camera_bright2);
            camera_bright2.setAdapter(brightspin2);
            camera_bright2.setOnItemSelectedListener(new OnItemSelectedListener(){
            	@Override
        		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        			
        		}
            	@Override
        		public void onNothingSelected(AdapterView<?> parent) {
        		}
            });
        }
     
         
     	// With one channel, the second-channel widgets become INVISIBLE, so they keep their layout
     	// space but cannot be seen or used.
     	if(max_ch == 1){
     		setup_resolution_group.setVisibility(View.INVISIBLE);
     		hide_spinner1.setVisibility(View.INVISIBLE);
     		hide_spinner2.setVisibility(View.INVISIBLE);
     		hide_spinner3.setVisibility(View.INVISIBLE);
     		contents2_s.setVisibility(View.INVISIBLE);
     		resolution2_s.setVisibility(View.INVISIBLE);
     	}
        
	}
	
	
	/**
	 * Joins the Wi-Fi network with the given plain SSID and returns whether it was verified. This
	 * method blocks for up to about 20 seconds of polling and is called from the connect worker
	 * thread, not the UI thread.
	 */
	protected boolean connectWifi(String SSID)
	{
		WifiConfiguration wfc = new WifiConfiguration();

		int netID = -1;
	
		
			// WifiConfiguration expects the SSID wrapped in double quotes. Saved networks are
			// compared against this quoted form later.
			wfc.SSID = "\"".concat(SSID).concat("\"");
			wfc.status = WifiConfiguration.Status.DISABLED;
			wfc.priority = 40;

			// Describes a WPA or WPA2 personal network that accepts either CCMP or TKIP ciphers.
			wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

			wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

			wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

			// The pre-shared key is quoted like the SSID, the form WifiConfiguration uses for an
			// ASCII passphrase.
			wfc.preSharedKey = "\"".concat("YOUR_WIFI_PASSPHRASE").concat("\"");
		
		WifiManager wfMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		{
			// Returns early if the phone is already on this SSID. Quotes are stripped first
			// because getConnectionInfo may report the SSID in quoted form.
			WifiInfo info = wfMgr.getConnectionInfo();
			
			if(info.getSSID() == null)
			{
				if(SSID.equals(info.getSSID())) {
					return true;
				}
			}
			else
			{
				if (SSID.equals(info.getSSID().replaceAll("\"", "")))
				{
					return true;
				}
			}
		}
		boolean Is_Configured = false;

		// getConfiguredNetworks can return null, for example while Wi-Fi is off. An empty list
		// then sends the code on to add the network.
		List<WifiConfiguration> list = wfMgr.getConfiguredNetworks();
		if(list == null) list = new ArrayList<WifiConfiguration>();

		Iterator<WifiConfiguration> itCandidate = list.iterator();

		while(itCandidate.hasNext())
		{
			WifiConfiguration candidate = itCandidate.next();
			// Reuses an existing saved entry with the same quoted SSID instead of adding a
			// duplicate.
			if (candidate.SSID != null && candidate.SSID.equals(wfc.SSID))
			{
				netID = candidate.networkId;		
				Is_Configured = true;			
				break;
			}
		}

		if(!Is_Configured)
		{
			// Adds the new network and saves it, so later calls find it in the configured list.
			netID = wfMgr.addNetwork(wfc);
			wfMgr.saveConfiguration();					
		}

		boolean IsAvailable = false;
		// Passing true asks the system to prefer this network over the other saved ones.
		wfMgr.enableNetwork(netID, true);
		
		// Allows up to 40 polls 500 ms apart. verific_count must drop from 3 to below 0, which
		// takes four matching polls. A poll that sees a different SSID resets the count, while
		// polls with no Wi-Fi connection neither count nor reset it.
		int count = 40;
		int verific_count = 3;//연속해서 ssid를 잘 불러와야 verification 성공 
		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		if(cm != null)
		{
			while(count > 0) 
			{ 
	        	NetworkInfo net = cm.getActiveNetworkInfo();

	        	if((net != null) && net.isAvailable() && (net.getType() == ConnectivityManager.TYPE_WIFI) && 
		  		((net.getState() == NetworkInfo.State.CONNECTED) ||   
	        	(net.getState() == NetworkInfo.State.CONNECTING ))){
		  			
	        		WifiInfo info = wfMgr.getConnectionInfo();
		        
	        		if(info.getSSID() != null)
	        		{
	        			if(SSID.equals(info.getSSID().replaceAll("\"", "")))  
	        			{
	        				verific_count--;
		        			if(verific_count < 0){
		        				IsAvailable = true;
		        				break;
		        			}
	        			}else{
	        				verific_count = 3;
	        			}
	        		}
		        }
	        
	        	try{ 
	        		Thread.sleep(500); 
	        	} 
	        	catch(InterruptedException e) 
	        	{ 
	        		e.printStackTrace(); 
	        	} 
	        	count--; 
			}
			// count is still positive only when the loop broke on a verified match. Running out of
			// polls leaves count at 0 and IsAvailable false, and a null ConnectivityManager also
			// returns false.
			if(count > 0)	IsAvailable = true;
		}

		return IsAvailable;
	}
	
	/**
	 * Copies the fetched device settings into the widgets. It runs on the UI thread from the
	 * SETUP_FINISH handler. Each out-of-range value selects a fixed fallback position instead of
	 * an invalid index.
	 */
	private void setSetting(Protocol.BBSETUP bsetup)
	{
		
		// Resolution values 0 and 1 are used as they are, and anything else selects position 1.
		if(bsetup.get_resolution(0) > 1||bsetup.get_resolution(0) < 0)
		{
			setup_resolution1.setSelection(1);
		}
		else
		{
			setup_resolution1.setSelection(bsetup.get_resolution(0));
		}
		
		if(max_ch == 2)
		{
			// The second resolution is always reset to position 0 rather than read from the
			// device.
			setup_resolution2.setSelection(0);
		}
		
		// With two channels, the first camera accepts 0 to 4 and the second accepts 0 to 3. With
		// one channel, 0 to 5 is accepted. Each fallback is the top of its range.
		if(max_ch == 2)
		{
			if(bsetup.get_normal_frame(0) > 4||bsetup.get_normal_frame(0) < 0)
			{
				camera_normal1.setSelection(4);
			}
			else
			{
				camera_normal1.setSelection(bsetup.get_normal_frame(0));
			}
			
			if(bsetup.get_normal_frame(1) > 3||bsetup.get_normal_frame(1) < 0)
			{
				camera_normal2.setSelection(3);
			}
			else
			{
				camera_normal2.setSelection(bsetup.get_normal_frame(1));
			}
		}
		else
		{
			if(bsetup.get_normal_frame(0) > 5||bsetup.get_normal_frame(0) < 0)
			{
				camera_normal1.setSelection(5);
			}
			else
			{
				camera_normal1.setSelection(bsetup.get_normal_frame(0));
			}
	 	}

		if(max_ch == 2)
		{
			if(bsetup.get_event_frame(0) > 4||bsetup.get_event_frame(0) < 0)
			{
				camera_event1.setSelection(4);
			}
			else
			{
				camera_event1.setSelection(bsetup.get_event_frame(0));
			}
			
			if(bsetup.get_event_frame(1) > 3||bsetup.get_event_frame(1) < 0)
			{
				camera_event2.setSelection(3);
			}
			else
			{
				camera_event2.setSelection(bsetup.get_event_frame(1));
			}
 		}
		else
		{
			if(bsetup.get_event_frame(0) > 5||bsetup.get_event_frame(0) < 0)
			{
				camera_event1.setSelection(5);
			}
			else
			{
				camera_event1.setSelection(bsetup.get_event_frame(0));
			}
		}

		// Brightness values 0 to 2 are kept and anything else selects 1. The second channel
		// follows the same rule.
		if(bsetup.get_brightness(0) > 2||bsetup.get_brightness(0) < 0)
		{
			camera_bright1.setSelection(1);
		}
		else
		{
			camera_bright1.setSelection(bsetup.get_brightness(0));
		}
		
		if(max_ch == 2)
		{
			if(bsetup.get_brightness(1) > 2||bsetup.get_brightness(1) < 0)
			{
				camera_bright2.setSelection(1);
			}
			else
			{
				camera_bright2.setSelection(bsetup.get_brightness(1));
			}
		}
		
		// Time-zone indices 0 to 66 are used as they are, and anything else selects position 9.
		// The stz listener then enables or disables the summer-time box for the chosen index.
		if(bsetup.get_gmt() > 66||bsetup.get_gmt() < 0)
		{
			stz.setSelection(9);
		}
		else
		{
			stz.setSelection(bsetup.get_gmt());
		}
		
		
		// Any nonzero device value checks a toggle and only 0 clears it. getSetting sends back 1
		// or 0.
		if(bsetup.get_audio_input() == 0)
		{
			system2_audio_rec.setChecked(false);
		}
		else
		{
			system2_audio_rec.setChecked(true);
		}
			
		if(bsetup.get_recycle() == 0)
		{
			system2_recycle.setChecked(false);
		}
		else
		{
			system2_recycle.setChecked(true);
		}
		
		if(bsetup.get_speaker() == 0)
		{
			system2_speaker.setChecked(false);
		}
		else
		{
			system2_speaker.setChecked(true);
		}
		
		// Any value other than "disable" must be "HH:MM". For example, "03:30" gives hour 3 and
		// minute 30.
		if(bsetup.get_auto_reboot().equals("disable"))
		{
			system2_auto_reboot_s.setChecked(false);
		}
		else
		{
			system2_auto_reboot_s.setChecked(true);
			String hour_t = bsetup.get_auto_reboot().substring(0, 2);
			String minute_t = bsetup.get_auto_reboot().substring(3, 5);
			auto_reboot.setCurrentHour(Integer.parseInt(hour_t));
			auto_reboot.setCurrentMinute(Integer.parseInt(minute_t));
		}
		
		// Summer time is cleared here and then set from get_use_summertime at the end of this
		// method, where only the value 1 checks it.
		system2_summertime.setChecked(false);
		
		if(bsetup.get_eventfilter_emergency() == 0)
		{
			event1_emergency.setChecked(false);
		}
		else
		{
			event1_emergency.setChecked(true);
		}
			
		if(bsetup.get_eventfilter_impact() == 0)
		{
			event1_impact.setChecked(false);
		}
		else
		{
			event1_impact.setChecked(true);
		}
			
		if(bsetup.get_eventfilter_parking() == 0)
		{
			event1_parking.setChecked(false);
		}
		else
		{
			event1_parking.setChecked(true);
		}
			
		if(bsetup.get_eventfilter_motion() == 0)
		{
			event1_motion.setChecked(false);
		}
		else
		{
			event1_motion.setChecked(true);
		}
		
		
		// Sensitivity values 0 to 2 map straight to spinner positions, and anything else selects
		// position 1.
		if(bsetup.get_gsensor_sensitivity() > 2||bsetup.get_gsensor_sensitivity() < 0)
		{
			impact.setSelection(1);
		}
		else
		{
			impact.setSelection(bsetup.get_gsensor_sensitivity());
		}

		if( bsetup.get_parking_sensitivity() > 2||bsetup.get_parking_sensitivity() < 0)
		{
			parking.setSelection(1);
		}
		else
		{
			parking.setSelection(bsetup.get_parking_sensitivity());
		}
		
		// Values 2 to 30 map to position v/2-1: 12 gives 5, and an odd 7 gives 2, which is saved
		// back as 6. Values outside 2 to 30 select position 9.
		if( bsetup.get_post_alarm() > 30||bsetup.get_post_alarm() < 2)
		{
			postalarm.setSelection(9);
		}
		else
		{
			postalarm.setSelection((bsetup.get_post_alarm()/2)-1);
		}
		
		// Values 0 to 90 map to progress v/10 with integer division: 45 gives 4, which saves back
		// as 40. Anything else sets progress 3.
		if( bsetup.get_event_capacity() > 90||bsetup.get_event_capacity() < 0)
		{
			event1_eventratio.setProgress(3);
		}
		else
		{
			event1_eventratio.setProgress(bsetup.get_event_capacity()/10);
		}
		
		save_carinfo.setText(bsetup.get_car_info());
		save_driverinfo.setText(bsetup.get_driver_info());
		save_serial.setText(bsetup.get_serial_info());
		
		
		// Any value other than "disable" must be laid out as "yyyy-MM-dd HH:mm". The substrings
		// are taken at those fixed offsets, and the month is reduced by one because DatePicker
		// months start at zero.
		if(bsetup.get_user_time_set().equals("disable"))
		{
			event2_timeset.setChecked(false);
		}
		else
		{
			event2_timeset.setChecked(true);
			String year_t = bsetup.get_user_time_set().substring(0, 4);
			String month_t = bsetup.get_user_time_set().substring(5, 7);
			String day_t = bsetup.get_user_time_set().substring(8, 10);
			String hour_t = bsetup.get_user_time_set().substring(11, 13);
			String minute_t = bsetup.get_user_time_set().substring(14, 16);
			set_date.updateDate(Integer.parseInt(year_t),Integer.parseInt(month_t) - 1,Integer.parseInt(day_t));
			set_time.setCurrentHour(Integer.parseInt(hour_t));
			set_time.setCurrentMinute(Integer.parseInt(minute_t));
		}
		if(bsetup.get_use_summertime() == 1){
			system2_summertime.setChecked(true);
		}else{
			system2_summertime.setChecked(false);
		}
	}
	 
	
	
	private void setSetting_default()
	{
		
	}
	 
	/**
	 * Builds a BBSETUP from the widgets and sends it with setsetup, returning that call's result.
	 * The worker treats a negative result as failure. It needs the ManagerSocket that connect
	 * stored in DataManager, and is called from the worker after Save.
	 */
	private int getSetting()
	{
    	Protocol.BBSETUP bsetup = new Protocol.BBSETUP();
    	bsetup.set_resolution(0, setup_resolution1.getSelectedItemPosition());
    	bsetup.set_normal_frame(0, camera_normal1.getSelectedItemPosition());
    	bsetup.set_event_frame(0, camera_event1.getSelectedItemPosition());
    	bsetup.set_brightness(0, camera_bright1.getSelectedItemPosition());
    	
    	// The time-zone spinner position is sent as the gmt index, the same index setSetting
    	// accepts in 0 to 66.
    	bsetup.set_gmt(stz.getSelectedItemPosition());
    	
    	// Second-channel fields are filled only for two channels and are otherwise left at
    	// whatever the new BBSETUP holds.
    	if(max_ch == 2)
    	{
    		bsetup.set_resolution(1, setup_resolution2.getSelectedItemPosition());
    		bsetup.set_normal_frame(1, camera_normal2.getSelectedItemPosition());
    		bsetup.set_event_frame(1, camera_event2.getSelectedItemPosition());
    		bsetup.set_brightness(1, camera_bright2.getSelectedItemPosition());
    	}
    	
    	if(system2_audio_rec.isChecked() == true)
    	{
    		bsetup.set_audio_input(1);
    	}
    	else
    	{
    		bsetup.set_audio_input(0);
    	}
    	if(system2_recycle.isChecked() == true)
    	{
    		bsetup.set_recycle(1);
    	}
    	else
    	{
    		bsetup.set_recycle(0);
    	}
    	if(system2_speaker.isChecked() == true)
    	{
    		bsetup.set_speaker(1);
    	}
    	else
    	{
    		bsetup.set_speaker(0);
    	}
		// Zero-pads to the "HH:MM" form that setSetting parses. For example, 7:05 becomes "07:05".
		// An unchecked box sends "disable".
		if(system2_auto_reboot_s.isChecked() == true)
		{
			int hour = auto_reboot.getCurrentHour();
			int minute = auto_reboot.getCurrentMinute();
			String hour_t, minute_t;
			if(hour < 10)
			{
				hour_t = "0" + Integer.toString(hour);
			}
			else
			{
				hour_t = Integer.toString(hour);
			}
			if(minute < 10)
			{
				minute_t = "0" + Integer.toString(minute);
			}
			else
			{
				minute_t =Integer.toString(minute);
			}
			bsetup.set_auto_reboot(hour_t +":"+minute_t);
		}
		else
		{
			bsetup.set_auto_reboot("disable");
		}
		if(event1_emergency.isChecked() == true)
		{
			bsetup.set_eventfilter_emergency(1);
		}
		else
		{
			bsetup.set_eventfilter_emergency(0);
		}
		if(event1_impact.isChecked() == true)
		{
			bsetup.set_eventfilter_impact(1);
		}
		else
		{
			bsetup.set_eventfilter_impact(0);
		}
		if(event1_parking.isChecked() == true)
		{
			bsetup.set_eventfilter_parking(1);
		}
		else
		{
			bsetup.set_eventfilter_parking(0);
		}
		if(event1_motion.isChecked() == true)
		{
			bsetup.set_eventfilter_motion(1);
		}
		else
		{
			bsetup.set_eventfilter_motion(0);
		}
		
		bsetup.set_gsensor_sensitivity(impact.getSelectedItemPosition());
		bsetup.set_parking_sensitivity(parking.getSelectedItemPosition());
		// Inverse of setSetting's mapping: position 4 sends 10 and position 9 sends 20.
		bsetup.set_post_alarm((postalarm.getSelectedItemPosition() + 1) * 2);
		// The bar position times ten is sent, so progress 4 sends 40.
		bsetup.set_event_capacity(event1_eventratio.getProgress()*10);
		
		bsetup.set_car_info(save_carinfo.getText().toString());
		bsetup.set_driver_info(save_driverinfo.getText().toString());
		bsetup.set_serial_info(save_serial.getText().toString());
		
		// Builds "yyyy-MM-dd HH:mm" with zero-padded fields, the same layout setSetting reads at
		// fixed offsets.
		if(event2_timeset.isChecked() == true)
		{
			int year = set_date.getYear();
			// DatePicker months start at zero, so one is added before sending.
			int month = set_date.getMonth() + 1;
			int day = set_date.getDayOfMonth();
			int hour = set_time.getCurrentHour();
			int minute = set_time.getCurrentMinute();
			String year_t,month_t,day_t,hour_t,minute_t;
			year_t = Integer.toString(year);
			if(month < 10)
			{
				month_t = "0" + Integer.toString(month);
			}
			else
			{
				month_t = Integer.toString(month);
			}
			if(day < 10)
			{
				day_t = "0" + Integer.toString(day);
			}
			else
			{
				day_t = Integer.toString(day);
			}
			if(hour < 10)
			{
				hour_t = "0" + Integer.toString(hour);
			}
			else
			{
				hour_t = Integer.toString(hour);
			}
			if(minute < 10)
			{
				minute_t = "0" + Integer.toString(minute);
			}
			else
			{
				minute_t =Integer.toString(minute);
			}
			bsetup.set_user_time_set(year_t +"-"+month_t+"-"+day_t+" "+hour_t+":"+minute_t);
		}
		else
		{
			bsetup.set_user_time_set("disable");
		}
		
		if(system2_summertime.isChecked() == true)
		{
			bsetup.set_use_summertime(1);
		}
		else
		{
			bsetup.set_use_summertime(0);
		}
		
		// Sends the settings for max_ch channels. A negative return is turned into
		// CONNECTION_RESULT_FAIL by the worker, and anything else into SETUP_REBOOT.
		return dataManager.getManagerSocket().setsetup(bsetup,max_ch);
	}
	/**
	 * Starts the worker thread and returns true at once. Every real outcome reaches the UI only as
	 * a message posted to setupHandler.
	 */
	private boolean connect() {
		new Thread() {public void run() {
			Protocol.DVRPC dvrPC=new Protocol.DVRPC();
			// The list entry at the selected index supplies both the SSID to join and the password
			// used for the socket.
			int index =dataManager.getSelectBB();
			ArrayAdapters.BBListInfo bblist = dataManager.getBbLists().get(index);
			// If the access point cannot be joined and verified, the handler shows a toast and
			// finishes the screen.
			if(connectWifi(bblist.bbSSID) == false)
			{
				Message msg = setupHandler.obtainMessage();
				msg.arg1 = CONNECTION_AP_NOTFOUND;
				setupHandler.sendMessage(msg);
			}
			else
			{
				// Fills the connection parameters from Globals and the list entry, with user id
				// "admin", then stores the DVRPC and a new ManagerSocket in DataManager.
				// getSetting and finish reach the socket there.
				dvrPC.getParam().setIpaddr(Globals.DVR_IP);
				dvrPC.getParam().setPort(Globals.DEFAULT_DVR_PORT);
				dvrPC.getParam().setUserid("admin");
				dvrPC.getParam().setPasswd(bblist.getBbPassword());
				dataManager.setDvrPC(dvrPC);
				dataManager.setManagerSocket(new ManagerSocket(dvrPC));
				// A non-negative result means the connection succeeded and DataManager holds the
				// device's setup.
				int result = dataManager.getManagerSocket().connectsetup(bblist.getBbPassword());
				if(result >= 0)
				{
					// mbsetup is assigned before the message is sent, so the handler reads the
					// fetched settings.
					mbsetup = dataManager.getBBSetup();
					Message msg = setupHandler.obtainMessage();
					msg.arg1 = SETUP_FINISH;
					setupHandler.sendMessage(msg);
 
					// Keep-alive loop, checked every 500 ms. count reaches 41 after 41 sleeps,
					// about 20.5 seconds, which triggers a ping and a reset. A failed ping leaves
					// the loop with change_setup still false.
					int count = 0;
					while(change_setup == false)
					{
						if(count > 40)
						{
							int res = dataManager.getManagerSocket().sendPingCommand();
							if(res < 0)	break;
							count = 0;
						}
						count++;
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// change_setup can still be false here only because a ping failed, which the
					// handler reports as a connection failure.
					if(change_setup == false)
					{
						msg = setupHandler.obtainMessage();
						msg.arg1 = CONNECTION_RESULT_FAIL;
						setupHandler.sendMessage(msg);
					}
					else if(cancel == false)
					{
						// Reached after Save. getSetting reads the widgets on this worker thread
						// and sends them, and its result picks the message.
						int saved = getSetting();
						msg = setupHandler.obtainMessage();
						msg.arg1 = (saved < 0) ? CONNECTION_RESULT_FAIL : SETUP_REBOOT;
						setupHandler.sendMessage(msg);
					}
				}

				else{
					// connectsetup returned a negative value, so the screen reports failure and
					// finishes.
					Message msg = setupHandler.obtainMessage();
					msg.arg1 = CONNECTION_RESULT_FAIL;
					setupHandler.sendMessage(msg);
				}
			}
		}}.start();
		return true;
	}
	/**
	 * Shows a non-cancelable connecting dialog and creates the handler for the worker's messages.
	 * It must run before connect.
	 */
	private void initsetup() {
		
			setupDialog = new ProgressDialog(context);
			setupDialog.setMessage(getText(R.string.Connection_Detail_Do_Connecting));
			setupDialog.setCancelable(false);
			setupDialog.show();
		
		// Created without a Looper argument on the UI thread, so handleMessage runs on the UI
		// thread, where the widgets may be touched.
		setupHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.arg1) {		
				case CONNECTION_AP_NOTFOUND:
					Toast.makeText(context,R.string.Ap_NotFound,Toast.LENGTH_LONG).show();
					finish();
					break;
				case SETUP_FINISH:
					// Rebuilds the spinners from the current rear-camera value before setSetting
					// selects positions, so the channel-dependent lists and ranges agree.
					setDisplay();
					setSetting(mbsetup);
					if(setupDialog != null) {
						// dismiss can throw IllegalArgumentException when the dialog's window is
						// no longer attached. That case is ignored.
						try {setupDialog.dismiss();}
						catch(IllegalArgumentException e) {}
					}	
					break;
				case SETUP_REBOOT:
					Toast.makeText(context,R.string.Setup_Reboot, Toast.LENGTH_LONG).show();
					finish();
					break;
				case CONNECTION_RESULT_FAIL:
					Toast.makeText(context,R.string.Connection_Detail_Fail,Toast.LENGTH_LONG).show();
					finish();
					break;
				default:
					break;
				}
				// Returning false lets the Handler's own handleMessage run as well, which here
				// adds nothing.
				return false;
			}
		});
	}
	/**
	 * Every path that ends the screen through finish, whether result, Cancel or back, closes the
	 * socket held in DataManager first.
	 */
	@Override
	public void finish() {
		if(dataManager.getManagerSocket() != null)
		{
			dataManager.getManagerSocket().disconnection();
		}
		super.finish();
	}

}
