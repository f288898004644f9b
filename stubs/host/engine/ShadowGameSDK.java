/*
 * Stand-in for the native game engine libgbox3 (S1): the channel SDK's callbacks into the engine,
 * recorded by Engine.
 */
package engine;

import com.zenranex.sdk.GameSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameSDK.class)
public class ShadowGameSDK {
	@Implementation
	protected static void nativePayCallback(String info) {
		Engine.record("nativePayCallback", info);
	}

	@Implementation
	protected static void nativePayFailedCallback(String info) {
		Engine.record("nativePayFailedCallback", info);
	}

	@Implementation
	protected static void nativeLoginCallback(String channelId, String channelUserId, String session) {
		Engine.record("nativeLoginCallback", channelId, channelUserId, session);
	}

	@Implementation
	protected static void nativeLoginFailedCallback() {
		Engine.record("nativeLoginFailedCallback");
	}

	@Implementation
	protected static void nativeLogoutCallback() {
		Engine.record("nativeLogoutCallback");
	}

	@Implementation
	protected static void nativeExitCallback() {
		Engine.record("nativeExitCallback");
	}
}
