package cn.privevex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * Formats the date with a SimpleDateFormat pattern, e.g. "yyy-MM-dd HH:mm" or "MM月dd日".
     */
    public static String formatDate(Date date, String pattern) {
        // A fresh SimpleDateFormat per call; instances are not thread-safe.
        return new SimpleDateFormat(pattern).format(date);
    }
}
