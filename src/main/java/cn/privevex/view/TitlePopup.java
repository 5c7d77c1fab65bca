/*
 * Builds one TextView row per added ActionItem inside a vertical LinearLayout, which is the
 * popup's content. Each row's click listener captures its item and the index it had when added, so
 * positions count from 0 in add order. show measures the list and offsets the drop-down to centre
 * it under the anchor; the width and height passed to the constructor still set the window size.
 */
package cn.privevex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down popup listing {@link ActionItem}s vertically, in the order they were added.
 * A tap closes the popup and reports the item and its position.
 */
public class TitlePopup extends PopupWindow {

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }

    private final Context mContext;

    private final List<ActionItem> mActionItems = new ArrayList<ActionItem>();

    private final LinearLayout mListLayout;

    private OnItemOnClickListener mItemOnClickListener;

    public TitlePopup(Context context, int width, int height) {
        super(context);
        mContext = context;
        setWidth(width);
        setHeight(height);
        // A focusable popup takes key focus from the window beneath it, so the Back key reaches
        // the popup and closes it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // A background is what lets a touch outside the popup close it.
        setBackgroundDrawable(new ColorDrawable(0xEE333333));

        mListLayout = new LinearLayout(context);
        mListLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(mListLayout);
    }

    public void addAction(ActionItem action) {
        // A null item is ignored and takes no position.
        if (action == null) {
            return;
        }
        final ActionItem item = action;
        // Taken before the add, so the first item gets 0, the second 1, and so on.
        final int position = mActionItems.size();
        mActionItems.add(item);

        int padding = dp(12);
        TextView row = new TextView(mContext);
        row.setText(item.mTitle);
        row.setTextColor(Color.WHITE);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Horizontal padding is doubled: 24dp at the sides, 12dp top and bottom.
        row.setPadding(padding + padding, padding, padding + padding, padding);
        if (item.mDrawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set here to
            // an 18dp square first.
            item.mDrawable.setBounds(0, 0, dp(18), dp(18));
            row.setCompoundDrawables(item.mDrawable, null, null, null);
            row.setCompoundDrawablePadding(dp(8));
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the listener runs, so a listener that opens another
                // window does so after this one is gone.
                dismiss();
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(item, position);
                }
            }
        });
        mListLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        mItemOnClickListener = onItemOnClickListener;
    }

    /**
     * Shows the popup below the anchor, centred on it.
     */
    public void show(View anchor) {
        // Unspecified specs in both directions give the list's natural size, independent of the
        // window size.
        mListLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Example: a 300px anchor and a 200px list give xOff 50; a list wider than the anchor
        // gives a negative offset, shifting the popup left.
        int xOff = (anchor.getWidth() - mListLayout.getMeasuredWidth()) / 2;
        showAsDropDown(anchor, xOff, 0);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 1.5, 12dp is 18.5, which becomes 18.
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
