package cn.privevex.view;

import android.content.Context;

/**
 * The period chooser of the rank screens (yesterday, today, seven days, all).
 */
public class MotionRankPopup extends TitlePopup {

    public MotionRankPopup(Context context, int width, int height) {
        // Adds no items itself; rows come from addAction.
        super(context, width, height);
    }
}
