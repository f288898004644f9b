package com.android.gbox3;

import static org.junit.Assert.fail;

import backend.Backend;

import com.zenranex.sdk.ZenranexActivity;

import engine.Engine;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Launches ZenranexActivity as the program does, with the backend stand-in running; tests then drive it as the engine would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Launched {
	protected ActivityController<ZenranexActivity> controller;
	protected ZenranexActivity activity;

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@AfterClass
	public static void stopBackend() {
		Backend.stop();
	}

	@Before
	public void launch() {
		Engine.clear();
		controller = Robolectric.buildActivity(ZenranexActivity.class).setup();
		activity = controller.get();
	}

	/** Idles the main looper until the condition holds, for up to 20 s. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out; the engine received " + Engine.calls());
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the engine to receive a call of that name and returns the newest one. */
	public static Engine.Call awaitCall(String name) {
		await(() -> !Engine.calls(name).isEmpty());
		List<Engine.Call> found = Engine.calls(name);
		return found.get(found.size() - 1);
	}

	/** Waits for the backend to receive a request whose URI contains that text; returns its parameters. */
	public static Map<String, String> awaitRequest(String part) throws Exception {
		await(() -> Backend.requests().stream().anyMatch(u -> u.contains(part)));
		return Backend.last(part);
	}

	/** A loopback port that was free a moment ago and that nothing listens on now. */
	public static int closedPort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}
}
