/*
 * Static helpers that read the device's default calendar and turn the current time, or a given
 * time in millis, into zero-padded text or numbers in several fixed layouts. They also give
 * English names for Calendar weekday and month constants. Each method builds its own Calendar, so
 * calls share no state. Month values read from Calendar are zero-based and get one added before
 * padding, while getTextByMonth and getDayOfWeek take the zero-based form directly.
 */
package com.talrelia.IPTV.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Dates {
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private Dates() { //can't new instance
		
    }
	
	//-formats a time in millis as yyyy.MM.dd
	public static String changeToStringFromTimeLong(long dBroadcastTime)
	{
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(dBroadcastTime);
		
		Integer year = mCalendar.get(Calendar.YEAR);
		Integer month = mCalendar.get(Calendar.MONTH) + 1;
		Integer day = mCalendar.get(Calendar.DAY_OF_MONTH);

		String strYear = year.toString();
		// Pads single digits, so a month of 3 becomes 03 while 11 stays 11, giving year.MM.dd.
		String strMonth = (month <= 9 ? "0" + month : String.valueOf(month));
		String strDay = (day <= 9 ? "0" + day : String.valueOf(day));

		String strTime = strYear + "." + strMonth + "." + strDay;
		return strTime;
	}

	//-day of week
	public static int getDayOfWeek(int nYear, int nMonth, int nDay)
	{
		Calendar mCalendar	= Calendar.getInstance();
		// nMonth goes straight to Calendar, so it must be zero-based. The result runs from 1 for
		// Sunday to 7 for Saturday, the same values getTextByWeek accepts. Out-of-range days roll
		// into the next month because a Calendar is lenient by default.
		mCalendar.set(nYear, nMonth, nDay);
		int daynum = mCalendar.get(Calendar.DAY_OF_WEEK);
		return daynum;
	}

	public static int getCurrentHour() {
		Integer hour = (new GregorianCalendar()).get(Calendar.HOUR_OF_DAY);

		return hour;
	}
	
	public static int getCurrentMinute() {
		Integer min = (new GregorianCalendar()).get(Calendar.MINUTE);
		return min;
	}
		
	/**
	 * With include_gubun the text is yyyy-MM-dd HH:mm: and the seconds follow the last colon.
	 * Without it the text is yyyyMMdd HHmm, and any seconds are appended straight after the
	 * minutes, so minutes 05 and seconds 09 end in 0509.
	 */
	public static String getCurrentDateTime(boolean include_sec, boolean include_gubun) {
		Calendar mCalendar = new GregorianCalendar();
		Integer year = mCalendar.get(Calendar.YEAR);
		Integer month = mCalendar.get(Calendar.MONTH) + 1;
		Integer day = mCalendar.get(Calendar.DAY_OF_MONTH);
		Integer hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		Integer min = mCalendar.get(Calendar.MINUTE);
		Integer sec = mCalendar.get(Calendar.SECOND);

		String strYear = year.toString();
		String strMonth = (month <= 9 ? "0" + month : String.valueOf(month));
		String strDay = (day <= 9 ? "0" + day : String.valueOf(day));
		String strHour = (hour <= 9 ? "0" + hour : String.valueOf(hour));
		String strMin = (min <= 9 ? "0" + min : String.valueOf(min));
		String strSec = (sec <= 9 ? "0" + sec : String.valueOf(sec));

		String currentTime;
		if (include_gubun)
		{
			currentTime = strYear + "-" + strMonth + "-" + strDay + " " + strHour + ":" + strMin + ":";
		}
		else
		{
			currentTime = strYear + strMonth + strDay + " " + strHour + strMin;
		}
		
		if (include_sec)
		{
			currentTime += strSec;
		}
		return currentTime;
	}
	
	public static String getCurrentDateTime() {
		Calendar mCalendar = new GregorianCalendar();
		Integer year = mCalendar.get(Calendar.YEAR);
		Integer month = mCalendar.get(Calendar.MONTH) + 1;
		Integer day = mCalendar.get(Calendar.DAY_OF_MONTH);
		Integer hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		Integer min = mCalendar.get(Calendar.MINUTE);
		Integer sec = mCalendar.get(Calendar.SECOND);

		String strYear = year.toString();
		String strMonth = (month <= 9 ? "0" + month : String.valueOf(month));
		String strDay = (day <= 9 ? "0" + day : String.valueOf(day));
		String strHour = (hour <= 9 ? "0" + hour : String.valueOf(hour));
		String strMin = (min <= 9 ? "0" + min : String.valueOf(min));
		String strSec = (sec <= 9 ? "0" + sec : String.valueOf(sec));

		// Yields yyyyMMdd_HHmmss with 24-hour hours, so 9:05:07 in the evening gives 210507 after
		// the underscore.
		String currentTime = strYear + strMonth + strDay + "_" + strHour + strMin + strSec;
		return currentTime;
	}
	
	/**
	 * Returns the date, optionally shifted by addMon months (a negative value goes back), as an
	 * eight-digit yyyyMMdd number that fits in an int. Calendar.add keeps the day within the
	 * target month, so the 31st shifted into a 30-day month becomes the 30th.
	 */
	public static int getCurrentDate(int addMon) {
		Calendar mCalendar = new GregorianCalendar();
		if (addMon != 0)
		{
			mCalendar.add(Calendar.MONTH, addMon);
		}
		Integer year = mCalendar.get(Calendar.YEAR);
		Integer month = mCalendar.get(Calendar.MONTH) + 1;
		Integer day = mCalendar.get(Calendar.DAY_OF_MONTH);

		String strYear = year.toString();
		String strMonth = (month <= 9 ? "0" + month : String.valueOf(month));
		String strDay = (day <= 9 ? "0" + day : String.valueOf(day));
		String currentTime = strYear + strMonth + strDay;
		return Integer.parseInt(currentTime);
	}
	
	public static String getCurrentDate() {
		Calendar mCalendar = new GregorianCalendar();
		Integer year = mCalendar.get(Calendar.YEAR);
		Integer month = mCalendar.get(Calendar.MONTH) + 1;
		Integer day = mCalendar.get(Calendar.DAY_OF_MONTH);
		Integer dayofweek = mCalendar.get(Calendar.DAY_OF_WEEK);

		// getTextByMonth expects the zero-based Calendar month
		String currentDate = Dates.getTextByWeek(dayofweek) + ",  " + Dates.getTextByMonth(month - 1) + "  " + day + ",  " + year;
		return currentDate;
	}

	/**
	 * Month first, then year: MMyyyy with a two-digit month.
	 */
	public static String getSerialMonthYear() {
		Calendar mCalendar = new GregorianCalendar();
		Integer year = mCalendar.get(Calendar.YEAR);
		Integer month = mCalendar.get(Calendar.MONTH) + 1;
		String strYear = year.toString();
		String strMonth = (month <= 9 ? "0" + month : String.valueOf(month));
		String currentTime = strMonth + strYear;
		return currentTime;
	}
	
	
	/**
	 * Expects Calendar.DAY_OF_WEEK values 1 to 7; any other value returns an empty string.
	 */
	public static String getTextByWeek(int day) {
		String text = "";
		switch(day) {
			case Calendar.SUNDAY	:	text = "Sunday";	break;
			case Calendar.MONDAY	:	text = "Monday";	break;
			case Calendar.TUESDAY	:	text = "Tuesday";	break;
			case Calendar.WEDNESDAY	:	text = "Wednesday";	break;
			case Calendar.THURSDAY	:	text = "Thursday";	break;
			case Calendar.FRIDAY	:	text = "Friday";	break;
			case Calendar.SATURDAY	:	text = "Saturday";	break;
		}
		return text;
	}

	/**
	 * Expects the zero-based Calendar month, 0 to 11. A one-based month would name the following
	 * month, and 12 or any other value returns an empty string.
	 */
	public static String getTextByMonth(int month) {
		String text = "";
		switch(month) {
			case Calendar.JANUARY	:	text = "January";	break;
			case Calendar.FEBRUARY	:	text = "February";	break;
			case Calendar.MARCH		:	text = "March";		break;
			case Calendar.APRIL		:	text = "April";		break;
			case Calendar.MAY		:	text = "May";		break;
			case Calendar.JUNE		:	text = "June";		break;
			case Calendar.JULY		:	text = "July";		break;
			case Calendar.AUGUST	:	text = "August";	break;
			case Calendar.SEPTEMBER	:	text = "September";	break;
			case Calendar.OCTOBER	:	text = "October";	break;
			case Calendar.NOVEMBER	:	text = "November";	break;
			case Calendar.DECEMBER	:	text = "December";	break;
		}
		return text;
	}
}
