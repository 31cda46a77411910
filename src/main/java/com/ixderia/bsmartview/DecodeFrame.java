/*
 * Loads one of two native decoder libraries, picked by the os value, then initializes the decoder;
 * frame decoding and opening or closing are native calls.
 */
package com.ixderia.bsmartview;

import android.graphics.Bitmap;

class DecodeFrame {

	public DecodeFrame(int os,int enable_1080p){
		// An os value of 2 selects "Decoder-ggb"; every other value selects "Decoder-ics".
		if(os == 2)
			System.loadLibrary("Decoder-ggb");
		else
			System.loadLibrary("Decoder-ics");
		
		initDecoder(enable_1080p);
	}
	
	public native int decodeFrame 
	( 
		byte [] buf, 
		Bitmap bitmap, 
		int width,
		int height, 
		int stride, 
		int offset, 
		int len, 
		int frameNum,
		int error_frame_length
	);
	public native static int initDecoder(int enable_1080p);
	public native int openDecoder();
	public native int closeDecoder();
}
