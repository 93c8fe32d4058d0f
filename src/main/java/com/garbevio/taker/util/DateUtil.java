/*
 * Formats millisecond timestamps with two shared SimpleDateFormat patterns, year-month and
 * month-day hour:minute, in the default time zone.
 */
package com.garbevio.taker.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间日期的工具类
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

	/**
	 * The patterns put literal 年, 月 and 日 characters after the numeric fields.
	 */
	public static SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy年MM月");
	public static SimpleDateFormat SIMPLE_DATE_FORMAT_2 = new SimpleDateFormat("MM月dd日 HH:mm");
	
	/**
	 * 用时间戳格式化为 yyyy年MM月
	 * */
	public static String defaultFormat(long longTime){
		// The value is epoch milliseconds.
		Date date = new Date(longTime);
		return SIMPLE_DATE_FORMAT.format(date);
	}
	
	/**
	 * 用时间戳格式化为 MM月dd日 HH:mm
	 * */
	public static String defaultFormat2(long longTime){
		
		Date date = new Date(longTime);
		
		return SIMPLE_DATE_FORMAT_2.format(date);
	}
	
}
