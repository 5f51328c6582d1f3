package com.dranefen.kaidianbao.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtils {
	private static final Pattern DATE = Pattern.compile("\\d{4}\\D(\\d{1,2})\\D(\\d{1,2})");

	/**
	 * "MM-dd" of a date-time such as "2015-06-01 12:00:00" or "2015/06/01", or of epoch seconds
	 * (milliseconds when longer than 11 digits). Anything else comes back unchanged.
	 */
	public static String toMMDD(String time) {
		String t = time.trim();
		// 9 to 11 digits are read as seconds, 12 or 13 as milliseconds.
		if (t.matches("\\d{9,13}")) {
			long value = Long.parseLong(t);
			// Formatted in the device's default time zone.
			return new SimpleDateFormat("MM-dd", Locale.US).format(new Date(t.length() > 11 ? value : value * 1000));
		}
		Matcher m = DATE.matcher(t);
		if (m.find()) {
			// Parsing the groups pads them: "2015-6-1" gives "06-01".
			return String.format(Locale.US, "%02d-%02d", Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
		}
		return time;
	}
}
