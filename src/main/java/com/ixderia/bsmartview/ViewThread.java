package com.ixderia.bsmartview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.SurfaceHolder;

import com.ixderia.bsmartview.network.FrameHeader;
import com.ixderia.bsmartview.network.Protocol;

import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Render loop that decodes queued frames and draws the latest one. The control methods set flags
 * that run() reads and wake it with notify().
 */
public class ViewThread extends Thread implements Globals //Global 상수 변수등을 전부 사용하기 위해 Globals 클래스를 상속 받고 구현함.
{
	private final String CLASS_NAME="ViewThread.class"; //Class 자신의 이름을 표현. 주로 로그 찍을 때 사용
	DecodeFrame df;
	private DataManager dataManager=DataManager.getInstance(); //DataManager instance를 가져옴. 모든 데이터들은 여기에
	private SurfaceHolder holder; //SurfaceHold를 필수적으로 가지고 있어야함.
	private boolean channelChanged=false; //channel이 변경이 되었는가? 에 관한 변수.
	private boolean doThread=false; //Thread 가 동작해야할 필요가 있는 시점
	private boolean isWait=false; //Thread 가 기다려야할 시점을 만듬
	private Canvas surfaceCanvas; //Canvas 객체 멤버로 들고 있음.
	private boolean clear_surfaceCanvas=false;
	long last_msec=0;
	long last_tick=0;
	long delay=0;
	long g_test=0;
	long g_test1=SystemClock.elapsedRealtime();
	int g_frame_count=0;
	int skip_count=0;
	private boolean first_draw=true;
	private boolean enable_decoder=true;
	private boolean decoder_instance = false;

	private boolean isPlay=true;
	private Timer pingTimer; //soket server와 접속했을때 ping 보내 줄 스케줄 객체
	
	private Queue<DataManagerStructure.DrawImageInfo> drawImageQueue; //화면에 표시하기 위해 화면 표시를 기다리는 이미지가 있는 queue
	private Queue<DataManagerStructure.EncodeDataAllInfo> encodeDataQueue; //미디어 데이터를 받으면 Queue 에 넣고, 받는 즉시 표시를 하므로 Queue 에서 이미 빠짐. (굳이 따지자면 임시 버퍼)

	int ui_update_count = 30;
	boolean ui_updatae_ok = true;

	int refid=-1;
	
	
	public ViewThread(Context context, SurfaceHolder holder, boolean player, int os, int enable1080p)
	{   
		df = new DecodeFrame(os, enable1080p);
		this.holder=holder;
		dataManager.setViewThread(this);
		ui_updatae_ok = true;
		
		if(dataManager.getMultiBeforeImages()==null)
		{
			dataManager.setMultiBeforeImages(new Bitmap[4]);
		}

		pingTimer = new Timer();

		drawImageQueue = dataManager.getDrawImages();
		encodeDataQueue = dataManager.getAllEncodeData();


	}
		
	public void setHolder(SurfaceHolder holder) {
		this.holder = holder;
	}

	@Override
	public void run()
	{
		doThread=true;
		
		while(doThread) //무한루프에 돌면서
		{
			synchronized (this) {
				try
				{
					surfaceCanvas = holder.lockCanvas(); //Canvas 객체 정보 얻음.
					if(enable_decoder) {
						// The decoder opens lazily on the first enabled pass and closes on a
						// disabled pass. While disabled, incoming data is discarded.
						if(decoder_instance==false) {
							df.openDecoder();
							decoder_instance = true;
						}

						drawCanvas(); //Canvas 에 그림을 표시함.	
					} else {
						encodeDataQueue.clear();
						if(decoder_instance) {
							df.closeDecoder();
							decoder_instance = false;
						}
					}
				
				}
				catch (Exception ex) 
				{
					
					if(ex.getMessage()!=null)
					{
						Log.e(CLASS_NAME, ex.getMessage());
					}
				}
				finally 
				{
					// Posting in finally keeps the surface from staying locked when decoding
					// throws.
					if (surfaceCanvas != null && holder!=null)
					{
						holder.unlockCanvasAndPost(surfaceCanvas);
					}
				}
				
				// wait() releases the monitor. resumeThread, startPlayBackThread and stopThread
				// call notify() to wake the loop.
				if(isWait) //기다려야 할 시점이면 waiting 상태로.
				{
					try
					{
						this.wait();
					}
					catch(Exception ex){}
				}				
			}
		}
		
		// Reached after stopThread clears doThread and wakes the loop, so the decoder is released
		// on this thread.
		if(decoder_instance) {
			df.closeDecoder();
			decoder_instance = false;
		}
		
	}
	
	public void startThread() //Thread 의 동작을 시작시키는 method
	{
		// setConnected(true) at the end stops a second call from scheduling another ping task or
		// calling start() again, which would throw IllegalThreadStateException.
		if(dataManager.isConnected()==false)
		{
			//Live Stream 을 보낼 때 30초 간격으로 호출
			pingTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					// Pings only while live play is active, since pause and playback clear isPlay.
					if(isPlay)
					{
						dataManager.getManagerSocket().sendPingCommand(); //ping 호출을 해주는 method.
					}					
				}				
			}, NETWORK_PING_TIME,NETWORK_PING_TIME); //Ping 을 30초 간격으로 컴퓨터에 접속하지 않을 시 끊어지는 것을 방지하기 위해 필요.
			
			
			if(dataManager.getStreamSocket().isStarted()==false)
			{
				dataManager.getStreamSocket().start();
			}
			
			doThread=true;
			this.start();
			
			dataManager.setConnected(true);		
			
		}
	}
	
	public void startPlayBackThread() //Play back 동영상 Streaming 을 받기위한 소켓을 활성화.
	{
		enable_decoder = true;
		pause_thread = false;
		if(dataManager.getManagerSocket().isStarted()==false) {
			dataManager.getManagerSocket().playback_start();
		}

		isWait=false;
		
        synchronized (this) 
        {
            this.notify();
        }

        // isPlay false sends UI-update messages to the playback handler. A count of 30 yields one
        // message on the next drawn frame, since no later value before 0 is a multiple of 30.
        isPlay=false;
        ui_update_count = 30;

	}
	
	public void pauseThread() //Streaming 기능을 Thread를 멈추지는 않고 잠시 멈추는 명령
	{
		enable_decoder = false;
		isWait = true;
		isPlay=false;
	}
	
	public void resumeThread() //멈춰있던 Thread 를 다시 시작 시키는 명령
	{
		enable_decoder = true;
		isWait = false;
		isPlay=true;
		
        synchronized (this) 
        {
            this.notify();
        }
        
	}
	
	public void pausePbThread() //PlayBack 스트리밍 데이터를 잠시 멈추는 명령
	{
		enable_decoder = false;
		isWait = true;
	}

	public void stopThread() //Thread 의 동작을 중지시키는 명령
	{
		//Live 스트리밍 데이터 받는 소켓을 멈추는 명령.
		pingTimer.cancel();
		dataManager.getStreamSocket().stop();
		
		
		
		//마지막으로 디코딩된 이미지를 비움.
		dataManager.setBeforeImage(null);
		
		//화면에 그림을 그리려 대기를 하고 있는 Queue 를 모두 비움.
		dataManager.getDrawImages().clear();
				
		// isWait is cleared before notify so the woken loop does not wait again, sees doThread
		// false and exits.
		doThread=false;
		isWait=false;
        synchronized (this) 
        {
            this.notify();
        }
	}
	
	public void stopPlayBackThread() //PlayBack 동영상 데이터를 받는 소켓을 멈추는 명령
	{
		dataManager.getManagerSocket().playback_stop();
        
		//마지막으로 디코딩된 이미지를 비움.
        dataManager.setBeforeImage(null);
		//화면에 그림을 그리려 대기를 하고 있는 Queue 를 모두 비움.
		dataManager.getDrawImages().clear();
		
        
        
	}
	
	public void setProgressbar()
	{
		ui_update_count = 30;

	}
	
	/**
	 * The next 30 playback frames are decoded but not shown, and UI updates stay off until a frame
	 * is shown again.
	 */
	public void setSkipCount()
	{
		skip_count = 30;
		ui_updatae_ok = false;
		
	}

	boolean pause_thread=false;
	public void setPauseThread(boolean value)
	{
		pause_thread=value;
	}

	//Canvas 화면에 이미지 데이터를 그리는 method
	private void drawCanvas()
	{
		// While paused, the last image is redrawn every 100 ms without taking anything from the
		// queue.
		if(pause_thread)
		{
			singleDraw();
			
			try
			{
				sleep(100);
			}
			catch(InterruptedException ex)
			{
				ex.printStackTrace();
			}			
			return;
		}
		
		if(encodeDataQueue.isEmpty()==false)
		{
			DataManagerStructure.EncodeDataAllInfo encodedata = encodeDataQueue.poll(); //Queue 에 화면에 출력되길 대기하고 있는 이미지를 queue 에서 뽑아냄.
			
			
			if(encodedata.get_is_live()) { // live stream 일때
				if(isPlay) {
					FrameHeader.VIDEO_FRAME_HDR fh = new FrameHeader.VIDEO_FRAME_HDR(encodedata.get_data());
					byte[] encImageRawData = Protocol.ByteUtil.divideByteArray(encodedata.get_data(),
							FrameHeader.VIDEO_FRAME_HDR.getSize(), fh.getMembers().getLength());
					
					// Decoded at half size in RGB_565. Width 1920 is tagged resolution 2 and drawn
					// from a 960x540 source; other widths are tagged 1 and drawn from 640x360.
					Bitmap bitmap=Bitmap.createBitmap(fh.getWidth()/2, fh.getHeight()/2, Bitmap.Config.RGB_565);

					// A non-I frame is dropped unless its reference id matches the id of the last
					// decoded frame, so a predicted frame decodes only after the frame it
					// references.
					if((fh.getMembers().getVop() != FrameHeader.VOP_I && fh.getRefId() != refid)) {
						;//skip
					} else {
						if(df.decodeFrame(encImageRawData, bitmap, fh.getWidth(), fh.getHeight(),
								fh.getWidth()/2, fh.getHeight()/2, fh.getMembers().getChid() % 4, 
								fh.getCodecId(), fh.getMembers().getVop())>=0) {

							refid = fh.getId();
							setBeforeTime(getTime(fh.getMembers().getTimeStamp()));
							// The previous bitmap is recycled before it is replaced.
							if(dataManager.getBeforeImage()!=null)
							{
								dataManager.getBeforeImage().getImage().recycle();
								dataManager.setBeforeImage(null);
							}
							
							if(fh.getWidth()==1920){
								dataManager.setBeforeImage(new DataManagerStructure.DrawImageInfo(bitmap, fh.getMembers().getTimeStamp(), fh.getMembers().getChid(), 2));
							}else{
								dataManager.setBeforeImage(new DataManagerStructure.DrawImageInfo(bitmap, fh.getMembers().getTimeStamp(), fh.getMembers().getChid(), 1));
							}	
						}
					}
				}
			} else { //otm stream 일때
				
				FrameHeader.CFS_FRAME fh = encodedata.get_header();
				byte[] framedata = encodedata.get_data();
				
				Bitmap bitmap=Bitmap.createBitmap(fh.getframewidth()/2, fh.getframeheight()/2, Bitmap.Config.RGB_565);
				
				// This is the stream-time gap minus the elapsed wall time. Frames 40 ms apart with
				// 30 ms elapsed give 10, and anything over 2000 resets to 0.
				delay = fh.getmsec() - last_msec;
				delay = delay - (SystemClock.elapsedRealtime()-last_tick);
				if(delay>2000) {
					delay=0;
				}
				last_tick = SystemClock.elapsedRealtime();
				
				last_msec = fh.getmsec();
				int res = df.decodeFrame(framedata, bitmap, fh.getframewidth(), fh.getframeheight(),
						fh.getframewidth()/2, fh.getframeheight()/2, fh.getframechannel()%4, 6, fh.getframeframeid());
				if(skip_count <= 0) {
					ui_updatae_ok = true;
					if(res>=0){
						if(dataManager.getBeforeImage()!=null)
						{
							dataManager.getBeforeImage().getImage().recycle();
							dataManager.setBeforeImage(null);
						}

						if(fh.getframewidth()==1920){
							dataManager.setBeforeImage(new DataManagerStructure.DrawImageInfo(bitmap, 0L, fh.getframechannel(), 2));
						}else{						
							dataManager.setBeforeImage(new DataManagerStructure.DrawImageInfo(bitmap, 0L, fh.getframechannel(), 1));
						}

						
					}
				} else {
					skip_count--;
				}
			}
		}
			
		if(surfaceCanvas!=null)
		{
			surfaceCanvas.drawColor(Color.BLACK);
						
			if(dataManager.getBeforeImage()!=null && channelChanged==false)
			{
				DataManagerStructure.TimeoutTimer timeoutTimer=dataManager.getCheckCameraTimeout_ch1();
				if(timeoutTimer!=null)
				{
					// The camera timeout is cancelled once an image from the watched channel is
					// available.
					if(timeoutTimer.getCameraChannel()==dataManager.getBeforeImage().getCameraFlag())
					{
						timeoutTimer.getTimer().cancel();
						dataManager.setCheckCameraTimeout_ch1(null);
				
					}
				}
				
				// The first image after start is not drawn. The queue is cleared so drawing
				// resumes from fresh data rather than a backlog.
				if(first_draw==true)
				{
					first_draw=false;
					encodeDataQueue.clear();
					
				}
				else
				{
					singleDraw();
				}
			}
			else 
			{
				// A channel change drops the last image and pending draws and leaves one black
				// pass. The flag then resets so the next pass draws normally.
				channelChanged=false;
				dataManager.setBeforeImage(null); //마지막으로 디코딩된 이미지를 비움.
				
				dataManager.getDrawImages().clear(); //image가 그려지길 대기하고 있는 Queue 객체를 비움.
				
				surfaceCanvas.drawColor(Color.BLACK);
				
				dataManager.getUpdatePlayerHandler();
			}
		}
		
	}	
	private void singleDraw() //현재 재생 채널의 이미지를 화면에 그리는 method
	{
		// Images from another channel are not drawn, which leaves the black fill from drawCanvas.
		if(dataManager.getBeforeImage()!=null && dataManager.getBeforeImage().getCameraFlag()!=dataManager.getPlayChannel()) //화면에 출력할 카메라인가
		{
			return;
		}
		
		
		if(dataManager.getBeforeImage()!=null && dataManager.getBeforeImage().getCameraFlag()==dataManager.getPlayChannel())
		{
			int width=dataManager.getDeviceWidth();
			int height=dataManager.getDeviceHeight();
			
			// Forces landscape, so width is the longer side.
			if(width < height)
			{
				width=height;
				height=dataManager.getDeviceWidth();
			}
			
			
			Rect src = new Rect(); //원본 사각형 객체 선언
	        Rect dst = new Rect(); //이미지를 표시하려는 대상 사각형 객체 선언
	        
			if(ui_update_count > 0 && ui_updatae_ok){
				if(ui_update_count % 30 == 0){
					if(isPlay) {
						Handler handler=dataManager.getUpdatePlayerHandler();
						Message msg=handler.obtainMessage();
						msg.arg1=PLAYER_UI_UPDATE;
						handler.sendMessage(msg); 
					} else {
						Handler handler=dataManager.getUpdatePlayBackHandler();
						Message msg=handler.obtainMessage();
						msg.arg1=PLAYER_UI_UPDATE;
						handler.sendMessage(msg); 
					}
				}
				ui_update_count--;
			}
			
			switch(dataManager.getBeforeImage().getResolution())
			{
				case 0: //화면에 출력이 되는 꽉찬 해상도
					dataManager.setBeforeDrawInfo(dataManager.getBeforeImage());
					
					surfaceCanvas.drawBitmap(dataManager.getBeforeImage().getImage(), 0, 0, null);
					break;
						
					
				case 1: //화면에 출력이 되는 1/4 해상도
					
					dataManager.setBeforeDrawInfo(dataManager.getBeforeImage());
							
			        src.left = 0;
			        src.top = 0;
			        src.right = 640;
			        src.bottom = 360;
			        dst.left = 0;
			        dst.top = 0;
			        dst.right = width;
					// This is the height of a 16:9 area at full width, less 50 or 30 on taller
					// screens. Width 1920 and height 1080 give 1080-50 = 1030.
					if(height>=1080){
						dst.bottom = (width/16)*9-50;
					} else if(height>=720){
						dst.bottom = (width/16)*9-30;
					}else {
						dst.bottom = (width/16)*9;
					}
					
			        
					surfaceCanvas.drawBitmap(dataManager.getBeforeImage().getImage(), src, dst, null);
					break;
				case 2: //HD
					dataManager.setBeforeDrawInfo(dataManager.getBeforeImage());
					
					src.left = 0;
					src.top = 0;
					src.right = 960;
					src.bottom = 540;
					dst.left = 0;
					dst.top = 0;
					dst.right = width;
					
					if(height>=1080){
						dst.bottom = (width/16)*9-50;
					} else if(height>=720){
						dst.bottom = (width/16)*9-30;
					}else {
						dst.bottom = (width/16)*9;
					}
					surfaceCanvas.drawBitmap(dataManager.getBeforeImage().getImage(), src, dst, null);
					break;		
			}
				
			}
		}
	
	/**
	 * Splits timeStamp milliseconds into hh:mm:ss, so 3723000 gives "01:02:03". The date prefix
	 * comes from the device clock, not the stream.
	 */
	private String getTime(long timeStamp) //timeStamp 수치를 문자열로 변경. (화면 테두리에 현재 시간을 표시해주기 위함.)
	{
		long time=timeStamp;
		
		time /=1000; //초
		long sec=time % 60;
		
		time /=60; //분
		long min=time % 60;
		
		long hour=(time /60) % 60; //시간
		
		String strTime = DateFormat.format("yyyy-MM-dd ", System.currentTimeMillis()).toString();		
		
		if(hour/10 <=0)
		{
			strTime+="0";
		}
		
		strTime+=String.valueOf(hour);
		strTime+=":";
		
		if(min/10 <=0)
		{
			strTime+="0";
		}
		strTime+=String.valueOf(min);
		strTime+=":";
		if(sec/10 <=0)
		{
			strTime+="0";
		}
		strTime+=String.valueOf(sec);	
		
		return strTime;
	}
	
	public boolean isChannelChanged() {
		return channelChanged;
	}

	public void setChannelChanged(boolean channelChanged) {
		this.channelChanged = channelChanged;
	}

	public DataManagerStructure.DrawImageInfo getBeforeImage() {
		return dataManager.getBeforeImage();
	}

	public void setBeforeImage(DataManagerStructure.DrawImageInfo beforeImage) {
		dataManager.setBeforeImage(beforeImage);
	}

	
	public String getBeforeTime() {
		return dataManager.getBeforeTime();
	}

	public void setBeforeTime(String beforeTime) {
		dataManager.setBeforeTime(beforeTime);
	}

	public void clearMultiBeforeImages() {
		dataManager.setMultiBeforeImages(new Bitmap[4]);
		
	}

	public boolean isDoThread() {
		return doThread;
	}

	public void setDoThread(boolean doThread) {
		this.doThread = doThread;
	}

	/**
	 * Only takes effect while run() holds the locked canvas.
	 */
	public void sampleDraw(Bitmap bitmap)
	{
		surfaceCanvas.drawBitmap(bitmap, 0, 0, null);
	}

	public void clearSurfaceCanvas() {
		dataManager.setBeforeImage(null);
	}

}
