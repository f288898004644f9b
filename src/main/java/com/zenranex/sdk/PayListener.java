/*
 * Callback pair reporting a payment's outcome as result text.
 */
package com.zenranex.sdk;

public interface PayListener {
	public void onPaySuccess(String result);
	public void onPayFailed(String result);
}
