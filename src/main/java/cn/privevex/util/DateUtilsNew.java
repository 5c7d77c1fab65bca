package cn.privevex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtilsNew {

    /**
     * Formats a Unix time given in seconds as a string; a blank or "null" input gives "".
     */
    public static String gerUnixTime2String(String unixSeconds, String pattern) {
        if (unixSeconds == null || unixSeconds.trim().length() == 0 || "null".equals(unixSeconds)) {
            return "";
        }
        // Seconds times 1000 gives milliseconds, e.g. "90" is 90000 ms. Non-digits throw
        // NumberFormatException.
        return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(unixSeconds.trim()) * 1000));
    }
}
