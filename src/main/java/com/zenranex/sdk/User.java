/*
 * Holds one player's channel identity, session and game values as plain fields with getters and
 * setters. channelID starts as PlatformConst.ZENRANEX's value, and the channel user fields start
 * as "none".
 */
package com.zenranex.sdk;

public class User
{
	protected String channelID = "zenranex";
    protected String channelUserID = "none";
    protected String channelUserName = "none";
    
    /**
     * These three start empty. Every setter stores exactly what it is given.
     */
    protected String session = "";
    protected String gameKey = "";
    protected String gameId = "";
	
	public void setChannelID(String s)
	{
		this.channelID = s;
	}
	public String getChannelID()
	{
		return this.channelID;
	}

	public void setChannelUserID(String s)
    {
        this.channelUserID = s;
    }

    public String getChannelUserID()
    {
        return this.channelUserID;
    }

    public void setChannelUserName(String s)
    {
        this.channelUserName = s;
    }

    public String getChannelUserName()
    {
        return this.channelUserName;
    }
	
	public void setSession(String s)
	{
		this.session = s;
	}
	public String getSession()
	{
		return this.session;
	}
	
	public void setGameKey(String s)
	{
		this.gameKey = s;
	}
	public String getGameKey()
	{
		return this.gameKey;
	}
	
	public void setGameId(String s)
	{
		this.gameId = s;
	}
	public String getGameId()
	{
		return this.gameId;
	}
}
