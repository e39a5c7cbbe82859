/*
 * Scans a group QR code with the ZXing capture fragment and lets the user apply to join that group
 * through the Hyphenate client. onCreate sets up the header and asks for the camera permission,
 * and initView runs either there or after the grant to hide the result panel and mount a
 * CaptureFragment in fl_my_container. The shared analyzeCallback parses each decode into
 * mQRCodeInfo, then either lists it in lv_scan or mounts a fresh scanner. The join button reads
 * mQRCodeInfo on a worker thread, so a scan must parse before a request can go out.
 */
package com.brinelor.robot.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.adapter.YLApplyAdapter;
import com.brinelor.robot.model.YLQRCodeInfo;
import com.brinelor.robot.ui.chat.YLBaseChatActivity;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLPopupWindowUtils;
import com.brinelor.robot.util.YLStatusBarUtil;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.util.YLUtils;
import com.brinelor.robot.view.YLExpandListView;
import com.hyphenate.chat.EMClient;
import com.unisound.unikar.karlibrary.model.UserInfo;
import com.unisound.unikar.karlibrary.util.UserInfoUtils;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.ArrayList;
import java.util.List;

public class YLScanQRCodeActivity extends YLBaseChatActivity implements View.OnClickListener {

    /**
     * The scanner host and the result panel are toggled as a pair: after initView or any callback,
     * one is visible and the other gone.
     */
    private FrameLayout mFlMyContainer;
    private RelativeLayout mRlScanResult;
    private YLExpandListView mLvScan;

    /**
     * Set on every successful decode, to null when the decoded text does not parse, and read later
     * from the join worker thread.
     */
    private YLQRCodeInfo mQRCodeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yl_activity_scan_qr_code);

        // The header colour follows the helper's return value: 0 gives color_black, any other
        // value gives color_header.
        int result = YLStatusBarUtil.StatusBarLightMode(this);
        LinearLayout ll_parent = findViewById(R.id.ll_parent);
        if (result == 0) {
            ll_parent.setBackgroundColor(getResources().getColor(R.color.color_black));
        } else {
            ll_parent.setBackgroundColor(getResources().getColor(R.color.color_header));
        }

        TextView title = findViewById(R.id.text_title);
        title.setText(getString(R.string.scan_qr_code));
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_join).setOnClickListener(this);

        // Without the camera grant the scanner is not built here; request code 1 is matched in
        // onRequestPermissionsResult, which then calls initView.
        if (!YLUtils.selfPermissionGranted(this, Manifest.permission.CAMERA)) { // 动态请求相机权限
            YLToaster.showShortToast(this, "请打开相机权限");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            initView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only a grant for the camera entry in the first slot starts the scanner; a denial
                // or an empty result leaves the screen with no CaptureFragment mounted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissions.length > 0
                        && permissions[0].equals(Manifest.permission.CAMERA)) {
                    initView();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(R.anim.yl_push_right_in, R.anim.yl_push_right_out);
                break;
            case R.id.btn_join:
                applyJoinToGroup();
                break;
            default:
        }
    }

    private void initView() {
        mRlScanResult = findViewById(R.id.rl_scan_result);
        mRlScanResult.setVisibility(View.GONE);

        mFlMyContainer = findViewById(R.id.fl_my_container);
        mFlMyContainer.setVisibility(View.VISIBLE);

        mLvScan = findViewById(R.id.lv_scan);

        // The fragment is mounted 100 ms later from a Runnable posted to the main thread;
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws if the
        // activity state was saved in the meantime.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                CaptureFragment captureFragment = new CaptureFragment();
                CodeUtils.setFragmentArgs(captureFragment, R.layout.yl_fragment_scan_camera); // 为二维码扫描界面设置定制化界面
                captureFragment.setAnalyzeCallback(analyzeCallback);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commitAllowingStateLoss();
            }
        }, 100);
    }

    /**
     * 二维码解析回调函数
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            // The decoded text is read as JSON for YLQRCodeInfo; text the parser cannot map gives
            // null and falls to the retry branch.
            mQRCodeInfo = YLJsonParseUtil.json2Object(result, YLQRCodeInfo.class);
            List<YLQRCodeInfo> mQRCodeInfoList = new ArrayList<>();

            if (mQRCodeInfo != null) {
                mQRCodeInfoList.add(mQRCodeInfo);
                // The adapter gets a one-item list holding just this scan.
                mLvScan.setAdapter(new YLApplyAdapter(YLScanQRCodeActivity.this, mQRCodeInfoList));

                mFlMyContainer.setVisibility(View.GONE);
                mRlScanResult.setVisibility(View.VISIBLE);
            } else {
                mFlMyContainer.setVisibility(View.VISIBLE);
                mRlScanResult.setVisibility(View.GONE);
                YLToaster.showShortToast(YLScanQRCodeActivity.this, "请扫描正确的群组二维码");

                // A new CaptureFragment replaces the old one so scanning resumes; it reuses this
                // same callback, so each bad scan loops back here.
                CaptureFragment captureFragment = new CaptureFragment();
                CodeUtils.setFragmentArgs(captureFragment, R.layout.yl_fragment_scan_camera); // 为二维码扫描界面设置定制化界面
                captureFragment.setAnalyzeCallback(analyzeCallback);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
            }
        }

        @Override
        public void onAnalyzeFailed() {
            mFlMyContainer.setVisibility(View.VISIBLE);
            mRlScanResult.setVisibility(View.GONE);
            YLToaster.showShortToast(YLScanQRCodeActivity.this, "请扫描正确的群组二维码");

            CaptureFragment captureFragment = new CaptureFragment();
            CodeUtils.setFragmentArgs(captureFragment, R.layout.yl_fragment_scan_camera); // 为二维码扫描界面设置定制化界面
            captureFragment.setAnalyzeCallback(analyzeCallback);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
        }
    };

    private void applyJoinToGroup() {
        // The progress dialog is shown before the worker starts, and each outcome below dismisses
        // it on the UI thread.
        YLPopupWindowUtils.getInstance().showDialog("申请中...", this);

        // The Hyphenate call runs off the main thread, and every UI change is sent back through
        // runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    if(mQRCodeInfo != null) {
                        UserInfo userInfo = UserInfoUtils.getUserInfo(YLScanQRCodeActivity.this);

                        // Name fallback: missing user info or a null nickname gives "KAR User",
                        // while an empty nickname is passed on as is.
                        String name = "KAR User";
                        if(userInfo != null) {
                            if(userInfo.getNickName() == null) {
                                name = "KAR User";
                            } else {
                                name = userInfo.getNickName();
                            }
                        }

                        // The group id comes from the scanned payload; a null getData() throws
                        // here and, like any exception from the SDK, is reported by the catch
                        // block as a failure.
                        EMClient.getInstance().groupManager().applyJoinToGroup(mQRCodeInfo.getData().getGroupId(), name);

                        runOnUiThread(new Runnable() {
                            public void run() {
                                YLPopupWindowUtils.getInstance().dismissDialog();
                                YLToaster.showShortToast(YLScanQRCodeActivity.this, "申请成功");
                                // On success the screen closes with the same slide-out animation
                                // as the back button.
                                finish();
                                overridePendingTransition(R.anim.yl_push_right_in, R.anim.yl_push_right_out);
                            }
                        });
                    } else {
                        // Pressing join with no parsed scan ends in the failure toast without
                        // calling the group manager.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                YLPopupWindowUtils.getInstance().dismissDialog();
                                YLToaster.showShortToast(YLScanQRCodeActivity.this, "申请失败");
                            }
                        });
                    }
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            YLPopupWindowUtils.getInstance().dismissDialog();
                            YLToaster.showShortToast(YLScanQRCodeActivity.this, "申请失败");
                        }
                    });
                }
            }
        }).start();
    }

}
