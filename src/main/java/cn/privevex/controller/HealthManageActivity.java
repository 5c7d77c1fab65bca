/*
 * Lists the user's hospital visit records and opens the service pack for the stored ID number. The
 * list is loaded once in init. It is loaded again only when HospitalRecordDetalActivity returns
 * RESULT_OK for RECORD_REQUEST_CODE. A tapped record is passed to that screen as JSON; adding
 * passes no record. Every load replaces mRecords completely, and RecordAdapter reads that list
 * directly.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.model.HospitalRecord;
import cn.privevex.service.PersonService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PreferenceUtils;
import cn.privevex.util.PromptUtil;
import cn.privevex.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * 健康管理: the service-pack entry and the user's hospital visit records. Adding or editing a
 * record happens in HospitalRecordDetalActivity; a RESULT_OK from it reloads the list.
 */
@EActivity(R.layout.activity_health_manage)
public class HealthManageActivity extends Activity {

    /**
     * One code serves both add and edit, since either result is handled the same way: reload the
     * list.
     */
    private static final int RECORD_REQUEST_CODE = 1;

    private PersonService mPersonService;

    @ViewById(R.id.health_manage_list)
    protected ListView mListView;

    @ViewById(R.id.health_manage_empty)
    protected TextView mEmptyView;

    /**
     * Written only in the success callback and read by RecordAdapter; position i in the list is
     * row i on screen.
     */
    private final List<HospitalRecord> mRecords = new ArrayList<HospitalRecord>();

    private RecordAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPersonService = ActivityUtil.getApplication(this).getPersonSevice(this);
        mAdapter = new RecordAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("健康管理");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("健康管理");
        MobclickAgent.onPause(this);
    }

    @AfterViews
    protected void init() {
        mListView.setAdapter(mAdapter);
        tryGetHospitalRecords();
    }

    public void onTitleBackClicked(View view) {
        onBackPressed();
    }

    @Click({R.id.health_manage_service_pack, R.id.health_manage_add})
    protected void onBtnClicked(View view) {
        switch (view.getId()) {
            case R.id.health_manage_service_pack:
                // The service pack needs the ID number stored under "idNo"; if it is missing or
                // empty, the user is prompted and nothing opens.
                String idNo = PreferenceUtils.getStringValueInPreferences(this, "idNo");
                if (StringUtil.isEmpty(idNo)) {
                    PromptUtil.show(this, "请先到个人设置里面绑定身份证号码!");
                } else {
                    Intent intent = new Intent(this, ServicePackActivity_.class);
                    intent.putExtra("residentID", idNo);
                    startActivity(intent);
                }
                break;
            case R.id.health_manage_add:
                // No "hospitalRecord" extra is sent, which makes the detail screen open in add
                // mode.
                startActivityForResult(new Intent(this, HospitalRecordDetalActivity_.class),
                        RECORD_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @ItemClick(R.id.health_manage_list)
    protected void onRecordClicked(int position) {
        Intent intent = new Intent(this, HospitalRecordDetalActivity_.class);
        // The record goes over as a fastjson string, and the detail screen parses it back into a
        // HospitalRecord.
        intent.putExtra("hospitalRecord", JSON.toJSONString(mRecords.get(position)));
        startActivityForResult(intent, RECORD_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or backed-out detail screen returns no RESULT_OK, so the list is not
        // reloaded.
        if (requestCode == RECORD_REQUEST_CODE && resultCode == RESULT_OK) {
            tryGetHospitalRecords();
        }
    }

    private void tryGetHospitalRecords() {
        if (NetworkUtils.isConnectWithTip(this, "您未连接网络，无法获取数据")) {
            LoadingUtil.show(this);
            mPersonService.tryGetHealthyRecord(new ResponseHandler() {
                @Override
                public void onRequestSucceeded(Object data) {
                    LoadingUtil.dismiss();
                    // Cleared before adding, so a reload replaces rather than duplicates; null
                    // data leaves the list empty and shows the empty view.
                    mRecords.clear();
                    if (data != null) {
                        mRecords.addAll(JSON.parseArray(data.toString(), HospitalRecord.class));
                    }
                    mEmptyView.setVisibility(mRecords.isEmpty() ? View.VISIBLE : View.GONE);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onRequestFailed(Object data) {
                    LoadingUtil.dismiss();
                    try {
                        // An Integer above -1 goes to onLoginError; a non-Integer such as a
                        // message String fails the cast and is shown in the catch.
                        if ((Integer) data > -1) {
                            super.onLoginError(HealthManageActivity.this, data);
                        }
                    } catch (Exception e) {
                        PromptUtil.show(HealthManageActivity.this, data.toString());
                    }
                }
            });
        }
    }

    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids; the adapter does not claim stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only a null convertView is inflated; each call looks up
            // the three TextViews again and overwrites them.
            if (convertView == null) {
                convertView = LayoutInflater.from(HealthManageActivity.this).inflate(
                        R.layout.item_health_manage_row, parent, false);
            }
            HospitalRecord record = mRecords.get(position);
            ((TextView) convertView.findViewById(R.id.health_manage_row_hospital))
                    .setText(record.getHospitalName());
            ((TextView) convertView.findViewById(R.id.health_manage_row_date))
                    .setText(record.getDate());
            ((TextView) convertView.findViewById(R.id.health_manage_row_result))
                    .setText(record.getResult());
            return convertView;
        }
    }
}
