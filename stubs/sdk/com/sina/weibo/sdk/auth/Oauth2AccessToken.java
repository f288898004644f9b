/*
 * Stand-in for the Weibo SDK's access token, read from the "uid", "access_token" and "expires_in"
 * (seconds) values that a sign-in returns.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String mUid = "";
	private String mToken = "";
	private long mExpiresTime = 0;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		if (values != null) {
			t.mUid = values.getString("uid", "");
			t.mToken = values.getString("access_token", "");
			String expires = values.getString("expires_in");
			if (!TextUtils.isEmpty(expires)) {
				t.mExpiresTime = System.currentTimeMillis() + Long.parseLong(expires) * 1000;
			}
		}
		return t;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken);
	}

	public String getUid() {
		return mUid;
	}

	public String getToken() {
		return mToken;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}
}
