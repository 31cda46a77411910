/*
 * Holds one shared, process-wide instance of the app's runtime state: playback and camera
 * settings, connection and socket objects, UI handlers, per-channel timeout timers, and the queues
 * that carry frames between producers and consumers. getInstance(Context) must run first, since it
 * is the only path that creates the instance; it restores it from the app-private file
 * "setting.dat" or builds an empty one. After that, getInstance() hands out the same object. Only
 * non-transient fields survive saveInstanceData and loadInstanceData, so after a reload every
 * transient field starts as null, zero or false until a setter or a lazily creating getter fills
 * it.
 */
package com.ixderia.bsmartview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.ixderia.bsmartview.network.ManagerSocket;
import com.ixderia.bsmartview.network.Protocol;
import com.ixderia.bsmartview.network.StreamSocket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;

public class DataManager implements DataManagerStructure,Serializable {

	/**
	 * Must stay unchanged for an existing setting.dat to deserialize; a mismatch throws
	 * InvalidClassException inside loadInstanceData, which logs it and returns null, so
	 * getInstance falls back to a fresh empty instance.
	 */
	private static final long serialVersionUID = 9090342663391798948L;
	private static final String INSTANCE_SAVE_DATA_FILENAME = "setting.dat" ;
	
	private static final String CLASS_NAME = "DataManager.class";
    /**
     * volatile makes the double-checked test in getInstance(Context) see a fully built object when
     * another thread assigned it.
     */
    private static volatile DataManager uniqueInstance = null;
    
    /**
     * Double-checked creation: the outer null test skips the lock once an instance exists. Inside
     * the lock, the file is tried first and the private constructor is used only when loading
     * yields null, e.g. no file, an empty file or a read error.
     */
    public static DataManager getInstance(Context context) {
        if (DataManager.uniqueInstance == null) {
            synchronized (DataManager.class) {
                if (DataManager.uniqueInstance == null) {
                	uniqueInstance = DataManager.loadInstanceData(context);
                }
                // After loading Instance data if there are no data...
                if (DataManager.uniqueInstance == null) { 
                	DataManager.uniqueInstance = new DataManager();
                }
            }
        }
        return DataManager.uniqueInstance;
    }
    
    /**
     * Returns null until getInstance(Context) has run at least once in this process, because this
     * overload never creates the instance.
     */
    public static DataManager getInstance() {
    	return DataManager.uniqueInstance;
    }
    
    /**
     * Serializes this whole object into setting.dat, replacing the previous contents; transient
     * fields are skipped by Java serialization, so only the few non-transient fields are stored.
     */
    public void saveInstanceData(Context context) {
        try (FileOutputStream fos = context.openFileOutput(DataManager.INSTANCE_SAVE_DATA_FILENAME, Context.MODE_PRIVATE)) {
        	BufferedOutputStream bos = new BufferedOutputStream(fos);
        	ObjectOutputStream out = new ObjectOutputStream(bos);
        	out.writeObject(this);
        	// Closing the object stream flushes the buffered bytes through to the file; the
        	// explicit fos.close() and the try-with-resources close that follows are repeat closes
        	// of the same stream.
        	out.close();
            fos.close();
        }catch (Exception e) {
        	// Errors only reach the log, and only when the exception carries a message; the caller
        	// gets no signal that saving failed.
        	if (e != null) {
        		if (e.getMessage() != null)
        			Log.e(CLASS_NAME, e.getMessage());
        	}
        }
    }
    
    /**
     * Returns the saved instance, or null when there is nothing usable to read;
     * getInstance(Context) treats null as "build a new one".
     */
    private static DataManager loadInstanceData(Context context) {
    	DataManager returnData = null;
        try (FileInputStream fis = context.openFileInput(DataManager.INSTANCE_SAVE_DATA_FILENAME)) {
        	BufferedInputStream bis = new BufferedInputStream(fis);
        	// An existing but empty file is treated like no file: nothing is read and null is
        	// returned.
        	if (bis.available() > 0) {
        		ObjectInputStream ois = new ObjectInputStream(bis);
        		// Deserialization does not run the private constructor, so every transient
        		// container comes back null; that is why several getters below create their list
        		// or queue on first use.
        		returnData = (DataManager)ois.readObject();
            	ois.close(); 
            	fis.close();
        	}
        	else
        		fis.close();
        }catch (Exception e) {
        	if (e != null) {
        		if (e.getMessage() != null)
        			Log.e(CLASS_NAME, e.getMessage());
        	}
        }
        return returnData;	
    }
    
    /**
     * On a fresh object every field is null, so each test succeeds and the queues and lists start
     * empty; the same guards in the getters cover the deserialized case, where this constructor is
     * skipped.
     */
    private DataManager() {
    	if(DrawImagesBuffer == null)
    		DrawImagesBuffer = new LinkedList<DrawImageInfo>();
    	if (bbLists == null)
    		bbLists = new ArrayList<ArrayAdapters.BBListInfo>();
    	if (savedImageLists == null)
    		savedImageLists = new ArrayList<ArrayAdapters.SavedImageInfo>();
    	if (SelectImageLists == null)
    		SelectImageLists = new ArrayList<ArrayAdapters.SelectImageInfo>();
    	if (EncodeDataBuffer == null)
    		EncodeDataBuffer = new LinkedList<EncodeDataInfo>();
    	if (AllEncodeDataBuffer == null)
    		AllEncodeDataBuffer = new LinkedList<EncodeDataAllInfo>();
    	
    }
    
    private transient int event_folder;
    private transient String playback_Title;
    private transient boolean initializeActivity;
    /**
     * Separate from viewThread below: set_viewThread/get_viewThread use this field,
     * setViewThread/getViewThread use the other, so the two pairs do not share a value.
     */
    transient ViewThread viewthread;
    private transient int os;
    private transient int enable1080p;
    private transient int frame_rate;
    private transient int rear_camera;
    private transient int save_network;
    private transient String save_network_ssid;
    private transient boolean auto_disconnect;
    /**
     * Not transient, so the playback flag is written by saveInstanceData and restored by
     * loadInstanceData.
     */
    private boolean is_playback_play;
    private transient Queue<DrawImageInfo> DrawImagesBuffer;
    
    private transient Queue<EncodeDataInfo> EncodeDataBuffer;
    private transient Queue<EncodeDataAllInfo> AllEncodeDataBuffer;
    /**
     * Persisted with the instance; getBbLists has no lazy creation and relies on the constructor
     * or the restored value.
     */
    private ArrayList<ArrayAdapters.BBListInfo> bbLists;
    private transient ArrayList<ArrayAdapters.SavedImageInfo> savedImageLists;
    private transient ArrayList<ArrayAdapters.SelectImageInfo> SelectImageLists;
    private transient int deviceHeight = 0;
    private transient int deviceWidth = 0;
    
    private transient int devOrientation;  
    private transient Protocol.DVRPC dvrPC;
    private transient ManagerSocket managerSocket;
    private transient StreamSocket streamSocket;
    private transient Handler updatePlayerHandler;
    private transient Handler updatePlayBackHandler;
    private transient ViewThread viewThread; 
    private transient ViewThread viewThread_playback;
    private transient ViewThread viewThread_player;
    private transient boolean multiCamera;
    
    private transient int playChannel;
    /**
     * One timeout holder per camera channel, each pairing a Timer with its channel number.
     */
    private transient DataManagerStructure.TimeoutTimer checkCameraTimeout_ch1;
    private transient DataManagerStructure.TimeoutTimer checkCameraTimeout_ch2;
    private transient DataManagerStructure.TimeoutTimer checkCameraTimeout_ch3;
    private transient DataManagerStructure.TimeoutTimer checkCameraTimeout_ch4;
    private transient boolean connected;
    private transient Bitmap [] multiBeforeImages;
    
    transient boolean noVideo;
    transient boolean noVideoCh1;
    transient boolean noVideoCh2;
    transient boolean noVideoCh3;
    transient boolean noVideoCh4;
    
    private transient Timer pingTimer;
    private transient boolean  changeChannel;
    private transient String connectionType;
    private transient DrawImageInfo beforeDrawInfo;
    /**
     * Created on first access as a four-element array of null entries.
     */
    private transient DrawImageInfo[]  beforeMultiDrawInfo;
    private transient String  beforeTime;
    transient int select_bb;
    private int total_bb;
    private DrawImageInfo beforeImage;
    
    transient Protocol.BBSETUP bb_setup;
    /**
     * Filled by setVersion and read by compVersion; being transient, they are 0.0.0 after a reload
     * until setVersion runs again.
     */
    private transient int major,minor,patch;
    
    
    public void setVersion(String ver) {
    	major= minor= patch = 0;
    	
    	// A null or empty string leaves the version at 0.0.0; a non-empty one must hold at least
    	// three dots with numbers between them, or substring or parseInt throws to the caller.
    	if(ver != null && ver.length() > 0)
    	{
    		int index = 0;
    		int des = 0;
    		
    		des = ver.indexOf('.');
    		major = Integer.parseInt(ver.substring(index, des));
    		index = des + 1;
    		des = ver.indexOf('.', index);

    		minor = Integer.parseInt(ver.substring(index, des)); 
    		index = des + 1;
    		des = ver.indexOf('.', index);
    		patch = Integer.parseInt(ver.substring(index, des)); 
    		
    	}
    	
    	return ;
    	
    }
    
    /**
     * Returns true when the stored version is at least the given one, comparing major, then minor,
     * then patch. With 1.4.0 stored, (1,3,9) gives true, (1,4,0) gives true through the equality
     * branch, and (1,5,0) gives false.
     */
    public boolean compVersion(int major , int minor, int patch)
    {
    	if(this.major > major)
    		return true;
    	
    	if((this.major == major) && (this.minor > minor))
    		return true;
    	
    	if((this.major == major) && (this.minor == minor) && (this.patch > patch))
    		return true;
    	
    	if((this.major == major) && (this.minor == minor) && (this.patch == patch))
    		return true;
    	
    	return false;
    }
    
    
    
    public void setEventFolder(int event_folder) { this.event_folder = event_folder; }
    public int getEventFolder() { return event_folder; }
    
    public void setPlayBackTitle(String title) { this.playback_Title = title;}
    public String getPlayBackTitle() { return playback_Title;}
    
    public void set_InitailizeActivity(boolean initialize) {this.initializeActivity = initialize;}
    public boolean get_InitailizeActivity() {return initializeActivity;}
    
    public void set_viewThread(ViewThread viewthread) {this.viewthread = viewthread;}
    public ViewThread get_viewThread() {return this.viewthread;}

    public void set_os_1080p(int os,int enable_1080p) {this.os = os; this.enable1080p = enable_1080p;}
    public int get_os() { return this.os;}
    public int get_1080p() {return this.enable1080p;}

    public int get_frame_rate(){ return this.frame_rate; }
    public void set_frame_rate(int frame_rate) { this.frame_rate = frame_rate; }

    public int get_rear_camera(){ return this.rear_camera; }
    public void set_rear_camera(int rear_camera) { this.rear_camera = rear_camera;}

    public int get_save_network(){ return this.save_network; }
    public void set_save_network(int network_info) { this.save_network = network_info;}

    public String get_save_networkSSID() {return this.save_network_ssid;}
    public void set_save_networkSSID(String ssid) { this.save_network_ssid = ssid;}

    public boolean get_auto_disconnect() {return this.auto_disconnect;}
    public void set_auto_disconnect(boolean auto_disconnect){this.auto_disconnect = auto_disconnect;}

    public boolean is_playback_play(){ return this.is_playback_play;}
    public void set_playback_play(boolean is_playback_play) { this.is_playback_play = is_playback_play;}

	/**
	 * Creates the queue on first call, so callers always get a non-null queue that is shared by
	 * later calls until setDrawImages replaces it.
	 */
	public Queue<DrawImageInfo> getDrawImages() { 
		if(DrawImagesBuffer == null)
    		DrawImagesBuffer = new LinkedList<DrawImageInfo>();
    	return DrawImagesBuffer;
	}
    
	public void setDrawImages(Queue<DrawImageInfo> drawImages) { this.DrawImagesBuffer = drawImages; }   
    
    /**
     * Same lazy creation as getDrawImages, needed after deserialization where this transient queue
     * is null.
     */
    public Queue<EncodeDataInfo> getEncodeData() {
    	if(EncodeDataBuffer == null)
    		EncodeDataBuffer = new LinkedList<EncodeDataInfo>();
    	return EncodeDataBuffer;
    }
    
    public void setAllEncodeData(Queue<EncodeDataAllInfo> AllencodeData ) {
    	this.AllEncodeDataBuffer = AllencodeData;
    }
    
    /**
     * Lazily created like the other frame queues; setAllEncodeData may replace it, including with
     * null, which the next call here replaces with an empty queue.
     */
    public Queue<EncodeDataAllInfo> getAllEncodeData() {
    	if(AllEncodeDataBuffer == null)
    		AllEncodeDataBuffer = new LinkedList<EncodeDataAllInfo>();
    	return AllEncodeDataBuffer;
    }
    
    public void setEncodeData(Queue<EncodeDataInfo> encodeData) {
    	EncodeDataBuffer = encodeData;
    }
    
    public ArrayList<ArrayAdapters.BBListInfo> getBbLists() {
		return bbLists;
	}

	public void setBbLists(ArrayList<ArrayAdapters.BBListInfo> bbLists) {
		this.bbLists = bbLists;
	}
    
    /**
     * Transient, so it is rebuilt empty after a reload rather than restored.
     */
    public ArrayList<ArrayAdapters.SavedImageInfo> getSavedImageLists() {
    	if (savedImageLists == null)
    		savedImageLists = new ArrayList<ArrayAdapters.SavedImageInfo>();
		return savedImageLists;
	}

	public void setSavedImageLists(
			ArrayList<ArrayAdapters.SavedImageInfo> saveImageLists) {
		this.savedImageLists = saveImageLists;
	}
	
	/**
	 * Same lazy creation as getSavedImageLists.
	 */
	public ArrayList<ArrayAdapters.SelectImageInfo> getSelectImageLists() {
		if (SelectImageLists == null)
			SelectImageLists = new ArrayList<ArrayAdapters.SelectImageInfo>();
		return SelectImageLists;
	}

	public void setSelectImageLists(
			ArrayList<ArrayAdapters.SelectImageInfo> selectImageLists) {
		this.SelectImageLists = selectImageLists;
	}
    
    public int getDeviceHeight() { return deviceHeight; }
    public void setDeviceHeight(int height) { this.deviceHeight = height; }
    public int getDeviceWidth() { return deviceWidth; }
    public void setDeviceWidth(int width) { this.deviceWidth = width; }
    
	public int getDevOrientation() {
		return devOrientation;
	}

	public void setDevOrientation(int devOrientation) {
		this.devOrientation = devOrientation;
	}

    public Protocol.DVRPC getDvrPC() {
		return dvrPC;
	}

	public void setDvrPC(Protocol.DVRPC dvrPC) {
		this.dvrPC = dvrPC;
	}
	
	public ManagerSocket getManagerSocket() {
		return managerSocket;
	}

	public void setManagerSocket(ManagerSocket managerSocket) {
		this.managerSocket = managerSocket;
	}
	
	public StreamSocket getStreamSocket() {
		return streamSocket;
	}

	public void setStreamSocket(StreamSocket streamSocket) {
		this.streamSocket = streamSocket;
	}

	public Handler getUpdatePlayerHandler() {
		return updatePlayerHandler;
	}

	public void setUpdatePlayerHandler(Handler handler) {
		this.updatePlayerHandler = handler;
	}

	public Handler getUpdatePlayBackHandler() {
		return updatePlayBackHandler;
	}

	public void setUpdatePlayBackHandler(Handler updatePlayBackHandler) {
		this.updatePlayBackHandler = updatePlayBackHandler;
	}

	public boolean isMultiCamera() {
		return multiCamera;
	}

	public void setMultiCamera(boolean multiCamera) {
		this.multiCamera = multiCamera;
	}

	public ViewThread getViewThread() {
		return viewThread;
	}

	public void setViewThread(ViewThread viewThread) {
		this.viewThread = viewThread;
	}

	public int getPlayChannel() {
		return playChannel;
	}

	public void setPlayChannel(int playChannel) {
		this.playChannel = playChannel;
	}

	public DataManagerStructure.TimeoutTimer getCheckCameraTimeout_ch1() {
		return checkCameraTimeout_ch1;
	}

	public void setCheckCameraTimeout_ch1(
			DataManagerStructure.TimeoutTimer checkCameraTimeout_ch1) {
		this.checkCameraTimeout_ch1 = checkCameraTimeout_ch1;
	}

	public DataManagerStructure.TimeoutTimer getCheckCameraTimeout_ch2() {
		return checkCameraTimeout_ch2;
	}

	public void setCheckCameraTimeout_ch2(
			DataManagerStructure.TimeoutTimer checkCameraTimeout_ch2) {
		this.checkCameraTimeout_ch2 = checkCameraTimeout_ch2;
	}

	public DataManagerStructure.TimeoutTimer getCheckCameraTimeout_ch3() {
		return checkCameraTimeout_ch3;
	}

	public void setCheckCameraTimeout_ch3(
			DataManagerStructure.TimeoutTimer checkCameraTimeout_ch3) {
		this.checkCameraTimeout_ch3 = checkCameraTimeout_ch3;
	}

	public DataManagerStructure.TimeoutTimer getCheckCameraTimeout_ch4() {
		return checkCameraTimeout_ch4;
	}

	public void setCheckCameraTimeout_ch4(
			DataManagerStructure.TimeoutTimer checkCameraTimeout_ch4) {
		this.checkCameraTimeout_ch4 = checkCameraTimeout_ch4;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public Bitmap[] getMultiBeforeImages() {
		return multiBeforeImages;
	}

	public void setMultiBeforeImages(Bitmap[] multiBeforeImages) {
		this.multiBeforeImages = multiBeforeImages;
	}

	public String getBeforeTime() {
		return beforeTime;
	}

	public void setBeforeTime(String beforeTime) {
		this.beforeTime = beforeTime;
	}

	public DrawImageInfo getBeforeImage() {
		return beforeImage;
	}

	public void setBeforeImage(DrawImageInfo beforeImage) {
		this.beforeImage = beforeImage;
	}

	public boolean isNoVideo() {
		return noVideo;
	}

	public void setNoVideo(boolean noVideo) {
		this.noVideo = noVideo;
	}

	public boolean isNoVideoCh1() {
		return noVideoCh1;
	}

	public void setNoVideoCh1(boolean noVideoCh1) {
		this.noVideoCh1 = noVideoCh1;
	}

	public boolean isNoVideoCh2() {
		return noVideoCh2;
	}

	public void setNoVideoCh2(boolean noVideoCh2) {
		this.noVideoCh2 = noVideoCh2;
	}

	public boolean isNoVideoCh3() {
		return noVideoCh3;
	}

	public void setNoVideoCh3(boolean noVideoCh3) {
		this.noVideoCh3 = noVideoCh3;
	}

	public boolean isNoVideoCh4() {
		return noVideoCh4;
	}

	public void setNoVideoCh4(boolean noVideoCh4) {
		this.noVideoCh4 = noVideoCh4;
	}

	public void setPingTimer(Timer pingTimer) {
		this.pingTimer = pingTimer;
	}

	public Timer getPingTimer() {
		return pingTimer;
	}

	public boolean isChangeChannel() {
		return changeChannel;
	}

	public void setChangeChannel(boolean changeChannel) {
		this.changeChannel = changeChannel;
	}

	public String getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	public DrawImageInfo getBeforeDrawInfo() {
		return beforeDrawInfo;
	}

	public void setBeforeDrawInfo(DrawImageInfo beforeDrawInfo) {
		this.beforeDrawInfo = beforeDrawInfo;
	}
	
	/**
	 * The array is kept and returned by reference, so writes into its slots by a caller are seen
	 * by later callers.
	 */
	public DrawImageInfo[] getBeforeMultiDrawInfo() {
		if (beforeMultiDrawInfo == null)
			beforeMultiDrawInfo = new DrawImageInfo[4];
		return beforeMultiDrawInfo;
	}
	
	public void setBeforeMultiDrawInfo(DrawImageInfo [] beforeMultiDrawInfo) {
		this.beforeMultiDrawInfo = beforeMultiDrawInfo;
	}

	/**
	 * select_bb is package-private, so classes in this package can also read and write it
	 * directly, bypassing this setter.
	 */
	public void setSelectBB(int index)
	{
		select_bb = index;
	}
	
	public int getSelectBB()
	{
		return select_bb;
	}
	
	public void setBBSetup(Protocol.BBSETUP bbsetup)
	{
		bb_setup = bbsetup;
	}
	
	public Protocol.BBSETUP getBBSetup()
	{
		return bb_setup;
	}
}
