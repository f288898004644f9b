package com.android.gbox3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.gbox3.net.HttpManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnFinishListener so that the GVideoView built in OnPlayVideo can report the end of
 * playback to onVideoFinish.
 */
public class GBox3 extends Activity implements GVideoView.OnFinishListener {

	/**
	 * Message codes that the static entry points put in Message.what; m_handler switches on them,
	 * and also on the bare codes 50 and 51 that PostMsg can carry.
	 */
	private final static int HANDLER_SHOW_DIALOG = 1;
	private final static int HANDLER_SHOW_EDITBOX_DIALOG = 2;
	private final static int HANDLER_OPENURL = 3;
	private final static int HANDLER_PICKIMG = 4;
	private final static int HANDLER_TAKEPHOTOIMG = 5;
	private final static int HANDLER_STARTCAMERA = 6;
	private final static int HANDLER_IMEEDIT = 7;
	private final static int HANDLER_LOGWEIBO = 8;
	private final static int HANDLER_BEGINALIPAY = 9;
	private final static int HANDLER_PLAYVIDEO = 10;
	private final static int HANDLER_STOPVIDEO = 11;

	/**
	 * Holds m_handler from the end of onCreate; every static entry point posts through it, so none
	 * of them may be called before onCreate has assigned it.
	 */
	public static Handler handler;

	public GBox3View mView; //OpenGL视图

	/**
	 * Set in onCreate; the static brightness, video, orientation and Wi-Fi methods reach the live
	 * activity through it.
	 */
	public static GBox3 pGBox3;//Activity指针
	private static Context pContext;//Context
	private static AssetManager m_Asset;//AssetManager指针
	public static RelativeLayout s_Layout;//用于系统显示的层(言论等等)

	/**
	 * s_pticon and s_pNotiAct go to GMessageService as the "icon" and "act" extras in
	 * StartMessageService.
	 */
	public static int s_pticon = 0;//没有收到消息显示的图标
	public static String s_pNotiAct = "com.leeuu.gbox3.notimsg";
	/**
	 * Overwritten in onCreate with the system brightness setting; 250 remains only if that read
	 * throws. ReScreenBrightness(1) writes it back.
	 */
	public static int s_EnterSrcBrightness = 250;
	/**
	 * The level the engine last asked for through SetScreenBrightness; it starts equal to the
	 * entry level.
	 */
	public static int s_UserLight = 0;//用户屏幕亮度
	/**
	 * onResume sets it and onPause clears it; ObjUpdateThread reads it to choose between stepping
	 * every 100 ms and idling for 1 s.
	 */
	public static boolean s_AppActive = true;//程序是否激活

	private DisplayMetrics dm;//用户屏幕信息
	/**
	 * SCREEN_ORIENTATION_UNSPECIFIED is -1, landscape 0 and portrait 1, so the ">= 0" checks
	 * elsewhere re-apply only a fixed landscape or portrait choice.
	 */
	public int mOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;//GL屏幕方向

	/**
	 * Request codes that onActivityResult uses to recognise image results; any other request code
	 * is handed to the Weibo SSO handler.
	 */
	static final int TAKEPHOTOIMG_RESULT = 910210;//获取摄像头
	static final int PICKIMG_RESULT = 910211;//从相册中获取

	/**
	 * Non-null only while selistener is registered; MonitorSensor uses it as the on/off flag.
	 */
	public SensorManager sensorManager = null;//传感器指针

	/**
	 * Created on the first open-keyboard message and then reused for every later open and close.
	 */
	private static GEditText s_pCurEdit = null;//输入框

	/**
	 * The player and its step thread exist only between OnPlayVideo and the end or stop of
	 * playback.
	 */
	private GVideoView videoplayer = null;//视频
	private ObjUpdateThread updateThread = null;//触摸和循环
	
	/**
	 * mSsoHandler must outlive authorize(), because onActivityResult passes the login result back
	 * to it.
	 */
	private Oauth2AccessToken mAccessToken;
	private WeiboAuth mWeiboAuth = null;
	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler = null;

	private CameraPreview cameraPreview = null;

	/**
	 * The activity is built on the main thread, so this Handler is bound to the main looper and
	 * every case below runs there.
	 */
	public Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj carries the cameraMessage built in StartCamera.
			case HANDLER_STARTCAMERA:
				StartCap((cameraMessage) msg.obj);
				break;

			case HANDLER_TAKEPHOTOIMG: {
				// With no output extra, the camera app returns a small thumbnail in the "data"
				// extra, which onActivityResult reads.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, TAKEPHOTOIMG_RESULT);
				break;
			}

			case HANDLER_PICKIMG: {
				//从相册取
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				// A chooser lets the user pick any app that can return an openable image; the
				// picked URI comes back under PICKIMG_RESULT.
				startActivityForResult(Intent.createChooser(intent, "select image"), PICKIMG_RESULT);
			}
				break;

			case HANDLER_OPENURL: {
				Uri uri = Uri.parse((String) msg.obj);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// An explicit component pins the stock browser first.
				intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// Without the stock browser, the default one opens the address.
					startActivity(intent.setComponent(null));
				}
			}
				break;
			case HANDLER_SHOW_EDITBOX_DIALOG:
				OnPopEditBoxDialog((EditBoxMessage) msg.obj);
				break;

			case HANDLER_IMEEDIT:
				OnIMEMsg((IMEMessage) msg.obj);
				break;
			// Codes 50 and 51 come in through PostMsg, and arg1 acts as the switch: above 0 starts
			// monitoring, otherwise stops it.
			case 50:
				//电量监控事件
				MonitorBattery(msg.arg1);
				break;
			case 51:
				//传感器监控事件
				MonitorSensor(msg.arg1);
				break;
			case HANDLER_LOGWEIBO:
				startlogWeiBo((WeiBoMessage) msg.obj);
				break;
			case HANDLER_PLAYVIDEO:
				// arg1 is the skip mode and arg2 tells a file path (> 0) from an asset name.
				OnPlayVideo((String) msg.obj, msg.arg1, msg.arg2);
				break;
			case HANDLER_STOPVIDEO:
				OnStopVideo();
				break;
			}
		}
	};

	/**
	 * Forwards each sensor event to GBox3Lib.PutDeviceParamFloatSz as a slot index plus a value
	 * count, for example accelerometer to slot 0 with 3 floats. Sensor types not listed are
	 * ignored.
	 */
	private final SensorEventListener selistener = new SensorEventListener() {
		float[] orientationDegrees = new float[3];
		private final float[] mRotationMatrix = new float[16];
		float[] inR = new float[16];
		float[] outR = new float[16];
		float[] R = new float[9];
		float[] gravity = new float[3];
		float[] geomag = new float[3];
		float[] orientVals = new float[3];
		final float pi = (float) 3.1415926;
		// About 57.2958; an angle of 1.5708 rad becomes about 90 degrees.
		final float rad2deg = (float) (180 / pi);
		float[] rotQ = new float[4];

		// Builds a rotation matrix from the stored gravity and geomag vectors, converts azimuth,
		// pitch and roll to degrees and sends them to slot 3, but only when getRotationMatrix
		// succeeds.
		public void calorg() {
			boolean success = SensorManager.getRotationMatrix(inR, null, gravity, geomag);
			if (success) {
				SensorManager.getOrientation(inR, orientVals);
				orientationDegrees[0] = rad2deg * orientVals[0];
				orientationDegrees[1] = rad2deg * orientVals[1];
				orientationDegrees[2] = rad2deg * orientVals[2];
				GBox3Lib.PutDeviceParamFloatSz(3, 3, orientationDegrees);
			}
		}

		public void onSensorChanged(SensorEvent event) {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				//加速度仪
				GBox3Lib.PutDeviceParamFloatSz(0, 3, event.values);
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				//磁性传感器
				GBox3Lib.PutDeviceParamFloatSz(5, 3, event.values);
				break;

			case Sensor.TYPE_GYROSCOPE:
				//陀螺仪
				GBox3Lib.PutDeviceParamFloatSz(6, 3, event.values);
				break;

			case Sensor.TYPE_GRAVITY:
				GBox3Lib.PutDeviceParamFloatSz(4, 3, event.values);
				break;

			case Sensor.TYPE_LINEAR_ACCELERATION:
				GBox3Lib.PutDeviceParamFloatSz(7, 3, event.values);
				break;

			case Sensor.TYPE_ROTATION_VECTOR:
				//旋转向量
				SensorManager.getQuaternionFromVector(rotQ, event.values);
				// getQuaternionFromVector fills rotQ in w, x, y, z order, so this slot takes 4
				// floats instead of 3.
				GBox3Lib.PutDeviceParamFloatSz(1, 4, rotQ);
				break;

			case Sensor.TYPE_LIGHT:
				//场景传感器
				GBox3Lib.PutDeviceParamFloatSz(9, 3, event.values);
				break;
			case Sensor.TYPE_PROXIMITY:
				GBox3Lib.PutDeviceParamFloatSz(8, 3, event.values);
				break;
			default:
				break;
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	//从底层调用
	public static void PostMsg(int what, int arg1, int arg2) {
		// Safe to call from any thread because it only posts; the message is handled later on the
		// main thread.
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		handler.sendMessage(msg);
	}

	/**
	 * Reads a manifest meta-data string. Any exception, including a missing meta-data bundle,
	 * leaves "" as the result, while a bundle that lacks the key returns null.
	 */
	private String GetApplicationMetaData(String name) {
		String msg = "";
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			msg = info.metaData.getString(name);
		} catch (Exception e) {

		}
		return msg;
	}

	public static int GetScreenBrightness() {
		return s_UserLight;
	}

	/**
	 * Writes a brightness only when the engine has moved away from the entry level. isdef != 0
	 * restores the entry level (onPause, exitApp) and 0 reapplies the user level (onResume). For
	 * example, with an entry level of 120 and a user level of 200, pause writes 120 and resume
	 * writes 200. A failed write, such as one refused for lack of permission, is only logged.
	 */
	public static void ReScreenBrightness(int isdef) {
		if (s_UserLight != s_EnterSrcBrightness) {
			try {
				Settings.System.putInt(pGBox3.getContentResolver(), "screen_brightness", isdef != 0 ? s_EnterSrcBrightness
						: s_UserLight);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Repeating the current level writes nothing. Otherwise the level is recorded first, so it is
	 * kept for ReScreenBrightness even if the settings write throws.
	 */
	public static void SetScreenBrightness(int l) {
		if (s_UserLight != l) {
			s_UserLight = l;
			Log.i("gbox3Act", "SetScreenBrightness " + l);
			try {
				Settings.System.putInt(pGBox3.getContentResolver(), "screen_brightness", l);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		try {
			// Read before anything changes the setting, so it records the brightness to restore
			// when leaving.
			s_EnterSrcBrightness = Settings.System.getInt(this.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {

		}
		// Since the two values start equal, ReScreenBrightness does nothing until
		// SetScreenBrightness picks a different level.
		s_UserLight = s_EnterSrcBrightness;

		Log.i("gbox3Act", "creating gbox3 org light:" + s_EnterSrcBrightness);

		pContext = this;
		pGBox3 = this;
		//取消标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置程序全屏幕显示。
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Keeps the display awake while the activity is in front.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		GMusic.setContext(this);

		// The download-cache path is only logged; the external storage path sd goes to the engine.
		File dir = Environment.getDownloadCacheDirectory();
		String s = dir.getPath();
		dir = Environment.getExternalStorageDirectory();
		String sd = dir.getPath();

		String sturl = GetApplicationMetaData("starturl");
		String stdef = GetApplicationMetaData("define");

		Log.i("gbox3Act", "Download cache path:" + s + " sd path:" + sd);
		Log.i("gbox3Act", "starturl:" + sturl);
		Log.i("gbox3Act", "define:" + stdef);

		m_Asset = getAssets();

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		setRequestedOrientation(mOrientation);

		GBox3Lib.setDeviceInfo(android.os.Build.MODEL, android.os.Build.MODEL, android.os.Build.VERSION.RELEASE);
		// Receives the external storage path, the "starturl" meta-data and the display size and
		// density measured just above.
		GBox3Lib.create(m_Asset, sd, sturl, dm.widthPixels, dm.heightPixels, dm.densityDpi);

		GBox3Lib.defineEve(stdef);

		s_AppActive = true;

		mView = new GBox3View(getApplication());
		setContentView(mView);

		// From here on, the static entry points can post; earlier calls would find handler still
		// null.
		handler = m_handler;

		//layout
		s_Layout = new RelativeLayout(this);
		// The overlay layout sits above the GL view at full screen size and is exposed through
		// s_Layout.
		addContentView(s_Layout, new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels));

		Log.i("gbox3java", "OnCreate end");
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Skips UNSPECIFIED (-1), so the free sensor rotation chosen by setOrientation(0) is not
		// pinned again.
		if (this.mOrientation >= 0) {
			setRequestedOrientation(this.mOrientation);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back and menu are passed to the engine as codes 1 and 2 and never reach super.onKeyUp,
		// so the default back action of finishing the activity does not run.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			mView.SendKeyDown(1, 0);
			break;
		case KeyEvent.KEYCODE_MENU:
			mView.SendKeyDown(2, 0);
			break;
		default:
			ret = super.onKeyUp(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * Carries the showEditTextDialog arguments from the calling thread to OnPopEditBoxDialog on
	 * the main thread.
	 */
	public static class EditBoxMessage {
		public EditBoxMessage(String pcallback, String ptitle, String pcontent, int pInputMode, int pInputFlag,
				int pReturnType, int pMaxLng) {
			content = pcontent;
			callback = pcallback;
			title = ptitle;

			inputMode = pInputMode;
			inputFlag = pInputFlag;
			returnType = pReturnType;
			maxLength = pMaxLng;
		}

		public String callback;
		public String title;
		public String content;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;
	}

	public static void showEditTextDialog(String pcallback, String ptitle, String pcontent, int pInputMode,
			int pInputFlag, int pReturnType, int pMaxLng) {
		Message msg = new Message();
		msg.what = HANDLER_SHOW_EDITBOX_DIALOG;
		msg.obj = new EditBoxMessage(pcallback, ptitle, pcontent, pInputMode, pInputFlag,
				pReturnType, pMaxLng);
		handler.sendMessage(msg);
	}

	//弹出文本输入框
	void OnPopEditBoxDialog(EditBoxMessage msg) {
		// The dialog receives the callback name together with the input settings, so the reply is
		// tied to that callback.
		GBoxEditBoxDialog dlg = new GBoxEditBoxDialog(pContext, msg.callback, msg.title, msg.content,
				msg.inputMode, msg.inputFlag, msg.returnType, msg.maxLength);
		dlg.show();
	}

	//用系统浏览器打开一个地址
	public static void openUrl(String url, int mode) {
		// Only the address travels; the mode argument is not placed in the message.
		Message msg = new Message();
		msg.what = HANDLER_OPENURL;
		msg.obj = url;
		handler.sendMessage(msg);
	}

	public static void exitApp(int mode) {
		// The entry brightness is restored before System.exit, because exiting this way skips
		// onPause and its restore.
		ReScreenBrightness(1);
		System.exit(0);
	}

	public static String getCurrentLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getLocalMacAddress(int no) {
		WifiManager wifi = (WifiManager) pContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	//从相册选图或拍照
	public static void PickImage(int mode) {
		// A mode of 2 or more opens the gallery picker; any lower value, such as 0 or 1, opens the
		// camera. Both paths end in onActivityResult.
		Message msg = new Message();
		if (mode >= 2)
			msg.what = HANDLER_PICKIMG;
		else
			msg.what = HANDLER_TAKEPHOTOIMG;
		handler.sendMessage(msg);
	}

	public void MonitorSensor(int isuse) {
		// While sensorManager is non-null, repeated enable calls do nothing; disabling unregisters
		// selistener from every sensor at once.
		if (isuse > 0) {
			if (sensorManager == null) {
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

				// Every sensor the device reports is registered at SENSOR_DELAY_GAME with the
				// single listener, which filters by type.
				List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

				for (Sensor s : sensors)
				{
					sensorManager.registerListener(selistener, s, SensorManager.SENSOR_DELAY_GAME);
					Log.i("gbox3Act", "sensors:" + s.getName() + " type=" + s.getType() + " n=" + s.getMinDelay());
				}
			}
		} else {
			if (sensorManager != null) {
				sensorManager.unregisterListener(selistener);
				sensorManager = null;
			}
		}
	}

	protected void onResume() {
		//显示摄像头
		if (cameraPreview != null) {
			cameraPreview.onResume();
		}

		// Reapplies the engine's own brightness, undoing the restore that onPause did.
		ReScreenBrightness(0);

		// Stops any GMessageService started through StartMessageService each time the activity
		// comes back to the front.
		EndMessageService();

		super.onResume();
		mView.onResume();
		s_AppActive = true;

		Log.i("gbox3", "onResume");

		GBox3Lib.AppResume();
	}

	/**
	 * Releases in the reverse order of onResume: camera, brightness, engine pause, then the view,
	 * and finally the active flag that ObjUpdateThread reads.
	 */
	protected void onPause() {
		Log.i("gbox3", "onPause");

		//显示摄像头
		if (cameraPreview != null) {
			cameraPreview.onPause();
		}

		// Puts the entry brightness back so the system does not keep the app's level while the app
		// is in the background.
		ReScreenBrightness(1);

		GBox3Lib.AppPause();

		super.onPause();
		mView.onPause();
		s_AppActive = false;
	}

	/**
	 * Carries the StartCamera arguments to StartCap; a Mode of -100 means close only.
	 */
	public static class cameraMessage {
		public cameraMessage(int m, int no, int w, int h) {
			Mode = m;
			No = no;
			perwidth = w;
			perheight = h;
		}

		public int Mode;
		public int No;
		public int perwidth;
		public int perheight;
	}

	public static void StartCamera(int mode, int no, int w, int h) {
		Message msg = new Message();
		msg.what = HANDLER_STARTCAMERA;
		msg.obj = new cameraMessage(mode, no, w, h);
		handler.sendMessage(msg);
	}

	/**
	 * Any running preview is always closed first, so at most one CameraPreview exists at a time.
	 */
	void StartCap(cameraMessage msg) {
		if (cameraPreview != null) {
			cameraPreview.CloseCamera();
			cameraPreview = null;
		}

		if (msg.Mode != -100) {
			cameraPreview = new CameraPreview(this, msg.Mode, msg.No, msg.perwidth, msg.perheight);
			// The preview view is added at 1×1 pixels on top of the content.
			addContentView(cameraPreview, new ViewGroup.LayoutParams(1, 1));
		}
	}

	public static void PlayVideo(String name, int mode, int isfile) {
		Message msg = new Message();
		msg.what = HANDLER_PLAYVIDEO;
		msg.obj = name;
		msg.arg1 = mode;
		msg.arg2 = isfile;
		handler.sendMessage(msg);
	}

	/**
	 * Runs directly on the calling thread rather than through the handler, and does nothing while
	 * no video exists.
	 */
	public static void SetVideoClickFinish(int isc) {
		if (pGBox3.videoplayer != null) {
			if (isc != 0) {
				pGBox3.videoplayer.SetClickFinish(true);
			} else {
				pGBox3.videoplayer.SetClickFinish(false);
			}
		}
	}

	public static void StopVideo() {
		Message msg = new Message();
		msg.what = HANDLER_STOPVIDEO;
		handler.sendMessage(msg);
	}

	@Override
	public void onVideoFinish() {
		((ViewGroup) videoplayer.getParent()).removeView(videoplayer);
		videoplayer = null;

		// Stops the step thread, puts mView back as content in place of the player, then signals
		// "finish" to the engine.
		updateThread.isRunning = false;

		setContentView(mView);
		GBox3Lib.SetSignalString("videoplay", "finish");
	}

	/**
	 * Replaces any current player and step thread, loads the new source, and on success shows the
	 * player and starts ObjUpdateThread so that GBox3Lib.step keeps running during playback.
	 */
	void OnPlayVideo(String name, int mode, int isfile) {
		if (videoplayer != null) {
			videoplayer.stop();
			videoplayer = null;
		}

		if (updateThread != null) {
			updateThread.isRunning = false;
			updateThread = null;
		}

		videoplayer = new GVideoView(this);

		try {
			// isfile > 0 treats name as a file path; otherwise name is an asset name opened
			// through openFd, which throws for compressed assets.
			if (isfile > 0) {
				Uri uri = Uri.fromFile(new File(name));
				videoplayer.setVideo(uri);
			} else {
				AssetFileDescriptor afd = getAssets().openFd(name);
				videoplayer.setVideo(afd);
			}
		} catch (IOException e) {
			// A source that cannot be opened leaves no player and reports "err" under the
			// "videoplay" signal.
			videoplayer.stop();
			videoplayer = null;
			GBox3Lib.SetSignalString("videoplay", "err");
			return;
		}

		videoplayer.setOnFinishListener(this);
		setContentView(videoplayer);

		// mode > 0 passes "skip" to setVideoSkip.
		if (mode > 0) {
			videoplayer.setVideoSkip("skip");
		}

		// A new thread is started for each video, because the previous one was stopped above.
		updateThread = new ObjUpdateThread();
		updateThread.isRunning = true;
		updateThread.start();
	}

	void OnStopVideo() {
		if (videoplayer != null) {
			videoplayer.stop();
			videoplayer = null;
		}
	}

	/**
	 * Formats the connection as, for example, "SSID=\"home\";Rssi=-55".
	 */
	public static String GetWifiInfo() {
		WifiManager wifiManager = (WifiManager) pGBox3.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return "SSID=" + wifiInfo.getSSID() + ";" + "Rssi=" + wifiInfo.getRssi();
	}

	// 安装Apk
	// apklocname --- apk所在的绝对目录
	// bexit --- 启动安装后是否退出程序
	public static void InstallApk(String apklocname, int bexit) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apklocname), "application/vnd.android.package-archive");
		pContext.startActivity(intent);
		// bexit > 0 ends the process right after launching the installer, without waiting for it.
		if (bexit > 0)
			System.exit(0);
	}

	/**
	 * m_kind selects open (0) or close (1); for a close, inputMode and pass are sent as 0.
	 */
	public static class IMEMessage {
		public final int m_kind;
		public final int m_inputMode;
		public final int m_pass;

		public IMEMessage(int kind, int inputMode, int pass) {
			m_kind = kind;
			m_inputMode = inputMode;
			m_pass = pass;
		}
	}

	//弹出键盘
	public static void openIMEKeyboard(int inputMode, int pass) {
		Message msg = new Message();
		msg.what = HANDLER_IMEEDIT;
		msg.obj = new IMEMessage(0, inputMode, pass);
		handler.sendMessage(msg);
	}

	//关闭键盘
	public static void closeIMEKeyBoard() {
		Message msg = new Message();
		msg.what = HANDLER_IMEEDIT;
		msg.obj = new IMEMessage(1, 0, 0);
		handler.sendMessage(msg);
	}

	//m_kind: 0 打开键盘, 1 关闭键盘
	public void OnIMEMsg(IMEMessage msg) {
		// The 12×12 GEditText is added once over the content and then reused; a close with no
		// editor yet does nothing.
		switch (msg.m_kind) {
		case 0:
			if (s_pCurEdit == null) {
				s_pCurEdit = new GEditText(this);
				addContentView(s_pCurEdit, new ViewGroup.LayoutParams(12, 12));
			}
			s_pCurEdit.openIMEKeyboard(msg.m_inputMode, msg.m_pass);
			break;
		case 1:
			if (s_pCurEdit != null) {
				s_pCurEdit.closeIMEKeyboard();
			}
			break;
		default:
			Log.e("gbox3", "OnIMEMsg kind err");
			break;
		}
	}

	//界面显示线程
	class ObjUpdateThread extends Thread {
		/**
		 * volatile so that the main thread's write of false is seen; the loop then ends within at
		 * most one sleep of 100 ms or 1 s.
		 */
		public volatile boolean isRunning = true;

		public void run() {
			// GBox3Lib.step runs on this worker thread, every 100 ms while active; while paused it
			// only sleeps in 1 s turns.
			while (isRunning) {
				if (s_AppActive) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					GBox3Lib.step(0);
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state at
	 * once and then each change.
	 */
	public void MonitorBattery(int ismon) {
		if (ismon > 0) {
			// Any ismon <= 0 unregisters mBroadcastReceiver.
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(mBroadcastReceiver, filter);
		} else {
			unregisterReceiver(mBroadcastReceiver);
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				//获取手机电池信息  
				int status = intent.getIntExtra("status", 0);//状态
				// Missing extras read as 0; the temperature arrives in tenths of a degree Celsius
				// and the voltage in millivolts.
				int level = intent.getIntExtra("level", 0);//电量（0～scale）  
				int scale = intent.getIntExtra("scale", 0);//总电量  
				int plugged = intent.getIntExtra("plugged", 0);//充电方式  
				int voltage = intent.getIntExtra("voltage", 0);//电池电压 
				int temperature = intent.getIntExtra("temperature", 0);//电池温度  

				//把它转成百分比  
				if (scale != 100 && scale > 1) {
					// Scales to a percentage when the scale is not already 100, for example level
					// 1500 with scale 3000 gives 50; a scale of 0 or 1 leaves the raw level.
					level = level * 100 / scale;
				}

				// Charging maps to 2, discharging or not charging to 1, and full to 3; any other
				// status stays 0.
				int gst = 0;
				switch (status) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
					gst = 2;
					break;
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					gst = 1;
					break;
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					gst = 1;
					break;
				case BatteryManager.BATTERY_STATUS_FULL:
					gst = 3;
					break;
				}

				// Produces, for example,
				// "status=2;level=50;plugged=1;voltage=4100;temperature=250".
				String mstr = "status=" + gst + ";" + "level=" + level + ";" + "plugged=" + plugged + ";" + "voltage="
						+ voltage + ";" + "temperature=" + temperature;

				GBox3Lib.PutDeviceParam("Battery", 1, mstr);
			}
		}
	};

	/**
	 * Connects in its constructor, scans the one path once connected, and disconnects when that
	 * scan completes.
	 */
	public static class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

		private MediaScannerConnection mMs;
		private final String pathname;

		public SingleMediaScanner(Context context, String f) {
			pathname = f;
			mMs = new MediaScannerConnection(context, this);
			mMs.connect();
		}

		public void onMediaScannerConnected() {
			mMs.scanFile(pathname, null);
		}

		public void onScanCompleted(String path, Uri uri) {
			mMs.disconnect();
		}
	}

	/**
	 * Asks the media scanner to index pathname so that media providers can list the file.
	 */
	public static void MediaScanner(String pathname) {
		Log.w("gbox3", "MediaScanner " + pathname);
		new SingleMediaScanner(pContext, pathname);
	}

	/**
	 * Gives the engine the active network's type name (for example "WIFI") and the mobile
	 * network's type name, each "" when absent, echoing mode back.
	 */
	public static void GetNetStatus(int mode) {
		ConnectivityManager connectivityManager = (ConnectivityManager) pContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		String anet = "";
		String gnet = "";
		if (activeNetInfo != null) {
			anet = activeNetInfo.getTypeName();
		}

		if (mobNetInfo != null) {
			gnet = mobNetInfo.getTypeName();
		}

		GBox3Lib.putNetStatus(mode, anet, gnet);
	}

	/**
	 * org < 1 lets the sensor rotate the screen and sets mOrientation to -1, so
	 * onConfigurationChanged will not pin it; 1 fixes landscape and 2 or more fixes portrait.
	 */
	public static void setOrientation(int org) {
		if (org < 1) {
			pGBox3.mOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			pGBox3.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			if (org > 1) {
				pGBox3.mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else {
				pGBox3.mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
			pGBox3.setRequestedOrientation(pGBox3.mOrientation);
		}
	}

	/**
	 * Reports to putSinaLogRet with 0 and the uid, token and expiry on success, or with 1 and a
	 * message on failure, cancel or exception.
	 */
	class GBoxWbAuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			//若要获取授权信息，请调用 parseAccessToken 将 values 中的 Bundle 对象传入以获得 Oauth2AccessToken 对象：
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				GBox3Lib.putSinaLogRet(0, mAccessToken.getUid(), mAccessToken.getToken(), mAccessToken.getExpiresTime());
			} else {
				// A missing "code" entry gives the message "err code: null".
				String code = values.getString("code");
				String message = "err code: " + code;

				Toast.makeText(pContext, message, Toast.LENGTH_LONG).show();
				GBox3Lib.putSinaLogRet(1, message, "", 0);
			}
		}

		@Override
		public void onCancel() {
			GBox3Lib.putSinaLogRet(1, "weibo cacel", "", 0);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			GBox3Lib.putSinaLogRet(1, "Auth exception : " + e.getMessage(), "", 0);
		}

	}

	public static class WeiBoMessage {
		public String m_appkey;
		public String m_url;
		public String m_scope;
	}

	/**
	 * The SSO handler is kept in a field because onActivityResult must hand the login result back
	 * to it.
	 */
	void startlogWeiBo(WeiBoMessage msg) {
		mWeiboAuth = new WeiboAuth(this, msg.m_appkey, msg.m_url, msg.m_scope);
		mSsoHandler = new SsoHandler(this, mWeiboAuth);
		mSsoHandler.authorize(new GBoxWbAuthListener());
	}

	public static void logWeiBo(String appkey, String url, String scope) {
		Message msg = new Message();
		msg.what = HANDLER_LOGWEIBO;
		WeiBoMessage pmsg = new WeiBoMessage();
		pmsg.m_appkey = appkey;
		pmsg.m_url = url;
		pmsg.m_scope = scope;
		msg.obj = pmsg;
		handler.sendMessage(msg);
	}

	/**
	 * Posts a Weibo status from a worker thread; a picture of more than 1 byte uses the upload
	 * endpoint, otherwise a text-only update is sent.
	 */
	public static class ShareUploadThread extends Thread {
		public String m_token;
		public String m_tag;
		public String m_text;
		public byte[] m_pic = null;

		@Override
		public void run() {
			Log.w("gbox3Act", "OnShareSina");

			try {
				WeiboParameters param = new WeiboParameters();

				param.add("access_token", m_token);
				param.add("status", m_text);

				String retstr = "";

				// The result goes back to the engine under m_tag: 200 with the response body, or 1
				// with the exception message.
				if (m_pic != null && m_pic.length > 1) {
					retstr = HttpManager.uploadFile("https://api.weibo.com/2/statuses/upload.json", "POST", param, "",
							"pic", m_pic);
				} else {
					retstr = HttpManager.uploadFile("https://api.weibo.com/2/statuses/update.json", "POST", param, "",
							"pic", null);
				}

				GBox3Lib.putHttpRequestRet(200, m_tag, retstr);
			} catch (Exception e) {
				e.printStackTrace();
				GBox3Lib.putHttpRequestRet(1, m_tag, e.getMessage());
			}
		}
	}

	/**
	 * An empty picdata leaves m_pic null, so the thread sends a text-only status.
	 */
	public static void shareSina(String token, String tag, String text, byte[] picdata) {
		ShareUploadThread p = new ShareUploadThread();
		p.m_token = token;
		p.m_text = text;
		p.m_tag = tag;
		// The thread starts at once, and the call returns before the upload finishes.
		if (picdata.length > 0) {
			p.m_pic = picdata;
		}
		p.start();
	}

	private static IWXAPI wxApi = null;
	private static final int THUMB_SIZE = 150;

	/**
	 * The first call creates the API. Later calls unregister the current registration before
	 * registering appid, and every call returns 1.
	 */
	public static int InitWx(String appid) {
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(pContext, null);
		} else {
			wxApi.unregisterApp();
		}
		wxApi.registerApp(appid);
		return 1;
	}

	/**
	 * A kind of 1 posts to the timeline, and any other kind goes to a chat session. The thumbnail
	 * is scaled to 150x150, and left out when the picture data does not decode. The method returns 0
	 * if InitWx has not run.
	 */
	public static int shareWx(int kind, String tag, String text, byte[] picdata) {
		if (wxApi != null) {
			WXImageObject imgObj = new WXImageObject();
			imgObj.imageData = picdata;

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;

			// The full picture bytes are sent as imageData; the decoded bitmap only supplies the
			// thumbnail, and the original is recycled once it is scaled.
			Bitmap bmp = BitmapFactory.decodeByteArray(picdata, 0, picdata.length);
			if (bmp != null) {
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = tag;
			req.message = msg;
			req.scene = kind == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			wxApi.sendReq(req);

			return 1;
		}
		return 0;
	}

	/**
	 * Shares a web page titled tag, with text as its description and an optional 150×150
	 * thumbnail. A kind of 1 posts to the timeline and any other kind goes to a chat session; the
	 * method returns 0 if InitWx has not run.
	 */
	public static int shareurl(int kind, String url, String tag, String text, byte[] picdata) {
		if (wxApi != null) {
			WXWebpageObject webObj = new WXWebpageObject();
			webObj.webpageUrl = url;

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = webObj;
			msg.title = tag;
			msg.description = text;

			Bitmap bmp = BitmapFactory.decodeByteArray(picdata, 0, picdata.length);
			if (bmp != null) {
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = tag;
			req.message = msg;
			req.scene = kind == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			wxApi.sendReq(req);

			return 1;
		}
		return 0;
	}

	/**
	 * Passes the server, port, token, notification action and icon to GMessageService as extras,
	 * and always returns 1.
	 */
	public static int StartMessageService(int mode, String svr, int port, String token) {
		Intent intent = new Intent(pContext, GMessageService.class);
		intent.putExtra("svr", svr);
		intent.putExtra("port", port);
		intent.putExtra("token", token);
		// The "act" and "icon" extras come from the static s_pNotiAct and s_pticon at call time.
		intent.putExtra("act", s_pNotiAct);
		intent.putExtra("icon", s_pticon);
		pContext.startService(intent);
		return 1;
	}

	/**
	 * Called from onResume, so the service is stopped whenever the activity comes back.
	 */
	public static void EndMessageService() {
		pContext.stopService(new Intent(pContext, GMessageService.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.w("onActivityResult", "requestCode=" + requestCode + " resultCode=" + resultCode);

		// A cancelled result or one with no data returns before anything is handled, including a
		// Weibo SSO callback.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (data == null) {
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);

		// Gallery results are decoded from the returned URI; camera results come from the bitmap
		// in the "data" extra.
		if (requestCode == PICKIMG_RESULT || requestCode == TAKEPHOTOIMG_RESULT) {
			Bitmap bmp = null;

			if (requestCode == PICKIMG_RESULT) {
				Uri uri = data.getData();
				try {
					ContentResolver cr = this.getContentResolver();
					InputStream in = cr.openInputStream(uri);
					bmp = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			} else {
				//取回数据
				Bundle extras = data.getExtras();
				// With no output URI set, the camera returns its picture only as this thumbnail
				// bitmap.
				bmp = (Bitmap) extras.get("data");
			}

			// Content that does not decode as an image gives no pixels.
			if (bmp == null) {
				return;
			}

			Log.w("PickImage ret ", "bmp width:" + bmp.getWidth() + ", height:" + bmp.getHeight());

			// Sized at 4 bytes per pixel, for example 640×480 gives 1,228,800 bytes; the copy uses
			// native byte order.
			byte[] pix = new byte[bmp.getWidth() * bmp.getHeight() * 4];

			ByteBuffer buf = ByteBuffer.wrap(pix);
			buf.order(ByteOrder.nativeOrder());
			bmp.copyPixelsToBuffer(buf);

			// Hands the raw pixel bytes and dimensions to the engine, not a compressed image.
			GBox3Lib.putTakeImgData(bmp.getWidth(), bmp.getHeight(), pix);
		} else {
			//微博 SSO 授权回调
			if (mSsoHandler != null) {
				// Reapplies the stored orientation before the SSO result is processed, undoing any
				// change made while the login screen was shown.
				setRequestedOrientation(this.mOrientation);
				mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}
}
