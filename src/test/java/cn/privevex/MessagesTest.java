/*
 * Exercises the messages tab: locally stored push notices, the per-sender screen, the server-paged
 * reminder and care lists, and the doctor links that require an ID number. Notices come from local
 * storage: push writes them straight into the "messages" preference, so a test can add messages
 * before or while a screen is shown. The list helpers read a row by asking the adapter for a fresh
 * view at the row index plus the header count. loadMore reaches the footer as the adapter's last
 * position. Paged lists are awaited with waitFor because their pages load asynchronously.
 */
package cn.privevex;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.privevex.controller.FamilyMessageListActivity_;
import cn.privevex.controller.FamilyMindActivity;
import cn.privevex.controller.HealthAlarmActivity_;
import cn.privevex.controller.MessageListActivity_;
import cn.privevex.controller.SimpleWebView;
import cn.privevex.controller.SplashActivity;
import cn.privevex.http.IHealthClient;
import cn.privevex.util.PreferenceUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static cn.privevex.RecordRulesTest.online;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTestBase {

    /** Stores a message as the push receiver would: appended to the "messages" array, oldest first. */
    static void push(String title, String description) {
        // The stored array is read, extended and written back whole; each time string's day digit
        // is one more than the number of messages already stored, so successive pushes get
        // distinct times.
        JSONArray all = JSONArray.parseArray(PreferenceUtils.getPreferMessages(RuntimeEnvironment.getApplication()));
        JSONObject m = new JSONObject();
        m.put("title", title);
        m.put("description", description);
        m.put("time", "2024-03-0" + (all.size() + 1) + " 08:00");
        m.put("source", "社区卫生服务中心");
        all.add(m);
        PreferenceUtils.modifyStringValueInPreferences(RuntimeEnvironment.getApplication(), "messages", all.toJSONString());
    }

    /** The main screen's messages tab. */
    static Activity messagesTab(String user, String pass) throws Exception {
        Activity main = logIn(user, pass);
        click(main, R.id.ihealth_tab_message);
        settle();
        return main;
    }

    static int rows(ListView list) {
        // Counts data rows only; for example, getCount() of 16 with one footer and no headers
        // gives 15.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String text(ListView list, int row, int id) {
        // A null convertView makes the adapter inflate and bind a fresh row, independent of what
        // the ListView has laid out.
        View v = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The list's "加载更多" footer (gone while loading more is off). */
    static View loadMore(ListView list) {
        ListAdapter a = list.getAdapter();
        // The footer is the adapter's last position, and its first child is the load-more view
        // whose visibility the tests check.
        return ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
    }

    @Test
    public void noticesShowNewestFirstAndOpenOneSendersMessagesInOrder() throws Exception {
        Activity main = messagesTab("zhangsan", "123456");
        push("妈妈", "记得吃早饭");
        push("妈妈", "天冷加衣");
        push("爸爸", "周末回家");

        click(main, R.id.msg_rl_notice);
        Activity notices = next(main);
        assertEquals(MessageListActivity_.class, notices.getClass());
        assertEquals("通知公告", ((TextView) view(notices, R.id.msglist_title)).getText().toString());
        // With three stored notices, the empty-state layout must be hidden.
        assertEquals(View.GONE, view(notices, R.id.l_no_message).getVisibility());
        ListView list = view(notices, R.id.msglist_list);
        // Notices are stored oldest first but listed newest first, so row 0 is the third push.
        assertEquals(3, rows(list));
        assertEquals("周末回家", text(list, 0, R.id.message_description));
        assertEquals("天冷加衣", text(list, 1, R.id.message_description));
        assertEquals("记得吃早饭", text(list, 2, R.id.message_description));
        assertEquals("来源:社区卫生服务中心", text(list, 0, R.id.message_source));

        // Row 0 belongs to "爸爸", who sent one message; row 2 belongs to "妈妈", whose two messages
        // the sender screen shows oldest first.
        Activity mind = tap(list, 0, notices);
        assertEquals(FamilyMindActivity.class, mind.getClass());
        assertEquals("爸爸", ((TextView) view(mind, R.id.family_mind_title_tv)).getText().toString());
        assertEquals(1, ((ListView) view(mind, R.id.family_mind_listview)).getCount());

        mind = tap(list, 2, notices);
        ListView mindList = view(mind, R.id.family_mind_listview);
        assertEquals("妈妈", ((TextView) view(mind, R.id.family_mind_title_tv)).getText().toString());
        assertEquals(2, mindList.getCount());
        assertEquals("记得吃早饭", text(mindList, 0, R.id.message_description));
        assertEquals("天冷加衣", text(mindList, 1, R.id.message_description));
        ((FamilyMindActivity) mind).onTitleBackClicked(null);
        // The title back button finishes the screen and starts nothing behind it.
        assertTrue(mind.isFinishing());
        assertNull(shadowOf(mind).getNextStartedActivity());
    }

    private static Activity tap(ListView list, int row, Activity from) throws Exception {
        // performItemClick takes adapter positions, which count header views, so the row index is
        // shifted by them.
        int pos = row + list.getHeaderViewsCount();
        list.performItemClick(null, pos, list.getAdapter().getItemId(pos));
        return next(from);
    }

    @Test
    public void withoutMessagesNoticesSayNoneAndAMindOpenedAloneRefreshesAndGoesBackToTheSplash() throws Exception {
        // Started directly with a "source" extra and no stored messages, so the empty-state layout
        // is visible and no rows are listed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageListActivity_.class).putExtra("source", "通知公告");
        Activity notices = start(intent);
        assertEquals(View.VISIBLE, view(notices, R.id.l_no_message).getVisibility());
        assertEquals(0, rows((ListView) view(notices, R.id.msglist_list)));

        // Opened from a notification, with no main screen behind it; a message pushed while it is paused shows on return.
        push("妈妈", "记得吃早饭");
        ActivityController<FamilyMindActivity> mind = Robolectric.buildActivity(FamilyMindActivity.class,
                new Intent().putExtra("title", "妈妈")).setup();
        // The second push shows only because the sender screen rereads the stored messages when it
        // resumes.
        mind.pause();
        push("妈妈", "天冷加衣");
        mind.resume();
        ListView list = view(mind.get(), R.id.family_mind_listview);
        assertEquals(2, list.getCount());
        assertEquals("天冷加衣", text(list, 1, R.id.message_description));

        // With no main screen beneath it, back finishes the screen and opens the splash activity
        // instead.
        mind.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(mind.get().isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(mind.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reminderAndCareListsPageFromTheServerUntilAShortPage() throws Exception {
        JSONArray cares = server.getState().getJSONArray("cares");
        // Ids 2 to 16 add fifteen cares on top of the seeded one, sixteen in all. A first page of
        // fifteen therefore leaves exactly one row for the second page.
        for (int i = 2; i <= 16; i++) {
            JSONObject c = new JSONObject();
            c.put("id", i);
            c.put("toUserId", 1);
            c.put("fromUserId", 3);
            c.put("title", "关爱" + i);
            c.put("content", "内容" + i);
            c.put("time", "2024-03-03 08:00");
            cares.add(c);
        }
        Activity main = messagesTab("zhangsan", "123456");
        // Both screens list the "cares" entries added above, so one loop checks both with the same
        // expectations.
        for (int tab : new int[] {R.id.msg_rl_remind, R.id.msg_rl_care}) {
            click(main, tab);
            Activity screen = next(main);
            assertEquals(tab == R.id.msg_rl_remind ? HealthAlarmActivity_.class : FamilyMessageListActivity_.class,
                    screen.getClass());
            final ListView list = view(screen, R.id.msglist_list);
            // The first page arrives asynchronously; fifteen rows is a full page.
            waitFor(() -> rows(list) == 15);
            // The highest id comes first, so 关爱16 heads the list and the seeded entry ends up
            // last, on the second page.
            assertEquals("关爱16", text(list, 0, R.id.message_title));
            assertEquals(View.VISIBLE, loadMore(list).getVisibility());

            if (tab == R.id.msg_rl_remind) { // a load-more tried offline loses no page
                // A load-more tap made offline must not use up a page; otherwise the online tap
                // that follows would not bring the list to 16 rows.
                online(false);
                loadMore(list).performClick();
                online(true);
            }
            loadMore(list).performClick();
            waitFor(() -> rows(list) == 16);
            assertEquals("记得量血压", text(list, 15, R.id.message_title));
            assertEquals("今天的血压还没有测量哦。", text(list, 15, R.id.message_description));
            // The second page has one row, fewer than fifteen, which ends paging and hides the
            // footer.
            assertEquals(View.GONE, loadMore(list).getVisibility());
            assertEquals(View.GONE, view(screen, R.id.l_no_message).getVisibility());
        }
    }

    @Test
    public void doctorExchangeAndEvaluationNeedAnIdNumber() throws Exception {
        // "lisi" has no ID number bound, so the exchange link shows a toast and the evaluation
        // link starts nothing.
        Activity main = messagesTab("lisi", "654321");
        click(main, R.id.msg_rl_exchange);
        assertEquals("请先到个人设置里面绑定身份证号码!", toast());
        click(main, R.id.msg_rl_evaluation);
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Both the activity and the application are checked, so a start through either context
        // would be caught.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void doctorExchangeOpensTheWebPageOfTheIdNumber() throws Exception {
        Activity main = messagesTab("zhangsan", "123456");
        click(main, R.id.msg_rl_exchange);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("医患交流", web.getStringExtra("title"));
        // The URL is the doctor base address plus the ID number on zhangsan's profile, and that
        // base must point at the local test server's port.
        assertEquals(IHealthClient.getDoctorBaseUrl() + "mLyb/mGetLybView.htm?idNum=110101199003078515",
                web.getStringExtra("URL"));
        assertTrue(web.getStringExtra("URL").startsWith("http://127.0.0.1:" + server.getPort() + "/"));
    }
}
