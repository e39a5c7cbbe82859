/*
 * Runs the second step of a device network setup, where the user chooses a Wi‑Fi network and
 * enters its password before moving to YLConnectNetworkThirdStepActivity. onCreate builds the view
 * and registers a broadcast receiver and an application network listener. Each time scan results
 * arrive, three calls run in order: getWifiList reads the current connection, getScanResultsInfo
 * fills mSsids with "SSID#!#type" entries, and initWifi binds the picker and list to that data. On
 * Next, the chosen SSID, the password and a separator picked from the security type become one
 * string that is sent to the next step under request code 1000. A 1001 result from that step is
 * passed back up, so both steps close together.
 */
package com.brinelor.robot.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.application.YLApplication;
import com.brinelor.robot.util.YLMediaPlayerUtils;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.util.YLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Security types are coded 0 for WPA-family, 1 for WEP and 2 for anything else. -1 means unknown:
 * no matching saved configuration, or empty scan capabilities.
 */
public class YLConnectNetworkSecondStepActivity extends YLBaseActivity implements View.OnClickListener {

    private Button mBtnNext;
    /**
     * Combined SSID and password string sent to the third step, for example "Home#!#secret12" for
     * a WPA network.
     */
    private String mSsidAndPassword;
    private LinearLayout mBtnBack;
    PopupWindow mHelpPopBottom;
    TextView mTextTitle;

    private PopupWindow dialog;
    private PopupWindow mWifiDialog;
    private WifiManager mWifiManager;
    /**
     * Security type of the network the phone is connected to. getWifiList resets it to -1 and sets
     * it only when a saved configuration matches the connection.
     */
    public int mCurrentType = -1;
    private String mCurrentSSID;
    /**
     * Scan entries in the form "SSID#!#type", such as "Home#!#0". getWifiList replaces the list
     * object on every call, and the adapter shares that same object.
     */
    private ArrayList<String> mSsids;

    private EditText mTextWifiSsid;
    private EditText mEditWifiPasswd;

    private ImageView mIvExpand;
    private LinearLayout mLayoutSelectWifiList;
    private TextView mTextSsid;
    private ListView mListSsid;
    /**
     * The SSID the user picked from the list. When it is not empty, initWifi shows it in
     * preference to the connected SSID.
     */
    public String mSelectSsid;
    private RelativeLayout mLayoutSelectSsid;
    private SSIDListAdapter mAdapter;
    private ImageView mIvExpand2;
    /**
     * Found by the same id as mEditWifiPasswd, so both fields refer to one EditText, and the
     * show-password toggle and both watchers act on it.
     */
    private EditText mEditPassword;
    private ImageView mIvShowPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The step layout is inflated and added to the base activity's rl_body container so that
        // it fills it, and the right-hand header area is hidden.
        View contentView = getLayoutInflater().inflate(R.layout.yl_activity_connect_network_second_step, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        initView();
        // The WifiManager must be assigned before the receiver and network listener are
        // registered, because both callbacks call startScan and getWifiList through it.
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        YLApplication.getInstance().addOnNetWorkChangeListener(onNetWorkChangeListener);
        registerReceiver();
    }

    /**
     * Only looks views up, plus title, back, help and Next wiring. The Wi‑Fi picker listeners are
     * attached later in initWifi, once scan data exists.
     */
    private void initView() {
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextTitle.setText(R.string.connect_two);
        mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(clickListener);

        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
        mBtnNext.setEnabled(true);

        findViewById(R.id.tv_help).setOnClickListener(clickListener);

        mIvExpand = (ImageView) findViewById(R.id.ivExpand);
        mTextWifiSsid = (EditText) findViewById(R.id.text_wifi_ssid);
        mEditWifiPasswd = (EditText) findViewById(R.id.edit_wifi_passwd);
        mLayoutSelectWifiList = (LinearLayout) findViewById(R.id.layout_select_wifi_list);
        mTextSsid = (TextView) findViewById(R.id.text_ssid);
        mListSsid = (ListView) findViewById(R.id.list_ssid);

        mIvExpand2 = (ImageView) findViewById(R.id.ivExpand2);
        mIvShowPassword = (ImageView) findViewById(R.id.ivShowPassword);
        mEditPassword = (EditText) findViewById(R.id.edit_wifi_passwd);
        mLayoutSelectSsid = (RelativeLayout) findViewById(R.id.layout_select_ssid);

    }

    /**
     * Replays the step's voice prompt from the start on every call through the shared player. It
     * is called from onResume and paused in onPause.
     */
    public void playAudio() {
        YLMediaPlayerUtils.getInstance().setAudioStreamType(AudioManager.STREAM_MUSIC);
        YLMediaPlayerUtils.getInstance().setLooping(false);
        //读取asset中的音频文件
        try {
            // Opening the asset, resetting, setting the source and preparing must happen in this
            // order before start. If any of these steps fails, the stack trace is printed.
            AssetFileDescriptor apd = getAssets().openFd("sound_connect_network_second_step.wav");
            YLMediaPlayerUtils.getInstance().reset();
            YLMediaPlayerUtils.getInstance().setDataSource(apd.getFileDescriptor(), apd.getStartOffset(), apd.getLength());
            // The player keeps its own copy of the descriptor.
            apd.close();
            YLMediaPlayerUtils.getInstance().prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        YLMediaPlayerUtils.getInstance().start();
        YLMediaPlayerUtils.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                return false;
            }
        });
        YLMediaPlayerUtils.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

            }
        });
    }

    /**
     * Removes the receiver and the application listener when the activity goes away. Any exception
     * from either removal is swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unRegisterReceiver();
            YLApplication.getInstance().removeOnNetWorkChangeListener(onNetWorkChangeListener);
        } catch (Exception e) {

        }
    }

    /**
     * Pauses the prompt only if it is playing. Because playAudio resets the player, the prompt
     * restarts from the beginning on the next onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(YLMediaPlayerUtils.getInstance().isPlaying()){
            YLMediaPlayerUtils.getInstance().pause();
        }
    }

    @Override
    protected void receivedMsg(String msg) {

    }

    /**
     * Attached to the back and help views. In this file the Next button is wired to the activity's
     * own onClick instead.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_next:
                    Intent next_intent = new Intent(YLConnectNetworkSecondStepActivity.this, YLConnectNetworkThirdStepActivity.class);
                    startActivityForResult(next_intent, 1000);
                    rightToLeft();
                    break;
                case R.id.tv_help:
                    showHelpPop(v);
                    break;
                case R.id.btn_back:
                    finish();
                    leftToRight();
                    break;
            }
        }
    };


    /**
     * Builds a full-screen help popup with a transparent ColorDrawable(0) background, slid up from
     * the bottom. The answer text is made scrollable so long help text fits.
     */
    private void showHelpPop(View v) {

        View view = LayoutInflater.from(this).inflate(R.layout.yl_dialog_connect_wifi_help, null);
        TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        tv_tip.setVisibility(View.VISIBLE);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        TextView tv_anwser = (TextView) view.findViewById(R.id.tv_anwser);
        TextView tv_question = (TextView) view.findViewById(R.id.tv_question);
        tv_anwser.setText(getString(R.string.dialog_connect_wifi_two_context));
        tv_anwser.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_question.setText(getString(R.string.dialog_connect_wifi_two_title));
        mHelpPopBottom = new PopupWindow(view);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHelpPopBottom.dismiss();
            }
        });
        // Any touch on the popup's content closes it, as does the cancel text.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mHelpPopBottom.dismiss();
                return true;
            }
        });
        mHelpPopBottom.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mHelpPopBottom.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mHelpPopBottom.setTouchable(true);
        mHelpPopBottom.setFocusable(true);
        mHelpPopBottom.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0);
        mHelpPopBottom.setBackgroundDrawable(dw);
        mHelpPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
        mHelpPopBottom.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * Only a 1001 result for request 1000 is handled. The "edit_udid" extra is copied when data is
     * present, and this activity then finishes with the same code. Otherwise the forwarded intent
     * carries no extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                if (resultCode == 1001) {
                    Intent intent = new Intent();
                    if (data != null) {
                        intent.putExtra("edit_udid", data.getStringExtra("edit_udid"));
                    }
                    setResult(1001, intent);
                    finish();
                    leftToRight();
                }
        }
    }

    /**
     * Back is handled here by finishing with the slide animation. Returning false leaves the key
     * unconsumed by this method.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                leftToRight();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }


    /**
     * The Wi‑Fi-off dialog is offered on focus gain only while isShow is true.
     * showWIFIUnableDialog clears isShow, so it appears at most once per activity instance.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (!YLUtils.getWifiState(this) && isShow) {
                showWIFIUnableDialog();
            }
        }
    }

    /**
     * Starts true and is set false after the first Wi‑Fi-off dialog is shown.
     */
    boolean isShow = true;

    /**
     * Any previous dialog is dismissed and dropped first, so only one is ever on screen. It is
     * shown centred over the decor view and fills the screen.
     */
    private void showWIFIUnableDialog() {
        if (mWifiDialog != null) {
            if (mWifiDialog.isShowing()) {
                mWifiDialog.dismiss();
            }
            mWifiDialog = null;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.yl_dialog_wifi_unable, null);
        mWifiDialog = new PopupWindow(view);
        Button btn_set = (Button) view.findViewById(R.id.btn_set);
        // Opens the system Wi‑Fi settings screen and closes the dialog, but leaves mWifiDialog
        // set.
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiIntent);
                leftToRight();
                mWifiDialog.dismiss();
            }
        });

        // This is the only action that both dismisses the dialog and clears mWifiDialog, which the
        // network listener checks.
        TextView text_back = (TextView) view.findViewById(R.id.text_back);
        text_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWifiDialog.dismiss();
                mWifiDialog = null;
            }
        });

        // The content fills the screen, so with outside touches off, a tap anywhere still lands
        // here and dismisses the dialog.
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
        mWifiDialog.setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(0);
        mWifiDialog.setBackgroundDrawable(dw);
        mWifiDialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        isShow = false;
    }


    /**
     * Plays the prompt, then scans only when Wi‑Fi is on. If neither fine nor coarse location is
     * granted, both are requested under code 1, and scanning resumes in
     * onRequestPermissionsResult.
     */
    @Override
    protected void onResume() {
        super.onResume();
        playAudio();
        if (YLUtils.getWifiState(YLConnectNetworkSecondStepActivity.this)) {
            if (!YLUtils.selfPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    && !YLUtils.selfPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            } else {
                // startScan only asks for a new scan. The two calls after it use whatever results
                // are already cached, and the receiver repeats them when
                // SCAN_RESULTS_AVAILABLE_ACTION arrives.
                mWifiManager.startScan();
                getWifiList();
                getScanResultsInfo();
            }
        }

    }

    // 0 = WPA, 1 = WEP, 2 = open
    private int getSecurity(WifiConfiguration config) {
        // PSK, EAP and 802.1X key management all map to 0. Otherwise a non-null first WEP key
        // gives 1, and anything else gives 2.
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return 0;
        }
        return (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) ? 0
                : (config.wepKeys[0] != null) ? 1 : 2;
    }


    /**
     * Records the connected SSID and its security type, then starts a fresh empty mSsids for
     * getScanResultsInfo to fill.
     */
    private void getWifiList() {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        List<WifiConfiguration> wifiConfigList = mWifiManager.getConfiguredNetworks();

        mCurrentType = -1;
        mCurrentSSID = wifiInfo.getSSID();
        if (wifiConfigList != null) {
            for (WifiConfiguration existingConfig : wifiConfigList) {
                // The match needs both the same SSID string and the same network id, and the first
                // match wins. The SSIDs are compared in the quoted form the platform returns.
                if (mCurrentSSID != null && mCurrentSSID.equals(existingConfig.SSID)) {
                    if (wifiInfo.getNetworkId() == existingConfig.networkId) {
                        mCurrentType = getSecurity(existingConfig);
                        break;
                    }
                }
            }
        }

        // On these API levels getSSID wraps names in double quotes. For example, "\"Home\""
        // becomes "Home" so it matches the plain scan SSIDs used later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (mCurrentSSID != null && mCurrentSSID.startsWith("\"")
                    && mCurrentSSID.endsWith("\"")) {
                mCurrentSSID = mCurrentSSID.substring(1, mCurrentSSID.length() - 1);
            }
        }
        // The adapter built in the previous initWifi keeps the old list, and the next initWifi
        // gives a new adapter this list.
        mSsids = new ArrayList<String>();
    }


    private void unRegisterReceiver() {
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Four actions are registered, but onReceive acts only on SCAN_RESULTS_AVAILABLE_ACTION.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent
                    .getAction())) {
                getWifiList();
                getScanResultsInfo();
            }
        }
    };

    /**
     * Turns scan results into unique "SSID#!#type" entries and then rebuilds the picker through
     * initWifi. A failure or a null result shows a toast and closes the activity, and initWifi is
     * skipped.
     */
    public void getScanResultsInfo() {
        ArrayList<ScanResult> results = null;
        try {
            results = (ArrayList<ScanResult>) mWifiManager.getScanResults();
        } catch (Exception e) {
            YLToaster.showShortToast(this, "请打开定位权限");
            finish();
            return;
        }

        if (results == null) {
            YLToaster.showShortToast(this, "请打开定位权限");
            finish();
        } else {
            Log.i("ScanResult", "WIFI：" + results.size());
            // With zero results the list stays empty, but initWifi still runs and shows an empty
            // picker.
            if (results != null && results.size() > 0) {
                mSsids.clear();
                for (ScanResult result : results) {
                    synchronized (mSsids) {
                        String capabilities = result.capabilities;
                        int cipherType = -1;
                        // Checks run in this order, so a capability string containing both WPA and
                        // WEP counts as 0. An empty capability string leaves the type at -1.
                        if (!TextUtils.isEmpty(capabilities)) {
                            if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
                                cipherType = 0;
                            } else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
                                cipherType = 1;
                            } else {
                                cipherType = 2;
                            }
                        }
                        // only 2.4 GHz networks are listed
                        if (!mSsids.contains(result.SSID + "#!#" + cipherType)) {
                            // The duplicate check runs on the combined key, so several access
                            // points with the same name and type give one row. The same name with
                            // two different types gives two rows.
                            if (!TextUtils.isEmpty(result.SSID)) {
                                // Both bounds are exclusive. Channel 1 at 2412 MHz is listed, and
                                // a 5180 MHz network is skipped.
                                if (2400 < result.frequency && result.frequency < 2500) {
                                    mSsids.add(result.SSID + "#!#" + cipherType);
                                }
                            }
                        }
                    }
                }
            }
            // Runs after every scan result, so listeners, texts and the adapter are re-attached
            // each time.
            initWifi();
        }
    }

    /**
     * Binds the picker to the latest mSsids and fills the SSID fields. The user's earlier choice
     * is used first, then the connected network.
     */
    private void initWifi() {

        mIvExpand.setOnClickListener(this);
        mIvShowPassword.setOnClickListener(this);
        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The eye icon is shown only while the password field has text.
                if (s.length() > 0) {
                    mIvShowPassword.setVisibility(View.VISIBLE);
                } else {
                    mIvShowPassword.setVisibility(View.GONE);
                }
            }
        });

        mLayoutSelectSsid.setOnClickListener(this);
        if (!TextUtils.isEmpty(mSelectSsid)) {
            mTextWifiSsid.setText(mSelectSsid);
        } else if (!TextUtils.isEmpty(mCurrentSSID)) {
            mTextWifiSsid.setText(mCurrentSSID);
        }
        // Password edits re-evaluate the Next button through changeConnectButtonState.
        mEditWifiPasswd.addTextChangedListener(mTextWatcher);

        if (!TextUtils.isEmpty(mTextWifiSsid.getText().toString().trim())) {
            mBtnNext.setEnabled(true);
        }

        // SSID edits also set the Next button, so whichever of the two watchers ran last decides
        // whether it is enabled.
        mTextWifiSsid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0) {
                    mBtnNext.setEnabled(true);
                } else {
                    mBtnNext.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        if (!TextUtils.isEmpty(mSelectSsid)) {
            mTextSsid.setText(mSelectSsid);
        } else if (!TextUtils.isEmpty(mCurrentSSID)) {
            mTextSsid.setText(mCurrentSSID);
        }


        // The adapter gets the mSsids object itself, so later edits to that list show after
        // updateAdapter.
        mAdapter = new SSIDListAdapter();
        mAdapter.setData(mSsids);
        mListSsid.setAdapter(mAdapter);


        // Tapping a row strips the type suffix, fills both SSID views, clears the password and
        // collapses the list. For example, "Home#!#0" shows as "Home".
        mListSsid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String ssid = mAdapter.ssidsAdapter.get(position);
                mTextWifiSsid.setText(getSSID(ssid));
                mSelectSsid = getSSID(ssid);
                mTextSsid.setText(getSSID(ssid));
                mEditWifiPasswd.setText("");
                mIsExpand = false;
                setWifiSelectedStatus(mIsExpand);
            }
        });
    }


    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            changeConnectButtonState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Both permissions were requested together, so a non-empty result array is read at indexes 0
     * and 1. An empty array, such as from an interrupted request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults == null || grantResults.length == 0) {

                } else {
                    // Scanning proceeds when either location permission was granted. The activity
                    // closes only when both were refused. Index 1 exists because two permissions
                    // were requested.
                    if (!(grantResults[0] != PackageManager.PERMISSION_GRANTED && grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
                        mWifiManager.startScan();
                        getWifiList();
                        getScanResultsInfo();
                    } else {
                        YLToaster.showShortToast(this, "请打开定位权限");
                        finish();
                    }
                }
                break;
            }
        }
    }


    /**
     * Caches the row's SSID TextView so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView text_wifi_ssid;
    }

    /**
     * Shows or hides the list and keeps both arrow icons in the matching selected state.
     */
    private void setWifiSelectedStatus(boolean expand) {
        if (expand) {
            mLayoutSelectWifiList.setVisibility(View.VISIBLE);
            mIvExpand.setSelected(true);
            mIvExpand2.setSelected(true);
        } else {
            mLayoutSelectWifiList.setVisibility(View.GONE);
            mIvExpand.setSelected(false);
            mIvExpand2.setSelected(false);
        }
    }

    /**
     * The trimmed password decides the button. Empty enables it, 8 or more characters enable it,
     * and 1 to 7 disable it. For example, "abc" disables it and "abcdefgh" enables it.
     */
    private void changeConnectButtonState() {
        if (TextUtils.isEmpty(mEditWifiPasswd.getText().toString().trim())) {
            mBtnNext.setEnabled(true);
        } else {
            if (mEditWifiPasswd.getText().toString().trim().length() > 7) {
                mBtnNext.setEnabled(true);
            } else {
                mBtnNext.setEnabled(false);
            }
        }
    }


    /**
     * Returns the part after the separator, for example "0" from "Home#!#0" or "-1" when the type
     * was unknown. Entries built in getScanResultsInfo always contain the separator, so index 1
     * exists for them.
     */
    private String getSSIdCapabilities(String ssid) {
        String[] ssidStr = ssid.split("#!#");
        String capabilities = "";
        if (!TextUtils.isEmpty(ssidStr[1])) {
            capabilities = ssidStr[1];
        }
        return capabilities;
    }

    /**
     * Returns the part before the first separator, or "" when that part is empty. For example,
     * "Home#!#1" gives "Home".
     */
    private String getSSID(String ssid) {
        String[] ssidStr = ssid.split("#!#");
        String ss_id = "";
        if (!TextUtils.isEmpty(ssidStr[0])) {
            ss_id = ssidStr[0];
        }
        return ss_id;
    }


    public class SSIDListAdapter extends BaseAdapter {
        private ArrayList<String> ssidsAdapter = new ArrayList<>();

        /**
         * Keeps the caller's list instead of copying it.
         */
        private void setData(ArrayList<String> ssids) {
            this.ssidsAdapter = ssids;
        }

        @Override
        public int getCount() {
            return ssidsAdapter.size();
        }

        @Override
        public Object getItem(int i) {
            return ssidsAdapter.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows show only the SSID part of each entry. An empty entry leaves a recycled row's
         * previous text in place.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(YLConnectNetworkSecondStepActivity.this).inflate(R.layout.yl_item_ssid, null);
                viewHolder.text_wifi_ssid = (TextView) convertView.findViewById(R.id.text_wifi_ssid);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String ssid = ssidsAdapter.get(i);
            if (!TextUtils.isEmpty(ssid)) {
                viewHolder.text_wifi_ssid.setText(getSSID(ssid));
            }
            return convertView;
        }
    }


    /**
     * Refreshes the list rows from the shared list if the picker has been built.
     */
    public void updateAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The typed SSID text is what counts, whether it was chosen from the list or typed
                // by hand.
                mSelectSsid = mTextWifiSsid.getText().toString();
                // The first scan entry whose SSID matches decides the separator. Type 0 uses
                // "#!#", 1 uses "#$#", and any other type appends the password straight after the
                // name. For example, "Cafe" with password "pw" gives "Cafepw".
                for (int i = 0; mSsids != null && i < mSsids.size(); i++) {
                    if (getSSID(mSsids.get(i)).equals(mSelectSsid)) {
                        if (getSSIdCapabilities(mSsids.get(i)).equals("0")) {
                            mSsidAndPassword = mSelectSsid + "#!#" + mEditWifiPasswd.getText().toString();
                        } else if (getSSIdCapabilities(mSsids.get(i)).equals("1")) {
                            mSsidAndPassword = mSelectSsid + "#$#" + mEditWifiPasswd.getText().toString();
                        } else {
                            mSsidAndPassword = mSelectSsid + mEditWifiPasswd.getText().toString();
                        }
                        Intent next_intent = new Intent(YLConnectNetworkSecondStepActivity.this, YLConnectNetworkThirdStepActivity.class);
                        next_intent.putExtra("ssidAndPassword", mSsidAndPassword);
                        startActivityForResult(next_intent, 1000);
                        rightToLeft();
                        return;
                    }
                }
                // Reached when the SSID is not among the scan entries. The connected network's
                // type picks the separator: 1 gives "#$#" and every other value gives "#!#". An
                // empty SSID shows a toast instead.
                if (mSelectSsid != null && !mSelectSsid.equals("")) {
                    if (mCurrentType == 0) {
                        mSsidAndPassword = mSelectSsid + "#!#" + mEditWifiPasswd.getText().toString();
                    } else if (mCurrentType == 1) {
                        mSsidAndPassword = mSelectSsid + "#$#" + mEditWifiPasswd.getText().toString();
                    } else {
                        mSsidAndPassword = mSelectSsid + "#!#" + mEditWifiPasswd.getText().toString();
                    }
                    Intent next_intent = new Intent(YLConnectNetworkSecondStepActivity.this, YLConnectNetworkThirdStepActivity.class);
                    next_intent.putExtra("ssidAndPassword", mSsidAndPassword);
                    startActivityForResult(next_intent, 1000);
                    rightToLeft();
                } else {
                    YLToaster.showShortToast(this, "请重新选择wifi");
                }
                break;
            // Tapping the SSID row always opens the list, while the arrow toggles it.
            case R.id.layout_select_ssid:
                mIsExpand = true;
                setWifiSelectedStatus(mIsExpand);
                break;
            case R.id.ivExpand:
                mIsExpand = !mIsExpand;
                setWifiSelectedStatus(mIsExpand);
                break;
            // Switches between plain and masked text by comparing with the shared
            // HideReturnsTransformationMethod instance, then moves the cursor to the end.
            case R.id.ivShowPassword:
                if (mEditPassword.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    mIvShowPassword.setSelected(false);
                    mEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mEditPassword.setSelection(mEditPassword.getText().toString().length());
                } else {
                    mIvShowPassword.setSelected(true);
                    mEditPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mEditPassword.setSelection(mEditPassword.getText().toString().length());
                }
                break;
        }
    }

    /**
     * Whether the SSID list is open. It is read and written by the click handlers and the row
     * click.
     */
    private boolean mIsExpand = false;


    /**
     * Listens for network status from the application. Any status other than -1 closes a Wi‑Fi
     * dialog if one is held. Otherwise it rescans and rebuilds the list, so while mWifiDialog is
     * still set, a network change only dismisses and does not rescan.
     */
    YLApplication.OnNetWorkChangeListener onNetWorkChangeListener = new YLApplication.OnNetWorkChangeListener() {
        @Override
        public void onNetWorkStatusChange(int netWorkStatus) {
            Log.e("tyz123456","onNetWorkChangeListener status = "+netWorkStatus);
            if (netWorkStatus != -1) {//有网络环境
                if (mWifiDialog != null) {
                    mWifiDialog.dismiss();
                } else {
                    mWifiManager.startScan();
                    getWifiList();
                    getScanResultsInfo();
                }
            }
        }
    };
}
