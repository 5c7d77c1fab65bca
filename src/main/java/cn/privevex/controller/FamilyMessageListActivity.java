/*
 * Shows family care messages as a paged list with pull-to-refresh and load-more. onRefresh resets
 * to page 1 and marks the next response to replace the list, while onLoadMore advances the page
 * and appends. Both go through tryGetFamilyCareInfo, whose callback merges the results into
 * mMessages. It enables load-more only when a full page arrived. It ends with onLoad to stop the
 * list's indicators.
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
import cn.privevex.dao.MessageNewAdapter;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.model.MessageNew;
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

@EActivity(R.layout.activity_messagelist_new)
public class FamilyMessageListActivity extends Activity implements
        XListView.IXListViewListener {


    /**
     * Page number sent with each request, starting at 1; onRefresh resets it and onLoadMore
     * increments it.
     */
    protected int page = 1;
    /**
     * Page size. A response with at least this many items enables load-more; a shorter one
     * disables it.
     */
    protected int limit = 15;
    @ViewById(R.id.msglist_title)
    protected TextView msglistTitleView;

    protected MessageNewAdapter messageAdapter;
    @ViewById(R.id.msglist_tip)
    protected TextView tipView;
    @ViewById(R.id.msglist_list)
    protected XListView messageListView;
    @ViewById(R.id.l_no_message)
    protected LinearLayout NoResult;
    protected UserService mUserService;
    private List<MessageNew.DataBean> mMessages;
    /**
     * True for a refresh, so the next success replaces the list; false for load-more, so results
     * are appended.
     */
    private boolean isNeedClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mMessages = new ArrayList<MessageNew.DataBean>();
        // The adapter is given mMessages, and the success callback changes that same list object
        // rather than assigning a new one before notifying.
        messageAdapter = new MessageNewAdapter(this, mMessages);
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


        // The first load goes through the refresh path, so it starts at page 1 with clearing on.
        onRefresh();
    }

    private void tryGetFamilyCareInfo() {
        if (!NetworkUtils.isConnectWithTip(this, "您未连接网络，无法获取数据")) {
            return;
        }

        LoadingUtil.show(this);

        String userToken = PreferenceUtils.getPreferToken(this);
        // The token is read from preferences on each request.
        mUserService.tryGetFamilyCareInfo(userToken, page, limit, getResponseHandler());
    }

    private ResponseHandler getResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {

                // A null payload only dismisses the loading indicator.
                if (data == null) {
                    LoadingUtil.dismiss();
                } else {
                    Log.d("--onSuccess--", (data.toString()));
                    try {
                        MessageNew message = JSONObject.parseObject(data.toString(), MessageNew.class);
                        List<MessageNew.DataBean> ResultList = message.getData();
                        if (isNeedClear) {
                            mMessages.clear();
                        }
                        mMessages.addAll(ResultList);
                        // With limit 15, a page of 15 items enables loading the next page, while a
                        // page of 9 disables it.
                        messageListView.setPullLoadEnable(ResultList.size() >= limit);
                        // The empty view is shown only when the combined list is empty, not merely
                        // the latest page.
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
                        PromptUtil.show(FamilyMessageListActivity.this, R.string.network_abnormal);
                        onLoad();

                    }
                }
            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                if (data != null) {
                    PromptUtil.show(FamilyMessageListActivity.this, data.toString());
                }
                onLoad();
            }
        };
    }

    public void onTitleBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onRefresh() {
        isNeedClear = true;
        // Load-more stays off during a refresh until the response decides whether another page
        // exists.
        messageListView.setPullLoadEnable(false);

        page = 1;
        tryGetFamilyCareInfo();
    }

    @Override
    public void onLoadMore() {
        isNeedClear = false;

        // From page 1 this requests page 2 and appends its items.
        page++;
        tryGetFamilyCareInfo();
    }

    /**
     * Called after every non-null success and every failure to end the pull-refresh and load-more
     * animations.
     */
    private void onLoad() {
        messageListView.stopRefresh();
        messageListView.stopLoadMore();
        // 设置更新时间
        messageListView.setRefreshTime("上次更新时间："
                + DateUtils.formatDate(new Date(System.currentTimeMillis()), "yyy-MM-dd HH:mm"));
    }
}
