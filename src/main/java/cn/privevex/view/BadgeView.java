/*
 * Styles a rounded badge label and, when built with a target, re-parents that target at runtime.
 * The target constructor runs init for styling, then applyTo for re-parenting. The badge stays
 * GONE until show. Each show rebuilds the FrameLayout params from the stored position and margins,
 * so setBadgePosition and setBadgeMargin only take effect at the next show.
 */
package cn.privevex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red count label laid over a target view. The target is moved into a FrameLayout that takes
 * its place in the parent, and the badge is added on top of it, hidden until {@link #show()}.
 * Positions: 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre.
 */
public class BadgeView extends TextView {

    private View mTarget;

    /**
     * Any value other than 1, 3, 4 or 5 falls to the default branch of applyLayoutParams, which
     * places the badge top right.
     */
    private int mPosition = 2;

    private int mHorizontalMargin;

    private int mVerticalMargin;

    /**
     * Inflated from XML there is no target, so mTarget stays null and show only toggles
     * visibility, keeping whatever layout params the inflater gave.
     */
    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgeView(Context context, View target) {
        super(context);
        init();
        applyTo(target);
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // Margins and the side padding below default to 5dp converted to pixels; at density 2 that
        // is 10px.
        mHorizontalMargin = (int) (5 * density);
        mVerticalMargin = mHorizontalMargin;
        // Corner radius is 8dp; RoundRectShape takes an x and a y radius for each of the four
        // corners, hence eight equal values.
        float r = 8 * density;
        ShapeDrawable background = new ShapeDrawable(
                new RoundRectShape(new float[]{r, r, r, r, r, r, r, r}, null, null));
        background.getPaint().setColor(Color.parseColor("#CCFF0000"));
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        int padding = (int) (5 * density);
        setPadding(padding, 0, padding, 0);
        setVisibility(View.GONE);
    }

    /**
     * The target must already sit in a ViewGroup and have layout params: with no parent, parent is
     * null and indexOfChild throws, and a null lp fails when the container's params are derived
     * from it.
     */
    private void applyTo(View target) {
        mTarget = target;
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        ViewGroup parent = (ViewGroup) target.getParent();
        // The index is read before removal so the container can take exactly the same slot among
        // the parent's children.
        int index = parent.indexOfChild(target);
        parent.removeView(target);

        // The container takes the target's place and its layout params; the target fills it.
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, lp);
        // A WRAP_CONTENT dimension stays wrapping; MATCH_PARENT or a fixed size becomes
        // MATCH_PARENT, since the container now carries the original lp and with it any fixed
        // size.
        container.addView(target, new FrameLayout.LayoutParams(
                lp.width == ViewGroup.LayoutParams.WRAP_CONTENT ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : ViewGroup.LayoutParams.MATCH_PARENT,
                lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so it draws on top of it.
        container.addView(this);
        parent.invalidate();
    }

    public void setBadgePosition(int layoutPosition) {
        mPosition = layoutPosition;
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        mHorizontalMargin = horizontal;
        mVerticalMargin = vertical;
    }

    public void show() {
        // Without a target there is no FrameLayout to position in, so layout params are left as
        // they are.
        if (mTarget != null) {
            applyLayoutParams();
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void applyLayoutParams() {
        // Fresh params on each call, so gravity or margins from an earlier position never carry
        // over. Margins go only on the two sides touching the chosen corner; the centre gets none.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (mPosition) {
            case 1:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.setMargins(mHorizontalMargin, mVerticalMargin, 0, 0);
                break;
            case 3:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.setMargins(mHorizontalMargin, 0, 0, mVerticalMargin);
                break;
            case 4:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                lp.setMargins(0, 0, mHorizontalMargin, mVerticalMargin);
                break;
            case 5:
                lp.gravity = Gravity.CENTER;
                break;
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.setMargins(0, mVerticalMargin, mHorizontalMargin, 0);
                break;
        }
        setLayoutParams(lp);
    }
}
