/*
 * Shows a password-recovery screen that asks the server to send a verification code for a
 * username, then lets the user continue to the reset screen with that code. A successful send
 * stores the server's code in mCheckCode and starts a 45-second countdown on the fetch button. The
 * countdown runs on a Timer thread and reaches the UI only through the Handler built in onCreate.
 * Going on to ResetPWDActivity_ checks the typed code against the stored one on the device. No
 * request is made at that step.
 */
package cn.privevex.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.privevex.R;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.log.Logger;
import cn.privevex.service.PersonService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PreferenceUtils;
import cn.privevex.util.PromptUtil;
import cn.privevex.view.ClearEditText;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint ("HandlerLeak")
@EActivity (R.layout.activity_forget_pwd)
public class ForgetPWDActivity extends Activity {
    @ViewById (R.id.forget_username)
    protected ClearEditText    mUserNameView;
    @ViewById (R.id.forget_check_code)
    protected ClearEditText    mCheckCodeView;
    @ViewById (R.id.forget_check_code_btn)
    protected Button           mFetchCodeBtn;
    private static final Logger LOGGER    = Logger.getLogger(ForgetPWDActivity.class);

    // Code returned by the last successful send. It stays "" until a send succeeds, so before then
    // isValidateInfo rejects any non-empty typed code as incorrect.
    private String              mCheckCode = "";
    private PersonService       mPersonService;
    private Timer               mTimer;
    // Seconds left in the countdown. Each successful send resets it to 45, and the timer thread
    // decrements it once per tick.
    private int                 interval   = 45;
    private Handler             handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mPersonService = ActivityUtil.getApplication(this).getPersonSevice(this);

        mTimer = new Timer();

        // Created in onCreate on the main thread, so handleMessage runs there and may touch the
        // button; the timer thread cannot. what 0 shows the arg1 seconds left, and what 1 restores
        // the label and re-enables the button.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    mFetchCodeBtn.setText(msg.arg1 + "s后，可\n重新获取");
                    break;
                case 1:
                    mFetchCodeBtn.setText("获取验证码");
                    mFetchCodeBtn.setEnabled(true);
                    break;
                default:
                    break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("重置密码"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("重置密码"); //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared timer so no countdown task keeps posting to the handler after the
        // activity is gone.
        mTimer.cancel();
    }

    // Passes the given username and the code as typed to the target screen as "username" and
    // "authCode" extras, but only if a network connection is present.
    private void startOtherActivity(Class<?> cls, String username) {
        if (!NetworkUtils.isConnectWithTip(this, "亲，您未联网哦")) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, cls);
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        bundle.putString("authCode", mCheckCodeView.getText().toString());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // The empty and 5–20 length checks run on the untrimmed text, but the trimmed text is sent.
    // For example, "  abcd" has 6 characters and passes the check, yet "abcd" is requested.
    public void onBackPassWordClicked(View view) {
        String usern = mUserNameView.getText().toString();
        if (usern.isEmpty()) {
            PromptUtil.show(this, "用户名不能为空");
            return;
        } else if (usern.length() < 5 || usern.length() > 20) {
            PromptUtil.show(this, "用户名长度应为 5~20 位");
            return;
        } else {
            LOGGER.method("onBackPassWordClicked").debug("runned");
            String username = mUserNameView.getText().toString().trim();
            if (!NetworkUtils.isConnectWithTip(this, "亲，您未联网哦")) {
                return;
            }

            // The loading indicator shown here is dismissed by whichever callback of
            // getResponseHandler runs.
            LoadingUtil.show(this);

            mPersonService.sendAuthCodeByUsername(username, getResponseHandler(username));
        }
    }

    public void onGoToReset(View view) {

        String usern = mUserNameView.getText().toString();
        String acode = mCheckCodeView.getText().toString();

        // Validation is purely local, so a code is accepted only if it equals the one stored from
        // the last successful send.
        if (isValidateInfo(usern, acode)) {
            startOtherActivity(ResetPWDActivity_.class, usern);
        }
    }

    private ResponseHandler getResponseHandler(String username) {
        return new ResponseHandler() {

            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();
                mCheckCode = data.toString();

                interval = 45;

                // Kept disabled for the countdown; only a what 1 message from the timer task
                // re-enables it.
                mFetchCodeBtn.setEnabled(false);

                // Trace from interval 45: the ticks with 45 down to 2 post what 0 and show "45s…"
                // to "2s…". The tick with 1 posts what 1, cancels itself, and leaves interval at
                // 0.
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.arg1 = interval;
                        if (interval > 1) {
                            message.what = 0;
                        } else {
                            message.what = 1;
                            // countdown finished, stop this task
                            cancel();
                        }
                        handler.sendMessage(message);
                        interval--;
                    }
                };

                // Delay 0 makes the first tick immediate, and the period of 1000 ms gives one tick
                // per second, so the button is re-enabled about 44 s after a successful send.
                mTimer.schedule(timerTask, 0, 1000);
            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                PromptUtil.show(ForgetPWDActivity.this, data.toString());
                // Every failure clears the stored "token" preference, whatever the reason
                // reported.
                PreferenceUtils.modifyStringValueInPreferences(ForgetPWDActivity.this,
                    "token", null);
                try {
                    // The int cast throws unless data is an Integer, so text failures fall to the
                    // catch and are shown again via IHealthActivity.INSTANCE. Numeric codes of 0
                    // or more go to ResponseHandler's onLoginError.
                    if ((int) data > -1) {
                        super.onLoginError(IHealthActivity.INSTANCE, data);
                    }
                } catch (Exception e) {

                    PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                }
            }
        };
    }

    // Checks run in order and stop at the first failure, which sets the tip and shakes that field.
    // For example, "ab12" passes the 3–20 character regex but fails the 5–20 length rule.
    private boolean isValidateInfo(String username, String checkCode) {
        boolean isValid = false;
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9@.]{3,20}$");

        String tip = "";
        if (username.isEmpty()) {
            tip = "用户名不能为空";
            mUserNameView.setShakeAnimation();
        } else if (!pattern.matcher(username).matches()) {
            tip = "用户名不能为非法字符";
            mUserNameView.setShakeAnimation();
        } else if (username.length() < 5 || username.length() > 20) {
            tip = "用户名长度应为 5~20 位";
            mUserNameView.setShakeAnimation();
        } else if (checkCode.isEmpty()) {
            tip = "验证码不能为空";
            mCheckCodeView.setShakeAnimation();
        } else if (!checkCode.equals(mCheckCode)) {
            tip = "验证码不正确";
            mCheckCodeView.setShakeAnimation();
        } else {
            isValid = true;
        }
        // The tip stays empty only when every check passed, so a message appears exactly when
        // false is returned.
        if (!tip.isEmpty()) {
            showMsg(tip);
        }
        return isValid;
    }

    private void showMsg(String text) {
        PromptUtil.show(this, text);
    }
}
