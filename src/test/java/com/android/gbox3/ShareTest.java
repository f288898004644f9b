package com.android.gbox3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.gbox3.net.HttpManager;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import engine.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class ShareTest extends Launched {

	private ShadowActivity.IntentForResult startWeiboLogin() {
		GBox3.logWeiBo("appkey1", "http://localhost/callback", "all");
		await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult sso = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.sina.weibo", sso.intent.getComponent().getPackageName());
		assertEquals("appkey1", sso.intent.getStringExtra("appKey"));
		return sso;
	}

	@Test
	public void weiboLoginHandsTheTokenToTheEngine() {
		ShadowActivity.IntentForResult sso = startWeiboLogin();
		shadowOf(activity).receiveResult(sso.intent, Activity.RESULT_OK,
				new Intent().putExtra("uid", "42").putExtra("access_token", "tok").putExtra("expires_in", "3600"));
		Engine.Call ret = awaitCall("putSinaLogRet");
		assertEquals(0, ret.args[0]);
		assertEquals("42", ret.args[1]);
		assertEquals("tok", ret.args[2]);
		assertTrue((Long) ret.args[3] > System.currentTimeMillis());
	}

	@Test
	public void weiboLoginWithoutTokenOrWithErrorReportsCodeOne() {
		ShadowActivity.IntentForResult sso = startWeiboLogin();
		shadowOf(activity).receiveResult(sso.intent, Activity.RESULT_OK, new Intent().putExtra("code", "21327"));
		Engine.Call ret = awaitCall("putSinaLogRet");
		assertEquals(1, ret.args[0]);
		assertEquals("err code: 21327", ret.args[1]);

		sso = startWeiboLogin();
		shadowOf(activity).receiveResult(sso.intent, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
		await(() -> Engine.calls("putSinaLogRet").size() == 2);
		assertEquals("Auth exception : denied", Engine.calls("putSinaLogRet").get(1).args[1]);
	}

	@Test
	public void weiboShareFailureReportsCodeOneWithTheTag() throws IOException {
		int closed = closedPort();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(closed));
		try {
			GBox3.shareSina("tok", "tag1", "hello", new byte[0]);
			Engine.Call ret = awaitCall("putHttpRequestRet");
			assertEquals(1, ret.args[0]);
			assertEquals("tag1", ret.args[1]);
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	private HttpServer server;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private int status = 200;

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().transferTo(received);
			received.write(exchange.getRequestHeaders().getFirst("Content-Type").getBytes("UTF-8"));
			byte[] answer = (status == 200 ? "{\"id\":1}" : "{\"error\":\"bad\"}").getBytes("UTF-8");
			exchange.sendResponseHeaders(status, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void uploadFileSendsEveryPartAndReturnsTheAnswer() throws IOException {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/2/statuses/upload.json";
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", "tok");
		params.add("status", "你好");
		assertEquals("{\"id\":1}", HttpManager.uploadFile(url, "POST", params, "", "pic", new byte[] { 'P', 'N', 'G' }));
		String body = received.toString("UTF-8");
		assertTrue(body.contains("name=\"access_token\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\ntok\r\n"));
		assertTrue(body.contains("\r\n\r\n你好\r\n"));
		assertTrue(body.contains("name=\"pic\"; filename=\"pic.png\"\r\nContent-Type: application/octet-stream\r\n\r\nPNG\r\n"));
		assertTrue(body.endsWith("multipart/form-data; boundary=" + body.substring(2, body.indexOf("\r\n"))));

		status = 400;
		try {
			HttpManager.uploadFile(url, "POST", params, "", "pic", null);
			fail();
		} catch (IOException e) {
			assertEquals("{\"error\":\"bad\"}", e.getMessage());
		}
	}

	@Test
	public void wechatSharesImagesAndPagesOnlyAfterInit() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] pic = png.toByteArray();
		ReflectionHelpers.setStaticField(GBox3.class, "wxApi", null);
		assertEquals(0, GBox3.shareWx(1, "t1", "text", pic));
		assertEquals(0, GBox3.shareurl(0, "http://localhost/page", "t2", "desc", pic));

		assertEquals(1, GBox3.InitWx("wx123"));
		assertEquals(1, GBox3.shareWx(1, "t1", "text", pic));
		Intent image = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm", image.getPackage());
		assertEquals("wx123", image.getStringExtra("appid"));
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, image.getIntExtra("scene", -1));
		assertEquals(pic, image.getByteArrayExtra("image"));
		Bitmap thumb = BitmapFactory.decodeByteArray(image.getByteArrayExtra("thumb"), 0, image.getByteArrayExtra("thumb").length);
		assertEquals(150, thumb.getWidth());

		assertEquals(1, GBox3.InitWx("wx456"));
		assertEquals(1, GBox3.shareurl(2, "http://localhost/page", "t2", "desc", pic));
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals("wx456", page.getStringExtra("appid"));
		assertEquals(SendMessageToWX.Req.WXSceneSession, page.getIntExtra("scene", -1));
		assertEquals("http://localhost/page", page.getStringExtra("url"));
		assertEquals("t2", page.getStringExtra("title"));
		assertEquals("desc", page.getStringExtra("description"));
		assertNotNull(page.getByteArrayExtra("thumb"));
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, no data gives no bitmap
		assertEquals(1, GBox3.shareurl(2, "http://localhost/page", "t3", "desc", new byte[0]));
		assertEquals("t3", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
	}
}
