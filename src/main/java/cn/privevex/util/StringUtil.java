package cn.privevex.util;

public class StringUtil {

    /**
     * True for null or "" (no trimming).
     */
    public static boolean isEmpty(String str) {
        // The null test must come first, or length() would be called on null.
        return str == null || str.length() == 0;
    }
}
