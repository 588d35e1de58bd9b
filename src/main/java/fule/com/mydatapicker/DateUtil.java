/*
 * Date helpers: today as yyyy-MM-dd text, such text split into numbers, and the current year in
 * the device's default time zone.
 */
package fule.com.mydatapicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtil {

	// Today as yyyy-MM-dd, e.g. "2024-05-10".
	public static String getToday() {
		// Locale.US keeps the digits ASCII whatever the device locale.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	// "2024-05-10" becomes [2024, 5, 10].
	public static List<Integer> getDateForString(String date) {
		List<Integer> list = new ArrayList<>();
		for (String part : date.split("-"))
			list.add(Integer.parseInt(part));
		return list;
	}

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}
}
