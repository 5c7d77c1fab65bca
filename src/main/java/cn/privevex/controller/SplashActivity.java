/*
 * Picks the first screen from the stored token: a token that StringUtil.isEmpty rejects leads to
 * LoginActivity_, and any other token leads to IHealthActivity.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import cn.privevex.R;
import cn.privevex.util.PreferenceUtils;
import cn.privevex.util.StringUtil;

/**
 * The launcher: a stored token opens the main screen, otherwise the log-in screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        if (StringUtil.isEmpty(PreferenceUtils.getPreferToken(this))) {
            startActivity(new Intent(this, LoginActivity_.class));
        } else {
            startActivity(new Intent(this, IHealthActivity.class));
        }
        // Finishing straight after starting the next screen keeps the splash out of the back
        // stack, so back never returns to it.
        finish();
    }
}
