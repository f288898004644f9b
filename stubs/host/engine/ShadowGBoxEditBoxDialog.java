/*
 * Stand-in for the native game engine libgbox3 (S1): the edit box dialog's result native,
 * recorded by Engine.
 */
package engine;

import com.android.gbox3.GBoxEditBoxDialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@Implements(GBoxEditBoxDialog.class)
public class ShadowGBoxEditBoxDialog extends ShadowDialog {
	@Implementation
	protected static int OnEditDown(String callback, String text) {
		Engine.record("OnEditDown", callback, text);
		return 0;
	}
}
