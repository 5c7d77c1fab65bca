/*
 * Lists the members of a family group or circle, sorted with PinyinComparatorForFamilyPerson, with
 * a letter side bar that scrolls the list. If the extras hold "familyId", the members are fetched
 * from PersonService; otherwise they come from the "circleMembers" parcelable list and the
 * add-friend layout is hidden. Every data source clears, refills and sorts the one mPersons list:
 * the initial fetch, result code 2005 from another screen and a successful invite. Fetches and
 * successful invites then notify the adapter. Inviting goes from the action sheet to a phone
 * dialog and then to tryInviteFamily.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.dao.FamilyAdapter;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.log.Logger;
import cn.privevex.model.PersonalInfo;
import cn.privevex.service.ImageLoaderService;
import cn.privevex.service.PersonService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PinyinComparatorForFamilyPerson;
import cn.privevex.util.PromptUtil;
import cn.privevex.util.StringUtil;
import cn.privevex.view.ActionSheet;
import cn.privevex.view.SideBar;

import com.alibaba.fastjson.JSONArray;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_family_persons)
public class FamilyActivity extends Activity {

    private static final Logger LOGGER = Logger.getLogger(FamilyActivity.class);

    private FamilyAdapter mFamilyAdapter;
    
    private PersonService mPersonService;

    /**
     * Created once in onCreate and handed to FamilyAdapter. It is refilled in place rather than
     * replaced, so the adapter built with it keeps showing the current members.
     */
    private List<PersonalInfo> mPersons;

    @ViewById(R.id.family_list_view)
    protected ListView mFamilyListView;

    @ViewById(R.id.family_sidebar)
    protected SideBar mFamilySideBar;
    
    @ViewById(R.id.family_title)
    protected TextView mTitleView;

    @ViewById(R.id.family_character_tip)
    protected TextView mTipView;
    
    @ViewById(R.id.add_friend_layout)
    protected RelativeLayout addFriendLayout;
    
    private ImageLoaderService mImageLoaderService;
    
    private Dialog mActionSheet;
    
    private PinyinComparatorForFamilyPerson pinyinComparatorForFamilyPerson;
    
    /**
     * Holds the last text confirmed in the invite dialog.
     */
    protected String uName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate so the title bar is suppressed before any content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
        pinyinComparatorForFamilyPerson = new PinyinComparatorForFamilyPerson();
        mPersonService = ActivityUtil.getApplication(this).getPersonSevice(this);
        mPersons = new ArrayList<>();
        mFamilyAdapter = new FamilyAdapter(this, mPersons, mImageLoaderService);
    }
    
    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart("家庭组成员列表");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("家庭组成员列表");
        MobclickAgent.onPause(this);
    }

    @AfterViews
    protected void init() {
        Bundle dataBundle = getIntent().getExtras();
        // Extras are required in both modes, and the title always comes from "familyName".
        mTitleView.setText(dataBundle.getString("familyName"));
        mFamilyListView.setAdapter(mFamilyAdapter);
        // The presence of "familyId" decides the mode. With it, the list is a server-backed family
        // group that members can be invited to; without it, the list is a local circle whose
        // add-friend layout is hidden.
        if(dataBundle.containsKey("familyId")){
        	getPersonList(dataBundle.getLong("familyId"));
        }
        else{
            addFriendLayout.setVisibility(View.GONE);
        	mPersons.clear();
        	// These members are sorted once and not fetched again. The list view picks them up
        	// when it lays out with the adapter set above.
        	ArrayList<PersonalInfo> list = dataBundle.getParcelableArrayList("circleMembers");
        	mPersons.addAll(list);
        	Collections.sort(mPersons, pinyinComparatorForFamilyPerson);
        	LOGGER.method("init").debug(mPersons);
        }
        mFamilySideBar.setTextView(mTipView);

        mFamilySideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used. A result of -1 means no
                // member sits under that section, so the list stays where it is.
                int position = mFamilyAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mFamilyListView.setSelection(position);
                }
            }
        });
    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2005 is handled. Its "familyList" extra is a JSON array of PersonalInfo
		// that replaces the whole list; other codes are ignored.
		switch (resultCode) {
		case 2005:
			LOGGER.method("onActivityResult").debug(data.getExtras().getString("familyList"));
			mPersons.clear();
			mPersons.addAll(JSONArray.parseArray(data.getExtras().getString("familyList").toString(),PersonalInfo.class));
			Collections.sort(mPersons, pinyinComparatorForFamilyPerson);
			mFamilyAdapter.notifyDataSetChanged();
			break;
		}
	}

    public void onTitleBackClicked(View view) {
        onBackPressed();
    }

    public void onAddFriendClicked(View view) {

        if (NetworkUtils.isConnectWithTip(this, "请链接网络后再试")) {
            // The sheet is kept in mActionSheet so onActionSheetClicked can close it. Without a
            // connection, no sheet is shown.
            mActionSheet = ActionSheet.showSheet(this, R.layout.actionsheet_family_invite, null, null);
        }
    }

    public void onActionSheetClicked(View view) {
        switch (view.getId()) {
            case R.id.action_sheet_invite_sweep:
                PromptUtil.show(this, "敬请期待");
                break;
            case R.id.action_sheet_invite_phone:
                showInviteDialog();
                break;
        }

        // Runs for either option, so the sheet closes after the prompt or once the invite dialog
        // has been opened.
        mActionSheet.dismiss();
    }

    /**
     * Each fetch shows the loading indicator, and both handler callbacks dismiss it.
     */
    private void getPersonList(long familyId) {
        if (NetworkUtils.isConnectWithTip(this, "您未连接网络，无法获取数据")) {
            LoadingUtil.show(this);
            mPersonService.tryFetchFamilyListByFamilyId(familyId, getResponseHandler());
        }
    }

    private ResponseHandler getResponseHandler() {

        ResponseHandler responseHandler = new ResponseHandler() {

            @Override
            public void onRequestSucceeded(Object data) {

                LOGGER.method("onRequstSuccess").debug(data);
                mPersons.clear();
                mPersons.addAll(JSONArray.parseArray(data.toString(), PersonalInfo.class));
                // The server order is not kept: the comparator re-sorts by pinyin before the
                // adapter is told to redraw.
                Collections.sort(mPersons, pinyinComparatorForFamilyPerson);
                LOGGER.method("onRequstSuceess").debug(mPersons.size());
                mFamilyAdapter.notifyDataSetChanged();
                LoadingUtil.dismiss();
            }

            @Override
            public void onRequestFailed(Object data) {
            	
                LOGGER.method("getResponseHandler").debug("onRequstFailed", data);
                LoadingUtil.dismiss();
                try{
                	// The failure payload is either an Integer code or a message. A non-negative
                	// code goes to the base handler's onLoginError and a negative code is dropped
                	// silently. Any non-Integer payload makes the cast throw, and its text is
                	// shown instead.
                	int errorCode = (Integer) data;
                	if(errorCode > -1){
                		super.onLoginError(FamilyActivity.this, data);
                	}
                }catch(Exception e){
                	PromptUtil.show(FamilyActivity.this, data
                			.toString());
                }
            }
        };
        return responseHandler;
    }

    private void showInviteDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.dialog_invite_family, null);

        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setTitle("邀请家人")
                .setPositiveButton("邀请", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The phone number is read only on confirm; cancel does nothing.
                        uName = ((EditText) view.findViewById(R.id.invite_family_phone)).getText().toString();
                        tryInviteFamily(uName);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        dialog.show();

    }

    private void tryInviteFamily(String uName) {
        // The network check runs first, so the tip can appear even for empty input. Empty input
        // sends nothing and shows nothing further.
        if (NetworkUtils.isConnectWithTip(this, "您未连接网络，数据无法加载")
                && !StringUtil.isEmpty(uName)) {
            LoadingUtil.show(this);
            // familyId is read again from the extras rather than kept in a field.
            mPersonService.tryInviteFamily(getIntent().getExtras().getLong("familyId"), uName, getInviteFamilyHandler(uName));
        }
    }
    
    /**
     * resultString is the invited phone number, used only in the success prompt.
     */
    private ResponseHandler getInviteFamilyHandler(final String resultString) {

        ResponseHandler responseHandler = new ResponseHandler() {

            @Override
            public void onRequestSucceeded(Object data) {

                // The successful response carries the updated member list, which replaces the
                // current one just as a fresh fetch would.
                super.onRequestSucceeded(data);
                LoadingUtil.dismiss();
                PromptUtil.show(FamilyActivity.this, "成功邀请" + resultString + "加入您的家庭组");
                mPersons.clear();
                mPersons.addAll(JSONArray.parseArray(data.toString(), PersonalInfo.class));
                Collections.sort(mPersons, pinyinComparatorForFamilyPerson);
                LOGGER.method("onRequstSuceess").debug(mPersons.size());
                mFamilyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailed(Object data) {

                LOGGER.method("getInviteFamilyHandler").debug("onRequstFailed", data);
                LoadingUtil.dismiss();
                try{
                	// Same code-or-message split as the fetch handler, except that a message
                	// payload also closes the screen.
                	int errorCode = (Integer) data;
                	if(errorCode > -1){
                		super.onLoginError(FamilyActivity.this, data);
                	}
                }catch(Exception e){
                	// A non-Integer failure closes the screen before its message is shown.
                	finish();
                	PromptUtil.show(FamilyActivity.this, data
                			.toString());
                }
            }
        };
        return responseHandler;
    }
}
