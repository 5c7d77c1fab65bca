/*
 * Shows a paged, pull-to-refresh list of alarm messages fetched through the user service.
 * onRefresh and onLoadMore are called by the XListView listener or by init, and they set the
 * shared isNeedClear flag and page before tryGetFamilyCareInfo sends the token-bearing request.
 * When the reply arrives, the handler reads that same flag to decide whether to replace or append
 * into mMessages, the list the adapter holds. Every outcome ends in onLoad, which stops both list
 * indicators.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.dao.MessageAlarmAdapter;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.model.MessageAlarm;
import cn.privevex.service.UserService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.DateUtils;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PreferenceUtils;
import cn.privevex.util.PromptUtil;
import cn.privevex.view.XListView;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 提醒消息列表
 */
@EActivity(R.layout.activity_messagelist_alarm)
public class HealthAlarmActivity extends Activity implements XListView.IXListViewListener {

    /**
     * Backing list handed to the adapter in onCreate; it is only changed in place and followed by
     * notifyDataSetChanged, so the adapter keeps reading the same list.
     */
    private List<MessageAlarm.DataBean> mMessages;
    protected MessageAlarmAdapter messageAdapter;
    protected UserService mUserService;
    @ViewById(R.id.l_no_message)
    protected LinearLayout NoResult;
    @ViewById(R.id.msglist_list)
    protected XListView messageListView;
    @ViewById(R.id.msglist_title)
    protected TextView msglistTitleView;
    @ViewById(R.id.msglist_tip)
    protected TextView tipView;

    private boolean isNeedClear;

    /**
     * page is the last page received; limit is the page size sent with each request and also the
     * threshold for enabling load-more.
     */
    protected int page = 1;
    protected int limit = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The no-title feature has to be requested before any content view is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mMessages = new ArrayList<>();
        messageAdapter = new MessageAlarmAdapter(this, mMessages);
        mUserService = ActivityUtil.getApplication(this).getUserService(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @AfterViews
    protected void init() {
        messageListView.setPullRefreshEnable(true);
        messageListView.setXListViewListener(this);
        messageListView.setAdapter(messageAdapter);
        messageAdapter.notifyDataSetChanged();
        // The first load runs as a refresh, so it requests page 1 and replaces the list.
        onRefresh();
    }

    private void tryGetFamilyCareInfo() {
        if (NetworkUtils.isConnectWithTip(HealthAlarmActivity.this, "您未连接网络，无法获取数据")) {
            LoadingUtil.show(this);
            String userToken = PreferenceUtils.getPreferToken(HealthAlarmActivity.this);
            // A load-more asks for the page after the last one that came back.
            mUserService.tryGetFamilyCareInfo(userToken, isNeedClear ? page : page + 1, limit, getResponseHandler());
        } else {
            // Offline, nothing is requested, but the pull indicators are still stopped so the list
            // does not stay in a loading state.
            onLoad();
        }
    }

    private ResponseHandler getResponseHandler() {
        return new ResponseHandler() {

            public void onRequestSucceeded(Object resultObject) {

                // A null result leaves the list as it was and only ends the loading state.
                if (resultObject == null) {
                    LoadingUtil.dismiss();
                    onLoad();
                } else {
                    Log.d("--onSuccess--", resultObject.toString());
                    try {
                        MessageAlarm message = JSONObject.parseObject(resultObject.toString(), MessageAlarm.class);
                        List<MessageAlarm.DataBean> ResultList = message.getData();
                        // A refresh replaces the list while a load-more appends and moves page on;
                        // the flag is set by onRefresh or onLoadMore just before the request starts.
                        if (isNeedClear) {
                            mMessages.clear();
                        } else {
                            // Example: after a refresh page is 1; a load-more asks for 2 and, once
                            // it succeeds, page becomes 2, so the next asks for 3. A failed
                            // load-more leaves page alone, so a retry asks for the same page
                            // again.
                            page++;
                        }
                        mMessages.addAll(ResultList);

                        // Only a full page suggests more rows remain: with limit 15, a reply of 15
                        // rows keeps load-more on and a reply of 9 turns it off.
                        messageListView.setPullLoadEnable(ResultList.size() >= limit);
                        if (mMessages.size() > 0) {
                            NoResult.setVisibility(View.GONE);
                            messageAdapter.notifyDataSetChanged();
                        } else {
                            messageAdapter.notifyDataSetChanged();
                            NoResult.setVisibility(View.VISIBLE);
                        }

                        LoadingUtil.dismiss();

                        onLoad();
                    } catch (Exception ex) {
                        LoadingUtil.dismiss();
                        ex.printStackTrace();
                        PromptUtil.show(HealthAlarmActivity.this, R.string.network_abnormal);
                        onLoad();
                    }
                }
            }

            public void onRequestFailed(Object msg) {
                LoadingUtil.dismiss();
                // A null failure message shows no prompt but still stops the indicators.
                if (msg != null) {
                    PromptUtil.show(HealthAlarmActivity.this, msg.toString());
                }
                onLoad();
            }
        };
    }

    public void onTitleBackClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onRefresh() {
        isNeedClear = true;
        // Load-more stays off until the reply re-enables it, so onLoadMore cannot flip isNeedClear
        // to false while this refresh is in flight and cause its reply to be appended.
        messageListView.setPullLoadEnable(false);
        page = 1;
        tryGetFamilyCareInfo();
    }

    @Override
    public void onLoadMore() {
        isNeedClear = false;
        tryGetFamilyCareInfo();
    }

    private void onLoad() {
        // Both indicators are stopped whichever one triggered the request, then the current time
        // is shown as the last update.
        messageListView.stopRefresh();
        messageListView.stopLoadMore();
        messageListView.setRefreshTime("上次更新时间：" + DateUtils.formatDate(new Date(System.currentTimeMillis()), "yyy-MM-dd HH:mm"));
    }
}
