package cn.privevex;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.privevex.dao.RecordMxListAdapter;
import cn.privevex.model.HealthyRecordMxData.DataBean.ListBean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static cn.privevex.HomePageTest.pull;
import static cn.privevex.HomePageTest.rows;
import static cn.privevex.HomeTilesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paging of the XListView screens, and the labels of the visit detail rows. */
public class RecordRulesTest extends AppTestBase {

    /**
     * Counts only the wrapped adapter, so the XListView header and footer rows are never counted
     * as items.
     */
    private static int items(AdapterView<?> list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static void waitItems(final AdapterView<?> list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return items(list) == count;
            }
        });
    }

    /**
     * The footer shows this text only while another page can be asked for.
     */
    private static boolean loadMore(AdapterView<?> list) {
        return rows(list).contains("加载更多");
    }

    /**
     * Holds the network that was taken away, so that online(true) can restore it. Call
     * online(false) only once before each online(true): a second call would store null over it.
     */
    private static NetworkInfo network;

    /** Takes the network away, or gives it back. */
    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        network = on ? network : cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /**
     * A screen whose first page is full offers more; loading it (after a try offline) appends the short rest
     * and stops offering more; a refresh offline or failing (the server's key broken) keeps the rows and stops
     * its spinner; pulling to refresh starts over from the first page.
     */
    private void pages(Activity screen, int listId, int pageSize, int total, String key) throws Exception {
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
        waitItems(list, pageSize);
        settle();
        assertTrue(loadMore(list));
        online(false);
        MessagesTest.loadMore((ListView) list).performClick();
        online(true);
        MessagesTest.loadMore((ListView) list).performClick();
        waitItems(list, total);
        assertFalse(loadMore(list));
        online(false);
        pull(list);
        online(true);
        // put returns the previous value, which is restored after the failing refresh so that
        // later pulls and tests see the real data again.
        Object saved = server.getState().put(key, "broken");
        pull(list);
        // The row count does not change on a failed refresh, so the wait is for the spinner text
        // to disappear instead.
        waitFor(() -> !rows(list).contains("正在"));
        server.getState().put(key, saved);
        // A failed refresh must keep every row already loaded.
        assertEquals(total, items(list));
        pull(list);
        waitItems(list, pageSize);
        assertTrue(loadMore(list));
    }

    /**
     * The copy is appended, so copies always land after the seed entries and never shift their
     * indexes.
     */
    private static JSONObject copy(JSONArray array, int index) {
        JSONObject o = array.getJSONObject(index).clone();
        array.add(o);
        return o;
    }

    @Test
    public void xListScreensOfferMoreOnlyAfterAFullPage() throws Exception {
        JSONArray visits = server.getState().getJSONArray("visits");
        // pages() expects 12 visits here, a full page of 10 then 2 more, so the ten copies get
        // distinct diagNo values.
        for (int i = 0; i < 10; i++) {
            copy(visits, 1).put("diagNo", "ZY" + i);
        }
        JSONArray details = visits.getJSONObject(0).getJSONArray("details");
        for (int i = 0; i < 19; i++) {
            copy(details, 0).put("fieldId", "G" + i);
        }
        JSONArray checkUps = server.getState().getJSONArray("checkUps");
        // Ids from 10 upward keep the copies apart from the seed's. pages() expects 16 check-ups:
        // a page of 15 and then 1 more.
        for (int i = 0; i < 14; i++) {
            copy(checkUps, 0).put("id", 10 + i);
        }

        Activity main = logIn("zhangsan", "123456");
        click(main, R.id.l_jz);
        Activity visitList = next(main);
        pages(visitList, R.id.listview_record, 10, 12, "visits");

        // The newest visit is the one with 21 detail rows, 20 to a page.
        tap((AdapterView<?>) visitList.findViewById(R.id.listview_record), 1);
        pages(next(visitList), R.id.listview_record, 20, 21, "visits");

        click(main, R.id.l_checkup);
        Activity checkUpList = next(main);
        pages(checkUpList, R.id.listview_check_up, 15, 16, "checkUps");

        // With just a page of check-ups, more finds none, and the rows stay shown.
        checkUps.remove(15);
        // checkUps now holds exactly 15, index 15 having been the last of 16.
        AdapterView<?> list = view(checkUpList, R.id.listview_check_up);
        MessagesTest.loadMore((ListView) list).performClick();
        waitFor(() -> !loadMore(list));
        assertEquals(View.GONE, checkUpList.findViewById(R.id.l_no_message).getVisibility());
        assertEquals(15, items(list));
    }

    private static ListBean row(String table, String name) {
        ListBean bean = new ListBean();
        bean.setTableEnName(table);
        bean.setTableCnName(name);
        return bean;
    }

    @Test
    public void visitDetailRowsAreLabelledByTheirTable() {
        List<ListBean> beans = new ArrayList<ListBean>();
        beans.add(row("t_check_rec", "膝关节X光"));
        beans.add(row("t_emer_recipel", "处方"));
        beans.add(row("t_test_rec", ""));
        beans.add(row("t_outhosp", null));
        beans.add(row("t_check_rec", null));
        beans.add(row("t_inhosp_medi_rec", "病案首页"));
        RecordMxListAdapter adapter = new RecordMxListAdapter(RuntimeEnvironment.getApplication(), beans, null);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Only check and test records show the department line, with "暂无检查项目" when the name is
        // empty or null. The other tables hide it even when a name is set.
        String[][] expected = {{"检查记录", "膝关节X光"}, {"门急诊处方", null}, {"检验记录", "暂无检查项目"},
                {"出院记录", null}, {"检查记录", "暂无检查项目"}, {"就诊住院病案首页", null}};

        // Each row reuses the one before, as a scrolling list does, so each must set the department line.
        View view = null;
        for (int i = 0; i < expected.length; i++) {
            view = adapter.getView(i, view, parent);
            assertEquals(expected[i][0], ((TextView) view.findViewById(R.id.tv_name)).getText().toString());
            TextView department = (TextView) view.findViewById(R.id.tv_department);
            if (expected[i][1] == null) {
                assertEquals(View.GONE, department.getVisibility());
            } else {
                assertEquals(View.VISIBLE, department.getVisibility());
                assertEquals(expected[i][1], department.getText().toString());
            }
        }
        // A hidden department line shows again when a reused row becomes a check record.
        view = adapter.getView(0, view, parent);
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_department).getVisibility());
    }
}
