package lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as epoch milliseconds, formatted and parsed with SimpleDateFormat patterns.
 */
public class DateUtil {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatNow(String pattern) {
        return formatTime(currentTimeMillis(), pattern);
    }

    /**
     * 0 when the text does not match the pattern.
     */
    public static long parseTime(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * Now moved by amount units of a Calendar field, e.g. (Calendar.DATE, -30) is 30 days ago.
     */
    public static long getOffsetTime(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return calendar.getTimeInMillis();
    }
}
