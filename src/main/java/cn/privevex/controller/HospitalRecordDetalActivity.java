/*
 * Edits one HospitalRecord held in mRecord. Each field tap opens EditNameActivity with a request
 * code for that field. onActivityResult copies the returned text into the matching field and
 * redraws all four views. Nothing reaches the server until save, which sends the whole record with
 * the isAdd flag. Delete sends only the record's id. Both end the screen on success, and any
 * failure keeps it open with the edits intact.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.model.HospitalRecord;
import cn.privevex.service.PersonService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PromptUtil;
import cn.privevex.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * One hospital visit record: a new one, or the one passed as JSON in "hospitalRecord". Each field
 * is edited in EditNameActivity (result 2004 with "userName"). Saving or deleting returns
 * RESULT_OK with "result" (the server's data as text) to the caller.
 */
@EActivity(R.layout.activity_hospital_record_detal)
public class HospitalRecordDetalActivity extends Activity {

    /**
     * Request codes, one per field, so the result says which field was edited.
     */
    private static final int EDIT_HOSPITAL = 1;
    private static final int EDIT_DATE = 2;
    private static final int EDIT_MEDICAL = 3;
    private static final int EDIT_RESULT = 4;

    private PersonService mPersonService;

    @ViewById(R.id.hospital_record_title_tv)
    protected TextView mTitleView;

    @ViewById(R.id.hospital_record_hospital_tv)
    protected TextView mHospitalView;

    @ViewById(R.id.hospital_record_date_tv)
    protected TextView mDateView;

    @ViewById(R.id.hospital_record_medical_tv)
    protected TextView mMedicalView;

    @ViewById(R.id.hospital_record_result_tv)
    protected TextView mResultView;

    @ViewById(R.id.hospital_record_delete)
    protected Button mDeleteButton;

    /**
     * Built in onCreate and changed only by onActivityResult; save and delete read it as it
     * stands.
     */
    private HospitalRecord mRecord;

    /**
     * True when no record was passed in, so saving adds a new one.
     */
    private boolean isAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPersonService = ActivityUtil.getApplication(this).getPersonSevice(this);
        // The same key HealthManageActivity uses when it opens an existing record.
        String json = getIntent().getStringExtra("hospitalRecord");
        isAdd = StringUtil.isEmpty(json);
        if (isAdd) {
            mRecord = new HospitalRecord();
            // Fields start as "" rather than null, so showRecord and the empty checks in
            // saveRecord see empty text; the id is left unset.
            mRecord.setHospitalName("");
            mRecord.setDate("");
            mRecord.setMedical("");
            mRecord.setResult("");
        } else {
            mRecord = JSON.parseObject(json, HospitalRecord.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("就诊记录");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("就诊记录");
        MobclickAgent.onPause(this);
    }

    @AfterViews
    protected void init() {
        mTitleView.setText(isAdd ? "添加就诊记录" : "就诊记录");
        // There is nothing to delete before a record exists, so the button is hidden in add mode.
        mDeleteButton.setVisibility(isAdd ? View.GONE : View.VISIBLE);
        showRecord();
    }

    public void onTitleBackClicked(View view) {
        onBackPressed();
    }

    @Click({R.id.hospital_record_hospital_layout, R.id.hospital_record_date_layout,
            R.id.hospital_record_medical_layout, R.id.hospital_record_result_layout,
            R.id.hospital_record_save, R.id.hospital_record_delete})
    protected void onBtnClicked(View view) {
        switch (view.getId()) {
            case R.id.hospital_record_hospital_layout:
                editField("就诊医院", mRecord.getHospitalName(), EDIT_HOSPITAL);
                break;
            case R.id.hospital_record_date_layout:
                editField("就诊日期", mRecord.getDate(), EDIT_DATE);
                break;
            case R.id.hospital_record_medical_layout:
                editField("用药情况", mRecord.getMedical(), EDIT_MEDICAL);
                break;
            case R.id.hospital_record_result_layout:
                editField("诊断结果", mRecord.getResult(), EDIT_RESULT);
                break;
            case R.id.hospital_record_save:
                saveRecord();
                break;
            case R.id.hospital_record_delete:
                deleteRecord();
                break;
            default:
                break;
        }
    }

    /**
     * EditNameActivity needs a non-null "userName"; a title other than "姓名" sends its result
     * back here.
     */
    private void editField(String title, String value, int requestCode) {
        Intent intent = new Intent(this, EditNameActivity_.class);
        intent.putExtra("title", title);
        intent.putExtra("userName", value == null ? "" : value);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2004 is the result code read back from EditNameActivity; any other code, or no data,
        // leaves the record unchanged.
        if (resultCode != 2004 || data == null) {
            return;
        }
        // Stored exactly as returned, with no trim or empty check.
        String value = data.getStringExtra("userName");
        switch (requestCode) {
            case EDIT_HOSPITAL:
                mRecord.setHospitalName(value);
                break;
            case EDIT_DATE:
                mRecord.setDate(value);
                break;
            case EDIT_MEDICAL:
                mRecord.setMedical(value);
                break;
            case EDIT_RESULT:
                mRecord.setResult(value);
                break;
            default:
                // An unknown request code returns before showRecord, so the views are not redrawn.
                return;
        }
        showRecord();
    }

    private void showRecord() {
        mHospitalView.setText(mRecord.getHospitalName());
        mDateView.setText(mRecord.getDate());
        mMedicalView.setText(mRecord.getMedical());
        mResultView.setText(mRecord.getResult());
    }

    private void saveRecord() {
        // Hospital and date are required; medication and diagnosis may stay empty. Hospital is
        // checked first, so if both are empty only its prompt shows.
        if (StringUtil.isEmpty(mRecord.getHospitalName())) {
            PromptUtil.show(this, "就诊医院不能为空");
        } else if (StringUtil.isEmpty(mRecord.getDate())) {
            PromptUtil.show(this, "就诊日期不能为空");
        } else if (NetworkUtils.isConnectWithTip(this, "您未连接网络，无法保存")) {
            LoadingUtil.show(this);
            // isAdd tells the service whether to add or update, and picks the matching success
            // tip.
            mPersonService.tryUpdateHospitalRecord(mRecord, isAdd,
                    getResponseHandler(isAdd ? "添加成功" : "修改成功"));
        }
    }

    private void deleteRecord() {
        if (NetworkUtils.isConnectWithTip(this, "您未连接网络，无法删除")) {
            LoadingUtil.show(this);
            // Only reachable in edit mode, since the delete button is hidden for a new record.
            mPersonService.tryDeleteHospitalRecord(mRecord.getId(),
                    getResponseHandler("删除成功"));
        }
    }

    /**
     * Save and delete both end the screen with RESULT_OK, which makes the caller reload.
     */
    private ResponseHandler getResponseHandler(final String successTip) {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();
                PromptUtil.show(HospitalRecordDetalActivity.this, successTip);
                Intent intent = new Intent();
                // Null data is sent as "", so the caller always gets a string under "result".
                intent.putExtra("result", data == null ? "" : data.toString());
                setResult(RESULT_OK, intent);
                // setResult must come before finish so the caller's onActivityResult sees
                // RESULT_OK.
                finish();
            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                try {
                    // On failure the screen stays open, so the unsaved edits in mRecord are kept
                    // for another try.
                    if ((Integer) data > -1) {
                        super.onLoginError(HospitalRecordDetalActivity.this, data);
                    }
                } catch (Exception e) {
                    PromptUtil.show(HospitalRecordDetalActivity.this, data.toString());
                }
            }
        };
    }
}
