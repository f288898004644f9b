/*
 * Stand-in for the native game engine libgbox3 (S1): GMFontBitmap's bitmap native, recorded by
 * Engine.
 */
package engine;

import com.android.gbox3.GMFontBitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GMFontBitmap.class)
public class ShadowGMFontBitmap {
	@Implementation
	protected static void nativeInitBitmapDC(int width, int height, byte[] pixels) {
		Engine.record("nativeInitBitmapDC", width, height, pixels);
	}
}
