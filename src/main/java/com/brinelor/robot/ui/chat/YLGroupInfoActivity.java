/*
 * Shows and renames a chat group, and holds a photo-pick, crop and upload path for an avatar.
 * onCreate reads a group id from the launching intent and looks the group up through the chat
 * SDK's group manager, closing at once if either is missing. The group name fills an editable
 * field, and Save sends the rename on a worker thread, then returns to the UI thread to report the
 * result. Picked or captured photos go through the system crop activity, are written under an
 * account-specific folder on external storage and are uploaded. Server replies come back through
 * one OkHttp callback that routes by request tag, and onDestroy cancels the same three tags.
 */
package com.brinelor.robot.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLUserInfoBean;
import com.brinelor.robot.ui.YLBaseActivity;
import com.brinelor.robot.util.YLImageLoaderUtils;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.util.YLUserInfoUtils;
import com.brinelor.robot.util.YLUtils;
import com.brinelor.robot.view.YLCircleImageView;
import com.brinelor.robot.view.YLPopupWindowFromBottom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class YLGroupInfoActivity extends YLBaseActivity {
    String TAG = "YLUserInfoActivity";

    private LinearLayout mBtnBack;
    private TextView mTextTitle;
    private YLCircleImageView mImgUserAvatar;

    private EditText mEditNickName;
    private Button mBtnSave;

    private YLPopupWindowFromBottom mAvatarPopupWindow;

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, so the three
     * values must stay distinct.
     */
    private final int PHOTO_REQUEST_GALLERY = 0;
    private final int PHOTO_REQUEST_CAREMA = 1;
    private final int PHOTO_REQUEST_CUT = 2;

    /**
     * Camera output file, set when a capture starts with storage mounted; the camera result reads
     * it and the crop result deletes it and clears it.
     */
    private File mTempFile;


    /**
     * Group found in onCreate; when onCreate returns normally it is non-null, and it supplies the
     * name and the owner check.
     */
    private EMGroup mGroup;
    private String mGroupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rl_body is looked up before any setContentView here, so it must already exist in the
        // content view set up by the base class.
        View mConentView = getLayoutInflater().inflate(R.layout.yl_activity_group_info, null);
        RelativeLayout mLayoutBody = findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLayoutBody.addView(mConentView, layoutParams);

        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.GONE);

        // A missing or empty id finishes the activity, and the return stops the view setup from
        // running on a finishing screen.
        mGroupId = getIntent().getStringExtra("groupId");
        if (mGroupId == null || mGroupId.equals("")) {
            finish();
            return;
        }

        // A null group, meaning the id is unknown to the group manager, also ends the screen.
        mGroup = EMClient.getInstance().groupManager().getGroup(mGroupId);

        if (mGroup == null) {
            finish();
            return;
        }

        // initLayout must run first because it binds the views that updateView writes to.
        initLayout();

        updateView();

        // The popup is created last and is only shown by updateAvatar.
        mAvatarPopupWindow = new YLPopupWindowFromBottom(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests by the same tags given to HttpUtils, so requests started here stop when
        // the screen is destroyed.
        OkHttpUtils.getInstance().cancelTag(GETUSERINFO);
        OkHttpUtils.getInstance().cancelTag(UPDATEUSERAVATAR);
        OkHttpUtils.getInstance().cancelTag(UPDATEUSERINFO);
    }

    private void initLayout() {
        mBtnBack = findViewById(R.id.btn_back);
        // The activity itself is the click listener, and onClick dispatches by view id.
        mBtnBack.setOnClickListener(this);
        mTextTitle = findViewById(R.id.text_title);
        mTextTitle.setText(getString(R.string.group_info));
        mImgUserAvatar = findViewById(R.id.img_user_avatar);
        mEditNickName = findViewById(R.id.edit_nick_name);
        mBtnSave = findViewById(R.id.btn_save);
        mBtnSave.setOnClickListener(this);

        findViewById(R.id.rl_avatar).setOnClickListener(this);
        // Taps on the father container hide the soft keyboard (see onClick).
        findViewById(R.id.father).setOnClickListener(this);
    }

    private void updateView() {
        // When the group has no name, the field stays empty and shows the prompt as its hint.
        mEditNickName.setText(mGroup.getGroupName() == null ? "" : mGroup.getGroupName());

        mEditNickName.setHint("请输入群组名称");

        YLImageLoaderUtils.getInstance().getImgFromNetByUrl("", mImgUserAvatar, R.drawable.yl_chat_im_group);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                // leftToRight follows finish here, as it does in onBackPressed and after a
                // successful rename.
                leftToRight();
                break;

            case R.id.rl_avatar:
                // Tapping the avatar row only shows a toast.
                YLToaster.showShortToast(this, "暂不支持");
                break;

            case R.id.img_edit_nickname:
                // 设置可以修改、获取焦点
                mEditNickName.setFocusable(true);
                mEditNickName.setFocusableInTouchMode(true);
                mEditNickName.requestFocus();
                mEditNickName.findFocus();
                break;

            case R.id.btn_save:
                // The text is passed untrimmed, so a name made only of spaces passes the emptiness
                // check in editGroupName.
                final String name = mEditNickName.getText().toString();
                editGroupName(name);
                break;

            case R.id.father:
                hideKeyboard();
                break;
        }
    }

    /**
     * An empty name does nothing and shows no message. Otherwise a progress dialog, which outside
     * taps cannot dismiss, stays up while changeGroupName blocks on a new thread. Each outcome
     * returns through runOnUiThread because dismissing the dialog, showing toasts and finishing
     * must happen on the UI thread.
     */
    private void editGroupName(final String name) {
        //group name can not be empty
        if (!TextUtils.isEmpty(name)) {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(getResources().getString(R.string.is_modify_the_group_name));
            pd.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // changeGroupName is synchronous and throws HyphenateException on failure,
                        // which is why it runs off the UI thread.
                        EMClient.getInstance().groupManager().changeGroupName(mGroupId, name);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pd.dismiss();
                                YLToaster.showShortToast(YLGroupInfoActivity.this, getResources().getString(R.string.Modify_the_group_name_successful));
                                finish();
                                leftToRight();
                            }
                        });
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pd.dismiss();
                                // The failure text depends on ownership: the owner gets the
                                // generic failure message, and anyone else gets the no-permission
                                // message. For example, member "a" in a group owned by "b" sees
                                // the no-permission text.
                                if (EMClient.getInstance().getCurrentUser().equals(mGroup.getOwner())) {
                                    YLToaster.showShortToast(YLGroupInfoActivity.this, getResources().getString(R.string.change_the_group_name_failed_please));
                                } else {
                                    YLToaster.showShortToast(YLGroupInfoActivity.this, getResources().getString(R.string.change_the_group_name_no_power));
                                }
                            }
                        });
                    }
                }
            }).start();
        }

    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and leftToRight then applies the same exit transition as
        // the back button.
        super.onBackPressed();
        leftToRight();
    }

    /**
     * Wires the popup's two choices, then shows it. Without the needed permission, each choice
     * shows a toast and requests it with code 1, and nothing more happens until the user taps
     * again.
     */
    private void updateAvatar() {
        mAvatarPopupWindow.tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAvatarPopupWindow.dismiss();
                if (!YLUtils.selfPermissionGranted(YLGroupInfoActivity.this, Manifest.permission.CAMERA)) {
                    YLToaster.showShortToast(YLGroupInfoActivity.this, "请打开相机权限");
                    ActivityCompat.requestPermissions(YLGroupInfoActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    //启动系统相机
                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (hasSDcard()) {
                        // The name is prefixed with the current millisecond count, so each capture
                        // gets a new file (for example "12345tmp.jpg").
                        mTempFile = new File(Environment.getExternalStorageDirectory() + "/KAR/", System.currentTimeMillis() + "tmp.jpg");
                        Uri uri = Uri.fromFile(mTempFile);
                        //指定存储路径,这样就可以保存原图了
                        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    }
                    // If storage is not mounted, the camera starts with no output path, and the
                    // camera result branch then shows the no-card toast.
                    startActivityForResult(intentFromCapture, PHOTO_REQUEST_CAREMA);
                }
            }
        });
        mAvatarPopupWindow.tvPickPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAvatarPopupWindow.dismiss();
                if (!YLUtils.selfPermissionGranted(YLGroupInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    YLToaster.showShortToast(YLGroupInfoActivity.this, "请打开读写文件权限");
                    ActivityCompat.requestPermissions(YLGroupInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    // ACTION_PICK returns the chosen image's URI as the result intent's data,
                    // which the gallery branch passes to crop.
                    Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intentFromGallery.setType("image/*"); // 设置文件类型
                    startActivityForResult(intentFromGallery, PHOTO_REQUEST_GALLERY);
                }
            }
        });
        // The avatar view supplies the window the popup attaches to, and gravity places it at the
        // bottom centre.
        mAvatarPopupWindow.showAtLocation((View) findViewById(R.id.img_user_avatar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The results chain together: a gallery or camera result starts crop, and the crop result
        // is saved and uploaded. A result code other than RESULT_OK only reaches super.
        if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                Uri uri = intent.getData();
                crop(uri);
            }

        } else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == Activity.RESULT_OK) {
            if (hasSDcard()) {
                if (mTempFile == null) {
                    // Fields are not saved across activity recreation, so if mTempFile was lost
                    // while the camera was open, a fixed tmp.jpg name is used instead.
                    mTempFile = new File(Environment.getExternalStorageDirectory() + "/KAR/", "tmp.jpg");
                }
                crop(Uri.fromFile(mTempFile));
            } else {
                Toast.makeText(YLGroupInfoActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == PHOTO_REQUEST_CUT && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                // The cropped bitmap arrives in the "data" extra because crop asked for
                // return-data.
                Bitmap bitmap = intent.getParcelableExtra("data");
                if (bitmap == null) {
                    return;
                }
                SavePicToNative(bitmap);

                // This path must match the folder and file that SavePicToNative writes. The
                // account is appended with no separator, so account 42 gives
                // .../KAR/userIcon42/user.jpg.
                String userIconLocalPath = Environment.getExternalStorageDirectory() + "/KAR/userIcon" + YLUserInfoUtils.getUserInfo(YLGroupInfoActivity.this).getKarAccount() + "/user.jpg";

                uploadFile(userIconLocalPath);
            }

            // Deletion runs after every crop result, and clearing the field makes the next capture
            // create a new file; any exception is printed and swallowed.
            try {
                mTempFile.delete(); // 删除临时文件
                mTempFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Encodes the bitmap in memory, makes sure the account folder exists, and writes the bytes to
     * user.jpg, replacing its contents. Exceptions are printed and not rethrown.
     */
    private void SavePicToNative(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            final byte[] bytes = byteArrayOutputStream.toByteArray();

            File file = new File(Environment.getExternalStorageDirectory() + "/KAR/userIcon" + YLUserInfoUtils.getUserInfo(YLGroupInfoActivity.this).getKarAccount() + "/");
            if (!file.exists()) {
                file.mkdirs();
            }

            file = new File(Environment.getExternalStorageDirectory() + "/KAR/userIcon" + YLUserInfoUtils.getUserInfo(YLGroupInfoActivity.this).getKarAccount() + "/", "user.jpg");
            if (!file.exists()) {
                file.createNewFile();
            }

            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // bos must be closed before fos, because closing bos flushes its buffer into fos;
            // closing fos first would drop the buffered bytes.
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



    /*
     * 判断sdcard是否被挂载
     */
    private boolean hasSDcard() {
        // True only for MEDIA_MOUNTED, so a read-only mount returns a different state and counts
        // as no card.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 剪切图片
     *
     * @param uri
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 195);
        intent.putExtra("outputY", 195);

        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        // With return-data, the crop activity returns the bitmap inside the result intent rather
        // than writing a file, which is what the PHOTO_REQUEST_CUT branch reads.
        intent.putExtra("return-data", true);
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * These tags name each request for cancellation in onDestroy and for routing in onResponse, so
     * their values must differ.
     */
    private final String GETUSERINFO = "get_user_info";
    private final String UPDATEUSERAVATAR = "update_user_avatar";
    private final String UPDATEUSERINFO = "update_user_info";

    /**
     * Fetches the profile; onResponse stores the first returned entry as the current user info.
     */
    private void getUserInfo() {
        HttpUtils.getUserInfo(this, GETUSERINFO, okCallBack);
    }

    private void uploadFile(String userIconLocalPath) {
        HttpUtils.uploadFile(userIconLocalPath, this, UPDATEUSERAVATAR, okCallBack);
    }

    private void updateUsreInfo(ArrayMap<String, String> requestStrs) {
        HttpUtils.updateUsreInfo(requestStrs, this, UPDATEUSERINFO, okCallBack);
    }

    /**
     * onError and the before/after hooks are empty, so onResponse produces every message and
     * follow-up call.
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
            // Routing compares tag.toString() with the tag constants, and a tag matching none of
            // them is ignored.
            if (tag.toString().equals(GETUSERINFO)) {
                YLUserInfoBean userInfoBeans = YLJsonParseUtil.json2Object(response.toString(), YLUserInfoBean.class);
                // A failed parse, a missing list or an empty list shows the failure toast;
                // otherwise the first entry replaces the stored user info.
                if (userInfoBeans == null ||
                        userInfoBeans.getUserInfo() == null ||
                        userInfoBeans.getUserInfo().size() <= 0) {
                    YLToaster.showShortToast(YLGroupInfoActivity.this, "获取用户信息失败");
                    return;
                }

                YLUserInfoUtils.setUserInfo(YLGroupInfoActivity.this, userInfoBeans.getUserInfo().get(0));

            } else if (tag.toString().equals(UPDATEUSERINFO)) {
                YLUserInfoBean userInfoBean = YLJsonParseUtil.json2Object(response.toString(), YLUserInfoBean.class);
                // err 0 means success, and any other value or an unparseable reply shows the
                // failure toast. After success, getUserInfo refreshes the stored profile from the
                // server.
                if (userInfoBean == null || userInfoBean.getErr() != 0) {
                    YLToaster.showShortToast(YLGroupInfoActivity.this, "修改用户信息失败");
                    return;
                }

                YLToaster.showShortToast(YLGroupInfoActivity.this, "修改用户信息成功");
                getUserInfo();
            } else if (tag.toString().equals(UPDATEUSERAVATAR)) {
                // A successful avatar upload refreshes the profile without a success toast, unlike
                // an info update.
                YLUserInfoBean userInfoBean = YLJsonParseUtil.json2Object(response.toString(), YLUserInfoBean.class);
                if (userInfoBean == null || userInfoBean.getErr() != 0) {
                    YLToaster.showShortToast(YLGroupInfoActivity.this, "修改用户信息失败");
                    return;
                }

                getUserInfo();
            }
        }
    };

    @Override
    protected void receivedMsg(String message) {

    }
}
