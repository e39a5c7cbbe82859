/*
 * Screen that offers two ways to add a device: starting the network setup wizard or binding a
 * device directly. Each button opens its child screen with request code 1000. When a child answers
 * 1001 or 1002, this screen passes any "edit_udid" extra up to its own caller as result 1001 and
 * closes. A 1002 answer also saves a "change" flag in the "karrobot_shared" preferences. Each back
 * path closes the screen with the leftToRight transition.
 */
package com.brinelor.robot.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

/**
 *  新增设备页面
 */

public class YLAddNewDeviceActivity extends YLBaseActivity {

    private LinearLayout                        mBtnBack;
    TextView                                    mTextTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated with no parent and then added into rl_body of the base layout, so
        // the base activity's title bar stays on screen.
        View contentView = getLayoutInflater().inflate(R.layout.yl_activity_add_new_device, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);

        // This screen has no use for the right-hand slot of the title bar.
        findViewById(R.id.rl_right).setVisibility(View.GONE);

        initView();

    }



    @Override
    protected void receivedMsg(String msg) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView(){
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextTitle.setText(R.string.add_new_device_title);

        mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(clickListener);

        findViewById(R.id.btn_connect_wifi).setOnClickListener(clickListener);
        findViewById(R.id.btn_bind).setOnClickListener(clickListener);
    }


    /**
     * One listener serves the back, connect-wifi and bind buttons, and it branches on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int vId = v.getId();
            switch (vId) {
                case R.id.btn_back:
                    finish();
                    leftToRight();
                    break;
                case R.id.btn_connect_wifi:
                    // 开始配网向导
                    Intent connect_intent = new Intent(YLAddNewDeviceActivity.this, YLConnectNetworkFirstStepActivity.class);
                    // onActivityResult matches request code 1000.
                    startActivityForResult(connect_intent, 1000);
                    rightToLeft();
                    break;
                case R.id.btn_bind:
                    // 直接绑定设备
                    Intent bind_intent = new Intent(YLAddNewDeviceActivity.this, YLAddDeviceActivity.class);
                    startActivityForResult(bind_intent, 1000);
                    rightToLeft();
                    break;
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a plain cancel from the child, is ignored, and this
        // screen stays open.
        if (requestCode == 1000 && (resultCode == 1001 || resultCode == 1002)) {
            Intent intent = new Intent();
            // When the child returns no data, the result sent upward carries no udid extra.
            if (data != null) {
                String udid = data.getStringExtra("edit_udid");
                intent.putExtra("edit_udid",udid);
            }
            if(resultCode ==  1002){
                SharedPreferencesHelper chang_helper = SharedPreferencesHelper.getInstance(getApplicationContext(), "karrobot_shared");
                // A 1002 answer is reported upward as 1001 just like a 1001 answer, so this saved
                // flag is the only record that the change case happened.
                chang_helper.saveStringValue("chang_flag", "change");
            }
            // The caller always receives 1001 here, whichever of the two accepted codes arrived.
            setResult(1001, intent);
            finish();
        	leftToRight();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen here, so this path does not go through onBackPressed.
        // All other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            leftToRight();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
	@Override
    public void onBackPressed() {
        // super finishes the activity, and then the slide transition is applied.
        super.onBackPressed();
        leftToRight();
    }
}
