/*
 * Plain holder that a game fills through setters before a payment. Every field starts as 0 or an
 * empty string, so values that were never set are empty rather than null.
 */
package com.zenranex.sdk;

/**
 * One purchase as the game asks for it: count, total in cents, product and the buyer's ids.
 */
public class PayRequest
{
	protected int count = 0;
	protected int total = 0;
	protected String unitID = "";
	protected String unitName = "";
	protected String callBackInfo = "";
	protected String appUserName = "";
	protected String appUserId = "";
	protected String appServerId = "";

	public void setCount(int n)
	{
		this.count = n;
	}
	public int getCount()
	{
		return this.count;
	}

	public void setTotal(int n)
	{
		this.total = n;
	}
	public int getTotal()
	{
		return this.total;
	}

	public void setUnitID(String s)
	{
		this.unitID = s;
	}
	public String getUnitID()
	{
		return this.unitID;
	}

	public void setUnitName(String s)
	{
		this.unitName = s;
	}
	public String getUnitName()
	{
		return this.unitName;
	}

	public void setCallBackInfo(String s)
	{
		this.callBackInfo = s;
	}
	public String getCallBackInfo()
	{
		return this.callBackInfo;
	}

	/**
	 * The three user and server ids have setters only; code in the package or in subclasses reads
	 * them through the protected fields.
	 */
	public void setAppUserName(String s)
	{
		this.appUserName = s;
	}

	public void setAppUserId(String s)
	{
		this.appUserId = s;
	}

	public void setAppServerId(String s)
	{
		this.appServerId = s;
	}
}
