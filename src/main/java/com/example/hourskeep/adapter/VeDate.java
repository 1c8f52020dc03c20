package com.example.hourskeep.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and number helpers. Dates are "yyyy-MM-dd" (short) or "yyyy-MM-dd HH:mm:ss" (long); day
 * helpers read the first ten characters of either and return short dates.
 */
public class VeDate {

	public static Date getNow() {
		return new Date();
	}

	public static String getStringDate() {
		return dateToStrLong(new Date());
	}

	public static String getStringDateShort() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	public static String dateToStrLong(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	/**
	 * Parsed in the device zone, unlike cal; null when the text does not parse.
	 */
	public static Date strToDate(String date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date, new ParsePosition(0));
	}

	// date plus n days
	public static String getNextDay(String date, String n) {
		Calendar c = cal(date);
		c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(n));
		return format(c, "yyyy-MM-dd");
	}

	// days from date2 to date1
	public static long getTwoDay(String date1, String date2) {
		return getDays(date1, date2);
	}

	public static long getDays(String date1, String date2) {
		// Both dates are at GMT midnight, so the result is whole days: "2024-03-10" minus
		// "2024-03-01" is 9, and it is negative when date1 is earlier.
		return (cal(date1).getTimeInMillis() - cal(date2).getTimeInMillis()) / (24 * 60 * 60 * 1000);
	}

	// seconds from start to end, short or long dates
	public static long getTwoDayss(String start, String end) {
		// "2024-01-01 08:00:00" to "2024-01-01 09:30:00" is 5400.
		return (toDate(end).getTime() - toDate(start).getTime()) / 1000;
	}

	// day k (0 Sunday .. 6 Saturday) of the Sunday-first week holding date
	public static String getWeek(String date, String k) {
		Calendar c = cal(date);
		// A Wednesday has DAY_OF_WEEK 4, so k "0" moves back 3 days to the Sunday.
		c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(k) - (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		return format(c, "yyyy-MM-dd");
	}

	// "Mon"
	public static String getWeekStrEeng(String date) {
		return format(cal(date), "EEE");
	}

	// "Jan 05, 2024"
	public static String getEDate(String date) {
		return format(cal(date), "MMM dd, yyyy");
	}

	// "Jan 2024"
	public static String getEDatenoday(String date) {
		return format(cal(date), "MMM yyyy");
	}

	public static String getStartDateOfMonth(String date) {
		return getSetDateOfMonth(date, 1, false);
	}

	public static String getEndDateOfMonth(String date) {
		return getSetDateOfMonth(date, 31, false);
	}

	// day of date's month, past the month's last day gives the last day; flag has no effect here
	public static String getSetDateOfMonth(String date, int day, boolean flag) {
		Calendar c = cal(date);
		// getEndDateOfMonth("2023-02-10") gives "2023-02-28".
		c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
		return format(c, "yyyy-MM-dd");
	}

	public static String getStartQuarter(String date) {
		Calendar c = cal(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// The month goes back to the start of its quarter: May, month 4, becomes April, month 3.
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
		return format(c, "yyyy-MM-dd");
	}

	public static String getEndQuarter(String date) {
		Calendar c = cal(date);
		// The day is set to 1 first so moving from a 31st cannot overflow into the next month.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3 + 2);
		return getEndDateOfMonth(format(c, "yyyy-MM-dd"));
	}

	// "H:MM:SS" to "H:MMh"
	public static String timetohhmm(String time) {
		return timetohhmmnoh(time) + "h";
	}

	// "H:MM:SS" to "H:MM"
	public static String timetohhmmnoh(String time) {
		String[] s = time.split(":");
		return timetohhmmnoh(Long.parseLong(s[0]) * 3600 + Long.parseLong(s[1]) * 60 + Long.parseLong(s[2]));
	}

	// seconds to "H:MM", leftover seconds count as a full minute
	public static String timetohhmmnoh(long seconds) {
		// 61 seconds gives "0:02"; 3600 gives "1:00".
		long min = (seconds + 59) / 60;
		return min / 60 + ":" + (min % 60 < 10 ? "0" : "") + min % 60;
	}

	// two decimals, half up
	public static float floatpoint2(float num) {
		// Going through String.valueOf keeps 2.675f as "2.675", so it rounds to 2.68 and not from
		// its binary 2.67499...
		return new BigDecimal(String.valueOf(num)).setScale(2, RoundingMode.HALF_UP).floatValue();
	}

	public static String floatpoint2str(float num) {
		// Trailing zeros are kept: 5f gives "5.00".
		return new BigDecimal(String.valueOf(num)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	// decodes the file subsampled to about w x h; null when it cannot be decoded
	public static Bitmap getPhoto(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// For a 4000x3000 file into 1000x1000 the size is min(4, 3) = 3, so neither side drops
		// below the target; max keeps 1 for smaller images.
		opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / w, opts.outHeight / h));
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	// day arithmetic runs in GMT so daylight saving never shifts a day
	private static Calendar cal(String date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
		// Parsing stops after the pattern, so a long date gives its day only.
		c.setTime(f.parse(date, new ParsePosition(0)));
		return c;
	}

	private static String format(Calendar c, String pattern) {
		// ENGLISH keeps month and day names such as "Jan" and "Mon" the same on every device.
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(c.getTime());
	}

	private static Date toDate(String date) {
		// The length picks the pattern; this parses in the device zone, unlike cal.
		return new SimpleDateFormat(date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.US)
				.parse(date, new ParsePosition(0));
	}
}
