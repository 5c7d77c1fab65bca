package cn.privevex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.privevex.application.IHealthApplication;
import cn.privevex.controller.IHealthActivity;
import cn.privevex.controller.LoginActivity_;
import cn.privevex.dao.Preferences;
import cn.privevex.http.IHealthClient;

public class ActivityUtil {

    /**
     * What a log-out forgets: the login and everything stored for that user.
     */
    private static final String[] USER_KEYS = {Preferences.LOGIN_TOKEN, Preferences.LOGIN_USER,
            Preferences.PERSONALINFO, Preferences.IDNO, Preferences.USER_NAME, Preferences.AVATAR_URL,
            Preferences.MESSAGES, Preferences.FriendCircle, Preferences.SANSUI_ID,
            Preferences.WRIST_VERSION, Preferences.WEIGHT_ID, Preferences.BLOOD_PRESSURE_ID};

    public static IHealthApplication getApplication(Activity activity) {
        // Throws ClassCastException unless the application class is IHealthApplication.
        return (IHealthApplication) activity.getApplication();
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Clears the stored login, drops the HTTP clients (and their token headers), finishes the
     * given screen and the main screen and opens the log-in screen in a fresh task. A null
     * activity falls back to IHealthActivity.INSTANCE; with neither there is no context to use.
     */
    public static void logout(Activity activity) {
        Activity current = activity != null ? activity : IHealthActivity.INSTANCE;
        if (current == null) {
            return;
        }
        Context context = current.getApplicationContext();
        // A null value removes each key, so the getters fall back to their defaults, e.g. an empty
        // token. A new per-user key must be added to USER_KEYS, or it outlives log-out.
        for (String key : USER_KEYS) {
            PreferenceUtils.modifyStringValueInPreferences(context, key, null);
        }
        IHealthClient.resetAsyncHttpClient();
        // The dialog is closed before its activity is finished.
        LoadingUtil.dismiss();
        if (IHealthActivity.INSTANCE != null) {
            IHealthActivity.INSTANCE.finish();
        }
        current.finish();
        Intent intent = new Intent(context, LoginActivity_.class);
        // Starting from the application context needs NEW_TASK. CLEAR_TASK drops the old screens
        // so back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
