/*
 * Shows one friend circle's details, built from a FriendGroup passed as JSON in the "friendGroup"
 * extra. Every onResume refetches the group and its member list. The reply replaces mFriendGroup,
 * rewrites the text views, and fills up to five member avatars. initView chooses the join, edit
 * and quit controls from the group's membership and ownership flags, and runs again after an edit
 * returns. Join and quit requests go through PersonService and finish the activity on success.
 * Editing and the full member list open other screens.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.http.IHealthClient;
import cn.privevex.log.Logger;
import cn.privevex.model.FriendGroup;
import cn.privevex.model.PersonalInfo;
import cn.privevex.service.CircleService;
import cn.privevex.service.ImageLoaderService;
import cn.privevex.service.PersonService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PinyinComparatorForFamilyPerson;
import cn.privevex.util.PromptUtil;
import cn.privevex.util.StringUtil;
import cn.privevex.view.CircleImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity (R.layout.activity_circle_detail)
public class FriendCircleDetaiActivity extends Activity {
    private static final Logger         LOGGER = Logger
                                                   .getLogger(FriendCircleDetaiActivity.class);
    @ViewById (R.id.circle_avatar)
    protected CircleImageView           avatarImageView;
    @ViewById (R.id.friend_circle_name)
    protected TextView                  nameTextView;
    @ViewById (R.id.friend_circle_creator)
    protected TextView                  creatorTextView;
    @ViewById (R.id.circle_description)
    protected TextView                  descriptionTextView;
    @ViewById (R.id.circle_notice)
    protected TextView                  noticeTextView;
    @ViewById (R.id.number_in_circle)
    protected TextView                  numberOfCircleMember;
    @ViewById (R.id.number_in_circle_container)
    protected LinearLayout              mContainerLayout;
    @ViewById (R.id.join_circle)
    protected RelativeLayout            mJoninCircleLayout;
    @ViewById (R.id.edit_circle)
    protected RelativeLayout            mEditCircleLayout;
    @ViewById (R.id.setting_quit)
    protected RelativeLayout            mQuitCircleLayout;

    // Replaced from three sources: the launch extra in onCreate, the edit result in
    // onActivityResult, and the server reply in getInfoResponseHandler.
    private FriendGroup                 mFriendGroup;
    private CircleService               mCircleService;
    private ImageLoaderService          mImageLoaderService;
    private PinyinComparatorForFamilyPerson pinyinComparatorForFamilyPerson;
    // Member list from the last successful fetch. It is empty until then, so onMoreClicked may
    // pass an empty list.
    private PersonService               mPersonService;
    /**
     * 圈子用户
     */
    private ArrayList<PersonalInfo>     mCircleInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LOGGER.method("onCreate").debug("friend group json",
            getIntent().getStringExtra("friendGroup"));

        pinyinComparatorForFamilyPerson = new PinyinComparatorForFamilyPerson();

        mFriendGroup = JSON.parseObject(getIntent().getStringExtra("friendGroup"), FriendGroup.class);

        mPersonService = ActivityUtil.getApplication(this).getPersonSevice(this);

        mCircleService = ActivityUtil.getApplication(this).getCircleService(this);

        mImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();

        mCircleInfos = new ArrayList<PersonalInfo>();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("圈子详情"); //统计页面
        MobclickAgent.onResume(this);
        // Refetching on every resume means returning from the edit or member screens also
        // refreshes the details. Its id comes from whichever mFriendGroup is current.
        if (NetworkUtils.isConnectWithTip(this, "网络异常，请检查")) {
            LoadingUtil.show(this);
            mCircleService.tryFetchFriendGroupInfo(String.valueOf(mFriendGroup.getId()),
                getInfoResponseHandler());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("圈子详情"); //统计页面
        MobclickAgent.onPause(this);
    }

    @AfterViews
    protected void initView() {
        LOGGER.method("initView").debug("isMy=", mFriendGroup.isIsMy());
        // Edit appears only for the owner. Members see quit with join hidden, and non-members see
        // join with quit hidden.
        if (mFriendGroup.isIsOwn()) {
            mEditCircleLayout.setVisibility(View.VISIBLE);
        }

        if (mFriendGroup.isIsMy()) {
            mJoninCircleLayout.setVisibility(View.GONE);
        } else {
            mQuitCircleLayout.setVisibility(View.GONE);
        }
        // The member row is clickable only for members.
        mContainerLayout.setClickable(mFriendGroup.isIsMy());

        setViewContent();

    }

    private void setViewContent() {
        // Avatar URL is the server base plus "upload/avatar/" plus the group's photo path, with
        // friend_circle_avatar as the default image.
        mImageLoaderService.displayImage(IHealthClient.getBaseUrlWithoutMobileapi() + "upload/avatar/"
                                         + mFriendGroup.getPhotoPath(), avatarImageView,
            mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.friend_circle_avatar),
            null);

        nameTextView.setText(mFriendGroup.getName());
        creatorTextView.setText("创建者：" + mFriendGroup.getCreatorName());
        descriptionTextView.setText("描述：" + mFriendGroup.getDescription());
        // An empty notice is replaced by a fixed placeholder text.
        noticeTextView.setText("公告："
                               + (StringUtil.isEmpty(mFriendGroup.getNotice()) ? "该健康圈还没有公告"
                                       : mFriendGroup.getNotice()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2013 from the edit screen is handled. The request code 1013 is not
        // checked, and other results leave the group unchanged.
        if (resultCode == 2013) {//编辑后的结果
            mFriendGroup = JSON.parseObject(data.getExtras().getString("friendGroup"),
                FriendGroup.class);
            initView();
        }
    }

    public void onTitleBackClicked(View view) {
        onBackPressed();
    }

    public void onJoinClicked(View view) {
        tryAddFriendCircle(mFriendGroup.getId());
    }

    public void onEditClicked(View view) {
        Intent intent = new Intent(this, CreateCircleActivity_.class);
        intent.putExtra("friendGroup", JSON.toJSONString(mFriendGroup));
        startActivityForResult(intent, 1013);
    }

    public void onMoreClicked(View view) {
        // Sorts the shared list in place with the pinyin comparator before it is sent, so later
        // reads see the sorted order.
        Collections.sort(mCircleInfos, pinyinComparatorForFamilyPerson);
        Intent intent = new Intent(this, FamilyActivity_.class);
        intent.putExtra("familyName", mFriendGroup.getName());
        // Sending through putParcelableArrayListExtra requires PersonalInfo to be Parcelable.
        intent.putParcelableArrayListExtra("circleMembers", mCircleInfos);
        startActivity(intent);
    }

    // Quitting waits for the dialog's confirm button; cancel just closes the dialog.
    public void onQuitCircleClicked(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出");
        builder.setMessage("您确定要退出当前群组吗？");
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tryExitGroup();
                dialog.dismiss();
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

    private void tryExitGroup() {
        if (NetworkUtils.isConnectWithTip(this, "您未连接网络，数据无法加载")) {
            LoadingUtil.show(this);
            mPersonService.tryQuitGroup(mFriendGroup.getId(), getQuitResponseHandler());
        }
    }

    private ResponseHandler getQuitResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();
                // The activity finishes first, and the server's message is then shown using this
                // activity as the context.
                FriendCircleDetaiActivity.this.finish();
                PromptUtil.show(FriendCircleDetaiActivity.this, data.toString());
            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                try {
                    // The int cast throws for a non-Integer data, which is then shown as text via
                    // IHealthActivity.INSTANCE. Integer codes of 0 or more go to ResponseHandler's
                    // onLoginError.
                    if ((int) data > -1) {
                        super.onLoginError(IHealthActivity.INSTANCE, data);
                    }
                } catch (Exception e) {
                    PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                }
            }
        };
    }

    private ResponseHandler getInfoResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();
                // The reply is a JSON object whose "group" field holds the circle and whose
                // "userList" field holds its members.
                JSONObject jsonObject = JSON.parseObject(data.toString());
                mFriendGroup = JSON.parseObject(jsonObject.getString("group"), FriendGroup.class);
                setViewContent();
                mCircleInfos.clear();
                // The old list object is replaced by the parsed one, and the count label reflects
                // its size, for example "8人" for eight members.
                mCircleInfos = (ArrayList<PersonalInfo>) JSON.parseArray(jsonObject.getString("userList"),
                    PersonalInfo.class);
                numberOfCircleMember.setText(mCircleInfos.size() + "人");

                int index = 0;
                // Fills at most five avatars into the first five children of the container, which
                // must be ImageViews. With eight members, indexes 0 to 4 are filled and the rest
                // are skipped.
                for (PersonalInfo personalInfo : mCircleInfos) {
                    if (index >= 5) {
                        break;
                    }
                    mImageLoaderService.displayImage(IHealthClient.getBaseUrlWithoutMobileapi()
                                                     + "upload/avatar/"
                                                     + personalInfo.getPhotoPath(),
                        (ImageView) mContainerLayout.getChildAt(index),
                        mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar),
                        null);
                    index++;
                }
            }

            @Override
            public void onRequestFailed(Object data) {
                LoadingUtil.dismiss();
                try {
                    if ((int) data > -1) {
                        super.onLoginError(IHealthActivity.INSTANCE, data);
                    }
                } catch (Exception e) {
                    PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
                }
            }
        };
    }

    // Joining needs a connection. The loading indicator shown here is dismissed by either callback
    // of getResponseHandler.
    private void tryAddFriendCircle(long groupId) {
        if (NetworkUtils.isConnectWithTip(this, "您未连接网络，无法获取数据")) {
            LoadingUtil.show(this);
            mPersonService.tryAddFriendCircle(groupId, getResponseHandler());
        }
    }

    private ResponseHandler getResponseHandler() {
        return new ResponseHandler() {

            @Override
            public void onRequestSucceeded(Object data) {
                LoadingUtil.dismiss();
                PromptUtil.show(FriendCircleDetaiActivity.this, "加入成功");
                FriendCircleDetaiActivity.this.finish();
            }

            @Override
            public void onRequestFailed(Object data) {
                LOGGER.method("getResponseHandler").debug("onRequstFailed", data);
                LoadingUtil.dismiss();
                try {
                    // Unlike the other handlers, this one passes this activity rather than
                    // IHealthActivity.INSTANCE to onLoginError and to the fallback prompt.
                    if ((int) data > -1) {
                        super.onLoginError(FriendCircleDetaiActivity.this, data);
                    }
                } catch (Exception e) {
                    PromptUtil.show(FriendCircleDetaiActivity.this, data.toString());
                }
            }
        };
    }
}
