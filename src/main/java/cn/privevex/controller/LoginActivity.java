/*
 * Logs a user in with two chained requests. Once the fields and the network are checked, the
 * log-in request returns a token, and only then does getPersonInfo fetch the profile. The token
 * and username are written when the first request succeeds. The profile fields are written and
 * IHealthActivity is opened when the second request succeeds. One loading indicator covers both
 * requests and is dismissed on every branch that ends the flow.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import cn.privevex.R;
import cn.privevex.http.IHealthClient;
import cn.privevex.model.DeviceName;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PreferenceUtils;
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
 * Log-in screen. A successful log-in stores the token and the user's profile, then opens the main
 * screen.
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends Activity {

    @ViewById(R.id.login_username)
    protected ClearEditText mUserNameView;
    @ViewById(R.id.login_password)
    protected ClearEditText mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Click(R.id.login_btn)
    protected void onLoginClicked() {
        // The username is trimmed but the password is taken as typed, so a password made only of
        // spaces passes the empty check.
        final String username = mUserNameView.getText().toString().trim();
        String password = mPasswordView.getText().toString();
        if (username.isEmpty()) {
            mUserNameView.setShakeAnimation();
            PromptUtil.show(this, "用户名不能为空");
            return;
        }
        if (password.isEmpty()) {
            mPasswordView.setShakeAnimation();
            PromptUtil.show(this, "密码不能为空");
            return;
        }
        // When offline, isConnectWithTip shows its own prompt and nothing is sent.
        if (!NetworkUtils.isConnectWithTip(this, "亲，您未联网哦")) {
            return;
        }

        LoadingUtil.show(this);
        IHealthClient.startPostLoginRequest(username, password, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject result = JSON.parseObject(responseString);
                    // A statusCode of 1 means success; any other value shows the server's message
                    // instead.
                    if (result.getIntValue("statusCode") == 1) {
                        PreferenceUtils.modifyStringValueInPreferences(LoginActivity.this, "token",
                                result.getJSONObject("data").getString("token"));
                        PreferenceUtils.modifyStringValueInPreferences(LoginActivity.this, "username", username);
                        // The loading indicator stays up here because getPersonInfo dismisses it.
                        getPersonInfo();
                    } else {
                        LoadingUtil.dismiss();
                        PromptUtil.show(LoginActivity.this, result.getString("message"));
                    }
                } catch (Exception e) {
                    // Covers unparsable replies and missing fields, so a malformed reply still
                    // ends the flow with a prompt.
                    LoadingUtil.dismiss();
                    PromptUtil.show(LoginActivity.this, "网络异常，请检查");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LoadingUtil.dismiss();
                PromptUtil.show(LoginActivity.this, "登录失败，请检查网络");
            }
        }, this);
    }

    /**
     * Fetches the profile and stores what the other screens read. The log-in counts only once the
     * profile is stored, so a failure clears the token again.
     */
    private void getPersonInfo() {
        IHealthClient.tryGetPersonInfo(new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Dismissed before parsing, so every outcome of this reply leaves no indicator
                // showing.
                LoadingUtil.dismiss();
                try {
                    JSONObject result = JSON.parseObject(responseString);
                    if (result.getIntValue("statusCode") == 1) {
                        JSONObject info = result.getJSONObject("data");
                        PreferenceUtils.modifyStringValueInPreferences(LoginActivity.this, "personalInfo", info.toJSONString());
                        PreferenceUtils.modifyStringValueInPreferences(LoginActivity.this, "idNo", info.getString("idNo"));
                        PreferenceUtils.modifyStringValueInPreferences(LoginActivity.this, "user_name", info.getString("realName"));
                        PreferenceUtils.modifyStringValueInPreferences(LoginActivity.this, "avatar_url", info.getString("avatar"));
                        PreferenceUtils.modifyStringValueInPreferences(LoginActivity.this, "sansui_id", info.getString("wristbandId"));
                        PreferenceUtils.modifyStringValueInPreferences(LoginActivity.this, "wrist_version", info.getString("wristbandVersion"));
                        // The devices object may be absent. In that case the stored scale and
                        // blood-pressure ids keep whatever values they held before.
                        JSONObject devices = info.getJSONObject("devices");
                        if (devices != null) {
                            // In the reply, the device ids are keyed by the names of the
                            // DeviceName constants.
                            PreferenceUtils.modifyStringValueInPreferences(LoginActivity.this, "weight_id", devices.getString(DeviceName.WeighingScale.name()));
                            PreferenceUtils.modifyStringValueInPreferences(LoginActivity.this, "blood_pressure_id", devices.getString(DeviceName.BloodPressureMeter.name()));
                        }
                        startActivity(new Intent(LoginActivity.this, IHealthActivity.class));
                        // Finishing removes the log-in screen, so pressing back on the main screen
                        // does not return here.
                        finish();
                    } else {
                        onPersonInfoFailed(result.getString("message"));
                    }
                } catch (Exception e) {
                    onPersonInfoFailed("网络异常，请检查");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The indicator is dismissed here because onPersonInfoFailed does not dismiss it.
                LoadingUtil.dismiss();
                onPersonInfoFailed("获取个人资料失败，请重新登录");
            }
        }, this);
    }

    private void onPersonInfoFailed(String tip) {
        PreferenceUtils.modifyStringValueInPreferences(this, "token", null);
        PromptUtil.show(this, tip);
    }

    @Click(R.id.login_forget_pwd)
    protected void onForgetPasswordClicked() {
        startActivity(new Intent(this, ForgetPWDActivity_.class));
    }
}
