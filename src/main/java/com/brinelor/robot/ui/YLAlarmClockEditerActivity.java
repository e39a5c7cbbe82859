/*
 * Lets the user create or edit one alarm for a device and sends it to the server. onCreate takes
 * an optional existing alarm ("datas") and the device udid from the intent, builds seven weekday
 * entries, fills the label, ring and time picker, and requests the ring list. The time picker, the
 * repeat-day popup and the ring picker activity all write into the shared mAlarmEditMgItem and
 * mRepeatDays. On confirm, clickBtnComplete copies them into an AlarmClockListBean, computes the
 * next ring time with getAlarmTimeDo and sends an add or an edit. Every server reply comes back to
 * okCallBack, which tells replies apart by tag and either finishes with a result code or shows a
 * toast.
 */
package com.brinelor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLAlarmEditItem;
import com.brinelor.robot.model.YLAlarmEditMgItem;
import com.brinelor.robot.model.YLAlarmEditMusicItem;
import com.brinelor.robot.model.YLResponseCommonBean;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLToaster;
import com.brinelor.robot.view.YLPopupWindowFromBottomAlarmEdit;
import com.unisound.unikar.karlibrary.model.AlarmInfoBean;
import com.unisound.unikar.karlibrary.model.AlarmMusicInfosBean;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 描述：闹钟编辑页
 */

public class YLAlarmClockEditerActivity extends YLBaseActivity {

    /**
     * Request code for the ring picker activity; onActivityResult only handles replies carrying
     * this code.
     */
    public final static int REQUEST_CODE_ALARM_EDIT_MUSIC = 1000;
    /**
     * Result code the ring picker must return for its selection to be read in onActivityResult.
     */
    public final static int RESULT_CODE_ALARM_EDIT_MUSIC = 1001;

    /**
     * Tags passed with each HttpUtils request; okCallBack.onResponse compares the returned tag
     * against these to route each reply.
     */
    private static final String ADD_ALARM = "add_alarm";
    private static final String UPDATE_ALARM = "update_alarm";
    private static final String DELETE_ALARM = "delete_alarm";
    private static final String SEARCH_MUSIC_LIST = "search_music_list";
    private static final String TAG = "tyz123456";
    //标题
    private TextView mTextTitle;
    //返回
    private LinearLayout mBtnBack;
    //闹钟标签
    private EditText mEtAlarmClockEditeMker;
    //删除按钮
    private Button mBtnAlarmClockDelete;
    //铃声布局
    private RelativeLayout mElAlarmClockBell;
    //重复布局
    private RelativeLayout mRlAlarmClockEdite;
    //闹钟编辑数据
    private YLAlarmEditMgItem mAlarmEditMgItem;
    //设备udid
    private String mUdid;
    //设置上下文
    private Context mContext;
    //是否新建标志
    private boolean mIsCreateAlarm = false;
    //铃声
    private TextView mTvAlarmClockEditeBellName;
    /**
     * Day picker popup, built anew each time showDatesPop runs; its cancel and confirm buttons
     * report to clickListener.
     */
    private YLPopupWindowFromBottomAlarmEdit mPopupWindowFromBottomAlarmEdit;
    //重复
    private List<YLAlarmEditItem> mRepeatDays;
    private ImageView mIvAlarmClockEditeNext;
    /**
     * Shows the repeat summary written by updateDaysView.
     */
    private TextView mTvAlarmClockEditeTime;
    private TimePicker mTpAlarmClockEdit;
    /**
     * Request body built fresh in clickBtnComplete and sent by addAlarm or updateAlarm.
     */
    private AlarmInfoBean.ResultBean.AlarmClockListBean mAlarmClockListBean;
    /**
     * Last ring chosen in the picker activity; its name overrides the stored ring name at save
     * time.
     */
    private YLAlarmEditMusicItem mAlarmEditMusicItem;
    /**
     * Set when the day popup opens and cleared when saving.
     */
    private boolean isDateChange = false;
    /**
     * Most recent ring list reply, read by initAlarmMusic.
     */
    private AlarmMusicInfosBean mAlarmMusicInfosBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves mAlarmEditMgItem null, which selects create mode in initView
            // and createNewDates.
            mAlarmEditMgItem = (YLAlarmEditMgItem) intent.getSerializableExtra("datas");
            mUdid = intent.getStringExtra("udid");
        }
        // The page body is inflated into the rl_body container already present in the window
        // instead of being set as the content view.
        View contentView = getLayoutInflater().inflate(R.layout.yl_activity_alarm_clock_edit, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, param);
        // The order matters. initView reads mAlarmEditMgItem. createNewDates needs both mRepeatDays
        // and the time picker. updateDaysView needs the repeat text view from initView.
        // getMusicList comes last because its reply reads mAlarmEditMgItem, which is non-null only
        // after createNewDates.
        initData();
        initView();
        createNewDates();
        updateDaysView(mRepeatDays);
        getMusicList();
    }

    //初始化数据
    private void initData() {
        // Order is Monday to Sunday, with ids 1 to 6 and 0 for Sunday; clickBtnComplete maps list
        // positions back to these ids, so this order must stay.
        mRepeatDays = new ArrayList<>();
        mRepeatDays.add(new YLAlarmEditItem("周一", false, 1));
        mRepeatDays.add(new YLAlarmEditItem("周二", false, 2));
        mRepeatDays.add(new YLAlarmEditItem("周三", false, 3));
        mRepeatDays.add(new YLAlarmEditItem("周四", false, 4));
        mRepeatDays.add(new YLAlarmEditItem("周五", false, 5));
        mRepeatDays.add(new YLAlarmEditItem("周六", false, 6));
        mRepeatDays.add(new YLAlarmEditItem("周日", false, 0));
        // Days are matched by their displayed name, so incoming weekDays strings must equal these
        // labels exactly; unknown names are ignored and duplicates just re-check the same day.
        if (mAlarmEditMgItem != null) {
            for (int i = 0; i < mAlarmEditMgItem.getWeekDays().size(); i++) {
                for (int j = 0; j < mRepeatDays.size(); j++) {
                    if (mAlarmEditMgItem.getWeekDays().get(i).equals(mRepeatDays.get(j).getName())) {
                        mRepeatDays.get(j).setChecked(true);
                    }
                }
            }
        }
    }

    //初始化视图
    private void initView() {
        //设置返回可用
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        //设置右上角可用
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        //标题
        mTextTitle = (TextView) findViewById(R.id.text_title);
        //闹钟标签
        mEtAlarmClockEditeMker = (EditText) findViewById(R.id.et_alarm_clock_edite_maker);
        //删除按钮
        mBtnAlarmClockDelete = (Button) findViewById(R.id.btn_alarm_clock_delete);
        // All clicks, including those from the day popup, go through the single clickListener
        // switch.
        mBtnAlarmClockDelete.setOnClickListener(clickListener);
        //闹钟铃声
        mElAlarmClockBell = (RelativeLayout) findViewById(R.id.rl_alarm_clock_bell);
        mElAlarmClockBell.setOnClickListener(clickListener);
        //闹钟铃声名字
        mTvAlarmClockEditeBellName = findViewById(R.id.tv_alarm_clock_edite_bell_name);
        mTextTitle.setText(getResources().getString(R.string.alarm_clock_nomal_edit_alarm));
        //返回
        mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(clickListener);
        //右上角完成按钮
        TextView text_right = (TextView) findViewById(R.id.text_right);
        text_right.setVisibility(View.VISIBLE);
        text_right.setText(getResources().getString(R.string.alarm_clock_nomal_confirm));
        text_right.setOnClickListener(clickListener);
        //闹钟时间选择器
        mTpAlarmClockEdit = (TimePicker) findViewById(R.id.tp_alarm_clock_edit);
        mTpAlarmClockEdit.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Works out whether the chosen time is still ahead today; a time at or before the
                // current minute goes to tomorrow. For example, at 14:30 picking 14:30 or 09:00
                // gives tomorrow's date, while picking 15:00 gives today's.
                Calendar c = Calendar.getInstance();
                Date date1 = new Date();
                c.setTime(date1);
                int day = c.get(Calendar.DATE);

                String data;
                int current_hours = date1.getHours();
                int current_minter = date1.getMinutes();
                int hours = hourOfDay - current_hours;
                int minter = minute - current_minter;
                if (hours < 0 || (hours == 0 && minter <= 0)) {
                    // Calendar is lenient by default, so day + 1 on the last day of a month rolls
                    // into the next month.
                    c.set(Calendar.DATE, day + 1);
                } else {
                    c.set(Calendar.DATE, day);
                }
                data = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
                StringBuffer buffer = new StringBuffer();
                // In create mode the item is still null until createNewDates runs, so a time
                // change before then is not stored.
                if (mAlarmEditMgItem != null) {
                    if (mAlarmEditMgItem != null) {
                        // Hours 12 to 23 count as afternoon.
                        if (hourOfDay >= 12) {
                            mAlarmEditMgItem.setAmOrPm(getResources().getString(R.string.alarm_clock_nomal_pm));
                        } else {
                            mAlarmEditMgItem.setAmOrPm(getResources().getString(R.string.alarm_clock_nomal_am));
                        }
                        //如果分钟低于10，变为00：05的形式
                        if (minute < 10) {
                            // Only the minute is padded; the hour is written as is, so hour 7
                            // minute 5 gives " 7:05:00" after the date.
                            buffer.append(data + " " + hourOfDay + ":0" + minute + ":00");
                        } else {
                            buffer.append(data + " " + hourOfDay + ":" + minute + ":00");
                        }
                        // getAlarmTimeDo later parses this string to compute the expire time sent
                        // to the server.
                        mAlarmEditMgItem.setAlarmClockTime(buffer.toString());
                    }
                }
            }
        });
        //判断以前有没有闹钟，有就显示天数，音乐，要求的日期格式为“yyyy-MM-dd HH:mm:ss”
        if (mAlarmEditMgItem != null) {
            // Edit mode keeps the delete button visible, and saving sends an edit instead of an
            // add.
            mIsCreateAlarm = false;
            //设置闹钟标签
            mEtAlarmClockEditeMker.setText(mAlarmEditMgItem.getMark());
            //设置铃声
            mTvAlarmClockEditeBellName.setText(mAlarmEditMgItem.getRingMusicName());
            //监听闹钟标签
            mEtAlarmClockEditeMker.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        //得到InputMethodManager的实例
                        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        //如果已开启则关闭
                        im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } else {
                        //放开焦点，允许键盘输入
                        mEtAlarmClockEditeMker.setFocusable(true);
                        mEtAlarmClockEditeMker.setFocusableInTouchMode(true);
                        //获取焦点
                        mEtAlarmClockEditeMker.requestFocus();
                        // 使EditText控件内的光标一直处于末尾位置。
                        mEtAlarmClockEditeMker.setSelection(mEtAlarmClockEditeMker.getText().toString().length());
                    }
                }
            });
            //先获获取时间字符串
            String alarmTime = mAlarmEditMgItem.getAlarmClockTime();
            //转化为date
            Date date = null;
            // Expects the "yyyy-MM-dd HH:mm:ss" form; only the hour and minute are used to preset
            // the picker.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date = formatter.parse(alarmTime);
                System.out.print("data getHours = " + date.getHours() + " ; " + date.getMinutes());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mTpAlarmClockEdit.setCurrentHour(date.getHours());
            mTpAlarmClockEdit.setCurrentMinute(date.getMinutes());
        } else {
            mIsCreateAlarm = true;
            // A new alarm has no id yet, so there is nothing to delete.
            mBtnAlarmClockDelete.setVisibility(View.GONE);
            // New alarms start with the default label, so the empty-label check on save passes
            // unless the user clears it.
            mEtAlarmClockEditeMker.setText(getResources().getString(R.string.alarm_clock_nomal_alarm));
        }
        //闹钟重复布局
        mRlAlarmClockEdite = (RelativeLayout) findViewById(R.id.rl_alarm_clock_edite);
        // Both the row and its arrow open the day popup through clickListener.
        mRlAlarmClockEdite.setOnClickListener(clickListener);
        //重复布局的下一级
        mIvAlarmClockEditeNext = findViewById(R.id.iv_alarm_clock_edite_next);
        mIvAlarmClockEditeNext.setOnClickListener(clickListener);
        //显示重复事件日期
        mTvAlarmClockEditeTime = (TextView) findViewById(R.id.tv_alarm_clock_edite_time);
    }

    //创建新闹钟数据，通过上一级传递的数据渲染重复天数
    private void createNewDates() {
        //如果上一界面没有传递数据，就新增一个父类，设置一定的值
        if (mAlarmEditMgItem == null) {
            // Defaults for a new alarm: music id -1 matches no ring unless the server lists one
            // with that id, so initAlarmMusic replaces it with the first ring once the list
            // arrives. The alarm is marked as on.
            mAlarmEditMgItem = new YLAlarmEditMgItem();
            mAlarmEditMgItem.setMusicId(-1);
            mAlarmEditMgItem.setChecked(true);
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            // Starts from the current time one day later, with the seconds kept; for example, now
            // 08:15 gives tomorrow at 08:15.
            int day = c.get(Calendar.DATE);
            c.set(Calendar.DATE, day + 1);
            //获取当前时间后一天
            String dateAsString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
            Date date = c.getTime();
            if (date.getHours() >= 12) {
                mAlarmEditMgItem.setAmOrPm(getResources().getString(R.string.alarm_clock_nomal_pm));
            } else {
                mAlarmEditMgItem.setAmOrPm(getResources().getString(R.string.alarm_clock_nomal_am));
            }
            mAlarmEditMgItem.setAlarmClockTime(dateAsString);
            // Presets the picker to the current hour and minute.
            mTpAlarmClockEdit.setCurrentHour(date.getHours());
            mTpAlarmClockEdit.setCurrentMinute(date.getMinutes());
            ArrayList<String> days = new ArrayList<>();

            // In create mode initData checked no days, so this list comes out empty.
            for (int i = 0; i < mRepeatDays.size(); i++) {
                if (mRepeatDays.get(i).isChecked()) {
                    days.add(mRepeatDays.get(i).getName());
                }
            }
            mAlarmEditMgItem.setWeekDays(days);
        }
    }

    //判断所选天数是否只有周末（周六和周日）
    private boolean judgeIsWeekDay(List<YLAlarmEditItem> list) {
        // True only when exactly two days are checked and both are Saturday and Sunday; any other
        // mix, including a single weekend day, returns false.
        int days = 0;
        int weekDays = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChecked()) {
                days++;
                if ("周六".equals(list.get(i).getName()) || "周日".equals(list.get(i).getName())) {
                    weekDays++;
                }
            }
        }
        if (days == 2 && weekDays == 2) {
            return true;
        }
        return false;
    }

    /**
     * True only for exactly Monday to Friday. Any checked Saturday or Sunday returns false at
     * once; otherwise exactly five checked days must remain, which in a seven-day list can only be
     * Monday to Friday.
     */
    private boolean judgeIsWorkDay(List<YLAlarmEditItem> list) {
        int days = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChecked()) {
                days++;
            }
            if (("周六".equals(list.get(i).getName()) && list.get(i).isChecked()) || ("周日".equals(list.get(i).getName()) && list.get(i).isChecked())) {
                return false;
            }
        }
        if (days == 5) {
            return true;
        } else {
            return false;
        }
    }

    //展示从底部弹起的天数选择
    private void showDatesPop() {
        isDateChange = true;
        // A new popup is built from the current mRepeatDays on each open and anchored at the
        // bottom centre of the window.
        mPopupWindowFromBottomAlarmEdit = new YLPopupWindowFromBottomAlarmEdit(mContext, mRepeatDays, clickListener);
        // 从底部居中弹出显示
        mPopupWindowFromBottomAlarmEdit.showAtLocation((View) findViewById(R.id.iv_alarm_clock_edite_next),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //更新已选的天数视图
    private void updateDaysView(List<YLAlarmEditItem> datas) {
        // Joins checked day names with the 、 separator; for example, Monday and Wednesday give
        // "周一、周三、" before the trailing separator is cut.
        StringBuffer stringBuffer = new StringBuffer();
        int isCheckedConten = 0;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).isChecked()) {
                stringBuffer.append(datas.get(i).getName() + "、");
                isCheckedConten++;
            }
        }
        //判断是否只选了工作日
        boolean isWorkday = judgeIsWorkDay(datas);
        //判断是否是每天更新的
        if (isCheckedConten == datas.size()) {
            mTvAlarmClockEditeTime.setText(getResources().getString(R.string.alarm_clock_nomal_everyday));
        } else if (isWorkday) {
            mTvAlarmClockEditeTime.setText(getResources().getString(R.string.alarm_clock_nomal_workday));
        } else {
            //如果是以上两种之外的，就需要加上顿号，循环完成后还需要去掉多加的一个顿号。
            if (stringBuffer.length() > 1) {
                // Each name ends with exactly one separator, so deleting the last character
                // removes only the extra one.
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            } else {
                stringBuffer.append("");
            }
            // No checked day means a one-time alarm.
            if (TextUtils.isEmpty(stringBuffer.toString())) {
                mTvAlarmClockEditeTime.setText(R.string.alarm_clock_nomal_once);
            } else {
                mTvAlarmClockEditeTime.setText(stringBuffer.toString());
            }
        }
    }

    //每个控件和布局的监听事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                //跳转到闹钟重复
                case R.id.rl_alarm_clock_edite:
                    hideKeyboard();
                    showDatesPop();
                    break;
                //跳转到闹钟音乐
                case R.id.rl_alarm_clock_bell:
                    intent = new Intent(YLAlarmClockEditerActivity.this, YLAlarmClockEditerMusicActivity.class);
                    intent.putExtra("udid", mUdid);
                    // The current ring id and the device udid go to the picker; its choice comes
                    // back through onActivityResult.
                    intent.putExtra("musicId", mAlarmEditMgItem.getMusicId());
                    startActivityForResult(intent, REQUEST_CODE_ALARM_EDIT_MUSIC);
                    rightToLeft();
                    break;
                //删除按钮事件
                case R.id.btn_alarm_clock_delete:
                    // Only reachable when editing, because create mode hides this button; the id
                    // is sent as the single entry of the delete request.
                    deleteAlarm(mAlarmEditMgItem.getAlarmClockId());
                    break;
                //返回键事件
                case R.id.btn_back:
                    finish();
                    leftToRight();
                    break;
                //确认按钮，
                case R.id.text_right:
                    Log.d(TAG, "text_right");
                    clickBtnComplete();
                    break;
                case R.id.btn_alarm_edit_cancel:
                    mPopupWindowFromBottomAlarmEdit.dismiss();
                    break;
                case R.id.btn_alarm_edit_confirm:
                    // The popup's list replaces mRepeatDays, which clickBtnComplete later reads by
                    // position.
                    mRepeatDays = mPopupWindowFromBottomAlarmEdit.getAlarmDatas();
                    mPopupWindowFromBottomAlarmEdit.dismiss();
                    updateDaysView(mPopupWindowFromBottomAlarmEdit.alarmDatas);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void receivedMsg(String msg) {

    }

    //确认完成事件
    private void clickBtnComplete() {
        // A blank or whitespace-only label stops the save with a toast.
        if (TextUtils.isEmpty(mEtAlarmClockEditeMker.getText().toString().trim())) {
            YLToaster.showShortToast(this, "闹钟标签不能为空");
        } else {
            isDateChange = false;
            mAlarmClockListBean = new AlarmInfoBean.ResultBean.AlarmClockListBean();
            List<Integer> weeks = new ArrayList<>();
            if (mRepeatDays != null) {
                //进行周几的拼接
                for (int i = 0; i < mRepeatDays.size(); i++) {
                    if (mRepeatDays.get(i).isChecked()) {
                        if (i == 6) {
                            weeks.add(0);
                        } else {
                            weeks.add(i + 1);
                        }
                    }
                }
            }
            mAlarmClockListBean.setWeekList(weeks);
            mAlarmEditMgItem.setMark(mEtAlarmClockEditeMker.getText().toString());
            mAlarmClockListBean.setLabel(mEtAlarmClockEditeMker.getText().toString());
            //设置铃声id
            mAlarmClockListBean.setRingAudioId(mAlarmEditMgItem.getMusicId());
            mAlarmClockListBean.setRingAudioName(mAlarmEditMgItem.getRingMusicName());
            //设置铃声名称
            if (mAlarmEditMusicItem != null) {
                mAlarmEditMgItem.setRingMusicName(mAlarmEditMusicItem.getName());
                mAlarmClockListBean.setRingAudioName(mAlarmEditMusicItem.getName());
            }
            // No repeat days means repeatTimes 1, a one-time alarm; any repeat day sets 0.
            if (weeks.size() == 0) {
                mAlarmEditMgItem.setRepeatTimes(1);
                mAlarmClockListBean.setRepeatTimes(1);
            } else {
                mAlarmEditMgItem.setRepeatTimes(0);
                mAlarmClockListBean.setRepeatTimes(0);
            }
            //设置expire_time，过期时间 ，第一个是时间字符串，第二个时间是周几
            mAlarmClockListBean.setExpireTime(getAlarmTimeDo(mAlarmEditMgItem.getAlarmClockTime(), mAlarmClockListBean.getWeekList()));
            //设置闹钟是否打开
            mAlarmClockListBean.setIsOpen(1);
            //设置闹钟铃声数字id
            mAlarmClockListBean.setRingAudioId(mAlarmEditMgItem.getMusicId());
            // mIsCreateAlarm was fixed in initView by whether an alarm was passed in. Create sends
            // an add; otherwise the stored string id goes through Integer.valueOf, which needs a
            // decimal string.
            if (mIsCreateAlarm) {
                addAlarm();
            } else {
                //设置闹钟的id，只有在编辑事才能用
                mAlarmClockListBean.setAlarmClockId(Integer.valueOf(mAlarmEditMgItem.getAlarmClockId()));
                updateAlarm();
            }
        }
    }

    //计算空间闹钟的过期剩余时间，先通过周几计算间隔几天，再通过当前时间计算。参数第一个是时间字符串，第二个时间是周几
    private String getAlarmTimeDo(String date_time, List<Integer> integerList) {
        // ONE_DAY is in seconds (86400). Only the hour and minute gaps between the alarm and now
        // are used, with seconds ignored, so the result is the current second plus whole minutes
        // and whole days.
        final long ONE_DAY = 24 * 60 * 60;
        Date date = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = formatter.parse(date_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date currentTime = new Date();
        //得到一个空的时间差（秒）
        long diff_seconds = 0;
        if (date != null) {

            // Each branch below computes the time until the next hour:minute match, always within
            // 24 hours.
            int current_hours = currentTime.getHours();
            int current_minter = currentTime.getMinutes();
            int hours = date.getHours() - current_hours;
            int minter = date.getMinutes() - current_minter;
            //当小时等于0的时候，说明设定时间和当前时间在同一个小时内
            if (hours == 0) {
                // Same hour: a later minute is just that many minutes away. Otherwise the alarm
                // moves to tomorrow. For example, now 09:45 and alarm 09:30 gives minter -15, then
                // 45, so the offset is 23h45m; the current minute gives 60, so 24h.
                if (minter > 0) {
                    diff_seconds = minter * 60;
                } else {
                    minter = minter + 60;
                    //设定的分不大于当前的分，说明时间已过，推到第二天
                    diff_seconds = 23 * 60 * 60 + minter * 60;
                }
            } else if (hours > 0) {
                // 当都大于当前的时候，就是同一天中，横跨小时
                if (minter > 0) {
                    diff_seconds = hours * 60 * 60 + minter * 60;
                }
                //当大于当前时间的小时，对于分是等于，那就是同一天，就是差一样的时间
                if (minter == 0) {
                    diff_seconds = hours * 60 * 60;
                }
                //当大于当前时间的小时，对于分是小于，那要从新计算
                if (minter < 0) {
                    // Borrows an hour: now 09:50 and alarm 11:10 gives 2h and -40m, then 1h20m.
                    // With alarm 10:10 the hour drops to 0 and only 20 minutes remain.
                    hours = hours - 1;
                    minter = minter + 60;
                    //这一天内有一个最大值，minter计算值小于60，是最后59分
                    if (minter >= 60) {
                        minter = 59;
                    }
                    if (hours > 0) {
                        diff_seconds = hours * 60 * 60 + minter * 60;
                    } else {
                        diff_seconds = minter * 60;
                    }
                }
            } else if (hours < 0) {
                //当都小于当前的时候，就是不同一天中,这是跨天的时候
                hours = hours + 24;
                // After adding 24 the hour gap is 1 to 23; for example, now 15:20 and alarm 09:40
                // gives -6 + 24 = 18, so 18h20m.
                if (hours >= 24) {
                    hours = 23;
                }

                //当小于当前时间的小时，提醒的分大于当前时间的分，就是第二天的同一时刻
                if (minter > 0) {
                    if (hours > 0) {
                        diff_seconds = hours * 60 * 60 + minter * 60;
                    } else {
                        diff_seconds = minter * 60;
                    }
                }
                //当小于当前时间的小时，对于分是等于，那就是是一样的，就是差一样的时间
                if (minter == 0) {
                    // An exact hour gap, such as now 15:00 and alarm 09:00, gives 18h.
                    if (hours > 0) {
                        diff_seconds = hours * 60 * 60;
                    }
                }
                //当小于当前时间的小时，对于分是小于，那要从新计算
                if (minter < 0) {
                    // Borrows an hour as above: now 15:40 and alarm 09:20 gives 18h and -20m, then
                    // 17h40m. With a gap of 1, such as now 23:40 and alarm 00:20, only the 40
                    // minutes remain.
                    if (hours > 0) {
                        if (hours == 1) {
                            minter = minter + 60;
                            //这一天内有一个最大值，minter计算值小于60，是最后59分
                            if (minter >= 60) {
                                minter = 59;
                            }
                            diff_seconds = minter * 60;
                        } else {
                            hours = hours - 1;
                            minter = minter + 60;
                            //这一天内有一个最大值，minter计算值小于60，是最后59分
                            if (minter >= 60) {
                                minter = 59;
                            }
                            diff_seconds = hours * 60 * 60 + minter * 60;
                        }
                    }
                }
            }
        }
        if (integerList.size() > 0) {
            int hours = date.getHours() - currentTime.getHours();
            int minter = date.getMinutes() - currentTime.getMinutes();
            //得到间隔天数,再加这些天数即可，首先看是否是今天，是今天就不加天数
            int daysBetween = getDaysBetween(integerList);
            //设定时间已过，时间差里已含有跨天的部分，间隔天数减一
            if (hours < 0 || (hours == 0 && minter <= 0)) {
                // The offset already crosses into tomorrow, so one fewer day is added. For
                // example, on Wednesday (3) with days [5] and the time already passed,
                // getDaysBetween gives 2, leaving 1 day plus the offset to reach Friday.
                daysBetween = daysBetween - 1;
            } else {
                //今天在重复日中且时间未到，直接按时间差计算
                if (integerList.indexOf(getDaysId()) != -1) {
                    Date dateA = new Date(currentTime.getTime() + (diff_seconds * 1000));
                    SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    return formatter2.format(dateA);
                }
            }
            // With the time still ahead, for example on Wednesday with days [5], 2 days are added.
            // With days [3] on Wednesday and the time passed, the wrap gives 7, so 6 days are
            // added and the alarm lands on next Wednesday.
            if (daysBetween > 0) {
                diff_seconds = diff_seconds + daysBetween * ONE_DAY;
            }
        } else {
            //得到应该加到的天数
            int discrepantDays = getDiscrepantDays(currentTime, date);
            // A one-time alarm keeps the whole days between now and its stored time; a stored time
            // 50 hours ahead adds 2 days to the same-day offset. A stored time in the past gives 0
            // or less and adds nothing.
            if (discrepantDays > 0) {
                diff_seconds = diff_seconds + discrepantDays * ONE_DAY;
            }
        }
        Date dateA = new Date(currentTime.getTime() + (diff_seconds * 1000));
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter2.format(dateA);
    }

    //当星期有设置的，执行此方法，得到后N天
    private int getDaysBetween(List<Integer> days) {
        //得到现在的时间id
        int current_day = getDaysId();
        //得到间隔天数
        int between = 0;
        // Only called with a non-empty list. Items are checked in list order and the first later
        // day wins. clickBtnComplete lists Monday to Saturday in ascending order with Sunday (0)
        // last, so this finds the nearest later day this week, and Sunday never matches here.
        for (Integer item : days) {
            between = item - current_day;
            if (between > 0) {
                break;
            }
        }
        // No repeat day is left this week, so it wraps to the earliest day of the week (Sunday, 0,
        // though listed last). For example, today Friday (5) with days [1,3] gives 1 - 5 + 7 = 3.
        if (between <= 0) {
            //最后一天是+7之后的第一天减去本天的daysId
            between = java.util.Collections.min(days) - current_day + 7;
        }
        return between;
    }

    //计算该剩余时间闹钟应该加的天数，用于没有设置星期的闹钟
    private int getDiscrepantDays(Date date_current, Date date_tomorrow) {
        Long time_current = date_current.getTime();
        Long time_tomorrow = date_tomorrow.getTime();
        Long diff = time_tomorrow - time_current;
        // Converts milliseconds to whole days, truncated toward zero; for example, 36 hours gives
        // 1 and -36 hours gives -1.
        return (int) (diff / 1000 / 60 / 60 / 24);

    }

    //得到当前是周几（周日为0），用于星期的选择
    private int getDaysId() {
        int dayId = 0;
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        cal.setTime(date);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to
        // 6, the same ids as initData.
        dayId = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayId < 0) {
            dayId = 0;
        }
        return dayId;
    }

    //获取传过来的结果回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_ALARM_EDIT_MUSIC:
                if (resultCode == RESULT_CODE_ALARM_EDIT_MUSIC) {
                    if (data != null) {
                        // The picked ring arrives as a serializable "data" extra; its id is
                        // applied now and its name is kept for clickBtnComplete.
                        mAlarmEditMusicItem = (YLAlarmEditMusicItem) data.getSerializableExtra("data");
                        if (mAlarmEditMusicItem != null) {
                            updateMusicData(mAlarmEditMusicItem);
                        }
                    }
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //填写新闹钟网络请求
    private void addAlarm() {
        // The reply reaches okCallBack tagged ADD_ALARM.
        HttpUtils.addAlarm(mUdid, mAlarmClockListBean, mContext, ADD_ALARM, okCallBack);
    }

    //编辑闹钟网络请求
    private void updateAlarm() {
        // The reply reaches okCallBack tagged UPDATE_ALARM.
        HttpUtils.editAlarm(mUdid, mAlarmClockListBean, mContext, UPDATE_ALARM, okCallBack);
    }

    //对之前选择音乐更新数据
    private void updateMusicData(YLAlarmEditMusicItem item) {
        if (item != null) {
            // Shows the picked name; the name stored in mAlarmEditMgItem is only replaced at save
            // time.
            mTvAlarmClockEditeBellName.setText(item.getName());
            if (mAlarmEditMgItem != null) {
                mAlarmEditMgItem.setMusicId(item.getMusicId());
            }
        }
    }

    //删除闹钟网络请求
    private void deleteAlarm(String sId) {
        String[] strings = new String[]{sId};
        // The reply reaches okCallBack tagged DELETE_ALARM.
        HttpUtils.deleteAlarm(mUdid, strings, mContext, DELETE_ALARM, okCallBack);
    }

    //当前铃声不在铃声列表中时，重置为列表中的第一个铃声
    private void initAlarmMusic(int musicId) {
        boolean isInList = false;
        // A missing reply, a non-zero error code or an empty list leaves the current ring
        // unchanged.
        if (mAlarmMusicInfosBean != null && mAlarmMusicInfosBean.getErrorCode() == 0) {
            List<AlarmMusicInfosBean.ResultBean.RingListBean> mRingListBean = mAlarmMusicInfosBean.getResult().getRingList();
            if (mRingListBean != null && mRingListBean.size() > 0) {
                for (int i = 0; i < mRingListBean.size(); i++) {
                    if (mRingListBean.get(i).getId() == musicId) {
                        isInList = true;
                    }
                }
                //列表中没有当前铃声
                if (!isInList) {
                    // For example, a new alarm with music id -1 gets the first listed ring's id
                    // and name.
                    mAlarmEditMgItem.setMusicId(mRingListBean.get(0).getId());
                    mAlarmEditMgItem.setRingMusicName(mRingListBean.get(0).getName());
                    mTvAlarmClockEditeBellName.setText(mAlarmEditMgItem.getRingMusicName());
                }
            }
        }
    }

    //获取闹钟铃声列表
    private void getMusicList() {
        // Uses this activity as the context; the reply is handled under SEARCH_MUSIC_LIST.
        HttpUtils.searchAlarmMusicList(mUdid, this, SEARCH_MUSIC_LIST, okCallBack);
    }

    //写的okCallBack,当进行网络请求时，会到这里回调
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {
        }

        @Override
        public void onAfter(Object tag) {
        }

        // Failed requests end here and produce no message from this activity.
        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
        }

        @Override
        public void onResponse(Object response, Object tag) {
            YLResponseCommonBean commonBean;
            Intent in;
            // Each reply is parsed into YLResponseCommonBean. Error code 0 means success, a
            // non-zero code shows the server's message, and an unparseable reply shows a fixed
            // error string.
            if (tag.toString().equals(ADD_ALARM)) {
                commonBean = YLJsonParseUtil.json2Object(response.toString(), YLResponseCommonBean.class);
                if (commonBean != null) {
                    if (commonBean.getErrorCode() == 0) {
                        in = new Intent();
                        // Tells the caller that a new alarm was added, then closes with the slide
                        // animation.
                        setResult(YLAlarmClockMgActivity.RESULT_CODE_START_ALARM_EDIT_ADD, in);
                        finish();
                        leftToRight();
                    } else {
                        YLToaster.showShortToast(mContext, commonBean.getMessage());
                    }
                } else {
                    YLToaster.showShortToast(mContext, getResources().getString(R.string.alarm_clock_add_err));
                }
            }
            if (tag.toString().equals(UPDATE_ALARM)) {
                commonBean = YLJsonParseUtil.json2Object(response.toString(), YLResponseCommonBean.class);
                if (commonBean != null) {
                    if (commonBean.getErrorCode() == 0) {
                        in = new Intent();
                        // A successful update returns RESULT_CODE_START_ALARM_EDIT (1001) to the
                        // caller.
                        setResult(YLAlarmClockMgActivity.RESULT_CODE_START_ALARM_EDIT, in);
                        finish();
                    } else {
                        YLToaster.showShortToast(mContext, commonBean.getMessage());
                    }
                } else {
                    YLToaster.showShortToast(mContext, getResources().getString(R.string.alarm_clock_edit_err));
                }
            }
            if (tag.toString().equals(DELETE_ALARM)) {
                commonBean = YLJsonParseUtil.json2Object(response.toString(), YLResponseCommonBean.class);
                if (commonBean != null) {
                    if (commonBean.getErrorCode() == 0) {
                        // Delete passes only a result code, with no intent.
                        setResult(YLAlarmClockMgActivity.RESULT_CODE_START_ALARM_EDIT_DELETE);
                        finish();
                    } else {
                        YLToaster.showShortToast(mContext, commonBean.getMessage());
                    }
                } else {
                    YLToaster.showShortToast(mContext, getResources().getString(R.string.alarm_clock_delete_err));
                }
            }
            if (tag.toString().equals(SEARCH_MUSIC_LIST)) {
                mAlarmMusicInfosBean = YLJsonParseUtil.json2Object(response.toString(), AlarmMusicInfosBean.class);
                // Resets the ring if the current id is absent from the list; mAlarmEditMgItem is
                // set by then because onCreate issues this request last.
                initAlarmMusic(mAlarmEditMgItem.getMusicId());
            }
        }
    };

    //从daysId处重新排序，前面的数据放到集合后面
    private List<YLAlarmEditItem> sortDates(List<YLAlarmEditItem> datas, int daysId) {
        // Rotates the list so the entry at daysId comes first; for seven days with daysId 2,
        // positions 2 to 6 come first, then 0 and 1. daysId must lie between 0 and the list size.
        List<YLAlarmEditItem> yLAlarmEditItems = new ArrayList<YLAlarmEditItem>();
        //先放从daysId开始的数据
        for (int i = daysId; i < datas.size(); i++) {
            yLAlarmEditItems.add(datas.get(i));
        }
        //再把daysId之前的数据放在集合后面
        for (int i = 0; i < daysId; i++) {
            yLAlarmEditItems.add(datas.get(i));
        }
        return yLAlarmEditItems;
    }
}
