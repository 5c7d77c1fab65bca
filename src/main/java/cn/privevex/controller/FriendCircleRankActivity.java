/*
 * Shows a ranked list for one group, fetched page by page from MotionService and displayed through
 * MotionRankAdapter in a pull-to-refresh XListView. onRefresh and onLoadMore set isNeedClear and
 * then call getMotionRankList, which sends the period flag, page size and offset with one shared
 * ResponseHandler. That handler replaces or appends to mMotionRanks, updates the caller's own rank
 * row and turns load-more on or off. A title popup picks the period ("yesterday", "one", "seven",
 * "all") and reloads from the first page when the choice changes. Failures and empty results clear
 * the list and show a tip that reloads when tapped.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.dao.MotionRankAdapter;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.log.Logger;
import cn.privevex.model.MotionRank;
import cn.privevex.service.ImageLoaderService;
import cn.privevex.service.MotionService;
import cn.privevex.service.PersonService;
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

@EActivity(R.layout.activity_group_motion_rank)
public class FriendCircleRankActivity extends Activity implements XListView.IXListViewListener
{

	private static final Logger LOGGER = Logger.getLogger(FriendCircleRankActivity.class);
	private ResponseHandler mResponseHandler;
	private MotionRankAdapter mMotionRankAdapter;
	/**
	 * Backing list handed to the adapter by reference; the handler and showTip change it in place
	 * and then notify the adapter.
	 */
	private List<MotionRank> mMotionRanks;
	private ImageLoaderService mImageLoaderService;
	private PersonService mPersonService;
	private MotionRankPopup mTitlePopup;
	private MotionService mMotionService;
	/**
	 * Period flag sent with every request; it starts as "one", matching popup position 1, and only
	 * the popup changes it.
	 */
	private String mFlag;
	/**
	 * True for a refresh (offset 0, list replaced), false for load-more (offset is the current
	 * list size, results appended).
	 */
	private boolean isNeedClear;
	/**
	 * Caller's rank from the latest response; values below 1 are shown as "no rank".
	 */
	private int mMyRank = -1;
	@ViewById(R.id.friends_circle_title_tv)
	protected TextView titleTV;
	@ViewById(R.id.group_list_rank)
	protected XListView mRankListView;
	@ViewById(R.id.group_motion_rank_me)
	protected RelativeLayout mMyRanLayout;
	@ViewById(R.id.group_motion_rank_me_tip)
	protected TextView mMyRankTipView;
	@ViewById(R.id.group_motion_rank_me_rank)
	protected TextView mMyRankView;
	@ViewById(R.id.group_motion_rank_tip_tv)
	protected TextView mTipTV;
	@ViewById(R.id.group_motion_rank_tip_layout)
	protected RelativeLayout mTipLayout;
	private long groupId;
	//是否需要显示加载对话框
	private boolean isNeedLoading;

	/**
	 * Page size: a page with fewer than 15 items turns load-more off, because no further page is
	 * expected.
	 */
	private final int mLimit = 15;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mFlag = "one";
		isNeedClear = true;
		isNeedLoading = true;
		// The launching Intent must carry extras; a missing "groupId" key reads as 0.
		groupId = getIntent().getExtras().getLong("groupId");
		mMotionRanks = new ArrayList<MotionRank>();
		mImageLoaderService = ActivityUtil.getApplication(this)
				.getImageLoaderManager();
		mPersonService = ActivityUtil.getApplication(this)
				.getPersonSevice(this);
		mMotionService = ActivityUtil.getApplication(this)
				.getMotionService();
		// The adapter holds the same list object, so later clear and addAll calls on mMotionRanks
		// are what it displays after notifyDataSetChanged.
		mMotionRankAdapter = new MotionRankAdapter(this, mMotionRanks, mImageLoaderService);
		// The popup is built before views are injected; only its click listener touches titleTV
		// and the list, and that runs later.
		initTitlePopup();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("圈子排行榜");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("圈子排行榜");
		MobclickAgent.onPause(this);
	}

	/**
	 * Runs after view injection; it sends the first page request, and the response reaches the
	 * list through the handler.
	 */
	@AfterViews
	protected void init()
	{
		setTitleBackground();
		onRefresh();
		mRankListView.setPullRefreshEnable(true);
		mRankListView.setXListViewListener(this);
		mRankListView.setAdapter(mMotionRankAdapter);
	}

	/**
	 * Tapping the tip hides it and reloads from offset 0.
	 */
	@Click(R.id.group_motion_rank_tip_layout)
	protected void onReLoadClicked()
	{
		mTipLayout.setVisibility(View.GONE);
		onRefresh();
	}

	public void onTitleClicked(View view)
	{
		mTitlePopup.show(view);
	}

	public void onTitleBackClicked(View view)
	{
		onBackPressed();
	}

	public void setTitleBackground()
	{
		LOGGER.method("setTitleBackground").debug("runned");
		// Puts a spinner drawable on the right of the title, marking it as the trigger for the
		// period popup.
		titleTV.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				ResourceUtil
						.getResourcesDrawable(this,
								R.drawable.abs__spinner_ab_default_holo_light),
				null);
		titleTV.setClickable(true);
	}

	/**
	 * 获取排行榜数据
	 */
	private void getMotionRankList()
	{
		// With no connection no request is sent; showTip also empties the list.
		if (NetworkUtils.isConnectWithTip(this, "您未连接网络，数据无法加载"))
		{
			// isNeedLoading stays true until a non-empty page arrives, so only the first load, and
			// retries before it succeeds, show the dialog; the handler checks the same flag before
			// dismissing.
			if (isNeedLoading)
			{
				LoadingUtil.show(this);
			}
			// The offset is 0 on refresh and the current row count on load-more, for example 15
			// after one full page and 30 after two.
			mMotionService.getMotionRanks(groupId, mFlag, "", mLimit, isNeedClear ? 0
					: mMotionRanks.size(), getResponseHandler());
		}
		else
		{
			showTip("您未连接网络，请检查后重试");
		}
	}

	/**
	 * The handler is created once and reused for every request; it reads isNeedClear and
	 * isNeedLoading when the response arrives, so their values at that moment decide whether rows
	 * are replaced and whether the dialog is dismissed.
	 */
	private ResponseHandler getResponseHandler()
	{
		if (mResponseHandler == null)
		{
			mResponseHandler = new ResponseHandler()
			{
				@Override
				public void onRequestSucceeded(Object data)
				{
					if (isNeedLoading)
					{
						LoadingUtil.dismiss();
					}
					try
					{
						JSONObject object = JSON.parseObject(data.toString());
						if (object != null)
						{
							// A missing "rankNum" reads as 0, which showMyRankTip treats as no
							// rank.
							mMyRank = object.getIntValue("rankNum");
							mMotionRankAdapter.setMyRank(mMyRank);
							List<MotionRank> motionRanks = JSONArray
									.parseArray(object.getString("rankList"), MotionRank.class);
							if (isNeedClear)
							{
								mMotionRanks.clear();
							}
							mMotionRanks.addAll(motionRanks);
							//判断加载更多状态
							mRankListView
									.setPullLoadEnable(motionRanks.size() < mLimit ? false : true);

							// This tests the whole list, not the page, so an empty load-more after
							// earlier pages keeps the rows already shown.
							if (mMotionRanks.size() == 0)
							{
								showTip("当前数据为空，点击重试...");
								mMyRanLayout.setVisibility(View.GONE);
							}
							else
							{
								//已加载第一页，将标识变为false　
								isNeedLoading = false;
								showMyRankTip();
								refreshListViewData();
							}
							// Stops both the refresh and load-more indicators and stamps the
							// current time as the last update.
							onLoad(true);
							LOGGER.method("getMotionRankList").debug(motionRanks.size());
						}
					}
					catch (Exception ex)
					{
						// A parse or cast error counts as a failure: the indicators stop without a
						// new time, and the tip clears the list.
						ex.printStackTrace();
						onLoad(false);
						showTip("当前数据为空，点击重试...");
					}
				}

				@Override
				public void onRequestFailed(Object data)
				{
					if (isNeedLoading)
					{
						LoadingUtil.dismiss();
					}
					showTip("数据获取失败，点击重试...");
					onLoad(false);
					try
					{

						// A non-negative Integer code goes to login-error handling; a negative one
						// does nothing more. A value that is not an Integer throws
						// ClassCastException, and its text is shown as a prompt instead.
						if ((Integer) data > -1)
						{
							super.onLoginError(IHealthActivity.INSTANCE, data);
						}
					}
					catch (Exception e)
					{
						PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
					}
				}
			};
		}
		return mResponseHandler;
	}

	/**
	 * 显示我的排行信息
	 */
	private void showMyRankTip()
	{
		// For a rank below 1, for example 0, the row shows the "no rank" text and an empty number.
		mMyRanLayout.setVisibility(View.VISIBLE);
		mMyRankTipView.setText(ResourceUtil.getResourcesString(this,
				mMyRank < 1 ? R.string.my_rank_tip_no : R.string.my_rank_tip));
		mMyRankView.setText(mMyRank < 1 ? "" : String.valueOf(mMyRank));
	}

	private void refreshListViewData()
	{
		mMotionRankAdapter.notifyDataSetChanged();
	}

	/**
	 * 数据获取失败后 显示加载问题
	 */
	private void showTip(String tip)
	{
		mTipLayout.setVisibility(View.VISIBLE);
		// Any tip also empties the backing list, and the list view with it, so offsets for later
		// load-more requests restart from 0.
		mMotionRanks.clear();
		refreshListViewData();
		mTipTV.setText(tip);
	}

	private void initTitlePopup()
	{
		// The order of the four actions, positions 0 to 3, must match the switch in the click
		// listener below.
		mTitlePopup = new MotionRankPopup(this, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		mTitlePopup.addAction(new ActionItem(this, "昨天", R.drawable.icon_unread_message));
		mTitlePopup.addAction(new ActionItem(this, "今日", R.drawable.icon_unread_message));
		mTitlePopup.addAction(new ActionItem(this, "7天", R.drawable.icon_unread_message));
		mTitlePopup.addAction(new ActionItem(this, "全部", R.drawable.icon_unread_message));
		mTitlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener()
		{

			@Override
			public void onItemClick(ActionItem item, int position)
			{
				String flag = "";
				switch (position)
				{
				case 0:
					flag = "yesterday";
					titleTV.setText(R.string.yestoday_motion_rank);
					break;
				case 1:
					flag = "one";
					titleTV.setText(R.string.today_motion_rank);
					break;
				case 2:
					flag = "seven";
					titleTV.setText(R.string.seven_motion_rank);
					break;
				case 3:
					flag = "all";
					titleTV.setText(R.string.all_motion_rank);
					break;
				default:
					break;
				}
				// Choosing the current period again does nothing; a different one scrolls to the
				// top, hides the tip and reloads from offset 0.
				if (!mFlag.equals(flag))
				{
					//上次加载的榜单标识和当前不同，滚动到0
					LOGGER.method("onItemClicked").debug(mFlag, flag);
					mFlag = flag;
					mRankListView.setSelection(0);
					mTipLayout.setVisibility(View.GONE);
					mRankListView.setPullLoadEnable(true);
					onRefresh();
				}
			}
		});
	}

	/**
	 * A failed load stops the indicators but keeps the previous refresh time.
	 */
	private void onLoad(boolean successfull)
	{
		mRankListView.stopRefresh();
		mRankListView.stopLoadMore();
		if (successfull)
		{
			mRankListView.setRefreshTime("上次更新时间："
					+ DateUtils.formatDate(new Date(System.currentTimeMillis()), "yyy-MM-dd HH:mm"));
		}
	}

	/**
	 * Pull-down callback and the internal reload entry; load-more stays off until a response
	 * brings back a full page.
	 */
	@Override
	public void onRefresh()
	{
		isNeedClear = true;
		mRankListView.setPullLoadEnable(false);
		getMotionRankList();
	}

	/**
	 * Pull-up callback: keeps the current rows and requests the next offset.
	 */
	@Override
	public void onLoadMore()
	{
		isNeedClear = false;
		getMotionRankList();
	}

	/**
	 * Callback contract with the same signature as this activity's onTitleClicked.
	 */
	public interface RankDelegate
	{
		void onTitleClicked(View view);
	}
}
