package cn.privevex.util;

import android.content.Context;
import android.widget.Toast;

public class PromptUtil {

    /**
     * Shows a short toast through the application context, so a finishing activity can still
     * prompt; a null context (e.g. IHealthActivity.INSTANCE already gone) shows nothing.
     */
    public static void show(Context context, String message) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        // The null check above keeps getString from throwing; the text is resolved before
        // delegating.
        show(context, context.getString(resId));
    }
}
