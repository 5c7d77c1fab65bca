/*
 * Drives one ListView in two modes, switched by mShowingDetail. In indicator mode showIndicators
 * builds one row per entry of mIndicators, in the same order, so a tapped position indexes
 * mIndicators directly. A tap fetches that indicator's values. On success the mode, title and rows
 * switch to detail. Back from detail rebuilds the indicator rows from the kept mIndicators, with
 * no new request. Both requests use the ID number read once in init.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.service.UserService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PreferenceUtils;
import cn.privevex.util.PromptUtil;
import cn.privevex.util.StringUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * 我的健康树: the indicators of the bound ID number, and for a tapped indicator its values over
 * time. Both lists share one ListView; back from the values returns to the indicators.
 * Indicator rows are read as {"itemType","itemName","count"}, value rows as
 * {"date","value","unit"}.
 */
@EActivity(R.layout.activity_healthy_trees)
public class HealthyTreesActivity extends Activity {

    @ViewById(R.id.healthy_trees_title_tv)
    protected TextView mTitleView;

    @ViewById(R.id.healthy_trees_list)
    protected ListView mListView;

    @ViewById(R.id.healthy_trees_empty_tv)
    protected TextView mEmptyView;

    private UserService mUserService;

    /**
     * The indicators as the server sent them; a row tap looks up its itemType here.
     */
    private final List<JSONObject> mIndicators = new ArrayList<JSONObject>();

    /**
     * The texts shown in the list: indicator rows or value rows.
     */
    private final List<String> mRows = new ArrayList<String>();

    /**
     * Wraps mRows itself, so rows are changed by editing mRows and calling refreshList.
     */
    private ArrayAdapter<String> mAdapter;

    /**
     * True while the values of one indicator are shown.
     */
    private boolean mShowingDetail = false;

    private String mIdNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mUserService = ActivityUtil.getApplication(this).getUserService(this);
        mAdapter = new ArrayAdapter<String>(this, R.layout.item_healthy_trees_row, mRows);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我的健康树");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的健康树");
        MobclickAgent.onPause(this);
    }

    @AfterViews
    protected void init() {
        mListView.setAdapter(mAdapter);
        // Read once here and reused by both requests.
        mIdNo = PreferenceUtils.getStringValueInPreferences(this, "idNo");
        if (StringUtil.isEmpty(mIdNo)) {
            PromptUtil.show(this, "请先到个人设置里面绑定身份证号码!");
            // Without an ID number no request is made and the list stays empty.
            return;
        }
        tryGetIndicators();
    }

    public void onTitleBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // In detail mode, back switches to indicator mode instead of closing the screen.
        if (mShowingDetail) {
            showIndicators();
        } else {
            super.onBackPressed();
        }
    }

    @ItemClick(R.id.healthy_trees_list)
    protected void onRowClicked(int position) {
        // Taps on value rows are ignored, and the size check keeps position within mIndicators
        // before it is used as an index.
        if (mShowingDetail || position >= mIndicators.size()) {
            return;
        }
        JSONObject indicator = mIndicators.get(position);
        tryGetDetail(indicator.getString("itemType"), indicator.getString("itemName"));
    }

    private void tryGetIndicators() {
        if (NetworkUtils.isConnectWithTip(this, "您未连接网络，无法获取数据")) {
            LoadingUtil.show(this);
            mUserService.tryGetHealthyTreeCountList(PreferenceUtils.getPreferToken(this), mIdNo,
                    new ResponseHandler() {
                        @Override
                        public void onRequestSucceeded(Object data) {
                            LoadingUtil.dismiss();
                            mIndicators.clear();
                            // Null data gives an empty indicator list, which refreshList shows as
                            // the empty view.
                            JSONArray array = data == null ? null : JSONArray.parseArray(data.toString());
                            if (array != null) {
                                for (int i = 0; i < array.size(); i++) {
                                    mIndicators.add(array.getJSONObject(i));
                                }
                            }
                            // Also resets the mode and title, so a reload always lands in
                            // indicator mode.
                            showIndicators();
                        }

                        @Override
                        public void onRequestFailed(Object data) {
                            LoadingUtil.dismiss();
                            try {
                                if ((Integer) data > -1) {
                                    super.onLoginError(HealthyTreesActivity.this, data);
                                }
                            } catch (Exception e) {
                                PromptUtil.show(HealthyTreesActivity.this, data.toString());
                            }
                        }
                    });
        }
    }

    private void tryGetDetail(String itemType, final String itemName) {
        if (NetworkUtils.isConnectWithTip(this, "您未连接网络，无法获取数据")) {
            LoadingUtil.show(this);
            mUserService.tryGetHealthyTreeDetailList(PreferenceUtils.getPreferToken(this), mIdNo,
                    itemType, new ResponseHandler() {
                        @Override
                        public void onRequestSucceeded(Object data) {
                            LoadingUtil.dismiss();
                            // The mode switches only on success; a failed request leaves the
                            // indicator rows on screen.
                            mShowingDetail = true;
                            mTitleView.setText(itemName);
                            mRows.clear();
                            JSONArray array = data == null ? null : JSONArray.parseArray(data.toString());
                            if (array != null) {
                                for (int i = 0; i < array.size(); i++) {
                                    JSONObject value = array.getJSONObject(i);
                                    // Row example: date "d", value "5.6" and unit "mmol/L" give "d
                                    // 5.6 mmol/L"; with no unit the row ends in a space.
                                    mRows.add(value.getString("date") + "    "
                                            + value.getString("value") + " "
                                            + (value.getString("unit") == null ? "" : value.getString("unit")));
                                }
                            }
                            refreshList();
                        }

                        @Override
                        public void onRequestFailed(Object data) {
                            LoadingUtil.dismiss();
                            try {
                                if ((Integer) data > -1) {
                                    super.onLoginError(HealthyTreesActivity.this, data);
                                }
                            } catch (Exception e) {
                                PromptUtil.show(HealthyTreesActivity.this, data.toString());
                            }
                        }
                    });
        }
    }

    private void showIndicators() {
        mShowingDetail = false;
        mTitleView.setText("我的健康树");
        mRows.clear();
        for (JSONObject indicator : mIndicators) {
            // Example: itemName "血压" and count 3 give "血压（3）". getIntValue yields 0 when count is
            // absent.
            mRows.add(indicator.getString("itemName") + "（" + indicator.getIntValue("count") + "）");
        }
        refreshList();
    }

    private void refreshList() {
        // The empty view follows mRows, so it covers both an empty indicator list and an indicator
        // with no values.
        mEmptyView.setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }
}
