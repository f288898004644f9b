/*
 * Keeps a last-recorded year, month and day for each platform id in the "time_cfg"
 * SharedPreferences file, stored as one "year-month-day" string. Callers load, compare or change
 * the three fields, then save. Only load reads storage and only save writes it, so the setters
 * alone change nothing that is persisted.
 */
package com.zenranex.stat;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigTool {
	private final String TIME_CFG = "time_cfg";
	private final String YEAR = "year";
	private final String MONTH = "month";
	private final String DAY = "day";
	
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;
	
	public ConfigTool() {
	}
	
	public void load(Context ctx, String platformId) {
		try {
			SharedPreferences sharedPref = ctx.getSharedPreferences(TIME_CFG, Context.MODE_PRIVATE);			
			// A missing key gives "0-0-0", so a first run reads as year 0, which is earlier than
			// any real date.
			String times = sharedPref.getString(platformId, "0-0-0");
			String[] timesArr = times.split("-");
			mYear = Integer.parseInt(timesArr[0]);
			mMonth = Integer.parseInt(timesArr[1]);
			mDay = Integer.parseInt(timesArr[2]);
		} catch(Exception e) {
			e.printStackTrace();
			mYear = 0;
			mMonth = 0;
			mDay = 0;
		}
	}
	
	public void save(Context ctx, String platformId) {
		SharedPreferences sharedPref = ctx.getSharedPreferences(TIME_CFG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// For example, fields 7, 5 and 3 give "7-5-3", with no zero padding; this matches the
		// split in load.
		String times = mYear + "-" + mMonth + "-" + mDay;
		editor.putString(platformId, times);
		editor.commit();
	}
	
	public int getYear() {
		return mYear;
	}
	
	public int getMonth() {
		return mMonth;
	}
	
	public int getDay() {
		return mDay;
	}
	
	public void setYear(int year) {
		mYear = year;
	}
	
	public void setMonth(int month) {
		mMonth = month;
	}
	
	public void setDay(int day) {
		mDay = day;
	}
}
