/*
 * Stand-in for the WeChat SDK's shared message: an image or a web page, with title, description
 * and thumbnail.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;
}
