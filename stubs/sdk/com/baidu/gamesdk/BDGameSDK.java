/*
 * Stand-in for the Baidu game SDK, a sign-in and billing service that is not rebuilt here. init
 * answers 0 when an app id and key are set and -10 otherwise; login signs in at once with a fresh
 * uid and token; logout signs out; pay is billing and always answers unpaid (-30). The account-switch
 * and session-invalid listeners are kept, one private static field each, as the real service keeps
 * them; nothing here raises their events. The float view and announcements do not exist here.
 */
package com.baidu.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.UUID;

public class BDGameSDK {
	private static final String TAG = "BDGameSDK";
	private static BDGameSDKSetting sSetting = null;
	private static String sUid = null;
	private static String sToken = null;
	private static IResponse<Void> sChangeAccountListener = null;
	private static IResponse<Void> sSessionInvalidListener = null;

	public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> response) {
		boolean ok = setting.appId > 0 && setting.appKey != null && setting.appKey.length() > 0;
		sSetting = ok ? setting : null;
		Log.d(TAG, "init " + setting.appId + " " + setting.domain + " " + setting.orientation);
		response.onResponse(ok ? 0 : -10, ok ? "init success" : "init fail", null);
	}

	public static void getAnnouncementInfo(Context context) {
	}

	public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
		sChangeAccountListener = listener;
	}

	public static void setSessionInvalidListener(IResponse<Void> listener) {
		sSessionInvalidListener = listener;
	}

	public static void login(IResponse<Void> response) {
		if (sSetting == null) {
			response.onResponse(-20, "not initialised", null);
			return;
		}
		sUid = String.valueOf(100000 + (UUID.randomUUID().getLeastSignificantBits() & 0xfffffff));
		sToken = UUID.randomUUID().toString().replace("-", "");
		Log.d(TAG, "login " + sUid);
		response.onResponse(0, "login success", null);
	}

	public static String getLoginUid() {
		return sUid;
	}

	public static String getLoginAccessToken() {
		return sToken;
	}

	public static void logout() {
		sUid = null;
		sToken = null;
	}

	public static void showFloatView(Activity activity) {
	}

	public static void closeFloatView(Activity activity) {
	}

	public static void destroy() {
		logout();
		sSetting = null;
	}

	public static void pay(PayOrderInfo info, String notifyUrl, IResponse<PayOrderInfo> response) {
		Log.d(TAG, "pay " + info.getCooperatorOrderSerial() + " unpaid");
		response.onResponse(-30, "unpaid", info);
	}
}
