/*
 * Third connection-step fragment. It is set up like step one: tapping the check image flips its
 * selected state and enables or disables next to match. Next calls stepThreeEnd on the listener,
 * which has to be set through setConnectNetworkListener first.
 */
package com.brinelor.robot.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.brinelor.robot.R;
import com.brinelor.robot.interfaces.YLIConnectNetworkListener;

public class YLConnectThreeFragment extends YLBaseFragment {

    private ImageView mImgCheck;
    private Button mBtnNext;
    private YLIConnectNetworkListener mConnectNetworkListener;

    public void setConnectNetworkListener(YLIConnectNetworkListener listener) {
        mConnectNetworkListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yl_fragment_connect3, container, false);

        initLayout(view);

        return view;
    }

    private void initLayout(View view) {
        mImgCheck = (ImageView) view.findViewById(R.id.img_check);
        // Clicks on both views go to this fragment's onClick.
        mImgCheck.setOnClickListener(this);
        mImgCheck.setSelected(false);

        mBtnNext = (Button) view.findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
        // next begins enabled while the check begins unselected. So tap one keeps next enabled and
        // tap two turns it off; after that they stay in step.
        mBtnNext.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_check:
                if (mImgCheck.isSelected()) {
                    mImgCheck.setSelected(false);
                    mBtnNext.setEnabled(false);
                } else {
                    mImgCheck.setSelected(true);
                    mBtnNext.setEnabled(true);
                }
                break;
            case R.id.btn_next:
                mConnectNetworkListener.stepThreeEnd();
                break;
        }
    }

}
