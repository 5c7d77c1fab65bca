/*
 * Lists the user's friend groups in an expandable sticky-header list, filled first from a cached
 * JSON string in preferences and then from the server on each resume. Both sources hold "myGroup"
 * and "groupCanJoin" arrays, merged in that order into mFriendGroups. That list backs
 * FriendsAdapter and provides the positions used to open a group's detail screen. Each successful
 * non-empty response replaces the cache. Header taps collapse or expand sections, and
 * AnimationExecutor animates the affected views' heights, keeping each view's original height in a
 * weak map.
 */
package cn.privevex.controller;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.privevex.R;
import cn.privevex.dao.FriendsAdapter;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.log.Logger;
import cn.privevex.model.FamilyGroup;
import cn.privevex.model.FriendGroup;
import cn.privevex.service.ImageLoaderService;
import cn.privevex.service.PersonService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PreferenceUtils;
import cn.privevex.util.PromptUtil;
import cn.privevex.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@EActivity(R.layout.activity_friends)
public class FriendsCricleActivity extends Activity implements
		android.widget.AdapterView.OnItemClickListener
{
	private static final Logger LOGGER = Logger.getLogger(FamilyGroup.class);
	@ViewById(R.id.friends_list)
	protected ExpandableStickyListHeadersListView mFriendsListView;
	private FriendsAdapter mFriendAdapter;
	/**
	 * Groups of my own first, then joinable ones; an adapter position indexes directly into this
	 * list.
	 */
	private List<FriendGroup> mFriendGroups;
	protected ImageLoaderService mImageLoaderService;
	protected PersonService mPersonInfoService;
	/**
	 * Weak keys let an entry be dropped once its view is no longer referenced elsewhere.
	 */
	WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<View, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mFriendGroups = new ArrayList<FriendGroup>();
		mImageLoaderService = ActivityUtil.getApplication(this)
				.getImageLoaderManager();
		mPersonInfoService = ActivityUtil.getApplication(this)
				.getPersonSevice(this);
		// The cached groups fill mFriendGroups, but no adapter is set here. Their effect is that
		// getFriendsList sees a non-empty list and skips the loading dialog.
		String friendCircle = PreferenceUtils.getStringValue(this,
				"friend_circle",
				"");
		if (!StringUtil.isEmpty(friendCircle))
		{
			JSONObject dataObject = JSONObject.parseObject(friendCircle);
			List<FriendGroup> myFriendGroups = JSONArray.parseArray(
					dataObject.getString("myGroup"),
					FriendGroup.class);
			List<FriendGroup> canjoinFriendGroups = JSONArray.parseArray(
					dataObject.getString("groupCanJoin"),
					FriendGroup.class);
			mFriendGroups.clear();
			mFriendGroups.addAll(myFriendGroups);
			mFriendGroups.addAll(canjoinFriendGroups);
		}

	}

	@AfterViews
	protected void init()
	{
		mFriendsListView.setOnItemClickListener(this);
		mFriendsListView.setAnimExecutor(new AnimationExecutor());
		mFriendsListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener()
		{

			@Override
			public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition,
					long headerId, boolean currentlySticky)
			{
				// A header tap toggles its section by headerId; the animation itself runs in
				// AnimationExecutor.
				if (mFriendsListView.isHeaderCollapsed(headerId))
				{
					mFriendsListView.expand(headerId);
				}
				else
				{
					mFriendsListView.collapse(headerId);
				}
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("健康圈");
		// Fetches on every resume, including the first, so the list is reloaded after returning
		// from another screen.
		getFriendsList();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("健康圈");
	}

	/**
	 * 更新好友列表
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result codes 2006 and 2012 trigger the extra fetch here.
		if (resultCode == 2006
				|| resultCode == 2012)
		{
			getFriendsList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The chosen group is passed as a JSON string in the "friendGroup" extra; position indexes
		// mFriendGroups, the list the adapter was built on.
		Intent intent = new Intent(this, FriendCircleDetaiActivity_.class);
		intent.putExtra("friendGroup", JSON.toJSONString(mFriendGroups.get(position)));
		startActivity(intent);
	}

	private void getFriendsList()
	{
		if (NetworkUtils.isConnectWithTip(this, "您未连接网络，无法获取数据"))
		{
			// The dialog appears only when nothing is held yet, from cache or an earlier fetch;
			// the same flag is passed to the handler so that only a request that showed the dialog
			// dismisses it.
			if (mFriendGroups.isEmpty())
			{
				LoadingUtil.show(this);
			}
			mPersonInfoService.tryFetchFriendGroupList(getResponseHandler(mFriendGroups.isEmpty()));
		}
	}

	/**
	 * A new handler is made per request, capturing that request's isEmpty value, so overlapping
	 * responses dismiss the dialog only for the request that opened it.
	 */
	private ResponseHandler getResponseHandler(final boolean isEmpty)
	{
		return new ResponseHandler()
		{

			@Override
			public void onRequestSucceeded(Object data)
			{
				JSONObject dataObject = JSONObject.parseObject(data.toString());
				List<FriendGroup> myFriendGroups = JSONArray.parseArray(
						dataObject.getString("myGroup"),
						FriendGroup.class);
				List<FriendGroup> canjoinFriendGroups = JSONArray.parseArray(
						dataObject.getString("groupCanJoin"),
						FriendGroup.class);
				mFriendGroups.clear();
				mFriendGroups.addAll(myFriendGroups);
				mFriendGroups.addAll(canjoinFriendGroups);
				LOGGER.method("onRequstSuceess").debug(mFriendGroups.size());
				// An empty response neither rebuilds the adapter nor overwrites the cache, so the
				// last non-empty data stays stored; the list shown is emptied.
				if (!mFriendGroups.isEmpty())
				{
					// Each non-empty response gets a fresh adapter over the same list, and the raw
					// response string becomes the next cached value read in onCreate.
					mFriendAdapter = new FriendsAdapter(FriendsCricleActivity.this, mFriendGroups,
							mImageLoaderService);
					mFriendsListView.setAdapter(mFriendAdapter);
					PreferenceUtils.modifyStringValueInPreferences(FriendsCricleActivity.this,
							"friend_circle",
							data.toString());
				}
				else if (mFriendAdapter != null)
				{
					mFriendAdapter.notifyDataSetChanged();
				}
				if (isEmpty)
				{
					LoadingUtil.dismiss();
				}
			}

			@Override
			public void onRequestFailed(Object data)
			{
				LOGGER.method("getResponseHandler").debug("onRequstFailed", data);
				if (isEmpty)
				{
					LoadingUtil.dismiss();
				}
				try
				{
					// Same code handling as the ranking screen: a non-negative Integer goes to
					// login-error handling, and a non-Integer value is shown as a prompt.
					if ((Integer) data > -1)
					{
						super.onLoginError(FriendsCricleActivity.this, data);
					}
				}
				catch (Exception e)
				{
					PromptUtil.show(FriendsCricleActivity.this, data.toString());
				}

			}
		};
	}

	@SuppressLint("NewApi")
	class AnimationExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor
	{

		/**
		 * Animates a section's view between height 0 and its recorded height over 200 ms by
		 * rewriting the layout height on every frame. Expanding a view that is already visible, or
		 * collapsing one that is already hidden, returns at once.
		 */
		@Override
		public void executeAnim(final View target, final int animType)
		{

			// animType 0 expands the view, 1 collapses it
			if (animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND
					&& target.getVisibility() == View.VISIBLE
					|| animType == ExpandableStickyListHeadersListView.ANIMATION_COLLAPSE
					&& target.getVisibility() != View.VISIBLE)
			{
				return;
			}
			// record the view's height
			if (mOriginalViewHeightPool.get(target) == null)
			{
				// record the view's height
				mOriginalViewHeightPool.put(target, target.getHeight());
			}
			// The height is recorded on a view's first animation and reused afterwards, since
			// heights read mid-animation would be partial; for example, a 120 px view expands from
			// 0 to 120 and collapses from 120 to 0.
			final int viewHeight = mOriginalViewHeightPool.get(target);
			float animStartY = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? 0f : viewHeight;
			float animEndY = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? viewHeight : 0f;
			final ViewGroup.LayoutParams lp = target.getLayoutParams();

			ValueAnimator animator = ValueAnimator.ofFloat(animStartY, animEndY);
			animator.setDuration(200);
			// The view is visible in both directions so that the growing or shrinking height is
			// drawn.
			target.setVisibility(View.VISIBLE);
			animator.addListener(new Animator.AnimatorListener()
			{

				@Override
				public void onAnimationStart(Animator animation)
				{
				}

				@Override
				public void onAnimationRepeat(Animator animation)
				{

				}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					if (animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND)
					{
						target.setVisibility(View.VISIBLE);
					}
					else
					{
						target.setVisibility(View.GONE);
					}
					// Restoring the full height after the end lets a collapsed, GONE view reappear
					// at full size when it is next shown.
					target.getLayoutParams().height = viewHeight;

				}

				@Override
				public void onAnimationCancel(Animator animation)
				{
				}
			});

			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator)
				{

					// The animated float is truncated to whole pixels on each frame.
					lp.height = ((Float) valueAnimator.getAnimatedValue()).intValue();

					target.setLayoutParams(lp);
					target.requestLayout();
				}
			});

			animator.start();

		}
	}

}
