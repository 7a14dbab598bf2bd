/*
 * Static date and time helpers built on Date, Calendar and SimpleDateFormat. They format and parse
 * date strings, turn minute counts and second counts into display text, and compare moments with
 * the device clock. They also count hours, midnights and fixed-size minute steps between two
 * Calendars. Every method except time builds its own formatter; time reuses one cached formatter
 * held in a static field. daySwitchesBetween depends on tomorrowOClock, and calculateStepOffset
 * and the three-argument calculateStep both use isAtStartDay to decide whether a day is the
 * starting day.
 */
package cn.oblavan.manager.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtil {

    /**
     * Created on the first call to time and reused afterwards, so its locale is the default locale
     * at that first call.
     */
    private static SimpleDateFormat HHmm = null;

    //获取现在的星期
    private int getWeek() {
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives 0 for
        // Sunday through 6 for Saturday.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    //获取前一天的星期
    private int getBefore() {
        // Sunday (0) wraps back to Saturday (6); any other day gives one less, so Monday (1) gives
        // 0.
        return getWeek() == 0 ? 6 : getWeek() - 1;
    }

    public static String commonFormat(String formatStr) {
        Date date = new Date();
        // Uses the default locale; an invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException.
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        return format.format(date).toString();
    }

    public static String formatNowDate(String format) {
        // Locale.CANADA fixes any month or weekday names the pattern prints, whatever the device
        // locale is.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CANADA);
        Date nowTime = new Date(System.currentTimeMillis());
        return sdf.format(nowTime);
    }

    /**
     * 获取某个时间格式
     */
    public static String getTimeFormat() {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date).toString();
    }

    public static String getTimeFormat(Date date) {
        // Keeps only the calendar day of the given Date, so the time of day is dropped.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Returns true only when the date, read as midnight, is not earlier than exactly 24 hours from
     * now, or cannot be read. At 14:00 on the 10th, "yyyy-MM-11" gives false and "yyyy-MM-12" gives
     * true.
     */
    public static boolean isOutOfTime(String date) {

        boolean flag = true;
        // SimpleDateFormat is lenient by default, so an out-of-range month such as 13 rolls into
        // the next year instead of failing the parse.
        SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        //1.首先将预设时间字符串转换成Date
        Date dateInput = null;
        try {
            dateInput = sdf0.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //2.获取今天的日期
        Date dateToday = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(dateToday);
        calendar.add(Calendar.DATE, 1);//把日期往后增加一天，整数  往后推,负数往前移动
        dateToday = calendar.getTime(); //这个时间就是日期往后推一天的结果

        //预设时间早于往后推一天的时间 flag为false
        if (dateInput != null && dateInput.before(dateToday)) {
            flag = false;
        }
        return flag;
    }

    /**
     * Counts whole hours from startTime to endTime after cutting both to the minute by formatting
     * and reparsing them, so seconds never add up to an hour. Division truncates toward zero:
     * 10:00 to 12:59 gives 2, and 12:59 to 10:00 gives -2.
     */
    public static int houseBetween(Date startTime, Date endTime) throws ParseException {
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        startTime = simpleDate.parse(simpleDate.format(startTime));
        endTime = simpleDate.parse(simpleDate.format(endTime));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        long startMillis = calendar.getTimeInMillis();
        calendar.setTime(endTime);
        long endMillis = calendar.getTimeInMillis();
        long hours = (endMillis - startMillis) / (60 * 60 * 1000);
        // Going through a string means a count beyond int range throws NumberFormatException
        // rather than wrapping.
        return Integer.parseInt(String.valueOf(hours));
    }

    public static String timeToMinutes(String time) {
        String[] temp = time.split(":");
        int hour = UnitUtil.toInt(temp[0]);
        int minutes = UnitUtil.toInt(temp[1]);
        // The arithmetic is evaluated before the string concatenation, so hour 2 and minute 30
        // give 2*60+30, which is "150". Input without a colon throws
        // ArrayIndexOutOfBoundsException at temp[1].
        return hour * 60 + minutes + "";
    }

    /*时间戳转换时间*/
    public static String dateFormat(String time, String format) {
        // Input that TextUtil.isEmpty judges empty yields "无" instead of a date.
        if (TextUtil.isEmpty(time))
            return "无";

        SimpleDateFormat sf = new SimpleDateFormat(format);
        long s = Long.valueOf(time);
        int seconds = Integer.parseInt(time);
        // time is read as seconds since the epoch, and the 1000L factor keeps the millisecond
        // product in long: 86400 becomes 86,400,000 ms, one day after the epoch.
        Date date = new Date(seconds * 1000L);
        return sf.format(date);
    }

    public static String proHM(Object num) {
        if (num == null) return null;
        String str = num.toString();
        if (TextUtils.isEmpty(str)) return null;
        Integer count = Integer.valueOf(num.toString());
        int hours = count / 60;
        int minutes = count % 60;
        // A minute count becomes zero-padded hours and minutes: 125 gives 125/60=2 and 125%60=5,
        // so "02:05". Hours past 99 print in full, so 6000 gives "100:00".
        return (hours < 10 ? "0" + hours : hours) + ":" + (minutes < 10 ? "0" + minutes : minutes);
    }

    //秒数，转化成友好显示：
    public static String getFriendlyTime(int result) {
        int h = 0, d = 0, temp = 0;
        StringBuffer sb = new StringBuffer();

        // From one day up, seconds are dropped and zero parts still print: 90061 gives 1天1小时1分钟,
        // and 86400 gives 1天0小时0分钟.
        if (result >= 86400) {
            d = result / 86400;
            temp = result % 86400;
            sb.append(d);
            sb.append("天");


            h = temp / 3600;
            temp = temp % 3600;

            sb.append(h);
            sb.append("小时");

            result = temp / 60;
            sb.append(result);
            sb.append("分钟");
        } else if (result >= 3600) {
            h = result / 3600;
            temp = result % 3600;
            sb.append(h);
            sb.append("小时");

            result = temp / 60;
            sb.append(result);
            sb.append("分钟");
        } else if (result >= 60) {
            temp = result % 60;
            result = result / 60;
            sb.append(result);
            sb.append("分钟");
            sb.append(temp);
            sb.append("秒");
        } else {
            sb.append(result);
            sb.append("秒");
        }
        return sb.toString();
    }

    public static String format(String date) {
        // Reads "yyyy-MM-dd HH:mm" and rewrites it with the Chinese year, month and day markers;
        // input that does not parse returns an empty string.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date startDate;
        try {
            startDate = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);

        return fmt.format(startDate);
    }

    public static String format(String date, String format) {
        // Only the date part is parsed and any trailing text is ignored, so a time in the output
        // pattern always prints as 00:00.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date startDate;
        try {
            startDate = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        SimpleDateFormat fmt = new SimpleDateFormat(format, Locale.CHINA);

        return fmt.format(startDate);
    }

    /**
     * 时间比较
     *
     * @param settime 待比较时间
     * @return 判断时间早于现在返回false, 否则返回true
     */
    public static boolean compareNowTime(String settime) {
        //待比较时间
        long time = Long.parseLong(settime);
        //现在的时间
        long now = getTime();
        //比较结果 >0 表示晚， <0 表示早, 0表示同一时间
        long difference = now - time;
        // settime must be in seconds, like getTime; a value equal to now counts as not earlier and
        // returns true. A non-numeric string throws NumberFormatException from Long.parseLong.
        if (difference <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取当前时间的时间戳(精确到秒)
     */
    public static long getTime() {
        long timeStamp = System.currentTimeMillis();
        // Integer division drops the milliseconds and truncates to the whole second.
        timeStamp = timeStamp / 1000;
        return timeStamp;
    }

    public static boolean isJustUpdate(long date) {
        long now = new Date().getTime();
        // date is in milliseconds. The result is true when it is less than two seconds old, and
        // also for any future value, because the difference is then negative.
        return now - date < 2000;
    }

    // 当前日期往后推days天
    public static String getDateOfAfter(int days) {
        // days*86400000L is computed in long, so large counts do not overflow int, and negative
        // days move back.
        long dateLong = Calendar.getInstance().getTimeInMillis() + days * 86400000L;
        Date date = new Date(dateLong);
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 公元1年1月1日
     */
    public static GregorianCalendar get0Day() {
        // The month is zero-based, so 0 is January; this constructor sets the time of day to
        // midnight.
        return new GregorianCalendar(1, 0, 1);
    }

    public static Calendar getCurrentTime() {
        return Calendar.getInstance();
    }

    public static boolean isToday(Calendar currentFormat) {
        Calendar today = getCurrentTime();
        // Only the year and the day of year are compared, so the time of day does not matter.
        return today.get(Calendar.YEAR) == currentFormat.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == currentFormat.get(Calendar.DAY_OF_YEAR);
    }

    public static String date(Calendar now) {
        StringBuilder date = new StringBuilder(
                now.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
        // For Locale.CHINA the day follows the month directly with 日. Other locales put a space
        // between month and day, and the short weekday name always ends the label.
        if (Locale.getDefault().equals(Locale.CHINA)) {
            date.append(now.get(Calendar.DAY_OF_MONTH));
            date.append("日");
        } else {
            date.append(" ");
            date.append(now.get(Calendar.DAY_OF_MONTH));
        }
        date.append(" ").append(now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));
        return date.toString();
    }

    public static String time(Calendar now) {
        // The formatter is built once and then reused; a later change of the default locale does
        // not affect it.
        if (HHmm == null) {
            HHmm = new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
        return HHmm.format(now.getTime());
    }

    public static int compare(Calendar d1, Calendar d2) {
        long millis1 = d1.getTimeInMillis();
        long millis2 = d2.getTimeInMillis();
        // Returns 1 when d1 is later, -1 when it is earlier and 0 when the instants are equal;
        // only epoch milliseconds are compared, so time zones do not matter.
        return millis1 != millis2 ? millis1 > millis2 ? 1 : -1 : 0;
    }

    /**
     * Counts the midnights crossed from fromDay to toDay. Each full 24 hours adds one. The
     * leftover adds one more when fromDay is closer to its next midnight than toDay is to its own.
     * From 22:00 to 01:00 the next day: 3 hours gives 0 full days, and 2h left against 23h left
     * adds 1, giving 1.
     */
    public static int daySwitchesBetween(Calendar fromDay, Calendar toDay) {
        long fromMills = fromDay.getTimeInMillis();
        long toMills = toDay.getTimeInMillis();

        int count = tomorrowOClock(fromDay) - fromMills < tomorrowOClock(toDay) - toMills ? 1 : 0; //fromDay是否当日跨天
        count += (int) ((toMills - fromMills) / 86400000L); //每24小时就是一次日期变化.
        return count;
    }

    /**
     * Returns the next midnight strictly after the instant, in that Calendar's zone; working on a
     * clone leaves the caller's Calendar unchanged.
     */
    private static long tomorrowOClock(Calendar calendar) {
        Calendar midnight = (Calendar) calendar.clone();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // A time exactly at midnight returns the next midnight, so a whole day is left.
        if (midnight.getTimeInMillis() <= calendar.getTimeInMillis()) {
            midnight.add(Calendar.DAY_OF_YEAR, 1);
        }
        return midnight.getTimeInMillis();
    }

    /**
     * On the start day, this is the number of stepGap-minute slots before the start time, with a
     * partial slot rounded up. For stepGap 15 at 09:20: 9*(60/15)=36 plus 2, which gives 38. Any
     * other day gives 0. 60/stepGap truncates, so stepGap 7 counts 8 slots per hour, and stepGap 0
     * throws ArithmeticException.
     */
    public static int calculateStepOffset(Calendar startDay, Calendar day, int stepGap) {
        if (isAtStartDay(startDay, day)) {
            int step = 0;
            int hour = startDay.get(Calendar.HOUR_OF_DAY);
            step += hour * (60 / stepGap);
            int minutes = startDay.get(Calendar.MINUTE);
            int icr = 0;
            if (minutes % stepGap > 0) icr = 1;
            // Multiplying and then dividing by stepGap cancels out, which leaves the rounded-up
            // slot count: 20 minutes at stepGap 15 gives 20/15+1 = 2.
            step += ((minutes / stepGap + icr) * stepGap) / stepGap;
            return step;
        }
        return 0;
    }

    public static int calculateStep(Calendar startDay, int stepGap) {
        int hour = startDay.get(Calendar.HOUR_OF_DAY);
        int minutes = startDay.get(Calendar.MINUTE);
        // Counts slots from midnight and rounds down: 09:20 with stepGap 15 gives 560/15 = 37.
        return (hour * 60 + minutes) / stepGap;
    }

    public static int calculateStep(Calendar fromDay, Calendar day, int stepGap) {
        int deltaHour;
        int deltaMinute;
        // On the start day the count is measured from fromDay's time, otherwise from midnight of
        // day. fromDay 09:20 and day 10:05 with stepGap 15 give (60-15)/15 = 3; an earlier day
        // time gives a negative count.
        if (isAtStartDay(fromDay, day)) {
            deltaHour = day.get(Calendar.HOUR_OF_DAY) - fromDay.get(Calendar.HOUR_OF_DAY);
            deltaMinute = day.get(Calendar.MINUTE) - fromDay.get(Calendar.MINUTE);
        } else {
            deltaHour = day.get(Calendar.HOUR_OF_DAY);
            deltaMinute = day.get(Calendar.MINUTE);
        }
        return (deltaHour * 60 + deltaMinute) / stepGap;
    }

    private static boolean isAtStartDay(Calendar fromDay, Calendar day) {
        // Same day when the year and the day of year match, each read in its own Calendar's time
        // zone.
        return day.get(Calendar.YEAR) == fromDay.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == fromDay.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 获取指定年月的上一个月第一天的0时0分0秒
     * month从0开始计算，0表示一月
     *
     * @param year  入参
     * @param month 入参
     * @return 返回的是date类型
     */
    public static Date getSupportBeginDayofMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        // The Calendar is lenient, so month 12 means January of year+1.
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // One day back from the 1st lands on the last day of the previous month; setting the day
        // to 1 again then gives that month's first day. Month 0 yields the first of December of
        // year-1.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        Date createTime = new Date(cal.getTime().getTime());
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    // 获取指定年月的上一个月最后一天的23时59分59秒
    public static Date getSupportEndDayofMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        // lastDate is captured before the day field is reset, so the value returned is the
        // previous month's last day at 23:59:59.
        Date lastDate = cal.getTime();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        Date finaldate = new Date(cal.getTime().getTime());
        return lastDate;
    }

    // request yearMonth is 201601
    public static String dateForMonth(String yearMonth) {
        // The first four characters are the year and the rest are the month; a string shorter than
        // four characters throws StringIndexOutOfBoundsException.
        int year = UnitUtil.toInt(yearMonth.substring(0, 4));
        int month = UnitUtil.toInt(yearMonth.substring(4));

        Calendar calendar = Calendar.getInstance();

        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added to compare with the 1-based month in the
        // input.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        // The current month gives 本月, another month of this year gives for example 3月, and any
        // other year gives year-month with no zero padding.
        if (year == currentYear) {
            if (month == currentMonth) {
                return "本月";
            } else {
                return month + "月";
            }
        } else {
            return year + "-" + month;
        }
    }
}
