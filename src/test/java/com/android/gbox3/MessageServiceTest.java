package com.android.gbox3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenranex.sdk.ZenranexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class MessageServiceTest extends Launched {

	@Test
	public void messageLineFromTheServerBecomesANotification() throws Exception {
		shadowOf(activity.getApplication()).getNextStoppedService(); // the stop that onResume sends
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			assertEquals(1, GBox3.StartMessageService(0, "127.0.0.1", server.getLocalPort(), "tok9"));
			Intent started = shadowOf(activity.getApplication()).getNextStartedService();
			assertEquals(GBox3.s_pNotiAct, started.getStringExtra("act"));
			GMessageService service = Robolectric.buildService(GMessageService.class, started).create().startCommand(0, 1).get();
			Thread first = ReflectionHelpers.getField(service, "messageThread");

			server.setSoTimeout(10000);
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
				assertEquals("log tok9", in.readLine());
				PrintWriter out = new PrintWriter(s.getOutputStream(), true);
				out.print("m12\r\nxyz: other\r\nm新的一天\r\n");
				out.flush();
				NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
				await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
				Thread.sleep(1500);
				assertEquals(1, shadowOf(nm).getAllNotifications().size());
				Notification n = shadowOf(nm).getAllNotifications().get(0);
				assertEquals("新的一天", n.extras.getString(Notification.EXTRA_TEXT));
				assertEquals("新消息", n.extras.getString(Notification.EXTRA_TITLE));
				assertEquals("新消息", n.tickerText.toString());
				assertEquals(Notification.DEFAULT_SOUND, n.defaults);
				assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
				Intent open = shadowOf(n.contentIntent).getSavedIntent();
				assertEquals(ZenranexActivity.class.getName(),
						activity.getPackageManager().resolveActivity(open, 0).activityInfo.name);
			}

			// A second start replaces the first connection and its thread.
			service.onStartCommand(new Intent(started).putExtra("token", "tok2"), 0, 2);
			try (Socket s = server.accept()) {
				assertEquals("log tok2", new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine());
				await(() -> !first.isAlive());
			}
		}
		GBox3.EndMessageService();
		assertEquals(GMessageService.class.getName(),
				shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
