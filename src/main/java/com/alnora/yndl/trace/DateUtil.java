/*
 * Turns the current time, or a given epoch-millisecond value, into fixed date-time text, and
 * parses one compact pattern back into milliseconds. Each pattern lives in a shared static
 * SimpleDateFormat built with the device's default locale and time zone, and each getter wraps its
 * timestamp in a Date before formatting.
 */
package com.alnora.yndl.trace;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat dateFormatter = new SimpleDateFormat(	"yyyy-MM-dd");
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat timerFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                  
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat userdatetimerFormatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat timefortake = new SimpleDateFormat("yyyyMMddhh");
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat timedian = new SimpleDateFormat("yyyy.MM.dd");
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat footlineTime = new SimpleDateFormat("yy-MM-dd HH:mm");
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat footTitleTime = new SimpleDateFormat("yy-MM-dd-HH-mm");
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat footlineTimeSimple = new SimpleDateFormat(
			"MM-dd HH:mm");

	public static long getMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Expects text like 20240105143000 in yyyyMMddHHmmss, read in the default time zone.
	 * SimpleDateFormat is lenient by default, so an out-of-range field such as month 13 rolls into
	 * the next year. Text whose start does not match throws ParseException. The result is also
	 * printed to standard output.
	 */
	public static long getsettime(final String usertimestring) throws ParseException{
		
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date userdate = format.parse(usertimestring);
		
		long userdatelong = userdate.getTime();
		System.out.println(userdatelong);
		return userdatelong;
		
	}
	
	/**
	 * Differs from getuserdetail only in using hyphens rather than colons between hour, minute and
	 * second.
	 */
	public static String getdetail() {
		Date date = new Date(System.currentTimeMillis());
		return timerFormatter.format(date);
	}

	public static String getuserdetail() {

		Date date = new Date(System.currentTimeMillis());
		return userdatetimerFormatter.format(date);
	}
	
	public static String gettime(){
		Date date = new Date(System.currentTimeMillis());
		return dateFormatter.format(date);
	}
	

	/**
	 * The two gettimetake overloads return different patterns: this one gives yyyyMMddhh for now,
	 * the other gives dotted yyyy.MM.dd for a given time.
	 */
	public static String gettimetake() {
		Date date = new Date(System.currentTimeMillis());
		return timefortake.format(date);
	}

	public static String gettimetake(long time) {
		Date date = new Date(time);
		return timedian.format(date);
	}

	/**
	 * Drops the year that getFootLineTimeString keeps as two digits.
	 */
	public static String getFootLineTimeSimpleString(long time) {
		Date date = new Date(time);
		return footlineTimeSimple.format(date);
	}

	public static String getFootLineTimeString(long time) {
		Date date = new Date(time);
		return footlineTime.format(date);
	}
}
