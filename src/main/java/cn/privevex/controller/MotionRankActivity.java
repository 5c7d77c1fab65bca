/*
 * Shows a ranked list in a pull-to-refresh XListView, filtered by a time range picked from a title
 * popup and a data source picked from three tabs. onRefresh and onLoadMore set isNeedClear and
 * call getMotionRankList, which asks MotionService for up to mLimit rows starting at an offset and
 * passes one reused ResponseHandler. That handler parses rankNum and rankList from the reply,
 * replaces or appends rows in mMotionRanks, and turns load-more on or off. The adapter is built
 * over that same list, so each change must be followed by notifyDataSetChanged. The first load
 * runs from init, after the annotated views are bound, so nothing touches a view before it exists.
 */
package cn.privevex.controller;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.dao.MotionRankAdapter;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.log.Logger;
import cn.privevex.model.MotionRank;
import cn.privevex.service.ImageLoaderService;
import cn.privevex.service.MotionService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.DateUtils;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PromptUtil;
import cn.privevex.util.ResourceUtil;
import cn.privevex.view.ActionItem;
import cn.privevex.view.MotionRankPopup;
import cn.privevex.view.TitlePopup;
import cn.privevex.view.XListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_motion_rank)
public class MotionRankActivity extends FragmentActivity implements XListView.IXListViewListener{

	private final static Logger LOGGER = Logger.getLogger(MotionRankActivity.class);
	
	@ViewById(R.id.list_rank)
	protected XListView mRankListView;
	
	@ViewById(R.id.motion_rank_title_tv)
	protected TextView mTitleTV;
	
	@ViewById(R.id.motion_rank_title_iv)
	protected ImageView mTitleIV;
	
	
	@ViewById(R.id.motion_rank_network_tv)
	protected TextView netWorkView;
	@ViewById(R.id.motion_rank_enterprise_tv)
	protected TextView enterpriseView;
	@ViewById(R.id.motion_rank_circle_tv)
	protected TextView circleView;
	
	@ViewById(R.id.motion_rank_me)
	protected RelativeLayout mMyRanLayout;
	
	@ViewById(R.id.motion_rank_tip_layout)
	protected RelativeLayout mTipLayout;
	
	@ViewById(R.id.motion_rank_tip_tv)
	protected TextView mTipTV;

	/**
	 * Rows on screen; the adapter holds this same instance, so clear and addAll here change what
	 * it shows once it is notified.
	 */
	private List<MotionRank> mMotionRanks;
	
	@ViewById(R.id.motion_rank_me_rank)
	protected TextView mMyRankView;
		
	@ViewById(R.id.motion_rank_me_tip)
	protected TextView mMyRankTipView;
	
	/**
	 * Time range sent to the service; the popup sets it to "yesterday", "one", "seven" or "all",
	 * and it starts as "one" to match the today title.
	 */
	private String mFlag;
	/**
	 * An empty string is the first tab; the other two tabs set fixed strings.
	 */
	private String mSource;//数据来源
	
	/**
	 * Page size; a reply with fewer rows than this turns load-more off.
	 */
	private final int mLimit=15;
	
	private boolean isNeedClear;//是否需要清楚原始数据
	/**
	 * True only until the first non-empty reply, so later refreshes rely on the list header
	 * instead of the loading dialog.
	 */
	private boolean isNeedLoading;//是否需要加载状态
	
	private MotionRankPopup mTitlePopup;
	
	private ResponseHandler mResponseHandler;
	
	private MotionService mMotionService;
	private ImageLoaderService mImageLoaderService;
	/**
	 * Stays -1 until a reply arrives; any value below 1 shows the no-rank text with no number.
	 */
	private int mMyRank = -1;
	private MotionRankAdapter mMotionRankAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mFlag = "one";
		mSource = "";
		isNeedClear=true;
		isNeedLoading = true;
		mMotionRanks = new ArrayList<MotionRank>();
		mMotionService = ActivityUtil.getApplication(this).getMotionService();	
		mImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
		// The adapter gets the list built just above, tying it to mMotionRanks for the life of the
		// activity.
		mMotionRankAdapter = new MotionRankAdapter(this, mMotionRanks, mImageLoaderService);
	}
	@Override
	public void onResume() {
	    super.onResume();
	    // The page name must match the one in onPause so the page-start and page-end calls pair
	    // up.
	    MobclickAgent.onPageStart("排行榜"); //统计页面
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("排行榜"); 
	}
	
	@AfterViews
	protected void init(){
		mTitleIV.setVisibility(View.VISIBLE);
		mTitleTV.setClickable(true);
		mTitleTV.setText(R.string.today_motion_rank);
		
		initTitlePopup();
		
		mRankListView.setPullRefreshEnable(true);
		mRankListView.setXListViewListener(this);
		mRankListView.setAdapter(mMotionRankAdapter);
		
		this.mTipLayout.setVisibility(View.GONE);
		// First load; done here rather than in onCreate because it hides and fills bound views.
		onRefresh();	
	}	
	
	@Click(R.id.motion_rank_tip_tv)
	protected void onReLoadClicked(){
		// The tip is hidden before reloading; a failed reload calls showTip and shows it again.
		this.mTipLayout.setVisibility(View.GONE);
		onRefresh();	
	}
	
	@Click({R.id.motion_rank_network,R.id.motion_rank_enterprise,R.id.motion_rank_circle})
	protected void onTabClicked(View view){
		
		LOGGER.method("onTabClicked").debug("runned");
		// Starts as the current source, so a view id outside the three tabs leaves it unchanged
		// and causes no reload.
		String source = mSource;
		//先恢复颜色
		restoreTextColor();
		switch (view.getId()) {
		case R.id.motion_rank_network:
			netWorkView.setTextColor(ResourceUtil.getResourcesColor(this, R.color.blue_title_bar));
			source="";
			break;
		case R.id.motion_rank_enterprise:
			enterpriseView.setTextColor(ResourceUtil.getResourcesColor(this, R.color.blue_title_bar));
			source="手环";
			break;
		case R.id.motion_rank_circle:
			circleView.setTextColor(ResourceUtil.getResourcesColor(this, R.color.blue_title_bar));
			source="手机";
			
			break;
		default:
			break;
		}
		// Reloads only when the source really changed; clicking the active tab again just recolors
		// it.
		if(!mSource.equals(source)){
			LOGGER.method("onItemClicked").debug(mFlag, source);
			mSource = source;
			mRankListView.setSelection(0);
			this.mTipLayout.setVisibility(View.GONE);
			mRankListView.setPullLoadEnable(true);
			onRefresh();
		}
	}
	
	public void onTitleBackClicked(View view) {
		onBackPressed();
	}
	
	private void restoreTextColor(){
		
		enterpriseView.setTextColor(ResourceUtil.getResourcesColor(this, R.color.middle_grey));
		netWorkView.setTextColor(ResourceUtil.getResourcesColor(this, R.color.middle_grey));
		circleView.setTextColor(ResourceUtil.getResourcesColor(this, R.color.middle_grey));;
	}
	
	private void getMotionRankList() {
	   if (NetworkUtils.isConnectWithTip(this,"您未连接网络，数据无法加载")) {
		   if (isNeedLoading) {
			   LoadingUtil.show(this);
		   }    
		   // The offset is 0 on a refresh and the current row count on load-more, e.g. 30 rows
		   // shown gives offset 30 for the next 15.
		   mMotionService.getMotionRanks(-1,mFlag, mSource, mLimit, isNeedClear?0:mMotionRanks.size(), getResponseHandler());
	   } else {
		   showTip("您未连接网络，请检查后重试");
		   // Passing false stops the header and footer without updating the refresh time.
		   onLoad(false);
	   }
	}
	
	/**
	 * Built once and reused; it reads isNeedClear, isNeedLoading and mLimit when each reply comes
	 * in, so it follows the latest request's settings.
	 */
	private ResponseHandler getResponseHandler() {
		if (mResponseHandler == null) {
			mResponseHandler = new ResponseHandler() {
				@Override
				public void onRequestSucceeded(Object data) {
					if (isNeedLoading) {
						LoadingUtil.dismiss();
					}
					try {
						JSONObject jsonObject = JSON.parseObject(data.toString());
						if (jsonObject != null) {
							mMyRank = jsonObject.getIntValue("rankNum");
							mMotionRankAdapter.setMyRank(mMyRank);
							// rankNum is applied to the adapter before the rows are merged, so the
							// new rows are drawn with the new rank.
							List<MotionRank> list = JSONArray.parseArray(jsonObject.getString("rankList"), MotionRank.class);
							if (isNeedClear) {
								mMotionRanks.clear();
							}
							mMotionRanks.addAll(list);
							// With mLimit 15, a full page of 15 keeps load-more on and a page of 9
							// turns it off.
							mRankListView.setPullLoadEnable(list.size()<mLimit?false:true);
							// Empty after the merge means nothing at all to show, so the tip
							// replaces the list and the my-rank bar is hidden.
							if (mMotionRanks.size() == 0) {
								showTip("当前数据为空，点击重试...");
								mMyRanLayout.setVisibility(View.GONE);
							} else {
								isNeedLoading = false;
								showMyRankTip();	
								refreshListViewData();
							}
							onLoad(true);
							LOGGER.method("getMotionRankList").debug(list.size());
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A reply that fails to parse stops the header and shows the retry tip,
						// which also clears the rows.
						onLoad(false);
						showTip("当前数据为空，点击重试...");
					}
				}
				
				@Override
				public void onRequestFailed(Object data) {
					if (isNeedLoading) {
						LoadingUtil.dismiss();
					}
					// showTip empties the list as well, so no old rows stay under the failure tip.
					showTip("数据获取失败，点击重试...");
					if (data instanceof Integer) {
						PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
					}
					onLoad(false);
					try {
						// An Integer code of 0 or more goes to onLoginError; data that is not an
						// Integer throws on the cast and its text is shown in the catch.
						if ((Integer)data > -1) {
							super.onLoginError(IHealthActivity.INSTANCE, data);
						}
					} catch (Exception e) {
						PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
					}
				}
			};
		}
		
		return mResponseHandler;
	}
	
	/*****************************
	 *  显示我的排行情况
	 */
	private void showMyRankTip(){
		mMyRanLayout.setVisibility(View.VISIBLE);
		// With mMyRank 0 or -1 the no-rank text shows and the number is blank; with 7 the rank
		// text shows and the number reads 7.
		mMyRankTipView.setText(ResourceUtil.getResourcesString(this, mMyRank<1?R.string.my_rank_tip_no:R.string.my_rank_tip));
		mMyRankView.setText(mMyRank<1?"":String.valueOf(mMyRank));
	}

	/****************************
	 *  刷新列表
	 */
	private void refreshListViewData() {
		mMotionRankAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears the rows too, so the tip and stale rows never show together; the click handler on
	 * this text reloads.
	 */
	private void showTip(String content){
		this.mTipLayout.setVisibility(View.VISIBLE);
		mMotionRanks.clear();
		refreshListViewData();
		mTipTV.setText(content);
	}
	
	public void onTitleClicked(View view) {
		mTitlePopup.show(view);
	}
	/*********************
	 * 初始化popup
	 */	
	private void initTitlePopup(){
		// The four actions are added in the order that onItemClick's positions 0 to 3 rely on.
		mTitlePopup = new MotionRankPopup(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTitlePopup.addAction(new ActionItem(this, "昨天", R.drawable.icon_unread_message));
		mTitlePopup.addAction(new ActionItem(this, "今天", R.drawable.icon_unread_message));
		mTitlePopup.addAction(new ActionItem(this, "七天", R.drawable.icon_unread_message));
		mTitlePopup.addAction(new ActionItem(this, "全部", R.drawable.icon_unread_message));
		mTitlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				String flag = "";
				switch (position) {
				case 0://昨天
					flag = "yesterday";
					mTitleTV.setText(R.string.yestoday_motion_rank);
					break;
                case 1://今天
                	flag = "one";
                	mTitleTV.setText(R.string.today_motion_rank);
                	break;
                case 2://七天
                	flag = "seven";
                	mTitleTV.setText(R.string.seven_motion_rank);
                	break;
                case 3://全部
                	flag = "all";
                	mTitleTV.setText(R.string.all_motion_rank);
                	break;
	
				default:
					break;
				}
				
				// Reloads only when the range changed, after scrolling to the top and hiding any
				// tip.
				if (!mFlag.equals(flag)) {
					LOGGER.method("onItemClicked").debug(mFlag, flag);
					mFlag = flag;
					mRankListView.setSelection(0);
					MotionRankActivity.this.mTipLayout.setVisibility(View.GONE);
					mRankListView.setPullLoadEnable(true);
					onRefresh();
				}
			}
		});
	}
	
	
	/**********************
	 *  下拉提示内容
	 */
	private void onLoad(boolean isSucess) {
		// Both header and footer are stopped because a reply may answer either a refresh or a
		// load-more; the time is only updated on success.
		mRankListView.stopRefresh();
		mRankListView.stopLoadMore();
		if(isSucess){
		   mRankListView.setRefreshTime("上次更新时间："+DateUtils.formatDate(new Date(System.currentTimeMillis()), "yyy-MM-dd HH:mm"));
		}
	}

	 public interface RankDelegate{
	        void onTitleClicked(View v);
	}
	@Override
	public void onRefresh() {
		//刷新是清除原始数据
		isNeedClear=true;
		// Load-more stays off while the refresh is running; the handler turns it back on only if a
		// full page arrives.
		mRankListView.setPullLoadEnable(false);
		getMotionRankList();
	}
	@Override
	public void onLoadMore() {
		//刷新是不需要清除原始数据
		isNeedClear=false;
		getMotionRankList();
	}

}
