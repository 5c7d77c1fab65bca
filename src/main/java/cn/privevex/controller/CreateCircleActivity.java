/*
 * Lets the user create a health circle or edit an existing one, with a square avatar taken by
 * camera or picked from the gallery. A "friendGroup" JSON extra puts the screen in edit mode:
 * initView fills the fields from it and the request carries its id, while without it the request
 * carries -1. Picked or captured images are cropped to 320x320, and the crop writes a timestamped
 * JPEG under /sdcard/IHealthy/ whose path is kept in IMAGE_FILE_PATH for upload. After a
 * successful request the activity finishes with result code 2013 and the server's response as the
 * "friendGroup" extra.
 */
package cn.privevex.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.privevex.R;
import cn.privevex.dao.ResponseHandler;
import cn.privevex.http.IHealthClient;
import cn.privevex.log.Logger;
import cn.privevex.model.FriendGroup;
import cn.privevex.service.CircleService;
import cn.privevex.service.ImageLoaderService;
import cn.privevex.util.ActivityUtil;
import cn.privevex.util.LoadingUtil;
import cn.privevex.util.NetworkUtils;
import cn.privevex.util.PhotoUtil;
import cn.privevex.util.PromptUtil;
import cn.privevex.util.StringUtil;
import cn.privevex.view.ActionSheet;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_create_circle)
public class CreateCircleActivity extends Activity {

    private static final Logger LOGGER = Logger.getLogger(CreateCircleActivity.class);

    @ViewById(R.id.create_circle_layout)
    protected RelativeLayout createLayout;

    @ViewById(R.id.circle_avatar)
    protected ImageView mAvatarView;

    @ViewById(R.id.circle_name_view)
    protected EditText nameView;

    @ViewById(R.id.circle_description_view)
    protected EditText descriptionView;

    @ViewById(R.id.circle_notice_view)
    protected EditText noticeView;

    @ViewById(R.id.create_circle_title_tv)
    protected TextView titleView;

    private CircleService mCircleService;
    private ImageLoaderService mImageLoaderService;

    /**
     * Null means create mode; non-null means edit mode, and this mode decides the request id, the
     * success prompt and the result target class.
     */
    private FriendGroup mFriendGroup;

    /**
     * Kept so onActionSheetClicked can dismiss the sheet; showAvatarDialog must run first or that
     * dismiss has nothing to act on.
     */
    private Dialog mActionSheet;

    private Bitmap mAvatar;

    private static final File PHOTO_DIR = new File("/sdcard/IHealthy/");
    /**
     * Shared between the camera launch and onActivityResult, which crops the photo the camera
     * wrote to this file.
     */
    private File mCurrentPhotoFile;

    /**
     * Each code routes one kind of result in onActivityResult: 0 is a pre-KitKat pick that already
     * includes the crop, 1 is a KitKat document pick, 2 is a camera shot and 3 is a finished crop.
     */
    private static final int CAMERA_REQUEST_CODE = 2;
    private static final int RESULT_REQUEST_CODE = 3;
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int IMAGE_REQUEST_CODE_KITKAT = 1;
    /**
     * Holds the path of the latest camera or crop output; the submit handler uploads it only if a
     * file exists there.
     */
    private String IMAGE_FILE_PATH = null;
    private Boolean isChangedImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the content view is set, or the window feature is not applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCircleService = ActivityUtil.getApplication(this).getCircleService(
                this);
        mImageLoaderService = ActivityUtil.getApplication(this)
                .getImageLoaderManager();
        // A missing extras bundle leaves mFriendGroup null, so the screen opens in create mode.
        if (getIntent().getExtras() != null) {
            mFriendGroup = JSON.parseObject(getIntent().getExtras().getString(
                    "friendGroup"), FriendGroup.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end calls use the same page label so the analytics can pair them.
        MobclickAgent.onPageStart("创建圈子");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("创建圈子");
        MobclickAgent.onPause(this);
    }

    @AfterViews
    protected void initView() {
        if (mFriendGroup != null) {
            // The avatar URL is the server root plus "upload/avatar/" plus the stored photo path,
            // so a path "a.jpg" loads from base + "upload/avatar/a.jpg"; the default drawable
            // shows while loading or on failure.
            mImageLoaderService
                    .displayImage(
                            IHealthClient.getBaseUrlWithoutMobileapi()
                                    + "upload/avatar/"
                                    + mFriendGroup.getPhotoPath(),
                            mAvatarView,
                            mImageLoaderService
                                    .defaultDisplayImageOptionsBuilder(R.drawable.friend_circle_avatar),
                            null);
            titleView.setText(mFriendGroup.getName());
            nameView.setText(mFriendGroup.getName());
            descriptionView.setText(mFriendGroup.getDescription());
            noticeView.setText(mFriendGroup.getNotice());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for every request code, so a cancelled camera, picker or
        // crop changes nothing on screen.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                // Both results carry a cropped bitmap in the "data" extra, because the pre-KitKat
                // pick intent already includes the crop extras.
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        isChangedImage = true;
                        getImageToView(data);
                    }
                    break;
                case IMAGE_REQUEST_CODE_KITKAT:
                    // The document URI from the KitKat picker is turned into a file path so it can
                    // be handed to the crop as a file URI.
                    mCurrentPhotoFile = new File(
                            PhotoUtil.getPath(this, data.getData()));
                    doCropPhoto(mCurrentPhotoFile);
                    break;
                case CAMERA_REQUEST_CODE:
                    // The camera wrote its photo to mCurrentPhotoFile, set before launch, so the
                    // result intent itself is not read.
                    doCropPhoto(mCurrentPhotoFile);
                    break;
                default:
                    break;
            }
        }

        // Reached for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onTitleBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Name and description are required, and are checked and sent trimmed. The notice may be empty.
     * A null file means the current avatar is kept; so does a path whose picker, camera or crop was
     * cancelled, since no file was written there.
     */
    public void onCreateCircleClicked(View view) {
        if (StringUtil.isEmpty(nameView.getText().toString().trim())) {
            PromptUtil.show(this, "健康圈名称不能为空");
        } else if (StringUtil.isEmpty(descriptionView.getText().toString().trim())) {
            PromptUtil.show(this, "健康圈描述不能为空");
        } else {
            // Edit mode sends the loaded group's id so the server updates it instead of creating a
            // new circle.
            if (mFriendGroup != null) {
                if (IMAGE_FILE_PATH == null || !new File(IMAGE_FILE_PATH).exists()) {
                    tryUpdateCircle(mFriendGroup.getId(), nameView.getText()
                            .toString().trim(), descriptionView.getText()
                            .toString().trim(), noticeView.getText().toString()
                            .trim(), null);
                } else {
                    tryUpdateCircle(mFriendGroup.getId(), nameView.getText()
                            .toString().trim(), descriptionView.getText()
                            .toString().trim(), noticeView.getText().toString()
                            .trim(), new File(IMAGE_FILE_PATH));
                }
            } else {
                if (IMAGE_FILE_PATH == null || !new File(IMAGE_FILE_PATH).exists()) {
                    tryCreateCircle(nameView.getText().toString().trim(),
                            descriptionView.getText().toString().trim(),
                            noticeView.getText().toString().trim(), null);
                } else {
                    tryCreateCircle(nameView.getText().toString().trim(),
                            descriptionView.getText().toString().trim(),
                            noticeView.getText().toString().trim(), new File(
                                    IMAGE_FILE_PATH));
                }
            }
        }
    }

    public void showAvatarDialog(View view) {
        mActionSheet = ActionSheet.showSheet(this,
                R.layout.actionsheet_person_setting_avatar, null, null);
    }

    /**
     * Shares the service call with tryCreateCircle; only the id differs, the group's real id here
     * against -1 there.
     */
    private void tryUpdateCircle(long id, String name, String description,
            String notice, File avatarFile) {
        // When offline the check shows a tip and nothing is sent; when online the loading
        // indicator stays up until the handler dismisses it on success or failure.
        if (NetworkUtils.isConnectWithTip(this, "您未连接网络，无法创建健康圈")) {
            LoadingUtil.show(this);
            mCircleService.tryCreateCircle(id, name, description, notice,
                    avatarFile, getResponseHandler());
        }
    }

    private void tryCreateCircle(String name, String description,
            String notice, File avatarFile) {
        if (NetworkUtils.isConnectWithTip(this, "您未连接网络，无法创建健康圈")) {
            LoadingUtil.show(this);
            mCircleService.tryCreateCircle(-1, name, description, notice,
                    avatarFile, getResponseHandler());
        }
    }

    /**
     * A new handler is built per request; it reads mFriendGroup at response time to choose the
     * create or edit prompt and result target.
     */
    private ResponseHandler getResponseHandler() {
        return new ResponseHandler() {

            @Override
            public void onRequestSucceeded(Object data) {
                LOGGER.method("getResponseHandler").debug("onRequstSuccess",
                        data);
                LoadingUtil.dismiss();
                Intent intent = new Intent();
                boolean isCreate = mFriendGroup == null ? true : false;
                PromptUtil.show(CreateCircleActivity.this, isCreate ? "创建成功"
                        : "修改成功");
                intent.setClass(CreateCircleActivity.this,
                        isCreate ? SearchCircleActivity.class
                                : FriendCircleDetaiActivity.class);
                // The response is passed back as text, so the caller receives the created or
                // updated circle without a second request.
                intent.putExtra("friendGroup", data.toString());
                setResult(2013, intent);
                finish();
            }

            @Override
            public void onRequestFailed(Object data) {
                LOGGER.method("getResponseHandler").debug("onRequstFailed",
                        data);
                LoadingUtil.dismiss();
                try {
                    // Integer data is treated as an error code: 3 goes to onLoginError and -1 is
                    // dropped silently. Any other type fails the cast, and its text is shown to
                    // the user instead.
                    if ((Integer) data > -1) {
                        super.onLoginError(CreateCircleActivity.this, data);
                    }
                } catch (Exception e) {
                    PromptUtil
                            .show(CreateCircleActivity.this, data.toString());
                }
            }

        };
    }

    public void onActionSheetClicked(View view) {
        switch (view.getId()) {
            case R.id.actionsheet_avatar_photo:
                // The camera photo is written under /sdcard, so it needs mounted external storage;
                // the gallery branch has no such check.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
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
        // Runs after any click, including unknown ids, so the sheet always closes.
        mActionSheet.dismiss();
    }

    private void choosePhotoFromGallery() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Below KitKat the intent built above is replaced entirely, so its category and type are
        // dropped and the picker crops in the same step. From KitKat on, ACTION_OPEN_DOCUMENT
        // returns only a URI and the crop is launched separately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // 4.4以下
            intent = getPhotoPickIntent();
            startActivityForResult(intent, IMAGE_REQUEST_CODE);
        } else { // 4.4及以上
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
        // The name is the current time in milliseconds, so 1234 gives "1234.jpg"; two calls in the
        // same millisecond give the same name.
        return (Calendar.getInstance().getTimeInMillis()) + ".jpg";
    }

    /**
     * Its result returns under RESULT_REQUEST_CODE and is shown by getImageToView.
     */
    private void doCropPhoto(File f) {
        Intent intent = getCropImageIntent(Uri.fromFile(f));
        startActivityForResult(intent, RESULT_REQUEST_CODE);

    }

    private Intent getCropImageIntent(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        return getCropIntent(intent);
    }

    /**
     * Shared by both crop paths, so it sets the 1:1 ratio, the 320x320 output and IMAGE_FILE_PATH
     * for every pick.
     */
    private Intent getCropIntent(Intent intent) {
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        // The bitmap comes back in the "data" extra for the preview, while the "output" extra
        // below has the same crop written to the file that gets uploaded.
        intent.putExtra("return-data", true);
        // The path is assigned when the intent is built, not when the crop finishes. A cancelled
        // crop still leaves a path set, with no file behind it.
        IMAGE_FILE_PATH = "/sdcard/IHealthy/" + getPhotoName();
        isChangedImage = true;
        File tempFile = new File(IMAGE_FILE_PATH);
        File temp = new File("/sdcard/IHealthy/");
        // mkdir creates only this last level, unlike the mkdirs used for the camera folder.
        if (!temp.exists()) {
            temp.mkdir();
        }

        intent.putExtra("output", Uri.fromFile(tempFile));
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        // The chooser wraps the crop intent, so the caller starts the chooser, not the crop intent
        // itself.
        Intent wrapperIntent = Intent.createChooser(intent, "选择图片");
        return wrapperIntent;
    }

    /**
     * Preview only: the upload reads the file at IMAGE_FILE_PATH, not this bitmap, and a result
     * without extras leaves the old preview.
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            mAvatar = extras.getParcelable("data");
            mAvatarView.setImageBitmap(mAvatar);
        }
    }

    private void choosePhotoFromTakePhoto() {
        if (!PHOTO_DIR.exists()) {
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
        }
        mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoName());// 给新照的照片文件命名
        Log.i("URI", mCurrentPhotoFile.toString());
        isChangedImage = true;
        // Points at the raw photo only until the crop intent is built, when getCropIntent replaces
        // it with a new timestamped crop file.
        IMAGE_FILE_PATH = mCurrentPhotoFile.toString();
        Intent intent = getTakePickIntent(mCurrentPhotoFile);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    private static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // With EXTRA_OUTPUT the camera saves the full image to the given file instead of returning
        // a thumbnail in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

}
