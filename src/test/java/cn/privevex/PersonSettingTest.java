/*
 * Robolectric tests of the personal settings screen: renaming through the edit-name screen,
 * binding an ID number another account may already hold, and picking, cropping and uploading an
 * avatar. Each test logs in with MoreTabTest.moreTab and walks between screens with next. It then
 * checks one value in the server's user record, in preferences and on every screen still open.
 */
package cn.privevex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import cn.privevex.util.PreferenceUtils;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static cn.privevex.MoreTabTest.answer;
import static cn.privevex.MoreTabTest.moreTab;
import static cn.privevex.MoreTabTest.sheet;
import static cn.privevex.MoreTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PersonSettingTest extends AppTestBase {

    /** Waits for the prompt that the reply's handler shows last. */
    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // text is the receiver of equals, so a toast that is still null gives false and
                // the wait goes on instead of throwing.
                return text.equals(toast());
            }
        });
    }

    @Test
    public void newNameGoesToTheServerAndTheMoreTabAndSettings() throws Exception {
        Activity main = moreTab("zhangsan", "123456");
        assertEquals("张三", text(main, R.id.tv_name));
        click(main, R.id.ihealth_setting_btn);
        Activity settings = next(main);
        click(settings, R.id.setting_account_management);
        Activity person = next(settings);
        assertEquals("张三", text(person, R.id.person_setting_name_tv));
        click(person, R.id.person_setting_name_layout);
        Activity edit = next(person);
        assertEquals("姓名", text(edit, R.id.edit_name_title_tv));
        type(edit, R.id.edit_name_et, "");
        assertFalse(view(edit, R.id.edit_name_save).isClickable());
        // The padded input is expected back without its spaces in the server record and on all
        // three screens below.
        type(edit, R.id.edit_name_et, " 张小三 ");
        click(edit, R.id.edit_name_save);
        // receiveResult hands the edit screen's result code and intent to the person screen as its
        // activity result; without this step the person screen never hears of the new name.
        shadowOf(person).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(),
                shadowOf(edit).getResultIntent());
        waitForToast("修改成功");
        assertEquals("张小三", user("zhangsan").getString("realName"));
        assertEquals("张小三", text(person, R.id.person_setting_name_tv));
        assertEquals("张小三", text(main, R.id.tv_name));
        assertEquals("张小三", text(settings, R.id.setting_account_username));
    }

    @Test
    public void idNumberIsBoundUnlessAnotherAccountHasIt() throws Exception {
        Activity main = moreTab("lisi", "654321");
        click(main, R.id.iv_head);
        Activity person = next(main);
        assertEquals("", text(person, R.id.person_setting_idno_tv));

        click(person, R.id.person_setting_idno_layout);
        answer("110101199003078515");
        // The expected toast says this number is bound to another account, so both the server
        // record and the screen must stay empty.
        waitForToast("该身份证号码已被其他账号绑定");
        assertEquals("", user("lisi").getString("idNo"));
        assertEquals("", text(person, R.id.person_setting_idno_tv));

        click(person, R.id.person_setting_idno_layout);
        answer("310115198808153229");
        waitForToast("绑定成功");
        assertEquals("310115198808153229", user("lisi").getString("idNo"));
        assertEquals("310115198808153229", text(person, R.id.person_setting_idno_tv));
        assertEquals("310115198808153229", PreferenceUtils.getStringValueInPreferences(person, "idNo"));
    }

    @Test
    public void avatarPickedFromTheGalleryIsUploadedAndShown() throws Exception {
        Activity main = moreTab("zhangsan", "123456");
        click(main, R.id.iv_head);
        Activity person = next(main);
        click(person, R.id.person_setting_avatar_layout);
        sheet(R.id.actionsheet_avatar_local);

        // A 64 by 64 plain red JPEG in a temporary file stands as the picked picture; its size and
        // colour are what the last check looks for.
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = File.createTempFile("picked", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent pick = shadowOf(person).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // Returning the file's URI from the picker makes the screen start a crop on that same URI,
        // wrapped as the EXTRA_INTENT of the started intent.
        shadowOf(person).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent crop = shadowOf(person).getNextStartedActivity();
        Intent cropper = crop.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.camera.action.CROP", cropper.getAction());
        assertEquals(Uri.fromFile(file), cropper.getData());
        // A crop result without a data extra is refused at once with a toast, before the result
        // carrying the bitmap under data is delivered.
        shadowOf(person).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals("获取图片失败", toast());
        shadowOf(person).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));

        waitForToast("头像上传成功");
        assertEquals("upload/avatar/1.jpg", user("zhangsan").getString("avatar"));
        assertEquals("upload/avatar/1.jpg", PreferenceUtils.getPreferAvatarUrl(person));
        final ImageView head = view(main, R.id.iv_head);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Bitmap shown = ((BitmapDrawable) head.getDrawable()).getBitmap();
                // The width check shows the head image now holds a 64-pixel-wide bitmap. The red
                // channel is tested against 200 rather than 255 because JPEG compression at
                // quality 90 may shift it.
                return shown.getWidth() == 64 && Color.red(shown.getPixel(32, 32)) > 200;
            }
        });
    }
}
