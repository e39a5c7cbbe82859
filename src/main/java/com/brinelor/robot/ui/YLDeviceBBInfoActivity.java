/*
 * Shows one device's child profile (nickname, birthday, gender) fetched from the server, lets the
 * user edit and save it, and lets the user set a new device cover from the camera or gallery.
 * onCreate requests the profile, and one shared callback, okCallBack, dispatches every response by
 * its tag string: the fetch fills the fields, a successful save closes the screen, and a
 * successful cover upload sets isUpdateCover. The cover path runs updateAvatar, then camera or
 * gallery, then crop, then onActivityResult decodes the crop file, writes it to a per-account
 * cover file and uploads that file. The fields mDviceInfo, mSex, mTempFile and isUpdateCover carry
 * state between these asynchronous steps. Several exits hand result code 1001 and the udid back to
 * the caller.
 */
package com.brinelor.robot.ui;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLBindBean;
import com.brinelor.robot.model.YLDeviceInfoBean;
import com.brinelor.robot.model.YLUserInfoBean;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLPopupWindowUtils;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.util.YLUserInfoUtils;
import com.brinelor.robot.util.YLUtils;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLDeviceBBInfoActivity extends YLBaseActivity {

    /**
     * Tag for the profile fetch; okCallBack compares each response tag against it, and onDestroy
     * cancels pending requests by it.
     */
    private final String DEVICEINFO = "device_info";

    /**
     * Tag for saving the edited profile; a success response with this tag leads to showResult with
     * skip set to true.
     */
    private final String EDITDEVICE = "edit_device";

    /**
     * Tag for the cover upload; a success response with this tag sets isUpdateCover.
     */
    private final String UPDATEUSERAVATAR = "update_user_avatar";

    /* 用来标识请求gallery的activity */
    private final int PHOTO_REQUEST_GALLERY = 0;
    /* 用来标识请求照相功能的activity */
    private final int PHOTO_REQUEST_CAREMA = 1;
    /* 用来标识请求裁剪图片后的activity */
    private final int PHOTO_REQUEST_CUT = 2;

    /**
     * Fixed crop output path, computed once when the class loads; mImageUri points at it, crop
     * writes to it, and the PHOTO_REQUEST_CUT branch decodes it.
     */
    private static final String IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory() + "/temp.jpg";
    /**
     * Set in initView and read by both crop and the crop result branch, which must agree on the
     * same file.
     */
    private Uri mImageUri;

    private EditText mEditBbNickName;
    private EditText mEditBbBirthday;
    private EditText mEditBbSex;
    /**
     * Bottom popup holding the take-photo and pick-photo entries that updateAvatar wires up.
     */
    private YLPopupWindowFromBottom mAvatarPopupWindow;

    /**
     * Gender chooser, built again on each open by updateSexPopup; each of its buttons dismisses
     * it.
     */
    PopupWindow mSexPopBottom;

    /**
     * Gender value sent as "gender" by updateInfo. It stays empty until the server returns a
     * non-empty gender or the user picks one, in which case the popup stores "男" or "女".
     */
    String mSex = "";
    /**
     * First device of the fetch response; it feeds the form fields and the date picker's starting
     * date.
     */
    private YLDeviceInfoBean.DeviceInfo mDviceInfo;

    /**
     * Device id from the "udid" extra; used in the fetch, the save and the upload, and returned to
     * the caller as "edit_udid".
     */
    private String udid;

    /**
     * Camera output file, chosen just before the camera starts and read back in onActivityResult;
     * it is deleted and cleared after a successful crop.
     */
    private File mTempFile;

    /**
     * Set to true each time the date dialog opens and cleared on the first confirm, so one opening
     * writes the birthday at most once.
     */
    private boolean mIsDatePicker = true;

    /**
     * Becomes true only after a successful cover upload; together with mFrom it decides whether
     * leaving sets result 1001.
     */
    private boolean isUpdateCover = false;

    /**
     * Value of the "from" extra; any non-null value makes the back paths set result 1001 even when
     * nothing changed.
     */
    private String mFrom;

    TextView text_title;
    LinearLayout btn_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rl_body is looked up right after super.onCreate, so the layout holding it must already
        // be in the window; this screen's content is added into it filling both dimensions.
        View contentView = getLayoutInflater().inflate(R.layout.yl_activity_device_bb_info, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);

        udid = getIntent().getStringExtra("udid");
        // The caller's dAppkey is not stored; it only goes into the fetch request below.
        mFrom = getIntent().getStringExtra("from");
        String dAppkey = getIntent().getStringExtra("dAppkey");
        initView();
        // The fetch takes a list; here it has one entry, and an empty udid or dAppkey leaves that
        // field unset rather than set to an empty string.
        List<DeviceUniqueInfo> deviceUniqueInfos = new ArrayList<>();
        DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
        if (!TextUtils.isEmpty(dAppkey)) {
            deviceUniqueInfo.setdAppkey(dAppkey);
        }
        if (!TextUtils.isEmpty(udid)) {
            deviceUniqueInfo.setUdid(udid);
        }
        deviceUniqueInfos.add(deviceUniqueInfo);
        // Asynchronous: the form stays empty until the DEVICEINFO response reaches okCallBack and
        // calls updateDeviceInfo.
        getDeviceInfo(deviceUniqueInfos);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests by tag when the screen is destroyed.
        OkHttpUtils.getInstance().cancelTag(DEVICEINFO);
        OkHttpUtils.getInstance().cancelTag(EDITDEVICE);
        OkHttpUtils.getInstance().cancelTag(UPDATEUSERAVATAR);
    }

    @Override
    protected void receivedMsg(String message) {

    }

    private void initView() {
        // Uri of the fixed crop file, created here so it exists before any crop starts.
        mImageUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION));
        mAvatarPopupWindow = new YLPopupWindowFromBottom(this, YLDeviceBBInfoActivity.this);
        // Start with no uploaded cover, so leaving without one reports no change unless mFrom is
        // set.
        isUpdateCover = false;

        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);

        // The title bar's right text acts as the complete button and runs updateInfo.
        TextView text_right = (TextView) findViewById(R.id.text_right);
        text_right.setVisibility(View.VISIBLE);
        text_right.setText(getText(R.string.complete));
        text_right.setOnClickListener(clickListener);

        // Each row and its hint text share the click listener, so tapping either opens the same
        // picker.
        findViewById(R.id.rl_sex).setOnClickListener(clickListener);
        findViewById(R.id.tv_bb_sex_hint).setOnClickListener(clickListener);
        findViewById(R.id.rl_bb_birthday).setOnClickListener(clickListener);
        findViewById(R.id.tv_bb_birthday_hint).setOnClickListener(clickListener);
        findViewById(R.id.rl_modify_cover).setOnClickListener(clickListener);

        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(getString(R.string.bb_info));

        mEditBbNickName = (EditText) findViewById(R.id.edit_bb_nick_name);
        mEditBbBirthday = (EditText) findViewById(R.id.edit_bb_birthday);
        mEditBbSex = (EditText) findViewById(R.id.edit_bb_sex);
    }


    /**
     * Copies mDviceInfo into the form; birthday text is shown exactly as received. A null or empty
     * gender leaves mSex and the gender field untouched. Otherwise mSex keeps the server value
     * unchanged, "男" or "小王子" shows the prince label, and any other value shows the princess
     * label, e.g. "女" shows 小公主.
     */
    private void updateDeviceInfo(){
        if (mDviceInfo != null){
            mEditBbNickName.setText(mDviceInfo.getBbName());
            mEditBbBirthday.setText(mDviceInfo.getBirthday());
            if (mDviceInfo.getGender() != null && !mDviceInfo.getGender().equals("")){
                mSex = mDviceInfo.getGender();
                if (mDviceInfo.getGender().equals("男") || mDviceInfo.getGender().equals("小王子")) {
                    mEditBbSex.setText("小王子");
                } else {
                    mEditBbSex.setText("小公主");
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key this returns false without calling super, after setting the result
        // (when a cover was uploaded or mFrom is set), finishing and running the leftToRight
        // transition.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isUpdateCover || mFrom != null){
                Intent intent = new Intent();
                intent.putExtra("edit_udid", udid);
                setResult(1001, intent);
            }
            finish();
            leftToRight();
            return result;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // Adds the same leftToRight transition as the other exits, but sets no result.
        super.onBackPressed();
        leftToRight();
    }

    /**
     * One listener for every clickable view on the screen, dispatched by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int vId = v.getId();
            switch (vId) {
                case R.id.rl_modify_cover:
                    updateAvatar();
                    // The keyboard is hidden after the popup opens so it does not cover the popup.
                    hideKeyboard();
                    break;

                case R.id.rl_sex:
                case R.id.tv_bb_sex_hint:
                    updateSexPopup(v);
                    hideKeyboard();
                    break;

                case R.id.rl_bb_birthday:
                case R.id.tv_bb_birthday_hint:
                    // Re-armed on each opening so the confirm handler below writes the chosen
                    // date.
                    mIsDatePicker = true;
                    // The picker defaults to today; Calendar.MONTH is zero-based, so one is added
                    // here and subtracted again when building the dialog.
                    Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
                    mycalendar.setTimeInMillis(System.currentTimeMillis());

                    int yearDate = mycalendar.get(Calendar.YEAR);
                    int monthDate = mycalendar.get(Calendar.MONTH) + 1;
                    int dayDate = mycalendar.get(Calendar.DAY_OF_MONTH);
                    // A stored birthday in year-month-day form replaces today, e.g. "2015-6-1"
                    // gives 2015, 6 and 1, and the dialog gets month 5; any other number of parts
                    // keeps today.
                    if (mDviceInfo != null && mDviceInfo.getBirthday() != null && !mDviceInfo.getBirthday().equals("")){
                        String[] birthStrings = mDviceInfo.getBirthday().split("-");
                        if (birthStrings.length == 3){
                            yearDate = Integer.parseInt(birthStrings[0]);
                            monthDate = Integer.parseInt(birthStrings[1]);
                            dayDate = Integer.parseInt(birthStrings[2]);
                        }
                    }
                    // No date-set listener is passed; the date is read only in the positive button
                    // handler added below.
                    final DatePickerDialog dpd = new DatePickerDialog(YLDeviceBBInfoActivity.this, null, yearDate, monthDate - 1, dayDate);
                    dpd.setButton(DialogInterface.BUTTON_POSITIVE, "完成",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DatePicker datePicker = dpd.getDatePicker();
                                    // Hides the keyboard and clears focus from the tapped view
                                    // before writing the date.
                                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                    v.clearFocus();
                                    if (mIsDatePicker) {
                                        mIsDatePicker = false;
                                        int year = datePicker.getYear();
                                        int month = datePicker.getMonth() + 1;
                                        int day = datePicker.getDayOfMonth();
                                        // Parts are not zero-padded, e.g. the first of June 2015
                                        // gives "2015-6-1", the same form the split above reads
                                        // back.
                                        String birthday_str = year + "-" + month + "-" + day;
                                        mEditBbBirthday.setText(birthday_str);
                                    }
                                }
                            });
                    DatePicker datePicker = dpd.getDatePicker();
                    // Dates after the current moment cannot be chosen.
                    datePicker.setMaxDate(System.currentTimeMillis());
                    dpd.show();
                    hideKeyboard();
                    break;
                case R.id.btn_back:
                    // Same exit as the back key: result 1001 with the udid only when a cover was
                    // uploaded or mFrom is set.
                    if (isUpdateCover || mFrom != null){
                        Intent intent = new Intent();
                        intent.putExtra("edit_udid", udid);
                        setResult(1001, intent);
                    }
                    finish();
                    leftToRight();
                    break;

                case R.id.text_right:
                    updateInfo(udid);
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * The nickname must be non-empty after trimming, though the untrimmed text is sent. Gender is
     * sent as mSex, empty if never set, and birth as the field text, which may also be empty. The
     * progress dialog shown here is dismissed from okCallBack on error or failure, or through
     * showResult on success.
     */
    private void updateInfo(final String udid) {
        if (TextUtils.isEmpty(mEditBbNickName.getText().toString().trim())) {
            YLToaster.showShortToast(this, "宝贝称呼不能为空");
            return;
        }

        YLPopupWindowUtils.getInstance().showDialog(getString(R.string.changeing), YLDeviceBBInfoActivity.this);
        ArrayMap<String, String> requestStrs = new ArrayMap<>();
        requestStrs.put("udid", udid);
        requestStrs.put("bbName", mEditBbNickName.getText().toString());
        requestStrs.put("gender", mSex);
        requestStrs.put("birth", mEditBbBirthday.getText().toString());
        HttpUtils.updateDeviceInfo(requestStrs, this, EDITDEVICE, okCallBack);
    }

    /**
     * 显示结果
     *
     * @param resultStr 操作结果
     * @param skip      是否跳转
     */
    private void showResult(String resultStr, final boolean skip) {
        // The Runnable dismisses the progress dialog and, when skip is true, returns result 1001
        // with the udid and closes the screen; the successful save is the only caller and passes
        // true.
        YLPopupWindowUtils.getInstance().showResult(resultStr, new Runnable() {
            @Override
            public void run() {
                YLPopupWindowUtils.getInstance().dismissDialog();
                if (skip) {
                    Intent intent = new Intent();
                    intent.putExtra("edit_udid", udid);
                    YLDeviceBBInfoActivity.this.setResult(1001, intent);
                    YLDeviceBBInfoActivity.this.finish();
                    YLDeviceBBInfoActivity.this.leftToRight();
                }
            }
        });
    }

    private void getDeviceInfo(List<DeviceUniqueInfo> deviceUniqueInfos) {
        // The response comes back through okCallBack under the DEVICEINFO tag.
        HttpUtils.getDeviceInfoNew(this, DEVICEINFO, deviceUniqueInfos, okCallBack);
    }

    private void updateSexPopup(View v) {
        // The labels shown are prince and princess, while mSex is set to "男" or "女", the values
        // the save sends.
        View view = LayoutInflater.from(this).inflate(R.layout.yl_userinfo_update_sex, null);
        TextView tvMan = (TextView) view.findViewById(R.id.tvMan);
        tvMan.setText("小王子");
        TextView tvWoman = (TextView) view.findViewById(R.id.tvWoman);
        tvWoman.setText("小公主");
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        // Created with content only; width and height are set below before it is shown.
        mSexPopBottom = new PopupWindow(view);

        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSexPopBottom.dismiss();
            }
        });
        // Touches that reach the root view rather than a button dismiss the popup and are
        // consumed.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSexPopBottom.dismiss();
                return true;
            }
        });
        tvMan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEditBbSex.setText("小王子");
                mSex = "男";
                mSexPopBottom.dismiss();
            }
        });

        tvWoman.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEditBbSex.setText("小公主");
                mSex = "女";
                mSexPopBottom.dismiss();
            }
        });

        // Full-screen size lets the root view cover the whole window and catch taps outside the
        // buttons.
        mSexPopBottom.setWidth(LayoutParams.MATCH_PARENT);
        mSexPopBottom.setHeight(LayoutParams.MATCH_PARENT);
        mSexPopBottom.setTouchable(true);
        mSexPopBottom.setFocusable(true);
        mSexPopBottom.setOutsideTouchable(true);
        // 透明背景，使点击外部或返回键可关闭弹窗
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mSexPopBottom.setBackgroundDrawable(dw);
        mSexPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
        // Anchored to the window of the tapped view and shown at its bottom center.
        mSexPopBottom.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Shared by all three requests; onError only dismisses the progress dialog and shows no
     * message.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            YLPopupWindowUtils.getInstance().dismissDialog();
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(DEVICEINFO)) {
                YLPopupWindowUtils.getInstance().dismissDialog();
                // Only the first device in the list is used.
                YLDeviceInfoBean deviceInfoBean = YLJsonParseUtil.json2Object(response.toString(), YLDeviceInfoBean.class);
                if (deviceInfoBean != null && deviceInfoBean.getDevInfoList() != null && deviceInfoBean.getDevInfoList().size() > 0) {
                    mDviceInfo = deviceInfoBean.getDevInfoList().get(0);
                    updateDeviceInfo();
                } else {
                    YLToaster.showShortToast(YLDeviceBBInfoActivity.this, "获取设备详细信息失败");
                }
            } else if (tag.toString().equals(EDITDEVICE)) {
                YLBindBean bindBean = YLJsonParseUtil.json2Object(response.toString(), YLBindBean.class);
                // An err of 0 is success; the pending toast is cancelled before the result popup
                // shows.
                if (bindBean != null && bindBean.getErr() == 0) {
                    YLToaster.cancelToast();
                    showResult(getString(R.string.edit_success), true);
                } else {
                    YLPopupWindowUtils.getInstance().dismissDialog();
                    YLToaster.showShortToast(YLDeviceBBInfoActivity.this, "更新设备信息失败");
                }

            }else if (tag.toString().equals(UPDATEUSERAVATAR)){
                YLUserInfoBean userInfoBean = YLJsonParseUtil.json2Object(response.toString(), YLUserInfoBean.class);
                // Success sets isUpdateCover, which makes the back paths return result 1001 to the
                // caller.
                if (userInfoBean != null && userInfoBean.getErr() == 0){
                    isUpdateCover = true;
                    YLToaster.showShortToast(YLDeviceBBInfoActivity.this, "设备封面成功");
                }else {
                    YLToaster.showShortToast(YLDeviceBBInfoActivity.this, "设备封面失败");
                }
            } else {
                // Any other tag only dismisses the progress dialog.
                YLPopupWindowUtils.getInstance().dismissDialog();
            }
        }
    };

    /**
     * Listeners are attached again each time the popup opens: tvTakePhoto takes a photo and
     * tvPickPhoto picks from the gallery.
     */
    private void updateAvatar() {
        // 拍照
        mAvatarPopupWindow.tvTakePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAvatarPopupWindow.dismiss();
                // Without camera permission, the request uses code 1 and
                // onRequestPermissionsResult starts the camera once it is granted.
                if (!YLUtils.selfPermissionGranted(YLDeviceBBInfoActivity.this,
                        Manifest.permission.CAMERA)) {
                    YLToaster.showShortToast(YLDeviceBBInfoActivity.this, "请打开相机权限");
                    ActivityCompat.requestPermissions(YLDeviceBBInfoActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 指定调用相机拍照后照片的储存路径
                    if (hasSDcard()) {
                        // The current time in milliseconds gives each photo its own name; with no
                        // mounted card, no EXTRA_OUTPUT is set.
                        mTempFile = new File(Environment.getExternalStorageDirectory()
                                + "/KAR/", System.currentTimeMillis() + "tmp.jpg");
                        // The camera writes only into a folder that exists.
                        mTempFile.getParentFile().mkdirs();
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
                // The gallery needs storage permission and also requests with code 1, but
                // onRequestPermissionsResult acts only when the first permission is CAMERA, so
                // after granting storage the user taps again.
                if (!YLUtils.selfPermissionGranted(YLDeviceBBInfoActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    YLToaster.showShortToast(YLDeviceBBInfoActivity.this, "请打开读写文件权限");
                    ActivityCompat.requestPermissions(YLDeviceBBInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                }
            }
        });
        // The popup is shown at the bottom center of the window holding the cover row.
        mAvatarPopupWindow.showAtLocation((View) findViewById(R.id.rl_modify_cover),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // Stops when the request came back empty, was denied, or was not for the camera.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || permissions.length <= 0 || !permissions[0].equals(Manifest.permission.CAMERA)) {
                return;
            }
            // Repeats the camera launch from updateAvatar with a fresh time-based file.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定调用相机拍照后照片的储存路径
            if (hasSDcard()) {
                mTempFile = new File(Environment.getExternalStorageDirectory()
                        + "/KAR/", System.currentTimeMillis() + "tmp.jpg");
                mTempFile.getParentFile().mkdirs();
                Uri uri = Uri.fromFile(mTempFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // The picked image's Uri goes straight to crop, whose output lands at mImageUri.
        if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == RESULT_OK) {
            if (data != null) {
                // 得到图片的全路径
                Uri uri = data.getData();
                crop(uri);
            }
        } else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK) {
            // When mTempFile is null, the fixed name tmp.jpg in the KAR folder is cropped instead.
            if (hasSDcard()) {
                if (mTempFile == null) {
                    mTempFile = new File(Environment.getExternalStorageDirectory()
                            + "/KAR/", "tmp.jpg");
                }
                crop(Uri.fromFile(mTempFile));
            } else {
                Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
            // With return-data false, the crop result is read from the file at mImageUri, not from
            // data.
            if (data != null) {
                if (mImageUri == null) {
                    return;
                }
                // Crop output is decoded from temp.jpg and rewritten as
                // coverIcon<account>/cover.jpg before upload. The save has to come first because
                // uploadFile sends the file at that path; a cover that was not written is not sent.
                Bitmap bitmap = decodeUriAsBitmap(mImageUri);
                boolean saved = SavePicToNative(bitmap);
                // This path must match the folder and name that SavePicToNative writes.
                String path = Environment.getExternalStorageDirectory() + "/KAR/coverIcon" + YLUserInfoUtils.getUserInfo(this).getKarAccount() + "/cover.jpg";
                if (saved) {
                    uploadFile(path);
                } else {
                    YLToaster.showShortToast(this, "设备封面失败");
                }
            }
            // Deletes the camera file and clears the field after the crop; exceptions are caught
            // and printed.
            try {
                mTempFile.delete();
                mTempFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the bitmap as PNG bytes into the account's cover.jpg and creates the directory and
     * file when they are missing. Failures are printed, and false is returned.
     */
    private boolean SavePicToNative(Bitmap bitmap) {
        // Streams start as null so the finally block closes only those that were opened.
        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            baos = new ByteArrayOutputStream();
            // The quality value of 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();

            File dir = new File(Environment.getExternalStorageDirectory() + "/KAR/coverIcon" + YLUserInfoUtils.getUserInfo(this).getKarAccount() + "/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(Environment.getExternalStorageDirectory() + "/KAR/coverIcon" + YLUserInfoUtils.getUserInfo(this).getKarAccount() + "/", "cover.jpg");
            if (!file.exists()) {
                file.createNewFile();
            }

            // Opening the stream truncates an existing file, so the previous cover is replaced.
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
            bos.flush();
            // The finally block still closes every stream before this true is returned.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when an exception was caught above.
        return false;
    }

    /**
     * Decodes the image behind the given Uri
     *
     * @param uri
     * @return the bitmap or null if the file is not found or cannot be read
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        // try-with-resources closes the stream; decodeStream returns null for data it cannot
        // decode.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * 判断SdCard是否可用
     */
    private boolean hasSDcard() {
        // Only the fully mounted state counts; a read-only card returns false.
        return TextUtils.equals(Environment.getExternalStorageState(),
                Environment.MEDIA_MOUNTED);
    }

    private void uploadFile(String path) {
        // The response reaches okCallBack under the UPDATEUSERAVATAR tag.
        HttpUtils.uploadDeviceCover(udid, path , this,UPDATEUSERAVATAR, okCallBack);
    }

    private void crop(Uri uri) {
        // Uses the system crop action; its result returns to onActivityResult as
        // PHOTO_REQUEST_CUT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The aspect ratio 23:25 equals the 345x375 px output size, so the crop frame matches the
        // final image. The cropper reads both as integers.
        intent.putExtra("aspectX", 23);
        intent.putExtra("aspectY", 25);
        intent.putExtra("outputX", 345);
        intent.putExtra("outputY", 375);
        // The cropped image is written to mImageUri instead of being returned in the result
        // intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }
}
