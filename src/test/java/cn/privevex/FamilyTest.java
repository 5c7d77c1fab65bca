/*
 * Tests the family-group screens opened from the more tab. groups logs in, opens the group grid
 * and waits for its adapter; the first test creates, renames, deletes and quits groups as lisi
 * through the grid, MoreTabTest's sheet, answer and press helpers, and the long-press action
 * sheet. The second opens zhangsan's first group, checks its members and their letter headers, and
 * invites members by phone. Each step is checked against the grid and against the families array
 * in server state.
 */
package cn.privevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static cn.privevex.MoreTabTest.answer;
import static cn.privevex.MoreTabTest.moreTab;
import static cn.privevex.MoreTabTest.press;
import static cn.privevex.MoreTabTest.sheet;
import static cn.privevex.MoreTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FamilyTest extends AppTestBase {

    /** The family groups screen, its grid filled. */
    private GridView groups(String user, String password) throws Exception {
        Activity main = moreTab(user, password);
        click(main, R.id.tv_myfamily);
        final GridView grid = view(next(main), R.id.family_group_grid);
        // The grid gets its adapter only when the reply arrives, so the adapter is awaited before
        // anything is counted.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        return grid;
    }

    /**
     * A fresh view from getView with no convertView lets positions be read whether or not they are
     * laid out.
     */
    private static View row(AbsListView list, int position, int id) {
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private static String name(GridView grid, int position) {
        return ((TextView) row(grid, position, R.id.family_group_name)).getText().toString();
    }

    private static void longPress(GridView grid, int position) {
        // The listener is called directly with a null view, so only the position reaches it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
    }

    /**
     * Returns null when no family has the id, which the delete step relies on.
     */
    private JSONObject family(long id) {
        for (Object f : server.getState().getJSONArray("families")) {
            if (((JSONObject) f).getLongValue("id") == id) {
                return (JSONObject) f;
            }
        }
        return null;
    }

    @Test
    public void groupsAreCreatedRenamedDeletedAndQuit() throws Exception {
        // lisi sees two groups and a last cell with an empty name; tapping that cell asks for a
        // new group name.
        final GridView grid = groups("lisi", "654321");
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("张家", name(grid, 0));
        assertEquals("李家", name(grid, 1));
        assertEquals("", name(grid, 2));

        grid.performItemClick(null, 2, 2);
        assertEquals("新家庭名称", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // An empty name is refused with a toast before any group is created.
        answer("");
        assertEquals("家庭组名称不能为空", toast());
        grid.performItemClick(null, 2, 2);
        // 王家 becomes family 3, owned by lisi (id 2), and is placed before the add cell, raising
        // the count to 4.
        answer("王家");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 4;
            }
        });
        assertEquals("王家", family(3).getString("groupName"));
        assertEquals(2, family(3).getLongValue("ownerId"));
        assertEquals("王家", name(grid, 2));

        // Long-pressing group 1, which lisi owns, offers rename; the new name shows once the reply
        // refreshes the grid.
        longPress(grid, 1);
        sheet(R.id.action_sheet_rename);
        answer("李氏");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "李氏".equals(name(grid, 1));
            }
        });
        assertEquals("李氏", family(2).getString("groupName"));

        // Deletion asks for confirmation; afterwards family 2 is gone from the server and 王家 moves
        // up to position 1.
        longPress(grid, 1);
        sheet(R.id.action_sheet_delete);
        AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除", shadowOf(delete).getTitle().toString());
        press(delete, DialogInterface.BUTTON_POSITIVE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 3;
            }
        });
        assertNull(family(2));
        assertEquals("王家", name(grid, 1));

        // Group 0 has no rename entry in lisi's sheet, only quit; quitting leaves member 1 alone
        // in family 1, and the group leaves lisi's grid.
        longPress(grid, 0);
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_rename));
        sheet(R.id.action_sheet_quit);
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", shadowOf(quit).getTitle().toString());
        press(quit, DialogInterface.BUTTON_POSITIVE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 2;
            }
        });
        assertEquals(1, family(1).getJSONArray("members").size());
        assertEquals(1, family(1).getJSONArray("members").getIntValue(0));
        assertEquals("王家", name(grid, 0));
    }

    @Test
    public void membersAreListedByLetterAndInvitedByPhone() throws Exception {
        // A fourth user with a known mobile number is added so the phone invitation has someone to
        // find.
        server.getState().getJSONArray("users").add(JSON.parseObject("{\"id\":4,\"username\":\"zhaoliu\","
                + "\"password\":\"zhaoliu6\",\"realName\":\"赵六\",\"sex\":\"男\",\"mobile\":\"13800000004\"}"));
        GridView grid = groups("zhangsan", "123456");
        Activity groups = (Activity) grid.getContext();
        // The first group, 张家, opens a member screen titled with its name and listing two members.
        grid.performItemClick(null, 0, 0);
        Activity members = next(groups);
        assertEquals("张家", text(members, R.id.family_title));
        final AbsListView list = view(members, R.id.family_list_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });

        click(members, R.id.add_friend_layout);
        sheet(R.id.action_sheet_invite_phone);
        // Inviting by 赵六's mobile adds a third member on the server and in the list.
        answer("13800000004");
        final JSONArray ids = family(1).getJSONArray("members");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        });
        assertEquals(3, ids.size());
        assertEquals("成功邀请13800000004加入您的家庭组", toast());
        // Members come sorted by name: 李四 under L, then 张三 under Z; 赵六 also falls under Z, so his
        // letter header is hidden.
        String[] names = {"李四", "张三", "赵六"};
        String[] letters = {"L", "Z", null};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) row(list, i, R.id.family_item_user_name)).getText().toString());
            TextView letter = (TextView) row(list, i, R.id.family_item_catalog);
            assertEquals(letters[i] == null ? View.GONE : View.VISIBLE, letter.getVisibility());
            if (letters[i] != null) {
                assertEquals(letters[i], letter.getText().toString());
            }
        }

        click(members, R.id.add_friend_layout);
        sheet(R.id.action_sheet_invite_phone);
        // Inviting lisi, who is already in the group, shows the already-in-group toast and leaves
        // the server's member array at three.
        answer("lisi");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "lisi已在该家庭组中".equals(toast());
            }
        });
        assertEquals(3, ids.size());
    }
}
