package com.zenranex.sdk;

import static com.android.gbox3.Launched.awaitCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Base64;

import backend.Backend;

import com.android.gbox3.Launched;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;

import engine.Engine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameSDKTest extends Launched {
	static final String KEY = "gbox3-game-key";

	@Before
	public void clearBackend() {
		Backend.clear();
	}

	@Test
	public void initReadsTheConfigAndStartsTheStatistics() throws Exception {
		GameSDK.createRoleStat("r1", "Hero", "1", "s1", "Server 1");
		Map<String, String> q = awaitRequest("/api/OnCreateChar.ashx");
		assertEquals("20001", q.get("GameId"));
		assertEquals("baiduv3", q.get("SelfChannel"));
		assertEquals("r1", q.get("RoleId"));
		assertEquals(Utils.getMD5(KEY + "20001" + q.get("SerialNo") + q.get("Time")), q.get("Sign"));

		// A config without its keys fails init, and the lifecycle hooks still run.
		final List<String> heard = new ArrayList<String>();
		ZenranexSDK broken = new ZenranexSDK(new InitListener() {
			@Override
			public void onInitSuccess(Object info) {
				heard.add("success");
			}

			@Override
			public void onInitFailed(Object info) {
				heard.add("failed");
			}
		}, null, null, null) {
			@Override
			protected String readConf(Context ctx) {
				return "{\"app_id\":\"1001\"}";
			}
		};
		broken.init(activity, null);
		assertEquals(List.of("failed"), heard);
		broken.onResume(activity);
		broken.onPause(activity);
		broken.onStop(activity);
	}

	@Test
	public void loginIsVerifiedByTheBackend() throws Exception {
		GameSDK.login();
		Engine.Call login = awaitCall("nativeLoginCallback");
		Map<String, String> q = Backend.last("/api/login_verify");
		assertEquals(BDGameSDK.getLoginUid(), q.get("uid"));
		assertEquals(BDGameSDK.getLoginAccessToken(), q.get("sessionid"));
		assertEquals(Utils.getMD5("baiduv3" + "1001" + "20001" + KEY), q.get("sign"));
		assertEquals("baiduv3", login.args[0]);
		assertEquals(BDGameSDK.getLoginUid(), login.args[1]);
		JSONObject session = new JSONObject(new String(Base64.decode((String) login.args[2], Base64.DEFAULT), "UTF-8"));
		assertEquals(BDGameSDK.getLoginUid(), session.getString("platformid"));
		assertEquals("1001", session.getString("appid"));
	}

	@Test
	public void loginAnswerWithoutCodeOneFails() {
		BaseZenranexSDK sdk = ReflectionHelpers.getStaticField(GameSDK.class, "sdk");
		sdk.doLoginVerify("", "", "", "", "");
		awaitCall("nativeLoginFailedCallback");
		assertTrue(Engine.calls("nativeLoginCallback").isEmpty());
	}

	@Test
	public void logoutSignsOutAndTellsTheEngine() {
		GameSDK.login();
		awaitCall("nativeLoginCallback");
		GameSDK.logout();
		awaitCall("nativeLogoutCallback");
		assertNull(BDGameSDK.getLoginUid());
	}

	@Test
	public void accountSwitchLogsOutAndInvalidSessionLogsInAgain() throws Exception {
		IResponse<Void> changeAccount = ReflectionHelpers.getStaticField(BDGameSDK.class, "sChangeAccountListener");
		IResponse<Void> sessionInvalid = ReflectionHelpers.getStaticField(BDGameSDK.class, "sSessionInvalidListener");
		String uid = BDGameSDK.getLoginUid();
		changeAccount.onResponse(-20, "switch failed", null);
		sessionInvalid.onResponse(1, "still valid", null);
		ShadowLooper.idleMainLooper();
		assertTrue(Engine.calls("nativeLogoutCallback").isEmpty());
		assertEquals(uid, BDGameSDK.getLoginUid());

		changeAccount.onResponse(0, "switched", null);
		awaitCall("nativeLogoutCallback");
		sessionInvalid.onResponse(0, "session invalid", null);
		Engine.Call login = awaitCall("nativeLoginCallback");
		assertEquals(BDGameSDK.getLoginUid(), Backend.last("/api/login_verify").get("uid"));
		assertEquals(BDGameSDK.getLoginUid(), login.args[1]);
	}

	@Test
	public void unpaidOrderReachesTheEngineAsFailed() throws Exception {
		GameSDK.pay(2, 600, "p1", "Gold", "u1", "Player", "s1", "cp-info");
		Engine.Call failed = awaitCall("nativePayFailedCallback");
		assertTrue(((String) failed.args[0]).matches("[0-9a-f]{32}"));
		Map<String, String> q = Backend.last("/api/pay_request");
		assertEquals("p1", q.get("productid"));
		assertEquals("2", q.get("productcount"));
		assertEquals("600", q.get("money"));
		assertEquals(Utils.getBase64Encode("cp-info"), q.get("cpinfo"));
		assertEquals(Utils.getMD5("baiduv3" + "1001" + "20001" + q.get("platformid") + "p1" + KEY), q.get("sign"));
		assertTrue(Engine.calls("nativePayCallback").isEmpty());
	}

	@Test
	public void exitAsksFirstThenTellsTheEngine() {
		GameSDK.exit();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(Engine.calls("nativeExitCallback").isEmpty());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, Engine.calls("nativeExitCallback").size());
	}

	@Test
	public void userCenterAndBbsOpenNothingOnThisChannel() {
		GameSDK.openUserCenter();
		GameSDK.openBBS();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void enterGameReportsOncePerDayAndNeedsARole() throws Exception {
		GameSDK.enterGameStat("r2", "Hero", "3", "s2", "Server 2");
		Map<String, String> q = awaitRequest("RoleId=r2");
		assertTrue(Backend.requests().stream().anyMatch(u -> u.contains("/api/OnActive.ashx") && u.contains("RoleId=r2")));
		assertEquals("s2", q.get("PlatformId"));
		GameSDK.enterGameStat("r2", "Hero", "3", "s2", "Server 2");
		GameSDK.enterGameStat("", "Hero", "3", "s3", "Server 2");
		GameSDK.createRoleStat("", "Hero", "1", "s3", "Server 2");
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(1, Backend.requests().stream().filter(u -> u.contains("RoleId=r2")).count());
		assertTrue(Backend.requests().stream().noneMatch(u -> u.contains("PlatformId=s3")));
	}

	@Test
	public void lifecycleReachesTheChannelSdkAndStatistics() throws Exception {
		com.zenranex.stat.LJStatistics.getInstance().onRegister(activity, "p9", "r9", "Hero", "1");
		awaitRequest("/api/OnCreateChar.ashx");
		controller.pause().resume();
		await(() -> Backend.requests().stream().anyMatch(u -> u.contains("/api/OnActive.ashx") && u.contains("PlatformId=p9")));

		GameSDK.login();
		awaitCall("nativeLoginCallback");
		controller.pause().stop().destroy();
		assertNull(BDGameSDK.getLoginUid());
	}

	@Test
	public void killAppFinishesTheActivity() {
		GameSDK.killApp();
		assertTrue(activity.isFinishing());
	}
}
