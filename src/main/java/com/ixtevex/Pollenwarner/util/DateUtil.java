/*
 * Provides a date helper that drops the time of day, leaving the start of the day in the default
 * time zone.
 */
package com.ixtevex.Pollenwarner.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * Returns a new date on the same day at 00:00:00.000 in the default time zone.
	 */
	public static Date dateToMidnight(Date date) {
		// Calendar.getInstance uses the default time zone, so the same instant can map to a
		// different day on a device set to another zone.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		// Milliseconds are cleared too, so two dates from the same day become equal Date values.
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
}
