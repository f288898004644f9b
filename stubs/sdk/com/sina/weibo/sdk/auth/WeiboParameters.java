/*
 * Stand-in for the Weibo SDK's request parameters: names and values in the order added.
 */
package com.sina.weibo.sdk.auth;

import java.util.ArrayList;

public class WeiboParameters {
	private final ArrayList<String> mKeys = new ArrayList<String>();
	private final ArrayList<String> mValues = new ArrayList<String>();

	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}

	public int size() {
		return mKeys.size();
	}

	public String getKey(int i) {
		return mKeys.get(i);
	}

	public String getValue(int i) {
		return mValues.get(i);
	}
}
