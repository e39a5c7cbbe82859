/*
 * Shows and edits the signed-in user's nickname, gender, birthday and avatar. On create it fills
 * the views from the locally stored user info and then asks the server for fresh info. Every
 * server reply arrives in one shared callback, which tells the requests apart by tag. Saving the
 * text fields sends gender, birthday and nickname; on success the screen refetches and closes when
 * that reply lands. An avatar change runs camera or gallery, then a system crop into a fixed file,
 * then a re-encode into a per-account folder, an upload and a refetch that reloads only the
 * avatar. isUpdated records which update caused a refetch, so it must be set before getUserInfo is
 * called.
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLResponseCommonBean;
import com.brinelor.robot.model.YLUserInfo;
import com.brinelor.robot.model.YLUserInfoBean;
import com.brinelor.robot.util.YLImageLoaderUtils;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.util.YLUserInfoUtils;
import com.brinelor.robot.util.YLUtils;
import com.brinelor.robot.view.YLCircleImageView;
import com.brinelor.robot.view.YLPopupWindowFromBottom;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLUserInfoActivity extends YLBaseActivity {
    /**
     * Fixed crop output file at the storage root. crop passes it through imageUri as EXTRA_OUTPUT,
     * and the PHOTO_REQUEST_CUT branch reads the same file back.
     */
    private final static String IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory() + "/temp.jpg";
    String TAG = YLUserInfoActivity.class.getSimpleName();
    /**
     * Codes passed to startActivityForResult. The value 1 is also the request code for every
     * permission request here, so onRequestPermissionsResult tells camera and storage requests
     * apart by the first permission name.
     */
    private final int PHOTO_REQUEST_GALLERY = 0;
    private final int PHOTO_REQUEST_CAREMA = 1;
    private final int PHOTO_REQUEST_CUT = 2;

    private LinearLayout btn_back;
    private TextView text_title;
    private Button btn_save;
    private EditText edit_nick_name;
    private EditText edit_address;
    private TextView edit_sex;
    PopupWindow mSexPopBottom;
    private YLCircleImageView img_user_avatar;

    private YLPopupWindowFromBottom mAvatarPopupWindow;

    private Uri imageUri;
    private File tempFile;

    /**
     * Tags attached to each HTTP request. The callback matches tag.toString() against them, and
     * onDestroy cancels by them.
     */
    private final String GETUSERINFO = "get_user_info";
    private final String UPDATEUSERAVATAR = "update_user_avatar";
    private final String UPDATEUSERINFO = "update_user_info";

    private TextView mEditBirthday;
    /**
     * Makes the date dialog's Done handler write the birthday at most once per opening; it is set
     * back to true each time rl_birthday opens a dialog.
     */
    private boolean isDatePicker = true;
    /*1:更新了个人信息，2:更新了头像*/
    private int isUpdated = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen body is inflated into the base layout's rl_body container at full width and
        // height, with the back button shown and the right-hand area hidden.
        View v = getLayoutInflater().inflate(R.layout.yl_activity_user_info, null);
        RelativeLayout layoutBody = findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(v, params);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.GONE);

        initLayout();
        mAvatarPopupWindow = new YLPopupWindowFromBottom(this, this);
        // Stored info with an account is shown at once while the server request is still pending;
        // the server reply overwrites it later.
        YLUserInfo userInfo = YLUserInfoUtils.getUserInfo(this);
        if (userInfo != null && userInfo.getKarAccount() != null) {
            updateView(YLUserInfoUtils.getUserInfo(this));
        }
        // Zero makes the first server reply fill every field without closing the screen.
        isUpdated = 0;
        getUserInfo();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still in flight under each of the three tags.
        OkHttpUtils.getInstance().cancelTag(GETUSERINFO);
        OkHttpUtils.getInstance().cancelTag(UPDATEUSERAVATAR);
        OkHttpUtils.getInstance().cancelTag(UPDATEUSERINFO);
    }


    private void initLayout() {
        // Built once here and reused by every crop, so each crop overwrites the previous output.
        imageUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION));

        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        text_title = findViewById(R.id.text_title);
        text_title.setText(getString(R.string.userinfo));

        img_user_avatar = findViewById(R.id.img_user_avatar);
        edit_nick_name = findViewById(R.id.edit_nick_name);

        edit_address = findViewById(R.id.edit_address);
        edit_sex = findViewById(R.id.edit_sex);
        mEditBirthday = findViewById(R.id.edit_birthday);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        findViewById(R.id.rl_head).setOnClickListener(this);
        findViewById(R.id.rl_sex).setOnClickListener(this);
        findViewById(R.id.rl_birthday).setOnClickListener(this);
        // Tapping the father view or iconHead is routed to onClick, where father only hides the
        // keyboard.
        findViewById(R.id.father).setOnClickListener(this);
        findViewById(R.id.iconHead).setOnClickListener(this);

    }


    /**
     * When isUpdated is 2 the text fields are left as they are and only the avatar reloads. A null
     * gender or birthday empties its field, which then shows the layout's grey hint; Save sends
     * the empty text, not the hint.
     */
    private void updateView(final YLUserInfo userInfo) {
        if (isUpdated != 2) {
            edit_nick_name.setText(userInfo.getNickName() == null ? "" : userInfo.getNickName());

            if (userInfo.getGender() == null) {
                edit_sex.setText("");
                edit_sex.setTextColor(getResources().getColor(R.color.color_hint));
            } else {
                edit_sex.setText(userInfo.getGender());
                edit_sex.setTextColor(getResources().getColor(R.color.color_user_info_blue));
            }

            if (userInfo.getBirthday() == null) {
                mEditBirthday.setText("");
                mEditBirthday.setTextColor(getResources().getColor(R.color.color_hint));
            } else {
                mEditBirthday.setText(userInfo.getBirthday());
                mEditBirthday.setTextColor(getResources().getColor(R.color.color_user_info_blue));
            }
        }

        // The avatar reloads on every call, with yl_icon_avatar1 passed as the default image.
        YLImageLoaderUtils.getInstance().getImgFromNetByUrl(userInfo.getAvatarURL(), img_user_avatar, R.drawable.yl_icon_avatar1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                // leftToRight follows finish here, in onBackPressed and in the callback that
                // closes the screen after a save.
                leftToRight();
                break;
            case R.id.rl_head:
            case R.id.iconHead:
                updateAvatar();
                hideKeyboard();
                break;
            case R.id.btn_save: {
                String name = edit_nick_name.getText().toString();
                // A nickname with any character matched by isEmoji stops the save before anything
                // is read or sent.
                if (isEmoji(name)) {
                    YLToaster.showShortToast(this, "昵称暂不支持特殊符号，建议您用中文作为昵称");
                    return;
                }

                String sex = edit_sex.getText().toString();
                String birthday = mEditBirthday.getText().toString();
                // If all three fields trim to empty, the screen reports success and closes with no
                // request. For example, name "  ", sex "" and birthday "" all have trimmed length
                // 0.
                if (name.trim().length() <= 0 && sex.trim().length() <= 0
                        && birthday.trim().length() <= 0) {
                    YLToaster.showShortToast(this, "修改用户信息成功");
                    finish();
                } else {
                    // Otherwise all three keys are sent, including any that are blank.
                    // edit_address is not part of the request.
                    ArrayMap<String, String> requestStrs = new ArrayMap<>();
                    requestStrs.put("gender", sex);
                    requestStrs.put("birthday", birthday);
                    requestStrs.put("nickName", name);
                    updateUsreInfo(requestStrs);
                    Log.i(TAG, "btn_save:" + "name:" + name + "----sex:" + sex + "---birthday：" + birthday);
                }
            }
            break;
            case R.id.img_edit_nickname:
                edit_nick_name.setFocusable(true);
                edit_nick_name.setFocusableInTouchMode(true);
                edit_nick_name.requestFocus();
                edit_nick_name.findFocus();
                break;
            case R.id.img_edit_address:
                edit_address.setFocusable(true);
                edit_address.setFocusableInTouchMode(true);
                edit_address.requestFocus();
                edit_address.findFocus();
                break;
            case R.id.rl_birthday: {
                isDatePicker = true;
                // The picker defaults to today. The month is made 1-based here and turned back to
                // 0-based when the dialog is built.
                Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
                mycalendar.setTimeInMillis(System.currentTimeMillis());
                int yearDate = mycalendar.get(Calendar.YEAR);
                int monthDate = mycalendar.get(Calendar.MONTH) + 1;
                int dayDate = mycalendar.get(Calendar.DAY_OF_MONTH);

                // The default comes from the stored info, not from the field, so a date picked but
                // not saved is not shown the next time. Only a value that splits into exactly
                // three parts overrides today: "2010-5-7" gives 2010, 5 and 7, and the dialog
                // receives month 4.
                YLUserInfo userInfo = YLUserInfoUtils.getUserInfo(this);
                if (userInfo.getBirthday() != null && !userInfo.getBirthday().equals("")) {
                    String birthDay = userInfo.getBirthday();
                    String[] birthStrings = birthDay.split("-");
                    if (birthStrings.length == 3) {
                        yearDate = Integer.parseInt(birthStrings[0]);
                        monthDate = Integer.parseInt(birthStrings[1]);
                        dayDate = Integer.parseInt(birthStrings[2]);
                    }
                }

                // No date-set listener is given; the chosen date is read from the picker in the
                // positive-button handler below.
                final DatePickerDialog dpd = new DatePickerDialog(this, null, yearDate, monthDate - 1, dayDate);
                dpd.setButton(DatePickerDialog.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = dpd.getDatePicker();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        //使点击的视图失去焦点
                        v.clearFocus();
                        // For year 2015, month index 0 and day 9 the text becomes "2015-1-9", with
                        // no zero padding. This is the same dash format that the split above reads
                        // back.
                        if (isDatePicker) {
                            isDatePicker = false;
                            int year = datePicker.getYear();
                            int month = datePicker.getMonth() + 1;
                            int day = datePicker.getDayOfMonth();
                            String birthday_str = year + "-" + month + "-" + day;
                            mEditBirthday.setTextColor(getResources().getColor(R.color.color_black));
                            mEditBirthday.setText(birthday_str);
                        }
                    }
                });

                DatePicker datePicker = dpd.getDatePicker();
                // Limits the picker to today or earlier.
                datePicker.setMaxDate(System.currentTimeMillis());
                dpd.show();
                hideKeyboard();
            }

            break;
            case R.id.rl_sex:
                updateSexPopup(v);
                hideKeyboard();
                break;
            case R.id.father:
                hideKeyboard();
                break;

            default:
                break;
        }
    }

    public boolean isEmoji(String string) {
        // Matches surrogate pairs for code points U+1F000 to U+1F7FF and the BMP range U+2600 to
        // U+27FF. find() returns true if any one such character appears anywhere in the string.
        // The pattern is compiled again on every call.
        Pattern p = Pattern.compile(
                "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher m = p.matcher(string);
        return m.find();
    }

    @Override
    public void hideKeyboard() {
        try {
            // Does nothing when no view has focus. Any exception is printed and swallowed.
            View view = this.getCurrentFocus();
            if (view != null) {
                ((InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void receivedMsg(String string) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }

    /**
     * A new popup is built on each tap and kept in mSexPopBottom so the listeners below can
     * dismiss it.
     */
    private void updateSexPopup(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.yl_userinfo_update_sex, null);
        TextView tvMan = view.findViewById(R.id.tvMan);
        TextView tvWoman = view.findViewById(R.id.tvWoman);
        TextView tvCancel = view.findViewById(R.id.tvCancel);

        // 创建PopupWindow实例
        mSexPopBottom = new PopupWindow(view);

        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSexPopBottom.dismiss();

            }
        });

        // A touch on the popup's root view outside the option views dismisses it and consumes the
        // event.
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
                // A chosen value is shown in black, while a value loaded by updateView is shown in
                // blue.
                edit_sex.setTextColor(getResources().getColor(R.color.color_black));
                edit_sex.setText("男");
                mSexPopBottom.dismiss();

            }
        });

        tvWoman.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edit_sex.setTextColor(getResources().getColor(R.color.color_black));
                edit_sex.setText("女");
                mSexPopBottom.dismiss();

            }
        });

        // The popup fills the screen, so its transparent root covers the whole area and catches
        // the dismissing touches.
        mSexPopBottom.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mSexPopBottom.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mSexPopBottom.setTouchable(true);
        mSexPopBottom.setFocusable(true);
        mSexPopBottom.setOutsideTouchable(true);

        // An alpha of zero makes the popup background fully transparent.
        ColorDrawable dw = new ColorDrawable(0x00);
        mSexPopBottom.setBackgroundDrawable(dw);

        mSexPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
        mSexPopBottom.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * The listeners are set again each time the menu opens. tvTakePhoto starts the camera and
     * tvPickPhoto opens the gallery.
     */
    private void updateAvatar() {
        // The camera path launches only if CAMERA is already granted.
        mAvatarPopupWindow.tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            // 拍照
            @Override
            public void onClick(View v) {
                mAvatarPopupWindow.dismiss();
                //检查相机权限
                if (YLUtils.selfPermissionGranted(YLUserInfoActivity.this, Manifest.permission.CAMERA)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (hasSDcard()) {
                        // The photo goes to a timestamped file under /KAR/, made here when missing,
                        // as the camera makes no folder. With no mounted card, EXTRA_OUTPUT is not set.
                        tempFile = new File(Environment.getExternalStorageDirectory() + "/KAR/", System.currentTimeMillis() + "tmp.jpg");
                        tempFile.getParentFile().mkdirs();
                        Uri uri = Uri.fromFile(tempFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    }
                    startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
                } else {
                    YLToaster.showShortToast(YLUserInfoActivity.this, "请打开相机权限");
                    // Both requests use code 1. onRequestPermissionsResult launches the camera
                    // only when the first permission in the reply is CAMERA and it was granted.
                    ActivityCompat.requestPermissions(YLUserInfoActivity.this, new String[]{Manifest.permission.CAMERA}, PHOTO_REQUEST_CAREMA);
                    ActivityCompat.requestPermissions(YLUserInfoActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            PHOTO_REQUEST_CAREMA);
                }
            }
        });
        // 为底部的布局设置菜单
        mAvatarPopupWindow.tvPickPhoto.setOnClickListener(new View.OnClickListener() {
            // 相册
            @Override
            public void onClick(View v) {
                mAvatarPopupWindow.dismiss();
                //检查读写文件权限
                if (YLUtils.selfPermissionGranted(YLUserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                } else {
                    YLToaster.showShortToast(YLUserInfoActivity.this, "请打开读写文件权限");
                    ActivityCompat.requestPermissions(YLUserInfoActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            PHOTO_REQUEST_CAREMA);
                }
            }
        });
        // 设置好参数之后再show

        mAvatarPopupWindow.showAtLocation((View) findViewById(R.id.img_user_avatar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == PHOTO_REQUEST_CAREMA) {
            // For example, grantResults {GRANTED} with permissions {CAMERA} launches the camera. A
            // reply for the storage pair goes to the else branch and does nothing.
            if ((grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) &&
                    (permissions != null && permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA))) {
                // Builds the same capture intent as the camera listener, with the same timestamped
                // /KAR/ output file.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (hasSDcard()) {
                    tempFile = new File(Environment.getExternalStorageDirectory() + "/KAR/", System.currentTimeMillis() + "tmp.jpg");
                    tempFile.getParentFile().mkdirs();
                    Uri uri = Uri.fromFile(tempFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
                startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
            } else {
                return;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A gallery pick goes straight to crop with the returned content Uri. If no data comes
        // back, nothing happens.
        if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                crop(uri);
            }

        } else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK) {
            // The camera writes to tempFile rather than returning data, so crop reads that file.
            // When tempFile is null, a fixed /KAR/tmp.jpg path is used instead.
            if (hasSDcard()) {
                if (tempFile == null) {
                    tempFile = new File(Environment.getExternalStorageDirectory() + "/KAR/", "tmp.jpg");
                }
                crop(Uri.fromFile(tempFile));
            } else {
                YLToaster.showShortToast(this, "未找到存储卡，无法存储照片！");
            }

        } else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
            // The crop result is read from imageUri, not from the returned intent. It is
            // re-encoded into the per-account folder, and that file's path is uploaded. The
            // filePath here must match the folder and name that SavePicToNative writes.
            if (data != null) {
                if (imageUri == null) {
                    return;
                }
                SavePicToNative(decodeUriAsBitmap(imageUri));

                String filePath = Environment.getExternalStorageDirectory() +
                        "/KAR/userIcon" + YLUserInfoUtils.getUserInfo(this).getKarAccount() + "/user.jpg";

                uploadFile(filePath);
            }

            // Runs after every successful crop. When tempFile is null, as after a gallery pick,
            // the NullPointerException from delete is caught and printed.
            try {
                tempFile.delete();
                tempFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        // The stream is closed automatically. An IOException returns null, and decodeStream also
        // returns null for data it cannot decode. SavePicToNative writes nothing when given null.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    private void crop(Uri uri) {
        // Asks a system crop activity for a square 1:1 crop scaled to 195 by 195 pixels. The JPEG
        // result is written to imageUri, and return-data is false, so no bitmap travels in the
        // result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 195);
        intent.putExtra("outputY", 195);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    private void SavePicToNative(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        if (bitmap != null) {
            try {
                baos = new ByteArrayOutputStream();
                // The bytes written are PNG, for which the quality value 100 has no effect, even
                // though the file is named user.jpg.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] buffer = baos.toByteArray();

                // Each account gets its own folder, KAR/userIcon followed by the account from the
                // stored user info. Missing parent folders are created.
                File dirFile = new File(Environment.getExternalStorageDirectory() +
                        "/KAR/userIcon" + YLUserInfoUtils.getUserInfo(this).getKarAccount() + "/");
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }

                File file = new File(Environment.getExternalStorageDirectory() +
                        "/KAR/userIcon" + YLUserInfoUtils.getUserInfo(this).getKarAccount() + "/", "user.jpg");

                if (!file.exists()) {
                    file.createNewFile();
                }

                // Opening the stream truncates an existing file, so the previous avatar is
                // replaced.
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
                bos.write(buffer);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // bos is closed before fos, which flushes its buffer into fos while fos is still
                // open. Closing fos afterwards has no further effect.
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
        }
    }

    private boolean hasSDcard() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as a card; a card mounted read-only is treated as missing.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }


    private void getUserInfo() {
        // The reply goes to the GETUSERINFO branch of okCallBack, where the current isUpdated
        // value decides whether the screen closes.
        HttpUtils.getUserInfo(this, GETUSERINFO, okCallBack);
    }


    private void uploadFile(String avatarPath) {
        // avatarPath must already hold the file written by SavePicToNative.
        HttpUtils.uploadFile(avatarPath, this, UPDATEUSERAVATAR, okCallBack);
    }


    private void updateUsreInfo(ArrayMap<String, String> requestStrs) {
        HttpUtils.updateUsreInfo(requestStrs, this, UPDATEUSERINFO, okCallBack);
    }


    /**
     * One callback serves all three requests, told apart by the request tag. onError is empty, so
     * a failed request shows nothing to the user.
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
        }

        @Override
        public void onResponse(Object response, Object tag) {
            // The tag given when the request was made comes back here and selects the branch.
            if (tag.toString().equals(GETUSERINFO)) {
                YLUserInfoBean userInfoBean = YLJsonParseUtil.json2Object(response.toString(), YLUserInfoBean.class);
                // Only the first entry of the returned list is used. It is stored locally before
                // the views update, so later reads through YLUserInfoUtils, such as the birthday
                // picker, see the new values.
                if (userInfoBean != null && userInfoBean.getUserInfo() != null && userInfoBean.getUserInfo().size() > 0) {
                    YLUserInfoUtils.setUserInfo(YLUserInfoActivity.this, userInfoBean.getUserInfo().get(0));
                    updateView(userInfoBean.getUserInfo().get(0));
                    // A value of 1 means this refetch followed a text save, so the screen closes
                    // once fresh data is shown. A value of 2 keeps the screen open, and updateView
                    // reloads only the avatar.
                    if (isUpdated == 1) {
                        finish();
                        leftToRight();
                    }
                } else {
                    YLToaster.showShortToast(YLUserInfoActivity.this, "获取用户信息失败");
                }
            } else if (tag.toString().equals(UPDATEUSERINFO)) {
                YLUserInfoBean userInfoBean = YLJsonParseUtil.json2Object(response.toString(), YLUserInfoBean.class);
                // An err of 0 counts as success. isUpdated is set to 1 before the refetch so that
                // its reply closes the screen.
                if (userInfoBean != null && userInfoBean.getErr() == 0) {
                    YLToaster.showShortToast(YLUserInfoActivity.this, "修改用户信息成功");
                    isUpdated = 1;
                    getUserInfo();

                } else {
                    YLToaster.showShortToast(YLUserInfoActivity.this, "修改用户信息失败");
                }
            } else if (tag.toString().equals(UPDATEUSERAVATAR)) {
                YLResponseCommonBean responseCommonBean = YLJsonParseUtil.json2Object(response.toString(), YLResponseCommonBean.class);

                // An errorCode of 0 counts as success. Otherwise the server's own message is
                // shown, or a fixed failure text when the reply could not be parsed.
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    isUpdated = 2;
                    getUserInfo();
                } else if (responseCommonBean != null) {
                    YLToaster.showShortToast(YLUserInfoActivity.this, responseCommonBean.getMessage());
                } else {
                    YLToaster.showShortToast(YLUserInfoActivity.this, "修改用户信息失败");
                }
            }
        }
    };


}
