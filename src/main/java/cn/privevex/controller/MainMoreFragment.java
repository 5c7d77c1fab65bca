/*
 * Shows the signed-in user's avatar and name and routes taps to personal settings, device binding,
 * family groups, an update check and logout. onCreate publishes the instance in the static
 * INSTANCE field and creates the update service. The injected views are wired and filled in init,
 * and onDestroy releases both. Name and avatar are read from stored preferences, so calling
 * setUserAvatar or setUserName again refreshes them from those stored values.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.http.IHealthClient;
import cn.privevex.service.UpdateManagerService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PreferenceUtils;
import cn.privevex.util.StringUtil;
import cn.privevex.view.CircleImageView;

import com.alibaba.fastjson.JSON;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The Class MainMoreFragment.
 */
@EFragment(R.layout.fragment_add_more)
public class MainMoreFragment extends IHealthFragment implements View.OnClickListener {
	
	/**
	 * Set in onCreate to the most recently created instance; cleared when that instance is destroyed.
	 */
	public static MainMoreFragment INSTANCE;
	
	/**
	 * 头像
	 */
	@ViewById(R.id.iv_head) protected CircleImageView iv_head;
	/**
	 * 昵称
	 */
	@ViewById(R.id.tv_name) protected TextView tv_name;
	/**
	 * 设备管理
	 */
	@ViewById(R.id.tv_myequipment) protected TextView tv_myequipment;
	/**
	 * 我的家人
	 */
	@ViewById(R.id.tv_myfamily) protected TextView tv_myfamily;
	/**
	 * 版本更新
	 */
	@ViewById(R.id.tv_version) protected TextView tv_version;
	/**
	 * 退出
	 */
	@ViewById(R.id.exit_layout)
	protected TextView tv_exit_layout;
	
	/**
	 * The m update manager service.
	 */
	private UpdateManagerService mUpdateManagerService;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity is available here because onAttach has already run.
		INSTANCE = this;
		mUpdateManagerService = new UpdateManagerService(getActivity());
	}

	@AfterViews
	protected void init() {
		iv_head.setOnClickListener(this);
		tv_myequipment.setOnClickListener(this);
		tv_myfamily.setOnClickListener(this);
		tv_version.setOnClickListener(this);
		tv_exit_layout.setOnClickListener(this);
		setUserAvatar();
		setUserName();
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
		mUpdateManagerService = null;
		// This comparison keeps a newer instance, created before this one was destroyed, published
		// in INSTANCE.
		if (INSTANCE == this) {
			INSTANCE = null;
		}
	}

	public void setUserAvatar() {
		// The full URL is the server base without the mobile API path plus the stored relative
		// avatar path; the avatar drawable is used as the default image.
		mImageLoaderService.displayImage(IHealthClient.getBaseUrlWithoutMobileapi() + PreferenceUtils.getPreferAvatarUrl(getActivity()), iv_head, mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar), null);
	}
	
	/**
	 * Prefers realName from the stored person JSON and falls back to username. For example,
	 * {"realName":"","username":"abc"} shows "abc", and no stored JSON shows an empty name.
	 */
	public void setUserName() {
		String personInfo = PreferenceUtils.getPreferPersonInfo(getActivity());
		String value = "";
		// Nothing stored yet leaves the name empty.
		if(!StringUtil.isEmpty(personInfo)) {
			value = JSON.parseObject(personInfo).getString("realName");
		}
		// A realName that is missing (null) and one that is empty both trigger the username
		// fallback.
		if ((value == null || value.isEmpty()) && !StringUtil.isEmpty(personInfo))
			value = JSON.parseObject(personInfo).getString("username");
		tv_name.setText(value);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_head:
			//进入个人设置
			startActivity(new Intent(getActivity(), PersonSettingActivity_.class));
			break;
		case R.id.tv_myequipment:
			startActivity(new Intent(getActivity(), BindDevicesActivity_.class));
			break;
		case R.id.tv_myfamily:
			startActivity(new Intent(getActivity(), FamilyGroupActivity_.class));
			break;
		case R.id.tv_version:
			// The update check only runs when the network is connected; otherwise the given tip is
			// shown.
			if (NetworkUtils.isConnectWithTip(getActivity(), "网络异常，请检查")) {
				mUpdateManagerService.checkUpdate_Passive();
			}
			break;
		case R.id.exit_layout:
			loginOut();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Login out.
	 */
	private void loginOut() {
		// Logout runs only after the user confirms in the dialog, and cancelling just dismisses
		// it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("注销");
		builder.setMessage("您确定要注销当前用户吗？");
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton("注销", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ActivityUtil.logout(getActivity());
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

}
