/*
 * Stand-in for the native game engine libgbox3 (S1): GBox3Lib's natives, recorded by Engine.
 * step returns 0; the library is not loaded.
 */
package engine;

import android.content.res.AssetManager;

import com.android.gbox3.GBox3Lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GBox3Lib.class)
public class ShadowGBox3Lib {
	/**
	 * Robolectric runs this empty method in place of GBox3Lib's own static initializer, so none of
	 * that class's static setup runs.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void create(AssetManager mgr, String fpath, String cpath, int w, int h, int dv) {
		Engine.record("create", mgr, fpath, cpath, w, h, dv);
	}

	@Implementation
	protected static int step(int doubleClickTime) {
		Engine.record("step", doubleClickTime);
		return 0;
	}

	@Implementation
	protected static void defineEve(String fnName) {
		Engine.record("defineEve", fnName);
	}

	@Implementation
	protected static void handleActionDown(int id, float x, float y) {
		Engine.record("handleActionDown", id, x, y);
	}

	@Implementation
	protected static void handleActionUp(int id, float x, float y) {
		Engine.record("handleActionUp", id, x, y);
	}

	@Implementation
	protected static void handleActionMove(int[] id, float[] x, float[] y) {
		Engine.record("handleActionMove", id, x, y);
	}

	@Implementation
	protected static void handleActionCancel(int[] id, float[] x, float[] y) {
		Engine.record("handleActionCancel", id, x, y);
	}

	@Implementation
	protected static void handleKeyDown(int key, int t) {
		Engine.record("handleKeyDown", key, t);
	}

	@Implementation
	protected static void AppPause() {
		Engine.record("AppPause");
	}

	@Implementation
	protected static void AppResume() {
		Engine.record("AppResume");
	}

	@Implementation
	protected static void InitGL() {
		Engine.record("InitGL");
	}

	@Implementation
	protected static void SetGLSize(int w, int h) {
		Engine.record("SetGLSize", w, h);
	}

	@Implementation
	protected static void PutDeviceParam(String key, int value, String str) {
		Engine.record("PutDeviceParam", key, value, str);
	}

	@Implementation
	protected static void PutDeviceParamFloatSz(int index, int len, float[] fsz) {
		// Only this method copies its array before recording, so if the caller later reuses fsz
		// the recorded call does not change; a null fsz throws here.
		Engine.record("PutDeviceParamFloatSz", index, len, fsz.clone());
	}

	@Implementation
	protected static void SetSignalString(String signal, String value) {
		Engine.record("SetSignalString", signal, value);
	}

	@Implementation
	protected static void putNetStatus(int stat, String param, String str) {
		Engine.record("putNetStatus", stat, param, str);
	}

	@Implementation
	protected static void putSinaLogRet(int loglevel, String msg, String t, long id) {
		Engine.record("putSinaLogRet", loglevel, msg, t, id);
	}

	@Implementation
	protected static void putHttpRequestRet(int rettype, String method, String params) {
		Engine.record("putHttpRequestRet", rettype, method, params);
	}

	@Implementation
	protected static void putTakeImgData(int cameraId, int len, byte[] jpegData) {
		Engine.record("putTakeImgData", cameraId, len, jpegData);
	}

	@Implementation
	protected static void CallBack(String fname, String params) {
		Engine.record("CallBack", fname, params);
	}

	@Implementation
	protected static void setDeviceInfo(String product, String version, String simSerialNumber) {
		Engine.record("setDeviceInfo", product, version, simSerialNumber);
	}
}
