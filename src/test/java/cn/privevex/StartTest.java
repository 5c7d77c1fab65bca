/*
 * Checks the launcher's routing: with no stored token it leads to the log-in screen, and once
 * logIn has run the same launch leads to the main screen showing its home title.
 */
package cn.privevex;

import android.app.Activity;

import cn.privevex.controller.IHealthActivity;
import cn.privevex.controller.LoginActivity_;
import cn.privevex.stubs.AppHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensLogInWithoutTokenAndMainScreenWithOne() throws Exception {
        Activity first = next(AppHost.launch());
        assertEquals(LoginActivity_.class, first.getClass());

        Activity main = logIn("zhangsan", "123456");
        assertTrue(main instanceof IHealthActivity);

        // This second launch relies on the token that logIn left behind.
        Activity again = next(AppHost.launch());
        assertTrue(again instanceof IHealthActivity);
        assertEquals("首页", ((android.widget.TextView) again.findViewById(R.id.ihealth_title_tv)).getText().toString());
    }
}
