/*
 * Shows and changes the ids of three bound devices. Each row and its dialog use the same
 * preference key ("sansui_id", "weight_id" or "blood_pressure_id"). A tap opens a dialog filled
 * with the stored id. The id must be non-empty and the network must be up. The request then goes
 * through PersonService, with a loading indicator shown. Only on success is the id written back
 * under that key and the row text updated. Any failure goes to the shared BindHandler. The
 * wristband also stores "wrist_version" and uses tryBindSansuiID; the other two devices share
 * showDeviceDialog and tryBindDevice.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.model.DeviceName;
import cn.privevex.service.PersonService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PreferenceUtils;
import cn.privevex.util.PromptUtil;
import cn.privevex.util.StringUtil;

import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 设备管理: the wristband, the weighing scale and the blood-pressure meter. Each row shows the
 * bound id or "未绑定"; a tap asks for an id, binds it and stores it on success.
 */
@EActivity(R.layout.activity_bind_devices)
public class BindDevicesActivity extends Activity {

    /**
     * Display text only: it is never written to preferences, so an unbound device keeps no stored
     * value.
     */
    private static final String NOT_BOUND = "未绑定";

    /**
     * Built in onCreate, before any dialog can run, and used by all three binding callbacks.
     */
    private PersonService mPersonService;

    @ViewById(R.id.bind_wristband_tv)
    protected TextView mWristbandView;

    @ViewById(R.id.bind_weight_tv)
    protected TextView mWeightView;

    @ViewById(R.id.bind_blood_pressure_tv)
    protected TextView mBloodPressureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this stays in onCreate
        // rather than in init.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPersonService = ActivityUtil.getApplication(this).getPersonSevice(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause for the analytics page
        // to be paired.
        MobclickAgent.onPageStart("设备管理");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("设备管理");
        MobclickAgent.onPause(this);
    }

    @AfterViews
    protected void init() {
        // Reads the same keys the dialogs write, so a successful bind shows here the next time the
        // screen opens.
        showBoundId(mWristbandView, "sansui_id");
        showBoundId(mWeightView, "weight_id");
        showBoundId(mBloodPressureView, "blood_pressure_id");
    }

    public void onTitleBackClicked(View view) {
        onBackPressed();
    }

    @Click({R.id.bind_wristband_layout, R.id.bind_weight_layout, R.id.bind_blood_pressure_layout})
    protected void onDeviceClicked(View view) {
        // The wristband needs its own dialog because it also takes a version; the scale and the
        // meter differ only in title, device, key and row.
        switch (view.getId()) {
            case R.id.bind_wristband_layout:
                showWristbandDialog();
                break;
            case R.id.bind_weight_layout:
                showDeviceDialog("绑定体重秤", DeviceName.WeighingScale, "weight_id", mWeightView);
                break;
            case R.id.bind_blood_pressure_layout:
                showDeviceDialog("绑定血压计", DeviceName.BloodPressureMeter, "blood_pressure_id",
                        mBloodPressureView);
                break;
            default:
                break;
        }
    }

    private void showBoundId(TextView view, String key) {
        String id = PreferenceUtils.getStringValueInPreferences(this, key);
        // A missing or empty stored id shows NOT_BOUND instead of a blank row.
        view.setText(StringUtil.isEmpty(id) ? NOT_BOUND : id);
    }

    /**
     * The wristband is bound with its id and its version.
     */
    private void showWristbandDialog() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText idView = new EditText(this);
        idView.setHint("手环编号");
        // Pre-filled with the stored value, so rebinding starts from the current id.
        idView.setText(PreferenceUtils.getStringValueInPreferences(this, "sansui_id"));
        final EditText versionView = new EditText(this);
        versionView.setHint("手环版本");
        versionView.setText(PreferenceUtils.getStringValueInPreferences(this, "wrist_version"));
        layout.addView(idView);
        layout.addView(versionView);
        new AlertDialog.Builder(this)
                .setTitle("绑定手环")
                .setView(layout)
                .setPositiveButton("绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed, so an id of only spaces counts as empty and is rejected below.
                        final String id = idView.getText().toString().trim();
                        final String version = versionView.getText().toString().trim();
                        if (StringUtil.isEmpty(id)) {
                            PromptUtil.show(BindDevicesActivity.this, "设备编号不能为空");
                        } else if (NetworkUtils.isConnectWithTip(BindDevicesActivity.this,
                                "您未连接网络，无法绑定设备")) {
                            // Dismissed in both the success override and
                            // BindHandler.onRequestFailed, so the indicator closes on either
                            // outcome.
                            LoadingUtil.show(BindDevicesActivity.this);
                            mPersonService.tryBindSansuiID(version, id,
                                    new BindHandler() {
                                        @Override
                                        public void onRequestSucceeded(Object data) {
                                            LoadingUtil.dismiss();
                                            // Preferences change only after the server accepts the
                                            // bind; a failed bind leaves the old id and version in
                                            // place.
                                            PreferenceUtils.modifyStringValueInPreferences(
                                                    BindDevicesActivity.this, "sansui_id", id);
                                            // The version is stored even when it was left empty,
                                            // replacing any earlier one.
                                            PreferenceUtils.modifyStringValueInPreferences(
                                                    BindDevicesActivity.this, "wrist_version", version);
                                            mWristbandView.setText(id);
                                            PromptUtil.show(BindDevicesActivity.this, "绑定成功");
                                        }
                                    });
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The weighing scale and the blood-pressure meter are bound with tryBindDevice.
     */
    private void showDeviceDialog(String title, final DeviceName deviceName, final String key,
            final TextView rowView) {
        final EditText idView = new EditText(this);
        idView.setHint("设备编号");
        idView.setText(PreferenceUtils.getStringValueInPreferences(this, key));
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(idView)
                .setPositiveButton("绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String id = idView.getText().toString().trim();
                        if (StringUtil.isEmpty(id)) {
                            PromptUtil.show(BindDevicesActivity.this, "设备编号不能为空");
                        } else if (NetworkUtils.isConnectWithTip(BindDevicesActivity.this,
                                "您未连接网络，无法绑定设备")) {
                            LoadingUtil.show(BindDevicesActivity.this);
                            // key and rowView are captured by the callback, so this one method
                            // writes the right preference and row for either device.
                            mPersonService.tryBindDevice(deviceName, id,
                                    new BindHandler() {
                                        @Override
                                        public void onRequestSucceeded(Object data) {
                                            LoadingUtil.dismiss();
                                            PreferenceUtils.modifyStringValueInPreferences(
                                                    BindDevicesActivity.this, key, id);
                                            rowView.setText(id);
                                            PromptUtil.show(BindDevicesActivity.this, "绑定成功");
                                        }
                                    });
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The failure branch shared by the three bindings.
     */
    private class BindHandler extends ResponseHandler {
        @Override
        public void onRequestFailed(Object data) {
            // Dismissed first, before any prompt, whatever kind of failure data arrived.
            LoadingUtil.dismiss();
            try {
                // An Integer above -1 goes to the inherited onLoginError, and an Integer of -1 or
                // less shows nothing. Any non-Integer, such as a server message String, fails the
                // cast with ClassCastException and is shown by the catch below.
                if ((Integer) data > -1) {
                    super.onLoginError(BindDevicesActivity.this, data);
                }
            } catch (Exception e) {
                PromptUtil.show(BindDevicesActivity.this, data.toString());
            }
        }
    }
}
