/*
 * Robolectric tests walk through password recovery: the forgot-password screen requests a code for
 * a username and checks the typed code, the reset screen sends the new password, and the login
 * screen follows. The first test follows the whole path, reading the code the server stored on the
 * user record so it can type both a wrong code and the right one. The other two tests feed each
 * screen invalid input and assert the toast each rule raises. They then check that the server
 * state is unchanged and that no further screen was opened.
 */
package cn.privevex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import cn.privevex.controller.ForgetPWDActivity_;
import cn.privevex.controller.IHealthActivity;
import cn.privevex.controller.LoginActivity_;
import cn.privevex.controller.ResetPWDActivity_;
import cn.privevex.stubs.AppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ForgetPasswordTest extends AppTestBase {

    /** The "下一步" button, which has no id. */
    private static View nextButton(Activity forget) {
        // With FIND_VIEWS_WITH_TEXT, findViewsWithText collects every view whose text contains the
        // string, ignoring case. The first one in traversal order is taken, and an empty result
        // makes get(0) throw IndexOutOfBoundsException.
        ArrayList<View> found = new ArrayList<View>();
        forget.getWindow().getDecorView().findViewsWithText(found, "下一步", View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void codeFromServerLeadsToNewPasswordThatLogsIn() throws Exception {
        Activity login = next(AppHost.launch());
        click(login, R.id.login_forget_pwd);
        final Activity forget = next(login);
        assertEquals(ForgetPWDActivity_.class, forget.getClass());

        type(forget, R.id.forget_username, "zhangsan");
        final Button codeButton = view(forget, R.id.forget_check_code_btn);
        codeButton.performClick();
        // After a successful send the button shows a countdown whose text contains "s后", and the
        // button is disabled while it runs.
        waitFor(() -> codeButton.getText().toString().contains("s后"));
        assertFalse(codeButton.isEnabled());
        // The code is read back from the user's record in the test server's state, so the test
        // never has to guess it.
        String code = user("zhangsan").getString("authCode");

        // This picks a code sure to differ from the real one: if the server sent 000000, the test
        // types 111111, otherwise 000000.
        type(forget, R.id.forget_check_code, code.equals("000000") ? "111111" : "000000");
        nextButton(forget).performClick();
        assertEquals("验证码不正确", toast());
        type(forget, R.id.forget_check_code, code);
        nextButton(forget).performClick();
        Activity reset = next(forget);
        assertEquals(ResetPWDActivity_.class, reset.getClass());

        type(reset, R.id.reset_pwd_new, "newpass1");
        type(reset, R.id.reset_pwd_confirm, "newpass1");
        click(reset, R.id.reset_pwd_btn);
        Activity again = next(reset);
        assertEquals(LoginActivity_.class, again.getClass());
        // The server already holds the new password before the user logs in with it.
        assertEquals("newpass1", user("zhangsan").getString("password"));

        type(again, R.id.login_username, "zhangsan");
        // The old password must now be refused before the new one is tried.
        type(again, R.id.login_password, "123456");
        click(again, R.id.login_btn);
        waitFor(() -> "密码错误".equals(toast()));
        type(again, R.id.login_password, "newpass1");
        click(again, R.id.login_btn);
        assertTrue(next(again) instanceof IHealthActivity);
    }

    @Test
    public void forgetScreenChecksUsernameAndCodeBeforeGoingOn() throws Exception {
        // The username rules are checked in order: empty, then a length outside 5 to 20 (three
        // letters here), then whether the server knows the name.
        Activity forget = start(ForgetPWDActivity_.class);
        click(forget, R.id.forget_check_code_btn);
        assertEquals("用户名不能为空", toast());
        type(forget, R.id.forget_username, "abc");
        click(forget, R.id.forget_check_code_btn);
        assertEquals("用户名长度应为 5~20 位", toast());
        type(forget, R.id.forget_username, "nobody");
        click(forget, R.id.forget_check_code_btn);
        waitFor(() -> "用户不存在".equals(toast()));
        // A refused request starts no countdown, so the button stays enabled for another try.
        assertTrue(view(forget, R.id.forget_check_code_btn).isEnabled());

        type(forget, R.id.forget_username, "");
        nextButton(forget).performClick();
        assertEquals("用户名不能为空", toast());
        type(forget, R.id.forget_username, "zhang san");
        nextButton(forget).performClick();
        // A name with a space passes the length rule but is refused as containing an illegal
        // character.
        assertEquals("用户名不能为非法字符", toast());
        type(forget, R.id.forget_username, "zhangsan");
        nextButton(forget).performClick();
        assertEquals("验证码不能为空", toast());
        // no code was sent, so any code is wrong
        type(forget, R.id.forget_check_code, "123456");
        nextButton(forget).performClick();
        assertEquals("验证码不正确", toast());
        // settle lets pending work finish first, so the null from follow shows that none of the
        // failed attempts opened a later screen.
        settle();
        assertNull(AppHost.follow(forget));
    }

    @Test
    public void resetScreenChecksPasswordsBeforeAsking() throws Exception {
        // The reset screen is started directly, with the username extra it would otherwise get
        // from the forgot-password screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPWDActivity_.class).putExtra("username", "zhangsan");
        Activity reset = start(intent);
        // Each row holds the new password, the confirmation and the expected toast. The
        // five-character and 21-character passwords fall just outside the 6 to 20 range.
        String[][] cases = {
                {"", "", "新密码不能为空"},
                {"12345", "12345", "密码长度应为 6~20 位"},
                {"123456789012345678901", "123456789012345678901", "密码长度应为 6~20 位"},
                {"abcdef", "", "请再次输入新密码"},
                {"abcdef", "abcdeg", "两次输入的密码不一致"}};
        for (String[] c : cases) {
            type(reset, R.id.reset_pwd_new, c[0]);
            type(reset, R.id.reset_pwd_confirm, c[1]);
            click(reset, R.id.reset_pwd_btn);
            // The assertion message names the failing row by its two inputs, e.g. "12345/12345".
            assertEquals(c[0] + "/" + c[1], c[2], toast());
        }
        settle();
        // None of the refused attempts changed the password on the server.
        assertEquals("123456", user("zhangsan").getString("password"));
        assertNull(AppHost.follow(reset));

        // the server refuses a reset without a code it sent
        type(reset, R.id.reset_pwd_new, "abcdef");
        type(reset, R.id.reset_pwd_confirm, "abcdef");
        click(reset, R.id.reset_pwd_btn);
        waitFor(() -> "请先获取验证码".equals(toast()));
        // nor with a code other than the one it sent
        user("zhangsan").put("authCode", "135790");
        click(reset, R.id.reset_pwd_btn);
        waitFor(() -> "验证码不正确".equals(toast()));
        assertEquals("123456", user("zhangsan").getString("password"));
    }
}
