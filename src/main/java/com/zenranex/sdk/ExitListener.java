/*
 * Exit callbacks; BaseZenranexSDK.exit triggers onExit, and GameSDK answers onNo3rdExit by exiting
 * directly.
 */
package com.zenranex.sdk;

public interface ExitListener {
	public void onExit();
	public void onNo3rdExit();
}
