/*
 * Builds the whole multipart body in memory first, so its exact size is known, then sends it with
 * a fixed length over an HttpURLConnection and reads the reply back as UTF-8 text. Each part
 * consists of the boundary line, its headers, a blank line, the content and a CRLF. The body ends
 * with the boundary followed by two dashes.
 */
package com.android.gbox3.net;

import com.sina.weibo.sdk.auth.WeiboParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends form fields and an optional image as one multipart/form-data request.
 */
public class HttpManager {
	/**
	 * Must not occur inside any field value or the image bytes, since the receiver splits the body
	 * at this text.
	 */
	private static final String BOUNDARY = "----gbox3FormBoundary7MA4YWxkTrZu0gW";

	/**
	 * Each parameter goes as a UTF-8 form field; imageData, when not null, goes as one file part
	 * named imageParamName. Returns the server's answer; a status other than 200 throws with the
	 * answer as the message.
	 */
	public static String uploadFile(String url, String method, WeiboParameters params, String file,
			String imageParamName, byte[] imageData) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// A field named status with value hi becomes the boundary line, a disposition with
		// name="status", the text/plain type line, an empty line, then hi and CRLF.
		for (int i = 0; i < params.size(); i++) {
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + params.getKey(i)
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
			body.write(params.getValue(i).getBytes("UTF-8"));
			body.write("\r\n".getBytes("UTF-8"));
		}
		if (imageData != null) {
			// The file name is the parameter name plus .png, e.g. pic gives pic.png, whatever
			// format the bytes are in.
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + imageParamName
					+ "\"; filename=\"" + imageParamName + ".png\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			body.write(imageData);
			body.write("\r\n".getBytes("UTF-8"));
		}
		body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// Declaring the length up front sends the body unchunked, and the connection does not
			// buffer it a second time.
			conn.setFixedLengthStreamingMode(body.size());
			OutputStream out = conn.getOutputStream();
			body.writeTo(out);
			out.close();

			int code = conn.getResponseCode();
			// Non-200 replies come from the error stream, which can be null; read turns that into
			// an empty string, so the thrown message may be empty.
			String answer = read(code == 200 ? conn.getInputStream() : conn.getErrorStream());
			if (code != 200) {
				throw new IOException(answer);
			}
			return answer;
		} finally {
			// Runs both on success and when any step above throws.
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// A null stream yields an empty string instead of failing.
		if (in != null) {
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
		}
		return buf.toString("UTF-8");
	}
}
