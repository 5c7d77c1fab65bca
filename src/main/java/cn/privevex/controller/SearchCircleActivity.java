/*
 * Searches circles by name as the user types, mixing one server request with local filtering. When
 * characters are inserted at position 0 of non-empty text, only the first character is sent to the
 * circle service, and the reply replaces the full list held here. Other edits only filter that
 * list by substring or by the CharacterParser spelling prefix. The filtered list is the same
 * object the adapter reads, so it is changed in place and the adapter notified. Tapping a result
 * opens a detail or ranking screen, depending on whether the circle is the user's own.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.dao.BaseFriendsAdapter;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.log.Logger;
import cn.privevex.model.FriendGroup;
import cn.privevex.service.CircleService;
import cn.privevex.service.ImageLoaderService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.CharacterParser;
import cn.privevex.util.FriendGroupComparator;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PromptUtil;
import cn.privevex.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 搜索圈子
 *
 */
@EActivity(R.layout.activity_search_circle)
public class SearchCircleActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private final static Logger LOGGER = Logger
			.getLogger(SearchCircleActivity.class);

	@ViewById(R.id.search_circle_view)
	protected EditText searchEditText;
	@ViewById(R.id.search_result_list)
	protected ListView searchResultView;
	@ViewById(R.id.search_circle_tip_tv)
	protected TextView tipView;

	/**
	 * 圈子service
	 */
	private CircleService mCircleService;
	/**
	 * 图片加载service
	 */
	private ImageLoaderService mImageLoaderService;
	/**
	 * 汉字转拼音
	 */
	private CharacterParser characterParser;
	/**
	 * 比较器
	 */
	private FriendGroupComparator mComparator;
	/**
	 * 全部数据
	 */
	private List<FriendGroup> mFriendGroups;
	/**
	 * 过滤后数据
	 */
	private List<FriendGroup> filterDateList;
	/**
	 * 搜索结果适配器
	 */
	private BaseFriendsAdapter mFriendAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs in onCreate, before the layout is attached; Android rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mCircleService = ActivityUtil.getApplication(this).getCircleService(
				this);

		mImageLoaderService = ActivityUtil.getApplication(this)
				.getImageLoaderManager();

		mComparator = new FriendGroupComparator();
		characterParser = CharacterParser.getInstance();

		mFriendGroups = new ArrayList<>();
		filterDateList = new ArrayList<>();
		// The adapter keeps this list reference, so filterDateList must only be cleared and
		// refilled, never reassigned, or the list view would stop seeing updates.
		mFriendAdapter = new BaseFriendsAdapter(this, filterDateList,
				mImageLoaderService);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("搜索圈子"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("搜索圈子"); // 统计页面
		MobclickAgent.onPause(this); // 统计时长
	}

	@AfterViews
	protected void init() {
		searchResultView.setAdapter(mFriendAdapter);
		searchResultView.setOnItemClickListener(this);

		searchEditText.addTextChangedListener(new TextWatcher() {

			// Set in onTextChanged and read in afterTextChanged of the same edit, which Android
			// calls in that order.
			boolean isFirstSearch;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				LOGGER.method("onTextChnaged").debug(s, start, before, count);
				// Only an insertion at position 0 into non-empty text counts as a first search.
				// Typing "a" into the empty field gives start 0, count 1 and sets the flag. Typing
				// "b" after it gives start 1, and a deletion gives count 0, so both clear it.
				if (StringUtil.isEmpty(s.toString()) || start != 0
						|| count == 0) {
					isFirstSearch = false;
				} else {
					isFirstSearch = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				LOGGER.method("beforeTextChanged").debug(s, start, count, after);
			}

			@Override
			public void afterTextChanged(Editable s) {
				LOGGER.method("afterTextChanged").debug(s);

				// Blank or whitespace-only text empties the results and hides the tip instead of
				// searching. Otherwise the flag chooses between a server search and a local filter
				// of the last server result.
				if (StringUtil.isEmpty(s.toString().trim())) {
					tipView.setVisibility(View.GONE);
					filterDateList.clear();
					mFriendAdapter.notifyDataSetChanged();
				} else if (isFirstSearch) {
					trySearchCircle(s.toString().trim());
				} else {
					filterData(s.toString().trim());
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		Intent intent = new Intent();
		// The tapped circle is passed on as a JSON string; position indexes filterDateList
		// directly.
		intent.putExtra("friendGroup",
				JSON.toJSONString(filterDateList.get(position)));
		// Circles with isIsMy true go to the ranking screen, which also receives the id as a
		// separate extra; other circles go to the detail screen.
		if (!filterDateList.get(position).isIsMy()) {
			intent.setClass(this, FriendCircleDetaiActivity_.class);
		} else {
			intent.setClass(this, FriendCircleRankActivity_.class);
			intent.putExtra("groupId", filterDateList.get(position).getId());
		}
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code, so any child returning 2013 makes
		// this screen return 2012 to its caller and close.
		if (resultCode == 2013) {
			setResult(2012, new Intent(this,
					HealthCircleActivity.class));
			finish();
		}
	}

	/**
	 * 创建圈子被点击
	 */
	public void onCreateCircleClicked(View view) {
		// The outcome of the create screen comes back through onActivityResult.
		startActivityForResult(
				new Intent(this, CreateCircleActivity_.class),
				1013);
	}

	public void onTitleBackClicked(View view) {
		onBackPressed();
	}

	private void trySearchCircle(String filter) {
		if (NetworkUtils
				.isConnectWithTip(this, "您未连接网络，无法获取数据")) {
			LoadingUtil.show(this);
			// Only the first character goes to the server, while the full text stays in the
			// handler for local filtering. For example, "ab" requests "a", then keeps only the
			// circles matching "ab".
			mCircleService.trySearchCircle(filter.substring(0, 1),
					getResponseHandler(filter));
		}
	}

	private ResponseHandler getResponseHandler(final String filter) {
		return new ResponseHandler() {

			@Override
			public void onRequestSucceeded(Object data) {
				LOGGER.method("onRequstSuccess").debug(data);
				List<FriendGroup> myFriendGroups = JSONArray
						.parseArray(data.toString(), FriendGroup.class);

				// Replaces the previous search's circles before filtering.
				mFriendGroups.clear();
				mFriendGroups.addAll(myFriendGroups);

				LOGGER.method("onRequstSuceess").debug(mFriendGroups.size());
				filterData(filter);
				LoadingUtil.dismiss();
			}

			@Override
			public void onRequestFailed(Object data) {
				LOGGER.method("getResponseHandler").debug("onRequstFailed",
						data);
				LoadingUtil.dismiss();
				try {
                    // A numeric failure code of 0 or more goes to the base handler's login-error
                    // handling. A non-Integer value makes the cast throw, and its text is shown to
                    // the user instead.
                    if (((Integer) data).intValue() > -1) {
						super.onLoginError(SearchCircleActivity.this, data);
					}
				} catch (Exception e) {
                    PromptUtil.show(SearchCircleActivity.this,
							data.toString());
				}
			}
		};
	}

	private void filterData(String filterStr) {
		// An empty filter shows every held circle.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList.clear();
			filterDateList.addAll(mFriendGroups);
		} else {
			filterDateList.clear();
			for (FriendGroup friendGroup : mFriendGroups) {
				String name = friendGroup.getName();
                // A circle matches if its name contains the text anywhere, or if the getSelling
                // string for the name starts with it.
                if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(friendGroup);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, mComparator);
		mFriendAdapter.notifyDataSetChanged();
		// The no-result tip shows only when filtering leaves nothing.
		tipView.setVisibility(filterDateList.isEmpty() ? View.VISIBLE
				: View.GONE);
	}

}
