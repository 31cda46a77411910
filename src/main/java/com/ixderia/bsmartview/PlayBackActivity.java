/*
 * Plays back recorded video from a remote recorder, using a shared DataManager singleton that
 * holds the sockets, the view thread and the draw-image list. onCreate resets the shared image and
 * no-video state and wires the controls. It then starts a one-second handler loop and shows a
 * loading dialog until a PLAYER_UI_UPDATE message closes it. Each tick of the loop maps the
 * socket's frame index onto the 0–100 seek bar, hides the control overlay after a few idle ticks,
 * and ends the screen after long inactivity. Seeking, play/pause and channel changes work by
 * writing flags to the manager socket and view thread. move_page tells onPause whether the screen
 * is being left through its own controls or sent to the background.
 */
package com.ixderia.bsmartview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.bsmartview.network.Protocol;

import java.util.Timer;
import java.util.TimerTask;

public class PlayBackActivity extends Activity implements Globals, Protocol
{
	/**
	 * Tag passed to Log calls.
	 */
	private final String CLASS_NAME = "PlayBackActivity.class"; // For log
	private PowerManager.WakeLock wl;
	
	private final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	private final int CONNECTION_RESULT_CONNECTED = 1;
	private final int CONNECTION_RESULT_GET_CAMERA_INFO = 2;
	private final int CONNECTION_RESULT_READY = 3;
	private final int CONNECTION_RESULT_DO_PLAY = 4;
	private final int CONNECTION_RESULT_FAIL = 99;
	/**
	 * arg1 value that loadingHandler treats as the signal to cancel the loading dialog.
	 */
	private final int LOADING_END = 50;

	private Context context;
	
	private ProgressDialog connectDialog;
	private Handler connectionHandler;
	private ProgressDialog loadingDialog;
	private Handler loadingHandler;
	/**
	 * Set true by the stop button, back key and end of playback; while it is true, onPause neither
	 * disconnects the sockets nor finishes.
	 */
	private boolean move_page;
	/**
	 * Set by the first user seek and cleared at every timer tick, so at most one seek request goes
	 * through per tick.
	 */
	private boolean bpush;
	/**
	 * For UI
	 */
	private PlayBackSurfaceView surfaceView;
	private ImageButton playButton;
	private ImageButton stopButton;
	private ImageButton channelButton;
	private TextView playback_title;
	
	private FrameLayout TimeBar_framelayout;

	private Timer timer;
	private Timer playback_timer;
	/**
	 * For Camera Info
	 */
	private DataManager dataManager = DataManager.getInstance();
	
	private CH_STAT[] cameraInfos;
	private PRESET_ID[] presetIDs;
	private PRESET_ID[] tourIDs;
	
	private boolean first_clear = true;
	private int clear_count;
	
	private int zoomType = -1;
	private int presetType = 6;
	private int selectedPresetID = -1;
	private int selectedTourID = -1;
	/**
	 * Channel toggled between 0 and 1 by the channel button and sent to the socket by
	 * changeChannel.
	 */
	private int playChannelFlag;
	private int naviChannel;
	private float x;
	// For AUTO Disconnect
	private int disconnect_count;
	private int PTZ_Action = -1;
	
	// TimeBar
	private boolean TimeBar_change;
	/**
	 * TimeBar_change is set by a seek and stays set until the socket clears its change-time flag;
	 * TimeBar_move makes the handler skip one progress update, so the bar is not overwritten right
	 * after the user drags it.
	 */
	private boolean TimeBar_move;
	private SeekBar m_TimeBar = null;
	private int TimeBar_time;
	/**
	 * Ticks left before the overlay hides; a surface tap resets it to 5.
	 */
	private int TimeBar_visible_time;
	private boolean TimeBar_visible;
	
	private int max_ch = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// FLAG_KEEP_SCREEN_ON
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		move_page = false;
		bpush = false;
		
		// Clears draw images and no-video flags left in the shared singleton by a previous screen.
		dataManager.setBeforeImage(null);
		dataManager.getDrawImages().clear();
		dataManager.isNoVideo();
		clearNoVideoDatas();
		
		// A kept frame is queued again as the first draw image after the clear.
		if (dataManager.getBeforeDrawInfo() != null)
		{
			dataManager.getDrawImages().add(dataManager.getBeforeDrawInfo());
		}
		
		Display devDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		dataManager.setDeviceHeight(devDisplay.getHeight());
		dataManager.setDeviceWidth(devDisplay.getWidth());
		
		// requestWindowFeature must come before setContentView; the platform throws if it is
		// called after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playbackactivity);
		this.context = this;
		
		
		
		/**
		 * 화면유지하기
		 */
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE); 
        // Full wake lock held for the life of the screen and released in onDestroy.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "bSmartView");
        wl.acquire();
        
		
		/**
		 * View의 초기화
		 */
		surfaceView = (PlayBackSurfaceView) this.findViewById(R.id.SurfaceView_PlayBack_Screen);
		
		playButton = (ImageButton) this.findViewById(R.id.PlayBack_PlayButton);
		stopButton = (ImageButton) this.findViewById(R.id.PlayBack_StopButton);
		channelButton = (ImageButton) this.findViewById(R.id.PlayBack_ChannelButton);
		
		// A recorder with one recorded channel gets a disabled channel button with the dimmed
		// drawable.
		if( dataManager.getManagerSocket().bb_GetRecMaxCh()==1 )
		{
			channelButton.setEnabled(false);
			channelButton.setBackgroundResource(R.drawable.live_back_cam_s);
		}
		else
		{
			channelButton.setEnabled(true);
			channelButton.setBackgroundResource(R.drawable.live_back_cam);
		}
		
		playback_title = (TextView) this.findViewById(R.id.playback_title);
		playback_title.setText(dataManager.getPlayBackTitle());
		
		TimeBar_framelayout = (FrameLayout)findViewById(R.id.bottom_panel);
		
		m_TimeBar = (SeekBar) findViewById(R.id.timeline);
		m_TimeBar.setOnSeekBarChangeListener(onTimeBarSkip);
		
		playButton.setBackgroundResource(R.drawable.search_pause);

		setListener();
		
		// The bar runs 0–100; the timer handler scales frame indexes into this range.
		m_TimeBar.setMax(100);
		m_TimeBar.setProgress(0);
		
		disconnect_count = 0; // for Auto Disconnect
		playChannelFlag = 0;
		
		
		TimeBar_time = 0;
		// First tick runs at once, and each tick then reschedules itself one second later.
		mTimerHandler.sendEmptyMessage(0);
		
		// The whole control overlay stays hidden until the surface is tapped.
		m_TimeBar.setVisibility(View.GONE);
		TimeBar_framelayout.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
		stopButton.setVisibility(View.GONE);
		channelButton.setVisibility(View.GONE);
		playback_title.setVisibility(View.GONE);
		
		TimeBar_change = false;
		TimeBar_move = false;
		
		// Messages to this handler run on the main looper after onCreate returns, by which time
		// initLoding has created loadingHandler; PLAYER_UI_UPDATE is forwarded as LOADING_END.
		dataManager.setUpdatePlayBackHandler(new Handler(new Handler.Callback()
		{

			@Override
			public boolean handleMessage(Message msg)
			{
				switch (msg.arg1)
				{
					case PLAYER_UI_UPDATE:
					{
						Message msg1 = loadingHandler.obtainMessage();
						msg1.arg1 = LOADING_END;
						loadingHandler.sendMessage(msg1);
						break;
					}
				}
				return false;
			}
		}));
		
		// Same state as the play button's resume branch: playing, not stopped, change-time
		// pending.
		dataManager.set_playback_play(true);
		
		dataManager.getManagerSocket().set_playstop(false);
		
		dataManager.getManagerSocket().set_chagetime(true);
		
		initLoding();

	} // END - onCreate() Method
	
	/**
	 * Each call dismisses any dialog still open, shows a new one and replaces loadingHandler. The
	 * dialog is cancelable with an empty cancel listener, so Back closes only the dialog.
	 */
	private void initLoding()
	{
		// ▼▼ Show Loading Dialog
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
		}
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage(getText(R.string.Loading_Data));
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
			}
		});
		
		loadingDialog.setCancelable(true);
		loadingDialog.show();

		// Loading -> Finish
		loadingHandler = new Handler(new Handler.Callback()
		{
			public boolean handleMessage(Message msg)
			{
				switch (msg.arg1)
				{
					case LOADING_END:
					{
						loadingDialog.cancel();
						break;
					}
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		move_page = false;
		
		super.onResume();
		
		// For AUTO Disconnect
		disconnect_count = 0;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Reached when the screen goes to the background on its own (home key, another app): both
		// sockets are disconnected and the screen finishes.
		if(!move_page)
		{
			dataManager.set_InitailizeActivity(true);
			dataManager.getViewThread().setPauseThread(false);
					
			if (dataManager.getManagerSocket() != null)
			{
				// Manager Socket disconnection Call
				dataManager.getManagerSocket().disconnection();
			}
			
			if (dataManager.getStreamSocket() != null)
			{
				// Stream Socket disconnection Call
				dataManager.getStreamSocket().disconnection();
			}
			
			finish();
		}

	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
	}
	
	
	/**
	 * Returning from the stopped state always ends the screen instead of resuming.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		move_page = false;
		// ▼ For AUTO Disconnect
		disconnect_count = 0;
		
		dataManager.getViewThread().setPauseThread(false);
		finish();
	}
	
	@Override
	protected void onDestroy()
	{
		// Stops the thread and removes pending ticks, so no tick runs against destroyed views.
		if (dataManager.getViewThread() != null)
		{
			dataManager.getViewThread().stopPlayBackThread();
		}
		
		// ▼▼ For AUTO Disconnect
		if (mTimerHandler != null)
		{
			mTimerHandler.removeMessages(0);
		}
		if (wl != null && wl.isHeld())
		{
			wl.release();
		}
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
		}
		
		dataManager.setBeforeImage(null);
		dataManager.getDrawImages().clear();
		
		super.onDestroy();
	}
	
	

	/**
	 * The User Defined Method
	 */
	// ▼ Control Buttons Listener
	private void setListener()
	{

		surfaceView.setOnTouchListener(new View.OnTouchListener()
		{
			// Returning false lets the click listener below still fire.
			public boolean onTouch(View v, MotionEvent event)
			{
				// For AUTO Disconnect
				disconnect_count = 0;
				
				return false;
			}
		});
		
		surfaceView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// For AUTO Disconnect
				disconnect_count = 0;
				
				/**
				 * For Display contrl Buttons
				 */
				
				m_TimeBar.setVisibility(View.VISIBLE);
				// Shows the overlay for five ticks; the timer handler counts it down.
				TimeBar_framelayout.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.VISIBLE);
				stopButton.setVisibility(View.VISIBLE);
				channelButton.setVisibility(View.VISIBLE);
				playback_title.setVisibility(View.VISIBLE);
				
				TimeBar_visible_time = 5;
				TimeBar_visible = true;
					
			}
		});
		
		// 재생 / 일시정지 버튼 이벤트
		playButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				disconnect_count = 0;
				
				// Pausing sets playstop on the socket and pauses the view thread; resuming clears
				// both. Both branches set the change-time flag.
				if (dataManager.is_playback_play())
				{
						dataManager.getManagerSocket().set_chagetime(true);
						playButton.setBackgroundResource(R.drawable.search_play);
						dataManager.set_playback_play(false);
						dataManager.getManagerSocket().set_playstop(true);
						dataManager.getViewThread().setPauseThread(true);
				}
				else
				{
						dataManager.getManagerSocket().set_chagetime(true);
						playButton.setBackgroundResource(R.drawable.search_pause);
						dataManager.set_playback_play(true);
						dataManager.getManagerSocket().set_playstop(false);
						dataManager.getViewThread().setPauseThread(false);
				}
			}
		});
		
		// 정지 버튼 이벤트
		stopButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Marking move_page keeps onPause from disconnecting the sockets while the screen
				// closes.
				move_page = true;
				dataManager.getViewThread().setPauseThread(false);
				disconnect_count = 0;
				finish();
			}
		});
		
		// 채널 선택 버튼 이벤트
		channelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// For AUTO Disconnect
				disconnect_count = 0;
				// The loading dialog reopens until the new channel reports a UI update.
				initLoding();
				dataManager.getViewThread().setProgressbar();
				
				/**
				 * IF current Camera ID is 0, then change ID to 1,
				 * or current Camera ID is 1, then change ID to 0
				 */
				if (playChannelFlag == 0)
				{
					playChannelFlag = 1;
					channelButton.setBackgroundResource(R.drawable.live_front_cam);
				}
				else
				{
					playChannelFlag = 0;
					channelButton.setBackgroundResource(R.drawable.live_back_cam);
				}
				
				dataManager.getViewThread().setChannelChanged(true);
				
				// ▼▼ Channel 변경하기 전에, 지금까지의 DrawImages는 모두 clear
				dataManager.getDrawImages().clear();
				clearNoVideoDatas();
				
				dataManager.setPlayChannel(playChannelFlag);
				
				if (dataManager.getManagerSocket().changeChannel(playChannelFlag) < 0)
				{
					Log.e(CLASS_NAME, "Manager Socket ERROR");
				}
				
			}
		});
		
	}
	
	/**
	 * Resets the single-camera no-video flag and all four per-channel flags.
	 */
	private void clearNoVideoDatas()
	{
		dataManager.setNoVideo(false);
		dataManager.setNoVideoCh1(false);
		dataManager.setNoVideoCh2(false);
		dataManager.setNoVideoCh3(false);
		dataManager.setNoVideoCh4(false);
	}
	
	/**
	 * Every exit path of the screen goes through here: playback is stopped on the socket and view
	 * thread before the activity closes.
	 */
	@Override
	public void finish()
	{
		dataManager.set_playback_play(false);
		dataManager.getManagerSocket().playback_stop();
		dataManager.getViewThread().stopPlayBackThread();
		

		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		
		
		super.finish();
	}
	
	/**
	 * Changes only the local flag; the button image and socket channel are left as they are.
	 */
	public void set_playback_playchannel(int ch)
	{
		this.playChannelFlag = ch;
	}

	// Timer task that shows the no-video image for a channel and marks it as having no video
	private final class TimeoutTimerTask extends TimerTask
	{
		private int cameraChannel = 0;
		private Timer timer;
		private int camera;
		
		public TimeoutTimerTask(int cameraChannel, Timer timer, int camera)
		{
			this.cameraChannel = cameraChannel;
			this.timer = timer;
			this.camera = camera;
		}
		
		/**
		 * Adds the no-video bitmap with timestamp 0 for cameraChannel, then cancels its own Timer,
		 * so it runs once. Multi-camera flags follow camera % 4: camera 5 gives 1, which sets
		 * NoVideoCh1, and camera 4 gives 0, which sets NoVideoCh4.
		 */
		@Override
		public void run()
		{
			Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.novideo);
			dataManager.getDrawImages().add(new DataManagerStructure.DrawImageInfo(image, 0L, cameraChannel, 0));
			
			if (!dataManager.isMultiCamera())
			{
				dataManager.setNoVideo(true);
			}
			else
			{
				switch (camera % 4)
				{
					case 0: // Camera 3
					{
						dataManager.setNoVideoCh4(true);
						break;
					}
					
					case 1: // Camera 0
					{
						dataManager.setNoVideoCh1(true);
						break;
					}
					case 2: // Camera 1
					{
						dataManager.setNoVideoCh2(true);
						break;
					}
					case 3: // Camera 2
					{
						dataManager.setNoVideoCh3(true);
						break;
					}
				}
				
			}
			
			this.timer.cancel();
			this.timer = null;
		}
		
	} // END - TimeoutTimerTask Class

	@Override
	public void onBackPressed()
	{
		// Same exit as the stop button.
		move_page = true;
		dataManager.getViewThread().setPauseThread(false);
		finish();
	}
	
	/**
	 *  For AUTO Disconnect Handler
	 */
	Handler mTimerHandler = new Handler()
	{
		// One tick per second. After a seek it waits while the socket still reports a pending time
		// change, skips one tick if TimeBar_move is set, then updates the bar and clears
		// TimeBar_change.
		public void handleMessage(Message msg)
		{
			// For TimeBar
			bpush = false;
			if (TimeBar_change)
			{
				if (dataManager.getManagerSocket().get_chagetime())
				{
					//time change wait
				}
				else
				{
					if (TimeBar_move)
					{
						TimeBar_move = false;
					}
					else
					{
						TimeBar_change = false;
						int max = dataManager.getManagerSocket().get_total_frame();
						int time = dataManager.getManagerSocket().get_frame_index();
						if( max > 0 && time > 0)
						{
							// Percent of total frames by integer division: max 2500, time 750
							// gives 2500/100 = 25 and 750/25 = 30. When max is 100 or less, the
							// raw index is used.
							if( max > 100)
								TimeBar_time = time/(max/100);
							else
								TimeBar_time = time;
						}
						else
							TimeBar_time = 0;
						
						m_TimeBar.setProgress(TimeBar_time);
					}
				}
			}
			else
			{
				// With no seek pending, the bar follows playback every tick, except for one tick
				// after a drag.
				if (TimeBar_move)
				{
					TimeBar_move = false;
				}
				else
				{
					int max = dataManager.getManagerSocket().get_total_frame();
					int time = dataManager.getManagerSocket().get_frame_index();
					if( max > 0 && time > 0)
					{
						if( max > 100)
							TimeBar_time = time/(max/100);
						else
							TimeBar_time = time;
							
					}
					else
						TimeBar_time = 0;
					m_TimeBar.setProgress(TimeBar_time);
					// Index equal to total frames means playback reached the end: the channel
					// button is disabled, the play icon is shown and the state becomes not
					// playing.
					if( max!= 0 && max == time)
					{
						channelButton.setEnabled(false);
						channelButton.setBackgroundResource(R.drawable.live_back_cam_s);
						
						
						playButton.setBackgroundResource(R.drawable.search_play);
						dataManager.set_playback_play(false);
						move_page = true;
					}					
				}
			}
			
			if (TimeBar_visible)
			{
				// Starting from 5, the overlay hides on the sixth tick, when the count drops below
				// 0.
				TimeBar_visible_time--;
				if (TimeBar_visible_time < 0)
				{
					TimeBar_visible = false;
					m_TimeBar.setVisibility(View.GONE);
					TimeBar_framelayout.setVisibility(View.GONE);
					playButton.setVisibility(View.GONE);
					stopButton.setVisibility(View.GONE);
					channelButton.setVisibility(View.GONE);
					playback_title.setVisibility(View.GONE);
				}
			}
			
			disconnect_count++;
			
			// Disconnect after 300 ticks (one per second) without user input
			if (disconnect_count > 300)
			{
				// For AUTO Disconnect
				dataManager.set_auto_disconnect(true);
				
				// ▼ Show Toast Message
				Toast.makeText(context, R.string.Auto_Disconnect, Toast.LENGTH_LONG).show();

				dataManager.getViewThread().setPauseThread(false);
				// No further tick is scheduled on this path, so the loop ends with the screen.
				finish();

			}
			else
			{
				// Reschedules the next tick; disconnect_count keeps rising until user input resets
				// it.
				mTimerHandler.sendEmptyMessageDelayed(0, 1000);
			}
			
			
		}
	};

	// Listener for TimeBar
	private SeekBar.OnSeekBarChangeListener onTimeBarSkip = new SeekBar.OnSeekBarChangeListener()
	{
		public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
		{
			// Only drags by the user start a seek; setProgress calls from the timer handler come
			// with fromUser false.
			if (fromUser )
			{
				if( bpush == false)
				{
					bpush = true;
					TimeBar_change = true;
					TimeBar_move = true;
					initLoding();
					// Re-enables the channel button for multi-channel recorders, since reaching
					// the end disabled it.
					if (dataManager.getManagerSocket().bb_GetRecMaxCh() == 1)
					{
						channelButton.setEnabled(false);
						channelButton.setBackgroundResource(R.drawable.live_back_cam_s);
					}
					else 
					{
						channelButton.setEnabled(true);
						channelButton.setBackgroundResource(R.drawable.live_back_cam);
					}
					dataManager.getManagerSocket().set_playstop(false);
					// The bar position (0–100) is passed to set_frame_index unchanged.
					dataManager.getManagerSocket().set_frame_index(progress);	
					
					m_TimeBar.setVisibility(View.GONE);
					TimeBar_framelayout.setVisibility(View.GONE);
					playButton.setVisibility(View.GONE);
					stopButton.setVisibility(View.GONE);
					channelButton.setVisibility(View.GONE);
					playback_title.setVisibility(View.GONE);
					
					TimeBar_visible_time = 5;
					TimeBar_visible = true;
					// A seek always resumes playback, even if it was paused before.
					playButton.setBackgroundResource(R.drawable.search_pause);
					dataManager.set_playback_play(true);
					dataManager.getViewThread().setPauseThread(false);
				}
			}
		}

		public void onStartTrackingTouch(SeekBar seekbar)
		{
			
		}

		public void onStopTrackingTouch(SeekBar seekbar)
		{
			
		}
	};

}
