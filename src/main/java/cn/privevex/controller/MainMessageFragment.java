/*
 * Shows five message rows (notices, health reminders, family care, doctor–patient exchange and
 * evaluation) and opens a screen for whichever row is tapped. After the views are injected, init
 * attaches a BadgeView to each row's disclosure icon so callers can show or hide a count with
 * setBadge and hideBadge. onClicked reads the stored ID number on every click. The exchange and
 * evaluation rows only open their screens when that number is present; otherwise they show a
 * prompt.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.privevex.R;
import cn.privevex.http.IHealthClient;
import cn.privevex.util.PreferenceUtils;
import cn.privevex.util.PromptUtil;
import cn.privevex.util.StringUtil;
import cn.privevex.view.BadgeView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The Class MainMessageFragment.
 */
@EFragment(R.layout.fragment_message_list)
public class MainMessageFragment extends IHealthFragment {
	/**
	 * 通知
	 */
	@ViewById(R.id.msg_rl_notice)
	protected RelativeLayout msg_rl_notice;
	/**
	 * 提醒
	 */
	@ViewById(R.id.msg_rl_remind)
	protected RelativeLayout msg_rl_remind;
	/**
	 * 关爱
	 */
	@ViewById(R.id.msg_rl_care)
	protected RelativeLayout msg_rl_care;
	/**
	 * 交流
	 */
	@ViewById(R.id.msg_rl_exchange)
	protected RelativeLayout msg_rl_exchange;
	/**
	 * 评价
	 */
	@ViewById(R.id.msg_rl_evaluation)
	protected RelativeLayout msg_rl_evaluation;
	
	/**
	 * 跳转图标
	 */
	@ViewById(R.id.iv_disclosure1) protected ImageView iv_disclosure1;
	@ViewById(R.id.iv_disclosure2) protected ImageView iv_disclosure2;
	@ViewById(R.id.iv_disclosure3) protected ImageView iv_disclosure3;
	@ViewById(R.id.iv_disclosure4) protected ImageView iv_disclosure4;
	@ViewById(R.id.iv_disclosure5) protected ImageView iv_disclosure5;
	
	
	/**
	 * These stay null until init runs, so setBadge and hideBadge must only be called after the
	 * views are injected.
	 */
	protected BadgeView badge1 = null;
	protected BadgeView badge2 = null;
	protected BadgeView badge3 = null;
	protected BadgeView badge4 = null;
	protected BadgeView badge5 = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Init view.
	 */
	@AfterViews
	protected void init() {
		badge1 = new BadgeView(getActivity(), iv_disclosure1);
		badge2 = new BadgeView(getActivity(), iv_disclosure2);
		badge3 = new BadgeView(getActivity(), iv_disclosure3);
		badge4 = new BadgeView(getActivity(), iv_disclosure4);
		badge5 = new BadgeView(getActivity(), iv_disclosure5);
	}
	
	/**
	 * Applies the same size, padding, zero margin and position to any of the five badges, then
	 * makes it visible with the given text.
	 */
	public void setBadge(BadgeView badgeView, String text, ImageView target) {
		//设置提醒条数
		badgeView.setText(text);
		//设置提醒文字大小
		badgeView.setTextSize(12.0f);
		//设置内边距
		badgeView.setPadding(15, 2, 18, 3);
		//设置边距
		badgeView.setBadgeMargin(0, 0);
		/**
		 * 设置提示位置
		 */
		badgeView.setBadgePosition(3);
		//显示
		badgeView.show();
	}
	
	public void hideBadge(BadgeView badgeView) {
		badgeView.hide();
	}
	
	@Click({R.id.msg_rl_notice, R.id.msg_rl_remind, R.id.msg_rl_care, R.id.msg_rl_exchange, R.id.msg_rl_evaluation, })
	protected void onClicked(View v) {
		// The ID number is read once per click even for rows that don't use it; StringUtil.isEmpty
		// decides below whether it is bound.
		String idNum = PreferenceUtils.getStringValueInPreferences(getActivity(), "idNo");
		// This shared intent is reused by the notice, remind, care and evaluation branches. The
		// exchange branch builds its own.
		Intent intent = new Intent();
		switch (v.getId()) {
		//通知公告
		case R.id.msg_rl_notice:
			intent.setClass(getActivity(), MessageListActivity_.class);
			// The "source" extra carries the row's display label to the opened screen.
			intent.putExtra("source","通知公告");
			startActivity(intent);
			break;
		//健康提醒
		case R.id.msg_rl_remind:
			intent.setClass(getActivity(), HealthAlarmActivity_.class);
			intent.putExtra("source","健康提醒");
			startActivity(intent);
			break;
		//家人关爱
		case R.id.msg_rl_care:
			intent.setClass(getActivity(), FamilyMessageListActivity_.class);
			intent.putExtra("source","家人关爱");
			startActivity(intent);
		    break;
		//医患交流
		case R.id.msg_rl_exchange:
			// With no bound ID number, the web page is never opened and the user is told to bind
			// one in personal settings.
			if(StringUtil.isEmpty(idNum)) {
				PromptUtil.show(getActivity(), "请先到个人设置里面绑定身份证号码!");
			} else {
				Intent intentChange = new Intent();
				intentChange.setClass(getActivity(), SimpleWebView.class);
				intentChange.putExtra("title", "医患交流");
				// The ID number is appended raw as the idNum query parameter to the doctor base
				// URL.
				intentChange.putExtra("URL", IHealthClient.getDoctorBaseUrl() + "mLyb/mGetLybView.htm?idNum=" + idNum);
				startActivity(intentChange);
			}
		    break;
		//评价
		case R.id.msg_rl_evaluation:
				// This branch applies the same ID check as the exchange row, but it opens a native
				// activity with no extras.
				if(StringUtil.isEmpty(idNum)) {
					PromptUtil.show(getActivity(), "请先到个人设置里面绑定身份证号码!");
				} else {
						intent.setClass(getActivity(), DoctorEvaluationActivity_.class);
						startActivity(intent);
				}
			
		break;
		}
	 
	}

	/**
	 * 启动会话列表
	 */
	private void startConversationList() {
		Map<String,String> targetIds = new HashMap<String, String>();
	}
}
