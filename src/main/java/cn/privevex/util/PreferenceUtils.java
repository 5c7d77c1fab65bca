package cn.privevex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.privevex.dao.Preferences;

/**
 * Every stored preference goes through here, in the app's one default SharedPreferences file.
 */
public class PreferenceUtils {

    @SuppressWarnings("deprecation")
    private static SharedPreferences getPreferences(Context context) {
        // All keys share this one file, so key names must be unique across the app.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getPreferToken(Context context) {
        return getStringValue(context, Preferences.LOGIN_TOKEN, "");
    }

    public static String getPreferLoginName(Context context) {
        return getStringValue(context, Preferences.LOGIN_USER, "");
    }

    public static String getPreferAvatarUrl(Context context) {
        return getStringValue(context, Preferences.AVATAR_URL, "");
    }

    /**
     * The default is "" when nothing is stored yet.
     */
    public static String getPreferPersonInfo(Context context) {
        return getStringValue(context, Preferences.PERSONALINFO, "");
    }

    /**
     * A JSON array of messages; "[]" when none is stored.
     */
    public static String getPreferMessages(Context context) {
        return getStringValue(context, Preferences.MESSAGES, "[]");
    }

    public static String getStringValueInPreferences(Context context, String key) {
        // A missing key reads as "", so absent and empty cannot be told apart.
        return getStringValue(context, key, "");
    }

    public static String getStringValue(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * Stores the value under the key; a null value removes the key.
     */
    public static void modifyStringValueInPreferences(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Removing the key, rather than storing null, lets every getter return its default again;
        // logout relies on this.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // apply() updates memory at once and writes to disk in the background; it reports no
        // failure.
        editor.apply();
    }
}
