/*
 * Loads evaluations through one response handler, whose behaviour depends on isNeedClear.
 * onRefresh sets the flag so the first page replaces the list. onLoadMore clears it so the next
 * page is appended. Pull-to-load is enabled only after a full page of limit items, so onLoadMore
 * always finds at least one item in mItems when it reads the last id. Both paths end in onLoad,
 * which stops the list's refresh and load spinners.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import cn.privevex.R;
import cn.privevex.dao.DoctorEvaluationAdapter;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.model.DoctorEvaluationItem;
import cn.privevex.service.UserService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.DateUtils;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PreferenceUtils;
import cn.privevex.util.PromptUtil;
import cn.privevex.view.XListView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The doctor evaluations of the bound ID number. Paging is by cursor: the first page is asked for
 * with nextID "0", each further page with the id of the last item shown.
 */
@EActivity(R.layout.activity_doctor_evaluation)
public class DoctorEvaluationActivity extends Activity implements XListView.IXListViewListener {

    @ViewById(R.id.doctor_evaluation_list)
    protected XListView mListView;
    @ViewById(R.id.l_no_message)
    protected LinearLayout NoResult;

    /**
     * Sent as the page size and also the test for whether more pages may follow: 15 items enable
     * load-more, 9 items disable it.
     */
    private final int limit = 15;
    private String nextID = "0";
    /**
     * Set just before each request and read in the success callback: true replaces mItems, false
     * appends to it.
     */
    private boolean isNeedClear;
    private UserService mUserService;
    private DoctorEvaluationAdapter mAdapter;
    private final List<DoctorEvaluationItem> mItems = new ArrayList<DoctorEvaluationItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the title bar is removed before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mUserService = ActivityUtil.getApplication(this).getUserService(this);
        // The adapter is given mItems itself, so changing that list and calling
        // notifyDataSetChanged updates the view.
        mAdapter = new DoctorEvaluationAdapter(this, mItems, ActivityUtil.getApplication(this).getImageLoaderManager());
    }

    @AfterViews
    protected void init() {
        mListView.setPullRefreshEnable(true);
        // Stays off until a full page has arrived.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mListView.setAdapter(mAdapter);
        onRefresh();
    }

    private void tryGetDoctorEvaluationList() {
        if (!NetworkUtils.isConnectWithTip(this, "您未连接网络，无法获取数据")) {
            // Even without a network the list's refresh and load spinners must be stopped, or they
            // keep spinning.
            onLoad();
            return;
        }
        LoadingUtil.show(this);
        String token = PreferenceUtils.getPreferToken(this);
        // Read from preferences and sent as is, even when empty.
        String idNo = PreferenceUtils.getStringValueInPreferences(this, "idNo");
        mUserService.tryGetDoctorEvaluationList(token, idNo, String.valueOf(limit), nextID, getResponseHandler());
    }

    private ResponseHandler getResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();
                List<DoctorEvaluationItem> items = JSON.parseArray(data.toString(), DoctorEvaluationItem.class);
                // Clearing only on success keeps the old items visible when a refresh fails.
                if (isNeedClear) {
                    mItems.clear();
                }
                mItems.addAll(items);
                // A page shorter than limit is the last one.
                mListView.setPullLoadEnable(items.size() >= limit);
                NoResult.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
                mAdapter.notifyDataSetChanged();
                onLoad();
            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                onLoad();
                try {
                    // An HTTP code goes to the login-error handling; a server message fails the
                    // cast and is shown.
                    if ((Integer) data > -1 && super.onLoginError(DoctorEvaluationActivity.this, data)) {
                        PromptUtil.show(DoctorEvaluationActivity.this, "网络异常，请检查");
                    }
                } catch (Exception e) {
                    PromptUtil.show(DoctorEvaluationActivity.this, data.toString());
                }
            }
        };
    }

    @Override
    public void onRefresh() {
        isNeedClear = true;
        // Load-more is switched off during a refresh, so onLoadMore cannot run against a list that
        // is about to be replaced.
        mListView.setPullLoadEnable(false);
        nextID = "0";
        tryGetDoctorEvaluationList();
    }

    @Override
    public void onLoadMore() {
        isNeedClear = false;
        // Cursor example: if the last shown item has id 42, the next request sends nextID "42".
        nextID = String.valueOf(mItems.get(mItems.size() - 1).getId());
        tryGetDoctorEvaluationList();
    }

    private void onLoad() {
        // Both are stopped because onLoad does not know which gesture started the request.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("上次更新时间："
                + DateUtils.formatDate(new Date(System.currentTimeMillis()), "yyy-MM-dd HH:mm"));
    }

    public void onTitleBackClicked(View view) {
        onBackPressed();
    }
}
