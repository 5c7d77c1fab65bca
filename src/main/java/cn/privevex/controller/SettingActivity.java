/*
 * Settings screen showing the app version, the signed-in user's avatar and name, and entries for
 * logout, account management, the basic record page and an update check. Services are built in
 * onCreate, and the views are filled in the @AfterViews step from the avatar path and a JSON
 * person record held in stored preferences. Clicks on the four entries go through one handler
 * keyed by view id; the record page and the update check first require a network connection. Page
 * analytics start in onResume and end in onPause, and a static reference to the live instance is
 * kept from onCreate until onDestroy.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.privevex.R;
import cn.privevex.http.IHealthClient;
import cn.privevex.log.Logger;
import cn.privevex.service.ImageLoaderService;
import cn.privevex.service.UpdateManagerService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.DensityUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PreferenceUtils;
import cn.privevex.util.StringUtil;
import cn.privevex.view.CircleImageView;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_setting)
public class SettingActivity extends Activity {
    @ViewById(R.id.setting_version_info)
    public TextView versionInfo;
    @ViewById(R.id.setting_account_avatar)
    protected CircleImageView mAvatar;
    @ViewById(R.id.setting_account_username)
    protected TextView mUserNameTV;
    UpdateManagerService mUpdateManagerService;
    /**
     * Holds the current instance while it exists; it is set in onCreate and reset to null in
     * onDestroy, so readers must check for null.
     */
    public static SettingActivity INSTANCE;
    private static final Logger LOGGER = Logger.getLogger(SettingActivity.class);
    ImageLoaderService myImageLoaderService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去除标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request comes before this call and before the layout, since window features
        // cannot be requested once content has been added.
        super.onCreate(savedInstanceState);
        INSTANCE = this;

        myImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
        mUpdateManagerService = new UpdateManagerService(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("系统设置");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("系统设置");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping both references lets the update service and this activity be collected, and
        // INSTANCE then reports that no settings screen is open.
        mUpdateManagerService = null;
        INSTANCE = null;
    }

    @AfterViews
    protected void init() {

        // 获取界面的version
        PackageManager manager;
        PackageInfo info = null;
        manager = this.getPackageManager();
        try {
            // Only versionName is used from the result; if the package lookup fails, the label
            // keeps whatever text the layout gave it.
            info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionInfo.setText("version " + info.versionName.toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        setUserAvatar();
        LOGGER.method("onResume").debug("runned");
        // The stored person info is a JSON string, and setUserName picks the display name out of
        // it.
        String personInfo = PreferenceUtils.getPreferPersonInfo(this);
        setUserName(personInfo);
    }

    public void onTitleBackClicked(View v) {
        onBackPressed();
    }

    /**
     * One handler serves four entries, dispatched by view id; an id not listed falls to the
     * default case and does nothing.
     */
    @Click({R.id.setting_quit, R.id.setting_account_management, R.id.basic_record, R.id.setting_version})
    protected void onSettingClicked(View v) {
        switch (v.getId()) {
            case R.id.setting_quit:
                loginOut();
                break;
            case R.id.setting_account_management:
                Intent intent = new Intent(this, PersonSettingActivity_.class);
                startActivity(intent);
                break;
            case R.id.basic_record:
                //先检测网络异常，无网状态下，不跳转
                if (NetworkUtils.isConnectWithTip(this, "网络异常，请检查")) {
                    Intent intentRecord = new Intent();
                    intentRecord.setClass(this, SimpleWebView.class);
                    // The record page opens in SimpleWebView from the personal base URL plus the
                    // archive path; SimpleWebView reads the URL extra and shows the loaded page's
                    // own title in its header.
                    intentRecord.putExtra("URL", IHealthClient.getPersonalBaseUrl() + "personArchives/detail.do");
                    intentRecord.putExtra("title", "基本档案");
                    startActivity(intentRecord);
                }
                break;
            case R.id.setting_version:
                //先检测网络异常，无网状态下，不检查更新
                if (NetworkUtils.isConnectWithTip(this, "网络异常，请检查")) {
                    // Runs only with a connection; without one the tip is shown and no check
                    // starts.
                    mUpdateManagerService.checkUpdate_Passive();
                }
                break;
            default:
                break;
        }

    }

    private void changeOnOff(ToggleButton toggle, ImageButton toggleBtn, int id, Boolean isChecked) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toggleBtn.getLayoutParams();
        if (isChecked) {
            params.addRule(RelativeLayout.ALIGN_RIGHT, -1);
            params.addRule(RelativeLayout.ALIGN_LEFT, id);
            toggleBtn.setLayoutParams(params);
            toggleBtn.setImageResource(R.drawable.progress_thumb_selector);
            toggle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            TranslateAnimation animation = new TranslateAnimation(
                    DensityUtil.dip2px(this, 40), 0, 0, 0);
            animation.setDuration(200);
            toggleBtn.startAnimation(animation);
        } else {
            params.addRule(RelativeLayout.ALIGN_RIGHT, id);
            params.addRule(RelativeLayout.ALIGN_LEFT, -1);
            toggleBtn.setLayoutParams(params);
            toggleBtn.setImageResource(R.drawable.progress_thumb_off_selector);
            toggle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            TranslateAnimation animation = new TranslateAnimation(
                    DensityUtil.dip2px(this, -40), 0, 0, 0);
            animation.setDuration(200);
            toggleBtn.startAnimation(animation);
        }
    }

    public void setUserAvatar() {
        // The avatar URL joins the server base without the mobile API path to the stored relative
        // avatar path, and the avatar drawable is the default image.
        myImageLoaderService.displayImage(
                IHealthClient.getBaseUrlWithoutMobileapi() + PreferenceUtils.getPreferAvatarUrl(this)
                , mAvatar
                , myImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar)
                , null);
    }

    public void setUserName(String jsonString) {
        // Starts empty, so a missing or empty JSON string leaves the name view blank.
        String realNameString = "";
        if (!StringUtil.isEmpty(jsonString)) {
            realNameString = JSON.parseObject(jsonString).getString("realName");
        }
        // Falls back to username when realName is absent or empty: {"realName":"","username":"u1"}
        // shows u1. The string is parsed a second time for this lookup.
        if ((realNameString == null || realNameString.isEmpty()) && !StringUtil.isEmpty(jsonString)) {
            realNameString = JSON.parseObject(jsonString).getString("username");
        }
        mUserNameTV.setText(realNameString);
    }

    private void loginOut() {

        // Asks for confirmation first; only the positive button hands logout to ActivityUtil, and
        // both buttons dismiss the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("注销");
        builder.setMessage("您确定要注销当前用户吗？");
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton("注销", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActivityUtil.logout(SettingActivity.this);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
