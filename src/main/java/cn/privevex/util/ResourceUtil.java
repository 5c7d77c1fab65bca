/*
 * Static lookups of a drawable, colour or string by resource id through the context's Resources;
 * each method is a one-line pass-through with no caching.
 */
package cn.privevex.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtil {

    /**
     * Both the drawable and colour lookups use the theme-less overloads that newer API levels
     * deprecate, hence the suppressions.
     */
    @SuppressWarnings("deprecation")
    public static Drawable getResourcesDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }

    @SuppressWarnings("deprecation")
    public static int getResourcesColor(Context context, int resId) {
        return context.getResources().getColor(resId);
    }

    public static String getResourcesString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
