/*
 * Shows a four-character code entry screen in which one edit field feeds four separate text views.
 * On every text change the four views are cleared and refilled from the trimmed field contents,
 * one character per view. When a fourth character is present the keyboard is hidden, and tapping
 * any of the views refocuses the field and shows the keyboard again. All keyboard changes go
 * through keyBoard, which applies them after a delay.
 */
package com.brinelor.robot.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;

import java.util.Timer;
import java.util.TimerTask;

public class YLBindManagerChangeActivity extends YLBaseActivity {
    private EditText mEtCode;
    private TextView mTvCodeOne;
    private TextView mTvCodeTwo;
    private TextView mTvCodeThree;
    private TextView mTvCodeFour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.yl_activity_bind_manager_change, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        // The back button is routed to this activity's onClick, which finishes the screen.
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        initView();
    }

    private void initView() {
        setTitle(getString(R.string.bind_manager_change_title));
        mEtCode = (EditText) findViewById(R.id.et_code);
        mTvCodeOne = (TextView) findViewById(R.id.tv_code_one);
        mTvCodeTwo = (TextView) findViewById(R.id.tv_code_two);
        mTvCodeThree = (TextView) findViewById(R.id.tv_code_three);
        mTvCodeFour = (TextView) findViewById(R.id.tv_code_four);
        mTvCodeOne.setOnClickListener(this);
        mTvCodeTwo.setOnClickListener(this);
        mTvCodeThree.setOnClickListener(this);
        mTvCodeFour.setOnClickListener(this);

        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // All four views are cleared first so that deleted characters disappear. For
                // example, text "12" leaves the views as "1", "2", "" and "". Characters past the
                // fourth are never shown, and leading spaces are dropped by trim before the
                // characters are mapped.
                mTvCodeOne.setText("");
                mTvCodeTwo.setText("");
                mTvCodeThree.setText("");
                mTvCodeFour.setText("");
                if(mEtCode.getText().toString().trim().length()>0){
                    mTvCodeOne.setText(String.valueOf(mEtCode.getText().toString().trim().charAt(0)));
                }
                if(mEtCode.getText().toString().trim().length()>1){
                    mTvCodeTwo.setText(String.valueOf(mEtCode.getText().toString().trim().charAt(1)));
                }
                if(mEtCode.getText().toString().trim().length()>2){
                    mTvCodeThree.setText(String.valueOf(mEtCode.getText().toString().trim().charAt(2)));
                }
                if(mEtCode.getText().toString().trim().length()>3){
                    mTvCodeFour.setText(String.valueOf(mEtCode.getText().toString().trim().charAt(3)));
                    // This fires on every change while four or more characters remain, so each
                    // such edit schedules another delayed hide.
                    keyBoard(mEtCode, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The field takes focus when the screen opens, and the keyboard is asked to appear through
        // keyBoard's delay.
        mEtCode.setFocusable(true);
        mEtCode.requestFocus();
        keyBoard(mEtCode,true);
    }

    // Shows or hides the soft keyboard for the given field after a short delay.
    public static void keyBoard(final EditText editText, final boolean show) {
        // The task runs 300 ms later on the Timer's own thread, not the UI thread. Each call
        // creates a new Timer, which the task cancels so that its thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (show) {
                    // SHOW_FORCED asks for the keyboard even when no explicit user request is
                    // being answered.
                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                } else {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
                timer.cancel();
            }
        }, 300);
    }

    @Override
    protected void receivedMsg(String message) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // All four views fall through to the same action, so a tap on any of them only
            // refocuses the single field and never moves a cursor to that view's position.
            case R.id.tv_code_one:
            case R.id.tv_code_two:
            case R.id.tv_code_three:
            case R.id.tv_code_four:
                mEtCode.setFocusable(true);
                mEtCode.requestFocus();
                keyBoard(mEtCode, true);
                break;
            case R.id.btn_back:
                // The screen finishes and the left-to-right transition is played.
                finish();
                leftToRight();
                break;
        }
    }
}
