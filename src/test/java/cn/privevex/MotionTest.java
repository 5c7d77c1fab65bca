/*
 * Follows one walk from the start of a recording to the leaderboard: choosing the sport, the
 * countdown screen, the location updates, the stored row, the upload and the new rank. The
 * countdown is a separate activity started for a result. The test starts it from the captured
 * intent, waits for it to finish and hands its result code back to the motion screen itself.
 * Locations are injected through Robolectric's LocationManager shadow, with the main looper idled
 * in between so that the recording clock reaches ten minutes. The static row and text helpers are
 * also used by the other motion tests.
 */
package cn.privevex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.privevex.controller.MotionActivity_;
import cn.privevex.controller.MotionRankActivity_;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MotionTest extends AppTestBase {

    @Test
    public void walkIsRecordedStoredUploadedAndRanked() throws Exception {
        // Granted first so that a recording can use GPS.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = logIn("zhangsan", "123456");
        click(main, R.id.l_sport);
        final Activity motion = next(main);
        assertEquals(MotionActivity_.class, motion.getClass());

        click(motion, R.id.motion_start_btn);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 步行
        IntentForResult asked = shadowOf(motion).getNextStartedActivityForResult();
        final Activity countdown = start(asked.intent);
        waitFor(() -> countdown.isFinishing());
        shadowOf(motion).receiveResult(asked.intent, shadowOf(countdown).getResultCode(), null);

        LocationManager gps = (LocationManager) motion.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).simulateLocation(fix(39.900));
        // Advancing the looper clock by ten minutes between the two locations makes the recorded
        // time 10:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // 0.009 degrees of latitude is about 0.009 × 111 km, or 1.0 km, shown as "1.00公里".
        shadowOf(gps).simulateLocation(fix(39.909)); // about 1 km north
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.00公里", text(motion, R.id.motion_record_distance));
        assertEquals("10:00", text(motion, R.id.motion_record_time));

        click(motion, R.id.motion_stop_btn);
        final View row = row(view(motion, R.id.motion_list), 0);
        assertEquals("1.0", text(row, R.id.motion_distance_tv));
        assertEquals("10.0", text(row, R.id.motion_duration_tv));
        // The walk of 1.0 km in 10.0 minutes is expected to give 60.0 calories.
        assertEquals("60.0", text(row, R.id.motion_calories_tv));
        assertEquals("！未上传", text(row, R.id.motion_isupload_tv));

        int before = server.getState().getJSONArray("motions").size();
        row.findViewById(R.id.motion_upload_iv).performClick();
        waitFor(() -> text(row(view(motion, R.id.motion_list), 0), R.id.motion_isupload_tv).isEmpty());
        JSONObject sent = server.getState().getJSONArray("motions").getJSONObject(before);
        assertEquals(1L, sent.getLongValue("userId"));
        assertEquals("Walk", sent.getString("sportsType"));
        assertEquals("手机", sent.getString("source"));
        assertEquals(1.0, sent.getDoubleValue("distance"), 0.001);

        click(motion, R.id.motion_rank_btn);
        final Activity rank = next(motion);
        assertEquals(MotionRankActivity_.class, rank.getClass());
        // The board loads asynchronously; waiting for 张三's rank of 3 means the list is filled
        // before row 2 is read.
        waitFor(() -> "3".equals(text(rank, R.id.motion_rank_me_rank)));
        View mine = row(view(rank, R.id.list_rank), 2);
        assertEquals("张三", text(mine, R.id.tv_user_name));
        assertEquals("4.2", text(mine, R.id.tv_feature_value)); // 3.2 km of the seed + the 1 km walk
    }

    private static Location fix(double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(116.4);
        // Stamped from the current clocks, which idleFor advances, so the second location is ten
        // minutes newer than the first.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** The row that a list's adapter binds for the item at this position (headers skipped). */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row from the item's current data.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
