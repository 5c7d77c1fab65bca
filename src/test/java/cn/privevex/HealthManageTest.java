/*
 * Robolectric tests cover the health-management screen: adding, editing and deleting a hospital
 * visit record, and browsing service packs. Record fields are changed on a separate edit screen,
 * and edit hands that screen's result back through returnTo, because activity results must be
 * delivered by hand under Robolectric. finish does the same for the record screen once saving or
 * deleting has closed it, so the list screen can reload. record looks a visit up in the test
 * server's JSON state, so each step is checked on the server as well as in the list.
 */
package cn.privevex;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import cn.privevex.controller.EditNameActivity_;
import cn.privevex.controller.HospitalRecordDetalActivity_;
import cn.privevex.controller.ServicePackActivity_;
import cn.privevex.controller.ServicePackCompleteActivity_;
import cn.privevex.controller.ServicePackDetailActivity_;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.concurrent.Callable;

import static cn.privevex.HomePageTest.pull;
import static cn.privevex.HomePageTest.rows;
import static cn.privevex.HomePageTest.text;
import static cn.privevex.HomePageTest.waitRows;
import static cn.privevex.HomeTilesTest.tap;
import static cn.privevex.RecordRulesTest.online;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Health management: the hospital visit records kept on the personal server, and the service packs. */
public class HealthManageTest extends AppTestBase {

    /** Hands the result of a finished screen back to the one that started it, as the system would. */
    private static void returnTo(Activity parent, Activity child) {
        // receiveResult matches the child's starting intent against the parent's pending request.
        // It then calls the parent's onActivityResult with the result code and data the child set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Edits one field of the record screen through the edit screen it opens. */
    private static void edit(Activity record, int field, String title, String value) throws Exception {
        click(record, field);
        Activity editor = next(record);
        assertEquals(EditNameActivity_.class, editor.getClass());
        // The title check confirms that the tapped layout opened the editor for the intended
        // field.
        assertEquals(title, text(editor, R.id.edit_name_title_tv));
        type(editor, R.id.edit_name_et, value);
        click(editor, R.id.edit_name_save);
        // Without handing the result back, the record screen would never show or save the typed
        // value.
        returnTo(record, editor);
    }

    /** Saves or deletes and waits for the record screen to close, then hands its result back. */
    private static void finish(Activity manage, final Activity record, int button) throws Exception {
        click(record, button);
        // Waiting for isFinishing makes sure the record screen has ended before its result is
        // handed back to the list.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return record.isFinishing();
            }
        });
        returnTo(manage, record);
    }

    private JSONObject record(String hospital) {
        // Scans the server's records in order and returns the first whose hospitalName matches, or
        // null when none does. Every element must be a JSONObject for the cast.
        for (Object o : server.getState().getJSONArray("hospitalRecords")) {
            if (hospital.equals(((JSONObject) o).getString("hospitalName"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void hospitalRecordIsAddedEditedAndDeleted() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        click(main, R.id.l_family_love);
        Activity manage = next(main);
        // The list starts with a record the server already holds.
        waitRows(manage, R.id.health_manage_list, "区中医院 | 2023-10-01 | 膝关节劳损");

        click(manage, R.id.health_manage_add);
        Activity added = next(manage);
        assertEquals(HospitalRecordDetalActivity_.class, added.getClass());
        assertEquals("添加就诊记录", text(added, R.id.hospital_record_title_tv));
        // A new record has nothing to delete, so the delete button is hidden.
        assertEquals(View.GONE, added.findViewById(R.id.hospital_record_delete).getVisibility());
        click(added, R.id.hospital_record_save);
        assertEquals("就诊医院不能为空", toast());
        edit(added, R.id.hospital_record_hospital_layout, "就诊医院", "省人民医院");
        click(added, R.id.hospital_record_save);
        // Saving checks the hospital first and the date second. Medication is not required, since
        // the save below succeeds without it.
        assertEquals("就诊日期不能为空", toast());
        edit(added, R.id.hospital_record_date_layout, "就诊日期", "2024-05-20");
        edit(added, R.id.hospital_record_result_layout, "诊断结果", "高血压");
        assertEquals("省人民医院", text(added, R.id.hospital_record_hospital_tv));
        finish(manage, added, R.id.hospital_record_save);
        waitRows(manage, R.id.health_manage_list, "省人民医院 | 2024-05-20 | 高血压");
        JSONObject saved = record("省人民医院");
        // The record is stored under the logged-in user's id, 1 here.
        assertEquals(1, saved.getIntValue("userId"));
        assertEquals("2024-05-20", saved.getString("date"));
        assertEquals("高血压", saved.getString("result"));

        // Row 2 holds the record just added, as the result shown on the opened screen confirms.
        tap((AdapterView<?>) view(manage, R.id.health_manage_list), 2);
        Activity edited = next(manage);
        assertEquals("就诊记录", text(edited, R.id.hospital_record_title_tv));
        assertEquals("高血压", text(edited, R.id.hospital_record_result_tv));
        edit(edited, R.id.hospital_record_medical_layout, "用药情况", "降压药");
        finish(manage, edited, R.id.hospital_record_save);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "降压药".equals(record("省人民医院").getString("medical"));
            }
        });
        // There are still three records, the two from the start plus the added one, so saving an
        // edit updates in place rather than adding.
        assertEquals(3, server.getState().getJSONArray("hospitalRecords").size());

        tap((AdapterView<?>) view(manage, R.id.health_manage_list), 2);
        Activity deleted = next(manage);
        finish(manage, deleted, R.id.hospital_record_delete);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list rows are re-read on each check until the deleted hospital is gone.
                return !rows((AdapterView<?>) view(manage, R.id.health_manage_list)).contains("省人民医院");
            }
        });
        assertNull(record("省人民医院"));
        JSONArray left = server.getState().getJSONArray("hospitalRecords");
        assertEquals(2, left.size());
        // The other records stay listed after the delete.
        assertFalse(rows((AdapterView<?>) view(manage, R.id.health_manage_list)).isEmpty());

        // Editing record fields leaves the user's own name alone: the visit records still ask by it.
        click(main, R.id.l_jz);
        assertEquals("张三", next(main).getIntent().getStringExtra("name"));
    }

    @Test
    public void servicePacksShowTheirDetailsAndTheCompletedList() throws Exception {
        Activity main = logIn("zhangsan", "123456");
        click(main, R.id.l_family_love);
        Activity manage = next(main);
        click(manage, R.id.health_manage_service_pack);
        Activity packs = next(manage);
        assertEquals(ServicePackActivity_.class, packs.getClass());
        // Both packs from the server must be listed before the offline refresh is tried.
        waitRows(packs, R.id.listview_pack, "高血压管理服务包 | 编号：P001");
        waitRows(packs, R.id.listview_pack, "基础健康服务包 | 编号：P002");
        online(false); // a refresh offline keeps the packs
        pull(view(packs, R.id.listview_pack));
        online(true);
        assertTrue(rows((AdapterView<?>) view(packs, R.id.listview_pack)).contains("P002"));

        // Row 1 opens that pack's detail, whose service items show a name and a date in turn.
        tap((AdapterView<?>) view(packs, R.id.listview_pack), 1);
        Activity detail = next(packs);
        assertEquals(ServicePackDetailActivity_.class, detail.getClass());
        waitRows(detail, R.id.listview_pack, "血压测量 | 2024-01-15 | 血压测量 | 2024-02-15 | 上门随访 | 2024-03-01");

        // The completed-pack list is opened from the pack list screen, not from the detail.
        click(packs, R.id.tv_complete);
        Activity done = next(packs);
        assertEquals(ServicePackCompleteActivity_.class, done.getClass());
        // Completed packs show their name and validity period.
        waitRows(done, R.id.listview_pack, "基础健康服务包 | 2023-01-01至2023-12-31");
    }
}
