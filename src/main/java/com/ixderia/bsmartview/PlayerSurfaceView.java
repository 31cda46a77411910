/*
 * Drawing surface that creates a ViewThread configured with the OS and 1080p values from
 * DataManager and stores it there, so other views such as PlayBackSurfaceView can reuse it. The
 * thread starts when the surface is created and pauses when it is destroyed.
 */
package com.ixderia.bsmartview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class PlayerSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder holder;
	private ViewThread viewThread;

	public PlayerSurfaceView(Context context) {
		super(context);
		initSufaceView(context);
	}
	public PlayerSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSufaceView(context);
	}
	public PlayerSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSufaceView(context);
	}

	private void initSufaceView(Context context) {
		if ( holder == null ) {
			holder = getHolder();
			holder.addCallback(this);
			int os = DataManager.getInstance().get_os();
			int enable1080p = DataManager.getInstance().get_1080p();
			// Each new view builds a new thread, replaces the one held in DataManager and marks
			// the connection as not yet made.
			viewThread = new ViewThread(context, holder, true, os, enable1080p);
			DataManager.getInstance().set_viewThread(viewThread);
			DataManager.getInstance().setConnected(false);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Hands the thread the holder from the callback before starting it.
		viewThread.setHolder(holder);
		viewThread.startThread();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		viewThread.pauseThread();
	}

	public void clearMultiBeforeCameras(){
		viewThread.clearMultiBeforeImages();
	}
}
