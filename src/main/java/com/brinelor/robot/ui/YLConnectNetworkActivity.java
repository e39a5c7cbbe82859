/*
 * Runs a four-step wizard for getting a device onto Wi-Fi, with each step's fragment placed in its
 * own container (layout_window1 to layout_window4). The fragments report completion through one
 * shared listener, and the activity then marks the step as done, builds the next fragment with its
 * arguments, swaps it in and hides the finished one. When resumed, it checks that Wi-Fi is on and
 * that location permission is granted, then starts a scan. It then reads the current connection
 * and the 2.4 GHz scan results into mSsids, which step two displays, and a broadcast receiver
 * refreshes that list after each scan. Popups ask the user to enable Wi-Fi and close the flow,
 * either opening the add-device screen or finishing, depending on a stored timestamp.
 */
package com.brinelor.robot.ui;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.application.YLApplication;
import com.brinelor.robot.interfaces.YLIConnectNetworkListener;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.util.YLUtils;

import java.util.ArrayList;
import java.util.List;

public class YLConnectNetworkActivity extends YLBaseActivity {

    private LinearLayout mBtnBack;
    private TextView mTextTitle;
    private TextView mTextRight;

    private ImageView mImgConntect1, mImgConntect2, mImgConntect3, mImgConntect4;
    private TextView mTextStep1, mTextStep2, mTextStep3, mTextStep4;
    private View mSpace1, mSpace2, mSpace3;

    /**
     * Full-screen completion popup, built in showConnectEndDialog.
     */
    private PopupWindow mDialog;
    /**
     * Prompt to enable Wi-Fi; the network-change listener closes it once any connection appears.
     */
    private PopupWindow mWifiDialog;

    private YLConnectOneFragment mOneFragment;
    private YLConnectTwoFragment mTwoFragment;
    private YLConnectThreeFragment mThreeFragment;
    private YLConnectFourFragment mFourFragment;

    private SharedPreferences mPreferences;

    /**
     * When non-empty, mSelectSsid takes precedence over mCurrentSSID as the preselected network
     * when step two is rebuilt from the completion dialog.
     */
    public String mSelectSsid;
    public String mSelectPassword;
    /**
     * -1 means no saved configuration matched the current connection; otherwise it is the
     * getSecurity code 0, 1 or 2.
     */
    public int mCurrentType = -1;

    private WifiManager mWifiManager;

    /**
     * Holds a fragment whose hide transaction threw, so onRestart can hide it again.
     */
    Fragment mNeedHideFragment;//需要隐藏的fragment

    /**
     * Text handed over by step two, forwarded to step four under "ssid_and_password".
     */
    private String mSsidAndPassword;

    /**
     * Steps only advance forward: each callback selects its step icon, sets the done text, wires
     * the same listener into the next fragment, replaces it into the next container, hides the
     * finished fragment and reveals the spacer between the two steps.
     */
    private YLIConnectNetworkListener networkListener = new YLIConnectNetworkListener() {
        @Override
        public void stepTwoEnd(String info) {
            mImgConntect2.setSelected(true);
            mTextStep2.setText(getString(R.string.connect_two_done));
            mSsidAndPassword = info;
            mThreeFragment = new YLConnectThreeFragment();
            mThreeFragment.setConnectNetworkListener(networkListener);
            updateFragment(mThreeFragment, R.id.layout_window3);
            removeFragment(mTwoFragment);
            mSpace2.setVisibility(View.VISIBLE);
        }

        @Override
        public void stepThreeEnd() {
            mImgConntect3.setSelected(true);
            mTextStep3.setText(getString(R.string.connect_three_done));
            mFourFragment = new YLConnectFourFragment();
            mFourFragment.setConnectNetworkListener(networkListener);

            Bundle bundle = new Bundle();
            bundle.putString("ssid_and_password", mSsidAndPassword);
            mFourFragment.setArguments(bundle);

            updateFragment(mFourFragment, R.id.layout_window4);
            removeFragment(mThreeFragment);
            mSpace3.setVisibility(View.VISIBLE);
        }

        @Override
        public void stepOneEnd() {
            // If Wi-Fi is off, only the prompt is shown and the wizard stays on step one.
            if (!YLUtils.getWifiState(YLConnectNetworkActivity.this)) {
                showWIFIUnableDialog();
            } else {
                mImgConntect1.setSelected(true);
                mTextStep1.setText(getString(R.string.connect_one_done));
                mTwoFragment = new YLConnectTwoFragment();
                mTwoFragment.setConnectNetworkListener(networkListener);

                Bundle bundle = new Bundle();
                // mSsids is created only in getWifiList, so this is null if no scan has been read
                // yet.
                bundle.putStringArrayList("ssid_list", mSsids);
                bundle.putString("current_ssid", mCurrentSSID);
                mTwoFragment.setArguments(bundle);

                updateFragment(mTwoFragment, R.id.layout_window2);
                removeFragment(mOneFragment);
                mSpace1.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void stepFourEnd() {
            mImgConntect4.setSelected(true);
            mTextStep4.setText(getString(R.string.connect_four_done));
            // The completion dialog is shown first, and step four is hidden behind it afterwards.
            showConnectEndDialog();
            removeFragment(mFourFragment);
        }
    };

    YLApplication.OnNetWorkChangeListener onNetWorkChangeListener = new YLApplication.OnNetWorkChangeListener() {
        @Override
        public void onNetWorkStatusChange(int netWorkType) {
            // Any network type other than -1 counts as connected.
            if (netWorkType != -1 && mWifiDialog != null) {
                mWifiDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This file also stores the flushToken_timestamp read by the success button.
        mPreferences = getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
        View contentView = getLayoutInflater().inflate(R.layout.yl_activity_connect_network, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The wizard layout is inflated into the rl_body container of the base activity's layout.
        layoutBody.addView(contentView, params);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);

        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // Paired with the removal in onDestroy so the application does not keep calling a
        // destroyed activity.
        YLApplication.getInstance().addOnNetWorkChangeListener(onNetWorkChangeListener);

        initLayout();

        // Registered once per creation and unregistered in onDestroy.
        registerReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //WIFI不可用时显示手动调起wifi的弹框，否则检查定位权限后扫描网络
        if (!YLUtils.getWifiState(this)) {
            // This branch starts no scan; the prompt appears 800 ms after resume.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWIFIUnableDialog();
                }
            }, 800);

        } else {
                // The permission is requested only when both fine and coarse location are denied,
                // since either one is enough; request code 1 is matched in
                // onRequestPermissionsResult.
                if (!YLUtils.selfPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        && !YLUtils.selfPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                } else {
                    // startScan is asynchronous, so the next two calls read the results already
                    // cached, and the receiver refreshes them when the new scan finishes.
                    // getWifiList must run before getScanResultsInfo because it creates mSsids,
                    // which is cleared there.
                    mWifiManager.startScan();
                    getWifiList();
                    getScanResultsInfo();
                }
            }
        }

    /**
     * 初始化布局
     */
    private void initLayout() {

        mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextTitle.setText(getString(R.string.connect_network));
        mTextRight = (TextView) findViewById(R.id.text_right);
        mTextRight.setVisibility(View.VISIBLE);
        mTextRight.setText(getString(R.string.need_help));
        mTextRight.setOnClickListener(this);

        mImgConntect1 = (ImageView) findViewById(R.id.img_conntect1);
        mImgConntect2 = (ImageView) findViewById(R.id.img_conntect2);
        mImgConntect3 = (ImageView) findViewById(R.id.img_conntect3);
        mImgConntect4 = (ImageView) findViewById(R.id.img_conntect4);
        mTextStep1 = (TextView) findViewById(R.id.text_step1);
        mTextStep2 = (TextView) findViewById(R.id.text_step2);
        mTextStep3 = (TextView) findViewById(R.id.text_step3);
        mTextStep4 = (TextView) findViewById(R.id.text_step4);

        mSpace1 = findViewById(R.id.space1);
        mSpace2 = findViewById(R.id.space2);
        mSpace3 = findViewById(R.id.space3);

        // Only step one is created here; the listener creates the later steps.
        mOneFragment = new YLConnectOneFragment();
        mOneFragment.setConnectNetworkListener(networkListener);
        updateFragment(mOneFragment, R.id.layout_window1);
    }

    /**
     * Any earlier prompt is dismissed and dropped first, so only one is ever showing. A touch
     * anywhere on its full-screen root also closes it.
     */
    private void showWIFIUnableDialog() {
        if (mWifiDialog != null) {
            if (mWifiDialog.isShowing())
                mWifiDialog.dismiss();
            mWifiDialog = null;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.yl_dialog_wifi_unable, null);
        mWifiDialog = new PopupWindow(view);
        Button btn_set = (Button) view.findViewById(R.id.btn_set);
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiIntent);
                // Closing the prompt after leaving for settings lets onResume decide on return
                // whether to show it again.
                leftToRight();
                mWifiDialog.dismiss();
            }
        });
        TextView text_back = (TextView) view.findViewById(R.id.text_back);
        text_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWifiDialog.dismiss();
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mWifiDialog.dismiss();
                return true;
            }
        });

        mWifiDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mWifiDialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mWifiDialog.setTouchable(true);
        mWifiDialog.setFocusable(true);
        mWifiDialog.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // Transparent background so only the inflated layout is visible over the screen.
        mWifiDialog.setBackgroundDrawable(dw);
        mWifiDialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * FragmentTransaction.commit throws after the activity's state has been saved, so a hide that
     * failed while the activity was in the background is retried here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mNeedHideFragment != null) {
            removeFragment(mNeedHideFragment);
            mNeedHideFragment = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A failure recorded before stopping is discarded; only failures after onStop survive
        // until onRestart.
        mNeedHideFragment = null;
    }

    /**
     * The fail button rebuilds step two without hiding step one again. The success button opens
     * the add-device screen only while the current time is not later than the stored
     * flushToken_timestamp. With no stored value the default is 0, so the current time is always
     * later and the activity finishes.
     */
    private void showConnectEndDialog() {

        View view = LayoutInflater.from(this).inflate(R.layout.yl_dialog_connect_done, null);
        mDialog = new PopupWindow(view);

        TextView text_fail = (TextView) view.findViewById(R.id.text_fail);
        text_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!YLUtils.getWifiState(YLConnectNetworkActivity.this)) {
                    showWIFIUnableDialog();
                } else {
                    mImgConntect1.setSelected(true);
                    mTextStep1.setText(getString(R.string.connect_one_done));
                    mTwoFragment = new YLConnectTwoFragment();
                    mTwoFragment.setConnectNetworkListener(networkListener);

                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("ssid_list", mSsids);
                    // Example: mSelectSsid "Office" is preselected even if the phone is connected
                    // to "Home"; when it is null or "", mCurrentSSID is used.
                    if (mSelectSsid != null && !mSelectSsid.equals("")) {
                        bundle.putString("current_ssid", mSelectSsid);
                    } else {
                        bundle.putString("current_ssid", mCurrentSSID);
                    }
                    mTwoFragment.setArguments(bundle);

                    updateFragment(mTwoFragment, R.id.layout_window2);
                    mSpace1.setVisibility(View.VISIBLE);
                    leftToRight();
                    mDialog.dismiss();
                }
            }
        });

        Button btn_succ = (Button) view.findViewById(R.id.btn_succ);
        btn_succ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检测flushToken时间戳
                long flushTokenTimeStamp = mPreferences.getLong("flushToken_timestamp", 0);
                if (System.currentTimeMillis() <= (flushTokenTimeStamp)) {
                    Intent intent = new Intent(YLConnectNetworkActivity.this, YLAddDeviceActivity.class);
                    // Request code 1000 is handled in onActivityResult.
                    startActivityForResult(intent, 1000);
                    rightToLeft();
                } else {
                    finish();
                    leftToRight();
                }
                mDialog.dismiss();
            }
        });

        // Touches are consumed and outside touches are off, so only the two buttons can close this
        // popup.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.setTouchable(true);
        mDialog.setFocusable(true);
        mDialog.setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mDialog.setBackgroundDrawable(dw);
        mDialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    protected void receivedMsg(String result) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                leftToRight();
                break;
            case R.id.text_right:
                Intent intent = new Intent(YLConnectNetworkActivity.this, YLHelpActivity.class);
                startActivityForResult(intent, 0);
                rightToLeft();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1001 or 1002 from the add-device screen both reach the caller as 1001, carrying
        // edit_udid when data was returned.
        if (requestCode == 1000 && (resultCode == 1001 ||
                resultCode == 1002)) {
            Intent intent = new Intent();
            if (data != null) {
                intent.putExtra("edit_udid", data.getStringExtra("edit_udid"));
            }
            setResult(1001, intent);
            finish();
            leftToRight();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event is always passed on to super afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();
            if (YLUtils.isShouldHideInput(v, ev)) {
                hideKeyboard();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy lets unRegisterReceiver catch the error if the
        // receiver was already gone.
        unRegisterReceiver();
        super.onDestroy();

        YLApplication.getInstance().removeOnNetWorkChangeListener(onNetWorkChangeListener);
    }

    @Override
    public void hideKeyboard() {
        try {
            View view = getCurrentFocus();
            // Without a focused view there is no window token, so nothing is hidden.
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新fragment
     *
     * @param fragment
     */
    private void updateFragment(Fragment fragment, int containerId) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment);
        rightToLeft();
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }

    /**
     * 移除fragment
     *
     * @param fragment
     */
    private void removeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment != null) {
            try {
                transaction.hide(fragment);
                leftToRight();
                transaction.commit();
            } catch (Exception e) {
                mNeedHideFragment = fragment;
                e.printStackTrace();
            }
        }
    }


    /**
     * 获取手机当前连接的WIFI信息
     */
    private void getWifiList() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        List<WifiConfiguration> wifiConfigList = mWifiManager.getConfiguredNetworks();
        mCurrentType = -1;
        // 连接的WIFI名字
        mCurrentSSID = info.getSSID();
        if (wifiConfigList != null) {
            for (WifiConfiguration item : wifiConfigList) {
                if (mCurrentSSID.equals(item.SSID) && info.getNetworkId() == item.networkId) {
                    mCurrentType = getSecurity(item);
                    break;
                }
            }
        }

        Log.i("WIFI名字：", "currentSSID111：" + mCurrentSSID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Example: "\"Home\"" becomes Home. An SSID without surrounding quotes is left as it
            // is.
            if (mCurrentSSID.startsWith("\"") && mCurrentSSID.endsWith("\"")) {
                mCurrentSSID = mCurrentSSID.substring(1, mCurrentSSID.length() - 1);
            }
        }
        // One list for the screen: getScanResultsInfo refills it, and the step-two fragment holds
        // the same list from its arguments, so each new scan shows there.
        if (mSsids == null) {
            mSsids = new ArrayList<>();
        }
    }

    /**
     * Uses the same codes as the scan list: 0 for WPA-PSK, WPA-EAP or 802.1X; 1 when WEP key 0 is
     * set; otherwise 2.
     */
    private int getSecurity(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return 0;
        }
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return 0;
        }
        return (config.wepKeys[0] != null) ? 1 : 2;
    }

    /**
     * Four actions are registered, but only finished scans trigger work; the others are ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                getWifiList();
                getScanResultsInfo();
            }
        }
    };

    /**
     * Any exception, for example when the receiver was never registered, is ignored.
     */
    private void unRegisterReceiver() {
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * 注册网络变化广播接收者
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Each entry is "SSID#!#type", where type is the cipher code from getScanResultsInfo.
     */
    private ArrayList<String> mSsids;
    private String mCurrentSSID;

    /**
     * 扫描可用的网络信息
     */
    public void getScanResultsInfo() {

        ArrayList<ScanResult> scanResults = (ArrayList<ScanResult>) mWifiManager.getScanResults();

        Log.i("ScanResult", "WIFI：" + (scanResults == null ? 0 : scanResults.size()));
        if (scanResults != null && scanResults.size() > 0) {
            mSsids.clear();
            for (ScanResult scanResult : scanResults) {
                synchronized (mSsids) {
                    String capabilities = scanResult.capabilities;
                    // 0: WPA, 1: WEP, 2: 无密码
                    int cipherType = -1;
                    if (!TextUtils.isEmpty(capabilities)) {
                        // WPA is tested before WEP, so "[WPA2-PSK-CCMP][ESS]" gives 0; "[ESS]"
                        // alone gives 2.
                        if (capabilities.contains("WPA")
                                || capabilities.contains("wpa")) {
                            cipherType = 0;
                        } else if (capabilities.contains("WEP")
                                || capabilities.contains("wep")) {
                            cipherType = 1;
                        } else {
                            cipherType = 2;
                        }
                    }
                    // Keeps only named networks strictly between 2400 and 2500 MHz and skips exact
                    // duplicates. Example: "Home" at 2437 MHz with WPA becomes "Home#!#0", while
                    // the same name at 5180 MHz is dropped. The same SSID with a different cipher
                    // code produces a second entry.
                    if (!mSsids.contains(scanResult.SSID + "#!#" + cipherType)  && !TextUtils.isEmpty(scanResult.SSID)
                            && 2400 < scanResult.frequency && scanResult.frequency < 2500){
                        mSsids.add(scanResult.SSID + "#!#" + cipherType);
                    }
                }
            }
            if (mTwoFragment != null) {
                mTwoFragment.updateAdapter();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    mWifiManager.startScan();
                    getWifiList();
                    getScanResultsInfo();
                } else {
                    YLToaster.showShortToast(YLConnectNetworkActivity.this, "请打开定位权限");
                    finish();
                }
                break;
        }
    }

}
