/*
 * Stand-in for the native game engine libgbox3 (S1): the keyboard natives of GBoxTextInputWraper,
 * recorded by Engine.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.android.gbox3.GBoxTextInputWraper")
public class ShadowGBoxTextInputWraper {
	@Implementation
	protected static void nativeOnKeyDown(int keyCode) {
		Engine.record("nativeOnKeyDown", keyCode);
	}

	@Implementation
	protected static void nativeOnKeyUp(int keyCode) {
		Engine.record("nativeOnKeyUp", keyCode);
	}

	@Implementation
	protected static void nativeOnAction() {
		Engine.record("nativeOnAction");
	}

	@Implementation
	protected static void nativePopSoftKey() {
		Engine.record("nativePopSoftKey");
	}

	@Implementation
	protected static void nativeOnSysImeClosed() {
		Engine.record("nativeOnSysImeClosed");
	}

	@Implementation
	protected static void nativeInsertText(String txt) {
		Engine.record("nativeInsertText", txt);
	}
}
