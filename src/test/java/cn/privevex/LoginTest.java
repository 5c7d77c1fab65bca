/*
 * Drives the login screen, the logout dialog and the expired-session path against the test server.
 * The server's "tokens" object holds every session it has issued. Each test checks what the user
 * sees, such as toasts and the next activity. It also checks the token kept in preferences, which
 * must match a server token after a login and be empty after a logout or a refusal.
 */
package cn.privevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.privevex.controller.IHealthActivity;
import cn.privevex.controller.LoginActivity_;
import cn.privevex.stubs.AppHost;
import cn.privevex.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

    /**
     * True once the server has issued any session token, which proves that a request reached it.
     */
    private boolean serverSawLogin() {
        return !server.getState().getJSONObject("tokens").isEmpty();
    }

    @Test
    public void logInPromptsForEmptyFieldsShowsServerRefusalAndOpensMainScreen() throws Exception {
        final Activity login = next(AppHost.launch());
        click(login, R.id.login_btn);
        assertEquals("用户名不能为空", toast());
        type(login, R.id.login_username, "zhangsan");
        click(login, R.id.login_btn);
        assertEquals("密码不能为空", toast());
        // settle() runs first so that a login request wrongly sent by the two clicks above has
        // time to reach the server before the check.
        settle();
        assertTrue(!serverSawLogin());

        type(login, R.id.login_password, "654321");
        click(login, R.id.login_btn);
        // The refusal arrives asynchronously, so the toast is polled rather than read once.
        waitFor(() -> "密码错误".equals(toast()));
        // A refused login must leave the saved token empty.
        assertEquals("", PreferenceUtils.getPreferToken(login));

        type(login, R.id.login_password, "123456");
        click(login, R.id.login_btn);
        Activity main = next(login);
        assertTrue(main instanceof IHealthActivity);
        // The token saved on the device must be one the server actually issued.
        assertTrue(server.getState().getJSONObject("tokens").containsKey(PreferenceUtils.getPreferToken(main)));
    }

    @Test
    public void logOutFromMoreTabAsksThenForgetsTokenAndOpensLogIn() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        settle();
        click(main, R.id.ihealth_tab_more);
        settle();
        click(main, R.id.exit_layout);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels: main stays open and keeps its token.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(!main.isFinishing());
        assertTrue(!PreferenceUtils.getPreferToken(main).isEmpty());

        click(main, R.id.exit_layout);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity login = next(main);
        assertEquals(LoginActivity_.class, login.getClass());
        assertTrue(main.isFinishing());
        assertEquals("", PreferenceUtils.getPreferToken(login));
    }

    @Test
    public void tokenTheServerNoLongerKnowsLeadsBackToLogIn() throws Exception {
        Activity main = MoreTabTest.moreTab("zhangsan", "123456");
        settle();
        // With every server token dropped, the version check's request is refused as an expired
        // session, which must send the app back to login and clear the stored token.
        server.getState().getJSONObject("tokens").clear();
        click(main, R.id.tv_version);
        Activity login = next(main);
        assertEquals(LoginActivity_.class, login.getClass());
        assertTrue(main.isFinishing());
        assertEquals("", PreferenceUtils.getPreferToken(login));
    }
}
