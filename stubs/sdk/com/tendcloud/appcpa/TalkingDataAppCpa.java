/*
 * Stand-in for TalkingData's ad tracking: an analytics service, not rebuilt here; it only logs.
 */
package com.tendcloud.appcpa;

import android.util.Log;

public class TalkingDataAppCpa {
	public static void onRegister(String accountId) {
		Log.d("TalkingData", "onRegister " + accountId);
	}

	public static void onLogin(String accountId) {
		Log.d("TalkingData", "onLogin " + accountId);
	}
}
