/*
 * Produces a persistent device identifier. It checks the app's SharedPreferences first, then a
 * hidden ".uuid_lj" file in seven public external-storage directories, and finally generates a
 * random UUID. Whenever the preference lookup comes back empty, the resulting id is written to
 * every one of those directories and to the preferences, so later calls return it from the first
 * step. File errors are printed and treated as "not found" instead of being thrown.
 */
package com.zenranex.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class DeviceID {
	/**
	 * The same name serves as both the preferences file name and the key inside it.
	 */
	static final String UUID = "UUID_LJ";          
    static final String UUID_FILE = ".uuid_lj";
    
    /**返回一个设备ID，作为唯一标识
     *<p>
     * 先从NS（SharedPreferences）读取保存的设备ID，如果成功获取，
     * 则返回该设备ID，否则，依次从SD卡的公共目录中的UUID_FILE文件
     * 读取存储的设备ID，如果还没有取得，则随机生成一个UUID作为设备
     * 标识。最后，再将该设备ID保存到SD卡与NS中。
     *<p>
     *@param ctx 上下文，用于访问NS
     *@return 返回设备唯一标识
     */
	public static String getDeviceID(Context ctx) {
		//从NS读取
		String deviceID = readFromInternalStorage(ctx);
		
		// External files are only consulted and rewritten when the preference is empty, for
		// example after app data is cleared; a stored preference value skips both storage steps.
		if (deviceID.isEmpty()) {
			//从SD卡中获取
			deviceID = readFromExternalStorage();
		
			//如果SD中也没取到设备ID，则自动生成一个
			if (deviceID.isEmpty()) {
				// Reached only when none of the seven directories held a non-empty first line.
				deviceID = java.util.UUID.randomUUID().toString();
			}
		
			//保存到SD中
			writeToExternalStorage(deviceID);
			
			//保存到NS
			writeToInternalStorage(deviceID, ctx);
		}
		
		return deviceID;
	}
	
	/**保存设备ID到NS中
	 *<p>
	 *@param deviceID 将要保存的设备ID
	 *@param ctx 上下文
	 */
	private static void writeToInternalStorage(String deviceID, Context ctx) {
		// Uses the same file and key as readFromInternalStorage, so the value written here is the
		// one read there.
		SharedPreferences sharedPref = ctx.getSharedPreferences(UUID, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(UUID, deviceID);
        editor.commit(); 
	}
	
	/**从NS中读取设备ID
	 *<p>
	 * 该方法试图从{@code UUID_LJ}节点下的{@code UUID_LJ}参数处，
	 * 以字符串的方式读取一个保存的设备ID。
	 *<p>
	 *@param ctx 上下文
	 *@return 返回设备ID，如果未读取到，返回{@code ""}，即空字符串
	 */
	private static String readFromInternalStorage(Context ctx) {
		SharedPreferences sharedPref = ctx.getSharedPreferences(UUID, Context.MODE_PRIVATE);

		return sharedPref.getString(UUID, "");
	}
	
	/**保存设备ID到SD card中
	 *<p>
	 * 该方法尝试将设备ID保存到系统公共目录中的UUID_FILE文件中，
	 * 依次写入以下公共目录：Environment.DIRECTORY_DOWNLOADS，
	 * Environment.DIRECTORY_MUSIC，Environment.DIRECTORY_PICTURES，
	 * Environment.DIRECTORY_RINGTONES，Environment.DIRECTORY_DCIM，
	 * Environment.DIRECTORY_NOTIFICATIONS，Environment.DIRECTORY_MOVIES。
	 *<p>
	 *@param deviceID 将要保存的设备ID 
	 */
	private static void writeToExternalStorage(String deviceID) {
		//如果SD不可写
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// When storage is not mounted writable, nothing is written and the id lives only in
			// preferences.
			return;
		}

		// The same content goes to all seven directories; a failure in one is caught inside
		// writeFile, so the rest are still attempted.
		writeFile(deviceID, Environment.DIRECTORY_DOWNLOADS);
		writeFile(deviceID, Environment.DIRECTORY_MUSIC);
		writeFile(deviceID, Environment.DIRECTORY_PICTURES);
		writeFile(deviceID, Environment.DIRECTORY_RINGTONES);
		writeFile(deviceID, Environment.DIRECTORY_DCIM);
		writeFile(deviceID, Environment.DIRECTORY_NOTIFICATIONS);
		writeFile(deviceID, Environment.DIRECTORY_MOVIES);
	}
	
	/**从SD card中读取设备ID
	 *<p>
	 * 该方法尝试从一些系统公共目录中读取保存的设备ID，如果某个目录中
	 * 未保存，或者该设备ID为空，则继续遍历下一个目录，如果尝试过
	 * 所有目录后，仍未读取到设备ID，则返回空字符串""
	 *<p>
	 *目录遍历顺序为: Download, Music, Pic, Ring, Dcim, Noti, Movi
	 *<p>
	 *@return 返回一个设备ID，如果未读取到，则返回""
	 */
	private static String readFromExternalStorage() {
		//如果SD既不可读写也不是只读，则直接退出
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
			// Storage mounted read-only is still read here, unlike the write path, which needs a
			// writable mount.
			return "";
		}

		String deviceID = "";

		deviceID = readFile(Environment.DIRECTORY_DOWNLOADS);
		if (!deviceID.isEmpty()) {
			return deviceID;
		}

		deviceID = readFile(Environment.DIRECTORY_MUSIC);
		if (!deviceID.isEmpty()) {
			return deviceID;
		}

		deviceID = readFile(Environment.DIRECTORY_PICTURES);
		if (!deviceID.isEmpty()) {
			return deviceID;
		}

		deviceID = readFile(Environment.DIRECTORY_RINGTONES);
		if (!deviceID.isEmpty()) {
			return deviceID;
		}

		deviceID = readFile(Environment.DIRECTORY_DCIM);
		if (!deviceID.isEmpty()) {
			return deviceID;
		}

		deviceID = readFile(Environment.DIRECTORY_NOTIFICATIONS);
		if (!deviceID.isEmpty()) {
			return deviceID;
		}

		deviceID = readFile(Environment.DIRECTORY_MOVIES);
		if (!deviceID.isEmpty()) {
			return deviceID;
		}

		// At this point deviceID holds the empty result from the last directory.
		return deviceID;
	}
	
	/**读取SD card中指定公共目录中的设备ID保存文件，UUID_FILE
	 *<p>
	 *@param type 指定公共目录
	 *@return 返回在该目录中保存的设备ID，如果不存在该文
	 * 件、该文件不可访问，则返回""
	 */
	private static String readFile(String type) {
		String content = "";
		
		try {
			// A failure in this directory is printed and leaves content as "", so the caller moves
			// on to the next directory.
			File sdcard = Environment.getExternalStoragePublicDirectory(type);		
			File file = new File(sdcard, UUID_FILE);		
			
			if (file.exists() && !file.isDirectory()) {
				try (FileReader fr = new FileReader(file);
						BufferedReader br = new BufferedReader(fr)) {
					//由于该文件内只保存了设备ID，所以，此处可简化
					content = br.readLine();
					// A file whose first line is blank also yields "", which the caller treats
					// like a missing file.
					if (content == null) content = "";//如果为null，设为空字符串
				}
			} else {//文件不存在
				content = "";
			}
		} catch (Exception e) {//文件读取失败，认为不存在，返回空字符串
			e.printStackTrace();
		}
		
		return content;
	}
	
	/**在SD卡中指定公共目录中创建并写入指定设备ID
	 *@param content 即将写入的内容，即设备ID
	 *@param type 指定公共目录类型
	 */
	private static void writeFile(String content, String type){
		try {
			File sdcard = Environment.getExternalStoragePublicDirectory(type);	
			File file = new File(sdcard, UUID_FILE);
					
			//如果同名路径是目录，则无法写入
			if (file.isDirectory()) return;
			
			if(!file.exists())
			{
				file.createNewFile();
			}		
			
			// Passing false truncates the file, so an older id is fully replaced rather than
			// appended to; no newline is written, and readLine still returns the whole id.
			try (FileWriter fr = new FileWriter(file, false);
					BufferedWriter bw = new BufferedWriter(fr)) {
				//由于该文件内只保存了设备ID，所以，此处可简化
				bw.write(content, 0, content.length());
				
				bw.flush();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
	}
}
