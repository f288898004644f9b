/*
 * Stand-in for the native game engine libgbox3 (S1): CameraPreview's frame native, recorded by
 * Engine. It extends the surface view's shadow, so the preview keeps its test surface holder.
 */
package engine;

import com.android.gbox3.CameraPreview;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(CameraPreview.class)
public class ShadowCameraPreview extends ShadowSurfaceView {
	@Implementation
	protected static int putCameraPerData(int mode, int w, int h, byte[] img) {
		Engine.record("putCameraPerData", mode, w, h, img);
		return 0;
	}
}
