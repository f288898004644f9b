package com.zenranex.stat;

import com.zenranex.sdk.Utils;

import java.util.HashMap;

/**
 * The statistics' GET requests, run by the SDK's request code.
 */
public class HttpTask {
	public interface HttpListener {
		public void onResponse(String response);
	}

	public static void doGet(String url, HashMap<String, String> params, final HttpListener listener) {
		Utils.doGet(url, params, new Utils.HTTPResult() {
			@Override
			public void onResponse(String result) {
				listener.onResponse(result);
			}
		});
	}
}
