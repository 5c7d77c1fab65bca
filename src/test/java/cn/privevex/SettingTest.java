/*
 * Robolectric tests of the settings screen and what it leads to: its version and name labels, the
 * account and basic-record entries, and how the in-app web page attaches its token header. They
 * also cover the version check when nothing newer exists and the main screen's press-back-twice
 * exit. settings() logs in and opens the settings screen for two of them.
 */
package cn.privevex;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import cn.privevex.controller.PersonSettingActivity_;
import cn.privevex.controller.SimpleWebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static cn.privevex.MoreTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTestBase {

    private Activity settings() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        click(main, R.id.ihealth_setting_btn);
        return next(main);
    }

    @Test
    public void settingsShowTheVersionAndOpenAccountAndBasicRecord() throws Exception {
        Activity settings = settings();
        assertEquals("version 1.0", text(settings, R.id.setting_version_info));
        assertEquals("张三", text(settings, R.id.setting_account_username));

        click(settings, R.id.setting_account_management);
        assertEquals(PersonSettingActivity_.class, next(settings).getClass());

        click(settings, R.id.basic_record);
        // The basic-record entry is checked only by the intent it starts: target class, title
        // extra and a URL on the running test server's port.
        Intent record = shadowOf(settings).getNextStartedActivity();
        assertEquals(SimpleWebView.class.getName(), record.getComponent().getClassName());
        assertEquals("基本档案", record.getStringExtra("title"));
        assertEquals("http://127.0.0.1:" + server.getPort() + "/mobileapi/personArchives/detail.do",
                record.getStringExtra("URL"));
    }

    @Test
    public void webPageSignsOnlyItsOwnHostAndLeavesOtherKeysToThePage() throws Exception {
        String own = "http://127.0.0.1:" + server.getPort() + "/mobileapi/personArchives/detail.do";
        Activity web = start(new Intent(RuntimeEnvironment.getApplication(), SimpleWebView.class)
                .putExtra("URL", own).putExtra("doctorID", "D1001"));
        WebView page = view(web, R.id.simple_webView);
        // Intercepting a link under the page's own address must reload it with a token header
        // carrying the doctorID extra; a link to another host loads with no extra headers at all.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, own + "?page=2");
        assertEquals("D1001", shadowOf(page).getLastAdditionalHttpHeaders().get("token"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://elsewhere.example/");
        assertEquals("http://elsewhere.example/", shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(page).getLastAdditionalHttpHeaders());

        // A key other than back must not close the page.
        web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(web.isFinishing());
    }

    @Test
    public void versionCheckSaysCurrentWhenTheServerHasNoNewer() throws Exception {
        server.getState().getJSONObject("version").put("versionCode", 1);
        Activity settings = settings();
        // The latest dialog is captured before the click so the final check can tell whether the
        // click opened an update prompt.
        final Object before = ShadowAlertDialog.getLatestAlertDialog();
        click(settings, R.id.setting_version);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "已是最新版本".equals(toast());
            }
        });
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backTwiceQuitsTheMainScreenOnceDoesNot() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        main.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        // After switching to the more tab a single back is again not enough, so the test expects
        // the tab switch to clear the earlier press.
        click(main, R.id.ihealth_tab_more);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
