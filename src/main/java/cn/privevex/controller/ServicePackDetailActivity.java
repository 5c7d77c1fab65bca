/*
 * Shows the items of one service package for one resident in a pull-to-refresh list, loaded
 * through the user service. Both IDs arrive as Intent extras and are read once the views are
 * bound, after which a refresh runs at once. Each refresh empties the shared item list, shows a
 * loading indicator and sends the request. The response handler appends the parsed items, notifies
 * the adapter and stops the list's refresh state on success and failure alike. Pull-to-load-more
 * is switched off on every refresh, so the whole list comes from one request.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.privevex.R;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.dao.ServicePackDetailListAdapter;
import cn.privevex.model.ServicePackDetail;
import cn.privevex.model.ServicePackDetailData;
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

@EActivity(R.layout.activity_service_pack_detail)
public class ServicePackDetailActivity extends Activity implements XListView.IXListViewListener {
    @ViewById(R.id.iv_back)
    protected ImageView iv_back;
    @ViewById(R.id.listview_pack)
    protected XListView ServiceListView;

    /**
     * The adapter gets this same list object, so filling or clearing it and calling
     * notifyDataSetChanged is how the view updates; replacing the reference would detach the list
     * from the adapter.
     */
    protected List<ServicePackDetail> servicePackDetailList;
    private ServicePackDetailListAdapter mServicePackDetailAdapter;
    private ImageLoaderService mImageLoaderService;
    private String residentID;
    private String packageID;
    private UserService mUserService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The list must exist before the adapter is built below, because the adapter is handed
        // that list.
        mUserService = ActivityUtil.getApplication(this).getUserService(this);
        servicePackDetailList = new ArrayList<>();
        mImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
        mServicePackDetailAdapter = new ServicePackDetailListAdapter(this, servicePackDetailList, mImageLoaderService);
    }


    @AfterViews
    protected void initView() {
        ServiceListView.setPullRefreshEnable(true);
        ServiceListView.setXListViewListener(this);
        ServiceListView.setAdapter(mServicePackDetailAdapter);
        mServicePackDetailAdapter.notifyDataSetChanged();
        // Without extras both IDs stay null, and the refresh below still sends the request with
        // null values.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            residentID = bundle.getString("residentID");
            packageID = bundle.getString("packageID");
        }
        onRefresh();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void tryGetServicePackDetailList(String packageID, String residentID) {
        // Without a connection the tip is shown, and neither the loading indicator nor the request
        // starts.
        if (NetworkUtils.isConnectWithTip(this, "您未连接网络，无法获取数据")) {
            LoadingUtil.show(this);
            mUserService.tryGetServicePackDetailList(packageID, residentID, getResponseHandler());
        }
    }

    /**
     * Both callbacks dismiss the loading indicator and stop the list's refresh state, so the
     * spinner never stays up after a reply.
     */
    private ResponseHandler getResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                Log.d("--onSuccess--", data.toString());
                try {
                    // The response text is parsed as JSON into ServicePackDetailData, and its list
                    // is appended to the items emptied by onRefresh.
                    ServicePackDetailData serviceData = JSONObject.parseObject(data.toString(), ServicePackDetailData.class);
                    List<ServicePackDetail> servicePacks = serviceData.getList();
                    servicePackDetailList.addAll(servicePacks);
                    mServicePackDetailAdapter.notifyDataSetChanged();
                    onLoad();
                    LoadingUtil.dismiss();
                } catch (Exception ex) {
                    LoadingUtil.dismiss();
                    ex.printStackTrace();
                    onLoad();
                }
            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                onLoad();
                // A server message is shown to the user only when the failure carries data.
                if (data != null)
                    PromptUtil.show(ServicePackDetailActivity.this, data.toString());
            }
        };
    }

    /**
     * 停止刷新
     */
    private void onLoad() {
        // Ends both the pull-down and pull-up states and stamps the refresh header with the
        // current time.
        ServiceListView.stopRefresh();
        ServiceListView.stopLoadMore();
        ServiceListView.setRefreshTime("上次更新时间：" + DateUtils.formatDate(new Date(System.currentTimeMillis()), "yyy-MM-dd HH:mm"));
    }

    /**
     * 上拉加载事件
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * 下拉刷新事件
     */
    @Override
    public void onRefresh() {
        // Clearing first keeps a refresh from appending the same items a second time.
        servicePackDetailList.clear();
        ServiceListView.setPullLoadEnable(false);
        tryGetServicePackDetailList(packageID, residentID);
    }

}
