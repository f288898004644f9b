/*
 * Callback pair through which an initialisation reports success or failure.
 */
package com.zenranex.sdk;

public interface InitListener {
	public void onInitSuccess(Object info);
	public void onInitFailed(Object info);
}
