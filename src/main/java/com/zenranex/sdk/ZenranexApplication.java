/*
 * Application class whose onCreate only runs BDGameApplication's own startup.
 */
package com.zenranex.sdk;

import com.baidu.gamesdk.BDGameApplication;

public class ZenranexApplication extends BDGameApplication {
	@Override
	public void onCreate() {
	        super.onCreate();
	}
}
