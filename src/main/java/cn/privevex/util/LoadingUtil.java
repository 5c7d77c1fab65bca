package cn.privevex.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One loading dialog at a time, held here so that dismiss() needs no argument.
 */
public class LoadingUtil {

    private static ProgressDialog sDialog;

    private static Context sOwner;

    /**
     * Shows "加载中..." over the given activity. A dialog already showing for the same activity is
     * kept; one left on another activity is dismissed first.
     */
    @SuppressWarnings("deprecation")
    public static void show(Context context) {
        // This is an identity check: the same activity keeps its dialog instead of getting a new
        // one.
        if (sDialog != null && sOwner == context && sDialog.isShowing()) {
            return;
        }
        dismiss();
        // Showing a dialog over a finishing activity fails with a bad window token, so none is
        // shown.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Stored only after show() succeeds, so a failed show leaves nothing to dismiss.
        sDialog = dialog;
        sOwner = context;
    }

    /**
     * Closes the current dialog; does nothing when none is showing.
     */
    public static void dismiss() {
        if (sDialog == null) {
            return;
        }
        try {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // The window went away with its finished activity.
        }
        sDialog = null;
        sOwner = null;
    }
}
