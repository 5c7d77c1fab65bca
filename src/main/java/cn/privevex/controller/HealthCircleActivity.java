/*
 * Shows the user's own friend groups followed by groups they can join, in a sticky-header list
 * whose sections collapse and expand with a height animation. onCreate fills mFriendGroups from
 * the JSON cached under the friend_circle preference, init shows that list at once when it is
 * non-empty, and every onResume refetches. A successful reply rebuilds the list and adapter from
 * its myGroup and groupCanJoin arrays and refreshes the cache. A row click opens the detail screen
 * with that group as JSON, and AnimationExecutor, using the height map beside it, drives the
 * section animations.
 */
package cn.privevex.controller;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/**
 * 健康圈
 *
 */

@SuppressWarnings("deprecation")
@EActivity(R.layout.activity_health_circle)
public class HealthCircleActivity extends FragmentActivity implements AdapterView.OnItemClickListener{

	private static final Logger LOGGER = Logger.getLogger(FamilyGroup.class);
	
	@ViewById(R.id.healty_cricle_title_add)
	protected RelativeLayout mAdd;
	@ViewById(R.id.healty_cricle_list)
	protected ExpandableStickyListHeadersListView mFriendsListView;
	@ViewById(R.id.healty_cricle_title)
	protected TextView mTitleTV;
	
	private FriendsAdapter mFriendAdapter;
	private List<FriendGroup> mFriendGroups;
	private ImageLoaderService mImageLoaderService;
	
	
	private PersonService mPersonInfoService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
		mPersonInfoService = ActivityUtil.getApplication(this).getPersonSevice(this);
		mFriendGroups = new ArrayList<FriendGroup>();
		
		// The cached value is a raw earlier server reply; own groups go first and joinable groups
		// after them, the same order the network reply uses, so list positions match either way.
		String data = PreferenceUtils.getStringValue(this, "friend_circle", "");
		if (!StringUtil.isEmpty(data)) {
			JSONObject dataObject = JSONObject.parseObject(data);
			List<FriendGroup> myFriendGroups = JSONArray.parseArray(dataObject.getString("myGroup"), FriendGroup.class);
			List<FriendGroup> canjoinFriendGroups = JSONArray.parseArray(dataObject.getString("groupCanJoin"), FriendGroup.class);
			mFriendGroups.clear();
			mFriendGroups.addAll(myFriendGroups);
			mFriendGroups.addAll(canjoinFriendGroups);
		}
		
	}

	@Override
	public void onResume(){
		super.onResume();
		// Starts analytics page timing; onPause closes it with onPageEnd.
		MobclickAgent.onPageStart("健康圈");
		// Refetches on every return to the screen, including the first start.
		getFriendsList();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("健康圈");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@AfterViews
	protected void init() {
		mTitleTV.setText("健康圈");
		// With no cache the adapter is left unset here and is created when the first non-empty
		// reply arrives.
		if (!mFriendGroups.isEmpty()) {
			mFriendAdapter = new FriendsAdapter(this, mFriendGroups, mImageLoaderService);
			mFriendsListView.setAdapter(mFriendAdapter);
		}
		mFriendsListView.setOnItemClickListener(this);
		mFriendsListView.setAnimExecutor(new AnimationExecutor());
		mFriendsListView
				.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {

					@Override
					public void onHeaderClick(StickyListHeadersListView l,
											  View header, int itemPosition, long headerId,
											  boolean currentlySticky) {
						// Clicking a header toggles its section; the list then calls
						// AnimationExecutor to animate the rows.
						if (mFriendsListView.isHeaderCollapsed(headerId)) {
							mFriendsListView.expand(headerId);
						} else {
							mFriendsListView.collapse(headerId);
						}
					}
				});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);
		// Either of these two result codes from a started screen causes a refetch; any other
		// result leaves the list alone.
		if (resultCode == 2006 || resultCode == 2012) {
			getFriendsList();
		}
	}
	
	public void onTitleBackClicked(View v) {
		onBackPressed();		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, FriendCircleDetaiActivity_.class);
		// position indexes the combined list, so the first rows map to own groups and the rest to
		// joinable ones.
		intent.putExtra("friendGroup", JSON.toJSONString(mFriendGroups.get(position)));
		startActivity(intent );
	}
	
	public void onTitleJoinFriendClicked(View v){
		startActivity(new Intent(this,SearchCircleActivity_.class));
	}
	
	private void getFriendsList() {
		if (NetworkUtils.isConnectWithTip(this,"您未连接网络，无法获取数据")) {
			// The loading indicator appears only when nothing is on screen; with cached groups the
			// refresh happens without it.
			if (mFriendGroups.isEmpty()) {
				LoadingUtil.show(this);
			}
			// Emptiness is captured at send time so the handler dismisses the indicator only if
			// this call showed it: with 3 cached groups isEmpty is false and no dismiss happens.
			mPersonInfoService.tryFetchFriendGroupList(getResponseHandler(mFriendGroups.isEmpty()));
		}
	}
	
	private ResponseHandler getResponseHandler(final boolean isEmpty) {
		return new ResponseHandler() {

			@Override
			public void onRequestSucceeded(Object data) {
				// The whole list is replaced from the reply rather than merged with what was
				// shown.
				JSONObject dataObject = JSONObject.parseObject(data.toString());
				List<FriendGroup> myFriendGroups = JSONArray.parseArray(dataObject.getString("myGroup"), FriendGroup.class);
				List<FriendGroup> canjoinFriendGroups = JSONArray.parseArray(dataObject.getString("groupCanJoin"), FriendGroup.class);
				mFriendGroups.clear();
				mFriendGroups.addAll(myFriendGroups);
				mFriendGroups.addAll(canjoinFriendGroups);
				
				LOGGER.method("onRequstSuceess").debug(mFriendGroups.size());
				// The response is cached only when it holds at least one group, so an empty reply
				// keeps the earlier cache for the next start; the list shown is emptied.
				if(!mFriendGroups.isEmpty()){
					mFriendAdapter = new FriendsAdapter(HealthCircleActivity.this,
							mFriendGroups, mImageLoaderService);
					// A new adapter is attached on each non-empty reply instead of notifying the
					// old one.
					mFriendsListView.setAdapter(mFriendAdapter);
					PreferenceUtils.modifyStringValueInPreferences(HealthCircleActivity.this, "friend_circle", data.toString());
				} else if (mFriendAdapter != null) {
					mFriendAdapter.notifyDataSetChanged();
				}
				
				if(isEmpty){
					LoadingUtil.dismiss();
				}
			}

			@Override
			public void onRequestFailed(Object errorInfo) {
				LOGGER.method("getResponseHandler").debug("onRequstFailed",errorInfo);
				if(isEmpty){
					LoadingUtil.dismiss();
				}
				// An Integer error is treated as a code: non-negative ones go to onLoginError and
				// negative ones show nothing. Any other payload fails the cast, and its text is
				// shown instead.
				try {
					int errorCode = ((Integer) errorInfo).intValue();
					if(errorCode > -1){
						super.onLoginError(HealthCircleActivity.this,errorInfo);
					}
				} catch (Exception e) {
					PromptUtil.show(HealthCircleActivity.this, errorInfo.toString());
				}
			}
		};
	}
	
	/**
	 * Full heights per row view, recorded the first time each view is animated; weak keys let
	 * views the list drops be collected.
	 */
	WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<View, Integer>();
	@SuppressLint("NewApi") class AnimationExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor {

		@Override
		public void executeAnim(final View target, final int animType) {
			// Skips requests for a state the view is already in: expanding a visible view or
			// collapsing a hidden one.
			if((animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND && target.getVisibility() == View.VISIBLE)
					|| (ExpandableStickyListHeadersListView.ANIMATION_COLLAPSE == animType && target.getVisibility() != View.VISIBLE)
					){
				return;
			}
			if(mOriginalViewHeightPool.get(target) == null){
				// Once stored, a height is never updated, so later animations reuse it even while
				// the view is being shrunk by a running animation.
				mOriginalViewHeightPool.put(target, target.getHeight());
			}
			final int viewHeight = mOriginalViewHeightPool.get(target);
			// Example with a 120 px row: expand animates the height from 0 to 120, and collapse
			// from 120 to 0, over 200 ms.
			float animationStartY = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? 0f : viewHeight;
			float animationEndY = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? viewHeight : 0f;
			final ViewGroup.LayoutParams lp = target.getLayoutParams();

			ValueAnimator animator = ValueAnimator.ofFloat(animationStartY,animationEndY);
			animator.setDuration(200);
			// The view is made visible before animating so a collapse is seen shrinking and an
			// expand is seen growing from zero.
			target.setVisibility(View.VISIBLE);
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if(animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND){
						target.setVisibility(View.VISIBLE);
					}else{
						target.setVisibility(View.GONE);
					}
					// The full height is put back after the end, so a collapsed row is GONE but
					// keeps the height that the next expand will animate toward.
					target.getLayoutParams().height = viewHeight;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					// Each frame writes the animated value, truncated to int, into the shared
					// layout params and asks for a new layout.
					lp.height = ((Float) valueAnimator.getAnimatedValue()).intValue();
					target.setLayoutParams(lp);
					target.requestLayout();
				}
			});
			animator.start();
		}
	}

}
