/*
 * Shows the stored family care messages whose title equals the name passed in the "title" extra.
 * The list is rebuilt from preferences on every resume and then scrolled to its last item. Leaving
 * through the back key or the title back button finishes the screen. When IHealthActivity.INSTANCE
 * is null, it also starts SplashActivity.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.dao.FamilyMindAdapter;
import cn.privevex.model.Message;
import cn.privevex.util.PreferenceUtils;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 家人关爱 消息Activity
 */
public class FamilyMindActivity extends Activity {
	
	private	ListView		mListView;
	private TextView		mTitleView;
	private	Bundle			mBundle;
	private	FamilyMindAdapter	mAdapter;
	private final List<Message> mMessages = new ArrayList<Message>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, since window features must precede setting the content.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_family_mind);
		mBundle = getIntent().getExtras();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 友盟页面统计
		MobclickAgent.onPageStart("家人关爱消息列表");
		MobclickAgent.onResume(this);
		
		// Rebuilt on every resume from stored preferences, so messages stored while paused also
		// appear.
		initData(mBundle.getString("title"));

		// 定位最新一条数据
		mListView.setSelection(mAdapter.getCount() - 1);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// 友盟页面统计
		MobclickAgent.onPageEnd("家人关爱消息列表");
		MobclickAgent.onPause(this);
	}
	
	
	public void initView()
	{
		mListView = (ListView) findViewById(R.id.family_mind_listview);
		mTitleView = (TextView) findViewById(R.id.family_mind_title_tv);		
	}
	
	public void initData(String userName)
	{	
    	// Stored messages are a JSON array; only those whose title equals userName are kept, so a
    	// name matching two of five stored titles shows two items.
    	List<Message> messages = JSON.parseArray(PreferenceUtils.getPreferMessages(this), Message.class);
        mMessages.clear();
        for (Message message : messages) {
            if (message.getTitle().equals(userName)) {
                mMessages.add(message);
            }
        }
		mAdapter = new FamilyMindAdapter(this,mMessages);
		mListView.setAdapter(mAdapter);
        mTitleView.setText(userName);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The default back handling still runs after finishActivity, through super.onKeyDown.
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
	
    public void onTitleBackClicked(View view){
    	finishActivity();
    }

    private void finishActivity(){
		finish();
		// SplashActivity is started in a new task only when IHealthActivity.INSTANCE is null.
		if (IHealthActivity.INSTANCE == null) {
			Intent intent = new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
    }

}
