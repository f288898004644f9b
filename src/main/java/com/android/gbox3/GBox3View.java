/*
 * Hosts an OpenGL ES 2.0 surface drawn by GBoxRenderer and turns touch and key input into native
 * calls. Every call is posted with queueEvent, so the native handlers run on the GL thread rather
 * than the UI thread. Pointer data is copied into new arrays before posting because the event
 * object is not kept after onTouchEvent returns.
 */
package com.android.gbox3;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class GBox3View extends GLSurfaceView {
	GBoxRenderer mRenderer;

    public GBox3View(Context context){
        super(context);

        this.setEGLContextClientVersion(2);
       	// Set the Renderer for drawing on the GLSurfaceView
         mRenderer = new GBoxRenderer();
 
         setRenderer(mRenderer);

        this.setFocusable(true);
     }



    @Override
    public boolean onTouchEvent(final MotionEvent pMotionEvent) {
    	
    	// Snapshots every pointer. Move and cancel pass all of them, while down and up pass a
    	// single pointer.
    	final int pointerNumber = pMotionEvent.getPointerCount();
		final int[] ids = new int[pointerNumber];
		final float[] xs = new float[pointerNumber];
		final float[] ys = new float[pointerNumber];

		for(int i = 0; i < pointerNumber; i++) {
			ids[i] = pMotionEvent.getPointerId(i);
			xs[i] = pMotionEvent.getX(i);
			ys[i] = pMotionEvent.getY(i);
		}
		switch(pMotionEvent.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// For the first finger down or the last finger up, the pointer is always at index
				// 0.
				final int idDown = pMotionEvent.getPointerId(0);
				final float xDown = xs[0];
				final float yDown = ys[0];
				
				this.queueEvent(new Runnable() {
					
					@Override
					public void run() {
						GBox3Lib.handleActionDown(idDown, xDown, yDown) ;
					}
				});
				break;
			case MotionEvent.ACTION_UP:
				final int idUp = pMotionEvent.getPointerId(0);
				final float xUp = xs[0];
				final float yUp = ys[0];
				this.queueEvent(new Runnable() {
					@Override
					public void run() {
						GBox3Lib.handleActionUp(idUp, xUp, yUp) ;
					}
				});

				break;
			case MotionEvent.ACTION_CANCEL:
				this.queueEvent(new Runnable() {
					@Override
					public void run() {
						GBox3Lib.handleActionCancel(ids, xs, ys) ;	
					}
				});
				break;
			case MotionEvent.ACTION_MOVE:
				this.queueEvent(new Runnable() {
					@Override
					public void run() {
						GBox3Lib.handleActionMove(ids, xs, ys) ;
					}
				});
				break;
				//多点触控-点按下
			case MotionEvent.ACTION_POINTER_DOWN:
				// The pointer index sits in the upper action bits; for example, action 0x0105
				// shifted right by 8 gives index 1.
				final int indexPointerDown = pMotionEvent.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				final int idPointerDown = pMotionEvent.getPointerId(indexPointerDown);
				final float xPointerDown = pMotionEvent.getX(indexPointerDown);
				final float yPointerDown = pMotionEvent.getY(indexPointerDown);
				this.queueEvent(new Runnable() {
					@Override
					public void run() {
						GBox3Lib.handleActionDown(idPointerDown, xPointerDown, yPointerDown) ;
					}
				});

				break;
				//多点触控-点抬起
			case MotionEvent.ACTION_POINTER_UP:
				// A secondary finger lifting is reported through the same handleActionUp as the
				// primary one, so native code sees one kind of up event.
				final int indexPointerUp = pMotionEvent.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				final int idPointerUp = pMotionEvent.getPointerId(indexPointerUp);
				final float xPointerUp = pMotionEvent.getX(indexPointerUp);
				final float yPointerUp = pMotionEvent.getY(indexPointerUp);
				this.queueEvent(new Runnable() {
					@Override
					public void run() {
						GBox3Lib.handleActionUp(idPointerUp, xPointerUp, yPointerUp) ;
					}
				});
				break;
		}
		// Returning true keeps delivering the rest of the gesture to this view.
		return true;
    }

	/**
	 * Key presses are queued on the GL thread as well, so they stay in order with touch events.
	 */
	public void SendKeyDown(final int kind,final int rep){
		this.queueEvent(new Runnable() {
            @Override
            public void run() {
                GBox3Lib.handleKeyDown(kind, rep);
            }
        });
	}


    /**
     * The activity must forward its pause and resume here so the GL thread pauses and resumes with
     * it.
     */
    @Override
     public void onPause() {
         super.onPause();
     }

     @Override
     public void onResume() {
         super.onResume();
     }
     
    
}
