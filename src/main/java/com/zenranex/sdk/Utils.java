package com.zenranex.sdk;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Encoding, signing and the GET request that the SDK and the statistics share.
 */
public class Utils
{
	public interface HTTPResult
	{
		public void onResponse(String result);
	}

	public static String getBase64Encode(String s)
	{
		try
		{
			return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes.
	 */
	public static String getMD5(String s)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
			{
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * URL-encodes the parameters onto the URL and runs the request on an SdkHttpTask; the result
	 * ("" on failure) comes back on the UI thread.
	 */
	public static void doGet(String url, HashMap<String, String> params, final HTTPResult result)
	{
		StringBuilder sb = new StringBuilder(url);
		try
		{
			char sep = url.indexOf('?') < 0 ? '?' : '&';
			for (Map.Entry<String, String> e : params.entrySet())
			{
				String v = e.getValue() == null ? "" : e.getValue();
				sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(v, "UTF-8"));
				sep = '&';
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		new SdkHttpTask().doGet(new SdkHttpListener()
		{
			@Override
			public void onResponse(String response)
			{
				result.onResponse(response);
			}

			@Override
			public void onCancelled()
			{
			}
		}, sb.toString());
	}
}
