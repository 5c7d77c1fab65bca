/*
 * Hashes a string with an appended salt into the 32-character lower-case hex MD5 form.
 */
package cn.privevex.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * Lower-case hex MD5 of input followed by salt (UTF-8).
     */
    public static String MD5Salt(String input, String salt) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((input + salt).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0-255 so that %02x gives two digits. For
                // example, byte -1 becomes ff and 10 becomes 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on Java platforms, so this only rethrows the checked
            // exception unchecked.
            throw new IllegalStateException(e);
        }
    }
}
