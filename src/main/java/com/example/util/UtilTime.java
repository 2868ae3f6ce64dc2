/*
 * Formats times as text. Dates become "yyyy-MM-dd HH:mm:ss" in the default time zone, millisecond
 * durations become hour, minute and second units written in Chinese, and second counts become
 * clock-style strings. It also returns the current epoch milliseconds as a long or as a string.
 */
package com.example.util;

import java.util.Calendar;
import java.util.Date;

public class UtilTime {

	//将现在的时间格式化为2014-12-21 10:23:23
	public static String formatNowTimeToyyyymmddhhmmss(){
		Calendar calendar = Calendar.getInstance();
		String temp = "";
		// Calendar.MONTH is zero-based, hence the +1 below. Every field except the year is padded
		// to two digits, so 5 March 2014 09:07:03 gives "2014-03-05 09:07:03".
		int[] dateFileds = new int[]{Calendar.YEAR,Calendar.MONTH,Calendar.DATE,Calendar.HOUR_OF_DAY,Calendar.MINUTE,Calendar.SECOND};
		for(int i = 0;i < 6;i++){
			if(i == 0){
				temp += Integer.toString(calendar.get(dateFileds[i])) + "-";
			}
			else if(i == 1){
				temp += (calendar.get(dateFileds[i])+1 < 10) ? "0" + Integer.toString(calendar.get(dateFileds[i])+1) + "-" : Integer.toString(calendar.get(dateFileds[i])+1) + "-";
			}else if(i == 2){
				temp += (calendar.get(dateFileds[i]) < 10) ? "0" + Integer.toString(calendar.get(dateFileds[i])) + " " : Integer.toString(calendar.get(dateFileds[i])) + " ";
			}else if(i < 5){
				temp += (calendar.get(dateFileds[i]) < 10) ? "0" + Integer.toString(calendar.get(dateFileds[i])) + ":" : Integer.toString(calendar.get(dateFileds[i])) + ":";
			}else{
			    temp += (calendar.get(dateFileds[i]) < 10) ? "0" + Integer.toString(calendar.get(dateFileds[i])) : Integer.toString(calendar.get(dateFileds[i]));
			}
		}
		
		return temp;
	}
	
	//将传递进来的时间格式化为2014-12-21 10:23:23
	public static String formatTimeToyyyymmddhhmmss(Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		String temp = "";
		// Same formatting as formatNowTimeToyyyymmddhhmmss, applied to the given date in the
		// default time zone.
		int[] dateFileds = new int[]{Calendar.YEAR,Calendar.MONTH,Calendar.DATE,Calendar.HOUR_OF_DAY,Calendar.MINUTE,Calendar.SECOND};
		
		for(int i = 0;i < 6;i++){
			if(i == 0){
				temp += Integer.toString(calendar.get(dateFileds[i])) + "-";
			}
			else if(i == 1){
				temp += (calendar.get(dateFileds[i])+1 < 10) ? "0" + Integer.toString(calendar.get(dateFileds[i])+1) + "-" : Integer.toString(calendar.get(dateFileds[i])+1) + "-";
			}else if(i == 2){
				temp += (calendar.get(dateFileds[i]) < 10) ? "0" + Integer.toString(calendar.get(dateFileds[i])) + " " : Integer.toString(calendar.get(dateFileds[i])) + " ";
			}else if(i < 5){
				temp += (calendar.get(dateFileds[i]) < 10) ? "0" + Integer.toString(calendar.get(dateFileds[i])) + ":" : Integer.toString(calendar.get(dateFileds[i])) + ":";
			}else{
			    temp += (calendar.get(dateFileds[i]) < 10) ? "0" + Integer.toString(calendar.get(dateFileds[i])) : Integer.toString(calendar.get(dateFileds[i]));
			}
		}
		
		return temp;
	}
	
	/**
	 * Milliseconds are truncated to whole seconds. Hours appear only when at least one, and
	 * minutes appear when nonzero or when hours are shown. For example 3,725,000 gives "1小时2分5秒",
	 * 3,605,000 gives "1小时0分5秒" and 5,000 gives "5秒".
	 */
	public static String formatMillTimeTohhmmss(long mTime){
		String temp = "";
		long second = mTime / 1000;
		long hour = second / 3600;
		long minute;
		if(hour > 0){
			temp = temp + hour +"小时";
			minute = (second % 3600) / 60;
		}else{
			minute = (second / 60);
		}
		
		if(minute != 0){
			temp = temp + minute + "分";
			second = second % 60;
		}else if(hour > 0){
			temp = temp + "0分";
			second = second % 60;
		}
			
		return (temp + second + "秒");
	}
	
	/**
	 * Input is in seconds, not milliseconds. The hour field appears only at 3,600 or more, and
	 * minutes and seconds are always two digits: 3725 gives "01:02:05", 65 gives "01:05" and 0
	 * gives "00:00".
	 */
	public static String formatSecondTommss(long mTime){
		String temp = "";
		long second = mTime;
		long minute;
		long hour = second / 3600;
		if(hour > 0){
			temp = temp + String.format("%02d",hour) + ":";
			minute = (second % 3600) / 60;
		}else{
			minute = (second / 60);
		}
		
		if(minute != 0){
			 temp = temp + String.format("%02d",minute) + ":";
		     second = second % 60;
		}else{
			temp = temp + "00:";
			second = second % 60;
		}
			
		return (temp + String.format("%02d",second));
	}
	
	/**
	 * Same value as getCurrentLongMillTime, written as a decimal string.
	 */
	public static String getCurrentStringMillTime(){
		//System.currentTimeMills返回的时间戳是以毫秒为单位
		return Long.toString(System.currentTimeMillis());
	}
	
	public static long getCurrentLongMillTime(){
		return System.currentTimeMillis();
	}
}
