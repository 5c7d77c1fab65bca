/*
 * Edits the signed-in user's profile in three flows, all of which go through PersonService with a
 * SettingHandler. The name goes to EditNameActivity and comes back in onActivityResult, then
 * tryChangeRealName sends the whole stored profile with the new name. The ID number is typed into
 * a dialog and sent by tryBindIdNo. The avatar comes from the gallery or the camera and passes
 * through the system crop screen before tryPostAvatar uploads a file. IMAGE_FILE_PATH, mAvatar and
 * mCurrentPhotoFile carry the picture between these steps across activity results.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.privevex.R;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.http.IHealthClient;
import cn.privevex.service.ImageLoaderService;
import cn.privevex.service.PersonService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PhotoUtil;
import cn.privevex.util.PreferenceUtils;
import cn.privevex.util.PromptUtil;
import cn.privevex.util.StringUtil;
import cn.privevex.view.ActionSheet;
import cn.privevex.view.CircleImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 个人设置: avatar, real name, username and ID number. Every change is sent to the server first
 * and stored in the preferences on success; the "more" page and the settings screen are then
 * refreshed when they exist.
 */
@EActivity(R.layout.activity_person_setting)
public class PersonSettingActivity extends Activity {

    /**
     * Request codes that route onActivityResult: the gallery before and from API 19, the camera,
     * the crop result and name editing.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int IMAGE_REQUEST_CODE_KITKAT = 1;
    private static final int CAMERA_REQUEST_CODE = 2;
    private static final int RESULT_REQUEST_CODE = 3;
    private static final int EDIT_NAME_REQUEST_CODE = 4;

    /**
     * Folder where the camera photo and the crop output are written.
     */
    private static final File PHOTO_DIR = new File("/sdcard/IHealthy/");

    private PersonService mPersonService;

    @ViewById(R.id.person_setting_avatar)
    protected CircleImageView mAvatarView;

    @ViewById(R.id.person_setting_name_tv)
    protected TextView mNameView;

    @ViewById(R.id.person_setting_username_tv)
    protected TextView mUserNameView;

    @ViewById(R.id.person_setting_idno_tv)
    protected TextView mIdNoView;

    private ImageLoaderService mImageLoaderService;

    private Dialog mActionSheet;

    /**
     * The bitmap returned by the last crop, kept as a fallback for the upload.
     */
    private Bitmap mAvatar;

    /**
     * The source photo to crop: either the camera's output or the file resolved from the gallery
     * pick.
     */
    private File mCurrentPhotoFile;

    /**
     * The output path given to the last camera or crop intent. tryPostAvatar uploads this file
     * when it exists.
     */
    private String IMAGE_FILE_PATH = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPersonService = ActivityUtil.getApplication(this).getPersonSevice(this);
        mImageLoaderService = ActivityUtil.getApplication(this).getImageLoaderManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("个人设置");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("个人设置");
        MobclickAgent.onPause(this);
    }

    @AfterViews
    protected void init() {
        showAvatar();
        JSONObject personInfo = getPersonInfo();
        // getPersonInfo never returns null, so a missing profile shows empty fields instead of
        // failing.
        mNameView.setText(personInfo.getString("realName"));
        String userName = personInfo.getString("username");
        // Falls back to the log-in name when the stored profile has no username.
        mUserNameView.setText(StringUtil.isEmpty(userName)
                ? PreferenceUtils.getPreferLoginName(this) : userName);
        mIdNoView.setText(PreferenceUtils.getStringValueInPreferences(this, "idNo"));
    }

    public void onTitleBackClicked(View view) {
        onBackPressed();
    }

    @Click({R.id.person_setting_avatar_layout, R.id.person_setting_name_layout,
            R.id.person_setting_idno_layout})
    protected void onSettingClicked(View view) {
        switch (view.getId()) {
            case R.id.person_setting_avatar_layout:
                mActionSheet = ActionSheet.showSheet(this,
                        R.layout.actionsheet_person_setting_avatar, null, null);
                break;
            case R.id.person_setting_name_layout:
                String realName = getPersonInfo().getString("realName");
                Intent intent = new Intent(this, EditNameActivity_.class);
                intent.putExtra("title", "姓名");
                // EditNameActivity receives an empty string rather than null when no name is
                // stored.
                intent.putExtra("userName", realName == null ? "" : realName);
                startActivityForResult(intent, EDIT_NAME_REQUEST_CODE);
                break;
            case R.id.person_setting_idno_layout:
                showIdNoDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The stored profile JSON, or an empty object when none is stored.
     */
    private JSONObject getPersonInfo() {
        String json = PreferenceUtils.getPreferPersonInfo(this);
        JSONObject personInfo = StringUtil.isEmpty(json) ? null : JSON.parseObject(json);
        return personInfo == null ? new JSONObject() : personInfo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EDIT_NAME_REQUEST_CODE) {
            // Only result code 2004 with data counts as a confirmed edit; any other result leaves
            // the name unchanged.
            if (resultCode == 2004 && data != null) {
                tryChangeRealName(data.getStringExtra("userName"));
            }
        } else if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                // The pre-4.4 picker already crops, like the crop step itself.
                case IMAGE_REQUEST_CODE:
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        getImageToView(data);
                        tryPostAvatar();
                    }
                    break;
                case IMAGE_REQUEST_CODE_KITKAT:
                    // The chosen document is resolved to a file path so it can be passed to the
                    // crop screen.
                    mCurrentPhotoFile = new File(PhotoUtil.getPath(this, data.getData()));
                    doCropPhoto(mCurrentPhotoFile);
                    break;
                case CAMERA_REQUEST_CODE:
                    // mCurrentPhotoFile was set in choosePhotoFromTakePhoto before the camera
                    // started.
                    doCropPhoto(mCurrentPhotoFile);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the stored profile with the new realName as "userJson"; on success that JSON becomes
     * the stored profile.
     */
    private void tryChangeRealName(final String realName) {
        if (NetworkUtils.isConnectWithTip(this, "您未连接网络，无法修改")) {
            // The whole stored profile is sent, so every field other than realName goes back
            // unchanged.
            JSONObject personInfo = getPersonInfo();
            personInfo.put("realName", realName);
            final String personInfoJson = personInfo.toJSONString();
            LoadingUtil.show(this);
            mPersonService.startPostPersonInfoRequest(personInfoJson,
                    new SettingHandler() {
                        @Override
                        public void onRequestSucceeded(Object data) {
                            LoadingUtil.dismiss();
                            // The stored profile is replaced by the JSON that was sent, not by
                            // anything taken from the reply.
                            PreferenceUtils.modifyStringValueInPreferences(
                                    PersonSettingActivity.this, "personalInfo", personInfoJson);
                            PreferenceUtils.modifyStringValueInPreferences(
                                    PersonSettingActivity.this, "user_name", realName);
                            mNameView.setText(realName);
                            // The more page is refreshed only while its fragment is attached to an
                            // activity.
                            if (MainMoreFragment.INSTANCE != null
                                    && MainMoreFragment.INSTANCE.getActivity() != null) {
                                MainMoreFragment.INSTANCE.setUserName();
                            }
                            if (SettingActivity.INSTANCE != null) {
                                SettingActivity.INSTANCE.setUserName(personInfoJson);
                            }
                            PromptUtil.show(PersonSettingActivity.this, "修改成功");
                        }
                    });
        }
    }

    private void showIdNoDialog() {
        final EditText idNoView = new EditText(this);
        idNoView.setHint("请输入身份证号码");
        // Pre-filled with the stored number so that the user can correct it.
        idNoView.setText(PreferenceUtils.getStringValueInPreferences(this, "idNo"));
        new AlertDialog.Builder(this)
                .setTitle("绑定身份证号码")
                .setView(idNoView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tryBindIdNo(idNoView.getText().toString().trim());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void tryBindIdNo(final String idNo) {
        // Checked before the network, so an empty entry gets its own prompt and nothing is sent.
        if (StringUtil.isEmpty(idNo)) {
            PromptUtil.show(this, "身份证号码不能为空");
        } else if (NetworkUtils.isConnectWithTip(this, "您未连接网络，无法绑定")) {
            LoadingUtil.show(this);
            mPersonService.tryBindIDNO(idNo, new SettingHandler() {
                @Override
                public void onRequestSucceeded(Object data) {
                    LoadingUtil.dismiss();
                    // The number is stored locally only after the server accepts it.
                    PreferenceUtils.modifyStringValueInPreferences(
                            PersonSettingActivity.this, "idNo", idNo);
                    mIdNoView.setText(idNo);
                    PromptUtil.show(PersonSettingActivity.this, "绑定成功");
                }
            });
        }
    }

    /**
     * Uploads the cropped picture. When the crop left no file at its output path, the bitmap it
     * returned is written to the cache and sent instead.
     */
    private void tryPostAvatar() {
        // A missing path or missing file means the crop wrote no output, and then the bitmap from
        // the result is used.
        File file = IMAGE_FILE_PATH == null ? null : new File(IMAGE_FILE_PATH);
        if ((file == null || !file.exists()) && mAvatar != null) {
            // The fallback file gets a millisecond timestamp name in the cache directory and is
            // written as a JPEG at quality 90.
            file = new File(getCacheDir(), getPhotoName());
            try {
                FileOutputStream out = new FileOutputStream(file);
                mAvatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } catch (IOException e) {
                // A failed write drops the fallback, and the flow ends in the 获取图片失败 prompt below.
                file = null;
            }
        }
        if (file == null || !file.exists()) {
            PromptUtil.show(this, "获取图片失败");
            return;
        }
        if (NetworkUtils.isConnectWithTip(this, "您未连接网络，无法上传头像")) {
            LoadingUtil.show(this);
            mPersonService.tryPostUserAvatar(file, new SettingHandler() {
                @Override
                public void onRequestSucceeded(Object data) {
                    LoadingUtil.dismiss();
                    // The reply's data is the avatar's path under getBaseUrlWithoutMobileapi().
                    PreferenceUtils.modifyStringValueInPreferences(
                            PersonSettingActivity.this, "avatar_url",
                            data == null ? null : data.toString());
                    // Reloads the avatar from the newly stored path.
                    showAvatar();
                    if (MainMoreFragment.INSTANCE != null
                            && MainMoreFragment.INSTANCE.getActivity() != null) {
                        MainMoreFragment.INSTANCE.setUserAvatar();
                    }
                    if (SettingActivity.INSTANCE != null) {
                        SettingActivity.INSTANCE.setUserAvatar();
                    }
                    PromptUtil.show(PersonSettingActivity.this, "头像上传成功");
                }
            });
        }
    }

    private void showAvatar() {
        mImageLoaderService.displayImage(
                IHealthClient.getBaseUrlWithoutMobileapi() + PreferenceUtils.getPreferAvatarUrl(this),
                mAvatarView,
                mImageLoaderService.defaultDisplayImageOptionsBuilder(R.drawable.avatar),
                null);
    }

    /**
     * The sheet is dismissed whichever button was pressed.
     */
    public void onActionSheetClicked(View view) {
        switch (view.getId()) {
            case R.id.actionsheet_avatar_photo:
                // Taking a photo needs mounted external storage, because the camera writes into
                // PHOTO_DIR.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    choosePhotoFromTakePhoto();
                } else {
                    Toast.makeText(this, "没有sd卡", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.actionsheet_avatar_local:
                choosePhotoFromGallery();
                break;
            default:
                break;
        }
        mActionSheet.dismiss();
    }

    private void choosePhotoFromGallery() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Before API 19 the picker itself gets the crop extras and returns the cropped image. From
        // API 19 the document picker returns only a file, which is then cropped in a separate
        // step.
        if (Build.VERSION.SDK_INT < 19) {
            startActivityForResult(getPhotoPickIntent(), IMAGE_REQUEST_CODE);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            startActivityForResult(intent, IMAGE_REQUEST_CODE_KITKAT);
        }
    }

    private Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        return getCropIntent(intent);
    }

    private String getPhotoName() {
        // The current time in milliseconds plus ".jpg". Two calls in the same millisecond give the
        // same name.
        return (Calendar.getInstance().getTimeInMillis()) + ".jpg";
    }

    private void doCropPhoto(File f) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(f), "image/*");
        // getCropIntent replaces IMAGE_FILE_PATH with a new output path, so the upload sends the
        // crop output and not the source photo.
        startActivityForResult(getCropIntent(intent), RESULT_REQUEST_CODE);
    }

    /**
     * A 1:1 crop scaled to 320x320; the bitmap comes back in the result, and the file at
     * "output" is the one uploaded.
     */
    private Intent getCropIntent(Intent intent) {
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        // Each call picks a new timestamped output file and records it for tryPostAvatar.
        IMAGE_FILE_PATH = "/sdcard/IHealthy/" + getPhotoName();
        if (!PHOTO_DIR.exists()) {
            PHOTO_DIR.mkdir();
        }
        intent.putExtra("output", Uri.fromFile(new File(IMAGE_FILE_PATH)));
        intent.putExtra("outputFormat", "JPEG");
        return Intent.createChooser(intent, "选择图片");
    }

    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // The crop returns the bitmap under "data" because return-data is set to true.
            mAvatar = extras.getParcelable("data");
            if (mAvatar != null) {
                mAvatarView.setImageBitmap(mAvatar);
            }
        }
    }

    private void choosePhotoFromTakePhoto() {
        if (!PHOTO_DIR.exists()) {
            PHOTO_DIR.mkdirs();
        }
        // The camera writes the full photo here; it is cropped afterwards.
        mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoName());
        // Set here as well, but after the camera returns, doCropPhoto replaces it before any
        // upload.
        IMAGE_FILE_PATH = mCurrentPhotoFile.toString();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    /**
     * The failure branch shared by the three changes.
     */
    private class SettingHandler extends ResponseHandler {
        @Override
        public void onRequestFailed(Object data) {
            LoadingUtil.dismiss();
            try {
                // A non-negative integer code goes to the shared onLoginError handling, and a
                // negative one only dismisses the indicator. Data that is not an Integer fails the
                // cast and is shown as text instead.
                if ((Integer) data > -1) {
                    super.onLoginError(PersonSettingActivity.this, data);
                }
            } catch (Exception e) {
                PromptUtil.show(PersonSettingActivity.this, data.toString());
            }
        }
    }
}
