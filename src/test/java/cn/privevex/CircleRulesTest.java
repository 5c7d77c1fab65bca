package cn.privevex;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.privevex.application.IHealthApplication;
import cn.privevex.controller.CreateCircleActivity_;
import cn.privevex.controller.HealthCircleActivity;
import cn.privevex.controller.HealthCircleActivity_;
import cn.privevex.controller.SearchCircleActivity_;
import cn.privevex.dao.FriendsAdapter;
import cn.privevex.model.FriendGroup;
import cn.privevex.service.ImageLoaderService;

import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules under the circle screens: list sections, the search filter, the create checks. */
public class CircleRulesTest extends AppTestBase {

    @Test
    public void friendsAdapterPutsJoinedCirclesUnderMineAndTheRestUnderToJoin() throws Exception {
        // The cast assumes the Robolectric application is an IHealthApplication, which supplies
        // the image loader the adapter needs.
        Context host = RuntimeEnvironment.getApplication();
        ImageLoaderService images = ((IHealthApplication) host).getImageLoaderManager();
        List<FriendGroup> groups = new ArrayList<FriendGroup>();
        // Order matters: two joined groups come first, then two not joined, and every expected
        // header id and section position below depends on it.
        for (boolean mine : new boolean[] {true, true, false, false}) {
            FriendGroup g = new FriendGroup();
            g.setName("圈");
            g.setIsMy(mine);
            groups.add(g);
        }
        FriendsAdapter adapter = new FriendsAdapter(host, groups, images);
        FrameLayout parent = new FrameLayout(host);
        String[] texts = new String[4];
        long[] ids = new long[4];
        // A null convertView makes getHeaderView inflate a new header each time, so the four texts
        // are read from separate views.
        for (int i = 0; i < 4; i++) {
            ids[i] = adapter.getHeaderId(i);
            texts[i] = CircleTest.text(adapter.getHeaderView(i, null, parent).findViewById(R.id.group_name));
        }
        // Joined groups get header id 0 and the rest get 1, so section 1 ('C') begins at position
        // 2, the first group that is not joined.
        assertEquals("[0, 0, 1, 1]", Arrays.toString(ids));
        assertEquals("[我的健康圈, 我的健康圈, 推荐的健康圈, 推荐的健康圈]", Arrays.toString(texts));
        assertEquals('M', adapter.getSections()[0]);
        assertEquals('C', adapter.getSections()[1]);
        assertEquals(2, adapter.getPositionForSection(1));
        assertEquals(0, adapter.getSectionForPosition(1));
        assertEquals(1, adapter.getSectionForPosition(2));

        // With the joined groups removed, the remaining groups keep header id 1 instead of being
        // renumbered to 0, and the section array holds only 'C'; an empty list has no sections at
        // all.
        groups.subList(0, 2).clear();
        adapter = new FriendsAdapter(host, groups, images);
        assertEquals(1, adapter.getHeaderId(0));
        assertEquals('C', adapter.getSections()[0]);
        assertEquals(0, new FriendsAdapter(host, new ArrayList<FriendGroup>(), images).getSections().length);
    }

    @Test
    public void circleListShowsTheLastListWhenTheServerFails() throws Exception {
        logIn("zhangsan", "123456");
        Activity first = start(HealthCircleActivity_.class);
        // The first screen must load the three seeded circles before the server's data is broken,
        // so the later comparison has a list to match.
        waitFor(CircleTest.rowCount(rows(first), 3));
        // Replacing the circles array with a plain string spoils the server's reply; the new
        // screen is still expected to show the same three names as before.
        server.getState().put("circles", "broken");
        Activity again = start(HealthCircleActivity_.class);
        settle();
        assertEquals("晨跑俱乐部,健步走,骑行爱好者", CircleTest.names(rows(again)));

        // no circles left when the search screen hands back: the shown rows give way to none
        server.getState().put("circles", new JSONArray());
        ((HealthCircleActivity) again).onActivityResult(1013, 2012, null);
        // settle rather than waitFor, because the expected outcome is an empty list and no row
        // count would signal it.
        settle();
        assertEquals("", CircleTest.names(rows(again)));
    }

    /**
     * StickyListHeadersListView wraps an ordinary ListView, and its children are the laid-out rows
     * that names() reads.
     */
    private static ListView rows(Activity circles) {
        return ((StickyListHeadersListView) circles.findViewById(R.id.healty_cricle_list)).getWrappedList();
    }

    @Test
    public void searchFilterByPinyinInitialsAndItsEmptyCases() throws Exception {
        logIn("zhangsan", "123456");
        Activity search = start(SearchCircleActivity_.class);
        EditText field = view(search, R.id.search_circle_view);
        ListView list = view(search, R.id.search_result_list);
        View tip = view(search, R.id.search_circle_tip_tv);

        // A single "q" is enough to fetch from the server; "qx" still keeps 骑行爱好者, while "qxz"
        // matches nothing and brings up the tip.
        type(search, R.id.search_circle_view, "q");
        waitFor(CircleTest.rowCount(list, 1));
        assertEquals("骑行爱好者", CircleTest.names(list));
        field.append("x");
        settle();
        assertEquals("骑行爱好者", CircleTest.names(list));
        field.append("z");
        settle();
        // Zero children together with a visible tip marks the no-match case, as distinct from the
        // blank-input cases below.
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, tip.getVisibility());

        // Clearing the field empties the adapter and hides the tip, so an empty query is not
        // treated as a failed search.
        field.setText("");
        settle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, tip.getVisibility());

        // A lone space is handled like an empty field: nothing is listed and no tip appears.
        field.setText(" ");
        settle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void createRefusesAnEmptyOrBlankNameOrDescription() throws Exception {
        logIn("zhangsan", "123456");
        Activity create = start(CreateCircleActivity_.class);
        // The count taken here shows later that none of the refused submissions added a circle on
        // the server.
        int before = server.getState().getJSONArray("circles").size();

        CircleTest.clickText(create, "提交");
        settle();
        assertEquals("健康圈名称不能为空", toast());

        // With the name filled in, the check moves on to the empty description.
        type(create, R.id.circle_name_view, "太极拳");
        CircleTest.clickText(create, "提交");
        settle();
        assertEquals("健康圈描述不能为空", toast());
        assertEquals(before, server.getState().getJSONArray("circles").size());

        // Clearing the toasts lets the waitFor below stop only on a toast raised by this
        // submission.
        ShadowToast.reset();
        // A name made only of spaces is refused with the empty-name message even though the
        // description is filled.
        type(create, R.id.circle_name_view, "  ");
        type(create, R.id.circle_description_view, "每天打太极");
        CircleTest.clickText(create, "提交");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return toast() != null;
            }
        });
        assertEquals("健康圈名称不能为空", toast());
        // A refused submission keeps the create screen open and leaves the server's circle count
        // unchanged.
        assertFalse(create.isFinishing());
        assertEquals(before, server.getState().getJSONArray("circles").size());
    }
}
