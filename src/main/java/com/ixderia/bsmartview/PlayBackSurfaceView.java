/*
 * Playback drawing surface that reuses the ViewThread kept in DataManager, points it at this
 * surface's holder, starts its playback loop when the surface is created and pauses it when the
 * surface is destroyed.
 */
package com.ixderia.bsmartview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class PlayBackSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
	private SurfaceHolder holder;
	private ViewThread viewThread;

	public PlayBackSurfaceView(Context context) {
		super(context);
		initSufaceView(context);
	}
	public PlayBackSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSufaceView(context);
	}
	public PlayBackSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSufaceView(context);
	}

	private void initSufaceView(Context context) {
		// The guard wires the holder and callback only once per view.
		if ( holder == null ) {
			holder = getHolder();
			holder.addCallback(this);
			viewThread = DataManager.getInstance().get_viewThread();
			viewThread.setHolder(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		viewThread.startPlayBackThread();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		viewThread.pausePbThread();
	}

	/**
	 * Both clear methods just forward to the shared ViewThread.
	 */
	public void clearMultiBeforeCameras(){
		viewThread.clearMultiBeforeImages();
	}
	
	public void clearSurfaceView(){
		viewThread.clearSurfaceCanvas();
	}

}
