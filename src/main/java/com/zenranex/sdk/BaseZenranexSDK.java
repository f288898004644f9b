/*
 * Shared base for channel plugins. It holds the channel and game credentials, the four listener
 * callbacks, and a progress dialog that is driven through a Handler. init must run first, because
 * it creates the Handler and dialog that showTips and closeTips use while pay and doLoginVerify
 * wait on HTTP requests. pay sends a signed order request and hands the returned order id to doPay
 * on the UI thread. doLoginVerify sends a signed check, turns the response into a User through
 * parseUser and reports the outcome to the user listener. Most other methods only log.
 */
package com.zenranex.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/*
 * Base class for all channel SDK plugins.
 * Provides the common definitions; most methods have a default implementation.
 */
public class BaseZenranexSDK {

	/**
	 * Every log call in this class uses this tag; it is public and not final, so other code can
	 * change it.
	 */
	public static String TAG = "SDK";

	/**
	 * Empty until a successful doLoginVerify stores the channel user id here; pay then sends it as
	 * platformid and includes it in the sign.
	 */
	protected String platform_id = "";

	/**
	 * ld_game_key is never sent as a request parameter by this class; it is only appended to the
	 * MD5 sign strings and copied onto User objects.
	 */
	protected String ld_game_id = "";
	protected String ld_game_key = "";
	protected String app_id = "";
	protected String app_key = "";

	/**
	 * Both endpoints start empty, and nothing in this class assigns them.
	 */
	protected String login_verify_url = "";

	protected String pay_request_url = "";
	/**
	 * Holds the most recent request passed to pay; this class never clears it.
	 */
	protected PayRequest payReq = null;

	/**
	 * Sent as the channel parameter in every request and placed first in each sign string.
	 */
	protected String CHANNEL = "";

	/**
	 * Created by init and set to null by onDestroy; outside that window, showTips and closeTips
	 * catch the resulting exception.
	 */
	protected Handler myHandler = null;
	protected ProgressDialog myDialog = null;

	protected InitListener mInitListener = null;
	protected UserListener mUserListener = null;
	protected PayListener mPayListener = null;
	protected ExitListener mExitListener = null;

	public String getGameKey() {
		return ld_game_key;
	}

	public String getGameId() {
		return ld_game_id;
	}

	/**
	 * logout, exit and the login response call these listeners directly, so each one needs to be
	 * non-null for those paths.
	 */
	public BaseZenranexSDK(InitListener init, UserListener user,
			PayListener pay, ExitListener exit) {
		this.mInitListener = init;
		this.mUserListener = user;
		this.mPayListener = pay;
		this.mExitListener = exit;
		Log.d(TAG, "BaseZenranexSDK");
	}

	/**
	 * new Handler() binds to the calling thread's Looper and throws if that thread has none, so
	 * call init from the UI thread; info is ignored.
	 */
	public void init(final Activity ctx, Object info) {
		Log.d(TAG, "init");

		// 1 shows the progress dialog, 2 dismisses it
		myHandler = new Handler() {
			// Runs on the Handler's own thread, so the dialog is shown and dismissed there even
			// when showTips or closeTips are called from another thread.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					myDialog.show();
					break;
				case 2:
					myDialog.dismiss();
					break;
				}
			}
		};

		// setCancelable(true) lets the user dismiss the dialog with back while a request is still
		// pending.
		this.myDialog = new ProgressDialog(ctx);
		this.myDialog.setTitle("");
		this.myDialog.setMessage("正在请求数据");
		this.myDialog.setCancelable(true);
	}

	/**
	 * Only logs; no login flow starts and no listener is called.
	 */
	public void login(final Activity ctx, Object info) {
		Log.d(TAG, "login");
	}

	/**
	 * Reports logout at once with null info, without contacting any server.
	 */
	public void logout(final Activity ctx, Object info) {
		Log.d(TAG, "logout");
		mUserListener.onLogout(null);
	}

	/**
	 * Count and total are sent as decimal strings, and total fills both originalmoney and money:
	 * count 3 and total 600 become "3" and "600", "600".
	 */
	public void pay(final Activity ctx, PayRequest info) {
		Log.d(TAG, "pay");
		payReq = info;
		this.showTips();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("channel", CHANNEL);
		params.put("appid", app_id);
		params.put("gameid", ld_game_id);
		params.put("platformid", platform_id);
		params.put("productid", info.getUnitID());
		params.put("productcount", info.getCount() + "");
		params.put("originalmoney", info.getTotal() + "");
		params.put("money", info.getTotal() + "");
		params.put("cpinfo", Utils.getBase64Encode(info.getCallBackInfo()));
		// The sign is the MD5 of channel, app id, game id, platform id, product id and game key
		// joined with no separators; count, money and cpinfo are not covered.
		params.put(
				"sign",
				Utils.getMD5(CHANNEL + app_id + ld_game_id + platform_id
						+ info.getUnitID() + ld_game_key));

		// doPay is reached only when the response parses as JSON with an order string; otherwise
		// the failure is only logged, and neither doPay nor the pay listener runs.
		Utils.doGet(pay_request_url, params, new Utils.HTTPResult() {
			@Override
			public void onResponse(String result) {
				Log.d(TAG, "doPayRequest, response: " + result);
				// The dialog is closed before parsing, so it also closes when the response is not
				// valid JSON.
				closeTips();
				try {
					JSONObject json = new JSONObject(result);
					final String order = json.getString("order");
					// Puts doPay on the UI thread of ctx, whatever thread delivers the response.
					ctx.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							doPay(ctx, order);
						}
					});
				} catch (Exception e) {
					Log.d(TAG, "doPayRequest, request order fail");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Calls onExit directly; this class never calls onNo3rdExit.
	 */
	public void exit(Activity ctx) {
		Log.d(TAG, "exit");
		mExitListener.onExit();
	}

	/**
	 * GameSDK calls openUserCenter or openBBS only when the matching check returns true, which
	 * this class never does.
	 */
	public boolean supportUserCenter() {
		Log.d(TAG, "supportUserCenter");
		return false;
	}

	public boolean supportBBS() {
		Log.d(TAG, "supportBBS");
		return false;
	}

	public void openUserCenter(Activity ctx) {
		Log.d(TAG, "openUserCenter");
	}

	public void openBBS(Activity ctx) {
		Log.d(TAG, "BBS");
	}

	public void createRole(Activity ctx, String info) {
		Log.d(TAG, "createRole");
	}

	public void enterGame(Activity ctx, String info) {
		Log.d(TAG, "enterGame");
	}

	public void recordRoleInf(Activity ctx, String info) {
		Log.d(TAG, "recordRoleInf");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data,
			Activity ctx) {
		Log.d(TAG, "onActivityResult");
	}

	public void onNewIntent(Intent intent, Activity ctx) {
		Log.d(TAG, "onNewIntent");
	}

	public void onResume(Activity ctx) {
		Log.d(TAG, "onResume");
	}

	public void onPause(Activity ctx) {
		Log.d(TAG, "onPause");
	}

	public void onStart(Activity ctx) {
		Log.d(TAG, "onStart");
	}

	public void onStop(Activity ctx) {
		Log.d(TAG, "onStop");
	}

	public void onRestart(Activity ctx) {
		Log.d(TAG, "onRestart");
	}

	/**
	 * Drops the Handler and dialog without dismissing the dialog; until init runs again, showTips
	 * and closeTips only print a caught exception.
	 */
	public void onDestroy(Activity ctx) {
		Log.d(TAG, "onDestroy");
		myHandler = null;
		myDialog = null;
	}

	public void onWindowFocusChanged(Activity ctx, boolean hasFocus) {

	}

	/**
	 * Receives the server order id from pay on the UI thread; here it only logs, so no payment
	 * happens and the pay listener is not called.
	 */
	protected void doPay(Activity ctx, String order) {
		Log.d(TAG, "doPay");
	}

	/**
	 * Message 1 reaches the Handler built in init, which shows the dialog.
	 */
	protected void showTips() {
		try {
			myHandler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message 2 makes the Handler dismiss the dialog.
	 */
	protected void closeTips() {
		try {
			myHandler.sendEmptyMessage(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a User only when code is "1". Any other code gives null, and a missing platformid,
	 * logintime, sign or name throws into the catch, which also yields null. The session is Base64
	 * of a JSON object holding channel, appid, platformid, logintime and sign, with the other
	 * fields empty.
	 */
	protected User parseUser(String result) {
		User user = null;
		try {
			JSONObject json = new JSONObject(result);
			String userCode = json.getString("code");
			if (userCode.equals("1")) {
				JSONObject tmpObj = new JSONObject();
				tmpObj.put("channel", CHANNEL);
				tmpObj.put("appid", app_id);
				tmpObj.put("platformid", json.getString("platformid"));
				tmpObj.put("name", "");
				tmpObj.put("avatar", "");
				tmpObj.put("sex", "");
				tmpObj.put("area", "");
				tmpObj.put("nick", "");
				tmpObj.put("logintime", json.getString("logintime"));
				tmpObj.put("cpinfo", "");
				tmpObj.put("sign", json.getString("sign"));

				String session = Utils.getBase64Encode(tmpObj.toString());
				user = new User();
				user.setChannelID(CHANNEL);
				user.setChannelUserID(json.getString("platformid"));
				user.setChannelUserName(json.getString("name"));
				user.setSession(session);
				user.setGameKey(ld_game_key);
				user.setGameId(ld_game_id);
			}
		} catch (Exception e) {
			e.printStackTrace();
			user = null;
		}
		return user;
	}

	/**
	 * Reads the ljsdk.cfg asset into a String with the default charset, sizing the buffer from
	 * available(). Returns null if the asset is missing, empty or fails to open.
	 */
	protected String readConf(Context ctx) {
		String content = null;
		InputStream ins = null;
		try {
			ins = ctx.getAssets().open("ljsdk.cfg");
			if (ins.available() > 0) {
				byte[] buffer = new byte[ins.available()];
				ins.read(buffer, 0, ins.available());
				ins.close();
				content = new String(buffer);
			} else {
				ins.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * platformName and extra2 are ignored, since name and extra2 go out empty. The sign is the MD5
	 * of channel, app id, game id and game key; uid and sessionid are not in it.
	 */
	protected void doLoginVerify(String platformId, String platformName,
			String platformSession, String extra, String extra2) {
		this.showTips();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("channel", CHANNEL);
		params.put("appid", app_id);
		params.put("gameid", ld_game_id);
		params.put("uid", platformId);
		params.put("sessionid", platformSession);
		params.put("sign", Utils.getMD5(CHANNEL + app_id + ld_game_id + ld_game_key));
		params.put("name", "");
		params.put("extra", extra);
		params.put("extra2", "");

		Utils.doGet(login_verify_url, params, new Utils.HTTPResult() {
			@Override
			public void onResponse(String result) {
				Log.d(TAG, "login verify: " + result);
				closeTips();

				// A null User, from a code other than "1" or from a parse error, reports
				// onLoginFailed. On success, the channel user id is also stored in platform_id for
				// later pay requests.
				User user = parseUser(result);

				if (user == null) {
					Log.d(TAG, "login fail ");
					mUserListener.onLoginFailed(null);
				} else {
					platform_id = user.getChannelUserID();
					Log.d(TAG, "login verify success ");
					mUserListener.onLoginSuccess(user, null);
				}
			}
		});
	}

}
