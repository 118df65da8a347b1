/*
 * Formats the current time with a SimpleDateFormat pattern in the default locale; formatNow uses a
 * pattern with two spaces.
 */
package com.gv.djc.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	
	public static String formatDate(String format) {
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
		return df.format(date);
	}
	
	public static String formatNow() {
		return formatDate("yyyy-MM-dd  HH:mm:ss");
	}

}
