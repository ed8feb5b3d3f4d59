/*
 * Converts java.util.Date values to and from the text forms used by the server, filters and
 * display. It works in the JVM default time zone and always formats with the locale from
 * getLocale. Parsing builds a Calendar, sets only the fields found in the string and reads the
 * instant back. toSocialString builds on the other methods: it truncates to midnight with
 * dateFromDateTime, names weekdays with weekDayFromDate and falls back to toShortMonthString for
 * older dates.
 */
package com.solvaza.clarizen.valueConverters;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTime {
	/**
	 * Emits only the calendar day in the default zone, so the time of day is dropped;
	 * parseFilterDate reads this form back.
	 */
	public static String toServerString(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", getLocale());
		return df.format(date);
	}
	
	/**
	 * Returns midnight of the same local day by clearing hour, minute, second and millisecond;
	 * toSocialString compares these midnights to tell today and yesterday apart.
	 */
	public static Date dateFromDateTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 00);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * Passes the instant through a Calendar and returns a new Date holding the same time; nothing
	 * is truncated.
	 */
	public static Date fullDateFromDateTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.getTime();
	}
	
	/**
	 * The date's year is saved before the current time is loaded into the same Calendar, so both
	 * years are read in the default zone; any other year falls through to the pattern that
	 * includes the year.
	 */
	public static String toShortMonthString(Date date, boolean omitYearIfCurrent) {
		String format = null;
		if (omitYearIfCurrent) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			int year = cal.get(Calendar.YEAR);
			cal.setTime(new Date());
			if (year == cal.get(Calendar.YEAR)) format = "MMM d";
		}
		if (format == null) format = "MMM d, yyyy";
		// The formatter already applies the default zone, daylight saving included.
		SimpleDateFormat df = new SimpleDateFormat(format, getLocale());
		return df.format(date) ;
	}
	
	public static String toFullMonthString(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("MMMM d, yyyy", getLocale());
		return df.format(date) ;
	}
	
	/**
	 * Thresholds, traced: 30 seconds ago gives "Just now", and so does any future date because the
	 * difference is negative; 45 seconds gives minutes 0, shown as "1 min" by the max; 90 minutes
	 * gives hours 1, "1 hour"; 5 hours gives "5 hours". From 13 hours on the calendar day decides:
	 * today, yesterday, within 7 whole days the weekday name, else the short month form, each
	 * followed by the 12-hour time.
	 */
	public static String toSocialString(Date date) {
		Date now = new Date();
		Date today = dateFromDateTime(now);
		long seconds = (now.getTime() - date.getTime()) / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		long days = hours / 24;
		if (seconds <= 40) return "Just now";
		else if (minutes < 60) return String.format("%d min", Math.max(minutes, 1));
		else if (hours < 2) return "1 hour";
		else if (hours < 13) return String.format("%d hours", hours);
		
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", getLocale());
		String tmStr = sdf.format(date);
		// "Yesterday" only when its local midnight is one calendar day before today's midnight.
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTime(today);
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		if (today.equals(dateFromDateTime(date))) return String.format("Today at %s", tmStr);
		else if (yesterday.getTime().equals(dateFromDateTime(date))) return String.format("Yesterday at %s", tmStr);			
		else if (days <= 7) return String.format("%s at %s", weekDayFromDate(date), tmStr);
		else return String.format("%s at %s", toShortMonthString(date, true), tmStr);
	}
	
	/**
	 * Every formatter here uses this locale, so month names and AM/PM markers come out in English
	 * whatever the default locale is.
	 */
	public static Locale getLocale() {
		return Locale.US;
	}
	
	/**
	 * Maps Calendar's weekday constant to an English name; it returns null only for a value
	 * outside the seven weekday constants.
	 */
	private static String weekDayFromDate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		switch (c.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY: return "Sunday";
		case Calendar.MONDAY: return "Monday";
		case Calendar.TUESDAY: return "Tuesday";
		case Calendar.WEDNESDAY: return "Wednesday";
		case Calendar.THURSDAY: return "Thursday";
		case Calendar.FRIDAY: return "Friday";
		case Calendar.SATURDAY: return "Saturday";
		default: return null;
		}
	}

	/**
	 * Parses "yyyy-MM-dd" with an optional "THH:mm:ss[.fff][Z]" in the default zone; a trailing Z
	 * is just stripped. When a time is given, milliseconds are zeroed; other fields never set keep
	 * the current moment's values because the Calendar starts at now.
	 */
	public static Date parseDate(String date) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault(), getLocale());
		String[] splitedDate = date.split("T");
		
		// parse date
		String[] dateParts = splitedDate[0].split("-");
		cal.set(Calendar.YEAR, Integer.parseInt(dateParts[0]));
		cal.set(Calendar.MONTH, Integer.parseInt(dateParts[1]) - 1); // 0 based month
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateParts[2]));
		
		// parse time		
		if (splitedDate.length > 1) {
			// Example: "10:30:15.5Z" splits into 10, 30 and "15.5Z", giving hour 10, minute 30 and
			// second 15.
			String[] timeParts = splitedDate[1].split(":");
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
			cal.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
			cal.set(Calendar.SECOND, (int) Double.parseDouble(timeParts[2].replace("Z", ""))); // seconds may be fractional, truncate to int
			cal.set(Calendar.MILLISECOND, 0);
		}
		
		return cal.getTime();
	}
	
	/**
	 * Same date parsing as parseDate without a time part: hour, minute, second and millisecond
	 * keep the values of the moment of the call, so two parses of one string generally give
	 * different instants.
	 */
	public static Date parseFilterDate(String date) {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault(), getLocale());
		String[] dateParts = date.split("-");
		cal.set(Calendar.YEAR, Integer.parseInt(dateParts[0]));
		cal.set(Calendar.MONTH, Integer.parseInt(dateParts[1]) - 1); // 0 based month
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateParts[2]));
		return cal.getTime();
	}
	
	/**
	 * Produces the same text as toFullMonthString, with the locale named directly instead of
	 * through getLocale.
	 */
	public static String getDateDisplay(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
		return sdf.format(date);
	}
}
