/*
 * Checks the server for the newest app version when the user asks, and offers a download.
 * checkUpdate_Passive GETs version/newest.do, reparses data as a JSON object and compares its
 * versionCode with the installed package's. It opens showUpdateDialog only when the server's code
 * is higher; otherwise it shows a toast. Failures end in toasts rather than callbacks. The failure
 * path casts mContext to Activity, so the service must be built with an activity.
 */
package cn.privevex.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.privevex.R;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.http.IHealthClient;
import cn.privevex.model.ValidateResult;
import cn.privevex.util.PromptUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 版本更新：向服务器查询最新版本，比已安装的新时提示下载。
 */
public class UpdateManagerService {

    private final Context mContext;

    public UpdateManagerService(Context context) {
        mContext = context;
    }

    /**
     * 用户主动检查更新
     */
    public void checkUpdate_Passive() {
        IHealthClient.get("version/newest.do", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    ValidateResult result = JSON.parseObject(responseString, ValidateResult.class);
                    if (result.getStatusCode() != 1) {
                        PromptUtil.show(mContext, result.getMessage());
                        return;
                    }
                    // ValidateResult holds data as a generic object, so it is turned back into a
                    // string and parsed again to read named fields.
                    JSONObject version = JSON.parseObject(result.getData().toString());
                    // This reads the app's own package info. Its checked lookup exception is
                    // covered by the surrounding catch.
                    int installed = mContext.getPackageManager()
                            .getPackageInfo(mContext.getPackageName(), 0).versionCode;
                    // getIntValue gives 0 when versionCode is missing, so such a reply never opens
                    // the dialog. For example, server 12 against installed 11 shows the dialog,
                    // while 11 against 11 shows the up-to-date toast.
                    if (version.getIntValue("versionCode") > installed) {
                        showUpdateDialog(version);
                    } else {
                        PromptUtil.show(mContext, "已是最新版本");
                    }
                } catch (Exception e) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The network toast appears only when onLoginError returns true for this status.
                // The cast requires mContext to be an Activity.
                if (new ResponseHandler().onLoginError((Activity) mContext, statusCode)) {
                    PromptUtil.show(mContext, R.string.network_abnormal);
                }
            }
        }, mContext);
    }

    /**
     * Shows the dialog on mContext. "Download" opens downloadUrl with ACTION_VIEW, leaving the
     * download to whichever app handles the link, and "Cancel" only closes the dialog.
     */
    private void showUpdateDialog(final JSONObject version) {
        new AlertDialog.Builder(mContext)
                .setTitle("发现新版本 " + version.getString("versionName"))
                .setMessage(version.getString("description"))
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(version.getString("downloadUrl"))));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
