/*
 * Stand-in for the Baidu game SDK's activity analytics: an analytics service, not rebuilt here.
 */
package com.baidu.gamesdk;

import android.app.Activity;

public class ActivityAnalytics {
	public ActivityAnalytics(Activity activity) {
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
