/*
 * Shows one device's details and lets the user change its nickname and cover image. The launch
 * intent supplies the identifiers, user name and avatar URL; onCreate fills the views from them
 * and then asks the server for the device status. Every request goes through the single
 * okCallBack, which uses the request tag to choose what to update. A cover change goes from the
 * bottom popup to the camera or gallery, then to the system cropper, then to a save on disk and an
 * upload. After a nickname or cover update succeeds, mIsUpdateCover is set, and the back paths use
 * it to return RESULT_OK to the caller.
 */
package com.brinelor.robot.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLBindBean;
import com.brinelor.robot.model.YLDeviceBasicInfoBean;
import com.brinelor.robot.model.YLResponseCommonBean;
import com.brinelor.robot.util.YLImageLoaderUtils;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLPopupWindowUtils;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.util.YLUserInfoUtils;
import com.brinelor.robot.util.YLUtils;
import com.brinelor.robot.view.YLCircleImageView;
import com.brinelor.robot.view.YLPopupWindowFromBottom;
import com.unisound.unikar.karlibrary.model.DeviceUniqueInfo;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLDeviceDetailInfoActivity extends YLBaseActivity {
    /**
     * These three strings are the request tags. okCallBack tells the responses apart by them, and
     * onDestroy cancels any pending request by them, so each new request type needs its own tag in
     * both places.
     */
    private final String DEVICEINFO = "device_detail_info";
    private final String UPDATEUSERAVATAR = "update_user_avatar";
    private final String EDITDEVICE = "edit_device";
    /**
     * This is the fixed target the cropper writes into; each crop overwrites the last one, and the
     * PHOTO_REQUEST_CUT branch reads the result back from here through mImageUri.
     */
    private static final String IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory() + "/temp.jpg"; // 剪切后头像
    /**
     * These request codes pick the branch in onActivityResult; the cropper's result arrives as
     * PHOTO_REQUEST_CUT.
     */
    private final int PHOTO_REQUEST_GALLERY = 0;// 从相册中选择
    private final int PHOTO_REQUEST_CAREMA = 1;// 从相机中选择
    private final int PHOTO_REQUEST_CUT = 2;// 结果
    private final int SET_TTS = 3;
    TextView mTextTitle;
    LinearLayout mBtnBack;
    private YLCircleImageView mImgUserAvatar;
    private TextView mEditDeviceNickName;
    private PopupWindow dialog;
    private TextView mTvProductTag;
    private TextView mTvDeviceTag;
    private TextView mTvFirmwareVersion;
    private TextView mTvAppVersion;
    private String udid;
    private String dAppkey;
    private Context mContext;
    private String mNickName;
    private String mUserAvatar;
    private String mUserName;
    /**
     * Set to true only after a successful cover upload or nickname edit; the back key and back
     * button return RESULT_OK only when it is set.
     */
    private boolean mIsUpdateCover = false;
    private TextView mTvBattery;
    private ImageView mIvBattery;
    private YLPopupWindowFromBottom mAvatarPopupWindow;
    private Uri mImageUri;
    /**
     * The camera's output file, given a new timestamped name for each capture; it is deleted and
     * cleared once the crop result comes back.
     */
    private File mTempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The detail layout is inflated without a parent, so the params passed to addView alone
        // make it fill the body container.
        View contentView = getLayoutInflater().inflate(R.layout.yl_activity_device_detail_info, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);

        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        // The extras must be read before initView and updateDeviceInfo, because those methods copy
        // dAppkey, udid, the user name and the avatar URL into the views.
        udid = getIntent().getStringExtra("udid");
        dAppkey = getIntent().getStringExtra("dAppkey");
        mUserAvatar = getIntent().getStringExtra("user_avatar");
        mUserName = getIntent().getStringExtra("user_name");
        initView();
        updateDeviceInfo();
        //get device status
        List<DeviceUniqueInfo> deviceUniqueInfos = new ArrayList<>();
        DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
        if (!TextUtils.isEmpty(dAppkey)) {
            deviceUniqueInfo.setdAppkey(dAppkey);
        }
        if (!TextUtils.isEmpty(udid)) {
            deviceUniqueInfo.setUdid(udid);
        }
        deviceUniqueInfos.add(deviceUniqueInfo);
        getDeviceStatus(deviceUniqueInfos);
    }


    @Override
    protected void receivedMsg(String message) {

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops pending callbacks from reaching views that have been torn down.
        OkHttpUtils.getInstance().cancelTag(DEVICEINFO);
        OkHttpUtils.getInstance().cancelTag(UPDATEUSERAVATAR);
        OkHttpUtils.getInstance().cancelTag(EDITDEVICE);
    }

    private void initView() {
        // onActivityResult returns early if this URI is null, so it must be set before any crop
        // result can arrive.
        mImageUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION));
        mAvatarPopupWindow = new YLPopupWindowFromBottom(this, this);
        mIsUpdateCover = false;
        mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(clickListener);
        findViewById(R.id.rl_modify_cover).setOnClickListener(clickListener);
        findViewById(R.id.ll_name).setOnClickListener(clickListener);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextTitle.setText(R.string.device_detail_info_title);
        mImgUserAvatar = (YLCircleImageView) findViewById(R.id.img_user_avatar);
        mIvBattery = (ImageView) findViewById(R.id.iv_battery);
        mTvBattery = (TextView) findViewById(R.id.tv_battery);
        mEditDeviceNickName = (TextView) findViewById(R.id.edit_device_nick_name);
        mTvProductTag = (TextView) findViewById(R.id.tv_product_tag);
        // When an extra is absent, its label keeps the text from the layout.
        if (dAppkey != null) {
            mTvProductTag.setText(dAppkey);
        }
        mTvDeviceTag = (TextView) findViewById(R.id.tv_device_tag);
        if (udid != null) {
            mTvDeviceTag.setText(udid);
        }
        mTvFirmwareVersion = (TextView) findViewById(R.id.tv_firmware_version);
        mTvAppVersion = (TextView) findViewById(R.id.tv_app_version);
    }


    private void updateDeviceInfo() {
        // A null or empty user name shows the udid instead. mNickName takes the shown text so that
        // the edit dialog and the "unchanged" check start from it.
        if (mUserName != null) {
            mEditDeviceNickName.setText(mUserName.equals("") ? udid : mUserName);
        } else {
            mEditDeviceNickName.setText(udid);
        }
        mNickName = mEditDeviceNickName.getText().toString();
        // The avatar is loaded only when a URL was passed; the placeholder drawable is shown while
        // it loads or if it fails.
        if (mUserAvatar != null) {
            YLImageLoaderUtils.getInstance().getImgFromNetByUrl(mUserAvatar, mImgUserAvatar, R.drawable.yl_icon_avatar1);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Like the back button in clickListener, this returns RESULT_OK only when something
        // changed, then finishes and plays the right-to-left transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsUpdateCover) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
            }
            finish();
            leftToRight();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showEditNicknameDialog() {
        // The name is re-read from the view, so a failed earlier edit does not carry over into a
        // new dialog.
        mNickName = mEditDeviceNickName.getText().toString();

        View view = LayoutInflater.from(this).inflate(R.layout.yl_dialog_common_title_edit, null);
        final PopupWindow dialog = new PopupWindow(view);
        Button btn_set = (Button) view.findViewById(R.id.btn_set);
        btn_set.setText(R.string.sure);
        final EditText et_title = (EditText) view.findViewById(R.id.et_title);
        et_title.setText(mNickName);
        et_title.setSelection(mNickName.length());
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three outcomes: an unchanged name shows success and closes the dialog
                // without a request; an empty name shows a toast and keeps the dialog open, since
                // it returns before dismiss; any other name is stored in mNickName before
                // updateInfo, which sends it.
                if (mNickName != null && mNickName.equals(et_title.getText().toString())) {
                    YLToaster.showShortToast(YLDeviceDetailInfoActivity.this, getString(R.string.edit_success));
                } else {
                    if (TextUtils.isEmpty(et_title.getText().toString())) {
                        YLToaster.showShortToast(YLDeviceDetailInfoActivity.this, "设备昵称不能为空");
                        return;
                    } else {
                        mNickName = et_title.getText().toString();
                        updateInfo(udid);
                    }
                }
                dialog.dismiss();
            }
        });
        TextView text_back = (TextView) view.findViewById(R.id.text_back);
        text_back.setText(R.string.cancel);
        text_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The root view takes every touch. Together with the full-screen size and no outside
        // touch, only the two buttons can close the dialog.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        dialog.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setTouchable(true);
        dialog.setFocusable(true);
        dialog.setOutsideTouchable(false);
        // 设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        dialog.setBackgroundDrawable(dw);
        dialog.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void getDeviceStatus(List<DeviceUniqueInfo> deviceUniqueInfos) {
        // The response comes back in okCallBack under the DEVICEINFO tag.
        HttpUtils.getDeviceStatusNew(this, DEVICEINFO, deviceUniqueInfos, okCallBack);
    }

    private void updateInfo(String udid) {
        // This progress dialog is closed in onAfter for EDITDEVICE, and also in onError or on a
        // failed response.
        YLPopupWindowUtils.getInstance().showDialog(getString(R.string.changeing), this);
        ArrayMap<String, String> requestStrs = new ArrayMap<>();
        requestStrs.put("udid", udid);
        // The request reads mNickName, so the caller must assign the new name before calling.
        requestStrs.put("nickName", mNickName);
        HttpUtils.updateDeviceInfo(requestStrs, this, EDITDEVICE, okCallBack);
    }

    /**
     * One callback serves all three requests and branches on tag.toString(), so every request must
     * pass one of the tag strings, never null.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

        @Override
        public void onBefore(Request request, Object tag) {
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            // An error only closes the progress dialog; the views keep what they showed before and
            // no message is shown.
            YLPopupWindowUtils.getInstance().dismissDialog();
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(UPDATEUSERAVATAR)) {
                YLResponseCommonBean responseCommonBean = YLJsonParseUtil.json2Object(response.toString(), YLResponseCommonBean.class);
                // An errorCode of 0 means success and sets the result flag. Any other code shows
                // the server's message, and a reply that cannot be parsed shows a generic failure
                // toast.
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    mIsUpdateCover = true;
                    YLToaster.showShortToast(YLDeviceDetailInfoActivity.this, "设备封面成功");
                } else if (responseCommonBean != null) {
                    YLToaster.showShortToast(YLDeviceDetailInfoActivity.this, responseCommonBean.getMessage());
                } else {
                    YLToaster.showShortToast(YLDeviceDetailInfoActivity.this, "设备封面失败");
                }
            } else if (tag.toString().equals(DEVICEINFO)) {
                YLDeviceBasicInfoBean deviceBasicInfoBean = YLJsonParseUtil.json2Object(response.toString(), YLDeviceBasicInfoBean.class);
                // The status is used only when err is 0 and the list has entries; only the first
                // entry is read, because a single device was requested.
                if (deviceBasicInfoBean != null && deviceBasicInfoBean.getErr() == 0 && deviceBasicInfoBean.getList() != null && deviceBasicInfoBean.getList().size() > 0) {
                    try {
                        if (deviceBasicInfoBean.getList().get(0).getOnline() == 1) {
                            // The string "-1%" marks a charging device. It shows the animated
                            // drawable, which stays on its first frame unless start is called.
                            if (deviceBasicInfoBean.getList().get(0).getBatPer().equals("-1%")) {
                                mTvBattery.setText(R.string.charging);
                                mIvBattery.setImageResource(R.drawable.yl_orientation_batterying);
                                AnimationDrawable animationDrawable = (AnimationDrawable) mIvBattery.getDrawable();
                                animationDrawable.start();
                            } else {
                                mTvBattery.setText(getString(R.string.device_electricity) + "\n" + getString(R.string.surplus) + deviceBasicInfoBean.getList().get(0).getBatPer());
                                // For example, "87%" becomes "87", then 87 / 10 = 8, so the
                                // drawable looked up is icon_orientation_battery8. "100%" gives 10
                                // and "5%" gives 0. A name with no matching field falls back
                                // inside getResourceByReflect.
                                String batteryStr = deviceBasicInfoBean.getList().get(0).getBatPer().replace("%", "");
                                int battery = Integer.parseInt(batteryStr) / 10;
                                mIvBattery.setImageResource(getResourceByReflect("icon_orientation_battery" + battery));
                            }
                        } else {
                            mTvBattery.setText(R.string.unknown_electricity_title);
                            mIvBattery.setImageResource(R.drawable.yl_icon_orientation_battery_off);
                        }
                        if (TextUtils.isEmpty(deviceBasicInfoBean.getList().get(0).getAppVer())) {
                            mTvAppVersion.setText(R.string.unknown_title);
                        } else {
                            mTvAppVersion.setText(deviceBasicInfoBean.getList().get(0).getAppVer());
                        }
                        if (TextUtils.isEmpty(deviceBasicInfoBean.getList().get(0).getImgVer())) {
                            mTvFirmwareVersion.setText(R.string.unknown_title);
                        } else {
                            mTvFirmwareVersion.setText(deviceBasicInfoBean.getList().get(0).getImgVer());
                        }
                    } catch (Exception e) {
                        mTvBattery.setText(R.string.unknown_electricity_title);
                        mIvBattery.setImageResource(R.drawable.yl_icon_orientation_battery_off);
                    }
                }
            } else if (tag.toString().equals(EDITDEVICE)) {
                YLBindBean bindBean = YLJsonParseUtil.json2Object(response.toString(), YLBindBean.class);
                if (bindBean != null && bindBean.getErr() == 0) {
                    YLToaster.showShortToast(YLDeviceDetailInfoActivity.this, getString(R.string.edit_success));
                    // A successful rename also sets the result flag, so the caller gets RESULT_OK
                    // and the shown name becomes the one just sent.
                    mIsUpdateCover = true;
                    mEditDeviceNickName.setText(mNickName);
                } else {
                    // The dialog is also closed in onAfter; closing it twice here is harmless for
                    // the popup helper as used in this file.
                    YLPopupWindowUtils.getInstance().dismissDialog();
                    YLToaster.showShortToast(YLDeviceDetailInfoActivity.this, "更新设备信息失败");
                }
            } else {
                YLPopupWindowUtils.getInstance().dismissDialog();
            }
        }

        @Override
        public void onAfter(Object tag) {
            // Only the rename request shows a progress dialog in this file, so onAfter closes it
            // only for that tag.
            if (tag.toString().equals(EDITDEVICE)) {
                YLPopupWindowUtils.getInstance().dismissDialog();
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.rl_modify_cover:
                    updateAvatar();
                    // The keyboard is hidden after the popup opens, so it does not cover the photo
                    // choices.
                    hideKeyboard();
                    break;
                case R.id.ll_name:
                    showEditNicknameDialog();
                    break;
                case R.id.btn_back:
                    // This uses the same result logic as onKeyDown.
                    if (mIsUpdateCover) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                    leftToRight();
                    break;
            }
        }
    };

    private void updateAvatar() {
        // Listeners are replaced on each call. tvTakePhoto takes a photo and tvPickPhoto picks one
        // from the gallery.
        mAvatarPopupWindow.tvTakePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAvatarPopupWindow.dismiss();

                // Without the camera permission, the code asks for it with request code 1.
                // onRequestPermissionsResult then launches the camera itself once it is granted.
                if (!YLUtils.selfPermissionGranted(YLDeviceDetailInfoActivity.this, Manifest.permission.CAMERA)) {
                    YLToaster.showShortToast(YLDeviceDetailInfoActivity.this, "请打开相机权限");
                    ActivityCompat.requestPermissions(YLDeviceDetailInfoActivity.this,
                            new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // When no storage is mounted, no output file is given. The camera branch in
                    // onActivityResult then shows the no-storage toast instead of cropping.
                    if (hasSDcard()) {
                        mTempFile = new File(
                                Environment.getExternalStorageDirectory() + "/KAR/",
                                System.currentTimeMillis() + "tmp.jpg");
                        // The camera writes only into a folder that exists.
                        mTempFile.getParentFile().mkdirs();
                        // 从文件中创建uri
                        Uri uri = Uri.fromFile(mTempFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    }
                    startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
                }
            }
        });
        mAvatarPopupWindow.tvPickPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAvatarPopupWindow.dismiss();
                // The gallery request also uses code 1, but onRequestPermissionsResult continues
                // only for a camera grant, so the user must tap pick again after granting storage
                // access.
                if (!YLUtils.selfPermissionGranted(YLDeviceDetailInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    YLToaster.showShortToast(YLDeviceDetailInfoActivity.this, "请打开读写文件权限");
                    ActivityCompat.requestPermissions(YLDeviceDetailInfoActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                }
            }
        });
        // The cover row is only used to reach its window; gravity places the popup at the bottom
        // centre.
        mAvatarPopupWindow.showAtLocation((View) findViewById(R.id.rl_modify_cover), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // Code 1 is shared by both permission requests, so the first permission must be CAMERA
            // and granted. The camera launch below repeats the tvTakePhoto listener, so a change
            // to one belongs in both.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (hasSDcard()) {
                    mTempFile = new File(
                            Environment.getExternalStorageDirectory() + "/KAR/",
                            System.currentTimeMillis() + "tmp.jpg");
                    mTempFile.getParentFile().mkdirs();
                    // 从文件中创建uri
                    Uri uri = Uri.fromFile(mTempFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
                startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery returns the chosen image's URI in data; without data, nothing is cropped.
        if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri;
                uri = data.getData();
                crop(uri);
            }
        } else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK) {
            // The photo was written to mTempFile. If that field is null, a fixed tmp.jpg in the
            // same folder is used instead.
            if (hasSDcard()) {
                if (mTempFile == null)
                    mTempFile = new File(Environment.getExternalStorageDirectory()
                            + "/KAR/", "tmp.jpg");
                crop(Uri.fromFile(mTempFile));
            } else {
                YLToaster.showShortToast(this, "未找到存储卡，无法存储照片！");
            }
        } else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
            if (data != null) {
                Bitmap bitmap;
                // The cropper returns no bitmap, because return-data is false, so the cropped
                // image is read back from mImageUri rather than from data.
                if (mImageUri == null) {
                    return;
                }
                bitmap = decodeUriAsBitmap(mImageUri);
                boolean saved = SavePicToNative(bitmap);
                // This path must match the folder and file name written by SavePicToNative, since
                // the upload reads the file from disk. A cover that was not written is not sent.
                String path = Environment.getExternalStorageDirectory()
                        + "/KAR/coverIcon" + YLUserInfoUtils.getUserInfo(this).getKarAccount() + "/cover.jpg";
                if (saved) {
                    uploadFile(path);
                } else {
                    YLToaster.showShortToast(this, "设备封面失败");
                }
            }
            // The camera file is removed after every crop result. On the gallery path mTempFile
            // may be null, and the exception this raises is caught here.
            try {
                mTempFile.delete();
                mTempFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // super runs for every request code, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The result is null when the stream cannot be opened or read, or when decodeStream cannot
     * decode it; SavePicToNative then returns false, and the caller shows the failure toast.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 检查SD卡是否存在
     */
    private boolean hasSDcard() {
        // Only MEDIA_MOUNTED counts; read-only or absent storage is treated as no card.
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 保存图片到本地文件中
     * Returns whether the file was written.
     */
    private boolean SavePicToNative(Bitmap picBitmap) {
        FileOutputStream fOut = null;
        BufferedOutputStream bos = null;
        ByteArrayOutputStream baos = null;

        // The bitmap is shown in the avatar view before the write, so the view changes even when
        // saving fails. Quality 100 is ignored by the PNG format, and the PNG bytes are written to
        // cover.jpg.
        if (picBitmap != null) {
            try {
                mImgUserAvatar.setImageBitmap(picBitmap); // 将图片显示到ImageView中
                baos = new ByteArrayOutputStream();
                picBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos); // 压缩文件
                byte[] bitmapByte = baos.toByteArray();

                // There is one folder per account, KAR/coverIcon followed by the account;
                // onActivityResult builds the same path for the upload.
                File tmpfolder = new File(Environment.getExternalStorageDirectory()
                        + "/KAR/coverIcon" + YLUserInfoUtils.getUserInfo(this).getKarAccount() + "/");
                if (!tmpfolder.exists()) {
                    tmpfolder.mkdirs();// 创建文件夹
                }
                File tmpfile = new File(Environment.getExternalStorageDirectory()
                        + "/KAR/coverIcon" + YLUserInfoUtils.getUserInfo(this).getKarAccount() + "/", "cover.jpg");
                // FileOutputStream truncates an existing file, so each save replaces the previous
                // cover.
                if (!tmpfile.exists()) {
                    tmpfile.createNewFile();
                }
                fOut = new FileOutputStream(tmpfile);
                bos = new BufferedOutputStream(fOut);
                bos.write(bitmapByte);
                bos.flush();
                // Returning inside try still runs finally, so all the streams are closed before
                // the caller uploads the file.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing bos also closes fOut; the later close of fOut then has no effect.
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * 裁减照片
     */
    private void crop(Uri uri) {
        // 对拍照或选择的图片进行裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The source URI is either the gallery's content URI or the camera's file URI.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        // 裁剪比例及输出的宽和高: 23:25 is 345x375, as integers, which the cropper reads
        intent.putExtra("aspectX", 23);
        intent.putExtra("aspectY", 25);
        // 345 / 23 = 15 and 375 / 25 = 15, so the output size keeps the same 23:25 ratio as the
        // crop frame.
        intent.putExtra("outputX", 345);
        intent.putExtra("outputY", 375);
        // With return-data false, the cropper writes to EXTRA_OUTPUT, which is mImageUri. That is
        // why the PHOTO_REQUEST_CUT branch decodes from that URI.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, PHOTO_REQUEST_CUT);

    }

    /**
     * The field is found by name through reflection and its int value is read. Because the field
     * is static, the argument to getInt is ignored. Any failure, such as a missing field, returns
     * the battery-off drawable instead of throwing.
     */
    private int getResourceByReflect(String imageName) {
        Class<R.drawable> drawable = R.drawable.class;
        Field field = null;
        int r_id;
        try {
            field = drawable.getField(imageName);
            r_id = field.getInt(field.getName());
        } catch (Exception e) {
            r_id = R.drawable.yl_icon_battery_off;
        }
        return r_id;
    }

    private void uploadFile(String path) {
        // The path must point to the file written by SavePicToNative; the result arrives in
        // okCallBack under the UPDATEUSERAVATAR tag.
        HttpUtils.uploadDeviceCover(udid, path, this, UPDATEUSERAVATAR, okCallBack);
    }
}
