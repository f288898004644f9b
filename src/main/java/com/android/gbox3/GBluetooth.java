/*
 * Wraps the default Bluetooth adapter behind static methods that report back to script functions
 * through GBox3Lib.CallBack. Init must run first: it obtains the adapter, asks the user to enable
 * Bluetooth and registers a receiver for found devices. Discovery reports each unbonded device to
 * the discovery callback. Connect starts a thread that opens an RFCOMM socket and then a reader
 * thread, and each received chunk goes to the receive callback. The connection outcome is
 * published as the signal "blcon". Send writes to the shared socket, and shutdownClient or Destroy
 * tears everything down.
 */
package com.android.gbox3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class GBluetooth {

	private static final String TAG = GBluetooth.class.getSimpleName();
	private static BluetoothAdapter mBtAdapter = null;

	/**
	 * Names of script functions to invoke, set by startDiscovery and Connect respectively.
	 */
	private static String s_DiscoveringCallback = "";
	private static String s_RecvCallback = "";
	/**
	 * Reports only devices that are not bonded, since bonded ones come from GetPairedDevices. The
	 * argument text has the form ("name","address").
	 */
	private static final BroadcastReceiver sReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "onReceive :" + action);
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice par = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (par.getBondState() != BluetoothDevice.BOND_BONDED) {
					Log.i(TAG, "par:" + par.getName()+"\n"+par.getAddress());
					GBox3Lib.CallBack(s_DiscoveringCallback, "(\"" + escapeString(par.getName())+"\",\""+ par.getAddress()+"\")");
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				Log.i(TAG, "ACTION_DISCOVERY_FINISHED");
			}
		}
	};

	/**
	 * Holds 1 while sReceiver is registered, so Destroy unregisters it only once.
	 */
	private static int isreg = 0;

	/**
	 * Escapes backslash, double quote, newline and carriage return so the value fits in a
	 * double-quoted literal; for example, a"b becomes a\"b. String.valueOf turns a null name into
	 * the text null.
	 */
	private static String escapeString(String s) {
		String v = String.valueOf(s);
		StringBuilder sb = new StringBuilder(v.length() + 8);
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns 2 if the adapter was already obtained and the receiver is still registered, 0 if
	 * there is none or registration fails, and 1 otherwise. The enable request uses request code 3
	 * and is answered asynchronously, so 1 can be returned while Bluetooth is still off.
	 */
	public static int Init() {

		// Initialize the BluetoothAdapter
		Log.i(TAG, "Init");
		try {
			if (mBtAdapter != null && isreg == 1) {
				return 2;
			}
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBtAdapter == null) {		//不支持蓝牙
				Log.i(TAG, "init mBtAdapter==null");
				return 0;
			} else if (!mBtAdapter.isEnabled()) {
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				GBox3.pGBox3.startActivityForResult(enableIntent, 3);
			}
		} catch (Exception ex) {
			Log.e(TAG,"gbox3Bluetooth START err:" + ex.toString());
			return 0;
		}

		Log.i(TAG, "Reg discoveryFilter");
		try {
			IntentFilter discoveryFilter = new IntentFilter(
					BluetoothDevice.ACTION_FOUND);
			GBox3.pGBox3.registerReceiver(sReceiver, discoveryFilter);
			isreg=1;
		} catch (Exception ex) {
			 isreg=0;
			Log.e(TAG,"gbox3Bluetooth START err:" + ex.toString());
			return 0;
		}

		return 1;
	}

	/**
	 * Builds an object of the form {"name":"address",...} in which names are escaped and addresses
	 * are not. It returns an empty string without an adapter and {} when nothing is paired.
	 */
	public static String GetPairedDevices() {
		String res = "";
		if (mBtAdapter != null) {
			Set<BluetoothDevice> pairedDevices = mBtAdapter
					.getBondedDevices();
			res += "{";
			int num = 0;
			for (BluetoothDevice bd : pairedDevices) {
				if (num > 0)
					res += ",";
				res += "\"" + escapeString(bd.getName()) + "\":\"" + bd.getAddress()
						+ "\"";
				num++;
			}
			res += "}";
			Log.i(TAG, "GetPairedDevices:" + res);
		}
		return res;
	}
	
	public static int isDiscovering(){
		if (mBtAdapter == null) {
			Log.i("gbox3Bluetooth", "mBtAdapter==null");
			return 0;
		}
		if (mBtAdapter.isDiscovering())
			return 1;
		return 0;
	}

	/**
	 * Stores the callback before discovery starts, so ACTION_FOUND broadcasts reach it. It returns
	 * 1 without checking the result of startDiscovery.
	 */
	public static int startDiscovery(String callbackfunction) {
		
		if (mBtAdapter == null) {
			Log.i("gbox3Bluetooth", "mBtAdapter==null");
			return 0;
		}
		s_DiscoveringCallback = callbackfunction;
		Log.i(TAG, "startDiscovery "+callbackfunction);
		mBtAdapter.startDiscovery();
		return 1;
	}

	public static int cancelDiscovery() {
		if (mBtAdapter == null) {
			Log.i("gbox3Bluetooth", "mBtAdapter==null");
			return 0;
		}
		Log.i(TAG, "Discovering");
		mBtAdapter.cancelDiscovery();
		return 1;
	}


	/**
	 * Each read takes up to 1024 bytes, decodes them with the default charset and sends them as
	 * one quoted string, so a message split across reads arrives in pieces. The loop ends only
	 * when read throws, for example after the socket is closed.
	 */
	private static class readThread extends Thread {
		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			InputStream mmInStream = null;
			Log.i(TAG, "启动接受数据。");
			try {
				mmInStream = socket.getInputStream();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			while (true) {
				int bytes = 0;

				try {
					bytes = mmInStream.read(buffer);
					if (bytes > 0) {

						Log.i(TAG, "rec:[" + bytes + "]");
						String re = new String(buffer, 0, bytes);
						GBox3Lib.CallBack(s_RecvCallback, "\""+escapeString(re)+"\"");
					}
				} catch (IOException e) {
					Log.i(TAG, "read err close");
					break;
				}
			}
		}
	}

	/**
	 * Connection state shared between the caller's thread and the worker threads. Send and
	 * shutdownClient read it.
	 */
	private static BluetoothSocket socket = null;
	private static BluetoothDevice device = null;
	private static readThread mreadThread = null;
	private static clientThread clientConnectThread = null;

	/**
	 * Runs the blocking connect off the caller's thread using a fixed service UUID. On success it
	 * starts the reader and signals "blcon" with "ok"; any failure signals "err".
	 */
	private static class clientThread extends Thread {
		@Override
		public void run() {
			try {
				// 创建一个Socket连接：只需要服务器在注册时的UUID号
				socket = device
						.createRfcommSocketToServiceRecord(UUID
								.fromString("00001101-0000-1000-8000-00805F9B34FB"));
				// 连接
				Log.i(TAG, "请稍候，正在连接服务器");
				socket.connect();

				Log.i(TAG, "已经连接上服务端！可以发送信息。");
				
				mreadThread = new readThread();
				mreadThread.start();
				GBox3Lib.SetSignalString("blcon","ok");
			} catch (Exception e) {
				Log.e(TAG, "connect err:" + e);
				GBox3Lib.SetSignalString("blcon","err");
			}
		}
	};
	
	/**
	 * Any existing socket is shut down first. The 1 returned means only that the connect thread
	 * started; the real outcome arrives through the "blcon" signal. A malformed address makes
	 * getRemoteDevice throw out of this method.
	 */
	public static int Connect(String address,String recvcallback){
		if (mBtAdapter == null) {
			Log.i("gbox3Bluetooth", "mBtAdapter==null");
			return 0;
		}
		if(socket !=null) 
			shutdownClient();
		s_RecvCallback = recvcallback;
		Log.i(TAG, "connect "+address);
		device = mBtAdapter.getRemoteDevice(address);
		clientConnectThread = new clientThread();
		clientConnectThread.start();
		return 1;		
	}
	
	/**
	 * Returns 1 only after a successful write, and 0 when there is no socket or the write fails.
	 * The text is encoded with the default charset.
	 */
	public static int Send(String msg){
		if(socket !=null) 
		try {
			OutputStream os = socket.getOutputStream();
			os.write(msg.getBytes());
			return 1;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Closing the socket makes the pending read in readThread throw, which ends its loop.
	 */
	public static void shutdownClient() {
		Log.i("gbox3Bluetooth", "shutdownClient");
		if (clientConnectThread != null) {
			clientConnectThread.interrupt();
			clientConnectThread = null;
		}

		if (mreadThread != null) {
			mreadThread.interrupt();
			mreadThread = null;
		}

		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	/**
	 * Performs the same teardown as shutdownClient, then also cancels discovery and unregisters
	 * the receiver. Exceptions are printed and swallowed.
	 */
	public static void Destroy() {
		try {
			if (clientConnectThread != null) {
				clientConnectThread.interrupt();
				clientConnectThread = null;
			}

			if (mreadThread != null) {
				mreadThread.interrupt();
				mreadThread = null;
			}

			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				socket = null;
			}
			if (mBtAdapter != null) {
				mBtAdapter.cancelDiscovery();
			}
			if(isreg==1){
				GBox3.pGBox3.unregisterReceiver(sReceiver);
				isreg=0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
