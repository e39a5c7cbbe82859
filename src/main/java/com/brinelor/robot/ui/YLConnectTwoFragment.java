/*
 * Second connection step, where the user picks a Wi-Fi network and types its password. The
 * arguments supply "ssid_list", whose entries join a name and a capability code with "#!#", and an
 * optional "current_ssid" that preselects a name. The list shows only the name part. Next copies
 * the chosen name and password onto the hosting YLConnectNetworkActivity. It then gives the
 * listener one string that joins name and password with a separator chosen from the capability
 * code, or from the activity's mCurrentType when the name is not in the list.
 */
package com.brinelor.robot.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.interfaces.YLIConnectNetworkListener;
import com.brinelor.robot.util.YLToaster;

import java.util.ArrayList;

public class YLConnectTwoFragment extends YLBaseFragment {

    private RelativeLayout layout_select_ssid;
    private LinearLayout mLayoutSelectWifiList;
    private TextView mTextSsid;
    private TextView mTextWifiSsid;
    private EditText mEditWifiPasswd;
    private Button mBtnNext;
    private YLIConnectNetworkListener mConnectNetworkListener;
    private ArrayList<String> mSsidList;
    private SSIDListAdapter mAdapter;
    private ListView list_ssid;
    private String currentSSID;
    private ImageView mIvExpand;
    private ImageView mIvExpand2;
    private ImageView mIvShowPassword;
    private EditText mEditPassword;
    /**
     * Whether the network list panel is open. setWifiSelectedStatus applies each change to the
     * views.
     */
    private boolean mIsExpand = false;
    /**
     * Name that next sends. It starts empty, so next only shows a toast until a current network is
     * preset or a row is picked.
     */
    private String mSelectSSID = "";
    /**
     * Set in onAttach. The adapter inflates its rows with it, and next casts it to reach
     * mCurrentType.
     */
    protected Activity mActivity;

    public void setConnectNetworkListener(YLIConnectNetworkListener listener) {
        mConnectNetworkListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yl_fragment_connect2, container, false);

        initLayout(view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new SSIDListAdapter();
        // getArguments is dereferenced directly, so this fragment must be created with an
        // arguments bundle.
        Bundle bundle = getArguments();
        if (bundle.containsKey("ssid_list")) {
            mSsidList = bundle.getStringArrayList("ssid_list");

            // The adapter gets data only for a non-empty list; otherwise it keeps its own empty
            // list and shows no rows.
            if (mSsidList != null && mSsidList.size() > 0) {
                Log.e("fanxin", "ssidList--" + mSsidList.size());
                // setData stores this same list object, so changes made to it later appear once
                // updateAdapter calls notifyDataSetChanged.
                mAdapter.setData(mSsidList);
            }
        }

        if (bundle.containsKey("current_ssid")) {
            currentSSID = bundle.getString("current_ssid");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    private void initLayout(View view) {
        mIvExpand = (ImageView) view.findViewById(R.id.ivExpand);
        mIvExpand.setOnClickListener(this);

        mIvExpand2 = (ImageView) view.findViewById(R.id.ivExpand2);

        mIvShowPassword = (ImageView) view.findViewById(R.id.ivShowPassword);
        mIvShowPassword.setOnClickListener(this);

        // Same view id as mEditWifiPasswd below, so both fields refer to one EditText. This
        // watcher handles the eye icon, and the one added at mTextWatcher handles the next button.
        mEditPassword = (EditText) view.findViewById(R.id.edit_wifi_passwd);
        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The show-password icon appears only while the field holds at least one
                // character.
                if (s.length() > 0) {
                    mIvShowPassword.setVisibility(View.VISIBLE);
                } else {
                    mIvShowPassword.setVisibility(View.GONE);
                }
            }
        });

        layout_select_ssid = (RelativeLayout) view.findViewById(R.id.layout_select_ssid);
        layout_select_ssid.setOnClickListener(this);
        mTextWifiSsid = (TextView) view.findViewById(R.id.text_wifi_ssid);
        // A preset current network fills the header name and becomes the selection. The panel
        // label below is filled with it as well.
        if (!TextUtils.isEmpty(currentSSID)) {
            Log.i("WIFI名字：", "currentSSID222：" + currentSSID);
            mTextWifiSsid.setText(currentSSID);
            mSelectSSID = currentSSID;
        }
        mEditWifiPasswd = (EditText) view.findViewById(R.id.edit_wifi_passwd);
        mEditWifiPasswd.addTextChangedListener(mTextWatcher);
        mBtnNext = (Button) view.findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
        // When the header shows no name, next is enabled here; otherwise it keeps the state it was
        // inflated with.
        if (TextUtils.isEmpty(mTextWifiSsid.getText().toString().trim())) {
            mBtnNext.setEnabled(true);
        }

        mLayoutSelectWifiList = (LinearLayout) view.findViewById(R.id.layout_select_wifi_list);
        mTextSsid = (TextView) view.findViewById(R.id.text_ssid);
        if (!TextUtils.isEmpty(currentSSID)) {
            mTextSsid.setText(currentSSID);
        }
        list_ssid = (ListView) view.findViewById(R.id.list_ssid);
        list_ssid.setAdapter(mAdapter);
        list_ssid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's entry is read from the adapter by position and its capability code is
                // stripped. The name then goes to the header, the selection and the panel label.
                // Clearing the password fires mTextWatcher, and an empty password enables next.
                // The panel then closes.
                String ssid = mAdapter.ssids.get(position);
                mTextWifiSsid.setText(getSSID(ssid));
                mSelectSSID = getSSID(ssid);
                mTextSsid.setText(getSSID(ssid));
                mEditWifiPasswd.setText("");

                mIsExpand = false;
                setWifiSelectedStatus(mIsExpand);
            }
        });
    }

    /**
     * A single flag drives the panel visibility and the selected state of both arrow images, so
     * all three always change together.
     */
    private void setWifiSelectedStatus(boolean selected){
        mIsExpand = selected;
        if (mIsExpand) {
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
     * Rows show only the name part of each entry. ssids starts as an empty list, so getCount is 0
     * until setData is called.
     */
    public class SSIDListAdapter extends BaseAdapter {
        private ArrayList<String> ssids = new ArrayList<String>();

        private void setData(ArrayList<String> list) {
            ssids = list;
        }

        @Override
        public int getCount() {
            return ssids.size();
        }

        @Override
        public Object getItem(int position) {
            return ssids.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // Recycled rows reuse their ViewHolder from the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(
                        R.layout.yl_item_ssid, null);
                viewHolder.text_wifi_ssid = (TextView) convertView.findViewById(R.id.text_wifi_ssid);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String ssid = ssids.get(position);
            // getSSID runs only for non-empty entries; an empty one leaves whatever text the row
            // view already shows.
            if (!TextUtils.isEmpty(ssid)) {
                viewHolder.text_wifi_ssid.setText(getSSID(ssid));
            }
            return convertView;
        }

        private class ViewHolder {
            TextView text_wifi_ssid;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_select_ssid:
                // Tapping the header row always opens the panel, while the arrow toggles it.
                setWifiSelectedStatus(true);
                break;
            case R.id.ivExpand:
                setWifiSelectedStatus(!mIsExpand);
                break;
            case R.id.btn_next:// 下一步
                ((YLConnectNetworkActivity)getActivity()).mSelectSsid = mSelectSSID;
                ((YLConnectNetworkActivity)getActivity()).mSelectPassword = mEditWifiPasswd.getText().toString();
                // The first entry whose name equals the selection decides the separator. Code "0"
                // gives "#!#", "1" gives "#$#", and any other code gives none. For example, entry
                // "HomeNet#!#1" with password "secret12" sends "HomeNet#$#secret12". The return
                // keeps the fallback below from running.
                for(int i = 0 ; i < mSsidList.size() ; i++){
                    if(getSSID(mSsidList.get(i)).equals(mSelectSSID)){
                        Log.i("btn_next","SSID:" + mSsidList.get(i));
                        if(getSSIdCapabilities(mSsidList.get(i)).equals("0")) {
                            mConnectNetworkListener.stepTwoEnd(mSelectSSID + "#!#" + mEditWifiPasswd.getText().toString());
                        }else if(getSSIdCapabilities(mSsidList.get(i)).equals("1")){
                            mConnectNetworkListener.stepTwoEnd(mSelectSSID + "#$#" + mEditWifiPasswd.getText().toString());
                        }else{
                            mConnectNetworkListener.stepTwoEnd(mSelectSSID + mEditWifiPasswd.getText().toString());
                        }
                        return;
                    }
                }
                // This fallback handles a selected name that is not in the list, such as a preset
                // current network. It maps mCurrentType 0 and 1 the same way. An empty selection
                // shows a toast instead of calling the listener.
                if(mSelectSSID != null && !mSelectSSID.equals("")){
                    if(((YLConnectNetworkActivity)mActivity).mCurrentType == 0){
                        mConnectNetworkListener.stepTwoEnd(mSelectSSID + "#!#" + mEditWifiPasswd.getText().toString());
                    }else if(((YLConnectNetworkActivity)mActivity).mCurrentType == 1){
                        mConnectNetworkListener.stepTwoEnd(mSelectSSID + "#$#" + mEditWifiPasswd.getText().toString());
                    }else{
                        mConnectNetworkListener.stepTwoEnd(mSelectSSID + mEditWifiPasswd.getText().toString());
                    }
                }else{
                    YLToaster.showShortToast(getActivity(), "请重新选择wifi");
                }
                break;
            case R.id.ivShowPassword:
                // The identity comparison against the shared instance tells which mode is active.
                // Changing the transformation would move the cursor, so setSelection puts it back
                // at the end of the text.
                if(mEditPassword.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()){
                    mIvShowPassword.setSelected(false);
                    mEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mEditPassword.setSelection(mEditPassword.getText().toString().length());
                }else{
                    mIvShowPassword.setSelected(true);
                    mEditPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mEditPassword.setSelection(mEditPassword.getText().toString().length());
                }

                break;
        }
    }

    /**
     * Returns the text before the first "#!#"; the separator holds no regex metacharacters, so
     * split matches it literally. "Cafe#!#0" gives "Cafe", an entry without the separator comes
     * back whole, and one that begins with the separator gives "".
     */
    private String getSSID(String ssid) {
        String ssidStr[] = ssid.split("#!#");

        String ssid_ = "";
        if (!TextUtils.isEmpty(ssidStr[0])) {
            ssid_ = ssidStr[0];
        }
        return ssid_;
    }

    /**
     * Returns the text after the separator, so "Cafe#!#0" gives "0". The entry must have non-empty
     * text after "#!#". Otherwise split, which drops trailing empty strings, returns one element
     * and index 1 does not exist.
     */
    private String getSSIdCapabilities(String ssid) {
        String ssidStr[] = ssid.split("#!#");

        String ssidCapabilities = "";
        if (!TextUtils.isEmpty(ssidStr[1])) {
            ssidCapabilities = ssidStr[1];
        }
        return ssidCapabilities;
    }

    /**
     * Checks the next button again on every password edit.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            changeConnectButtonState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Next is enabled when the trimmed password is empty or is eight or more characters long.
     * Lengths 1 to 7 disable it, so "abc" disables next while "   " trims to empty and enables it.
     */
    private void changeConnectButtonState() {
        if (TextUtils.isEmpty(mEditWifiPasswd.getText().toString().trim())) {
            mBtnNext.setEnabled(true);
        } else if (mEditWifiPasswd.getText().toString().trim().length() > 7) {
            mBtnNext.setEnabled(true);
        } else {
            mBtnNext.setEnabled(false);
        }
    }

    /**
     * Does nothing until onCreate has created the adapter. After that it redraws the rows from the
     * list object passed to setData.
     */
    public void updateAdapter(){
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }
}
