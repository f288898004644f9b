/*
 * Shows the camera preview on a surface and forwards every preview frame to native code, either as
 * the raw buffer (mode 0) or as a JPEG compressed at quality spviewjpeg. The camera handle, the
 * preview flag and the latest view are static, so static entry points such as TrunOnLight and
 * TakePicture can reach them. The surface lifecycle drives the order: surfaceCreated opens the
 * camera, surfaceChanged configures it and starts the preview, and surfaceDestroyed releases it.
 * TakePicture stops the preview and captures a still. The JPEG callback then passes the still to
 * native code with mode 100 and restarts the preview.
 */
package com.android.gbox3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.List;

@SuppressLint("ViewConstructor")
public class CameraPreview extends SurfaceView implements Camera.PreviewCallback,
		SurfaceHolder.Callback
{
	/**
	 * Shared camera handle, where null means no camera is open. Every method null-checks it.
	 */
	public static Camera mCamera = null;
	/**
	 * Gates onPreviewFrame. It is cleared before stopPreview so that frames arriving late are
	 * dropped rather than forwarded.
	 */
	static boolean isPreviewRunning = false;
	public static CameraPreview spview = null;
	/**
	 * JPEG quality from 0 to 100. It is used only when a frame is forwarded with a nonzero mode.
	 */
	public static int spviewjpeg = 40;
	/**
	 * Native frame sink. Mode 0 carries the raw preview buffer, other preview modes carry JPEG
	 * bytes, and 100 carries a captured still picture.
	 */
	public static native int putCameraPerData(int mode, int w, int h, byte[] img);

	/**
	 * Requested preview size. It is also reported to native code as the size of every frame.
	 */
	int perwidth, perheight;
	public int m_Mode;
	int CamerasNo;

	CameraPreview(Context context, int mode, int cameraNo, int width, int height)
	{
		super(context);
		perwidth = width;
		perheight = height;
		m_Mode = mode;
		CamerasNo = cameraNo;
		// An out-of-range index falls back to camera 0; for example, index 1 on a device with one
		// camera opens camera 0.
		if (CamerasNo >= Camera.getNumberOfCameras())
		{
			CamerasNo = 0;
		}
		isPreviewRunning = false;
		SurfaceHolder mHolder = getHolder();
		mHolder.addCallback(this);
		setFocusable(true);
		requestFocus();
		// The newest instance becomes the target of the static TakePicture.
		spview = this;
	}

	/**
	 * Returns 0 when no camera is open and 1 after applying the flash mode: torch when ison is
	 * greater than 0, off otherwise.
	 */
	public static int TrunOnLight(int ison)
	{
		if (mCamera == null)
		{
			return 0;
		}
		Camera.Parameters mParam = mCamera.getParameters();
		mParam.setFlashMode(ison > 0 ? "torch" : "off");
		mCamera.setParameters(mParam);
		return 1;
	}

	public static int GetNumberOfCameras()
	{
		return Camera.getNumberOfCameras();
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		// Opens only when no camera is already held, so a later view reuses the open camera and
		// its own index is not applied.
		if (mCamera == null)
		{
			mCamera = Camera.open(CamerasNo);
			isPreviewRunning = false;
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.w("gbox3Camera", "surfaceDestroyed ");
		CloseCamera();
	}

	public void onPause()
	{

	}

	public void onResume()
	{

	}

	public void StartPre()
	{
		try
		{
			if (mCamera != null)
			{
				// The preview is stopped before its parameters, such as the preview size, are
				// changed.
				if (isPreviewRunning)
				{
					mCamera.stopPreview();
				}
				Camera.Parameters p = mCamera.getParameters();
				// If the device rejects this size, setParameters throws and the catch block below
				// releases and clears mCamera.
				p.setPreviewSize(perwidth, perheight);
				p.set("orientation", "portrait");
				p.set("jpeg-quality", 85);

				p.setPictureSize(1024, 768);
				// The supported sizes and frame-rate ranges are only logged; they play no part in
				// choosing the values set here.
				List<Camera.Size> sup= p.getSupportedPreviewSizes();
				for (int i = 0; i < sup.size(); i++)
				{
					Log.d("cam", "size "+i+" "+sup.get(i).width+"*"+sup.get(i).height);
				}
				List<int[]> range= p.getSupportedPreviewFpsRange();
				Log.d("cam", "range:"+range.size());
				for (int i = 0; i < range.size(); i++)
				{
					int[] r=range.get(i);
					for (int j = 0; j < r.length; j++)
					{
						Log.d("cam", "FpsRange "+r[j]);
					}
				}
				p.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
				p.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				mCamera.setParameters(p);
				mCamera.setPreviewDisplay(getHolder());
				mCamera.setPreviewCallback(this);
				// The flag is set before startPreview, so the first frames delivered to
				// onPreviewFrame are forwarded.
				isPreviewRunning = true;
				mCamera.startPreview();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			isPreviewRunning = false;
			if (mCamera != null)
			{
				mCamera.release();
				mCamera = null;
			}
		}
	}


	void CloseCamera()
	{

		Log.w("gbox3Camera", "CloseCamera");
		try
		{
			if (mCamera != null)
			{
				// The callback is detached first so that no frame arrives while the camera is
				// stopped and released. Any exception still leaves mCamera null.
				mCamera.setPreviewCallback(null);
				if (isPreviewRunning)
				{
					Log.w("gbox3Camera", "Close Camera Preview");
					isPreviewRunning = false;
					mCamera.stopPreview();
					PutCameraData(0, 0, 0, null,null);
				}
				mCamera.release();
				mCamera = null;
			}
		} catch (Exception e)
		{
			mCamera = null;
		}
	}

	/**
	 * Runs after every surface change, including the first one after creation. The holder's w and
	 * h are ignored and the fixed perwidth and perheight are applied.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{	
		StartPre();
	}
	
	/**
	 * Synchronized on the class, so forwarding from the preview thread and calls from CloseCamera
	 * or _TakePic run one at a time. It returns at once when the buffer or the camera is null.
	 */
	public static synchronized void PutCameraData(int mode, int w, int h, byte[] yuvs, Camera camera)
	{
		if (yuvs == null || camera == null)
		{
			return;
		}
		if (mode == 0)
		{
			putCameraPerData(mode, w, h, yuvs);
		}
		else
		{
			// A nonzero mode wraps the buffer in the camera's current preview format and
			// compresses the whole frame; for example, a 640x480 frame is encoded as JPEG at
			// quality 40.
			Camera.Parameters parameters = camera.getParameters();
			YuvImage image = new YuvImage(yuvs, parameters.getPreviewFormat(), w, h, null);
			if (image != null)
			{
				ByteArrayOutputStream outstream = new ByteArrayOutputStream();
				image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), spviewjpeg, outstream);
				putCameraPerData(mode, w, h, outstream.toByteArray());
			}
		}
	}

	public void onPreviewFrame(byte[] yuvs, Camera camera)
	{
		if (!isPreviewRunning)
			return;
		// The configured width and height are passed, not the camera's actual size, so they must
		// match what StartPre applied.
		PutCameraData(m_Mode, perwidth, perheight, yuvs, camera);
	}

	/**
	 * Returns 0 if no view has been constructed or no camera is open, and 1 once a capture has been
	 * requested.
	 */
	public static int TakePicture()
	{
		if (spview == null)
			return 0;
		return spview._TakePic();
	}

	/**
	 * Forwards the still only when the picture format is JPEG, then restarts the preview. With any
	 * other format the preview stays stopped.
	 */
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback()
	{
		public void onPictureTaken(byte[] data, Camera camera)
		{
			Camera.Parameters ps = camera.getParameters();
			if (ps.getPictureFormat() == ImageFormat.JPEG)
			{
				Log.e("gbox3", "jpegCallback ok "+ps.getPictureSize().width+"*"+ps.getPictureSize().height);
				putCameraPerData(100, ps.getPictureSize().width, ps.getPictureSize().height, data);
				StartPre();
			}
			else
				Log.e("gbox3", "jpegCallback not jpg");
		}
	};

	/**
	 * Returns 0 without an open camera. The preview flag is cleared first so onPreviewFrame stops
	 * forwarding. autoFocus gets no callback, and takePicture is called right away without waiting
	 * for focus.
	 */
	private int _TakePic()
	{
		Log.e("gbox3", "TakePicture");
		if (mCamera == null)
			return 0;
		if (isPreviewRunning)
		{
			isPreviewRunning = false;
			mCamera.stopPreview();
			PutCameraData(0, 0, 0, null,null);
		}
		mCamera.autoFocus(null);
		mCamera.takePicture(null, null, jpegCallback);
		return 1;
	}
}
