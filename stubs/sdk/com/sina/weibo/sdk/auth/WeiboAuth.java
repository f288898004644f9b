/*
 * Stand-in for the Weibo SDK's sign-in request: the app key, redirect URL and scope.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	final String appKey;
	final String redirectUrl;
	final String scope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public String getScope() {
		return scope;
	}
}
