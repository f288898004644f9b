/*
 * Drives the native engine from the GL thread. Surface creation and size changes are forwarded,
 * and each frame calls GBox3Lib.step, then sleeps to keep frames near the set interval.
 */
package com.android.gbox3;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GBoxRenderer implements GLSurfaceView.Renderer {
	private static long renderingElapsedTime = 0;
	/**
	 * One thirtieth of a second in milliseconds, truncated to 33 by the long cast.
	 */
	private static long sAnimationInterval = (long) (1.0f / 30 * 1000l);

	@Override
	public void onSurfaceCreated(final GL10 pGL10, final EGLConfig pEGLConfig) {
		GBox3Lib.InitGL();
	}

	@Override
	public void onSurfaceChanged(final GL10 pGL10, final int pWidth, final int pHeight) {
		GBox3Lib.SetGLSize(pWidth, pHeight);
	}

	@Override
	public void onDrawFrame(final GL10 pGL10) {
		long renderingStartedTimestamp = System.nanoTime();
		int nret = GBox3Lib.step(1);
		if (nret > 0) { // control frame limit
			// Elapsed milliseconds plus a 5 ms margin. A 10 ms step gives 15, so the thread sleeps
			// 18 ms to reach 33. Frames where step returns 0 or less skip the wait.
			renderingElapsedTime = ((System.nanoTime() - renderingStartedTimestamp) / 1000000) + 5;
			try {
				if (renderingElapsedTime < sAnimationInterval) {
					Thread.sleep(sAnimationInterval - renderingElapsedTime);
				}
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}	
	}
}
