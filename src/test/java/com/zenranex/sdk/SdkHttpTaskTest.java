package com.zenranex.sdk;

import static com.android.gbox3.Launched.await;
import static org.junit.Assert.assertEquals;

import com.android.gbox3.Launched;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SdkHttpTaskTest extends Launched {
	static final String BASE = "http://127.0.0.1:" + System.getProperty("http.proxyPort");

	private static List<String> run(boolean post, String url) {
		final List<String> answers = new ArrayList<String>();
		SdkHttpListener listener = new SdkHttpListener() {
			@Override
			public void onResponse(String response) {
				answers.add(response);
			}

			@Override
			public void onCancelled() {
				answers.add("cancelled");
			}
		};
		if (post) {
			new SdkHttpTask().doPost(listener, url, "a=1");
		} else {
			new SdkHttpTask().doGet(listener, url);
		}
		await(() -> !answers.isEmpty());
		ShadowLooper.idleMainLooper();
		return answers;
	}

	@Test
	public void getAndPostAnswerOnceAndAFailureAnswersEmpty() throws Exception {
		List<String> got = run(false, BASE + "/api/pay_request");
		assertEquals(1, got.size());
		assertEquals(true, got.get(0).matches("\\{\"order\":\"[0-9a-f]{32}\"\\}"));
		assertEquals(List.of("{\"code\":\"1\"}\r\n"), run(true, BASE + "/api/OnBuy.ashx"));

		int closed = closedPort();
		assertEquals(List.of(""), run(false, "http://127.0.0.1:" + closed + "/api/pay_request"));

		// A server that is busy on the first request answers the retry.
		try (ServerSocket busy = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				for (String status : new String[] {"503 Busy", "200 OK"}) {
					try (Socket s = busy.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						while (!in.readLine().isEmpty()) {
						}
						s.getOutputStream().write(("HTTP/1.1 " + status + "\r\nContent-Length: 5\r\nConnection: close\r\n\r\nready").getBytes());
					} catch (IOException e) {
						return;
					}
				}
			}).start();
			assertEquals(List.of("ready"), run(false, "http://127.0.0.1:" + busy.getLocalPort() + "/api/pay_request"));
		}
	}
}
