/*
 * The start: launches the launcher activity ZenranexActivity under Robolectric (the host), with
 * the engine stand-in (the shadows of this package) and the backend stand-in running, and prints
 * what the engine received. Run with: mvn test -Dtest=Start
 */
package engine;

import backend.Backend;

import com.zenranex.sdk.ZenranexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Backend.start();
		try {
			Robolectric.buildActivity(ZenranexActivity.class).setup();
			ShadowLooper.idleMainLooper();
			System.out.println("The engine received:");
			for (Engine.Call c : Engine.calls()) {
				System.out.println("  " + c);
			}
		} finally {
			Backend.stop();
		}
	}
}
