/*
 * Wraps a MediaPlayer and a full-size SurfaceView in a FrameLayout: the caller sets a data source
 * first, the surface callback then prepares and starts playback, and every way of ending goes
 * through stop(). The mFinished flag is shared by stop() and surfaceCreated. It keeps the released
 * player from being used again and keeps the listener from hearing twice.
 */
package com.android.gbox3;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Plays one video on its own surface. Playback starts once the surface exists. Completion, the
 * skip button, a touch (when click finish is on) or stop() end it, and the listener hears of that
 * once.
 */
public class GVideoView extends FrameLayout implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {

	/**
	 * Tells the caller that playback ended, whether by completion, the skip button, a touch, an
	 * error or an explicit stop().
	 */
	public interface OnFinishListener {
		void onVideoFinish();
	}

	/**
	 * Created together with the view and released in stop(); since release is final, one
	 * GVideoView plays at most one video.
	 */
	private final MediaPlayer mPlayer = new MediaPlayer();
	private OnFinishListener mListener = null;
	/**
	 * When true, touches are consumed and lifting the finger ends the video.
	 */
	private boolean mClickFinish = false;
	/**
	 * Set by the first stop(); guards against a second release or a second notification.
	 */
	private boolean mFinished = false;

	public GVideoView(Context context) {
		super(context);
		SurfaceView surface = new SurfaceView(context);
		surface.getHolder().addCallback(this);
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mPlayer.setOnCompletionListener(this);
	}

	/**
	 * Must come before the surface is created, because surfaceCreated prepares at once; without a
	 * source prepare throws and the view finishes immediately.
	 */
	public void setVideo(Uri uri) throws IOException {
		mPlayer.setDataSource(getContext(), uri);
	}

	public void setVideo(AssetFileDescriptor afd) throws IOException {
		mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		// The descriptor is closed as soon as the player has been given it, so the caller must not
		// use it afterwards.
		afd.close();
	}

	public void setOnFinishListener(OnFinishListener listener) {
		mListener = listener;
	}

	/**
	 * Each call adds another button; added after the surface, it sits over the video in the
	 * bottom-right corner.
	 */
	public void setVideoSkip(String text) {
		Button skip = new Button(getContext());
		skip.setText(text);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stop();
			}
		});
		addView(skip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
	}

	public void SetClickFinish(boolean isc) {
		mClickFinish = isc;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mClickFinish && event.getAction() == MotionEvent.ACTION_UP) {
			stop();
			return true;
		}
		// Returning true for ACTION_DOWN while click finish is on is what makes the later
		// ACTION_UP reach this view; otherwise the default handling decides.
		return mClickFinish || super.onTouchEvent(event);
	}

	/**
	 * Stops and releases the player and tells the listener, once.
	 */
	public void stop() {
		// A second ending, e.g. completion after a skip or a skip after an error, returns here
		// without touching the released player.
		if (mFinished) {
			return;
		}
		mFinished = true;
		mPlayer.release();
		if (mListener != null) {
			mListener.onVideoFinish();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The video may already have been stopped, and its player released, before the surface
		// appeared.
		if (mFinished) {
			return;
		}
		try {
			mPlayer.setDisplay(holder);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed prepare or start still ends the video, so the listener is not left waiting.
			stop();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
