/*
 * Stand-in for the WeChat SDK's API factory. The handle it makes hands each share to the WeChat
 * app (package com.tencent.mm) as an activity intent carrying the registered app id, the
 * transaction, scene, title, description, page URL, image and thumbnail bytes. The WeChat app
 * itself is not rebuilt here.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			private String mAppId = null;

			@Override
			public boolean registerApp(String id) {
				mAppId = id;
				return true;
			}

			@Override
			public void unregisterApp() {
				mAppId = null;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage("com.tencent.mm");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("appid", mAppId);
				intent.putExtra("transaction", req.transaction);
				intent.putExtra("scene", req.scene);
				intent.putExtra("title", req.message.title);
				intent.putExtra("description", req.message.description);
				intent.putExtra("thumb", req.message.thumbData);
				if (req.message.mediaObject instanceof WXImageObject) {
					intent.putExtra("image", ((WXImageObject) req.message.mediaObject).imageData);
				} else if (req.message.mediaObject instanceof WXWebpageObject) {
					intent.putExtra("url", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
				}
				context.startActivity(intent);
				return true;
			}
		};
	}
}
