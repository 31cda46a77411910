/*
 * Defines the small value holders kept in DataManager's queues and fields: decoded images with
 * their timing and camera tag, encoded frame payloads paired with one of two header kinds,
 * received video frames, and a Timer tied to a camera channel. The classes only store what their
 * constructors and setters receive and do no copying or checking of their own.
 */
package com.ixderia.bsmartview;

import android.graphics.Bitmap;

import com.ixderia.bsmartview.network.FrameHeader;

import java.util.Timer;

public interface DataManagerStructure {
    
	/**
	 * A decoded Bitmap together with its timestamp, camera flag and resolution; only the image,
	 * timestamp and camera flag can be changed after construction.
	 */
	final class DrawImageInfo {
		
		 private Bitmap image;
		 private long timeStamp;
		 private int cameraFlag;
		 private int resolution;
		
		 public DrawImageInfo(Bitmap image, long timeStamp, int cameraFlag, int resolution){
			 this.image = image;
			 this.timeStamp = timeStamp;
			 this.cameraFlag = cameraFlag;
			 this.resolution = resolution;
		 }
		 
		 public Bitmap getImage(){ return image; }
		 public void setImage(Bitmap image){ this.image = image; }
		 public long getTimeStamp(){ return timeStamp; }
		 public void setTimeStamp(long timeStamp){ this.timeStamp = timeStamp; }  
		 public int getCameraFlag() {return cameraFlag;}
		 public int getResolution() {return resolution;}
		 public void setCameraFlag(int camera_index) {this.cameraFlag = camera_index;}
	}
	
	/**
	 * The constructor used decides the kind: the length constructor marks the entry live and
	 * leaves the header null, while the header constructor marks it not live and leaves len at 0.
	 */
	final class EncodeDataAllInfo {
    	private FrameHeader.CFS_FRAME fh;
		private byte[] data;
		private boolean is_live;
		
		private int len;
		
		public EncodeDataAllInfo(int len, byte[] data) {
			this.len = len;
			this.data = data;
			is_live = true;
		}
		
		public EncodeDataAllInfo(FrameHeader.CFS_FRAME fh, byte[] data) {
			this.fh = fh;
			this.data = data;
			is_live = false;
		}
		
		public boolean get_is_live() {return this.is_live;}
		public int get_len() {return this.len;}
		public FrameHeader.CFS_FRAME get_header() {return this.fh;}
		public byte[] get_data() {return this.data;}
	}
	
    /**
     * mode records which header the payload belongs to: 1 for FRAME_INFO_2 and 2 for CFS_FRAME.
     * Each getter returns null unless mode matches, so setData on an entry built with a CFS_FRAME
     * header switches mode to 1, after which getBBHeader and getBBData both return null.
     */
    final class EncodeDataInfo {
    	private FrameHeader.FRAME_INFO_2 header;
    	private FrameHeader.CFS_FRAME bbheader;
		private byte[] data;
		private int mode;
		
		public EncodeDataInfo(FrameHeader.FRAME_INFO_2 header, byte[] data) {
			this.header = header;
			this.data = data;
			mode = 1;
		}
		
		public EncodeDataInfo(FrameHeader.CFS_FRAME header, byte[] data) {
			this.bbheader = header;
			this.data = data;
			mode = 2;
		}
		
		public FrameHeader.FRAME_INFO_2 getHeader() {
			if( mode == 1)
				return header;
			return null;
		}
		
		public FrameHeader.CFS_FRAME getBBHeader() {
			if( mode == 2)
				return bbheader;
			return null;
		}
		
		public void setHeader(FrameHeader.FRAME_INFO_2 header) {
			this.header = header;
			mode = 1;
		}
		
		public void setBBHeader(FrameHeader.CFS_FRAME header) {
			this.bbheader = header;
			mode = 2;
		}

		public byte[] getData() {
			if( mode == 1)
				return data;
			return null;
		}
		
		public byte[] getBBData() {
			if( mode == 2)
				return data;
			return null;
		}
		
		public void setData(byte[] data) {
			this.data = data;
			mode = 1;
		}
				
		public void setBBData(byte[] data) {
			this.data = data;
			mode = 2;
		}
		
		/**
		 * Returns 1 or 2, the only values any constructor or setter assigns.
		 */
		public int getMode() {
			return mode;
		}
    }
    	
    final class RecvDataInfo {
    	private FrameHeader.VIDEO_FRAME_HDR header;
		private byte[] data;
		public RecvDataInfo(FrameHeader.VIDEO_FRAME_HDR header, byte[] data) {
			this.header = header;
			this.data = data;
		}
		public FrameHeader.VIDEO_FRAME_HDR getHeader() {
			return header;
		}
		public void setHeader(FrameHeader.VIDEO_FRAME_HDR header) {
			this.header = header;
		}
		public byte[] getData() {
			return data;
		}
		public void setData(byte[] data) {
			this.data = data;
		}
    }
    
    /**
     * Pairs a Timer with the camera channel it watches; DataManager keeps one per channel.
     */
    final class TimeoutTimer {
		private Timer timer;
		private int cameraChannel;
		
		public TimeoutTimer(Timer timer, int cameraChannel) {
			this.timer = timer;
			this.cameraChannel = cameraChannel;
		}
		public Timer getTimer() {
			return timer;
		}
		public void setTimer(Timer timer) {
			this.timer = timer;
		}
		public int getCameraChannel() {
			return cameraChannel;
		}
		public void setCameraChannel(int cameraChannel) {
			this.cameraChannel = cameraChannel;
		}
	}
}
