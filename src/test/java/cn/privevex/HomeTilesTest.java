/*
 * Robolectric tests cover the home page's tiles and strips: the e-health card with its QR code,
 * visit records and their reports, check-ups, the health tree, the news, doctor and class pages,
 * and the refusals a user without an id number gets. Each test logs in, opens screens with click
 * or tap and takes each opened screen with next. It then asserts either that screen's rows or,
 * through webPage, the URL its web view loads, built on the API base from the privevex.api system
 * property. The card test decodes the shown QR image with ZXing, compares it to the barcode in the
 * server state, and then changes that barcode to check that a refresh and a fresh start fetch it
 * again.
 */
package cn.privevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.privevex.controller.DzjkEwmActivity_;
import cn.privevex.controller.HealthyRecordMxActivity_;
import cn.privevex.controller.SimpleWebView;
import cn.privevex.controller.WebViewForShowContent;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static cn.privevex.HomePageTest.rows;
import static cn.privevex.HomePageTest.text;
import static cn.privevex.HomePageTest.waitRows;
import static cn.privevex.HomePageTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tiles and strips of the home page and the screens they open. */
public class HomeTilesTest extends AppTestBase {

    private static final String ID_NO = "110101199003078515";

    /** Taps a row of a list as a finger would. */
    static void tap(AdapterView<?> list, int position) {
        // The view passed is the on-screen child for that position, found by subtracting the first
        // visible position. The row must be laid out, or getChildAt gives null.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
    }

    /** Follows the screen to the web page it opens, checks the page's type and returns the URL it loads. */
    static String webPage(Activity from, Class<?> type) throws Exception {
        Activity web = next(from);
        assertEquals(type, web.getClass());
        // Robolectric's shadow records the URL most recently passed to the web view's loadUrl.
        return shadowOf((WebView) web.findViewById(R.id.simple_webView)).getLastLoadedUrl();
    }

    private static String api() {
        // Expected URLs are this base string followed by a path.
        return System.getProperty("privevex.api");
    }

    /** Reads the QR code an image view shows. */
    private static String qr(ImageView view) throws Exception {
        // A BitmapDrawable is expected; anything else throws ClassCastException, which the wait at
        // the end of the card test catches.
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        // Copies every ARGB pixel, row by row with a stride equal to the width, into one array for
        // the luminance source.
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // HybridBinarizer turns luminance into black and white, and decode throws when it finds no
        // QR code.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    private static void waitNewImage(final ImageView view, final Drawable old) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Drawables are compared by identity, so a new drawable object counts even if it
                // shows the same picture.
                return view.getDrawable() != null && view.getDrawable() != old;
            }
        });
    }

    @Test
    public void eHealthCardIsClaimedAndShownAsQrCode() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        click(main, R.id.l_dzjkk);
        // ProgressDialog is a subclass of AlertDialog, so without the instanceof check a loading
        // dialog would satisfy the wait before the claim dialog appears.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && !(d instanceof ProgressDialog) && d.isShowing();
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("张三", ((TextView) dialog.findViewById(R.id.et_name)).getText().toString());
        assertEquals("男", ((TextView) dialog.findViewById(R.id.et_sex)).getText().toString());
        assertEquals("R0001", ((TextView) dialog.findViewById(R.id.et_resident_id)).getText().toString());
        assertEquals(ID_NO, ((TextView) dialog.findViewById(R.id.et_resident_num)).getText().toString());
        // After confirming, the server's resident record carries the barcode checked below.
        dialog.findViewById(R.id.bt_sure).performClick();

        Activity card = next(main);
        assertEquals(DzjkEwmActivity_.class, card.getClass());
        JSONObject resident = server.getState().getJSONArray("residents").getJSONObject(0);
        String barcode = resident.getString("barcode");
        // The barcode begins with JKK followed by the resident id shown in the dialog.
        assertTrue(barcode.startsWith("JKKR0001"));
        assertEquals("张三", text(card, R.id.tv_name));
        assertEquals(ID_NO, text(card, R.id.tv_num));
        ImageView code = view(card, R.id.iv_ewm);
        assertEquals(barcode, qr(code));

        // Refresh fetches the card's code again from the server.
        resident.put("barcode", "JKKR0001-RENEWED");
        // The old drawable is kept so the wait can tell when a new one replaces it.
        Drawable old = code.getDrawable();
        click(card, R.id.l_refresh);
        waitNewImage(code, old);
        assertEquals("JKKR0001-RENEWED", qr(code));

        // With the card claimed, the tile opens the card screen at once, which fetches the code.
        click(main, R.id.l_dzjkk);
        Activity again = next(main);
        assertEquals(DzjkEwmActivity_.class, again.getClass());
        // No barcode is passed in, so the screen must fetch it.
        assertNull(again.getIntent().getStringExtra("barcode"));
        final ImageView fetched = view(again, R.id.iv_ewm);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Until the fetched code is drawn, reading the placeholder throws, and the check
                // returns false to keep waiting.
                try {
                    return "JKKR0001-RENEWED".equals(qr(fetched));
                } catch (Exception placeholderStillShown) {
                    return false;
                }
            }
        });
    }

    @Test
    public void visitRecordsOpenTheirDetailsAndReport() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        click(main, R.id.l_jz);
        Activity visits = next(main);
        // The user's id number is handed to the visit list as an extra.
        assertEquals(ID_NO, visits.getIntent().getStringExtra("idNum"));
        waitRows(visits, R.id.listview_record, "区中医院");
        String shown = rows((AdapterView<?>) view(visits, R.id.listview_record));
        // Newest first.
        assertTrue(shown, shown.indexOf("市第一人民医院") < shown.indexOf("区中医院") && shown.contains("门诊记录"));

        // Row 1 opens the details of the first visit shown.
        tap((AdapterView<?>) view(visits, R.id.listview_record), 1);
        Activity details = next(visits);
        assertEquals(HealthyRecordMxActivity_.class, details.getClass());
        assertEquals("就诊明细", text(details, R.id.tv_title));
        waitRows(details, R.id.listview_record, "检验记录 | 血常规");
        assertTrue(rows((AdapterView<?>) view(details, R.id.listview_record)).contains("门急诊处方"));

        tap((AdapterView<?>) view(details, R.id.listview_record), 2);
        // Row 2 of the details opens its report in a web page whose URL carries that row's field
        // id and table name.
        assertEquals(api() + "jnyl/mysdapi/wsClient/openJzbg.htm?fieldId=F2&&tableEnName=t_test_rec",
                webPage(details, SimpleWebView.class));
    }

    @Test
    public void checkUpsOpenTheirReport() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        click(main, R.id.l_checkup);
        Activity checkUps = next(main);
        waitRows(checkUps, R.id.listview_check_up, "区中医院体检科");
        assertTrue(rows((AdapterView<?>) view(checkUps, R.id.listview_check_up)).contains("市第一人民医院体检中心"));
        tap((AdapterView<?>) view(checkUps, R.id.listview_check_up), 2);
        assertEquals(api() + "jktj/report/2.htm", webPage(checkUps, SimpleWebView.class));
    }

    @Test
    public void healthTreeListsAnIndicatorsValues() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        click(main, R.id.l_healthyTree);
        Activity tree = next(main);
        waitRows(tree, R.id.healthy_trees_list, "收缩压（3）");
        String shown = rows((AdapterView<?>) view(tree, R.id.healthy_trees_list));
        assertTrue(shown, shown.contains("空腹血糖（2）") && shown.contains("体重指数（1）"));

        // Tapping an indicator swaps the same list to that indicator's values and retitles the
        // screen.
        tap((AdapterView<?>) view(tree, R.id.healthy_trees_list), 1);
        waitText(tree, R.id.healthy_trees_title_tv, "空腹血糖");
        // This is an exact match: each value row is a date, four spaces, then the value and unit,
        // followed by " | ".
        assertEquals("2023-10-01    6.1 mmol/L | 2024-03-01    5.8 mmol/L | ",
                rows((AdapterView<?>) view(tree, R.id.healthy_trees_list)));

        // Back from the values returns to the indicators.
        tree.onBackPressed();
        // The screen consumes the back press and switches back to the indicators instead of
        // finishing.
        assertFalse(tree.isFinishing());
        assertEquals("我的健康树", text(tree, R.id.healthy_trees_title_tv));
        assertTrue(rows((AdapterView<?>) view(tree, R.id.healthy_trees_list)).contains("收缩压（3）"));
    }

    @Test
    public void newsDoctorRecordAndClassOpenTheirWebPages() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        waitRows(main, R.id.main_list, "高血压患者的饮食建议");
        waitRows(main, R.id.lv_doctor_online, "陈医生");
        waitRows(main, R.id.health_record_list, "区中医院");

        // Row 0 of the news list is the page's header.
        tap((AdapterView<?>) view(main, R.id.main_list), 2);
        Activity news = next(main);
        assertEquals(WebViewForShowContent.class, news.getClass());
        // With the header at row 0, row 2 is the second news item, whose id 2 the URL carries.
        assertEquals(api() + "jnyl/wvPersonal/newsRecord1.htm?id=2",
                shadowOf((WebView) news.findViewById(R.id.simple_webView)).getLastLoadedUrl());
        // The title bar shows the news headline.
        assertEquals("高血压患者的饮食建议", text(news, R.id.simple_webview_title_tv));

        tap((AdapterView<?>) view(main, R.id.lv_doctor_online), 1);
        // The doctor page gets the doctor's id and the user's id number as query parameters.
        assertEquals(api() + "jnyl/mysdapi/mLyb/mGetLyView.htm?doctorID=D1002&idNum=" + ID_NO,
                webPage(main, SimpleWebView.class));

        tap((AdapterView<?>) view(main, R.id.health_record_list), 1);
        // The visit-record strip opens the record page by the record's id.
        assertEquals(api() + "mobileapi/personArchives/hospitalRecord.do?id=2", webPage(main, SimpleWebView.class));

        click(main, R.id.l_change);
        assertEquals("https://wx-portal.example/jnyl/rcwechat/jkkt.html?ysid=2016913", webPage(main, SimpleWebView.class));
    }

    @Test
    public void withoutIdNumberTreeCardAndServicePacksAreRefused() throws Exception {
        Activity main = logIn("lisi", "654321");
        // Pending login work is let finish so the id-number checks see the loaded user data.
        settle();
        click(main, R.id.l_healthyTree);
        assertEquals("请先到个人设置里面绑定身份证号码!", toast());
        click(main, R.id.l_dzjkk);
        assertEquals("请绑定身份证号码", toast());
        // Neither refused tile opened a screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        click(main, R.id.l_family_love);
        Activity manage = next(main);
        settle();
        click(manage, R.id.health_manage_service_pack);
        assertEquals("请先到个人设置里面绑定身份证号码!", toast());
        // The health-management screen refuses the service packs the same way, opening nothing.
        assertNull(shadowOf(manage).getNextStartedActivity());
    }
}
