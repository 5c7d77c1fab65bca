/*
 * Builds the home tab. A pull-to-refresh scroll view holds a news list, and an inflated header on
 * that list carries a banner carousel, horizontal doctor and health-record strips, a fitness
 * summary and shortcut tiles. init wires the views, adapters and click handlers, then starts
 * asynchronous loads through UserService for personal home data, doctor home data and paged health
 * news. Each load has its own ResponseHandler, which parses the JSON payload with fastjson,
 * refills the backing list it shares with an adapter and notifies that adapter. The ID number
 * stored under the preference key "idNo" gates the doctor and news requests, the health-tree tile
 * and the e-card flow; the e-card flow chains a resident lookup, an optional confirmation dialog
 * and a QR-code request before opening DzjkEwmActivity_.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.privevex.R;
import cn.privevex.dao.DoctorListAdapter;
import cn.privevex.dao.HealthRecordsAdapter;
import cn.privevex.dao.HealthyNewsListAdapter;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.http.IHealthClient;
import cn.privevex.log.Logger;
import cn.privevex.model.DoctorListItem;
import cn.privevex.model.DoctorMainIndexData;
import cn.privevex.model.HealthRecordsItem;
import cn.privevex.model.HealthyDzjkkData;
import cn.privevex.model.HealthyNewsData;
import cn.privevex.model.HealthyNewsListItem;
import cn.privevex.model.MotionDataItem;
import cn.privevex.model.PersonalMainIndexData;
import cn.privevex.model.ResidentData;
import cn.privevex.model.ResidentResult;
import cn.privevex.service.UserService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PreferenceUtils;
import cn.privevex.util.PromptUtil;
import cn.privevex.util.StringUtil;
import cn.privevex.view.CircleImageView;
import cn.privevex.view.HorizontalListView;
import cn.privevex.view.Kanner;
import cn.privevex.view.NoScrollListview;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_main_index_new)
public class MainIndexNewFragment extends IHealthFragment {

    private static final Logger LOGGER = Logger.getLogger(MainIndexNewFragment.class);

    //--------- 视图部分 --------//

    @ViewById(R.id.main_list)
    protected NoScrollListview healthyNewsListView;

    /**
     * Outer pull-to-refresh container; its refresh listener reloads the personal and doctor data.
     */
    @ViewById(R.id.main_home_sv)
    protected PullToRefreshScrollView mRefreshScrollView;

    /**
     * Inflated in init and added as a header of the news list, so every news list position is one
     * higher than its index in mHealthyNewsList.
     */
    private View headerView;

    /**
     * Banner carousel that starts on local drawables and switches to server URLs once personal
     * data arrives; onDestroy stops its playback.
     */
    protected Kanner mKannerImageView;

    /**
     * Doctor strip; init hides it, and the doctor handler shows it again only when the server
     * returns a non-empty doctor list.
     */
    protected HorizontalListView doctorListView;

    protected HorizontalListView recordsListView;

    protected CircleImageView iv_avatar;

    /**
     * Filled from the calorie figure, capped at 300 by the personal data handler.
     */
    protected ProgressBar progressBar;

    protected TextView tv_calorie;

    protected TextView tv_distance;

    protected LinearLayout layout_publicRank;

    /**
     * Shows the public rank, or a placeholder text when the server sends "-1".
     */
    protected TextView tv_publicRank;

    protected LinearLayout l_doctor_online;

    protected LinearLayout my_sport;

    protected LinearLayout l_family_love;

    protected LinearLayout healthyTree;

    protected LinearLayout l_checkup;

    protected LinearLayout activity_img_ll;

    protected LinearLayout l_change;

    protected LinearLayout l_dzjkk;

    protected LinearLayout l_jz;

    //--------- 数据部分 --------//

    // 首页的广告集合
    private ArrayList<String> mImgUrlList = new ArrayList<String>();

    // 本地服务类
    private UserService mUserService;

    // 历史就诊数据集合
    private List<HealthRecordsItem> mHealthRecordsList;

    // 历史就诊数据适配器
    private HealthRecordsAdapter mHealthRecordsAdapter;

    // 用户管理的健康咨询列表
    private List<HealthyNewsListItem> mHealthyNewsList;

    // 用户管理的健康咨询列表适配器
    private HealthyNewsListAdapter mHealthyNewsListAdapter;

    // 个人服务器为用户服务的医生列表
    private List<DoctorListItem> mDoctorList;

    // 个人服务器为用户服务的医生列表适配器
    private DoctorListAdapter mDoctorListAdapter;

    // 用户绑定的身份证号
    private String idNum;

    // 是否需要清除前一页的健康资讯的数据
    private boolean isNeedClear;


    /**
     * Paging cursor for the news list, replaced by the server's nextID after each news response;
     * the resident-list handler also assigns it.
     */
    private int nextID = 0;

    /**
     * Page size sent with every news request.
     */
    private int limit = 15;


    /**
     * Runs after injection. Adapters are built before they are attached, and the data requests
     * come last so that the handlers find adapters and views in place.
     */
    @AfterViews
    protected void init() {

        LOGGER.method("init").debug("runned");

        // 设置标题
        setTitle("首页");

        // 设置下方标签的焦点
        setBottomBarFocus(IHealthActivity.TAB_HOME);

        // 初始化健康资讯列表和适配器
        mHealthyNewsList = new ArrayList<HealthyNewsListItem>();
        // The adapter keeps this same list instance, which the news handler later clears and
        // appends to. The field must only be mutated, never reassigned, or the adapter stops
        // seeing the updates.
        mHealthyNewsListAdapter = new HealthyNewsListAdapter(getActivity(), mHealthyNewsList, mImageLoaderService);

        // 初始化历史就诊记录列表和适配器
        mHealthRecordsList = new ArrayList<HealthRecordsItem>();
        mHealthRecordsAdapter = new HealthRecordsAdapter(getActivity(), mHealthRecordsList, //
                ActivityUtil.getScreenWidth(getActivity()));

        // Same shared-list rule as the news list: the doctor handler clears and refills
        // mDoctorList in place.
        mDoctorList = new ArrayList<DoctorListItem>();
        mDoctorListAdapter = new DoctorListAdapter(getActivity(), mDoctorList, //
                ActivityUtil.getScreenWidth(getActivity()), mImageLoaderService);

        // 注册View
        headerView = View.inflate(getActivity(), R.layout.fragment_main_index_header, null);
        // Header children are looked up on headerView by hand because they sit in a separately
        // inflated layout, not in the fragment layout that @ViewById searches.
        mKannerImageView = (Kanner) headerView.findViewById(R.id.kanner);
        doctorListView = (HorizontalListView) headerView.findViewById(R.id.lv_doctor_online);
        recordsListView = (HorizontalListView) headerView.findViewById(R.id.health_record_list);
        iv_avatar = (CircleImageView) headerView.findViewById(R.id.iv_avatar);
        progressBar = (ProgressBar) headerView.findViewById(R.id.progressBar);
        tv_calorie = (TextView) headerView.findViewById(R.id.tv_calorie);
        tv_distance = (TextView) headerView.findViewById(R.id.tv_distance);
        layout_publicRank = (LinearLayout) headerView.findViewById(R.id.layout_publicrank);
        tv_publicRank = (TextView) headerView.findViewById(R.id.tv_publicrank);

        l_doctor_online = (LinearLayout) headerView.findViewById(R.id.l_doctor_online);
        my_sport = (LinearLayout) headerView.findViewById(R.id.l_sport);
        l_family_love = (LinearLayout) headerView.findViewById(R.id.l_family_love);

        healthyTree = (LinearLayout) headerView.findViewById(R.id.l_healthyTree);
        l_checkup = (LinearLayout) headerView.findViewById(R.id.l_checkup);


        // 活动图片布局
        activity_img_ll = (LinearLayout) headerView.findViewById(R.id.main_activity_ll);
        l_change = (LinearLayout) headerView.findViewById(R.id.l_change);

        l_dzjkk = (LinearLayout) headerView.findViewById(R.id.l_dzjkk);
        l_jz = (LinearLayout) headerView.findViewById(R.id.l_jz);


        // 添加列表头部
        healthyNewsListView.addHeaderView(headerView);

        // 设置健康资讯列表
        healthyNewsListView.setAdapter(mHealthyNewsListAdapter);

        // 设置健康资讯列表的点击事件
        healthyNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long i) {
                // Opens a news item only when a network connection exists; otherwise the given tip
                // is shown and nothing happens.
                if (NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，数据无法加载")) {
                    // Each navigation handler clears the static IHealthActivity.mCanQuitFlg before
                    // leaving the page.
                    IHealthActivity.mCanQuitFlg = false;

                    Intent intent = new Intent();
                    intent.setClass(getActivity().getApplicationContext(), WebViewForShowContent.class);
                    // Position counts the header row, so subtracting 1 maps the list position to
                    // the data index: position 1 is mHealthyNewsList index 0.
                    intent.putExtra("URL", "wvPersonal/newsRecord1.htm?id=" + mHealthyNewsList.get(position - 1).getId());
                    intent.putExtra("type", "健康资讯");
                    intent.putExtra("title", mHealthyNewsList.get(position - 1).getTitle());
                    intent.putExtra("content", mHealthyNewsList.get(position - 1).getDescription());
                    intent.putExtra("imgUrl", mHealthyNewsList.get(position - 1).getImagePath());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, added
                    // above, because that context has no task of its own.
                    getActivity().getApplicationContext().startActivity(intent);
                }
            }
        });

        //--------------------------- 我的医生（我的家庭医生）-------------------------//

        // 加载本地保存的身份证号（只有绑定了身份证的用户才能使用医生服务功能）
        idNum = PreferenceUtils.getStringValueInPreferences(getActivity(), "idNo");

        // 设置适配器
        doctorListView.setAdapter(mDoctorListAdapter);

        // 设置列表的点击事件，跳转到医生详情页面
        doctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long i) {
                IHealthActivity.mCanQuitFlg = false;

                // The horizontal strip has no header, so the position indexes mDoctorList
                // directly.
                DoctorListItem item = mDoctorList.get(position);

                Intent intentChange = new Intent();
                intentChange.setClass(getActivity(), SimpleWebView.class);
                intentChange.putExtra("title", item.getDoctorName());
                intentChange.putExtra("doctorID", item.getTargetID());
                // Builds the doctor page URL from the doctor base URL plus the doctor's target ID
                // and the current idNum field as query parameters.
                intentChange.putExtra("URL", IHealthClient.getDoctorBaseUrl() + "mLyb/mGetLyView.htm?doctorID="
                        + item.getTargetID() + "&idNum=" + idNum);

                startActivity(intentChange);
            }
        });

        // 健康档案的最近记录
        recordsListView.setAdapter(mHealthRecordsAdapter);
        recordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IHealthActivity.mCanQuitFlg = false;

                HealthRecordsItem item = mHealthRecordsList.get(position);

                // A record without a URL produces a prompt instead of opening the web view.
                if (StringUtil.isEmpty(item.getUrl())) {
                    PromptUtil.show(getActivity(), "没有找到该项记录");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SimpleWebView.class);
                    // The item URL is relative and gets the personal server base URL in front.
                    intent.putExtra("URL", IHealthClient.getPersonalBaseUrl() + item.getUrl());
                    intent.putExtra("title", item.getTitle());
                    startActivity(intent);
                }
            }
        });

        // 进入健身圈
        my_sport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IHealthActivity.mCanQuitFlg = false;
                startActivity(new Intent(getActivity(), MotionActivity_.class));
            }
        });

        // 进入我的健康树
        healthyTree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IHealthActivity.mCanQuitFlg = false;

                // 校验身份证号码
                if (StringUtil.isEmpty(idNum)) {
                    // Checks the idNum field as last read, without re-reading preferences at click
                    // time.
                    PromptUtil.show(getActivity(), "请先到个人设置里面绑定身份证号码!");
                } else {
                    startActivity(new Intent(getActivity(), HealthyTreesActivity_.class));
                }
            }
        });

        l_checkup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IHealthActivity.mCanQuitFlg = false;
                startActivity(new Intent(getActivity(), MyCheckUpActivity_.class));
            }
        });

        l_family_love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IHealthActivity.mCanQuitFlg = false;
                startActivity(new Intent(getActivity(), HealthManageActivity_.class));
            }
        });


        l_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentChange = new Intent();
                intentChange.setClass(getActivity(), SimpleWebView.class);
                String token = PreferenceUtils.getPreferToken(getActivity());
                // Opens a fixed page under the WeChat base URL with a constant query string; the
                // token read above is not added to the intent.
                intentChange.putExtra("URL", IHealthClient.getWxUrl() + "rcwechat/jkkt.html?ysid=2016913");
                startActivity(intentChange);
            }
        });

        l_dzjkk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the bound ID at click time, so a binding made after the page opened is
                // picked up; the shared idNum field is updated too.
                idNum = PreferenceUtils.getStringValueInPreferences(getActivity(), "idNo");

                // 校验身份证号码
                if (StringUtil.isEmpty(idNum)) {
                    Toast.makeText(getActivity(), "请绑定身份证号码", Toast.LENGTH_SHORT).show();
                } else {
                    // Starts the e-card chain: resident lookup, then the dialog or the card page,
                    // depending on the result.
                    trySearchResidentList(idNum);
                }
            }
        });

        l_jz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), HealthyRecordActivity_.class);
                // Passes the stored ID number and user name as extras; this tile makes no bound-ID
                // check.
                idNum = PreferenceUtils.getStringValueInPreferences(getActivity(), "idNo");
                String name = PreferenceUtils.getStringValueInPreferences(getActivity(), "user_name");

                intent.putExtra("idNum", idNum);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        });

        int screen_height = ActivityUtil.getScreenHeight(getActivity());

        LinearLayout.LayoutParams lp_Kanner = (LinearLayout.LayoutParams) mKannerImageView.getLayoutParams();
        // The banner and the activity image block each take a quarter of the screen height, for
        // example 480 px on a 1920 px screen. The casts need both parents to be LinearLayouts.
        lp_Kanner.height = screen_height / 4;
        mKannerImageView.setLayoutParams(lp_Kanner);

        LinearLayout.LayoutParams lp_activity_img = (LinearLayout.LayoutParams) activity_img_ll.getLayoutParams();
        lp_activity_img.height = screen_height / 4;
        activity_img_ll.setLayoutParams(lp_activity_img);

        mKannerImageView.setImageLoaderService(ActivityUtil.getApplication(getActivity()).getImageLoaderManager());
        // Three copies of one placeholder drawable play until server banners replace them.
        mKannerImageView.setImagesRes(new int[]{R.drawable.fragment_banner, //
                R.drawable.fragment_banner, R.drawable.fragment_banner});
        mKannerImageView.startPlay();

        // The doctor section stays hidden until a doctor response with at least one entry arrives.
        l_doctor_online.setVisibility(View.GONE);
        doctorListView.setVisibility(View.GONE);

        // 加载本地保存的身份证号（只有绑定了身份证的用户才能使用医生服务功能）
        idNum = PreferenceUtils.getStringValueInPreferences(getActivity(), "idNo");

        // 校验身份证号码
        if (StringUtil.isEmpty(idNum)) {
            // This only warns: loading goes on, but the doctor and news loaders skip their
            // requests while idNum is empty.
            PromptUtil.show(getActivity(), "未绑定身份证号,无法使用家庭医生服务功能。");
        }

        // 加载主页信息数据
        isNeedClear = true;
        // With isNeedClear set just above, the first news request starts at cursor 0 and its
        // response replaces the list instead of appending.
        tryGetHealthNewsAndEducationList();
        // The three requests run concurrently; each one shows the loading indicator, and each of
        // its handler's callbacks dismisses it.
        tryGetPersonalMainIndexData();
        tryGetDoctorMainIndexData();

        // 下拉刷新配置
        mRefreshScrollView.getLoadingLayoutProxy().setPullLabel("下拉刷新页面");
        mRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("刷新中");
        mRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("松开刷新界面");

        mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Refresh sets the clear flag but reloads only the personal and doctor data; no
                // news request is made here.
                isNeedClear = true;

                IHealthActivity.mCanQuitFlg = false;

                // 刷新信息
                idNum = PreferenceUtils.getStringValueInPreferences(getActivity(), "idNo");

                // 校验身份证号码
                if (StringUtil.isEmpty(idNum)) {
                    PromptUtil.show(getActivity(), "未绑定身份证号,无法使用家庭医生服务功能。");
                }

                tryGetPersonalMainIndexData();
                tryGetDoctorMainIndexData();
                // Called right after the asynchronous requests are sent, so the pull indicator
                // closes before their responses arrive.
                mRefreshScrollView.onRefreshComplete();
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Services come from the application object here, before init runs and uses them.
        mUserService = ActivityUtil.getApplication(getActivity()).getUserService(getActivity());
        mImageLoaderService = ActivityUtil.getApplication(getActivity()).getImageLoaderManager();
        isNeedClear = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the carousel and drops its pending callbacks so that scheduled image switches do
        // not fire after the fragment is destroyed.
        mKannerImageView.stopPlay();
        mKannerImageView.removeCallbacksAndMessages();
    }


    /**
     * 加载个人服务器的首页数据
     */
    private void tryGetPersonalMainIndexData() {
        // Without a network connection, the tip is shown and no request is made.
        if (NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，数据无法加载")) {
            LoadingUtil.show(getActivity());
            mUserService.tryGetMainIndexDataFromPersonalServer(getPersonalResponseHandler());
        }
    }


    /**
     * 加载医生服务器的首页数据
     */
    private void tryGetDoctorMainIndexData() {
        // Requires both a network connection and a bound ID; without an ID the doctor section
        // keeps its hidden state.
        if (NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，数据无法加载") && !StringUtil.isEmpty(idNum)) {
            LoadingUtil.show(getActivity());
            mUserService.getMainIndexDataFromDoctorServer(idNum, getDoctorResponseHandler());
        }
    }

    /**
     * 加载健康咨询和健康教育数据
     */
    private void tryGetHealthNewsAndEducationList() {
        if (NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，数据无法加载") && !StringUtil.isEmpty(idNum)) {
            LoadingUtil.show(getActivity());

            // The cursor is 0 when clearing, otherwise the last nextID. For example, after a
            // response carrying nextID "30", a non-clearing call sends 30 with a limit of 15.
            mUserService.tryGetHealthyNewsData(idNum, isNeedClear ? 0 : nextID, limit, getHealthNewsAndEducationResponseHandler());
        }
    }

    /**
     * 获取个人服务器的数据后的回调方法
     */
    private ResponseHandler getPersonalResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();

                try {
                    // Every step below is inside one try, so the first exception stops the
                    // remaining UI updates; earlier ones, such as the refilled records list, stay
                    // applied.
                    PersonalMainIndexData tDate = JSON.parseObject(data.toString(), PersonalMainIndexData.class);
                    List<HealthRecordsItem> healthRecordsItems = tDate.getHealthRecords();

                    MotionDataItem motionDataItems = tDate.getMotionData(); // 解析健身数据
                    List<String> mainIndeBanners = tDate.getBannerList(); // 解析广告数据

                    mHealthRecordsList.clear();
                    // The records list is replaced wholesale, and the adapter is notified so the
                    // strip redraws.
                    mHealthRecordsList.addAll(healthRecordsItems);
                    mHealthRecordsAdapter.notifyDataSetChanged();

                    mImgUrlList.clear();
                    mImgUrlList.addAll(mainIndeBanners);

                    // The carousel switches only when the server sends at least one banner;
                    // otherwise the placeholders keep playing. It is stopped before new images are
                    // set and then restarted.
                    if (mImgUrlList.size() != 0) {
                        mKannerImageView.stopPlay();
                        mKannerImageView.setImagesUrl(mImgUrlList.toArray(new String[mImgUrlList.size()]));
                        mKannerImageView.startPlay();

                    }

                    // 加载用户头像
                    mImageLoaderService.displayImage(IHealthClient.getBaseUrlWithoutMobileapi() + //
                            PreferenceUtils.getPreferAvatarUrl(getActivity()), iv_avatar, //
                            mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar), null);

                    // 加载健身公里数和所耗热量
                    tv_calorie.setText("消耗 " + motionDataItems.getCalorie() + " cal");
                    tv_distance.setText("今日总里程 " + motionDataItems.getDistance() + " km");
                    // The server sends "-1" for "no rank"; any other value is shown with a rank
                    // suffix.
                    tv_publicRank.setText(motionDataItems.getPublicRank().equals("-1") ? "暂无排名" : motionDataItems.getPublicRank() + "名");

                    // The calorie string must be an integer. A value such as "12.5" throws
                    // NumberFormatException, which the catch below absorbs, and the progress bar
                    // is left as it was.
                    int cal = Integer.parseInt(motionDataItems.getCalorie());
                    // Clamps the progress to 300: 120 cal gives 120, 450 cal gives 300.
                    if (cal < 300) {
                        progressBar.setProgress(cal);
                    } else {
                        progressBar.setProgress(300);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();

                // The failure payload is shown as text. If the payload is an Integer of 0 or more,
                // it goes to the inherited onLoginError; negative codes stop after the prompt, and
                // a non-Integer payload fails the cast and the catch prompts with its text.
                PromptUtil.show(IHealthActivity.INSTANCE, data.toString());

                try {
                    if (((Integer) data) > -1) {
                        super.onLoginError(IHealthActivity.INSTANCE, data);

                    }
                } catch (Exception e) {
                    PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                }

            }
        };
    }

    /**
     * 加载医生服务器的数据后的回调方法
     */
    private ResponseHandler getDoctorResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();

                try {

                    DoctorMainIndexData tDate = JSON.parseObject(data.toString(), DoctorMainIndexData.class);

                    // 解析医生在线数据
                    tDate.getHasSigned(); // 是否签约（暂无用）
                    // The hasSigned value read just above is not used; only the doctor list drives
                    // the UI.
                    List<DoctorListItem> doctorList = tDate.getDoctorList();

                    // 若医生服务的列表为空，则将之隐藏
                    if (doctorList != null && doctorList.size() > 0) {
                        l_doctor_online.setVisibility(View.VISIBLE);
                        doctorListView.setVisibility(View.VISIBLE);
                    } else {
                        l_doctor_online.setVisibility(View.GONE);
                        doctorListView.setVisibility(View.GONE);
                    }

                    mDoctorList.clear();
                    // The list is refilled in place, keeping the adapter's reference valid.
                    mDoctorList.addAll(doctorList);
                    mDoctorListAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();

                PromptUtil.show(IHealthActivity.INSTANCE, data.toString());

                try {
                    // Same failure handling as the personal handler: non-negative Integer codes go
                    // to onLoginError, and other payloads only prompt.
                    if (((Integer) data) > -1) {
                        super.onLoginError(IHealthActivity.INSTANCE, data);

                    }
                } catch (Exception e) {
                    PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                }
            }
        };
    }


    /**
     * 加载健康资讯和健康教育列表的回调方法
     */
    private ResponseHandler getHealthNewsAndEducationResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();

                try {
                    HealthyNewsData tDate = JSON.parseObject(data.toString(), HealthyNewsData.class);

                    List<HealthyNewsListItem> healthyNewsList = tDate.getNewsList();

                    // The cursor moves only when the server sends a non-empty nextID. A
                    // non-numeric value throws before the list is touched, which leaves the list
                    // unchanged.
                    String nextId = tDate.getNextID();
                    if (!StringUtil.isEmpty(nextId))
                        nextID = Integer.valueOf(nextId);
                    // In clear mode the page replaces the old items; otherwise it is appended,
                    // which is how paging accumulates.
                    if (isNeedClear)
                        mHealthyNewsList.clear();
                    mHealthyNewsList.addAll(healthyNewsList);
                    // The adapter is not notified when the combined list is empty.
                    if (mHealthyNewsList.size() != 0) {
                        mHealthyNewsListAdapter.notifyDataSetChanged(); // 刷新数据
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();

                PromptUtil.show(IHealthActivity.INSTANCE, data.toString());

                try {
                    if (((Integer) data) > -1) {
                        super.onLoginError(IHealthActivity.INSTANCE, data);

                    }
                } catch (Exception e) {
                    PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                }
            }
        };
    }

    //-------------------------------- 电子健康卡 --------------------------//

    /**
     * 检索居民的档案
     */
    private void trySearchResidentList(String residentIDNum) {
        // Asks for the first page of up to 10 resident records for the given ID number.
        if (NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，无法获取数据")) {
            LoadingUtil.show(getActivity());
            mUserService.tryGetResidentList(residentIDNum, 0, 10, getResponseHandler(residentIDNum));
        }
    }


    /**
     * 加载居民信息列表后的回调方法
     */
    private ResponseHandler getResponseHandler(final String residentIDNum) {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                // A null success payload only dismisses the loading indicator.
                if (data == null) {
                    LoadingUtil.dismiss();
                } else {
                    Log.d("--onSuccess--", data.toString());

                    try {
                        ResidentData residentData = JSONObject.parseObject(data.toString(), ResidentData.class);
                        // Writes the resident response's nextID into the same field used as the
                        // news paging cursor.
                        nextID = residentData.getNextID();

                        List<ResidentResult> ResultList = residentData.getList();
                        // Exactly one record must match: none gives a "no records" toast, and
                        // several give a "duplicate records" toast.
                        if (ResultList.size() == 0) {
                            Toast.makeText(getActivity(), "暂无查询记录", Toast.LENGTH_SHORT).show();
                        } else if (ResultList.size() > 1) {
                            Toast.makeText(getActivity(), "存在重复档案", Toast.LENGTH_SHORT).show();
                        } else {
                            ResidentResult item = ResultList.get(0);
                            // An empty jkbs value ends the flow silently. A value of "0" opens the
                            // confirmation dialog that leads to QR creation, and any other value
                            // opens the card page directly with the ID number and name.
                            if (!StringUtil.isEmpty(item.getJkbs())) {
                                if (item.getJkbs().equals("0")) {
                                    showInfoDialog(item.getResidentName(), item.getSex(), item.getResidentIDNum(), item.getResidentID(), item.getNation());
                                } else {
                                    Intent intent = new Intent(getActivity(), DzjkEwmActivity_.class);
                                    intent.putExtra("cardNo", item.getResidentIDNum());
                                    intent.putExtra("name", item.getResidentName());
                                    startActivity(intent);
                                }
                            }
                        }
                        // Dismissed after the branch on both paths; the catch dismisses it as
                        // well, so a parse failure does not leave the indicator up.
                        LoadingUtil.dismiss();
                    } catch (Exception ex) {
                        LoadingUtil.dismiss();
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestFailed(Object data) {
                LOGGER.method("getResponseHandler").debug("onRequstFailed", data);
                LoadingUtil.dismiss();
                if (data != null) {
                    // A null failure payload only dismisses the indicator, with no prompt.
                    PromptUtil.show(getActivity(), data.toString());
                }
            }
        };
    }


    /**
     * Shows the resident's details for confirmation. The dialog is shown first, then its window
     * content is replaced with dialog_dzjk and the input-related window flags are adjusted.
     */
    private void showInfoDialog(final String name, final String sex, final String residentNum, final String residentID, final String nation) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Window win = dialog.getWindow();
        win.setContentView(R.layout.dialog_dzjk);
        EditText et_name = (EditText) win.findViewById(R.id.et_name);
        EditText et_sex = (EditText) win.findViewById(R.id.et_sex);
        EditText et_resident_id = (EditText) win.findViewById(R.id.et_resident_id);
        EditText et_resident_num = (EditText) win.findViewById(R.id.et_resident_num);

        // Each field is made non-focusable so that the shown values cannot be edited.
        et_name.setFocusable(false);
        et_name.setFocusableInTouchMode(false);

        et_sex.setFocusable(false);
        et_sex.setFocusableInTouchMode(false);

        et_resident_id.setFocusable(false);
        et_resident_id.setFocusableInTouchMode(false);

        et_resident_num.setFocusable(false);
        et_resident_num.setFocusableInTouchMode(false);

        Button close = (Button) win.findViewById(R.id.bt_close);
        Button bt_sure = (Button) win.findViewById(R.id.bt_sure);

        et_name.setText(name);
        et_sex.setText(sex);
        // The nation value is not displayed, but it is passed on when the user confirms.
        et_resident_id.setText(residentID);
        et_resident_num.setText(residentNum);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();

            }
        });

        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Confirm sends the QR request and closes the dialog right away, without waiting
                // for the response.
                trysetDzjkkQRCode(residentID, residentNum, name, sex, nation);
                dialog.dismiss();

            }
        });

    }

    private void trysetDzjkkQRCode(String residentID, String cardNo, String name, String sex, String nation) {
        if (NetworkUtils.isConnectWithTip(getActivity(), "您未连接网络，无法获取数据")) {
            LoadingUtil.show(getActivity());
            // The stored login token goes out with the resident details; the handler receives the
            // card number and name so it can forward them.
            String token = PreferenceUtils.getPreferToken(getActivity());

            mUserService.trySetDzjkQRCode(token, residentID, cardNo, name, sex, nation, getDzjkResponseHandler(cardNo, name));
        }
    }


    /**
     * 设置电子健康卡二维码后的回调方法
     */
    private ResponseHandler getDzjkResponseHandler(final String cardNo, final String name) {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                Log.d("--onSuccess--", data.toString());
                try {
                    HealthyDzjkkData dzjkkData = JSONObject.parseObject(data.toString(), HealthyDzjkkData.class);
                    // The barcode from the response is passed together with the name and card
                    // number to the e-card page.
                    String barcode = dzjkkData.getBarcode();

                    Intent intent = new Intent(getActivity(), DzjkEwmActivity_.class);
                    intent.putExtra("name", name);
                    intent.putExtra("barcode", barcode);
                    intent.putExtra("cardNo", cardNo);
                    startActivity(intent);
                    // The success path and the catch both dismiss the indicator, so a malformed
                    // response does not leave it on screen.
                    LoadingUtil.dismiss();

                } catch (Exception ex) {
                    LoadingUtil.dismiss();
                    ex.printStackTrace();
                }
            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                if (data != null) {
                    PromptUtil.show(getActivity(), data.toString());
                }
            }
        };
    }

}
