/*
 * Robolectric tests cover the home page: today's calories, distance, rank and progress bar; the
 * visit-record, online-doctor and news lists; pull-to-refresh; and what an expired login or a user
 * without an id number sees. rows, text, waitText, waitRows and pull are static so that the other
 * test classes reuse them. rows flattens a list into one string that assertions search with
 * contains. Tests change the test server's JSON state between steps and pull the page to make it
 * fetch again.
 */
package cn.privevex;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.privevex.controller.LoginActivity_;
import cn.privevex.util.PreferenceUtils;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home page of the main screen: today's motion and rank, the record and doctor strips, the news. */
public class HomePageTest extends AppTestBase {

    /** The texts a list shows, row by row (its header and footer rows included). */
    static String rows(AdapterView<?> list) {
        // Each row is built by the adapter with no view to recycle, so rows off screen are read
        // too. The result is every text followed by " | ", the trailing one included.
        StringBuilder text = new StringBuilder();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, list), text);
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // A hidden or gone view is skipped together with everything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // TextView subclasses such as buttons count too, and an empty text still adds its
            // separator.
            text.append(((TextView) view).getText()).append(" | ");
        } else if (view instanceof ViewGroup) {
            // Children are visited depth first in layout order, which fixes the order in which
            // texts appear.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the view shows the text. */
    static void waitText(final Activity activity, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The view is read again on each check, so the wait sees text set after it began.
                return text.equals(text(activity, id));
            }
        });
    }

    /** Waits until the list shows the text. */
    static void waitRows(final Activity activity, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows((AdapterView<?>) activity.findViewById(id)).contains(text);
            }
        });
    }

    /** A finger pulling the view down slowly from its top and letting go. */
    static void pull(View view) {
        // Each event's time is t plus y, so consecutive events are 4 ms apart.
        long t = SystemClock.uptimeMillis();
        // y runs from 10 to 810 in 200 steps of 4, giving 201 events: a DOWN at 10, MOVEs in
        // between, and an UP at 810, an 800 px drag.
        for (int y = 10; y <= 810; y += 4) {
            int action = y == 10 ? MotionEvent.ACTION_DOWN : y == 810 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share down time t and x 50, as one finger would.
            MotionEvent e = MotionEvent.obtain(t, t + y, action, 50, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void homeShowsTodaysMotionRecordsDoctorsAndNews() throws Exception {
        Activity main = logIn("zhangsan", "123456");

        // zhangsan walked 3.2 km (160 cal) today; lisi rode 12 km and wangwu ran 8 km, so he is third.
        waitText(main, R.id.tv_calorie, "消耗 160 cal");
        assertEquals("今日总里程 3.2 km", text(main, R.id.tv_distance));
        assertEquals("3名", text(main, R.id.tv_publicrank));
        // The bar shows the calories burnt, 160.
        assertEquals(160, ((ProgressBar) main.findViewById(R.id.progressBar)).getProgress());
        String records = rows((AdapterView<?>) main.findViewById(R.id.health_record_list));
        assertTrue(records, records.contains("市第一人民医院 2024-03-01") && records.contains("区中医院 2023-10-01"));

        waitRows(main, R.id.lv_doctor_online, "陈医生");
        assertTrue(rows((AdapterView<?>) main.findViewById(R.id.lv_doctor_online)).contains("刘医生 | 全科"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.l_doctor_online).getVisibility());

        waitRows(main, R.id.main_list, "科学运动，量力而行");
        String news = rows((AdapterView<?>) main.findViewById(R.id.main_list));
        assertTrue(news, news.contains("春季养生：早睡早起身体好 | 春季气候多变，注意保暖，规律作息。"));
        // One header row plus four news rows.
        assertEquals(1 + 4, ((AdapterView<?>) main.findViewById(R.id.main_list)).getAdapter().getCount());
    }

    @Test
    public void pullToRefreshReloadsMotionAndRecords() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        waitText(main, R.id.tv_calorie, "消耗 160 cal");
        waitRows(main, R.id.main_list, "科学运动");

        // A run of 20 km today, reported past the 300 cal the bar holds, and one record fewer.
        JSONObject run = new JSONObject();
        run.put("userId", 1);
        run.put("source", "手机");
        run.put("sportsType", "Run");
        run.put("distance", 20.0);
        run.put("duration", 100);
        run.put("calories", 300);
        run.put("startTime", System.currentTimeMillis());
        // Its start time is now, so the run counts as today's motion.
        server.getState().getJSONArray("motions").add(run);
        server.getState().getJSONArray("hospitalRecords").remove(1);

        pull(main.findViewById(R.id.main_home_sv));
        // The earlier 160 plus 300 gives 460 calories, and 3.2 plus 20 gives 23.2 km, enough to
        // beat the other users for rank 1.
        waitText(main, R.id.tv_calorie, "消耗 460 cal");
        assertEquals("今日总里程 23.2 km", text(main, R.id.tv_distance));
        assertEquals("1名", text(main, R.id.tv_publicrank));
        assertEquals(300, ((ProgressBar) main.findViewById(R.id.progressBar)).getProgress());
        String records = rows((AdapterView<?>) main.findViewById(R.id.health_record_list));
        assertTrue(records.contains("市第一人民医院") && !records.contains("区中医院"));
        // The news are not asked for again, so they are neither lost nor doubled.
        assertEquals(1 + 4, ((AdapterView<?>) main.findViewById(R.id.main_list)).getAdapter().getCount());
    }

    @Test
    public void refreshWithALapsedLogInReturnsToTheLogInScreen() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        waitText(main, R.id.tv_calorie, "消耗 160 cal");
        // Clearing the server's token table invalidates the stored token on the next request.
        server.getState().getJSONObject("tokens").clear();
        pull(main.findViewById(R.id.main_home_sv));
        assertEquals(LoginActivity_.class, next(main).getClass());
        // The login is forgotten locally as well.
        assertEquals("", PreferenceUtils.getPreferToken(main));
    }

    @Test
    public void withoutIdNumberOrMotionHomeHasNoDoctorsNewsNorRank() throws Exception {
        // The fourth motion is removed before login so this user has none today, as the 0.0 km and
        // missing rank below expect.
        server.getState().getJSONArray("motions").remove(3);
        Activity main = logIn("lisi", "654321");
        assertEquals("未绑定身份证号,无法使用家庭医生服务功能。", toast());
        waitText(main, R.id.tv_distance, "今日总里程 0.0 km");
        assertEquals("暂无排名", text(main, R.id.tv_publicrank));
        // Pending work is waited out so the hidden doctor strip is checked after any load would
        // have run.
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.l_doctor_online).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lv_doctor_online).getVisibility());
        // Only the header row remains, since no news are shown.
        assertEquals(1, ((AdapterView<?>) main.findViewById(R.id.main_list)).getAdapter().getCount());
    }
}
