/*
 * Stand-in for the Baidu platform SDK's order: what the game asks the billing service to charge.
 */
package com.baidu.platformsdk;

public class PayOrderInfo {
	private String cooperatorOrderSerial;
	private String productName;
	private long totalPriceCent;
	private int ratio;
	private String extInfo;

	public void setCooperatorOrderSerial(String serial) {
		cooperatorOrderSerial = serial;
	}

	public String getCooperatorOrderSerial() {
		return cooperatorOrderSerial;
	}

	public void setProductName(String name) {
		productName = name;
	}

	public void setTotalPriceCent(long cent) {
		totalPriceCent = cent;
	}

	public void setRatio(int r) {
		ratio = r;
	}

	public void setExtInfo(String info) {
		extInfo = info;
	}
}
