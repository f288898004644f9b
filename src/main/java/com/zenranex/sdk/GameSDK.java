/*
 * Static entry points that forward each request to a single ZenranexSDK, mostly on the UI thread
 * of the current Activity. The listeners pass results back through the native callback methods.
 * setCurrentActivity should come before init, and init before the other calls: most of them use
 * sdk without a null check and skip their work when no Activity is set. Role events also go to
 * LJStatistics and TalkingDataAppCpa. onDestroy clears both sdk and the Activity, so init must run
 * again before further use.
 */
package com.zenranex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenranex.stat.LJStatistics;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSDK {

	/**
	 * Null until setCurrentActivity, and reset to null by killApp and onDestroy.
	 */
	static Activity _gameActivity = null;

	private static ZenranexSDK sdk = null;

	/**
	 * On init success, starts LJStatistics with the game id, channel and game key read from sdk;
	 * failure is ignored.
	 */
	private static InitListener initLs = new InitListener() {

		@Override
		public void onInitSuccess(Object info) {
			LJStatistics.getInstance().init(_gameActivity, sdk.getGameId(), sdk.CHANNEL, sdk.getGameKey());
		}

		@Override
		public void onInitFailed(Object info) {
		}
	};

	/**
	 * Forwards login and logout results to native code; on success, only the channel id, channel
	 * user id and session are passed on.
	 */
	private static UserListener userLs = new UserListener() {

		@Override
		public void onLogout(Object info) {
			GameSDK.nativeLogoutCallback();
		}

		@Override
		public void onLoginSuccess(User user, Object info) {
			GameSDK.nativeLoginCallback(user.getChannelID(),
					user.getChannelUserID(), user.getSession());
		}

		@Override
		public void onLoginFailed(Object info) {
			GameSDK.nativeLoginFailedCallback();
		}
	};

	/**
	 * Passes pay result strings to native code unchanged.
	 */
	private static PayListener payLs = new PayListener() {

		@Override
		public void onPaySuccess(String result) {
			GameSDK.nativePayCallback(result);
		}

		@Override
		public void onPayFailed(String result) {
			GameSDK.nativePayFailedCallback(result);
		}
	};

	/**
	 * onExit asks the user to confirm through showExitDialog on the UI thread, while onNo3rdExit
	 * exits at once through native code without asking.
	 */
	private static ExitListener exitLs = new ExitListener() {

		@Override
		public void onNo3rdExit() {
			GameSDK.nativeExitCallback();
		}

		@Override
		public void onExit() {
			if (_gameActivity != null) {
				_gameActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showExitDialog();
					}
				});
			}
		}
	};

	public static void setCurrentActivity(final Activity gameActivity) {
		_gameActivity = gameActivity;
	}

	/**
	 * Finishes the Activity and kills the process; does nothing if no Activity is set.
	 */
	public static void killApp() {
		if (_gameActivity != null) {
			_gameActivity.finish();
			_gameActivity = null;
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * The SDK object is created only once, so repeated calls keep the same instance and listeners,
	 * but its init runs on every call that has an Activity. Unlike login and pay, this runs on the
	 * calling thread, where BaseZenranexSDK.init creates its Handler.
	 */
	public static void init() {
		if (sdk == null)
			sdk = new ZenranexSDK(initLs, userLs, payLs, exitLs);
		if (_gameActivity != null)
			sdk.init(_gameActivity, null);
	}

	public static void login() {
		if (_gameActivity != null) {
			_gameActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					sdk.login(_gameActivity, null);
				}
			});
		}
	}

	public static void logout() {
		if (_gameActivity != null) {
			_gameActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					sdk.logout(_gameActivity, null);
				}
			});
		}
	}

	public static void exit() {
		if (_gameActivity != null) {
			_gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sdk.exit(_gameActivity);
				}
			});
		}
	}

	/**
	 * Builds a PayRequest and hands it to sdk.pay on the UI thread; amount becomes total. With no
	 * Activity set, the request is dropped without notice.
	 */
	public static void pay(final int number, final int amount,
			final String pid, final String pname, final String uid,
			final String uname, final String serverId, final String cp) {
		
		try {
			final PayRequest req = new PayRequest();
			req.setCount(number);
			req.setTotal(amount);
			req.setUnitID(pid);
			req.setUnitName(pname);
			req.setCallBackInfo(cp);
			
			req.setAppUserName(uname);
			req.setAppUserId(uid);
			req.setAppServerId(serverId);
			
			if (_gameActivity != null) {

				_gameActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						sdk.pay(_gameActivity, req);

					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * supportUserCenter is called before the Activity check, so sdk must exist even when no
	 * Activity is set.
	 */
	public static void openUserCenter() {
		if (sdk.supportUserCenter()) {
			if (_gameActivity != null) {
				_gameActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sdk.openUserCenter(_gameActivity);
					}
				});

			}
		}
	}

	public static void openBBS() {
		if (sdk.supportBBS()) {
			if (_gameActivity != null) {
				_gameActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sdk.openBBS(_gameActivity);
					}
				});
			}
		}
	}

	/**
	 * Reports a newly created role to the statistics services and the channel SDK.
	 */
	public static void createRoleStat(final String roleId,
			final String roleName, final String roleLevel,
			final String serverId, final String serverName) {
		
		// Both statistics calls run on the calling thread; the role level goes only to the channel
		// SDK. _gameActivity must be set, since it is used here without a check.
		try {
			LJStatistics.getInstance().onRegister(_gameActivity,
					serverId, roleId, roleName, "1");
			TalkingDataAppCpa.onRegister(roleId);
			
			// The channel SDK receives the role as one JSON string with keys roleId, roleName,
			// roleLevel, serverId and serverName.
			final JSONObject obj = new JSONObject();
			obj.put("roleId", roleId);
			obj.put("roleName", roleName);
			obj.put("roleLevel", roleLevel);
			obj.put("serverId", serverId);
			obj.put("serverName", serverName);
			_gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {	
					sdk.createRole(_gameActivity, obj.toString());
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void enterGameStat(final String roleId, final String roleName,
			final String roleLevel, final String serverId,
			final String serverName) {
		// Follows the same steps as createRoleStat, but reports a login to both statistics
		// services and calls enterGame.
		try {
			LJStatistics.getInstance().onLogin(_gameActivity,
					serverId, roleId, roleName, "1");
			TalkingDataAppCpa.onLogin(roleId);
			
			final JSONObject obj = new JSONObject();
			obj.put("roleId", roleId);
			obj.put("roleName", roleName);
			obj.put("roleLevel", roleLevel);
			obj.put("serverId", serverId);
			obj.put("serverName", serverName);
			_gameActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sdk.enterGame(_gameActivity, obj.toString());
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (_gameActivity != null)
			sdk.onActivityResult(requestCode, resultCode, data, _gameActivity);
	}

	public static void onNewIntent(Intent intent) {
		if (_gameActivity != null)
			sdk.onNewIntent(intent, _gameActivity);
	}

	/**
	 * Does nothing; sdk.onWindowFocusChanged is not called from here.
	 */
	public static void onWindowFocusChanged(boolean hasFocus) {
	}

	/**
	 * LJStatistics.onResume runs even when no Activity is set, and then receives null.
	 */
	public static void onResume() {
		if (_gameActivity != null)
			sdk.onResume(_gameActivity);
		LJStatistics.getInstance().onResume(_gameActivity);
	}

	public static void onPause() {
		if (_gameActivity != null)
			sdk.onPause(_gameActivity);
	}

	public static void onStart() {
		if (_gameActivity != null)
			sdk.onStart(_gameActivity);
	}

	public static void onStop() {
		if (_gameActivity != null)
			sdk.onStop(_gameActivity);
	}

	public static void onRestart() {
		if (_gameActivity != null)
			sdk.onRestart(_gameActivity);
	}

	/**
	 * Clears sdk and the Activity, so later calls that use sdk need init again.
	 */
	public static void onDestroy() {
		if (_gameActivity != null)
			sdk.onDestroy(_gameActivity);
		sdk = null;

		_gameActivity = null;
	}

	/**
	 * Needs the UI thread and a set _gameActivity. The dialog ignores back and outside touches, so
	 * the user must choose: the positive button calls nativeExitCallback, and the negative one
	 * only closes the dialog.
	 */
	static void showExitDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(_gameActivity);
		builder.setTitle("提示");
		builder.setMessage("确定退出吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				GameSDK.nativeExitCallback();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		Dialog notice = builder.create();
		notice.setCancelable(false);
		notice.setCanceledOnTouchOutside(false);
		notice.show();
	}

	/**
	 * Declared native, so they are bound through JNI to the game's native code.
	 */
	public static native void nativePayCallback(String info);

	public static native void nativePayFailedCallback(String info);

	public static native void nativeSetPayInfo(String info, String unitId,
			String unitName, String money, String count, String cpInfo);

	public static native void nativeLoginCallback(String channelId,
			String channelUserId, String session);

	public static native void nativeLoginFailedCallback();

	public static native void nativeLogoutCallback();

	public static native void nativeExitCallback();

}
