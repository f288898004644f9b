package com.android.gbox3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.net.Uri;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import engine.Engine;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VideoTest extends Launched {

	private View content() {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Plays a registered 500 ms file and lets its surface appear; returns the video view. */
	private GVideoView play(int mode) throws Exception {
		File video = File.createTempFile("intro", ".mp4");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(video)),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		GBox3.PlayVideo(video.getPath(), mode, 1);
		ShadowLooper.idleMainLooper();
		GVideoView view = (GVideoView) content();
		SurfaceView surface = (SurfaceView) view.getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		return view;
	}

	@Test
	public void videoPlaysToItsEndThenTheGameViewReturns() throws Exception {
		play(0);
		awaitCall("step");
		assertEquals(0, Engine.calls("step").get(0).args[0]);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertSame(activity.mView, content());
		assertEquals("finish", awaitCall("SetSignalString").args[1]);
		Thread.sleep(250);
		int steps = Engine.calls("step").size();
		Thread.sleep(300);
		assertEquals(steps, Engine.calls("step").size());
	}

	@Test
	public void stopVideoEndsItOnceAndTheSkipControlThenDoesNothing() throws Exception {
		GVideoView view = play(1);
		Button skip = (Button) view.getChildAt(1);
		assertEquals("skip", skip.getText().toString());
		GBox3.StopVideo();
		ShadowLooper.idleMainLooper();
		skip.performClick();
		assertSame(activity.mView, content());
		assertEquals(1, Engine.calls("SetSignalString").size());
		assertEquals("finish", Engine.calls("SetSignalString").get(0).args[1]);
	}

	@Test
	public void aTouchEndsItOnlyWhenClickFinishIsOn() throws Exception {
		GVideoView view = play(0);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0));
		assertSame(view, content());
		GBox3.SetVideoClickFinish(1);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0));
		assertSame(activity.mView, content());
		assertEquals("finish", awaitCall("SetSignalString").args[1]);
	}

	@Test
	public void missingAssetSignalsErrAndKeepsTheGameView() {
		GBox3.PlayVideo("missing.mp4", 1, 0);
		ShadowLooper.idleMainLooper();
		assertEquals("err", awaitCall("SetSignalString").args[1]);
		assertSame(activity.mView, content());
	}
}
