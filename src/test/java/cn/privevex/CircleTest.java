package cn.privevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.privevex.controller.CreateCircleActivity_;
import cn.privevex.controller.FamilyActivity_;
import cn.privevex.controller.FriendCircleDetaiActivity_;
import cn.privevex.controller.FriendCircleRankActivity_;
import cn.privevex.controller.HealthCircleActivity_;
import cn.privevex.controller.MotionActivity_;
import cn.privevex.controller.SearchCircleActivity_;
import cn.privevex.stubs.AppHost;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The health circles: list, search, create and edit, details, an own circle's ranking. */
public class CircleTest extends AppTestBase {

    @Test
    public void circleListShowsMineThenToJoinUnderHeadersThatCollapseAndExpand() throws Exception {
        // rowsOf waits until at least one row is laid out, so the names and headers read below
        // exist.
        final ListView list = rowsOf(circleList());
        assertEquals("晨跑俱乐部,健步走,骑行爱好者", names(list));
        // Each row is wrapped in a WrapperView that carries a header only on the first row of its
        // section: row 0 opens the joined section, row 1 has none, and row 2 opens the section to
        // join.
        final WrapperView first = (WrapperView) list.getChildAt(0);
        assertEquals("我的健康圈", text(first.getHeader().findViewById(R.id.group_name)));
        assertFalse(((WrapperView) list.getChildAt(1)).hasHeader());
        assertEquals("推荐的健康圈", text(((WrapperView) list.getChildAt(2)).getHeader().findViewById(R.id.group_name)));

        // Tapping the joined section's header hides only that section's items, rows 0 and 1; a
        // second tap shows them again, and the new visibility is waited for through the looper.
        first.getHeader().performClick();
        waitFor(itemsVisible(list, View.GONE, View.GONE, View.VISIBLE));
        first.getHeader().performClick();
        waitFor(itemsVisible(list, View.VISIBLE, View.VISIBLE, View.VISIBLE));
    }

    @Test
    public void searchAsksTheServerForTheFirstCharacterThenFiltersLocally() throws Exception {
        // A second circle starting with 健, created by user 2, makes the first-character search
        // return two rows.
        addCircle(4, "健康早餐", 2);
        Activity search = searchScreen();
        // Typing the first character sends a request, so the test waits for the rows to arrive
        // instead of settling.
        type(search, R.id.search_circle_view, "健");
        final ListView list = view(search, R.id.search_result_list);
        waitFor(rowCount(list, 2));
        assertEquals("健步走,健康早餐", names(list));

        ((EditText) view(search, R.id.search_circle_view)).append("康");
        // Adding 康 narrows the rows already held to 健康早餐 without waiting on a reply.
        settle();
        assertEquals("健康早餐", names(list));

        // Replacing the text with "j" starts a new first-character search; "jb" then keeps 健步走 and
        // drops 健康早餐.
        type(search, R.id.search_circle_view, "j");
        waitFor(rowCount(list, 2));
        ((EditText) view(search, R.id.search_circle_view)).append("b");
        settle();
        assertEquals("健步走", names(list));
    }

    @Test
    public void createACircleThenEditIt() throws Exception {
        Activity search = searchScreen();
        // The create screen is reached from the search screen's 创建圈子 button, found by its label.
        clickText(search, "创建圈子");
        Activity create = next(search);
        assertEquals(CreateCircleActivity_.class, create.getClass());
        // The spaces around the name are trimmed before it is sent; the stored name is checked
        // below as 太极拳.
        type(create, R.id.circle_name_view, " 太极拳 ");
        type(create, R.id.circle_description_view, "每天清晨公园打太极");
        type(create, R.id.circle_notice_view, "周日集合");
        // a cancelled photo leaves no avatar to upload
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(create, R.id.create_circle_layout);
        // The photo option in the action sheet starts a picker, and answering it with
        // RESULT_CANCELED returns without an image.
        MoreTabTest.sheet(R.id.actionsheet_avatar_photo);
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        clickText(create, "提交");
        waitFor(finished(create));
        assertEquals("创建成功", toast());
        // The new circle gets id 4 after the three seeded ones, with zhangsan (id 1) as creator
        // and sole member.
        JSONObject made = circle(4);
        assertEquals("太极拳", made.getString("name"));
        assertEquals("周日集合", made.getString("notice"));
        assertEquals(1L, made.getLongValue("creatorId"));
        assertEquals("[1]", made.getJSONArray("members").toString());
        // Robolectric does not hand results back on its own, so the create screen's result is
        // passed to the search screen, which is expected to close on it.
        shadowOf(search).receiveResult(create.getIntent(), shadowOf(create).getResultCode(),
                shadowOf(create).getResultIntent());
        assertTrue(search.isFinishing());

        Activity circles = circleList();
        // The list now holds four rows, and row 2 is checked next as the new circle.
        waitFor(rowCount(rowsOf(circles), 4));
        Activity detail = detailOf(circles, 2);
        assertEquals("太极拳", text(view(detail, R.id.friend_circle_name)));
        click(detail, R.id.edit_circle);
        Activity edit = next(detail);
        // The edit screen opens with the circle's current description already filled in.
        assertEquals("每天清晨公园打太极", text(view(edit, R.id.circle_description_view)));
        type(edit, R.id.circle_description_view, "傍晚也打");
        clickText(edit, "提交");
        waitFor(finished(edit));
        assertEquals("修改成功", toast());
        assertEquals("傍晚也打", circle(4).getString("description"));
        // Passing the edit result back updates the detail screen's description, shown with the 描述：
        // prefix, and reopening edit shows the new value too.
        shadowOf(detail).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(),
                shadowOf(edit).getResultIntent());
        assertEquals("描述：傍晚也打", text(view(detail, R.id.circle_description)));
        click(detail, R.id.edit_circle);
        assertEquals("傍晚也打", text(view(next(detail), R.id.circle_description_view)));
    }

    @Test
    public void detailsJoinQuitAndMembers() throws Exception {
        // Row 2 is a circle zhangsan has not joined: it names 王五 as creator, shows one member and
        // hides the quit entry.
        final Activity toJoin = detailOf(circleList(), 2);
        assertEquals("骑行爱好者", text(view(toJoin, R.id.friend_circle_name)));
        assertEquals("创建者：王五", text(view(toJoin, R.id.friend_circle_creator)));
        waitFor(shows(toJoin, R.id.number_in_circle, "1人"));
        assertEquals(View.GONE, view(toJoin, R.id.setting_quit).getVisibility());
        // Joining closes the screen, and the server's member list for circle 2 becomes [3,1], with
        // zhangsan added after the creator.
        click(toJoin, R.id.join_circle);
        waitFor(finished(toJoin));
        assertEquals("加入成功", toast());
        assertEquals("[3,1]", circle(2).getJSONArray("members").toString());

        // Row 0 is a joined circle: the join button is hidden and the member count reads 2人.
        final Activity mine = detailOf(circleList(), 0);
        assertEquals("晨跑俱乐部", text(view(mine, R.id.friend_circle_name)));
        waitFor(shows(mine, R.id.number_in_circle, "2人"));
        assertEquals(View.GONE, view(mine, R.id.join_circle).getVisibility());
        // The member count opens FamilyActivity_; AppHost.describe gives a text dump that must
        // hold the circle name and both members.
        click(mine, R.id.number_in_circle_container);
        Activity members = next(mine);
        assertEquals(FamilyActivity_.class, members.getClass());
        String shown = AppHost.describe(members);
        assertTrue(shown, shown.contains("晨跑俱乐部") && shown.contains("李四") && shown.contains("张三"));

        // Quitting asks for confirmation first, and only the positive button sends the request;
        // afterwards circle 1 lists only member 2.
        click(mine, R.id.setting_quit);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(finished(mine));
        assertEquals("已退出健康圈晨跑俱乐部", toast());
        assertEquals("[2]", circle(1).getJSONArray("members").toString());
    }

    @Test
    public void tappingAnOwnCircleInSearchOpensItsRankFromTheServer() throws Exception {
        // Circle 4 is added again because each test starts with a fresh server.
        addCircle(4, "健康早餐", 2);
        Activity search = searchScreen();
        type(search, R.id.search_circle_view, "健");
        ListView list = view(search, R.id.search_result_list);
        waitFor(rowCount(list, 2));

        // Row 1 (健康早餐, not zhangsan's) opens the detail screen, while row 0, his own circle with
        // id 3, opens the ranking for that group.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(FriendCircleDetaiActivity_.class, next(search).getClass());

        list.performItemClick(list.getChildAt(0), 0, 0);
        final Activity rank = next(search);
        assertEquals(FriendCircleRankActivity_.class, rank.getClass());
        assertEquals(3L, rank.getIntent().getLongExtra("groupId", -1));
        // The rank arrives from the server; the dump must list 王五 with 8.0 before 张三 with 3.2, and
        // leave out 李四.
        waitFor(shows(rank, R.id.group_motion_rank_me_rank, "2"));
        String shown = AppHost.describe(rank);
        assertTrue(shown, shown.matches(".*我的排名： \\| 2 .*王五 \\| 8\\.0 .*张三 \\| 3\\.2 .*"));
        assertFalse(shown, shown.contains("李四"));
        // Choosing period 0 retitles the board to 昨日排行榜.
        MotionRankTest.period(rank, R.id.friends_circle_title_tv, 0);
        assertEquals("昨日排行榜", text(view(rank, R.id.friends_circle_title_tv)));
    }

    // ------------------------------------------------------------------ helpers

    private boolean loggedIn;

    /** Logs in as zhangsan and opens the circle list from the motion screen's circle button. */
    private Activity circleList() throws Exception {
        // Later calls in the same test skip logging in and start the list screen directly, relying
        // on the session from the first call.
        if (loggedIn) {
            return start(HealthCircleActivity_.class);
        }
        logIn("zhangsan", "123456");
        loggedIn = true;
        // The first call reaches the list the way a user would, through the motion screen's circle
        // button.
        Activity motion = start(MotionActivity_.class);
        click(motion, R.id.motion_circle_btn);
        Activity circles = next(motion);
        assertEquals(HealthCircleActivity_.class, circles.getClass());
        return circles;
    }

    private Activity searchScreen() throws Exception {
        Activity circles = circleList();
        click(circles, R.id.healty_cricle_title_add);
        Activity search = next(circles);
        assertEquals(SearchCircleActivity_.class, search.getClass());
        return search;
    }

    private Activity detailOf(Activity circles, int row) throws Exception {
        ListView list = rowsOf(circles);
        // The row's view, position and id are all passed as row, so the item listener's handling
        // of the row is what is tested.
        list.performItemClick(list.getChildAt(row), row, row);
        Activity detail = next(circles);
        assertEquals(FriendCircleDetaiActivity_.class, detail.getClass());
        return detail;
    }

    private static ListView rowsOf(Activity circles) throws Exception {
        final ListView list = ((StickyListHeadersListView) view(circles, R.id.healty_cricle_list)).getWrappedList();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        return list;
    }

    /**
     * Description equals the name and the creator is the only member; the circle is added to the
     * live server state, so only requests sent after this call see it.
     */
    private void addCircle(long id, String name, long creator) {
        JSONObject c = new JSONObject();
        c.put("id", id);
        c.put("name", name);
        c.put("description", name);
        c.put("creatorId", creator);
        c.put("members", new JSONArray().fluentAdd(creator));
        server.getState().getJSONArray("circles").add(c);
    }

    /**
     * Returns null when no circle has the id; getLongValue reads a missing id as 0.
     */
    private JSONObject circle(long id) {
        for (Object c : server.getState().getJSONArray("circles")) {
            if (((JSONObject) c).getLongValue("id") == id) {
                return (JSONObject) c;
            }
        }
        return null;
    }

    /**
     * Throws ClassCastException when the view is not a TextView.
     */
    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Only laid-out children are read, so rows that were never laid out are missing; with no
     * children the result is an empty string.
     */
    static String names(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(i == 0 ? "" : ",").append(text(list.getChildAt(i).findViewById(R.id.message_title)));
        }
        return out.toString();
    }

    static void clickText(Activity activity, String label) {
        // Searches the whole window from its decor view depth-first, so buttons (which are
        // TextViews) are found by their label; the assert fails with the label when nothing
        // matches.
        View found = find(activity.getWindow().getDecorView(), label);
        assertTrue(label, found != null);
        found.performClick();
    }

    private static View find(View v, String label) {
        // Returns the first matching view in child order, so a repeated label always hits its
        // earliest occurrence.
        if (v instanceof TextView && label.equals(text(v))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Compares laid-out children for an exact count, so an extra row keeps the condition false.
     */
    static Callable<Boolean> rowCount(final ListView list, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == n;
            }
        };
    }

    static Callable<Boolean> finished(final Activity a) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        };
    }

    static Callable<Boolean> shows(final Activity a, final int id, final String value) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return value.equals(text(a.findViewById(id)));
            }
        };
    }

    /**
     * Checks the item part of each WrapperView, not its header, against one visibility per
     * position; the first mismatch returns false and the loop is tried again.
     */
    private static Callable<Boolean> itemsVisible(final ListView list, final int... visibility) {
        return new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < visibility.length; i++) {
                    if (((WrapperView) list.getChildAt(i)).getItem().getVisibility() != visibility[i]) {
                        return false;
                    }
                }
                return true;
            }
        };
    }
}
