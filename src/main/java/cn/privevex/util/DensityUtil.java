package cn.privevex.util;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to pixels with the display density, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // E.g. 3dp at density 1.5 is 4.5, rounded to 5px.
        return Math.round(dpValue * scale);
    }
}
