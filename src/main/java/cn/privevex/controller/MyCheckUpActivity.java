/*
 * Lists the user's check-up records page by page in a pull-to-refresh XListView, and tapping a row
 * opens SimpleWebView on that row's URL. onRefresh resets page to 1 and onLoadMore advances it,
 * and both go through tryGetMyTjList, which reads the token and idNo from preferences and calls
 * UserService with a new ResponseHandler. The handler wraps the raw reply in a list object to
 * parse it as CheckUpData, replaces or appends rows, turns load-more on or off by page size, and
 * switches the empty view. initView must bind the listeners and adapter before its first
 * onRefresh.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.privevex.R;
import cn.privevex.dao.CheckUpListAdapter;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.model.CheckUpData;
import cn.privevex.service.ImageLoaderService;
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

@EActivity(R.layout.activity_my_check_up)
public class MyCheckUpActivity extends Activity implements XListView.IXListViewListener,AdapterView.OnItemClickListener,View.OnClickListener {

    /**
     * Backing list for the adapter; rows are changed in place so the adapter sees them after
     * notifyDataSetChanged.
     */
    protected List<CheckUpData.ListBean> checkUpList;

    @ViewById(R.id.listview_check_up)
    protected XListView CheckUpListVIew;

    @ViewById(R.id.iv_back)
    protected ImageView iv_back;
    @ViewById(R.id.l_no_message)
    protected LinearLayout NoResult;

    /**
     * Reread from the "idNo" preference on every request, so a changed value takes effect on the
     * next refresh.
     */
    private String sfzh;

    private UserService mUserService;
    private CheckUpListAdapter mCheckUpAdapter;
    private ImageLoaderService mImageLoaderService;

    /**
     * One-based page sent to the service; page 1 means a refresh.
     */
    private int page=1;

    /**
     * Rows per page; a shorter page ends load-more.
     */
    private final int pageSize=15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mUserService = ActivityUtil.getApplication(this).getUserService(this);

        checkUpList = new ArrayList<CheckUpData.ListBean>();
        mImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
        mCheckUpAdapter = new CheckUpListAdapter(this, checkUpList, mImageLoaderService);
    }

    @AfterViews
    protected void initView()
    {
        iv_back.setOnClickListener(this);
            CheckUpListVIew.setPullRefreshEnable(true);
        //设置不可加载更多
            CheckUpListVIew.setPullLoadEnable(false);
        // 设置监听器
            CheckUpListVIew.setXListViewListener(this);
        //设置适配器
            CheckUpListVIew.setAdapter(mCheckUpAdapter);
        //设置点击事件
            CheckUpListVIew.setOnItemClickListener(this);
            mCheckUpAdapter.notifyDataSetChanged();
        // First load, run once the views and the adapter are bound.
        onRefresh();
    }

    /**
     * When offline, nothing is sent after the network tip; the list header stops and a load-more
     * gives its page back.
     */
    private void tryGetMyTjList() {
        if (NetworkUtils.isConnectWithTip(this,"您未连接网络，数据无法加载")) {
            LoadingUtil.show(this);
            // The token is read fresh for each request rather than cached.
            String token = PreferenceUtils.getPreferToken(this);
            sfzh = PreferenceUtils.getStringValueInPreferences(this,"idNo");
            mUserService.tryGetMyTjList(token, sfzh, page,pageSize,getResponseHandler());
        } else {
            onLoad();
            if (page > 1) {
                page--;
            }
        }
    }

    private ResponseHandler getResponseHandler() {
        // A new handler is created per request, and each reads page when it answers. A late reply
        // from an earlier request is therefore taken as the answer to the latest one.
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object object) {

                Log.d("--onSuccess--",object.toString());
                try {
                    // A reply such as [{...},{...}] becomes {"list":[{...},{...}]}, so it maps
                    // onto CheckUpData's list field.
                    String json = "{\"list\":"+object.toString()+"}";
                CheckUpData checkUpData= JSONObject.parseObject(json, CheckUpData.class);
                List<CheckUpData.ListBean> pageRows=checkUpData.getList();
                    // The first page replaces the rows, so a refresh that fails keeps them.
                    if (page == 1) {
                        checkUpList.clear();
                    }
                checkUpList.addAll(pageRows);
                    // With pageSize 15, a page of 15 keeps load-more on and a page of 7 turns it
                    // off.
                    if(pageRows.size()<pageSize){
                        CheckUpListVIew.setPullLoadEnable(false);
                    }else{
                        CheckUpListVIew.setPullLoadEnable(true);
                    }

                    // The empty view shows only when no rows exist at all after the merge, not
                    // when just a later page is empty.
                    if(checkUpList.size()>0){
                        NoResult.setVisibility(View.GONE);
                        mCheckUpAdapter.notifyDataSetChanged();
                    }else{
                        mCheckUpAdapter.notifyDataSetChanged();
                        NoResult.setVisibility(View.VISIBLE);
                    }
                onLoad();
                LoadingUtil.dismiss();
                    }catch (Exception ex){
                    // A parse error leaves the rows as they were and only closes the dialog and
                    // stops the header and footer.
                    LoadingUtil.dismiss();
                ex.printStackTrace();
                onLoad();
                }
            }

            @Override
            public void onRequestFailed(Object object) {
                LoadingUtil.dismiss();
                onLoad();
                if (page > 1) {
                    page--;
                }
                // Any non-null failure data is shown to the user as its text.
                if (object != null) {
                    PromptUtil.show(MyCheckUpActivity.this, object.toString());
                }
            }
        };
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
           default:break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row index is the position minus one, so position 1 reads row 0.
        CheckUpData.ListBean item= checkUpList.get(position-1);
        Intent intent = new Intent();
        intent.setClass(this, SimpleWebView.class);
        // The web view reads the address from the "URL" extra.
        intent.putExtra("URL", item.getUrl());
        startActivity(intent);
    }


    /**
     * 下拉刷新
     *
     */
    @Override
    public void onRefresh() {
        page=1;
            // Load-more stays off until the reply shows whether a full page came back.
            CheckUpListVIew.setPullLoadEnable(false);
        tryGetMyTjList();
    }
    /**
     * 加载更多
     *
     */
    @Override
    public void onLoadMore() {
        // The page number advances before the request and goes back if the request fails or
        // cannot be sent, so a failed load-more asks for that page again.
        page++;
        CheckUpListVIew.setPullLoadEnable(true);
        tryGetMyTjList();
    }

    private void onLoad() {
        CheckUpListVIew.stopRefresh();
        CheckUpListVIew.stopLoadMore();
        // The refresh time is set on every stop, whether the request worked or not.
        CheckUpListVIew.setRefreshTime("上次更新时间：" + DateUtils.formatDate(new Date(System.currentTimeMillis()), "yyy-MM-dd HH:mm"));
    }
}
