/*
 * Each override first lets GBox3 handle the callback and then passes the same arguments on to the
 * matching static GameSDK method. In onCreate, this activity is also registered with GameSDK
 * before init is called. As a result, the SDK always sees a lifecycle step after the game has
 * handled it.
 */
package com.zenranex.sdk;

import android.content.Intent;
import android.os.Bundle;

import com.android.gbox3.GBox3;

/**
 * The launcher: the game activity joined to the channel SDK, which gets every lifecycle call.
 */
public class ZenranexActivity extends GBox3 {

	@Override
	protected void onCreate(Bundle icicle) {
		// GBox3 finishes its own setup before the SDK is touched.
		super.onCreate(icicle);
		GameSDK.setCurrentActivity(this);
		GameSDK.init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GameSDK.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GameSDK.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameSDK.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GameSDK.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GameSDK.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GameSDK.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GameSDK.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GameSDK.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		GameSDK.onWindowFocusChanged(hasFocus);
	}
}
