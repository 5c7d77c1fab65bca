/*
 * Shows the service packs of one resident in a pull-to-refresh list. The resident id comes from
 * the starting intent and is used for every fetch. Each refresh asks the user service for the
 * list, and the handler replaces the list contents in place, because the adapter holds the same
 * list, then toggles an empty-state view. Every fetch path (success, parse error, failure or no
 * network) ends in onLoad, so the refresh header stops. Tapping a row opens that pack's detail,
 * and the complete button opens the completion list for the same resident.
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
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.dao.ServicePackListAdapter;
import cn.privevex.model.ServicePack;
import cn.privevex.model.ServicePackData;
import cn.privevex.service.ImageLoaderService;
import cn.privevex.service.UserService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.DateUtils;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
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
 * 服务包界面
 *
 */
@EActivity(R.layout.activity_service_pack)
public class ServicePackActivity extends Activity implements
        XListView.IXListViewListener, AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * 返回后需刷新列表的结果码
     */
    private static final int PACKAGE_CODE = 5;

    @ViewById(R.id.listview_pack)
    protected XListView ServiceListView;
    @ViewById(R.id.l_no_message)
    protected LinearLayout NoResult;
    @ViewById(R.id.iv_back)
    protected ImageView iv_back;
    @ViewById(R.id.tv_complete)
    protected TextView tv_complete;

    /**
     * 服务包service
     */
    private UserService mUserService;
    /**
     * 图片加载service
     */
    private ImageLoaderService mImageLoaderService;
    /**
     * 服务包适配器
     */
    private ServicePackListAdapter mServicePackAdapter;
    /**
     * Shared with the adapter, so only its contents are changed, never the reference.
     */
    protected List<ServicePack> servicePackList;

    private String residentID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mUserService = ActivityUtil.getApplication(this).getUserService(
                this);

        servicePackList = new ArrayList<>();

        mImageLoaderService = ActivityUtil.getApplication(this)
                .getImageLoaderManager();

        mServicePackAdapter = new ServicePackListAdapter(this, servicePackList, mImageLoaderService);
    }

    @AfterViews
    protected void initView() {
        // Only pull-to-refresh is on; load-more is disabled here and again in onRefresh, and
        // onLoadMore is empty.
        ServiceListView.setPullRefreshEnable(true);
        ServiceListView.setPullLoadEnable(false);
        ServiceListView.setXListViewListener(this);
        ServiceListView.setAdapter(mServicePackAdapter);
        ServiceListView.setOnItemClickListener(this);

        mServicePackAdapter.notifyDataSetChanged();

        // residentID stays null when there are no extras, and is then passed to the service as
        // null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            residentID = bundle.getString("residentID");
        }

        iv_back.setOnClickListener(this);
        tv_complete.setOnClickListener(this);

        // Starts the first fetch as soon as the views are bound.
        onRefresh();
    }

    /**
     * 获取服务包列表
     */
    private void tryGetServicePackList(String residentId) {
        // Without a connection the tip is shown and onLoad still runs, so a pull-to-refresh does
        // not stay pending.
        if (NetworkUtils.isConnectWithTip(this,
                "您未连接网络，无法获取数据")) {
            LoadingUtil.show(ServicePackActivity.this);
            mUserService.tryGetServicePackList(residentId,
                    getResponseHandler());
        } else {
            onLoad();
        }
    }

    private ResponseHandler getResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                Log.d("--onSuccess--", data.toString());
                try {
                    // Any exception here, such as malformed JSON or a missing list, is caught
                    // below and reported as a network problem.
                    ServicePackData serviceData = JSONObject.parseObject(data.toString(), ServicePackData.class);
                    List<ServicePack> servicePacks = serviceData.getList();
                    servicePackList.clear();
                    servicePackList.addAll(servicePacks);
                    // The adapter is notified in both branches; only the empty-state view differs.
                    if (servicePackList.size() > 0) {
                        NoResult.setVisibility(View.GONE);
                        mServicePackAdapter.notifyDataSetChanged();
                    } else {
                        mServicePackAdapter.notifyDataSetChanged();
                        NoResult.setVisibility(View.VISIBLE);
                    }
                    onLoad();
                    LoadingUtil.dismiss();

                } catch (Exception ex) {
                    LoadingUtil.dismiss();
                    ex.printStackTrace();
                    PromptUtil.show(ServicePackActivity.this, R.string.network_abnormal);
                    onLoad();
                }
            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                onLoad();
                // A null failure payload ends the refresh without a message.
                if (data != null) {
                    PromptUtil.show(ServicePackActivity.this,
                            data.toString());
                }
            }
        };
    }

    private void onLoad() {
        ServiceListView.stopRefresh();
        ServiceListView.stopLoadMore();
        // Stamps the refresh header with the current time after each fetch attempt.
        ServiceListView.setRefreshTime("上次更新时间："
                + DateUtils.formatDate(
                new Date(System.currentTimeMillis()),
                "yyy-MM-dd HH:mm"));
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off again before each fetch.
        ServiceListView.setPullLoadEnable(false);
        tryGetServicePackList(residentID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.tv_complete:
                Intent intent = new Intent();
                // The completion screen reads this value under the key idNum.
                intent.putExtra("idNum", residentID);
                intent.setClass(this, ServicePackCompleteActivity_.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // 列表带有下拉刷新头部，位置需减一
        bundle.putString("packageID",
                servicePackList.get(position - 1).getFwbid());
        bundle.putString("residentID", residentID);
        intent.putExtras(bundle);
        intent.setClass(this, ServicePackDetailActivity_.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes only for result code PACKAGE_CODE (5); the request code is ignored.
        if (resultCode == PACKAGE_CODE) {
            onRefresh();
        }
    }
}
