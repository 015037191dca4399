/*
 * Turns dates and durations into display strings: the date methods use the platform's locale-aware
 * formatters and give "" for null, and formatDuration gives "" for null or negative input.
 */
package com.wellaren.mobile.util;

import java.util.Date;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

public final class TimeFormatter {

	private TimeFormatter() {
	}

	// A signed offset such as "+0:10" or "-1:05:00"
	public static String format(int millis) {
		String sign = millis < 0 ? "-" : "+";
		return sign + formatDuration(Integer.valueOf(Math.abs(millis)));
	}

	public static String formatDate(Context context, Date date) {
		if (date == null) {
			return "";
		}
		return DateFormat.getDateFormat(context).format(date);
	}

	public static String formatDateTime(Context context, Date date) {
		if (date == null) {
			return "";
		}
		return DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL);
	}

	public static String formatRelativeTime(Context context, Date date) {
		if (date == null) {
			return "";
		}
		// Counted from the current time at a resolution of at least one minute, in abbreviated
		// form.
		return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
				DateUtils.FORMAT_ABBREV_RELATIVE).toString();
	}

	// "m:ss" or "h:mm:ss" of a duration in milliseconds
	public static String formatDuration(Integer millis) {
		if (millis == null || millis.intValue() < 0) {
			return "";
		}
		// Whole seconds only: 3,725,000 ms is 3725 s, so 1 h, 2 min, 5 s and "1:02:05"; 65,000 ms
		// gives "1:05", with unpadded minutes when there are no hours.
		long totalSeconds = millis.intValue() / 1000L;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds / 60) % 60;
		long seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%d:%02d", minutes, seconds);
	}
}
