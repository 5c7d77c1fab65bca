/*
 * Keeps one child per adapter item, rebuilt by fillViews whenever the adapter is set or its data
 * changes. onMeasure sums the children's widths. onLayout clamps the shared scroll offset mOffset
 * and places the children side by side, shifted left by it. The gesture detector, fed from
 * dispatchTouchEvent, changes mOffset and requests a new layout. Because children are added in
 * adapter order, a child's index doubles as its adapter position.
 */
package cn.privevex.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays out every view of its adapter in one row, scrolled sideways by dragging. A tap on an item
 * reaches the item click listener with the adapter position. Meant for short lists: all item
 * views are kept as children.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;

    /** How far the row is scrolled to the left, in pixels. */
    private int mOffset;

    private final GestureDetector mGestureDetector;

    /**
     * A change or invalidation rebuilds all children; the scroll offset is kept and gets
     * re-clamped at the next layout.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets GestureDetector go on to report scrolls and
                // taps for the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A mostly horizontal drag stops the parent, such as a vertical scroller, from
                // intercepting the rest of the gesture.
                if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is the previous x minus the current x, so dragging left gives a
                // positive value and moves the content left. The unbounded sum is clamped later in
                // onLayout.
                mOffset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Child bounds already include the -mOffset shift, so they compare directly
                    // with the event's coordinates in this view.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        // The child index i is the adapter position, because fillViews adds one
                        // child per position in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering keeps the old adapter from rebuilding this view after it has been
        // replaced.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Clearing before fillViews means no old child is offered to the new adapter as a
        // convertView; the offset reset restarts scrolling at the left.
        removeAllViewsInLayout();
        mOffset = 0;
        fillViews();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls the row so that the item at the position starts at the left edge.
     */
    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // getLeft already includes the current shift. With offset 100, left padding 10 and
            // item left 250, the new offset is 340, placing the item at x 10; onLayout may still
            // clamp it.
            mOffset += getChildAt(position).getLeft() - getPaddingLeft();
            requestLayout();
        }
    }

    /**
     * Rebuilds the children from the adapter, handing each position its previous view to reuse.
     */
    private void fillViews() {
        // Collected first because removeAllViewsInLayout empties the child list.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // Position i is offered the view that was at index i, or null beyond the old count, so
            // an adapter that honours convertView can reuse it.
            View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Defaulting to wrap-content guarantees onMeasure can read lp.width and lp.height for
            // every child.
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // The in-layout add skips a layout request per child; a single requestLayout follows
            // the loop.
            addViewInLayout(child, -1, lp, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int totalWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Fixed widths are kept exactly; MATCH_PARENT and WRAP_CONTENT both measure
            // unconstrained, so each child takes its natural width rather than the row's.
            int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            totalWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // resolveSize lets an AT_MOST or EXACTLY spec cap the summed content size.
        setMeasuredDimension(
                resolveSize(totalWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(maxHeight + verticalPadding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int totalWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            totalWidth += getChildAt(i).getMeasuredWidth();
        }
        int visibleWidth = r - l - getPaddingLeft() - getPaddingRight();
        // The offset stays within [0, totalWidth - visibleWidth]: three 120px children in a 300px
        // area allow 0 to 60. When the content is narrower the upper bound is negative and max
        // makes it 0.
        mOffset = Math.max(0, Math.min(mOffset, totalWidth - visibleWidth));

        int left = getPaddingLeft() - mOffset;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first, and the detector also sees every event, so a drag that
        // starts on an item still scrolls. A result of true from either keeps the gesture coming
        // here.
        boolean handled = super.dispatchTouchEvent(ev);
        return mGestureDetector.onTouchEvent(ev) || handled;
    }
}
