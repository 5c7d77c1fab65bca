/*
 * Shows the detail entries of one visit, chosen by the typeCode, orgCode and diagNo extras, as a
 * paged pull-to-refresh list titled as visit details. onCreate prepares the empty backing list and
 * adapter, and init reads the extras, wires the list view and starts the first load with
 * onRefresh. Refresh and load-more share the isNeedClear and nextID fields, which
 * tryGetRecordMxList turns into a page number; the reply is parsed, then replaces or appends rows
 * and ends the pull through onLoad. Tapping an entry opens a web page for that entry's report.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.dao.RecordMxListAdapter;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.http.IHealthClient;
import cn.privevex.log.Logger;
import cn.privevex.model.HealthyRecordMxData;
import cn.privevex.service.ImageLoaderService;
import cn.privevex.service.UserService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.DateUtils;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PreferenceUtils;
import cn.privevex.util.PromptUtil;
import cn.privevex.util.ResidentResultComparator;
import cn.privevex.view.XListView;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 健康记录明细页面
 */
@EActivity(R.layout.activity_health_record)
public class HealthyRecordMxActivity extends Activity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private static final Logger LOGGER = Logger.getLogger(HealthyRecordMxActivity.class);
    @ViewById(R.id.listview_record)
    protected XListView HealthyRecordListView;
    @ViewById(R.id.l_no_message)
    protected LinearLayout NoResult;
    @ViewById(R.id.rl_back)
    protected RelativeLayout rl_back;
    @ViewById(R.id.tv_title)
    protected TextView tv_title;
    private UserService mUserService;
    private ImageLoaderService mImageLoaderService;
    private String typeCode;
    protected String orgCode;
    protected String diagNo;
    private ResidentResultComparator mComparator;


    /**
     * Set by refresh to ask for page 0 and replace the rows, cleared by load-more so the reply is
     * appended instead.
     */
    private boolean isNeedClear;
    /**
     * Page last reached by load-more; refresh puts it back to 1 and only a load-more reply that
     * parses raises it.
     */
    private int nextID = 1;

    /**
     * Twenty entries per page; a reply of 20 or more keeps load-more on, while 15 turns it off.
     */
    private final int mLimit = 20;
    private String mCurrSearchStr = "";
    /**
     * Shared with the adapter and changed only in place, so the adapter keeps seeing the same list
     * object.
     */
    private List<HealthyRecordMxData.DataBean.ListBean> recordMxList;
    private RecordMxListAdapter recordMxListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Services are fetched before init, which is reached after onCreate, so mUserService is
        // set by the first request.
        mUserService = ActivityUtil.getApplication(this).getUserService(this);
        mImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
        mComparator = new ResidentResultComparator();
        isNeedClear = true;
        recordMxList = new ArrayList<HealthyRecordMxData.DataBean.ListBean>();
        // The adapter is built over the empty list here and attached to the view in init.
        recordMxListAdapter = new RecordMxListAdapter(this, recordMxList, mImageLoaderService);
    }


    @AfterViews
    protected void init() {

        // If no extras arrive, the three codes stay null and are sent as they are.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            typeCode = bundle.getString("typeCode");
            orgCode = bundle.getString("orgCode");
            diagNo = bundle.getString("diagNo");
        }

        tv_title.setText("就诊明细");
        HealthyRecordListView.setPullRefreshEnable(true);
        HealthyRecordListView.setXListViewListener(this);
        HealthyRecordListView.setOnItemClickListener(this);
        HealthyRecordListView.setAdapter(recordMxListAdapter);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HealthyRecordMxActivity.this.finish();
            }
        });
        // The first load is a refresh: page 0 is requested and load-more is off until a full page
        // comes back.
        onRefresh();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return reloads, using whatever paging state the last refresh or
        // load-more left.
        if (resultCode == Activity.RESULT_OK) {
            data.getExtras().getString("result");
            tryGetRecordMxList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Ignores taps while the list is empty; the position is shifted down by one to index the
        // backing list, so position 1 opens the first entry.
        if (recordMxList.size() != 0) {
            HealthyRecordMxData.DataBean.ListBean listBean = recordMxList.get(position - 1);
            String fieldId = listBean.getFieldId();
            String tableEnName = listBean.getTableEnName();
            Intent intent = new Intent();
            intent.setClass(this, SimpleWebView.class);
            // The page address is the doctor base URL plus the report path, with this entry's
            // fieldId and tableEnName as parameters; the web view also gets the tag jl.
            intent.putExtra("URL", IHealthClient.getDoctorBaseUrl() + "wsClient/openJzbg.htm?" +
                    "fieldId=" + fieldId +
                    "&&tableEnName=" + tableEnName);
            intent.putExtra("tag", "jl");
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        isNeedClear = true;
        nextID = 1;
        // Load-more stays disabled until a reply shows a full page.
        HealthyRecordListView.setPullLoadEnable(false);
        tryGetRecordMxList();
    }

    @Override
    public void onLoadMore() {
        isNeedClear = false;
        tryGetRecordMxList();
    }


    /**
     * Stops both pull states and stamps the refresh time; every finishing path calls it, including
     * no network, failure and parse errors, so the list never stays spinning.
     */
    private void onLoad() {
        HealthyRecordListView.stopRefresh();
        HealthyRecordListView.stopLoadMore();
        HealthyRecordListView.setRefreshTime("上次更新时间：" + DateUtils.formatDate(new Date(System.currentTimeMillis()),
                "yyy-MM-dd HH:mm"));
    }

    /**
     * 调用接口获取数据
     */
    private void tryGetRecordMxList() {

        // Nothing is sent and the loading dialog is not shown when there is no connection, so the
        // rows stay unchanged and the pull is stopped. A load-more asks for the page after nextID.
        if (NetworkUtils.isConnectWithTip(HealthyRecordMxActivity.this, "您未连接网络，无法获取数据")) {
            // This dialog is closed again in both the success and the failure callback.
            LoadingUtil.show(HealthyRecordMxActivity.this);
            String token = PreferenceUtils.getPreferToken(this);
            // Page sent: 0 on refresh; after a refresh nextID is 1, so the first load-more asks
            // for page 2, and once that reply parses nextID is 2 and the next load-more asks for
            // page 3.
            mUserService.tryGetRecordMxList(token,
                    typeCode,
                    orgCode,
                    diagNo,
                    isNeedClear ? 0 : nextID + 1,
                    mLimit,
                    getResponseHandler());
        } else {
            onLoad();
        }
    }

    /**
     * A new handler for each request; isNeedClear is read when the reply arrives, not when it was
     * sent.
     */
    private ResponseHandler getResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                Log.d("--onSuccess--", data.toString());
                try {
                    // The reply is parsed straight into DataBean, whose list holds the entries; a
                    // parse error or a missing list throws here and reaches the catch.
                    HealthyRecordMxData.DataBean residentData = JSONObject.parseObject(data.toString(), HealthyRecordMxData.DataBean.class);
                    List<HealthyRecordMxData.DataBean.ListBean> ResultList = residentData.getList();
                    // Clearing must happen before addAll, so that a refresh replaces the rows
                    // while a load-more appends to them and moves nextID to the page it got.
                    if (isNeedClear) {
                        recordMxList.clear();
                    } else {
                        nextID += 1;
                    }
                    recordMxList.addAll(ResultList);
                    HealthyRecordListView.setPullLoadEnable(ResultList.size() >= mLimit);
                    // The adapter is notified either way; the empty view appears only when no
                    // entries remain after this reply.
                    if (recordMxList.size() > 0) {
                        NoResult.setVisibility(View.GONE);
                        recordMxListAdapter.notifyDataSetChanged();
                    } else {
                        recordMxListAdapter.notifyDataSetChanged();
                        NoResult.setVisibility(View.VISIBLE);
                    }
                    LOGGER.method("onRequstSuceess")
                            .debug(recordMxList.size());
                    onLoad();
                    LoadingUtil.dismiss();
                } catch (Exception e) {
                    // The dialog and pull are ended here as well, so a malformed reply does not
                    // leave the loading state on screen.
                    LoadingUtil.dismiss();
                    e.printStackTrace();
                    PromptUtil.show(HealthyRecordMxActivity.this, R.string.network_abnormal);
                    onLoad();
                }
            }

            @Override
            public void onRequestFailed(Object data) {
                LOGGER.method("getResponseHandler")
                        .debug("onRequstFailed", data);
                LoadingUtil.dismiss();
                onLoad();
                // A null payload still closes the dialog and stops the pull but shows no message.
                if (data != null) {
                    PromptUtil.show(HealthyRecordMxActivity.this, data.toString());
                }
            }
        };
    }

}
