/*
 * Full-screen countdown shown before a workout; it ends by returning a result code and closing. A
 * background thread lowers the shared seconds counter once per second and sends a message each
 * time. The main-thread handler reads the counter when the message arrives and shows the number
 * with a scale-and-fade animation, then GO, then finishes. The back key is swallowed, so the
 * countdown cannot be left early.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import cn.privevex.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 运动前的倒计时
 */
@EActivity(R.layout.activity_thecountdow)
public class SportsTheCountdownActivity extends Activity {

    @ViewById(R.id.ac)
    TextView text;
    Animation scaleAnimation;
    Animation alphaAnimation;
    AnimationSet set;

    /**
     * Reads seconds when the message is handled, not when it was sent: 5 to 1 show as digits, 0
     * shows GO, and -1 sets result 20032 and finishes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (seconds == 0) {
                        text.startAnimation(set);
                        text.setText("GO");
                    } else if (seconds > 0) {
                        text.startAnimation(set);
                        text.setText(String.valueOf(seconds));
                    } else {
                        setResult(20032);
                        finish();
                    }
                    break;
            }
        }

    };
    /**
     * Starts at 6 because the thread decrements before its first message, so the first digit shown
     * is 5; the loop stops after sending -1, about six seconds in.
     */
    int seconds = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        alphaAnimation = new AlphaAnimation(0.1f, 1.0f);

        scaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f);

        // true makes both animations share the set's interpolator. The 500 ms duration set on the
        // set applies to both, growing from one tenth size and opacity to full.
        set = new AnimationSet(true);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        set.setDuration(500);
        new Thread() {
            @Override
            public void run() {
                while (seconds != -1) {
                    seconds--;
                    handler.sendEmptyMessage(1);
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @AfterViews
    protected void init() {
        Bundle bundle = getIntent().getExtras();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed so the countdown cannot be cancelled; other keys keep default
                // handling.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
