/*
 * Walks GBluetooth through its whole life on Robolectric's adapter. It covers initialisation, the
 * paired list, discovery, a client connection with data in both directions, and teardown followed
 * by a fresh Init. Discovery results and received data arrive asynchronously, so those checks wait
 * with awaitCall or await.
 */
package com.android.gbox3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import engine.Engine;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

public class BluetoothTest extends Launched {

	@Test
	public void discoveryConnectionAndTeardown() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(paired).setName("Pad \"1\"");
		shadowOf(adapter).setBondedDevices(Collections.singleton(paired));

		// Init answers 1 the first time and 2 when it is already initialised.
		assertEquals(1, GBluetooth.Init());
		assertEquals(2, GBluetooth.Init());
		// Paired devices come back as a JSON object mapping name to address, with the quotes
		// inside the name escaped.
		assertEquals("{\"Pad \\\"1\\\"\":\"00:11:22:33:44:55\"}", GBluetooth.GetPairedDevices());

		assertEquals(1, GBluetooth.startDiscovery("onFound"));
		assertEquals(1, GBluetooth.isDiscovering());
		BluetoothDevice found = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		shadowOf(found).setName("Watch");
		// A found-device broadcast reaches the callback named in startDiscovery, with name and
		// address as a quoted, parenthesised pair.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		Engine.Call cb = awaitCall("CallBack");
		assertEquals("onFound", cb.args[0]);
		assertEquals("(\"Watch\",\"66:77:88:99:AA:BB\")", cb.args[1]);
		assertEquals(1, GBluetooth.cancelDiscovery());
		assertEquals(0, GBluetooth.isDiscovering());

		assertEquals(1, GBluetooth.Connect("00:11:22:33:44:55", "onRecv"));
		// A successful connect is signalled to the engine as ok.
		assertEquals("ok", awaitCall("SetSignalString").args[1]);
		// The private static socket is read so the test can feed its input and drain its output.
		BluetoothSocket socket = ReflectionHelpers.getStaticField(GBluetooth.class, "socket");
		// Received bytes go to the engine as one JSON string, so the embedded quote must arrive
		// escaped.
		shadowOf(socket).getInputStreamFeeder().write("hi\"".getBytes());
		// Waits on the count, since CallBack already holds the discovery call and awaitCall would
		// return at once.
		await(() -> Engine.calls("CallBack").size() == 2);
		assertEquals("onRecv", Engine.calls("CallBack").get(1).args[0]);
		assertEquals("\"hi\\\"\"", Engine.calls("CallBack").get(1).args[1]);
		assertEquals(1, GBluetooth.Send("ping"));
		byte[] sent = new byte[4];
		shadowOf(socket).getOutputStreamSink().read(sent);
		assertEquals("ping", new String(sent));

		// Once the client is shut down, Send answers 0.
		GBluetooth.shutdownClient();
		assertEquals(0, GBluetooth.Send("ping"));
		// Destroy must unregister the discovery receiver and leave Init able to register it again.
		GBluetooth.Destroy();
		assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(w -> w.intentFilter.hasAction(BluetoothDevice.ACTION_FOUND)));
		assertEquals(1, GBluetooth.Init());
		assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(w -> w.intentFilter.hasAction(BluetoothDevice.ACTION_FOUND)));
	}
}
