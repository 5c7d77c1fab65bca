/*
 * Covers the "更多" tab: the displayed name, device binding through input dialogs, and the
 * version-update offer. Dialog flows go through answer. answer gathers every EditText in the
 * latest AlertDialog with a depth-first walk of its view tree, fills them in layout order and
 * presses the positive button through press. press idles the main looper after the click, so the
 * button's handler has already run when the test checks its effects. Replies from the server are
 * awaited with waitFor.
 */
package cn.privevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.privevex.controller.BindDevicesActivity_;
import cn.privevex.controller.IHealthActivity;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.PreferenceUtils;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MoreTabTest extends AppTestBase {

    /** Logs in and shows the more tab ("更多") of the main screen. */
    static Activity moreTab(String user, String password) throws Exception {
        Activity main = logIn(user, password);
        click(main, R.id.ihealth_tab_more);
        settle();
        return main;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the texts into the latest dialog's fields, in order, and presses its positive button. */
    static void answer(String... texts) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = new ArrayList<EditText>();
        collect(dialog.getWindow().getDecorView(), fields);
        // Texts map to fields by index: more texts than fields throws, and fewer texts leave the
        // later fields unchanged.
        for (int i = 0; i < texts.length; i++) {
            fields.get(i).setText(texts[i]);
        }
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<EditText> fields) {
        // Children are visited depth-first in index order, so fields are collected in the order
        // they appear in the dialog layout; an EditText's own children are not searched.
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    /** Presses a button of the action sheet that is showing. */
    static void sheet(int id) {
        // Looks the id up in the latest dialog of any kind, not only in AlertDialogs.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void showsTheUsernameWhenNoRealNameIsSet() throws Exception {
        // Blanking the seeded realName makes the tab fall back to the username.
        user("wangwu").put("realName", "");
        Activity main = moreTab("wangwu", "wangwu88");
        assertEquals("wangwu", text(main, R.id.tv_name));

        // a token kept from a log-in stopped before the profile came: no name, no crash
        PreferenceUtils.modifyStringValueInPreferences(main, "personalInfo", null);
        // A null personalInfo with a token still stored recreates a login that stopped before the
        // profile arrived; the restarted main screen and its settings page must then show empty
        // names.
        Activity again = start(IHealthActivity.class);
        click(again, R.id.ihealth_tab_more);
        settle();
        assertEquals("", text(again, R.id.tv_name));
        click(again, R.id.ihealth_setting_btn);
        assertEquals("", text(next(again), R.id.setting_account_username));
    }

    @Test
    public void bindsEachOfTheThreeDevices() throws Exception {
        Activity main = moreTab("zhangsan", "123456");
        click(main, R.id.tv_myequipment);
        final Activity devices = next(main);
        assertEquals("未绑定", text(devices, R.id.bind_wristband_tv));

        click(devices, R.id.bind_weight_layout);
        // An empty device id is refused with a toast.
        answer("");
        assertEquals("设备编号不能为空", toast());
        click(devices, R.id.bind_wristband_layout);
        // The wristband dialog has two fields, filled with the device id and then its version.
        answer("SW-100", "2");
        click(devices, R.id.bind_weight_layout);
        answer("WS-200");
        click(devices, R.id.bind_blood_pressure_layout);
        answer("BP-300");
        // Binding replies arrive asynchronously, so all three labels are polled together.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(devices, R.id.bind_blood_pressure_tv).equals("BP-300")
                        && text(devices, R.id.bind_weight_tv).equals("WS-200")
                        && text(devices, R.id.bind_wristband_tv).equals("SW-100");
            }
        });
        // The server's user record keeps the wristband as top-level fields and the scale and
        // blood-pressure meter under "devices".
        JSONObject me = user("zhangsan");
        assertEquals("SW-100", me.getString("wristbandId"));
        assertEquals("2", me.getString("wristbandVersion"));
        assertEquals("WS-200", me.getJSONObject("devices").getString("WeighingScale"));
        assertEquals("BP-300", me.getJSONObject("devices").getString("BloodPressureMeter"));

        // After a logout and a new login, a freshly started bind screen must still show all three
        // ids.
        ActivityUtil.logout(devices);
        logIn("zhangsan", "123456");
        Activity again = start(BindDevicesActivity_.class);
        assertEquals("SW-100 WS-200 BP-300", text(again, R.id.bind_wristband_tv) + " "
                + text(again, R.id.bind_weight_tv) + " " + text(again, R.id.bind_blood_pressure_tv));
    }

    @Test
    public void versionCheckOffersTheNewerVersion() throws Exception {
        Activity main = moreTab("zhangsan", "123456");
        click(main, R.id.tv_version);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The offer dialog appears only after the version request returns, so its title is
                // polled.
                return "发现新版本 1.1.0".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
            }
        });
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1. 新增健康树\n2. 修复已知问题", shadowOf(offer).getMessage().toString());
        press(offer, DialogInterface.BUTTON_POSITIVE);
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // Accepting the offer starts an ACTION_VIEW intent for the APK on the local test server.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/download/privevex-1.1.0.apk",
                download.getDataString());
    }
}
