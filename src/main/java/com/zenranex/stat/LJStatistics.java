/*
 * Reports game events (activity, character creation and purchase) to a statistics HTTP endpoint
 * through one shared instance. init must run first: it stores the game id, channel and log key,
 * and collects the IP, a joined device description and the persistent device id. Each event method
 * then records the platform, role and server ids and sends a signed parameter map through
 * HttpTask.doGet. Activity reports from onLogin and onResume pass through a once-per-calendar-day
 * gate kept per platform id in ConfigTool, while registration and purchase reports are sent
 * whenever the game id and role id are set.
 */
package com.zenranex.stat;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

public class LJStatistics {
	/**
	 * Created eagerly when the class loads; getInstance returns this same object every time.
	 */
	private static LJStatistics stat = new LJStatistics();
	
	public enum PAY_TYPE {
		YINGYONGBAO,
		OTHER
	}
	
	/**
	 * Sent as the Version parameter in every request.
	 */
	private final String VER = "1001";
	private final String URL_ACT_D = "http://teststat.example/api/OnActive.ashx";
	private final String URL_ACT = "http://stat.example/api/OnActive.ashx";
	private final String URL_REG_D = "http://teststat.example/api/OnCreateChar.ashx";
	private final String URL_REG = "http://stat.example/api/OnCreateChar.ashx";
	private final String URL_PAY_QQ_D = "http://teststat.example/api/OnBuy.ashx";
	private final String URL_PAY_QQ = "http://stat.example/api/OnBuy.ashx";
		
	private String mGameId;
	private String mChannel;
	private String mDeviceId;
	private String mLogKey;
	private String mIp;
	/**
	 * Three values joined with "|"; a failed lookup leaves an empty segment, for example "id||"
	 * when the MAC and IMEI are both "".
	 */
	private String mDeviceInfo;

	private String mPlatformId;
	private String mRoleId;
	private String mRoleName;
	private String mServerId;
	
	
	public static LJStatistics getInstance() {
		return stat;
	}

	public void init(Context ctx, String gameId, String channel, String logKey) {
		mGameId = gameId;
		mChannel = channel;
		mLogKey = logKey;
		
        // Captured once here, so later network changes are not reflected in reports.
        mIp = DeviceInfo.getIP();
        Log.d("STAT", mIp);
        
        mDeviceInfo = DeviceInfo.getAndroidID(ctx) + "|"
        		+ DeviceInfo.getWlanMac(ctx) + "|"
        		+ DeviceInfo.getIMEI(ctx);
        
        // May read or write preferences and external storage, so init does file I/O on the calling
        // thread.
        mDeviceId = DeviceID.getDeviceID(ctx);
	}
	
	public void onLogin(Context ctx, String platformId, String roleId,
			String roleName, String serverId) {
		// Role fields are stored before validation, so even a rejected call overwrites the values
		// that a later onResume reports.
		mPlatformId = platformId;
		mRoleId = roleId;
		mRoleName = roleName;
		mServerId = serverId;
		
		if (mGameId == null || mGameId.isEmpty()) {
			Log.d("STAT", "onRegister, gameId is null");
			return;
		}
		
		if (mRoleId == null || mRoleId.isEmpty()) {
			Log.d("STAT", "onRegister, roleId is null");
			return;
		}

		Log.d("STAT", "onLogin");
		
		// Goes through the daily gate, unlike onRegister, which sends right away.
		doStat(ctx);
	}
	
	public void onRegister(Context ctx, String platformId, String roleId,
			String roleName, String serverId) {
		mPlatformId = platformId;
		mRoleId = roleId;
		mRoleName = roleName;
		mServerId = serverId;
		
		if (mGameId == null || mGameId.isEmpty()) {
			Log.d("STAT", "onRegister, gameId is null");
			return;
		}
		
		if (mRoleId == null || mRoleId.isEmpty()) {
			Log.d("STAT", "onRegister, roleId is null");
			return;
		}

		Log.d("STAT", "onRegister");
		
		sendData(URL_REG);
	}
	
	public void onPay(Context ctx, String platformId, String roleId,
			String roleName, String serverId, PAY_TYPE payType,
			String appOrder, String channelOrder,
			String productId, String productPrice) {
		
		mPlatformId = platformId;
		mRoleId = roleId;
		mRoleName = roleName;
		mServerId = serverId;
		
		if (mGameId == null || mGameId.isEmpty()) {
			Log.d("STAT", "onPay, gameId is null");
			return;
		}
		
		if (mRoleId == null || mRoleId.isEmpty()) {
			Log.d("STAT", "onPay, roleId is null");
			return;
		}

		Log.d("STAT", "onPay");
		
		String serialNo = UUID.randomUUID().toString();
		// Unix time in whole seconds; for example, 12345678 ms becomes "12345".
		String time = System.currentTimeMillis()/1000 + "";
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("GameId", mGameId);
		params.put("SerialNo", serialNo);
		params.put("Time", time);
		// The signature input is the log key, game id, serial number and time joined without
		// separators; the random serial makes each request's input distinct.
		params.put("Sign", Utils.getMD5(mLogKey + mGameId + serialNo + time));
		params.put("Version", VER);
		params.put("PlatformId", mPlatformId);
		params.put("RoleId", mRoleId);
		params.put("ServerId", mServerId);
		params.put("SelfChannel", mChannel);
		params.put("AppOrderId", appOrder);
		params.put("ChannelOrderId", channelOrder);
		params.put("ProductId", productId);
		params.put("Money", productPrice);
		params.put("Ip", mIp);
		params.put("DeviceOS", "android");
		params.put("DeviceId", mDeviceId);
		params.put("DeviceInfo", mDeviceInfo);
		
		// Sends the same base fields as sendData plus order, product and price fields; the
		// response is only logged.
		HttpTask.doGet(URL_PAY_QQ, params, new HttpTask.HttpListener() {
             @Override
             public void onResponse(String response) {

                  Log.d("STAT", "" + response);
             }
		});
	}
	
	public void onResume(Context ctx) {
		Log.d("STAT", "onResume");
		
		// Uses the role data left by the most recent onLogin, onRegister or onPay; before any of
		// these, mRoleId is null and nothing is sent.
		doStat(ctx);
	}
	
	private void doStat(Context ctx) {
		if (mGameId == null || mGameId.isEmpty()) {
			Log.d("STAT", "doStat, gameId is null");
			return;
		}
		
		if (mRoleId == null || mRoleId.isEmpty()) {
			Log.d("STAT", "doStat, roleId is null");
			return;
		}
		
		// This check must come last because it saves today's date as a side effect; running it
		// before the id checks would use up the day's slot without sending anything.
		if (!isTimeEnable(ctx)) {
			Log.d("STAT", "doStat, time disable");
			return;
		}
		
		//统计登录
		sendData(URL_ACT);
	}
	
	private void sendData(String url) {
		String serialNo = UUID.randomUUID().toString();
		String time = System.currentTimeMillis()/1000 + "";
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("GameId", mGameId);
		params.put("SerialNo", serialNo);
		params.put("Time", time);
		params.put("Sign", Utils.getMD5(mLogKey + mGameId + serialNo + time));
		params.put("Version", VER);
		params.put("PlatformId", mPlatformId);
		params.put("RoleId", mRoleId);
		params.put("ServerId", mServerId);
		params.put("SelfChannel", mChannel);
		params.put("Ip", mIp);
		params.put("DeviceOS", "android");
		params.put("DeviceId", mDeviceId);
		params.put("DeviceInfo", mDeviceInfo);
		
		HttpTask.doGet(url, params, new HttpTask.HttpListener() {
             @Override
             public void onResponse(String response) {

                  Log.d("STAT", "" + response);
             }
		});
	}
	
	/**
	 * Returns true at most once per calendar day for each platform id. It compares today's date
	 * with the stored one field by field and, when today is later, saves today before returning
	 * true. A stored date equal to or later than today, for example after the clock is moved back,
	 * returns false.
	 */
	private boolean isTimeEnable(Context ctx){		
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, matching what is saved.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		ConfigTool cfgTool = new ConfigTool();
		cfgTool.load(ctx, mPlatformId);
		
		// For example, a stored day 3 with today's day 4 in the same year and month saves day 4
		// and returns true; a second call that day finds 4 >= 4 and returns false. The stored
		// 0-0-0 of a first run falls into the last branch.
		if (cfgTool.getYear() > year) {
			return false;
		} else if (cfgTool.getYear() == year) {
			if (cfgTool.getMonth() > month) {
				return false;
			} else if (cfgTool.getMonth() == month) {
				if (cfgTool.getDay() >= day) {
					return false;
				} else {
					//时间大
					cfgTool.setDay(day);
					cfgTool.setMonth(month);
					cfgTool.setYear(year);
					cfgTool.save(ctx, mPlatformId);
					return true;
				}
			} else {
				//时间大
				cfgTool.setDay(day);
				cfgTool.setMonth(month);
				cfgTool.setYear(year);
				cfgTool.save(ctx, mPlatformId);
				return true;
			}
		} else {
			//时间大
			cfgTool.setDay(day);
			cfgTool.setMonth(month);
			cfgTool.setYear(year);
			cfgTool.save(ctx, mPlatformId);
			return true;
		}
	}
}
