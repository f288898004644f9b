/*
 * Stand-in for the Weibo SDK's single sign-on: authorize starts the Weibo app for a result, and
 * authorizeCallBack hands the values it returned to the listener (onWeiboException when they carry
 * an "error"). The Weibo app and its sign-in service are not rebuilt here.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
	public static final int REQUEST_CODE_SSO_AUTH = 32973;

	private final Activity mActivity;
	private final WeiboAuth mAuth;
	private WeiboAuthListener mListener;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		mActivity = activity;
		mAuth = auth;
	}

	public void authorize(WeiboAuthListener listener) {
		mListener = listener;
		Intent intent = new Intent();
		intent.setClassName("com.sina.weibo", "com.sina.weibo.SSOActivity");
		intent.putExtra("appKey", mAuth.getAppKey());
		intent.putExtra("redirectUri", mAuth.getRedirectUrl());
		intent.putExtra("scope", mAuth.getScope());
		mActivity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || mListener == null) {
			return;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			mListener.onCancel();
			return;
		}
		Bundle values = data.getExtras() == null ? new Bundle() : data.getExtras();
		String error = values.getString("error");
		if (error != null) {
			mListener.onWeiboException(new WeiboException(error));
		} else {
			mListener.onComplete(values);
		}
	}
}
