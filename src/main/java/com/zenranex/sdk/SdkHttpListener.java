/*
 * Outcome of an SDK HTTP request; Utils.doGet forwards onResponse and ignores onCancelled.
 */
package com.zenranex.sdk;

public interface SdkHttpListener {
	public void onResponse(String response);
	public void onCancelled();
}
