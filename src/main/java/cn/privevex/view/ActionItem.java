package cn.privevex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One row of a {@link TitlePopup}: a title and an icon.
 */
public class ActionItem {

    final CharSequence mTitle;

    final Drawable mDrawable;

    public ActionItem(Context context, String title, int drawableId) {
        mTitle = title;
        // An unknown id throws Resources.NotFoundException here, when the item is built.
        mDrawable = context.getResources().getDrawable(drawableId);
    }
}
