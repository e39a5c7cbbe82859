/*
 * Placeholder screen for when there is no ringtone data. It shows a title bar with a back button
 * and a button that opens YLAlarmClockEditerActivity with request code 1002. The screen finishes
 * right after launching the editor, so it never receives that request's result.
 */
package com.brinelor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;

/**
 * 闹钟铃声编辑页面（无数据）
 */

public class YLAlarmClockEditerMusicNoDataActivity extends YLBaseActivity {

	
	private TextView mTextTitle;
	private Context mContext;
	private LinearLayout mBtnBack;

	private Button mBtnAlarmClockMusicNoData;

	/**
	 * Request code passed when the alarm editor is opened from this screen.
	 */
	public static final int REQUEST_CODE_START_ALARM_EDIT_ADD = 1002;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		View contentView = getLayoutInflater().inflate(
				R.layout.yl_activity_alarm_clock_edit_music_no_data, null);
		RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutBody.addView(contentView, params);
		initView();

	}

	private void initView() {
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		// This screen has no use for the right-hand slot of the title bar.
		findViewById(R.id.rl_right).setVisibility(View.GONE);

		mTextTitle = (TextView) findViewById(R.id.text_title);
		mTextTitle.setText(getResources().getString(R.string.alarm_clock_nomal_title));
		mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(clickListener);

		mBtnAlarmClockMusicNoData = (Button) findViewById(R.id.btnAlarmClockMusicNoData);
		mBtnAlarmClockMusicNoData.setOnClickListener(clickListener);
	}

	@Override
	protected void receivedMsg(String msg) {

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			switch (vId) {
			case R.id.btn_back:
				// Back finishes here without the leftToRight transition that the other screens
				// apply.
				finish();
				break;
			case R.id.btnAlarmClockMusicNoData:// 去添加
				Intent connect_intent = new Intent(
						YLAlarmClockEditerMusicNoDataActivity.this,
						YLAlarmClockEditerActivity.class);
				startActivityForResult(connect_intent,
						REQUEST_CODE_START_ALARM_EDIT_ADD);
				// Finishing straight after the launch removes this screen from the back stack, so
				// leaving the editor skips over it.
				finish();
				break;
			}
		}
	};

	
}
