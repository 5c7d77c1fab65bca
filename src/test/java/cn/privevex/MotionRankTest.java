/*
 * Checks the motion leaderboard: how the period popup and the source buttons filter it, its empty
 * and retry state, and its paging. Boards are compared as one string that board builds from each
 * row's name and distance, joined with ", ", so an empty board is "". expect polls until that
 * string matches. If waitFor gives up with an AssertionError, expect repeats the comparison with
 * assertEquals so the failure shows the expected and actual text. The server's "users" and
 * "motions" arrays feed the board, so tests add entries to them before or between requests.
 */
package cn.privevex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.privevex.controller.MotionRankActivity_;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static cn.privevex.MotionTest.row;
import static cn.privevex.MotionTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MotionRankTest extends AppTestBase {

    @Test
    public void periodsAndSourcesChangeTheBoard() throws Exception {
        logIn("zhangsan", "123456");
        Activity rank = start(MotionRankActivity_.class);
        // On the seeded data with the default period and source, 张三 ranks third.
        expect(rank, "李四 12.0, 王五 8.0, 张三 3.2");
        assertEquals("3", text(rank, R.id.motion_rank_me_rank));

        // Entry 3 of the popup is the all-time period, under which 张三's total puts him first.
        period(rank, R.id.motion_rank_title_tv, 3); // 全部
        expect(rank, "张三 14.7, 李四 14.1, 王五 12.0");
        assertEquals("总排行榜", text(rank, R.id.motion_rank_title_tv));
        assertEquals("1", text(rank, R.id.motion_rank_me_rank));

        click(rank, R.id.motion_rank_enterprise); // 手环
        expect(rank, "张三 6.5, 王五 4.0");

        period(rank, R.id.motion_rank_title_tv, 0); // 昨天: no wristband data
        expect(rank, "");
        assertEquals("当前数据为空，点击重试...", text(rank, R.id.motion_rank_tip_tv));
        assertEquals(View.GONE, view(rank, R.id.motion_rank_me).getVisibility());
        JSONObject late = new JSONObject();
        late.put("userId", 2);
        late.put("source", "手环");
        late.put("sportsType", "Wrist");
        late.put("distance", 1.5);
        // Borrows the second seeded motion's start time; the expectation below relies on that time
        // falling within the period named 昨天.
        late.put("startTime", server.getState().getJSONArray("motions").getJSONObject(1).getLongValue("startTime"));
        server.getState().getJSONArray("motions").add(late);
        // Tapping the tip requests the board again, so the motion added after the first empty
        // answer now shows and the tip layout hides.
        click(rank, R.id.motion_rank_tip_tv); // 点击重试
        expect(rank, "李四 1.5");
        assertEquals(View.GONE, view(rank, R.id.motion_rank_tip_layout).getVisibility());

        click(rank, R.id.motion_rank_circle); // 手机
        expect(rank, "张三 5.0, 李四 2.1");
        assertEquals(View.VISIBLE, view(rank, R.id.motion_rank_me).getVisibility());
    }

    @Test
    public void loadMoreAppendsTheNextPageAndStopsAtTheEnd() throws Exception {
        JSONArray users = server.getState().getJSONArray("users");
        JSONArray motions = server.getState().getJSONArray("motions");
        // All twenty runners share the first seeded motion's start time and cover 21 to 40 km,
        // more than any seeded user's 12.0, so they rank above the seeded users on the default
        // board.
        long today = motions.getJSONObject(0).getLongValue("startTime");
        for (int i = 1; i <= 20; i++) {
            JSONObject user = new JSONObject();
            user.put("id", 100 + i);
            user.put("username", "runner" + i);
            users.add(user);
            JSONObject motion = new JSONObject();
            motion.put("userId", 100 + i);
            motion.put("source", "手机");
            motion.put("sportsType", "Walk");
            motion.put("distance", 20 + i);
            motion.put("duration", 1000);
            motion.put("startTime", today);
            motions.add(motion);
        }
        logIn("zhangsan", "123456");
        Activity rank = start(MotionRankActivity_.class);
        final ListView list = view(rank, R.id.list_rank);
        waitFor(() -> count(list) == 15);
        View more = ((ViewGroup) footer(list)).getChildAt(0);
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick(); // 加载更多
        // The 20 runners plus the 3 seeded users make 23 rows: a first page of 15 and a second of
        // 8, and the short second page hides the footer.
        waitFor(() -> count(list) == 23);
        for (int i = 0; i < 23; i++) {
            // Ranks continue across pages from 1 to 23, with 张三's 3.2 km last.
            assertEquals(String.valueOf(i + 1), text(row(list, i), R.id.tv_rank));
        }
        assertEquals("张三", text(row(list, 22), R.id.tv_user_name));
        assertEquals(View.GONE, ((ViewGroup) footer(list)).getChildAt(0).getVisibility());
    }

    private static View footer(ListView list) {
        // The footer is the adapter's last position, and its first child is the load-more view.
        return list.getAdapter().getView(list.getCount() - 1, null, list);
    }

    static int count(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Picks an entry of the title's period popup. */
    static void period(Activity rank, int title, int entry) {
        click(rank, title);
        // The popup's content view holds one child per period entry, in display order.
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.getChildAt(entry).performClick();
    }

    /** Waits until the board lists "name distance" rows as given. */
    static void expect(Activity rank, String rows) throws Exception {
        final ListView list = view(rank, R.id.list_rank);
        try {
            waitFor(() -> rows.equals(board(list)));
        } catch (AssertionError e) {
            assertEquals(rows, board(list));
        }
    }

    private static String board(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count(list); i++) {
            View row = row(list, i);
            text.append(i == 0 ? "" : ", ").append(text(row, R.id.tv_user_name)).append(' ')
                    .append(text(row, R.id.tv_feature_value));
        }
        return text.toString();
    }
}
