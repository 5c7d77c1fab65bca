/*
 * Checks a new password typed twice, then sends it to IHealthClient.resetPassword with the
 * "username" and "authCode" extras from the launching intent. The checks run in a fixed order and
 * stop at the first failure, shaking the field at fault and showing a prompt. The loading
 * indicator appears only after every check and the network check pass, and both response callbacks
 * dismiss it. When the server reports a statusCode of 1, the user goes back to LoginActivity_ and
 * this screen finishes.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.privevex.R;
import cn.privevex.http.IHealthClient;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PromptUtil;
import cn.privevex.view.ClearEditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * Sets a new password for the "username" extra (a Bundle from ForgetPWDActivity), then returns to
 * the log-in screen.
 */
@EActivity(R.layout.activity_reset_pwd)
public class ResetPWDActivity extends Activity {

    @ViewById(R.id.reset_pwd_new)
    protected ClearEditText mPasswordView;
    @ViewById(R.id.reset_pwd_confirm)
    protected ClearEditText mConfirmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content view is set; calling this after
        // the layout exists would throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Bound to reset_pwd_btn by the code AndroidAnnotations generates, so nothing in this class
     * calls it directly.
     */
    @Click(R.id.reset_pwd_btn)
    protected void onResetClicked() {
        String password = mPasswordView.getText().toString();
        String confirm = mConfirmView.getText().toString();
        if (password.isEmpty()) {
            mPasswordView.setShakeAnimation();
            PromptUtil.show(this, "新密码不能为空");
            return;
        }
        // The range includes both ends: 5 characters is rejected, 6 and 20 pass, 21 is rejected.
        // Length counts UTF-16 chars, not visible symbols.
        if (password.length() < 6 || password.length() > 20) {
            mPasswordView.setShakeAnimation();
            PromptUtil.show(this, "密码长度应为 6~20 位");
            return;
        }
        if (confirm.isEmpty()) {
            mConfirmView.setShakeAnimation();
            PromptUtil.show(this, "请再次输入新密码");
            return;
        }
        // This runs only after the password has passed its checks, so a mismatch is always
        // reported on the confirm field.
        if (!confirm.equals(password)) {
            mConfirmView.setShakeAnimation();
            PromptUtil.show(this, "两次输入的密码不一致");
            return;
        }
        // When this returns false, nothing is sent and the loading indicator is never shown, so no
        // dismiss is needed.
        if (!NetworkUtils.isConnectWithTip(this, "亲，您未联网哦")) {
            return;
        }

        // Shown before the request starts; each of the two callbacks below dismisses it first so
        // it cannot stay on screen.
        LoadingUtil.show(this);
        String username = getIntent().getExtras().getString("username");
        IHealthClient.resetPassword(username, getIntent().getExtras().getString("authCode"), password, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LoadingUtil.dismiss();
                try {
                    JSONObject result = JSON.parseObject(responseString);
                    // This is the statusCode field in the JSON body, not the HTTP status; any
                    // other value shows the server's own "message" text.
                    if (result.getIntValue("statusCode") == 1) {
                        PromptUtil.show(ResetPWDActivity.this, "密码重置成功");
                        Intent intent = new Intent(ResetPWDActivity.this, LoginActivity_.class);
                        // If LoginActivity_ is already in the back stack, the activities above it
                        // are cleared instead of a second copy being stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        PromptUtil.show(ResetPWDActivity.this, result.getString("message"));
                    }
                } catch (Exception e) {
                    // A body that cannot be read as JSON, or any exception while handling it,
                    // gives the same network prompt as a transport failure.
                    PromptUtil.show(ResetPWDActivity.this, "网络异常，请检查");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Dismissed here as well, because a failed request never reaches onSuccess.
                LoadingUtil.dismiss();
                PromptUtil.show(ResetPWDActivity.this, "网络异常，请检查");
            }
        }, this);
    }

    /**
     * Has the public (View) signature that an XML onClick handler needs, and behaves like the back
     * key.
     */
    public void onTitleBackClicked(View view) {
        onBackPressed();
    }
}
