package com.gv.djc.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w\\-.+]+@[\\w\\-]+(\\.[\\w\\-]+)+$");

	private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{5,15}$");

	private static final Pattern DIGITS = Pattern.compile("^[0-9]+$");

	private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

	/** null, "" or only whitespace */
	public static boolean isBlank(String input) {
		if (input == null || input.length() == 0) {
			return true;
		}
		for (int i = 0; i < input.length(); i++) {
			if (!Character.isWhitespace(input.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** null or "" */
	public static boolean isEmpty(String input) {
		return input == null || input.length() == 0;
	}

	public static boolean containsWhitespace(String input) {
		if (input == null) {
			return false;
		}
		for (int i = 0; i < input.length(); i++) {
			if (Character.isWhitespace(input.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/** Blank, or holding whitespace. */
	public static boolean isInvalid(String input) {
		return isBlank(input) || containsWhitespace(input);
	}

	/** Any character outside printable ASCII. */
	public static boolean hasIllegalChar(String input) {
		if (input == null) {
			return false;
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c < 0x21 || c > 0x7e) {
				return true;
			}
		}
		return false;
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	public static boolean isPhoneNumber(String phone) {
		return phone != null && PHONE.matcher(phone.trim()).matches();
	}

	public static boolean isDigits(String input) {
		return input != null && DIGITS.matcher(input).matches();
	}

	public static boolean containsChinese(String input) {
		return input != null && CHINESE.matcher(input).find();
	}

	public static int parseIntOrDefault(String str, int defValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/** 0 when the value is not a number */
	public static int toInt(Object obj) {
		if (obj == null) {
			return 0;
		}
		return parseIntOrDefault(obj.toString(), 0);
	}

	public static int toInt(String str) {
		return parseIntOrDefault(str, 0);
	}

	public static long parseLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** "true" (any case) or "1" */
	public static boolean parseBoolean(String str) {
		if (str == null) {
			return false;
		}
		str = str.trim();
		return str.equalsIgnoreCase("true") || str.equals("1");
	}

	public static String urlDecode(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		} catch (IllegalArgumentException e) {
			return str;
		}
	}

	/** yyyy-MM-dd HH:mm:ss of a time in milliseconds */
	public static String formatDateTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
				.format(new Date(millis));
	}

	/** MM-dd HH:mm of a time in milliseconds */
	public static String formatShortDateTime(long millis) {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
				.format(new Date(millis));
	}

	/** yyyy-MM-dd HH:mm of a time in milliseconds */
	public static String formatTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
				.format(new Date(millis));
	}

	/** yyyy-MM-dd of a time in milliseconds */
	public static String formatDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
				.format(new Date(millis));
	}

	public static boolean isSameDay(long millis1, long millis2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(millis1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(millis2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/** Reads the stream to its end as UTF-8 and closes it. */
	public static String readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
