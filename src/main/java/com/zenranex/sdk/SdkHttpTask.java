/*
 * Runs one HTTP GET or POST on a background thread and hands the response text to an
 * SdkHttpListener on the UI thread. doGet or doPost stores the listener, the method and the body
 * in fields, then calls execute with the URL. doInBackground calls Get or Post up to three times,
 * until it gets non-empty text. onPostExecute delivers the result, or onCancelled reports a
 * cancel, and each then clears the listener. An AsyncTask can be executed only once, so each
 * request needs a new SdkHttpTask.
 */
package com.zenranex.sdk;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SdkHttpTask extends AsyncTask < String, Void, String >
{
    /**
     * Read timeout in milliseconds, used by both Get and Post. CONNECTION_TIMEOUT bounds only the
     * connect step.
     */
    public static final int SO_TIMEOUT = 5000;
    public static final int CONNECTION_TIMEOUT = 15000;

    /**
     * Counts total attempts, not extra retries. The loop stops when mRetryCount reaches 3, so at
     * most three requests go out.
     */
    private static final int MAX_RETRY_TIME = 3;

    /**
     * doGet or doPost sets these four fields just before execute, and doInBackground reads them.
     */
    private boolean mIsHttpPost;
    private int mRetryCount;
    private String mHttpPostBody;
    /**
     * Set to null after the first callback, so the listener is told at most once.
     */
    private SdkHttpListener mListener;

    public void doGet(SdkHttpListener listener, String url)
    {
        mListener = listener;
        mRetryCount = 0;
        mIsHttpPost = false;
        mHttpPostBody = "";
        execute(url);
    }

    public void doPost(SdkHttpListener listener, String url, String body)
    {
        mListener = listener;
        mRetryCount = 0;
        mIsHttpPost = true;
        mHttpPostBody = body;
        execute(url);
    }

    @Override
    protected String doInBackground(String... params)
    {
        String responseStr = null;

        // Get and Post return "" on failure, never null, so an empty answer is tried again too.
        while ((responseStr == null || responseStr.length() == 0) && mRetryCount < MAX_RETRY_TIME)
        {
            // Checked before each attempt, so a cancel stops the remaining retries but not a
            // request already in flight.
            if (this.isCancelled())
            {
                responseStr = null;
                break;
            }

            if (! mIsHttpPost)
            {
                responseStr = Get(params[0]);
            }
            else
            {
                responseStr = Post(params[0], mHttpPostBody);
            }

            mRetryCount += 1;
        }

        // After three failed attempts this is the last attempt's "" text. The listener then
        // receives "" rather than null.
        return responseStr;
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();

        if (mListener != null)
        {
            mListener.onCancelled();
            mListener = null;
        }
    }

    @Override
    protected void onPostExecute(String responseStr)
    {
        super.onPostExecute(responseStr);

        if (mListener != null && ! this.isCancelled())
        {
            mListener.onResponse(responseStr);
            mListener = null;
        }
    }
    
    /**
     * On HTTP 200, returns the whole body decoded with the device's default charset. Any other
     * status, or any exception, yields "".
     */
    public String Get(String urlAddr)
	{
		String responsecontent = "";
		HttpURLConnection connection = null;
		try
		{
			URL url = new URL(urlAddr);

			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(SO_TIMEOUT);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/text; charset=utf-8");
			
			if (connection.getResponseCode() == 200)
			{
				InputStream inputStream = connection.getInputStream();
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				// Copies the body in 1024-byte chunks until read returns -1 and decodes all bytes
				// at once, so no multi-byte character is split across chunks.
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1)
				{
					outStream.write(buffer, 0, len);
				}
				byte[] data = outStream.toByteArray();
				outStream.close();
				inputStream.close();
				responsecontent = new String(data);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Also closes the body's stream when reading it failed.
			if (connection != null)
				connection.disconnect();
		}
		
		return responsecontent;
	}
	
	/**
	 * Static, unlike Get. Sends postString as UTF-8 bytes. On HTTP 200 it reads the body line by
	 * line and appends \r\n after each line, so a body "a\nb" comes back as "a\r\nb\r\n".
	 */
	public static String Post(String urlAddr, String postString)
	{
		StringBuffer sb = new StringBuffer();
		BufferedReader in = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try
		{
			HttpParams params = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			
			HttpPost httppost = new HttpPost(urlAddr);
			// 客户端以"application/x-www-form-urlencoded"方式进行Post。
			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			// 客户端即将要发送出去的http消息体。
			httppost.setEntity(new ByteArrayEntity(postString.getBytes("UTF-8")));

			HttpResponse response = httpclient.execute(httppost);
			int responseCode = response.getStatusLine().getStatusCode();

			if (responseCode == 200)
			{
				Log.d("SDK", "post ok");

				// InputStreamReader is built without a charset, so the reply is decoded with the
				// platform default, not the UTF-8 used for the request body.
				HttpEntity entity = response.getEntity();

				in = new BufferedReader(new InputStreamReader(entity.getContent()));
				String line = "";
				while ((line = in.readLine()) != null)
				{
					sb.append(line);
					sb.append("\r\n");
				}
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Each call builds its own DefaultHttpClient, and shutting down its connection manager
			// here releases the connection even when the body was not fully read.
			httpclient.getConnectionManager().shutdown();
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// 出错时返回已读到的内容
		return sb.toString();
	}
}
