/*
 * Shows the about screen inside the base activity's shared frame. Its layout is inflated into the
 * rl_body container, the back button is shown, the right-hand area is hidden and the app version
 * name is printed with a leading V. The back button finishes the activity with the left-to-right
 * transition, and every other click is ignored.
 */
package com.brinelor.robot.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.util.YLUtils;

public class YLAboutActivity extends YLBaseActivity {
    /** 返回按钮 */
    private LinearLayout mButtonBack;
    /** 版本名称 */
    private TextView mVersonName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the MATCH_PARENT params below decide its size once it is
        // added to rl_body.
        View contentView = getLayoutInflater().inflate(R.layout.yl_activity_about, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);

        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.GONE);

        // Runs after the content view is added, because the version label it looks up lives in
        // that inflated layout.
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                leftToRight();
                break;
            default:
                break;
        }
    }

    private void initView() {
        setTitle(getString(R.string.about));
        mVersonName = (TextView) findViewById(R.id.tv_verson_name);
        // For a version name of 1.2.0 the label reads V1.2.0.
        mVersonName.setText("V" + YLUtils.getVersionName(this));
        mButtonBack = (LinearLayout) findViewById(R.id.btn_back);
        mButtonBack.setOnClickListener(this);

    }

    @Override
    protected void receivedMsg(String message) {

    }
}
