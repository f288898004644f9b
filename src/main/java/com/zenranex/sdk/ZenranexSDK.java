/*
 * Connects the BaseZenranexSDK flow to the Baidu game SDK. init reads a JSON config into the
 * inherited fields, builds a BDGameSDKSetting, starts BDGameSDK and registers its account-switch
 * and session listeners. login, logout and doPay forward to BDGameSDK. Its result codes, which
 * arrive through IResponse callbacks, are mapped onto the init, user and pay listeners given to
 * the constructor. The lifecycle overrides pass activity events to the analytics and ad-page
 * helpers, and onDestroy shuts the SDK down.
 */
package com.zenranex.sdk;

import android.app.Activity;
import android.util.Log;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;

import org.json.JSONObject;

public class ZenranexSDK extends BaseZenranexSDK
{
    private ActivityAdPage mActivityAdPage;
    private ActivityAnalytics mActivityAnalytics;
    /**
     * Notify URL passed to BDGameSDK.pay. It stays "" until init reads it from the config.
     */
    private String pay_notify_url = "";

    public ZenranexSDK(InitListener i, UserListener u, PayListener p, ExitListener e)
    {
        super(i, u, p, e);
        CHANNEL = PlatformConst.BAIDU91V3;
    }

    @Override
    public void init(final Activity ctx, Object o)
    {
        super.init(ctx, o);

        try
        {
            // Every key read below must be present: getString throws on a missing key, which skips
            // the rest of init, including BDGameSDK.init, and reports init failed.
            String conf = readConf(ctx);
            Log.d(TAG, "init, conf: " + conf);

            JSONObject jConf = new JSONObject(conf);
            app_id = jConf.getString("app_id");
            app_key = jConf.getString("app_key");
            login_verify_url = jConf.getString("login_verify_url");
            pay_request_url = jConf.getString("pay_request_url");
            pay_notify_url = jConf.getString("pay_notify_url");
            ld_game_id = jConf.getString("ld_game_id");
            ld_game_key = jConf.getString("ld_game_key");
            
            BDGameSDKSetting mBDGameSDKsetting = new BDGameSDKSetting();
            // app_id must be a decimal integer string. Otherwise parseInt throws
            // NumberFormatException, which the catch below reports as an init failure.
            mBDGameSDKsetting.setAppID(Integer.parseInt(app_id));
            mBDGameSDKsetting.setAppKey(app_key);
            
            // Only the exact text "yes" selects the debug domain. Any other value, such as "Yes",
            // selects release. The orientation check below works the same way with "landscape".
            if (jConf.getString("debug").equals("yes"))
            	mBDGameSDKsetting.setDomain(BDGameSDKSetting.Domain.DEBUG); //调试
            else
            	mBDGameSDKsetting.setDomain(BDGameSDKSetting.Domain.RELEASE); //线上
            	
            if (jConf.getString("orientation").equals("landscape"))
            	mBDGameSDKsetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE); //横向
            else
            	mBDGameSDKsetting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT); //竖向

            BDGameSDK.init(ctx, mBDGameSDKsetting,
                new IResponse < Void > ()
                {
                    @Override
                    public void onResponse(int resultCode, String resultDesc, Void t)
                    {
                        // Code 0 reports success and then requests the announcement, and -10
                        // reports failure. Any other code is ignored, so neither listener method
                        // fires.
                        switch (resultCode)
                        {
                            case 0:
								Log.d(TAG, "init success");
								mInitListener.onInitSuccess(null);
                                BDGameSDK.getAnnouncementInfo(ctx);
                                break;
							case -10: //初始化SDK失败。
								Log.d(TAG, "init fail");
								mInitListener.onInitFailed(null);
								break;
							default:
								break;
						}
                    }
                }
            );

            BDGameSDK.setSuspendWindowChangeAccountListener(
                new IResponse < Void > ()
                {
                    @Override
                    public void onResponse(int resultCode, String resultDesc, Void t)
                    {
                    	// A successful account switch is reported to the game only as a logout.
                    	// The failure codes are only logged.
                    	switch (resultCode) {
							case 0:
								Log.d(TAG, "switchaccount success");
								mUserListener.onLogout(null);
								break;
							case -20:
								Log.d(TAG, "switchaccount fail");
								break;
							case -21:
								Log.d(TAG, "switchaccount fail");
								break;
							default:
								Log.d(TAG, "switchaccount fail");
								break;
						}
					}
                }
            );
			
			BDGameSDK.setSessionInvalidListener(
				new IResponse<Void>()
				{
					@Override
					public void onResponse(int resultCode, String resultDesc, Void extraData)
					{
						// When the session becomes invalid with code 0, login starts again with
						// the activity captured by init.
						if (resultCode == 0)
						{
							login(ctx, null);
						}
					}
				}
			);
			
			// If init throws before this point, these two stay null and onResume, onPause and
			// onStop skip them.
			mActivityAnalytics = new ActivityAnalytics(ctx);
			
			mActivityAdPage = new ActivityAdPage(ctx,
                new ActivityAdPage.Listener()
				{
					@Override
					public void onClose()
					{
					}
				}
            );
        }
        catch (Exception e)
        {
        	// Exceptions from reading or parsing the config, or from the Baidu setup calls, all
        	// end here as onInitFailed.
        	e.printStackTrace();
            Log.d(TAG, "init exception, " + e.getMessage());
            mInitListener.onInitFailed(null);
        }
    }

    @Override
    public void login(Activity ctx, Object o)
    {
        super.login(ctx, o);
		
        BDGameSDK.login(new IResponse < Void > ()
        {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void t)
            {
				switch (resultCode)
				{
					case 0:
						Log.d(TAG, "login success");
						// Passes the Baidu uid and access token to the inherited doLoginVerify,
						// with "" for the other three arguments, then shows the floating window.
						doLoginVerify(BDGameSDK.getLoginUid(), "", BDGameSDK.getLoginAccessToken(), "", "");
                        BDGameSDK.showFloatView(ctx);
						break;
					// -20 and -21 report a login failure. Other codes reach no listener.
					case -21:
					case -20:
						Log.d(TAG, "login fail");
						mUserListener.onLoginFailed(null);
						break;
					default:
						break;
				}
            }
        });
    }

    @Override
    public void logout(Activity ctx, Object o)
    {
        // onLogout is reported as soon as BDGameSDK.logout returns, without waiting for any result
        // from Baidu.
        BDGameSDK.logout();
        Log.d(TAG, "logout");
        mUserListener.onLogout(null);
    }

    @Override
    public void onResume(Activity a)
    {
        super.onResume(a);
        // The analytics helper gets resume and pause, while the ad page gets resume and stop.
        if (mActivityAnalytics != null)
		    mActivityAnalytics.onResume();
        if (mActivityAdPage != null)
            mActivityAdPage.onResume();
    }

    @Override
    public void onPause(Activity a)
    {
        super.onPause(a);
        if (mActivityAnalytics != null)
		    mActivityAnalytics.onPause();
    }

    @Override
    public void onStop(Activity a)
    {
        super.onStop(a);
        if (mActivityAdPage != null)
            mActivityAdPage.onStop();
    }

    @Override
    public void onDestroy(Activity a)
    {
        super.onDestroy(a);
        // Closes the floating window that login showed before destroy shuts the SDK down.
        BDGameSDK.closeFloatView(a);
        BDGameSDK.destroy();
    }

    @Override
    protected void doPay(final Activity ctx, final String order)
    {
		PayOrderInfo payOrderInfo = new PayOrderInfo(); 
		// The same order string is passed back to onPaySuccess or onPayFailed, so the game can
		// match each callback to its order.
		payOrderInfo.setCooperatorOrderSerial(order);

		payOrderInfo.setProductName(payReq.getUnitName());        //商品名称描述。

		payOrderInfo.setTotalPriceCent(payReq.getTotal());   //商品价格，单位为分 如支付2.3元  参数为230

		payOrderInfo.setRatio(1);              //游戏币兑换人民币比率

		payOrderInfo.setExtInfo(platform_id);          //额外信息 （备注信息）
		//发起支付
		BDGameSDK.pay(payOrderInfo, pay_notify_url, new IResponse < PayOrderInfo > ()
			{
				@Override
				public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData)
				{
					// 0 reports success, and -30, -31 and -32 report failure. Any other code calls
					// neither listener method, so the game hears nothing for that order.
					switch (resultCode)
					{
						case 0: //支付成功
							Log.d(TAG, "pay success");
							mPayListener.onPaySuccess(order);
							break;
						case -30:
							Log.d(TAG, "pay fail");
							mPayListener.onPayFailed(order);
							break;
						case -31:
							Log.d(TAG, "pay fail");
							mPayListener.onPayFailed(order);
							break;
						case -32:
							Log.d(TAG, "pay fail");
							mPayListener.onPayFailed(order);
							break;
						default:
							break;
					}
				}
		 });
    }
}
