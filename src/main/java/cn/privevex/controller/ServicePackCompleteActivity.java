/*
 * Shows a resident's service-pack completion records in a pull-to-refresh list, and lets the user
 * pick a star rating for a row. The resident id arrives as the idNum extra, which
 * ServicePackActivity sets, and is read once in onCreate. Each refresh fetches the records from
 * the user service, and the handler refills the shared adapter list in place and toggles the
 * empty-state view. Every fetch outcome ends in onLoad to stop the refresh header. Tapping any row
 * opens a rating dialog whose label follows the stars.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.dao.ServicePackCompleteListAdapter;
import cn.privevex.model.ServicePackComplete;
import cn.privevex.model.ServicePackCompleteData;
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
 * 服务包完成情况
 *
 */
@EActivity(R.layout.activity_service_pack_complete)
public class ServicePackCompleteActivity extends Activity implements
        XListView.IXListViewListener, AdapterView.OnItemClickListener,
        View.OnClickListener {

    @ViewById(R.id.listview_pack)
    protected XListView ServiceListView;
    @ViewById(R.id.l_no_message)
    protected LinearLayout NoResult;
    @ViewById(R.id.iv_back)
    protected ImageView iv_back;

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
    private ServicePackCompleteListAdapter mServicePackAdapter;
    /**
     * Shared with the adapter, so only its contents are changed.
     */
    protected List<ServicePackComplete> servicePackList;

    private String idNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mUserService = ActivityUtil.getApplication(this).getUserService(
                this);

        servicePackList = new ArrayList<ServicePackComplete>();

        mImageLoaderService = ActivityUtil.getApplication(this)
                .getImageLoaderManager();

        mServicePackAdapter = new ServicePackCompleteListAdapter(this,
                servicePackList, mImageLoaderService);

        // Read in onCreate, before the views are bound, so the first refresh in initView already
        // has it; without extras it stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            idNum = bundle.getString("idNum");
        }
    }

    @AfterViews
    protected void initView() {
        ServiceListView.setPullRefreshEnable(true);
        // Load-more stays off here and in onRefresh, and onLoadMore is empty.
        ServiceListView.setPullLoadEnable(false);
        ServiceListView.setXListViewListener(this);
        ServiceListView.setAdapter(mServicePackAdapter);
        ServiceListView.setOnItemClickListener(this);

        mServicePackAdapter.notifyDataSetChanged();

        iv_back.setOnClickListener(this);

        // Starts the first fetch as soon as the views are bound.
        onRefresh();
    }

    /**
     * 获取服务包完成列表
     */
    private void tryGetServicePackCompleteList(String idNum) {
        // Without a connection onLoad still runs, so the refresh header is stopped.
        if (NetworkUtils.isConnectWithTip(this,
                "您未连接网络，无法获取数据")) {
            LoadingUtil.show(ServicePackCompleteActivity.this);
            mUserService.tryGetServicePackCompleteList(idNum,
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
                    // below and shown as a network problem.
                    ServicePackCompleteData serviceData = JSONObject.parseObject(
                            data.toString(), ServicePackCompleteData.class);
                    List<ServicePackComplete> servicePacks = serviceData
                            .getList();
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
                    PromptUtil.show(ServicePackCompleteActivity.this, R.string.network_abnormal);
                    onLoad();
                }
            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                onLoad();
                // A null failure payload ends the refresh without a message.
                if (data != null) {
                    PromptUtil.show(ServicePackCompleteActivity.this,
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
        tryGetServicePackCompleteList(idNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same dialog opens for every row; position and id are not used.
        showEvaluateDialog();
    }

    private void showEvaluateDialog() {
        // The dialog is shown before its window content is replaced. AlertDialog installs its own
        // layout when first shown, and would otherwise overwrite the custom one.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        // A one-element array lets the listener below store the rating, since an anonymous class
        // can only capture effectively final locals.
        final String[] score = new String[1];// 评分
        dialog.show();
        Window win = dialog.getWindow();
        win.setContentView(R.layout.dialog_evaluation);
        final TextView tv_title = (TextView) win.findViewById(R.id.tv_title);
        final RatingBar rBar = (RatingBar) win.findViewById(R.id.ratingbar);
        Button close = (Button) win.findViewById(R.id.bt_close);
        Button bt_sure = (Button) win.findViewById(R.id.bt_sure);

        rBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                                              @Override
                                              public void onRatingChanged(RatingBar ratingBar, float rating,
                                                                          boolean fromUser) {
                                                  // The label comes from the bar's current rating in
                                                  // upper-bound bands: up to 1 is 很差, up to 2 差, up to
                                                  // 3 一般, up to 4 好, up to 5 很好. For example, 3.5
                                                  // fails the 3 test and gets 好, and a rating of 0
                                                  // falls in the first band.
                                                  score[0] = "" + rBar.getRating();
                                                  if (rBar.getRating() <= 1) {
                                                      tv_title.setText("很差");
                                                  } else if (rBar.getRating() <= 2) {
                                                      tv_title.setText("差");
                                                  } else if (rBar.getRating() <= 3) {
                                                      tv_title.setText("一般");
                                                  } else if (rBar.getRating() <= 4) {
                                                      tv_title.setText("好");
                                                  } else if (rBar.getRating() <= 5) {
                                                      tv_title.setText("很好");
                                                  }

                                              }
                                          }
        );
        // The close button only dismisses the dialog.
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The confirm button likewise only dismisses the dialog.
        bt_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
