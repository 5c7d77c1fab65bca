/*
 * Tests the doctor evaluation screen that zhangsan opens from the messages tab, backed by the
 * server's evaluations array. open waits for the list to fill; rate taps a row's evaluate control,
 * sets the stars in the dialog that appears, reads its label and submits, and evaluation reads the
 * stored score back from server state. The row, text and load-more helpers come from MessagesTest.
 * The tests cover the shown fields and a rating that is saved, a submission with no stars that is
 * refused, the label for each number of stars, and paging with the load-more footer.
 */
package cn.privevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.privevex.controller.DoctorEvaluationActivity_;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static cn.privevex.MessagesTest.loadMore;
import static cn.privevex.MessagesTest.messagesTab;
import static cn.privevex.MessagesTest.rows;
import static cn.privevex.MessagesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class EvaluationTest extends AppTestBase {

    private ListView open() throws Exception {
        Activity main = messagesTab("zhangsan", "123456");
        click(main, R.id.msg_rl_evaluation);
        Activity screen = next(main);
        assertEquals(DoctorEvaluationActivity_.class, screen.getClass());
        final ListView list = view(screen, R.id.doctor_evaluation_list);
        // The list is filled by a reply delivered on the looper, so rows are waited for rather
        // than read straight away.
        waitFor(() -> rows(list) > 0);
        return list;
    }

    /** Taps the row's "评价", picks the stars and submits; returns the dialog's label for the stars. */
    private String rate(ListView list, int row, float stars) throws Exception {
        // The adapter's position is offset by the header view count, and getView builds a fresh
        // row, so rows that are not laid out can still be tapped.
        list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_evaluation).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Window win = dialog.getWindow();
        // Zero stars leaves the bar untouched, giving a submission with no rating.
        if (stars > 0) {
            ((RatingBar) win.findViewById(R.id.ratingbar)).setRating(stars);
        }
        // The label is read before submitting, so it reflects the stars just chosen.
        String label = ((TextView) win.findViewById(R.id.tv_title)).getText().toString();
        win.findViewById(R.id.bt_sure).performClick();
        // The dialog closes on submit whether or not the server then accepts the rating.
        assertFalse(dialog.isShowing());
        settle();
        return label;
    }

    private JSONObject evaluation(long id) {
        for (Object e : server.getState().getJSONArray("evaluations")) {
            if (((JSONObject) e).getLongValue("id") == id) {
                return (JSONObject) e;
            }
        }
        return null;
    }

    @Test
    public void evaluationsOfTheIdNumberListAndARatingReachesTheServer() throws Exception {
        ListView list = open();
        assertEquals(3, rows(list));
        assertEquals("刘医生", text(list, 0, R.id.tv_name));
        assertEquals("健康咨询", text(list, 1, R.id.iv_sign));
        assertEquals("2024-01-08 09:30", text(list, 2, R.id.tv_time));
        assertEquals(View.GONE, loadMore(list).getVisibility());

        // Four stars are labelled 好, and the server stores 4 for evaluation 1.
        assertEquals("好", rate(list, 0, 4));
        assertEquals("评价成功", toast());
        assertEquals(4, evaluation(1).getIntValue("score"));
    }

    @Test
    public void aSubmissionWithoutStarsIsRefusedAndLabelsFollowTheBands() throws Exception {
        ListView list = open();
        // Without stars the label stays 点击星星打分 and the server's refusal message is shown;
        // evaluation 1 keeps 0 and evaluation 2 keeps its seeded 5.
        assertEquals("点击星星打分", rate(list, 0, 0));
        assertEquals("评价失败：评分应为 1~5 分", toast());
        assertEquals(0, evaluation(1).getIntValue("score"));
        assertEquals(5, evaluation(2).getIntValue("score"));

        // One star (很差) overwrites evaluation 2's earlier 5; five stars are labelled 很好.
        assertEquals("很差", rate(list, 1, 1));
        assertEquals(1, evaluation(2).getIntValue("score"));
        assertEquals("很好", rate(list, 2, 5));
        assertEquals(5, evaluation(3).getIntValue("score"));
    }

    @Test
    public void loadMoreContinuesAfterTheLastShownEvaluationUntilAShortPage() throws Exception {
        JSONArray all = server.getState().getJSONArray("evaluations");
        // Clones of the first evaluation with ids 4 to 20 give 20 evaluations in all, more than
        // one page.
        for (int i = 4; i <= 20; i++) {
            JSONObject e = (JSONObject) all.getJSONObject(0).clone();
            e.put("id", i);
            e.put("doctorName", "医生" + i);
            all.add(e);
        }
        final ListView list = open();
        // The first page holds 15 rows and the footer stays visible because the page is full.
        assertEquals(15, rows(list));
        assertEquals(View.VISIBLE, loadMore(list).getVisibility());

        loadMore(list).performClick();
        waitFor(() -> rows(list) == 20);
        // Row 14 holds id 15 and row 15 holds id 16, so the second page starts right after the
        // last row shown; its 5 rows, fewer than 15, hide the footer.
        assertEquals("医生15", text(list, 14, R.id.tv_name));
        assertEquals("医生16", text(list, 15, R.id.tv_name));
        assertEquals("医生20", text(list, 19, R.id.tv_name));
        assertEquals(View.GONE, loadMore(list).getVisibility());
    }
}
