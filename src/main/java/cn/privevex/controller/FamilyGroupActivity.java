/*
 * Lists the user's family groups in a grid and lets the user open one, create one, rename one, or
 * delete or leave one, each through PersonService calls that report back to ResponseHandler
 * callbacks. init runs after the views are injected and fetches the list. The success callback
 * replaces mFamilyGroups and builds the adapter that later edits notify. selectedIndex is shared
 * state: -1 means no group is chosen, so the name dialog creates a group. A long press stores the
 * pressed position for the action sheet, the dialogs and their handlers, which set it back to -1
 * when done.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.dao.FamilyGroupAdapter;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.log.Logger;
import cn.privevex.model.FamilyGroup;
import cn.privevex.service.PersonService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PromptUtil;
import cn.privevex.view.ActionSheet;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_family_group)
public class FamilyGroupActivity extends Activity {

    /**
     * Injected by the generated subclass after this class's onCreate has run, so use it only from
     * init onward.
     */
    @ViewById(R.id.family_group_grid)
    protected GridView mGridView;
    /**
     * Backs the grid. Each successful fetch replaces it whole, and the create, rename and quit
     * handlers append, edit or remove items in place, so list indices match grid positions.
     */
    private List<FamilyGroup> mFamilyGroups;
    private static final Logger LOGGER = Logger.getLogger(FamilyGroup.class);
    private PersonService mPersonService;
    /**
     * Position of the group the action sheet acts on, or -1 for none. Dialogs and asynchronous
     * callbacks read it later, so it has to stay on the same group until those callbacks reset it.
     */
    private int selectedIndex;
    /**
     * Created only in the fetch success callback; the create, rename and quit handlers call
     * notifyDataSetChanged on it.
     */
    private FamilyGroupAdapter mFamilyGroupAdapter;
    /**
     * Sheet opened by a long press; onActionSheetClicked dismisses it after any of its buttons.
     */
    private Dialog mActionSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before a content view is attached, which the generated
        // subclass does only after this onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Service through which every group request below is sent, obtained from the application
        // object.
        mPersonService = ActivityUtil.getApplication(this).getPersonSevice(this);

        // Stays empty until the first fetch succeeds, so while it is empty every tapped position
        // is at or past size 0 and goes to the create dialog.
        mFamilyGroups = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here pairs with page end in onPause under the same page name, for Umeng
        // analytics.
        MobclickAgent.onPageStart("我的家庭组");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的家庭组");
        MobclickAgent.onPause(this);
    }

    @AfterViews
    protected void init() {
        // Start with nothing selected so that a first name dialog opens in create mode.
        selectedIndex = -1;

        // Loads asynchronously; the grid has no adapter until the success callback installs one.
        getFamilyGroupList();

        mGridView.setOnItemClickListener(getOnItemClickListenner());
        mGridView.setOnItemLongClickListener(getItemLongClickListener());
    }

    public void onTitleBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Receives the action sheet's buttons. Delete and quit share one confirmation dialog, whose
     * wording depends on whether the selected group is owned.
     */
    public void onActionSheetClicked(View view) {
        switch (view.getId()) {
            case R.id.action_sheet_rename:
                showCreateFamilyDialog();
                break;
            case R.id.action_sheet_delete:
            case R.id.action_sheet_quit:
                showQuitDialog();
                break;
            default:
                break;
        }
        // Dismissed for every id, including unknown ones, after any follow-up dialog has already
        // been opened.
        mActionSheet.dismiss();
    }

    private void getFamilyGroupList() {
        // When the connectivity check fails, no request is sent and no loading indicator is shown.
        if (!NetworkUtils.isConnectWithTip(this, "您未连接网络，无法获取数据")) return;

        LoadingUtil.show(this);

        // The handler below dismisses the loading indicator on both success and failure.
        mPersonService.tryFetchFamilyGroupList(getResponseHandler());
    }

    private ResponseHandler getResponseHandler() {
        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LOGGER.method("onRequstSuccess")
                        .debug(data);

                // Empties the old list before the field is pointed at the freshly parsed one. The
                // adapter is then rebuilt around the new list, replacing any earlier adapter.
                mFamilyGroups.clear();
                mFamilyGroups = JSONArray.parseArray(data.toString(), FamilyGroup.class);
                LOGGER.method("onRequstSuceess")
                        .debug(mFamilyGroups.size());

                mFamilyGroupAdapter = new FamilyGroupAdapter(FamilyGroupActivity.this, mFamilyGroups);
                mGridView.setAdapter(mFamilyGroupAdapter);

                LoadingUtil.dismiss();
            }

            @Override
            public void onRequestFailed(Object data) {
                LOGGER.method("getResponseHandler")
                        .debug("onRequstFailed", data);
                LoadingUtil.dismiss();
                // Failure data is expected as an Integer code. A non-negative code goes to the
                // base handler's onLoginError, a negative code is ignored, and any non-Integer
                // value fails the cast and is shown as a prompt instead.
                try {
                    int ret = (int) data;
                    if (ret > -1) {
                        super.onLoginError(FamilyGroupActivity.this, data);
                    }
                } catch (Exception e) {
                    PromptUtil.show(FamilyGroupActivity.this, data.toString());
                }
            }
        };
    }

    /**
     * Shared create and rename dialog: with selectedIndex -1 it creates a group; otherwise it
     * renames the selected group and prefills its current name.
     */
    protected void showCreateFamilyDialog() {
        boolean isCreate = selectedIndex == -1;

        final LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_rename_family_group, null);

        final TextView nameView = (TextView) view.findViewById(R.id.family_group_name);
        if (!isCreate) nameView.setText(mFamilyGroups.get(selectedIndex).getGroupName());

        // The mode is fixed when the dialog opens, even though selectedIndex may be read again
        // when the button is pressed.
        final boolean isCreateMode = isCreate;
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
                .setTitle(isCreate ? "新家庭名称" : "重命名")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameView.getText().toString();
                        // An empty name shows a prompt and sends nothing.
                        if (isValidateInfo(name)) {
                            if (isCreateMode) {
                                LoadingUtil.show(FamilyGroupActivity.this);

                                mPersonService.createFamilyGroup(name,
                                        getCreateFamilyHandler(null));
                            } else {
                                // An unchanged name sends no request and leaves selectedIndex as
                                // it is.
                                if (!name.equals(mFamilyGroups.get(selectedIndex).getGroupName())) {
                                    LoadingUtil.show(FamilyGroupActivity.this);

                                    // The new name is passed to the handler so the local item can
                                    // be updated without refetching the list.
                                    mPersonService.updateFamilyGroup(mFamilyGroups.get(selectedIndex).getId(), name, getCreateFamilyHandler(name));
                                }
                            }

                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel clears the selection, so the next dialog or handler sees create
                        // mode.
                        selectedIndex = -1;
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Owned groups get delete wording and other groups get quit wording, but both confirmations
     * send the same quitFamilyGroup request with the selected group's id.
     */
    private void showQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mFamilyGroups.get(selectedIndex).isIsOwn() ? "删除" : "退出");
        builder.setMessage(mFamilyGroups.get(selectedIndex).isIsOwn() ? "您确定要删除家庭组吗？" : "您确定要退出家庭组吗？");
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoadingUtil.show(FamilyGroupActivity.this);
                mPersonService.quitFamilyGroup(mFamilyGroups.get(selectedIndex).getId(),
                        new ResponseHandler() {
                            @Override
                            public void onRequestSucceeded(Object data) {
                                LOGGER.method("getQuitFamilyHandler")
                                        .debug(data);

                                LoadingUtil.dismiss();

                                // Removes by index, so selectedIndex must still point at the same
                                // group when the response arrives; the selection is cleared
                                // afterwards.
                                mFamilyGroups.remove(selectedIndex);
                                mFamilyGroupAdapter.notifyDataSetChanged();

                                selectedIndex = -1;
                            }

                            @Override
                            public void onRequestFailed(Object data) {
                                // A failure clears the selection first, then applies the same
                                // code-or-prompt handling as the list fetch.
                                selectedIndex = -1;
                                LOGGER.method("getQuitFamilyHandler")
                                        .debug("onRequstFailed", data);
                                LoadingUtil.dismiss();
                                try {
                                    int ret = (int) data;
                                    if (ret > -1) {
                                        super.onLoginError(FamilyGroupActivity.this, data);
                                    }
                                } catch (Exception e) {
                                    PromptUtil.show(FamilyGroupActivity.this, data.toString());
                                }
                            }
                        }
                );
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

    /**
     * Builds the handler for both create and rename. The mode is captured from selectedIndex at
     * call time, so it must be called while selectedIndex still reflects the dialog's mode.
     */
    protected ResponseHandler getCreateFamilyHandler(final String name) {
        final boolean isCreate = this.selectedIndex == -1;

        return new ResponseHandler() {
            @Override
            public void onRequestSucceeded(Object data) {
                LOGGER.method("getCreateFamilyHandler")
                        .debug(data);

                LoadingUtil.dismiss();
                if (isCreate) {
                    // The create response is parsed as a single FamilyGroup and appended, so the
                    // new group appears as the last grid item.
                    mFamilyGroups.add(JSON.parseObject(data.toString(), FamilyGroup.class));
                    mFamilyGroupAdapter.notifyDataSetChanged();
                    PromptUtil.show(FamilyGroupActivity.this, "创建家庭组成功");
                } else {
                    // Rename only changes the local name, at selectedIndex as it stands when the
                    // response arrives, and then clears the selection.
                    mFamilyGroups.get(selectedIndex).setGroupName(name);
                    mFamilyGroupAdapter.notifyDataSetChanged();
                    selectedIndex = -1;
                }
            }

            @Override
            public void onRequestFailed(Object data) {
                selectedIndex = -1;
                LOGGER.method("getCreateFamilyHandler")
                        .debug("onRequstFailed", data);
                LoadingUtil.dismiss();
                try {
                    int ret = (int) data;
                    if (ret > -1) {
                        super.onLoginError(FamilyGroupActivity.this, data);
                    }
                } catch (Exception e) {
                    PromptUtil.show(FamilyGroupActivity.this, data.toString());
                }
            }
        };
    }

    /**
     * Only an empty string is rejected: "" shows the prompt and returns false, while a single
     * space returns true.
     */
    private boolean isValidateInfo(String fName) {
        boolean isValid = true;
        String errorMessage = "";
        if (fName.isEmpty()) {
            errorMessage = "家庭组名称不能为空";
            isValid = false;
        }

        if (!errorMessage.isEmpty()) {
            PromptUtil.show(this, errorMessage);
        }

        return isValid;
    }

    /**
     * A tap opens the group at that position; a position at or past the list size opens the create
     * dialog instead.
     */
    private AdapterView.OnItemClickListener getOnItemClickListenner() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (!NetworkUtils.isConnectWithTip(FamilyGroupActivity.this, "请链接网络后再试")) return;

                // For example, with 3 groups, positions 0 to 2 start FamilyActivity_ with that
                // group's name and id as extras, and position 3 opens the create dialog.
                if (position < mFamilyGroups.size()) {
                    Intent intent = new Intent(FamilyGroupActivity.this, FamilyActivity_.class);
                    intent.putExtra("familyName", mFamilyGroups.get(position).getGroupName());
                    intent.putExtra("familyId", mFamilyGroups.get(position).getId());
                    startActivity(intent);
                } else {
                    selectedIndex = -1;
                    showCreateFamilyDialog();
                }
            }
        };
    }

    /**
     * A long press picks a group for the action sheet, using one sheet layout for owned groups and
     * another for the rest; onActionSheetClicked handles the sheet's buttons.
     */
    private AdapterView.OnItemLongClickListener getItemLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Returns true even when offline, so the long press is consumed and no ordinary
                // click follows.
                if (!NetworkUtils.isConnectWithTip(FamilyGroupActivity.this, "请链接网络后再试")) return true;

                if (position < mFamilyGroups.size()) {
                    // Set before the sheet is shown, since onActionSheetClicked and the dialogs it
                    // opens read it.
                    selectedIndex = position;
                    mActionSheet = ActionSheet.showSheet(FamilyGroupActivity.this,
                            mFamilyGroups.get(position).isIsOwn() ? R.layout.actionsheet_family_group :
                                    R.layout.actionsheet_family_group_quit,
                            null, null);
                } else {
                    selectedIndex = -1;
                    showCreateFamilyDialog();
                }

                return true;
            }
        };
    }
}
