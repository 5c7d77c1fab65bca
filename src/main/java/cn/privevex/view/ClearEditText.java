package cn.privevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * An EditText that can shake to point at an invalid input.
 */
public class ClearEditText extends EditText {

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShakeAnimation() {
        startAnimation(shakeAnimation(5));
    }

    /**
     * A sideways shake of {@code counts} cycles within one second.
     */
    public static Animation shakeAnimation(int counts) {
        // Swings up to 10 px either side of the start; with counts 5 over 1000 ms, each cycle
        // takes 200 ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }
}
