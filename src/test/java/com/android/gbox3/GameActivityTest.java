/*
 * Drives the launched game activity through each bridge to the native engine. Each check looks at
 * the calls Engine recorded and the arguments they carried. Every test starts from a fresh launch
 * with the record cleared, so counts such as a single AppResume come from setup alone. Work that
 * runs later on the main looper or the GL thread is waited for with await or awaitCall, while
 * direct callbacks are checked at once. Robolectric shadows act as the system side: sensors,
 * battery broadcasts, connectivity, dialogs, started intents and the camera.
 */
package com.android.gbox3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import engine.Engine;
import engine.ShadowCameraPreview;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

public class GameActivityTest extends Launched {

	/**
	 * Setup must have created the engine with the external storage path, the start URL and the
	 * display size, named the platform and resumed it once.
	 */
	@Test
	public void launchHandsTheEngineItsStartAndLifecycle() {
		Engine.Call create = Engine.calls("create").get(0);
		assertEquals(Environment.getExternalStorageDirectory().getPath(), create.args[1]);
		assertEquals("http://localhost/gbox3/index", create.args[2]);
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, create.args[3]);
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, create.args[4]);
		assertEquals("android", Engine.calls("defineEve").get(0).args[0]);
		assertEquals(1, Engine.calls("AppResume").size());

		controller.pause();
		assertEquals(1, Engine.calls("AppPause").size());

		// A back key release reaches the engine as handleKeyDown with 1, not with the Android key
		// code; menu becomes 2.
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, awaitCall("handleKeyDown").args[0]);
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		// Waits on the count, because awaitCall would return as soon as the first key's call
		// exists.
		await(() -> Engine.calls("handleKeyDown").size() == 2);
		assertEquals(2, Engine.calls("handleKeyDown").get(1).args[0]);
	}

	@Test
	public void touchesReachTheEngineOnTheGlThread() {
		GBox3View view = activity.mView;
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
		Engine.Call down = awaitCall("handleActionDown");
		assertEquals(10f, down.args[1]);
		assertEquals(20f, down.args[2]);
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30f, 40f, 0));
		// A move carries array arguments; with one pointer at (30, 40), args[1] holds just 30.
		assertArrayEquals(new float[] { 30f }, (float[]) awaitCall("handleActionMove").args[1], 0f);
		// A second pointer with id 7 at x 55 goes down as index 1 in the action's pointer-index
		// bits; the engine must get id 7, not index 1.
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 7;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[1].x = 55f;
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
		await(() -> Engine.calls("handleActionDown").size() == 2);
		assertEquals(7, Engine.calls("handleActionDown").get(1).args[0]);
		assertEquals(55f, Engine.calls("handleActionDown").get(1).args[1]);
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
		// Lifting that same index reports id 7 again.
		assertEquals(7, awaitCall("handleActionUp").args[0]);
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1f, 2f, 0));
		awaitCall("handleActionCancel");

		// Called on the test thread with null GL objects, so these checks pass only if the
		// renderer never dereferences them.
		view.mRenderer.onSurfaceCreated(null, null);
		view.mRenderer.onSurfaceChanged(null, 640, 480);
		view.mRenderer.onDrawFrame(null);
		assertEquals(1, Engine.calls("InitGL").size());
		assertEquals(640, Engine.calls("SetGLSize").get(0).args[0]);
		assertEquals(1, Engine.calls("step").get(0).args[0]);
	}

	@Test
	public void brightnessIsSetReadAndRestoredOnPause() throws Exception {
		int start = GBox3.s_EnterSrcBrightness;
		GBox3.SetScreenBrightness(start - 100);
		assertEquals(start - 100, GBox3.GetScreenBrightness());
		assertEquals(start - 100, Settings.System.getInt(activity.getContentResolver(), "screen_brightness"));
		controller.pause();
		assertEquals(start, Settings.System.getInt(activity.getContentResolver(), "screen_brightness"));
		controller.resume();
		assertEquals(start - 100, Settings.System.getInt(activity.getContentResolver(), "screen_brightness"));
	}

	@Test
	public void editBoxDialogHandsTheTextToTheEngine() {
		// With these arguments the dialog must be a numeric password field that keeps five
		// characters, so the seven typed digits arrive as 12345.
		GBox3.showEditTextDialog("onName", "Name", "", 2, 1, 1, 5);
		await(() -> ShadowDialog.getLatestDialog() instanceof GBoxEditBoxDialog);
		EditText edit = findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, edit.getInputType());
		assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);
		edit.setText("1234567");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Engine.Call done = awaitCall("OnEditDown");
		assertEquals("onName", done.args[0]);
		assertEquals("12345", done.args[1]);
		// Done both reports the text and closes the dialog.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Depth-first search returning the first EditText in the tree, or null when there is none.
	 */
	private static EditText findEditText(android.view.View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				EditText e = findEditText(g.getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	@Test
	public void keyboardSendsAppendedTextActionsAndClose() {
		GBox3.openIMEKeyboard(0, 0);
		await(() -> findEditText(activity.getWindow().getDecorView()) instanceof GEditText);
		GEditText edit = (GEditText) findEditText(activity.getWindow().getDecorView());
		edit.append("ab");
		edit.append("c");
		edit.getText().delete(0, 1);
		assertEquals(2, Engine.calls("nativeInsertText").size());
		assertEquals("ab", Engine.calls("nativeInsertText").get(0).args[0]);
		assertEquals("c", Engine.calls("nativeInsertText").get(1).args[0]);
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(1, Engine.calls("nativeOnAction").size());
		edit.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(KeyEvent.KEYCODE_DPAD_LEFT, Engine.calls("nativeOnKeyDown").get(0).args[0]);
		GBox3.closeIMEKeyBoard();
		awaitCall("nativeOnSysImeClosed");
		// Closing clears the field, and that clearing must not be sent as inserted text, so the
		// count stays 2.
		assertEquals("", edit.getText().toString());
		assertEquals(2, Engine.calls("nativeInsertText").size());

		// Reopening reuses the same GEditText; the looper is idled so the reconfiguration into a
		// text password field has run before checking.
		GBox3.openIMEKeyboard(3, 1);
		ShadowLooper.idleMainLooper();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
		assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void urlApkAndImagePickStartTheirIntents() {
		ShadowActivity shadow = shadowOf(activity);
		GBox3.openUrl("http://localhost/news", 0);
		await(() -> shadow.peekNextStartedActivity() != null);
		Intent browse = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(Uri.parse("http://localhost/news"), browse.getData());

		// With a foreign browser registered for the URL and activity checking on, the started
		// intent must name no component, leaving the choice to the system.
		shadowOf(activity.getApplication()).checkActivities(true);
		ResolveInfo other = new ResolveInfo();
		other.activityInfo = new ActivityInfo();
		other.activityInfo.packageName = "org.other.browser";
		other.activityInfo.name = "org.other.browser.Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/news")), other);
		GBox3.openUrl("http://localhost/news", 0);
		await(() -> shadow.peekNextStartedActivity() != null);
		assertNull(shadow.getNextStartedActivity().getComponent());
		// Checking is turned off again so the install and pick intents need no resolver.
		shadowOf(activity.getApplication()).checkActivities(false);

		GBox3.InstallApk("/sdcard/update.apk", 0);
		// Read without waiting, so InstallApk has to start the intent before it returns.
		Intent install = shadow.getNextStartedActivity();
		assertEquals("file:///sdcard/update.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// Mode 2 opens a chooser for a picture under PICKIMG_RESULT; mode 1 starts image capture.
		GBox3.PickImage(2);
		await(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(GBox3.PICKIMG_RESULT, pick.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());

		GBox3.PickImage(1);
		await(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult take = shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
	}

	@Test
	public void pickedOrTakenImageComesBackAsPixels() throws Exception {
		ShadowActivity shadow = shadowOf(activity);
		GBox3.PickImage(1);
		await(() -> shadow.peekNextStartedActivityForResult() != null);
		Intent take = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(take, Activity.RESULT_CANCELED, new Intent());
		assertTrue(Engine.calls("putTakeImgData").isEmpty());
		shadow.receiveResult(take, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
		Engine.Call photo = awaitCall("putTakeImgData");
		assertEquals(4, photo.args[0]);
		assertEquals(3, photo.args[1]);
		assertEquals(4 * 3 * 4, ((byte[]) photo.args[2]).length);

		File png = new File(activity.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(5, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		GBox3.PickImage(2);
		await(() -> shadow.peekNextStartedActivityForResult() != null);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
		await(() -> Engine.calls("putTakeImgData").size() == 2);
		assertEquals(5, Engine.calls("putTakeImgData").get(1).args[0]);
		assertEquals(5 * 2 * 4, ((byte[]) Engine.calls("putTakeImgData").get(1).args[2]).length);

		File text = new File(activity.getCacheDir(), "picked.txt");
		Files.write(text.toPath(), "no image".getBytes());
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, undecodable data gives no bitmap
		GBox3.PickImage(2);
		await(() -> shadow.peekNextStartedActivityForResult() != null);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(text)));
		// Lets any posted handling of the bad file run before asserting that no third call came.
		ShadowLooper.idleMainLooper();
		assertEquals(2, Engine.calls("putTakeImgData").size());
	}

	@Test
	public void deviceAndNetworkFacts() {
		assertEquals(Locale.getDefault().getLanguage(), GBox3.getCurrentLanguage());
		assertNotNull(GBox3.getLocalMacAddress(0));
		// The wifi answer has the form SSID=name;Rssi=number, e.g. SSID=home;Rssi=-50.
		assertTrue(GBox3.GetWifiInfo().matches("SSID=.*;Rssi=-?\\d+"));
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true);
		// The type names are set directly so the reported names are known in advance.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ReflectionHelpers.setField(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), "mTypeName", "MOBILE");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// The request tag 3 comes back first, followed by the active network's type and the mobile
		// network's type.
		GBox3.GetNetStatus(3);
		Engine.Call net = awaitCall("putNetStatus");
		assertEquals(3, net.args[0]);
		assertEquals("WIFI", net.args[1]);
		assertEquals("MOBILE", net.args[2]);
	}

	@Test
	public void orientationAndMediaScanner() {
		// Engine values 2, 1 and 0 map to portrait, landscape and sensor, while the field
		// mOrientation keeps its unspecified value.
		GBox3.setOrientation(2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		GBox3.setOrientation(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		GBox3.setOrientation(0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.mOrientation);

		// Only checked not to throw.
		GBox3.MediaScanner("/sdcard/shot.png");
	}

	@Test
	public void textBitmapHandsItsPixelsToTheEngine() {
		// A non-empty text answers 1 and sends 4 bytes per pixel, e.g. 3840 bytes for 40 by 24.
		// Empty text answers 0 and sends nothing.
		assertEquals(1, GMFontBitmap.createTextBitmap("Hi", 20));
		Engine.Call dc = awaitCall("nativeInitBitmapDC");
		int w = (Integer) dc.args[0];
		int h = (Integer) dc.args[1];
		assertTrue(w > 0 && h > 0);
		assertEquals(w * h * 4, ((byte[]) dc.args[2]).length);
		assertEquals(0, GMFontBitmap.createTextBitmap("", 20));
		assertEquals(1, Engine.calls("nativeInitBitmapDC").size());
	}

	@Test
	public void sensorsReportTheirSlotWhileOn() {
		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		shadowOf(sm).addSensor(accel);
		shadowOf(sm).addSensor(gyro);
		// Message 51 with 1 registers the sensor listeners; the looper is idled so that happens
		// before events are sent.
		GBox3.PostMsg(51, 1, 0);
		ShadowLooper.idleMainLooper();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 1f, 2f, 3f }).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[] { 4f, 5f, 6f }).build());
		List<Engine.Call> sz = Engine.calls("PutDeviceParamFloatSz");
		assertEquals(2, sz.size());
		// The accelerometer reports into slot 0 with its three values, and the gyroscope into slot
		// 6.
		assertEquals(0, sz.get(0).args[0]);
		assertArrayEquals(new float[] { 1f, 2f, 3f }, (float[]) sz.get(0).args[2], 0f);
		assertEquals(6, sz.get(1).args[0]);

		// Message 51 with 0 must unregister every listener.
		GBox3.PostMsg(51, 0, 0);
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	@Test
	public void batteryReportsWhileOn() {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra("level", 50).putExtra("scale", 200).putExtra("plugged", 1).putExtra("voltage", 4000)
				.putExtra("temperature", 300);
		// Message 50 with 1 starts battery reporting.
		GBox3.PostMsg(50, 1, 0);
		ShadowLooper.idleMainLooper();
		activity.sendBroadcast(battery);
		Engine.Call param = awaitCall("PutDeviceParam");
		assertEquals("Battery", param.args[0]);
		// Level 50 on a scale of 200 is reported as 50 * 100 / 200 = 25; status 2 is
		// BATTERY_STATUS_CHARGING.
		assertEquals("status=2;level=25;plugged=1;voltage=4000;temperature=300", param.args[2]);

		GBox3.PostMsg(50, 0, 0);
		ShadowLooper.idleMainLooper();
		activity.sendBroadcast(battery);
		// Idling lets a broadcast that should no longer be handled run before the count is
		// checked.
		ShadowLooper.idleMainLooper();
		assertEquals(1, Engine.calls("PutDeviceParam").size());
	}

	@Test
	public void cameraFramesStillsAndClose() {
		GBox3.StartCamera(0, 0, 640, 480);
		ShadowLooper.idleMainLooper();
		assertEquals(0, CameraPreview.GetNumberOfCameras());
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowCameraPreview) Shadow.extract(CameraPreview.spview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		// The camera opened by the first surfaceCreated.
		Camera bare = CameraPreview.mCamera;
		Camera.Parameters none = bare.getParameters();
		none.remove("preview-size-values"); // a camera that lists no preview sizes, so StartPre fails on it
		bare.setParameters(none);
		holder.emitSurfaceChanged(0, 640, 480);
		assertNull(CameraPreview.mCamera);
		assertTrue(shadowOf(bare).isReleased());
		// A new surfaceCreated opens a fresh camera after the failure.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		Camera camera = CameraPreview.mCamera;
		Camera.Parameters p = camera.getParameters();
		p.set("preview-size-values", "640x480");
		p.set("preview-fps-range-values", "(15000,30000)");
		p.setPreviewFormat(ImageFormat.NV21);
		p.setPictureFormat(ImageFormat.JPEG);
		camera.setParameters(p);
		holder.emitSurfaceChanged(0, 640, 480);
		assertTrue(shadowOf(camera).isPreviewing());

		// An NV21 frame for 640 by 480 takes 640 * 480 * 3 / 2 = 460800 bytes.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		shadowOf(camera).invokePreviewCallback(frame);
		Engine.Call raw = Engine.calls("putCameraPerData").get(0);
		assertEquals(0, raw.args[0]);
		assertEquals(640, raw.args[1]);
		// In mode 0 the frame array itself is passed on, tagged 0 and with width 640.
		assertEquals(frame, raw.args[3]);
		CameraPreview.spview.m_Mode = 1;
		shadowOf(camera).invokePreviewCallback(frame);
		Engine.Call jpeg = Engine.calls("putCameraPerData").get(1);
		assertEquals(1, jpeg.args[0]);
		// In mode 1 the engine gets tag 1 and a newly built array instead of the frame.
		assertNotSame(frame, jpeg.args[3]);

		assertEquals(1, CameraPreview.TrunOnLight(1));
		assertEquals("torch", camera.getParameters().getFlashMode());
		assertEquals(1, CameraPreview.TakePicture());
		Engine.Call still = awaitCall("putCameraPerData");
		// A still picture is tagged 100.
		assertEquals(100, still.args[0]);
		assertEquals(1024, still.args[1]);

		// After this close, the light and picture calls answer 0.
		GBox3.StartCamera(-100, 0, 0, 0);
		ShadowLooper.idleMainLooper();
		assertNull(CameraPreview.mCamera);
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(0, CameraPreview.TrunOnLight(1));
		assertEquals(0, CameraPreview.TakePicture());
	}
}
