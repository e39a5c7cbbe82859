/*
 * Screen for system messages with a manage mode. The right-hand text button toggles edit mode,
 * which swaps the back button for a mark button and shows a select icon on each row. The list
 * adapter is bound to mList of DeviceInfo rows, which initData empties before initView builds the
 * adapter. Entering or leaving edit mode clears every row's selection.
 */
package com.brinelor.robot.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.adapter.YLBaseViewHolderAdapter;
import com.brinelor.robot.dao.chat.YLInviteMessgeDao;
import com.brinelor.robot.model.YLInviteMessage;
import com.brinelor.robot.view.YLMultiStatusListview;

import java.util.ArrayList;
import java.util.List;

public class YLSystemMessageActivity extends YLBaseActivity {



    private YLMultiStatusListview mListView;
    private TextView tvManage;
    private TextView tvMark;

    private LinearLayout btn_back;
    private Context mContext;
    /**
     * Backing list for the adapter; the activity and the adapter share this same list object.
     */
    List<DeviceInfo> mList = new ArrayList<DeviceInfo>();
    private MyDeviceInfoListAdapter mAdapter;
    List<YLInviteMessage> mMsgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.yl_activity_system_message, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        setTitle(getString(R.string.system_message));
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        mContext=this;
        YLInviteMessgeDao dao = new YLInviteMessgeDao(this);
        // Messages are read once, when the screen is created.
        mMsgs = dao.getMessagesList();
        // initData runs before initView, so the adapter is built on the cleared list.
        initData();
        initView();
    }

    private void initView() {
        tvManage = (TextView) findViewById(R.id.text_right);
        tvManage.setText(getString(R.string.system_manager));
        tvManage.setVisibility(View.VISIBLE);
        tvManage.setOnClickListener(clickListener);

        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);
        tvMark = (TextView) findViewById(R.id.tv_left);
        tvMark.setText(getString(R.string.text_mark));
        tvMark.setVisibility(View.GONE);
        tvMark.setOnClickListener(clickListener);
        mListView = (YLMultiStatusListview) findViewById(R.id.listView);
        mAdapter = new MyDeviceInfoListAdapter(mContext, mList, R.layout.yl_activity_my_device_info_item);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListView.isStatusBtnShow()) {
                }
            }
        });

    }

    @Override
    protected void receivedMsg(String topic) {

    }

    private void initData() {
        mList.clear();
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.btn_back:
                    finish();
                    leftToRight();
                    break;
                case R.id.text_right:
                    TextView tv = (TextView) v;
                    String str = tv.getText().toString();
                    // The button's current label picks the mode. The label written by
                    // setEditStatus(false) enters edit mode, the label written by
                    // setEditStatus(true) leaves it, and any other text does nothing.
                    switch (str) {
                        case "管理":
                            setEditStatus(true);
                            break;
                        case "取消":
                            setEditStatus(false);
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * In edit mode this swaps the label, hides the back button and shows the mark button;
     * otherwise it does the reverse. The adapter null check matters only before initView has run.
     */
    private void setEditStatus(boolean status) {
        if (status) {
            tvManage.setText("取消");
            btn_back.setVisibility(View.GONE);
            tvMark.setVisibility(View.VISIBLE);
            if (mAdapter != null) {
                mAdapter.setEditStatus(true);
            }
        } else {
            tvManage.setText("管理");
            btn_back.setVisibility(View.VISIBLE);
            tvMark.setVisibility(View.GONE);
            if (mAdapter != null) {
                mAdapter.setEditStatus(false);
            }
        }
    }

    class MyDeviceInfoListAdapter extends YLBaseViewHolderAdapter<DeviceInfo> {

        boolean edit = false;
        private Context aContext;
        List<DeviceInfo> adapterList;

        public MyDeviceInfoListAdapter(Context context, List data, int layoutRes) {
            super(context, data, layoutRes);
            this.adapterList = data;
        }

        /**
         * Changing mode in either direction clears every selection before the redraw.
         */
        private void setEditStatus(boolean edit) {
            this.edit = edit;
            for (int i = 0; i < adapterList.size(); i++) {
                adapterList.get(i).selected = false;
            }
            notifyDataSetChanged();
        }

        @Override
        protected void bindData(int pos, DeviceInfo itemData) {
            // The select icon is visible only in edit mode, and its image follows the row's
            // selected flag.
            ImageView ivDeleteIcon = (ImageView) getViewFromHolder(R.id.ivDeleteIcon);
            if (edit) {
                ivDeleteIcon.setVisibility(View.VISIBLE);
            } else {
                ivDeleteIcon.setVisibility(View.GONE);
            }
            if (adapterList.get(pos).selected) {
                ivDeleteIcon.setImageResource(R.drawable.yl_device_icon_select2);
            } else {
                ivDeleteIcon.setImageResource(R.drawable.yl_device_icon_select1);
            }
            // A new listener is set on each bind. It flips the selected flag of row pos and
            // redraws, so bindData then shows the matching icon.
            ivDeleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterList.get(pos).selected = !adapterList.get(pos).selected;
                    notifyDataSetChanged();
                }
            });

        }

    }


    /**
     * Row model. selected is the flag the adapter's icon toggles; name is not read in this file.
     */
    class DeviceInfo {
        String name;
        boolean selected;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }
}
