/*
 * Pull-to-refresh works by changing the height in the header's layout params. onTouchEvent turns
 * downward finger movement at the top of the list into header height. On release the header either
 * snaps to full height and starts a refresh, or collapses to zero. Load-more is gated by
 * mEnablePullLoad and mPullLoading and fires from either the footer tap or the idle-at-end scroll
 * listener. The running flags block repeat triggers until the caller ends the request.
 */
package cn.privevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-down refresh and load-more. The header row (list position 0) grows as the
 * list is pulled down at its top; released past its full height it starts a refresh. The footer
 * "加载更多", shown only while loading more is enabled, loads more when tapped or when the list
 * is scrolled to its end. {@link #stopRefresh()} and {@link #stopLoadMore()} end each.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Pulling moves the header by this fraction of the finger's travel. */
    private static final float OFFSET_RATIO = 1.8f;

    private IXListViewListener mListViewListener;

    private final LinearLayout mHeaderView;

    private final TextView mHeaderHintView;

    private final TextView mHeaderTimeView;

    /**
     * Full header height, 60dp in pixels: the threshold a release must pass to refresh, and the
     * height held while refreshing.
     */
    private final int mHeaderHeight;

    private final TextView mFooterHintView;

    private boolean mEnablePullRefresh = true;

    private boolean mPullRefreshing = false;

    private boolean mEnablePullLoad = false;

    private boolean mPullLoading = false;

    /**
     * -1 means no reference y is recorded; it is reset on each release or cancel.
     */
    private float mLastY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Computed before the header is built, which uses it for the content height.
        mHeaderHeight = dp(60);

        // Header: an outer row whose height is what is pulled into view, holding content of fixed
        // height aligned to its bottom.
        mHeaderView = new LinearLayout(context);
        mHeaderView.setGravity(Gravity.BOTTOM);
        // Starts at height 0, so the header is hidden; AbsListView params are needed because
        // setVisibleHeight casts to that type.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        LinearLayout headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER);
        mHeaderHintView = new TextView(context);
        mHeaderHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHeaderHintView.setText("下拉刷新");
        mHeaderTimeView = new TextView(context);
        mHeaderTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mHeaderTimeView.setVisibility(View.GONE);
        headerContent.addView(mHeaderHintView);
        headerContent.addView(mHeaderTimeView);
        // The content keeps full height while the outer row grows from 0; with bottom gravity, its
        // bottom edge shows first as the list is pulled.
        mHeaderView.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                mHeaderHeight));
        // Added as not selectable, so tapping it does nothing; it is still list position 0, so
        // item clicks arrive with the first adapter row as position 1.
        addHeaderView(mHeaderView, null, false);

        // Footer: the hint is gone while loading more is disabled, which leaves a row of no height.
        LinearLayout footerView = new LinearLayout(context);
        mFooterHintView = new TextView(context);
        mFooterHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mFooterHintView.setGravity(Gravity.CENTER);
        mFooterHintView.setText("加载更多");
        mFooterHintView.setVisibility(View.GONE);
        mFooterHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerView.addView(mFooterHintView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dp(48)));
        // The footer row stays in the list even while load-more is disabled, so getCount always
        // includes it.
        addFooterView(footerView, null, false);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount counts the header and footer, so a last visible position of getCount()
                // - 1 means the footer row is on screen; startLoadMore still does nothing unless
                // loading is enabled and idle.
                if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Collapses any header height already pulled out.
            setVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Enabling clears the loading flag and restores the idle hint, so the next tap or
            // scroll to the end can start a new load.
            mPullLoading = false;
            mFooterHintView.setText("加载更多");
            mFooterHintView.setVisibility(View.VISIBLE);
        } else {
            mFooterHintView.setVisibility(View.GONE);
        }
    }

    public void stopRefresh() {
        // Guarded, so calling this with no refresh running leaves the header's height as it is.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderHintView.setText("下拉刷新");
            setVisibleHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterHintView.setText("加载更多");
        }
    }

    public void setRefreshTime(String time) {
        mHeaderTimeView.setText(time);
        mHeaderTimeView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no reference y recorded since the last release, the current event becomes the
        // reference, so the first delta is zero.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen y keeps the delta unaffected by the list scrolling or the header
                // growing under the finger.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header grows only when the top row is showing and the finger moves down, or
                // when the header is already out, which lets an upward move shrink it again.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getVisibleHeight() > 0 || deltaY > 0)) {
                    // Example: 90px of downward travel adds 90 / 1.8 = 50px of header; shrinking
                    // below zero is prevented by the clamp in setVisibleHeight.
                    setVisibleHeight((int) (getVisibleHeight() + deltaY / OFFSET_RATIO));
                    mHeaderHintView.setText(getVisibleHeight() > mHeaderHeight ? "松开刷新" : "下拉刷新");
                    // Pinning the list to its first row stops it from scrolling while the header
                    // grows.
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > 0) {
                    // Past full height the release refreshes; at or under it the header collapses.
                    // At exactly 60dp it collapses, since the test is strict.
                    if (getVisibleHeight() > mHeaderHeight) {
                        startRefresh();
                    } else {
                        setVisibleHeight(0);
                    }
                }
                break;
        }
        // Every event still reaches ListView, so normal scrolling and item clicks keep working
        // alongside the pull.
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderHintView.setText("正在刷新");
        // Snaps the header to exactly full height for as long as the refresh runs.
        setVisibleHeight(mHeaderHeight);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Both the footer tap and the scroll listener call this, and the guard lets only one load
        // run until stopLoadMore or setPullLoadEnable clears the flag.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterHintView.setText("正在加载");
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private int getVisibleHeight() {
        // Reads the height last set in the params, not a measured size, so it is current before
        // any layout pass.
        return mHeaderView.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
        // Negative heights, for example from pushing up past the top, are clamped to 0.
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
    }

    private int dp(int value) {
        // Rounds dp to the nearest pixel, as in TitlePopup: at density 1.5, 60dp becomes 90px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
