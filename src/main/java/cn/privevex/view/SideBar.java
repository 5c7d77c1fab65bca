/*
 * Divides its height into equal bands, one per entry of LETTERS, and draws each letter centred in
 * its band, highlighting index mChoose. dispatchTouchEvent maps the touch y to a band, updates
 * mChoose, and notifies the listener only when the band changes. It also drives the tip TextView.
 * Both the listener and the tip may be null.
 */
package cn.privevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A vertical index of A-Z and #. Touching or sliding over it reports the letter under the
 * finger and shows it in the tip TextView until the finger is lifted.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener mListener;

    private TextView mTextDialog;

    /** Index of the letter being touched, -1 when none. */
    private int mChoose = -1;

    private final Paint mPaint = new Paint();

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // 12sp is converted to pixels with the screen's display metrics, so the letters follow the
        // user's font scale.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Band height; a 540px-tall bar gives 540 / 27 = 20px per letter.
        float singleHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
            // Starting x that centres the letter's measured width horizontally.
            float x = width / 2f - mPaint.measureText(LETTERS[i]) / 2f;
            // ascent is negative and descent positive, so subtracting their average from the
            // band's middle centres the glyphs vertically on it.
            float y = singleHeight * i + singleHeight / 2f - (mPaint.ascent() + mPaint.descent()) / 2f;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Example: height 540 and y 100 give 100 / 540 * 27 = 5, the sixth letter. A y just above
        // the top truncates to 0; at or below the bottom the index reaches 27 or more and is
        // skipped by the range check.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Lifting or cancelling always clears the highlight and hides the tip, whatever the index.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
        } else if (index != mChoose && index >= 0 && index < LETTERS.length) {
            mChoose = index;
            if (mListener != null) {
                mListener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[index]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
