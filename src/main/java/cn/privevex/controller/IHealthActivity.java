/*
 * Hosts the main screen after log-in: onCreate binds the title and the three tab views, then
 * showTab puts the home fragment in the container. For each tab, showTab keeps three things in
 * step: a new fragment replaces the container's content, the title text changes and
 * setBottomBarFocus recolours the bar. The static INSTANCE lets other screens reach the live
 * activity. The static mCanQuitFlg holds the state of the two-press exit in onBackPressed.
 */
package cn.privevex.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.privevex.R;
import cn.privevex.util.PromptUtil;

/**
 * The main screen: a title bar, the tab container and a bottom bar of three tabs (home, messages,
 * more). A tab is shown by replacing the container's fragment.
 */
public class IHealthActivity extends FragmentActivity {

    /**
     * Tab ids used by showTab and setBottomBarFocus. Any other value shows the home fragment but
     * highlights no tab.
     */
    public static final int TAB_HOME = 272;
    public static final int TAB_MESSAGE = 273;
    public static final int TAB_MORE = 274;

    /**
     * Points at the live activity from its onCreate until its own onDestroy, and is null
     * otherwise.
     */
    public static IHealthActivity INSTANCE;

    /**
     * Set by the first back press; a second back press while it is set quits. Screens reset it
     * before they navigate.
     */
    public static boolean mCanQuitFlg;

    private TextView mTitleView;
    private TextView mHomeTab;
    private TextView mMessageTab;
    private TextView mMoreTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ihealth);
        INSTANCE = this;
        // A new main screen starts with no first back press recorded.
        mCanQuitFlg = false;

        mTitleView = (TextView) findViewById(R.id.ihealth_title_tv);
        mHomeTab = (TextView) findViewById(R.id.ihealth_tab_home);
        mMessageTab = (TextView) findViewById(R.id.ihealth_tab_message);
        mMoreTab = (TextView) findViewById(R.id.ihealth_tab_more);

        showTab(TAB_HOME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference only if no newer instance has replaced it in onCreate, so
        // destroying an old instance leaves the current one reachable.
        if (INSTANCE == this) {
            INSTANCE = null;
        }
    }

    public void setTitleText(String title) {
        mTitleView.setText(title);
    }

    /**
     * Highlights the given tab (TAB_HOME, TAB_MESSAGE or TAB_MORE).
     */
    public void setBottomBarFocus(int tab) {
        int focused = getResources().getColor(R.color.blue_title_bar);
        int normal = getResources().getColor(R.color.middle_grey);
        mHomeTab.setTextColor(tab == TAB_HOME ? focused : normal);
        mMessageTab.setTextColor(tab == TAB_MESSAGE ? focused : normal);
        mMoreTab.setTextColor(tab == TAB_MORE ? focused : normal);
    }

    private void showTab(int tab) {
        Fragment fragment;
        switch (tab) {
        case TAB_MESSAGE:
            fragment = new MainMessageFragment_();
            setTitleText("消息");
            break;
        case TAB_MORE:
            fragment = new MainMoreFragment_();
            setTitleText("更多");
            break;
        default:
            fragment = new MainIndexNewFragment_();
            setTitleText("首页");
            break;
        }
        setBottomBarFocus(tab);
        // Each call builds a fresh fragment, so returning to a tab recreates it instead of
        // restoring the earlier one.
        getSupportFragmentManager().beginTransaction().replace(R.id.ihealth_tab_container, fragment).commit();
    }

    public void onTabClicked(View view) {
        // Switching tabs cancels a pending first back press, so the next back press only shows the
        // prompt again.
        mCanQuitFlg = false;
        switch (view.getId()) {
        case R.id.ihealth_tab_message:
            showTab(TAB_MESSAGE);
            break;
        case R.id.ihealth_tab_more:
            showTab(TAB_MORE);
            break;
        default:
            showTab(TAB_HOME);
            break;
        }
    }

    public void onSettingClicked(View view) {
        mCanQuitFlg = false;
        startActivity(new Intent(this, SettingActivity_.class));
    }

    @Override
    public void onBackPressed() {
        // The first press sets the flag and shows the prompt, and a second press with the flag
        // still set finishes the activity. Only tab switches, the settings button and a new
        // onCreate clear the flag.
        if (mCanQuitFlg) {
            finish();
        } else {
            mCanQuitFlg = true;
            PromptUtil.show(this, "再按一次退出程序");
        }
    }
}
