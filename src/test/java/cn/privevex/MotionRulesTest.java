/*
 * Stores motions directly through GPSMainDAO to check rules of the motion list and the
 * leaderboard. The rules are the over-speed flag per sports type, which pending motions an upload
 * sends, what an expired session does to an upload, and how the user's own board row is
 * highlighted. store gives each new motion a start time one minute later per motion already
 * stored. The list shows the newest first, so the last stored motion is row 0. Uploads are checked
 * against both the server's "motions" array and the DAO's not-uploaded queries.
 */
package cn.privevex;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.privevex.controller.LoginActivity_;
import cn.privevex.controller.MotionActivity_;
import cn.privevex.controller.MotionRankActivity_;
import cn.privevex.dao.GPSMainDAO;
import cn.privevex.gps.SportsType;
import cn.privevex.model.Motion;

import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static cn.privevex.MotionRankTest.expect;
import static cn.privevex.MotionRankTest.period;
import static cn.privevex.MotionTest.row;
import static cn.privevex.MotionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class MotionRulesTest extends AppTestBase {

    /**
     * Built on the same application context that the started activities use.
     */
    private final GPSMainDAO dao = new GPSMainDAO(RuntimeEnvironment.getApplication());

    @Test
    public void overSpeedFlagFollowsEachSportsLimit() throws Exception {
        // km in 10 minutes; limits per minute: walk 8/60, run 15/60, ride 45/60, none for the wristband
        store(SportsType.Walk, 2, 0);   // 12 km/h
        store(SportsType.Run, 2, 0);    // 12 km/h
        store(SportsType.Run, 2.5f, 0); // 15 km/h
        store(SportsType.Ride, 7, 0);   // 42 km/h
        store(SportsType.Ride, 7.5f, 0); // 45 km/h
        store(SportsType.Wrist, 20, 0);
        // Rows appear newest first, so the flags below run from the wristband back to the walk.
        // Each distance covers ten minutes, so the speed in km/h is the distance in km times 6.
        ListView list = view(start(MotionActivity_.class), R.id.motion_list);
        // The wristband is never flagged. The rides at 45 km/h and the runs at 15 km/h are
        // flagged, so reaching the limit counts as over. The ride at 42 and the run at 12 km/h are
        // not flagged, and the walk's 12 km/h exceeds its limit of 8.
        boolean[] flagged = {false, true, false, true, false, true}; // newest first
        for (int i = 0; i < flagged.length; i++) {
            int shown = row(list, i).findViewById(R.id.motion_item_overspeed).getVisibility();
            assertEquals("row " + i, flagged[i] ? View.VISIBLE : View.GONE, shown);
        }
    }

    @Test
    public void uploadSendsThePendingBatchOfTheRowsSource() throws Exception {
        store(SportsType.Walk, 1, 0);
        store(SportsType.Run, 2, 0);
        // Stored as already uploaded, so no batch may include it.
        store(SportsType.Ride, 3, 1);
        store(SportsType.Wrist, 4, 0);
        logIn("zhangsan", "123456");
        final Activity motion = start(MotionActivity_.class);
        final JSONArray held = server.getState().getJSONArray("motions");
        final int seeded = held.size();

        // Newest first: row 0 is the wristband, row 1 the ride, row 2 the run and row 3 the walk.
        upload(motion, 0); // the wristband row
        waitFor(() -> pending(motion, 0).isEmpty());
        assertEquals(seeded + 1, held.size());
        assertEquals("手环 Wrist 4.0", sent(held, seeded));
        assertEquals(0, dao.getWristDataNotUpLoad().size());
        assertEquals(2, dao.getPhoneSportsDataNotUpLoad().size());
        assertEquals("！未上传", pending(motion, 3));

        // Uploading from one phone row sends every pending phone motion, so the run at row 2
        // clears as well.
        upload(motion, 3); // the walk row sends every pending phone motion, not the ride already sent
        waitFor(() -> pending(motion, 3).isEmpty());
        assertEquals(seeded + 3, held.size());
        String[] batch = {sent(held, seeded + 1), sent(held, seeded + 2)};
        // Sorted because the order in which the batch's two motions reach the server is not
        // asserted.
        Arrays.sort(batch);
        assertEquals("[手机 Run 2.0, 手机 Walk 1.0]", Arrays.toString(batch));
        assertEquals(0, dao.getPhoneSportsDataNotUpLoad().size());
        assertEquals("", pending(motion, 2));
    }

    @Test
    public void uploadWithAnExpiredSessionLogsOutAndKeepsTheMotionPending() throws Exception {
        store(SportsType.Run, 2, 0);
        logIn("zhangsan", "123456");
        Activity motion = start(MotionActivity_.class);
        int seeded = server.getState().getJSONArray("motions").size();
        // Once the server's tokens are cleared, the next upload is refused as an expired session.
        server.getState().getJSONObject("tokens").clear();

        upload(motion, 0);
        assertEquals(LoginActivity_.class, next(motion).getClass());
        assertEquals(seeded, server.getState().getJSONArray("motions").size());
        assertEquals(1, dao.getPhoneSportsDataNotUpLoad().size());
    }

    @Test
    public void ownRowIsHighlightedOnlyWhenRanked() throws Exception {
        logIn("lisi", "654321");
        Activity rank = start(MotionRankActivity_.class);
        ListView list = view(rank, R.id.list_rank);
        expect(rank, "李四 12.0, 王五 8.0, 张三 3.2");
        int nick = rank.getResources().getColor(R.color.rank_nick);
        View own = row(list, 0);
        assertEquals(nick, ((TextView) own.findViewById(R.id.tv_rank)).getCurrentTextColor());
        assertEquals(View.VISIBLE, own.findViewById(R.id.rank_item_me).getVisibility());
        // the own row's view recycled for another row loses the highlight
        View reused = list.getAdapter().getView(1 + list.getHeaderViewsCount(), own, list);
        assertEquals("王五", text(reused, R.id.tv_user_name));
        // Rebinding through the recycled view must reset the rank colour and hide the marker
        // rather than carry them over.
        assertNotEquals(nick, ((TextView) reused.findViewById(R.id.tv_rank)).getCurrentTextColor());
        assertEquals(View.GONE, reused.findViewById(R.id.rank_item_me).getVisibility());

        click(rank, R.id.motion_rank_enterprise); // 手环 today: nobody
        expect(rank, "");
        period(rank, R.id.motion_rank_title_tv, 3); // 全部
        expect(rank, "张三 6.5, 王五 4.0");
        // lisi has no wristband motions, so the all-time board lists only 张三 and 王五 and the
        // own-rank area shows the unranked tip.
        assertEquals("暂无排名", text(rank, R.id.motion_rank_me_tip));
        for (int i = 0; i < 2; i++) {
            assertEquals(View.GONE, row(list, i).findViewById(R.id.rank_item_me).getVisibility());
        }
    }

    private void store(SportsType type, float km, int upLoaded) {
        Motion motion = new Motion();
        motion.setSportsType(type);
        motion.setDistance(km);
        motion.setDuration("10");
        motion.setTime("2024-05-01 08:00");
        // One minute per motion already stored keeps start times distinct and rising with
        // insertion order; for example, the third motion stored gets the base plus 120000 ms.
        motion.setStartTime(1714521600000L + dao.getAllMotions().size() * 60000L);
        motion.setIsUpLoad(upLoaded);
        dao.insertMotion(motion);
    }

    private static void upload(Activity motion, int position) {
        row(view(motion, R.id.motion_list), position).findViewById(R.id.motion_upload_iv).performClick();
    }

    private static String pending(Activity motion, int position) {
        return text(row(view(motion, R.id.motion_list), position), R.id.motion_isupload_tv);
    }

    private static String sent(JSONArray held, int index) {
        // Formats a server record as "source sportsType distance", with the distance as a double,
        // for example "手机 Walk 1.0".
        return held.getJSONObject(index).getString("source") + " " + held.getJSONObject(index).getString("sportsType")
                + " " + held.getJSONObject(index).getDoubleValue("distance");
    }
}
