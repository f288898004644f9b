/*
 * Runs as a started service that keeps a line-based TCP connection to a server named in the start
 * intent, and shows a notification for each pushed message. onStartCommand reads server, port,
 * token, action and icon from the intent, then prepares the notification and its PendingIntent.
 * When the port is positive, it restarts MessageThread. The thread shares the socket, reader and
 * writer fields with the service. It connects and sends a login line with the token, reads lines
 * until the connection stays idle or fails, and then reconnects.
 */
package com.android.gbox3;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class GMessageService extends Service 
{
	/**
	 * Set from the start intent; each onStartCommand overwrites them, and the thread reads them
	 * again on every reconnect.
	 */
	private static String SERVERIP = "";
	private static int SERVERPORT = 0;
	private static String notitoken = "";
	private static String act = "";
	
	private MessageThread messageThread = null;
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	/**
	 * Incremented per message, so each notification gets its own ID and none replaces an earlier
	 * one.
	 */
	private int messageNotificationID = 1000;
	private Notification messageNotification = null;
	private NotificationManager messageNotificationManager = null;
	private Socket   mSocket = null;
	private BufferedReader mBufferedReader = null;
	private PrintWriter mPrintWriter = null; 
	private InputStreamReader isr = null;
	
	// 用户通知 socket服务
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		try
		{
			SERVERIP = intent.getStringExtra("svr"); 
			SERVERPORT= intent.getIntExtra("port", 0);
			notitoken = intent.getStringExtra("token");
			act = intent.getStringExtra("act");
		
			messageNotification = new Notification();
			messageNotification.icon = intent.getIntExtra("icon", 0);
			messageNotification.tickerText = "新消息";
			messageNotification.defaults = Notification.DEFAULT_SOUND;
			messageNotification.flags = Notification.FLAG_AUTO_CANCEL;
			messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			
			messageIntent = new Intent();
			messageIntent.setAction(act);
			// Tapping a notification starts an activity for the intent's "act" action.
			messagePendingIntent = PendingIntent.getActivity(this, 0, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
			if( SERVERPORT > 0 )
			{		
				// An earlier thread is stopped first, so only one thread uses the socket fields.
				if (messageThread != null)
				{
					messageThread.isRunning = false;
					messageThread.interrupt();
				}
				messageThread = new MessageThread();
				messageThread.isRunning = true;
				messageThread.start();
			}
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	public IBinder onBind(Intent intent) {return null;}
	
	public void onDestroy() 
	{
	    // Ends the whole process when the service is destroyed, taking the message thread with it.
	    System.exit(0);
		super.onDestroy();	
	}
		
	/*
	 * 
	 * Socket Thread
	 */
	
	class MessageThread extends Thread
	{
		/**
		 * Volatile so a false written by onStartCommand on another thread is seen by the loop.
		 */
		public volatile boolean isRunning= true;
		
		/**
		 * Builds from the icon, ticker and defaults of the current messageNotification, then
		 * replaces that field with the built notification.
		 */
		private void OnMsg(String szmsg)
		{	
			messageNotification = new Notification.Builder(GMessageService.this)
					.setSmallIcon(messageNotification.icon)
					.setTicker(messageNotification.tickerText)
					.setDefaults(messageNotification.defaults)
					.setAutoCancel(true)
					.setContentTitle("新消息").setContentText(szmsg)
					.setContentIntent(messagePendingIntent).build();
			messageNotificationManager.notify(messageNotificationID,
					messageNotification);
			messageNotificationID++;
		}
		
		public void run() 
		{
			while (isRunning) 
			{
				try
				{
					// Waits 3 s before each connection attempt, so a failing server is retried
					// every 3 s. An interrupt skips straight to the isRunning check.
					Thread.sleep(3000);
				} 
				catch (InterruptedException e)
				{
					e.printStackTrace();
					continue;
				}
				try
				{
					//close old socket
					if (mBufferedReader != null)
					{
						mBufferedReader.close();
					}
					
					if (mPrintWriter != null)
					{
						mPrintWriter.close();
					}
					
					if (mSocket != null) 
					{
						mSocket.close();
					}
					
					//build socket
					Log.w("gbox3","connect rc " + SERVERIP );
					mSocket = new Socket(SERVERIP, SERVERPORT);
					isr = new InputStreamReader(mSocket.getInputStream(),"UTF-8");
                    mBufferedReader = new BufferedReader(isr);
					mPrintWriter = new PrintWriter(mSocket.getOutputStream(), true);
				}
				catch (Exception e)
				{
					Log.e("con err:", e.toString() );
					continue;
				}
				
				//send logNotiToken
				int idleSec = 0;
				try
				{
					// The login line is "log", a space, the token and CRLF.
					String sendcmd = "log " + notitoken  + "\r\n";
					mPrintWriter.print(sendcmd);
					mPrintWriter.flush();
				}
				catch (Exception e)
				{
					Log.e("send err:", e.toString() );
					continue;
				}
				// read to end
				try
				{
					while(true)
		            {
		   		        // ready() keeps readLine from blocking so the loop can count idle seconds.
		   		        // Any received line, even a short one, resets the count.
		   		        if(mBufferedReader.ready()) 
		   		        {
		   		           //no over time
		   		            idleSec=0;
		   		            String serverMessage = mBufferedReader.readLine();
		   		            // Only lines longer than 3 characters that start with 'm' become
		   		            // notifications, with the 'm' dropped: "mHello" shows "Hello".
		   		            if (serverMessage != null && serverMessage.length() > 3 )
		   		            {
		   		                Log.i("msg",serverMessage);
		   		                if ( serverMessage.charAt(0) == 'm')
		   		                {
		   		                	OnMsg( serverMessage.substring(1) );
		   		                }
		   		            }
		   		        }  
		   		        else 
		   		        { 
		   		           //Sleep 1 second
		   		           Thread.sleep(1 * 1000);
		   		           // idleSec counts whole seconds without data. After the 91st idle second
		   		           // the loop breaks and the outer loop reconnects.
		   		           idleSec++;
		   		           //90 seconds idle
		   		           if( idleSec > 2*45 )
		   		           {
		   		               //no socket, reconnect 
		   		        	   Log.e("tick err:", "idle too long " + idleSec );
		   		        	   break;
		   		           }
		   		        }
		            }
				}
				catch(Exception e)
				{
					// A read error or an interrupt during the 1 s sleep ends this connection; the
					// outer loop then checks isRunning before reconnecting.
					Log.e("read err:", e.toString() );
				}
				
			}
		}
	}
}
