package cn.oblavan.manager.utils;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.WindowManager;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class UnitUtil {
	/**
	 * Returns true only for a list that is non-null and has at least one element.
	 */
	public static boolean isListVlidate(List list) {
		return list != null && list.size() > 0;
	}

	/**
	 * Takes only the text after the last '=', so "a=1&hxUid=42" gives {hxUid=42}. Text without
	 * hxUid gives an empty map, and null param throws.
	 */
	public static Map getParamsMap(String param) {
		Map<String, String> map = new HashMap();
		if (param.contains("hxUid")) {
			int lastN = param.lastIndexOf("=");
			map.put("hxUid", param.substring(lastN + 1, param.length()));
		}
		return map;
	}

	public static int getAgeByBirthday(String birthday) {
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
		Date bir = null;
		// A parse failure is printed and leaves bir null, which the check below turns into age 0.
		try {
			bir = dfs.parse(birthday);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Calendar cal = Calendar.getInstance();
		// A birthday later than now gives 0 rather than a negative age; so does a missing or
		// unreadable one.
		if (bir == null || cal.getTime().before(bir)) {
			return 0;
		}
		int yearNow = cal.get(Calendar.YEAR);
		// Calendar months are zero-based, so one is added here and for the birth month so the two
		// compare as 1-12.
		int monthNow = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

		// The same calendar is reused for the birth date, so the current fields must be read
		// before this line; setTime overwrites them.
		cal.setTime(bir);
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH) + 1;
		int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
		// Starts from the year difference and subtracts one if this year's birthday has not come
		// yet. For someone born on the 15th of June, a check 24 years later on the 14th of June
		// gives 23, and on the 15th gives 24.
		int age = yearNow - yearBirth;
		if (monthNow <= monthBirth) {
			if (monthNow == monthBirth) {
				if (dayOfMonthNow < dayOfMonthBirth) {
					age--;
				}
			} else {
				age--;
			}
		}
		return age;
	}

	public static void copy(String content, Context context) {
		// 获取剪贴板管理器：
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Whitespace is trimmed from both ends before copying, and a toast then confirms the copy.
		cm.setText(content.trim());
		ToastUtil.show(context, "已复制");
	}

	public static String paste(Context context) {
		// 获取剪贴板管理器：
		ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = cm.getText();
		// An empty clipboard yields "" rather than null.
		return text == null ? "" : text.toString().trim();
	}

	public static int getStringLen(String content) {
		int length = 0;
		// Null and empty text both give 0.
		if (!TextUtils.isEmpty(content)) {
			length = content.length();
		}
		return length;
	}

	public static int getWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Width in pixels of the default display.
		return wm.getDefaultDisplay().getWidth();
	}

	public static String getLabel(Context context) {
		return DateUtils.formatDateTime(context, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
	}

	/**
	 * A null prefix falls back to "mb_". The suffix is the current time to the second, so two
	 * calls within the same second return the same name.
	 */
	public static String randName(String prefix) {
		if (prefix == null) {
			prefix = "mb_";
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return prefix + df.format(new Date());

	}

	public static String getDate(int day) {
		DateFormat format = new SimpleDateFormat("MM-dd", Locale.CHINESE);
		Date currDate = new Date();
		Calendar c = new GregorianCalendar();
		c.setTime(currDate);
		// Moves back by day days; a negative value moves forward. Only month and day are kept, so
		// the year is not shown.
		c.add(Calendar.DAY_OF_MONTH, -day);
		return format.format(c.getTime());
	}

	public static int getDayOfMonth() {
		DateFormat format = new SimpleDateFormat("dd", Locale.CHINESE);
		String dayStr = format.format(new Date());
		// The day is formatted as two digits and parsed back, so the 5th gives 5.
		return toInt(dayStr);
	}

	public static String getPrice() {
		Random r = new Random();
		// nextInt(20) gives 0-19 and nextFloat adds less than 1, so results run from 0 to just
		// under 20 with at most two decimals. For example, 7 plus 0.456 gives "7.46".
		int intPart = r.nextInt(20);
		Double f = (double) (intPart + r.nextFloat());
		DecimalFormat df = new DecimalFormat("##.##");
		return df.format(f);
	}

	public static String getIntPrice() {
		Random r = new Random();
		int f = r.nextInt(20) + 1;// 1-20
		return "" + f;
	}

	/**
	 * When a ¥ sign is present, everything up to and including it is kept, then a space and the
	 * following number with at most two decimals: "¥12.50" gives "¥ 12.5". Otherwise the whole
	 * text is formatted, and unparsable text gives "0".
	 */
	public static String getIntPrice(String price) {
		DecimalFormat df = new DecimalFormat("###.##");
		if (price.contains("¥")) {
			return price.substring(0, price.indexOf("¥") + 1) + " "
					+ df.format(toDouble(price.substring(price.indexOf("¥") + 1, price.length())));
		}
		return df.format(toDouble(price));
	}

	public static float getCoursePrice(String price) {
		float f = 0;
		try {
			if (!TextUtils.isEmpty(price)) {
				// Empty or unparsable text gives 0.
				f = Float.valueOf(price);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return f;
	}
	public static String formatPrice(float price) {
		DecimalFormat df;
		// Both patterns keep two decimals. For values up to 1 the "0" keeps a leading zero, so 0.5
		// gives "0.50", while 12.3 gives "12.30".
		if (price>1) {
			df = new DecimalFormat(".00");
		}else {
			df = new DecimalFormat("0.00");
		}
		return df.format(price);
	}

	public static String totalPrice(float price) {
		// Drops trailing zeros and decimals beyond two: 12.50 gives "12.5" and 3.0 gives "3".
		DecimalFormat df = new DecimalFormat("##.##");
		return df.format(price);
	}

	public static long toLong(String str) {
		long result = 0;
		try {
			// Null or unparsable text gives 0 after printing the stack trace; the formatDate
			// methods and FileSize(String) rely on this fallback.
			result = Long.parseLong(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int toInt(String str) {
		int result = 0;
		// Checking for empty text first returns 0 without printing an exception for that common
		// case.
		if (TextUtils.isEmpty(str)) {
			return 0;
		}
		try {
			result = Integer.parseInt(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean toBoolean(String str) {
		boolean result = false;
		try {
			// Boolean.parseBoolean returns true only for "true" in any letter case; everything
			// else, including null, gives false.
			result = Boolean.parseBoolean(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static float toFloat(String str) {
		float result = 0;
		try {
			result = Float.parseFloat(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int weiXinToInt(String str) {
		// Multiplies by 100 and rounds to the nearest cent, so "1.5" gives 150 and "2.10" gives 210.
		// Unparsable input gives 0.
		return (int) Math.round(toDouble(str) * 100);
	}

	public static Double toDouble(String str) {
		Double result = 0D;
		try {
			// Returns a boxed Double that is 0 for null or unparsable text, so callers can unbox
			// it without a null check.
			result = Double.parseDouble(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String FileSize(long size) {
		String fileSizeString = "";
		if (0 == size) {
			return "0B";
		}
		// Each unit is 1024 times the previous one and one decimal is shown, so 512 gives
		// "512.0B", 1536 gives "1.5K" and 3145728 gives "3.0M".
		DecimalFormat df = new DecimalFormat("#.0");
		if (size < 1024) {
			fileSizeString = df.format((double) size) + "B";
		} else if (size < 1048576) {
			fileSizeString = df.format((double) size / 1024) + "K";
		} else if (size < 1073741824) {
			fileSizeString = df.format((double) size / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) size / 1073741824) + "G";
		}
		return fileSizeString;
	}

	public static String FileSize(String sizeText) {

		// The text goes through toLong, so unparsable input shows "0B".
		long size = toLong(sizeText);
		return FileSize(size);
	}

	public static String getPercen(long progress, long max) {
		// Computes progress as a share of max times 100; pattern "00" rounds to a whole number
		// with at least two digits, so 1 of 3 gives "33%" and 1 of 20 gives "05%".
		float f = ((float) progress / max) * 100;
		String percent = "0.0%";
		try {
			DecimalFormat df = new DecimalFormat("00");
			percent = df.format(f) + "%";
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return percent;
	}

	public static int getProgress(long progress, long max) {
		// Same computation as getPercen but parsed back to an int, so 1 of 20 gives 5.
		float f = ((float) progress / max) * 100;
		int percent = 0;
		try {
			DecimalFormat df = new DecimalFormat("00");
			percent = Integer.valueOf(df.format(f));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return percent;
	}


	// 保留几位小数
	public static double round(double value, int scale) {
		BigDecimal bd = new BigDecimal(value);
		// Rounds half up at the given scale: round(3.14159, 2) gives 3.14, and 2.5 at scale 0
		// gives 3.0.
		BigDecimal bd1 = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
		return bd1.doubleValue();
	}

	public static String formatTime(long time) {
		// Shows only the minutes and seconds fields of the timestamp in the default time zone;
		// hours are not shown.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"mm:ss");
		Date date = new Date(time);
		return dateFormat.format(date);

	}

	public static String formatDate(String timeText) {
		// timeText is epoch milliseconds as text. Unparsable text becomes 0, which formats as the
		// epoch day.
		long time = toLong(timeText);
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		Date date = new Date(time);
		return dateFormat.format(date);

	}

	public static String getCurr() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		Date curDate = new Date();
		return dateFormat.format(curDate);
	}

	public static String formatDate1(String timeText) {
		// Parses like formatDate but uses a Chinese year/month/day pattern.
		long time = toLong(timeText);
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy年MM月dd日");
		Date date = new Date(time);
		return dateFormat.format(date);

	}

	public static String formatDate11(String timeText) {
		// Same as formatDate1 with hours and minutes added.
		long time = toLong(timeText);
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy年MM月dd日 HH:mm");
		Date date = new Date(time);
		return dateFormat.format(date);

	}

	public static String formatDate2(String timeText) {
		// Same parsing as formatDate, with hours and minutes added.
		long time = toLong(timeText);
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		Date date = new Date(time);
		return dateFormat.format(date);

	}

	public static String formatDate3(String timeText) {
		// Same parsing as formatDate, down to the second.
		long time = toLong(timeText);
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = new Date(time);
		return dateFormat.format(date);

	}

	public static String formatTimeFload(long time) {
		// Like formatTime but with a dot between minutes and seconds.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"mm.ss");
		Date date = new Date(time);
		return dateFormat.format(date);

	}

	public static String getKey(String key) {
		try {
			if (!TextUtils.isEmpty(key)) {
				// Keeps the text after the first '-', so "ab-cd-ef" gives "cd-ef". With no '-',
				// indexOf returns -1 and the whole key comes back. Null or empty keys are returned
				// unchanged.
				key = key.substring(key.indexOf("-") + 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;

	}

	public static int getStatusHeight(Activity activity) {
		int statusHeight = 0;
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The top of the window's visible frame is taken as the status bar height; if it is 0, the
		// platform dimension is read instead.
		statusHeight = frame.top;
		if (0 == statusHeight) {
			// fall back to the internal status_bar_height dimension
			Class<?> dimenClass;
			try {
				// The field is read by reflection to get a resource id, which is then converted to
				// pixels using this activity's resources. Any of the caught failures leaves the
				// result at 0.
				dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimen = dimenClass.newInstance();
				int heightResId = Integer.parseInt(dimenClass
						.getField("status_bar_height").get(dimen)
						.toString());
				statusHeight = activity.getResources()
						.getDimensionPixelSize(heightResId);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return statusHeight;
	}

	public static String getVersion(Context context)// 获取版本号
	{
		try {
			// Flag 0 requests no extra package data. If the lookup throws, "1.0.0" is returned in
			// place of the version name.
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "1.0.0";
		}
	}

	public static String clearnSpace(String source) {
		// Removes only plain spaces; tabs and other whitespace stay.
		return source.replaceAll(" ", "");
	}
}
