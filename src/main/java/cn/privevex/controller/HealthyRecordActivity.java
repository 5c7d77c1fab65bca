/*
 * Shows one person's health records, chosen by the idNum and name extras, as a paged
 * pull-to-refresh list. onCreate builds the empty backing list and its adapter, and init binds
 * them to the view and starts the first load through onRefresh. Refresh and load-more set the
 * shared isNeedClear and nextID fields, then tryGetRecordMlList sends the request; the callback
 * replaces or extends the rows, toggles the empty view and stops the pull animation through
 * onLoad. Tapping a row opens the detail screen with that row's type, organization and diagnosis
 * codes.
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
import cn.privevex.dao.RecordMlListAdapter;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.log.Logger;
import cn.privevex.model.HealthyRecordMlData;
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
 * 健康记录主页面
 */
@EActivity(R.layout.activity_health_record)
public class HealthyRecordActivity extends Activity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private static final Logger LOGGER = Logger.getLogger(HealthyRecordActivity.class);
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
    protected String idNum;
    protected String name;
    private ResidentResultComparator mComparator;

    /**
     * True for a refresh, which asks for page 0 and lets the reply replace the rows; false for a
     * load-more, whose reply is appended.
     */
    private boolean isNeedClear;
    /**
     * Last page reached by load-more; reset to 1 on refresh and moved forward by one only when a
     * load-more reply parses.
     */
    private int nextID = 1;

    /**
     * Page size sent with each request; a reply with at least this many rows keeps load-more on,
     * so 10 rows enables it and 7 rows disables it.
     */
    private final int mLimit = 10;
    private String mCurrSearchStr = "";
    /**
     * Shared with the adapter, so it is changed in place and never reassigned; the view redraws
     * only after notifyDataSetChanged.
     */
    private List<HealthyRecordMlData.ListBean> recordMlList;
    private RecordMlListAdapter recordMlListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both services come from the application object and must be set before init runs, because
        // the first load calls mUserService.
        mUserService = ActivityUtil.getApplication(this).getUserService(this);
        mImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
        mComparator = new ResidentResultComparator();
        isNeedClear = true;

        recordMlList = new ArrayList<HealthyRecordMlData.ListBean>();
        // The adapter wraps the still empty list here; init attaches it to the list view once the
        // views are injected.
        recordMlListAdapter = new RecordMlListAdapter(this, recordMlList, mImageLoaderService);
    }


    @AfterViews
    protected void init() {

        // Without extras, idNum and name stay null and are still passed to the request.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            idNum = bundle.getString("idNum");
            name = bundle.getString("name");
        }

        HealthyRecordListView.setPullRefreshEnable(true);
        HealthyRecordListView.setXListViewListener(this);
        HealthyRecordListView.setOnItemClickListener(this);

        HealthyRecordListView.setAdapter(recordMlListAdapter);
        String username = PreferenceUtils.getStringValueInPreferences(HealthyRecordActivity.this, "username");

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HealthyRecordActivity.this.finish();
            }
        });
        // The first load runs as a refresh, so page 0 is requested and load-more starts disabled.
        onRefresh();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return reloads, and it reuses whatever isNeedClear and nextID the last
        // refresh or load-more left behind.
        if (resultCode == Activity.RESULT_OK) {
            data.getExtras().getString("result");
            tryGetRecordMlList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Taps are ignored while no records are loaded; the position is shifted down by one to
        // index the backing list, so position 1 opens the first record.
        if (recordMlList.size() != 0) {
            HealthyRecordMlData.ListBean listBean = recordMlList.get(position - 1);
            Intent intent = new Intent();
            intent.putExtra("typeCode", listBean.getDiagTypeCode());
            intent.putExtra("orgCode", listBean.getOrgCode());
            intent.putExtra("diagNo", listBean.getDiagNo());
            // HealthyRecordMxActivity_ is the subclass generated for the annotated detail screen,
            // which reads these three extras.
            intent.setClass(this, HealthyRecordMxActivity_.class);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        isNeedClear = true;
        nextID = 1;
        // Load-more stays off until a reply shows a full page.
        HealthyRecordListView.setPullLoadEnable(false);
        tryGetRecordMlList();
    }

    @Override
    public void onLoadMore() {
        // This asks for the next page number and keeps the current rows so the new ones are
        // appended.
        isNeedClear = false;
        tryGetRecordMlList();
    }


    /**
     * Ends both pull states and stamps the refresh time; it runs on every finishing path,
     * including no network, failure and parse errors, so the list never keeps spinning.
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
    private void tryGetRecordMlList() {

        // Nothing is sent and the loading dialog is not shown when there is no connection, so the
        // list stays as it was and the pull is stopped. A load-more asks for the page after nextID.
        if (NetworkUtils.isConnectWithTip(HealthyRecordActivity.this, "您未连接网络，无法获取数据")) {
            // The dialog shown here is closed by both the success and the failure callback.
            LoadingUtil.show(HealthyRecordActivity.this);
            String token = PreferenceUtils.getPreferToken(this);
            // Page sent: 0 on refresh; on the first load-more after a refresh nextID is 1, so page
            // 2 is asked for, and once that reply parses nextID is 2 and the next load-more asks
            // for page 3.
            mUserService.tryGetRecordMlList(token,
                    idNum,
                    name,
                    isNeedClear ? 0 : nextID + 1,
                    mLimit,
                    getResponseHandler());
        } else {
            onLoad();
        }
    }

    /**
     * A new handler per request; it reads isNeedClear when the reply arrives, not when the request
     * was sent.
     */
    private ResponseHandler getResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                Log.d("--onSuccess--", data.toString());
                try {
                    // A parse error or a missing list throws inside this block, and the catch then
                    // shows the network error prompt.
                    HealthyRecordMlData residentData = JSONObject.parseObject(data.toString(), HealthyRecordMlData.class);
                    List<HealthyRecordMlData.ListBean> ResultList = residentData.getList();
                    // Clearing must happen before addAll, so that a refresh replaces the rows
                    // while a load-more appends to them and moves nextID to the page it got.
                    if (isNeedClear) {
                        recordMlList.clear();
                    } else {
                        nextID += 1;
                    }
                    recordMlList.addAll(ResultList);
                    HealthyRecordListView.setPullLoadEnable(ResultList.size() >= mLimit);
                    // The adapter is notified in both branches; the empty view shows only when no
                    // rows remain after this reply.
                    if (recordMlList.size() > 0) {
                        NoResult.setVisibility(View.GONE);
                        recordMlListAdapter.notifyDataSetChanged();
                    } else {
                        recordMlListAdapter.notifyDataSetChanged();
                        NoResult.setVisibility(View.VISIBLE);
                    }
                    LOGGER.method("onRequstSuceess")
                            .debug(recordMlList.size());
                    onLoad();
                    LoadingUtil.dismiss();
                } catch (Exception e) {
                    // Closes the dialog and stops the pull here too, so a malformed reply leaves
                    // the screen usable.
                    LoadingUtil.dismiss();
                    e.printStackTrace();
                    PromptUtil.show(HealthyRecordActivity.this, R.string.network_abnormal);
                    onLoad();
                }
            }

            @Override
            public void onRequestFailed(Object data) {
                LOGGER.method("getResponseHandler")
                        .debug("onRequstFailed", data);
                LoadingUtil.dismiss();
                onLoad();
                // With a null payload the dialog and pull still stop, but no message is shown.
                if (data != null) {
                    PromptUtil.show(HealthyRecordActivity.this, data.toString());
                }
            }
        };
    }

}
