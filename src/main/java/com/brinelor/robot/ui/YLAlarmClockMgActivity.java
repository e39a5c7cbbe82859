/*
 * Shows the alarm list of one device, identified by the "udid" intent extra, and lets the user
 * switch alarms on or off, delete them, or open the editor to add or change one. onCreate builds
 * the views and asks the server for the list; okCallBack routes each server reply by its request
 * tag, and a list reply rebuilds mAlarmEditMgDatas through initData and restarts a 30-second
 * handler loop that refreshes the countdown texts through updateDate. mAlarmEditMgDatas holds the
 * sorted alarms plus one empty item at the end, which the adapter's count leaves out and the
 * edit-mode methods strip and re-add. Toggles go to the server through editAlarm, while deletions
 * are gathered in mDeleteAlarm during edit mode and sent together by deleteAlarm; every successful
 * change triggers a fresh list request.
 */
package com.brinelor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.model.YLAlarmEditMgItem;
import com.brinelor.robot.model.YLResponseCommonBean;
import com.brinelor.robot.util.YLComparatorAlarm;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLToaster;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unisound.unikar.karlibrary.model.AlarmInfoBean;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 闹钟管理界面
 */
public class YLAlarmClockMgActivity extends YLBaseActivity implements AdapterView.OnItemClickListener {
    // 跳转闹钟编辑界面时传递闹钟数据的key
    public static final String INTENT_PARAMETER_TAG = "datas";

    /**
     * Request code for editing an existing alarm.
     */
    public static final int REQUEST_CODE_START_ALARM_EDIT = 1000;
    public static final int RESULT_CODE_START_ALARM_EDIT = 1001;

    /**
     * Request code for opening the editor with no alarm data, used by both add buttons and by
     * onItemClick when the tapped position is the list's last index.
     */
    public static final int REQUEST_CODE_START_ALARM_EDIT_ADD = 1002;
    public static final int RESULT_CODE_START_ALARM_EDIT_ADD = 1003;
    public static final int RESULT_CODE_START_ALARM_EDIT_DELETE = 1004;
    /**
     * Request tag for the list query; okCallBack matches replies against it, and onDestroy cancels
     * pending requests carrying it.
     */
    private final String SEARCH_ALARM_LIST = "search_alarm_list";

    /**
     * Request tag for the batch delete; its reply leaves edit mode and reloads the list on
     * success.
     */
    private static final String DELETE_ALARM = "delete_alarm";
    /**
     * Request tag for switching one alarm on or off through editAlarm; on success the list is
     * fetched again.
     */
    public static final String EDIT_ALARM_BY_ID = "edit_alarm_by_id";

    // 闹钟列表对象
    private AlarmInfoBean mAlarmInfoBean;
    // 闹钟是不是正在编辑状态
    private boolean mIsAlarmEditing = false;
    ListView mLvAlarmContent;

    // 当前选中item的position
    private int currentItem = -1;
    /**
     * Alarm ids picked for deletion in edit mode; key and value are the same id, so tapping the
     * same alarm twice stores it once. Cleared when edit mode starts and read by deleteAlarm.
     */
    private Map<String, String> mDeleteAlarm = new HashMap<String, String>();
    // Activity的引用
    private Context mContext;
    /**
     * Device id read from the "udid" extra in onCreate; it is passed to every server request and
     * to the editor. It stays null when the starting intent has no such extra.
     */
    private String mUdid;

    private LinearLayout mBtnBack;
    private Button mBtnAlarmClockMusicNoData;
    private TextView mTextTitle;
    private ImageView mImgRight;
    private TextView mTextRight;

    /**
     * Set by initData: true when the server returned at least one alarm. It decides whether the
     * list or the empty view is shown, and the edit-mode methods read it again.
     */
    private boolean mIsDataShow = false;

    private RelativeLayout mRlAlarmData;
    private LinearLayout mLlAlarmNoData;

    /**
     * 闹钟数据源
     */
    private List<YLAlarmEditMgItem> mAlarmEditMgDatas;
    /**
     * Created in initView before any reply arrives, so initData can always call
     * notifyDataSetChanged on it.
     */
    private MyAdapter mMyAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mUdid = intent.getStringExtra("udid");
        }
        mContext = this;
        // The content layout is added into rl_body, which must already exist in the layout set up
        // by the base activity; findViewById on it runs before initView.
        View contentView = getLayoutInflater().inflate(R.layout.yl_activity_alarm_clock_nomal, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        // initView creates mAlarmEditMgDatas and the adapter, which the reply from getAlarmList
        // fills, so it must run before the request is sent.
        initView();
        getAlarmList(mUdid);
    }

    /**
     * Turns the server beans in mAlarmInfoBean into display items and appends them to
     * mAlarmEditMgDatas; callers clear the list first, as appending again would duplicate rows. It
     * then sorts, adds the empty trailing item and picks the list or the empty view.
     */
    private void initData() {
        if (mAlarmInfoBean != null && mAlarmInfoBean.getResult() != null) {
            List<AlarmInfoBean.ResultBean.AlarmClockListBean> datas = mAlarmInfoBean.getResult().getAlarmClockList();
            if (datas != null && datas.size() > 0) {
                for (int i = 0; i < datas.size(); i++) {
                    YLAlarmEditMgItem item = new YLAlarmEditMgItem();
                    item.setRingMusicName(datas.get(i).getRingAudioName());
                    // An isOpen of 1 means the alarm is on; any other value shows it as off.
                    if (datas.get(i).getIsOpen() == 1) {
                        item.setChecked(true);
                    } else {
                        item.setChecked(false);
                    }
                    item.setShowDeleteView(false);
                    int times = datas.get(i).getRepeatTimes();
                    item.setRepeatTimes(times);
                    // Day numbers 0 to 6 become Chinese day names; other numbers are dropped, and
                    // list order is kept.
                    item.setWeekDays(numberToWeekString(datas.get(i).getWeekList()));
                    Date date = null;
                    // A time string that fails to parse leaves date null, so no am/pm label is set
                    // and getAlarmTimeDo gets a null date.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        date = formatter.parse(datas.get(i).getExpireTime());
                        System.out.print("data getHours = " + date.getHours() + " ; " + date.getMinutes());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (date != null) {
                        // Hour 12 counts as 下午 here, so 12:30 shows as 12:30 下午 in the adapter's
                        // 12-hour display.
                        if (date.getHours() >= 12) {
                            item.setAmOrPm("下午");
                        } else {
                            item.setAmOrPm("上午");
                        }
                    }
                    item.setAlarmClockTime(datas.get(i).getExpireTime());
                    Log.e("tyz123456", "datas.get(i).getExpireTime() = " + datas.get(i).getExpireTime());
                    item.setMusicId(datas.get(i).getRingAudioId());
                    item.setMark(datas.get(i).getLabel());
                    item.setAlarmClockId("" + datas.get(i).getAlarmClockId());
                    // The countdown is stored only for a non-null week list and a non-empty text;
                    // otherwise the item keeps whatever countdown it was built with.
                    String timeDo = getAlarmTimeDo(date, datas.get(i).getWeekList());
                    if (datas.get(i).getWeekList() != null && !TextUtils.isEmpty(timeDo)) {
                        item.setCountdownTimer(timeDo);
                    }
                    // A one-time alarm (empty week list) whose time has passed is shown as off
                    // here, whatever the server's isOpen says.
                    if (datas.get(i).getWeekList() != null && datas.get(i).getWeekList().size() == 0 && isTimeout(datas.get(i).getExpireTime())) {
                        item.setChecked(false);

                    }

                    mAlarmEditMgDatas.add(item);
                }
            }
        }

        // With alarms present, one empty item is appended after sorting. The adapter's getCount
        // returns size minus one, so with 3 alarms the list holds 4 items and 3 rows show;
        // updateDate's loop also stops before that item.
        if (mAlarmEditMgDatas != null && mAlarmEditMgDatas.size() > 0) {
            mIsDataShow = true;
            YLComparatorAlarm comparator = new YLComparatorAlarm();
            Collections.sort(mAlarmEditMgDatas, comparator);
            mAlarmEditMgDatas.add(new YLAlarmEditMgItem());
        } else {
            mIsDataShow = false;
        }

        // No alarms: the empty view replaces the list and both header buttons are hidden, so edit
        // mode cannot be entered.
        if (!mIsDataShow) {
            mRlAlarmData.setVisibility(View.GONE);
            mLlAlarmNoData.setVisibility(View.VISIBLE);
            mImgRight.setVisibility(View.GONE);
            mTextRight.setVisibility(View.GONE);
        } else {
            mImgRight.setVisibility(View.VISIBLE);
            mTextRight.setVisibility(View.GONE);
            mRlAlarmData.setVisibility(View.VISIBLE);
            mLlAlarmNoData.setVisibility(View.GONE);
            mMyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取跳动倒计时时间
     *
     * @param date
     * @param datas
     * @return
     */
    private String getAlarmTimeDo(Date date, List<Integer> datas) {
        // Builds the countdown text from the hour and minute of the alarm against the current
        // clock, ignoring the date, using the string resources for "h and m", "only m" and "only
        // h". Example: now 08:40, alarm 07:15 gives hours -1 and minutes -25; the hours<0 branch
        // makes hours 23, then minutes<0 with hours not 1 gives hours 22 and minutes 35, the real
        // gap to 07:15 tomorrow. The second half then prefixes whole days.
        Date currentTime = new Date();
        String str = "";
        if (date != null) {
            int hours = date.getHours() - currentTime.getHours();
            int minutes = date.getMinutes() - currentTime.getMinutes();
            // Same hour: a minute later than or equal to now counts down minutes, so equal times
            // give 0 minutes. An earlier minute wraps to tomorrow: now 08:40, alarm 08:15 gives 23
            // hours 35 minutes.
            if (hours == 0) {
                if (minutes >= 0) {

                    str = String.format(getResources().getString(R.string.alarm_clock_no_minutes), "" + minutes);

                } else {
                    hours = 23;
                    minutes = 60 + minutes;
                    if (minutes >= 60) {
                        minutes = 59;
                    }
                    str = String.format(getResources().getString(R.string.alarm_clock_domain), "" + hours, "" + minutes);
                }
            } else if (hours > 0) {
                // Later hour: a negative minute difference borrows one hour. Now 08:40, alarm
                // 10:15 gives hours 2 and minutes -25, which becomes 1 hour 35 minutes; now 08:40,
                // alarm 09:15 becomes 0 hours, so only 35 minutes show.
                if (minutes > 0) {
                    str = String.format(getResources().getString(R.string.alarm_clock_domain), "" + hours, "" + minutes);
                }
                if (minutes == 0) {
                    str = String.format(getResources().getString(R.string.alarm_clock_no_hours), "" + hours);
                }
                if (minutes < 0) {
                    hours = hours - 1;
                    minutes = 60 + minutes;
                    if (minutes >= 60) {
                        minutes = 59;
                    }
                    if (hours > 0) {
                        str = String.format(getResources().getString(R.string.alarm_clock_domain), "" + hours, "" + minutes);
                    } else {
                        str = String.format(getResources().getString(R.string.alarm_clock_no_minutes), "" + minutes);
                    }
                }
            } else if (hours < 0) {
                // Earlier hour: the alarm is tomorrow, so 24 is added. Now 08:10, alarm 07:40
                // gives hours 23 and minutes 30. When hours ends at 1 and minutes is negative,
                // only minutes remain: now 23:40, alarm 00:15 gives 35 minutes.
                hours = 24 + hours;
                if (hours >= 24) {
                    hours = 23;
                }
                if (minutes > 0) {
                    if (hours > 0) {
                        str = String.format(getResources().getString(R.string.alarm_clock_domain), "" + hours, "" + minutes);
                    } else {
                        str = String.format(getResources().getString(R.string.alarm_clock_no_minutes), "" + minutes);
                    }
                }
                if (minutes == 0 && hours > 0) {
                    str = String.format(getResources().getString(R.string.alarm_clock_no_hours), "" + hours);
                }

                if (minutes < 0 && hours > 0) {
                    if (hours == 1) {
                        minutes = 60 + minutes;
                        if (minutes >= 60) {
                            minutes = 59;
                        }
                        str = String.format(getResources().getString(R.string.alarm_clock_no_minutes), "" + minutes);
                    } else {
                        hours = hours - 1;
                        minutes = 60 + minutes;
                        if (minutes >= 60) {
                            minutes = 59;
                        }
                        str = String.format(getResources().getString(R.string.alarm_clock_domain), "" + hours, "" + minutes);
                    }

                }
            }
        }

        // Weekly alarm: getDaysBetween counts days to the next listed day after today. If the time
        // is still ahead today and today is listed, the text has no day prefix. When the time has
        // already passed, one day is taken off because the hour part already wraps into tomorrow.
        // Example: Monday 08:40, list [3], alarm 07:15: days 2, reduced to 1, giving "1天" plus 22
        // hours 35 minutes.
        if (datas.size() > 0) {

            int hours = date.getHours() - currentTime.getHours();
            int minutes = date.getMinutes() - currentTime.getMinutes();

            int days = getDaysBetween(datas);
            if (hours >= 0) {
                if (hours == 0) {
                    if (minutes > 0) {

                        if (datas.indexOf(getDaysId()) != -1) {
                            return str;
                        }
                    } else {
                        days = days - 1;
                    }
                } else {
                    // Hour still ahead today and today listed: the hour and minute text alone is
                    // the answer. If today is not listed, days stay as counted, e.g. Monday 08:40,
                    // list [3], alarm 10:15 gives 2 days plus 1 hour 35 minutes.
                    if (datas.indexOf(getDaysId()) != -1) {
                        return str;
                    }
                }
            } else {
                days = days - 1;
            }
            if (days > 0) {
                str = days + "天" + str;
            }

        } else {
            // One-time alarm: whole days between now and the alarm, truncated, are added in front.
            // Alarm 1 day 22 hours ahead gives 1 here, and the hour part gives the 22 hours. A
            // past alarm gives zero or less, so no prefix.
            int days = getDiscrepantDays(currentTime, date);
            if (days > 0) {
                str = days + "天" + str;
            }
        }


        return str;
    }

    // 计算两个相差多少天时间
    private int getDiscrepantDays(Date dateStart, Date dateEnd) {
        // Integer division truncates toward zero: 47 hours 59 minutes gives 1, and a negative gap
        // of less than a day gives 0.
        int days = (int) ((dateEnd.getTime() - dateStart.getTime()) / 1000 / 60 / 60 / 24);
        return days;
    }

    // 根据闹钟时间和重复的星期计算下次响铃的时间
    private String getAlarmTimeDo(String date_time, List<Integer> datas) {
        // Same hour and minute arithmetic as the other overload, but it counts seconds and returns
        // now plus that offset as a "yyyy-MM-dd HH:mm:ss" string. editAlarm uses it to move a
        // passed weekly alarm to its next ring. The seconds of the result come from the current
        // time: now 08:40:27, alarm 10:15 gives an offset of 1 hour 35 minutes and returns
        // 10:15:27.
        Date date = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = formatter.parse(date_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date currentTime = new Date();
        long expireTime = 0;//以秒为单位
        if (date != null) {
            int hours = date.getHours() - currentTime.getHours();
            int minutes = date.getMinutes() - currentTime.getMinutes();
            // Here an equal hour and minute counts as tomorrow: minutes 0 becomes 60, and 23*3600
            // + 60*60 gives 86400 seconds, a full day.
            if (hours == 0) {
                if (minutes > 0) {
                    expireTime = minutes * 60;
                } else {
                    minutes = 60 + minutes;
                    expireTime = 23 * 60 * 60 + minutes * 60;
                }
            } else if (hours > 0) {
                if (minutes > 0) {
                    expireTime = hours * 60 * 60 + minutes * 60;
                }
                if (minutes == 0) {
                    expireTime = hours * 60 * 60;
                }
                if (minutes < 0) {
                    hours = hours - 1;
                    minutes = 60 + minutes;
                    if (minutes >= 60) {
                        minutes = 59;
                    }
                    if (hours > 0) {
                        expireTime = hours * 60 * 60 + minutes * 60;
                    } else {
                        expireTime = minutes * 60;
                    }
                }
            } else if (hours < 0) {
                hours = 24 + hours;
                if (hours >= 24) {
                    hours = 23;
                }
                if (minutes > 0) {
                    if (hours > 0) {
                        expireTime = hours * 60 * 60 + minutes * 60;
                    } else {
                        expireTime = minutes * 60;
                    }
                }
                if (minutes == 0 && hours > 0) {
                    expireTime = hours * 60 * 60;
                }

                if (minutes < 0 && hours > 0) {
                    if (hours == 1) {
                        minutes = 60 + minutes;
                        if (minutes >= 60) {
                            minutes = 59;
                        }
                        expireTime = minutes * 60;
                    } else {
                        hours = hours - 1;
                        minutes = 60 + minutes;
                        if (minutes >= 60) {
                            minutes = 59;
                        }
                        expireTime = hours * 60 * 60 + minutes * 60;
                    }

                }
            }
        }
        // Weekly lists add whole days as in the text overload: a listed today with the time still
        // ahead returns at once, a passed time takes one day off, and each remaining day adds
        // 86400 seconds.
        if (datas.size() > 0) {
            int hours = date.getHours() - currentTime.getHours();
            int minutes = date.getMinutes() - currentTime.getMinutes();
            int days = getDaysBetween(datas);
            if (hours >= 0) {
                if (hours == 0) {
                    if (minutes > 0) {

                        if (datas.indexOf(getDaysId()) != -1) {
                            Date d = new Date(currentTime.getTime() + 1000 * expireTime);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            return sdf.format(d);
                        }
                    } else {
                        days = days - 1;
                    }
                } else {
                    if (datas.indexOf(getDaysId()) != -1) {
                        Date d = new Date(currentTime.getTime() + 1000 * expireTime);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        return sdf.format(d);
                    }
                }
            } else {
                days = days - 1;
            }
            if (days > 0) {
                expireTime = expireTime + days * 24 * 60 * 60;
            }
        } else {
            // One-time alarms add the truncated whole days between now and the parsed time.
            int days = getDiscrepantDays(currentTime, date);
            if (days > 0) {
                expireTime = expireTime + days * 24 * 60 * 60;
            }
        }
        // expireTime is a long, so 1000 * expireTime is computed in long milliseconds.
        Date d = new Date(currentTime.getTime() + 1000 * expireTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(d);
    }

    /**
     * Weekday ids run from 0 (Sunday) to 6 (Saturday), as from getDaysId. Returns the first listed
     * day, in list order, whose difference from today is positive. If none is positive, it wraps
     * to the earliest day next week (Sunday, 0, though listed last). Example: today Thursday (4)
     * with list [1, 3] gives 1 - 4 + 7 = 4, and list [4] gives 7. An empty list throws in min, so
     * callers pass only non-empty lists.
     */
    private int getDaysBetween(List<Integer> datas) {
        int current_day = getDaysId();
        int between = 0;
        for (Integer item : datas) {
            between = item - current_day;
            if (between > 0) {
                return between;
            }
        }
        if (between <= 0) {
            between = Collections.min(datas) - current_day + 7;
        }
        return between;
    }

    /**
     * 将List<String>格式的日期转换为List<int>格式
     *
     * @param datas
     * @return
     */
    private List<Integer> weekToNumberString(ArrayList<String> datas) {
        // Reverses numberToWeekString: Chinese day names become 0 for Sunday up to 6 for Saturday.
        // Unknown strings are skipped; order and duplicates are kept.
        List<Integer> data = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).equals("周日")) {
                data.add(0);
            }
            if (datas.get(i).equals("周一")) {
                data.add(1);
            }
            if (datas.get(i).equals("周二")) {
                data.add(2);
            }
            if (datas.get(i).equals("周三")) {
                data.add(3);
            }
            if (datas.get(i).equals("周四")) {
                data.add(4);
            }

            if (datas.get(i).equals("周五")) {
                data.add(5);
            }
            if (datas.get(i).equals("周六")) {
                data.add(6);
            }
        }
        return data;
    }


    /**
     * * 将List<int>格式的日期转换为List<String>格式
     *
     * @param datas
     * @return
     */

    private ArrayList<String> numberToWeekString(List<Integer> datas) {
        // Maps 0 to 6 to Chinese day names from Sunday to Saturday, in list order; numbers outside
        // that range add nothing.
        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i) == 0) {
                data.add("周日");
            }
            if (datas.get(i) == 1) {
                data.add("周一");
            }
            if (datas.get(i) == 2) {
                data.add("周二");
            }
            if (datas.get(i) == 3) {
                data.add("周三");
            }
            if (datas.get(i) == 4) {
                data.add("周四");
            }

            if (datas.get(i) == 5) {
                data.add("周五");
            }
            if (datas.get(i) == 6) {
                data.add("周六");
            }
        }
        return data;
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        // The list and adapter exist before any server reply, so an early reply can fill them.
        mAlarmEditMgDatas = new ArrayList<>();
        mMyAdapter = new MyAdapter();


        mLvAlarmContent = (ListView) findViewById(R.id.lv_alarm_content);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.yl_activity_alarm_clock_item, null,
                false);

        LinearLayout ll_alarm_item_content_last = (LinearLayout) convertView.findViewById(R.id.ll_alarm_item_content_last);
        ImageView iv_alarm_clock_delete = (ImageView) convertView.findViewById(R.id.iv_alarm_clock_delete);
        iv_alarm_clock_delete.setVisibility(View.GONE);
        ll_alarm_item_content_last.setVisibility(View.VISIBLE);


        // Row taps go to onItemClick, which only acts in edit mode or on the list's last index.
        mLvAlarmContent.setOnItemClickListener(this);
        mLvAlarmContent.setAdapter(mMyAdapter);


        // Shows the back button and the right-hand header area of the base layout.
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        // 标题
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextTitle.setText(getResources().getString(R.string.alarm_clock_nomal_title));
        // 返回
        mBtnBack = (LinearLayout) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(clickListener);

        // 闹钟右键
        mImgRight = (ImageView) findViewById(R.id.img_right);
        mTextRight = (TextView) findViewById(R.id.text_right);

        // The edit icon shows at first; initData hides it again if the device has no alarms.
        mImgRight.setVisibility(View.VISIBLE);
        mImgRight.setImageResource(R.drawable.yl_icon_edit);
        mImgRight.setOnClickListener(clickListener);
        mTextRight.setOnClickListener(clickListener);

        // 添加闹钟
        mBtnAlarmClockMusicNoData = (Button) findViewById(R.id.btnAlarmClockMusicNoData);
        mBtnAlarmClockMusicNoData.setOnClickListener(clickListener);

        mRlAlarmData = (RelativeLayout) findViewById(R.id.rl_alarm_data);
        mLlAlarmNoData = (LinearLayout) findViewById(R.id.ll_alarm_no_data);
        // The create icon opens the editor in add mode, like the empty-view button.
        findViewById(R.id.iv_create).setOnClickListener(clickListener);

        // The list shows until the first reply lets initData choose between list and empty view.
        mRlAlarmData.setVisibility(View.VISIBLE);
        mLlAlarmNoData.setVisibility(View.GONE);


    }

    @Override
    protected void receivedMsg(String message) {
        // Parses a pushed JSON message and reloads the list when its "id" is 1009 or 1010. Bad
        // JSON or a missing "id" is swallowed and leaves id at -1, so nothing happens.
        int id = -1;
        try {
            JsonParser parse = new JsonParser();
            JsonObject json = (JsonObject) parse.parse(message);
            id = json.get("id").getAsInt();
        } catch (Exception e) {

        }
        if (id == 1009 || id == 1010) {
            getAlarmList(mUdid);
        }
    }

    /**
     * One callback serves all three requests; onResponse tells them apart by comparing the tag's
     * text with the tag constants, so tag must not be null.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {

        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(DELETE_ALARM)) {
                // 删除操作
                YLResponseCommonBean responseCommonBean = YLJsonParseUtil.json2Object(response.toString(), YLResponseCommonBean.class);
                // Deletion succeeded: edit mode ends and the list is reloaded; initData rebuilds
                // each item with the delete view hidden.
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    mTextRight.setVisibility(View.GONE);
                    mIsAlarmEditing = false;
                    getAlarmList(mUdid);
                } else {
                    if (responseCommonBean != null) {
                        YLToaster.showShortToast(mContext, responseCommonBean.getMessage());
                    } else {
                        YLToaster.showShortToast(mContext, getResources().getString(R.string.alarm_clock_delete_err));
                    }
                }
            } else if (tag.toString().equals(SEARCH_ALARM_LIST)) {
                // 搜索全部
                mAlarmInfoBean = YLJsonParseUtil.json2Object(response.toString(), AlarmInfoBean.class);
                // A successful list reply clears the old items before initData appends new ones,
                // then restarts the refresh loop; removing first keeps just one pending refresh
                // message.
                if (mAlarmInfoBean != null && mAlarmInfoBean.getErrorCode() == 0) {
                    if (mAlarmEditMgDatas != null && mAlarmEditMgDatas.size() > 0) {
                        mAlarmEditMgDatas.clear();
                    }
                    initData();
                    handler.removeMessages(UPDATE_ACTION);
                    handler.sendEmptyMessageDelayed(UPDATE_ACTION, 30 * 1000);
                } else if (mAlarmInfoBean != null) {
                    // Error code 3018 is handled like an empty list, showing the empty view; any
                    // other error shows the server's message in a toast.
                    if (mAlarmInfoBean.getErrorCode() != 3018) {
                        YLToaster.showShortToast(YLAlarmClockMgActivity.this, mAlarmInfoBean.getMessage());
                    } else {
                        mAlarmEditMgDatas.clear();
                        initData();
                    }
                    Log.e("tyz123456", "alarmInfoBean.getErrorCode() = " + mAlarmInfoBean.getErrorCode());
                } else {
                    YLToaster.showShortToast(YLAlarmClockMgActivity.this, getResources().getString(R.string.alarm_clock_get_alarm_err));
                }
            } else if (tag.toString().equals(EDIT_ALARM_BY_ID)) {
                YLResponseCommonBean responseCommonBean = YLJsonParseUtil.json2Object(response.toString(), YLResponseCommonBean.class);
                // A successful toggle reloads the list so the switch shows the server's state; a
                // failure shows the server message or a fallback text.
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    getAlarmList(mUdid);
                } else {
                    if (responseCommonBean != null) {
                        YLToaster.showShortToast(mContext, responseCommonBean.getMessage());
                    } else {
                        YLToaster.showShortToast(mContext, getResources().getString(R.string.alarm_clock_update_err));
                    }
                }
            }
        }
    };

    /**
     * The "what" of the 30-second refresh message. The refresh loop posts and removes messages
     * under it, and this handler acts only when msg.what matches it.
     */
    private final static int UPDATE_ACTION = 1000;
    /**
     * Created with the no-argument constructor during construction, so it is bound to the main
     * thread's looper and updates views there. Each refresh message updates the countdowns and
     * schedules the next one 30 seconds later, until onDestroy removes it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_ACTION) {
                updateDate();
                // Removing before sending keeps one pending refresh even if another was queued
                // meanwhile.
                handler.removeMessages(UPDATE_ACTION);
                handler.sendEmptyMessageDelayed(UPDATE_ACTION, 30 * 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the list request tag is cancelled here; the refresh loop is stopped by removing its
        // pending message.
        OkHttpUtils.getInstance().cancelTag(SEARCH_ALARM_LIST);
        handler.removeMessages(UPDATE_ACTION);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    // 返回界面
                    finish();
                    leftToRight();
                    break;
                case R.id.img_right:
                    // Entering edit mode drops ids picked in an earlier edit session before delete
                    // buttons appear.
                    mDeleteAlarm.clear();
                    updateViewState();
                    break;
                case R.id.text_right:
                    // 完成
                    deleteAlarm();
                    break;
                case R.id.btnAlarmClockMusicNoData:
                    // Both add buttons open the editor with only the device id and no alarm data.
                    Intent connect_intent = new Intent(YLAlarmClockMgActivity.this, YLAlarmClockEditerActivity.class);
                    connect_intent.putExtra("udid", mUdid);
                    startActivityForResult(connect_intent, REQUEST_CODE_START_ALARM_EDIT_ADD);
                    break;
                case R.id.iv_create:
                    Intent add_intent = new Intent(YLAlarmClockMgActivity.this, YLAlarmClockEditerActivity.class);
                    add_intent.putExtra("udid", mUdid);
                    startActivityForResult(add_intent, REQUEST_CODE_START_ALARM_EDIT_ADD);
                    break;
            }
        }
    };


    // 结束编辑，恢复闹钟列表状态
    private void completeViewEdit() {
        // Leaves edit mode locally: keeps only items with an id (dropping the empty trailing
        // item), hides their delete view, sorts them and adds the trailing item back so the
        // adapter count stays one less than the list size.
        mTextRight.setVisibility(View.GONE);
        mImgRight.setVisibility(View.VISIBLE);
        mImgRight.setImageResource(R.drawable.yl_icon_edit);
        List<YLAlarmEditMgItem> datas = new ArrayList<>();
        for (YLAlarmEditMgItem item : mAlarmEditMgDatas) {
            if (!TextUtils.isEmpty(item.getAlarmClockId())) {

                item.setShowDeleteView(false);
                datas.add(item);
            }
        }

        mAlarmEditMgDatas.clear();
        mAlarmEditMgDatas.addAll(datas);
        YLComparatorAlarm comparator = new YLComparatorAlarm();
        Collections.sort(mAlarmEditMgDatas, comparator);
        mAlarmEditMgDatas.add(new YLAlarmEditMgItem());
        mMyAdapter.notifyDataSetChanged();
        mIsAlarmEditing = false;
        // With no data, the empty view shows and the text button stays visible instead of the edit
        // icon.
        if (!mIsDataShow) {
            mRlAlarmData.setVisibility(View.GONE);
            mLlAlarmNoData.setVisibility(View.VISIBLE);
            mImgRight.setVisibility(View.GONE);
            mTextRight.setVisibility(View.VISIBLE);
        } else {
            mRlAlarmData.setVisibility(View.VISIBLE);
            mLlAlarmNoData.setVisibility(View.GONE);

        }
    }

    /**
     * Enters edit mode: the text button replaces the edit icon, and the list is rebuilt as in
     * completeViewEdit but with each item's delete view shown, which makes getView show delete and
     * next icons instead of the switch.
     */
    private void updateViewState() {
        mImgRight.setVisibility(View.GONE);
        mTextRight.setVisibility(View.VISIBLE);
        mTextRight.setText(getResources().getString(R.string.alarm_clock_nomal_complete));

        List<YLAlarmEditMgItem> datas = new ArrayList<>();
        for (YLAlarmEditMgItem item : mAlarmEditMgDatas) {
            if (!TextUtils.isEmpty(item.getAlarmClockId())) {
                item.setShowDeleteView(true);
                datas.add(item);
            }
        }

        mAlarmEditMgDatas.clear();
        mAlarmEditMgDatas.addAll(datas);
        YLComparatorAlarm comparator = new YLComparatorAlarm();
        Collections.sort(mAlarmEditMgDatas, comparator);
        mAlarmEditMgDatas.add(new YLAlarmEditMgItem());
        mMyAdapter.notifyDataSetChanged();
        mIsAlarmEditing = true;
        if (!mIsDataShow) {
            mRlAlarmData.setVisibility(View.GONE);
            mLlAlarmNoData.setVisibility(View.VISIBLE);
            mImgRight.setVisibility(View.GONE);
            mTextRight.setVisibility(View.VISIBLE);
        } else {
            mRlAlarmData.setVisibility(View.VISIBLE);
            mLlAlarmNoData.setVisibility(View.GONE);

        }
    }

    /**
     * 判断是否只选了周六和周日
     *
     * @param alarmDatas
     * @return
     */
    private boolean judgeIsWeekDay(List<String> alarmDatas) {
        // True only for a list of exactly two entries that are both weekend names; two copies of
        // "周六" also pass.
        int count = 0;
        for (int i = 0; i < alarmDatas.size(); i++) {
            if ("周六".equals(alarmDatas.get(i)) || "周日".equals(alarmDatas.get(i))) {
                count = count + 1;
            }
        }
        if (count == 2 && alarmDatas.size() == 2) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否符合工作日条件
     *
     * @param alarmDatas
     * @return
     */
    private boolean judgeIsWorkDay(List<String> alarmDatas) {
        // True only for a list of exactly five entries with no weekend name among them, so
        // duplicated weekdays also count.
        boolean result = true;

        for (int i = 0; i < alarmDatas.size(); i++) {
            if ("周六".equals(alarmDatas.get(i)) || "周日".equals(alarmDatas.get(i))) {
                result = false;
                break;
            }
        }
        if (alarmDatas.size() == 5) {
            return result;
        } else {
            return false;
        }
    }

    // 定义一个将List转换为字符串的方法
    private String listToString(List<String> alarmDatas) {
        // Joins day names with "、". Seven entries give the "every day" text and a five-weekday
        // list gives the "workday" text; otherwise the trailing separator is cut, so ["周一","周三"]
        // gives "周一、周三". An empty list gives an empty string.
        StringBuffer sb = new StringBuffer();
        int isCheckedContent = 0;
        for (int i = 0; i < alarmDatas.size(); i++) {
            sb.append(alarmDatas.get(i) + "、");
            isCheckedContent += 1;
        }
        if (isCheckedContent == 7) {
            return getResources().getString(R.string.alarm_clock_nomal_everyday);
        } else if (judgeIsWorkDay(alarmDatas)) {
            return getResources().getString(R.string.alarm_clock_nomal_workday);
        } else {
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
            } else {
                sb.append("");
            }
            return sb.toString();
        }

    }

    /**
     * Caches the views of one recycled row so getView finds them through the view tag instead of
     * searching again.
     */
    class ViewHolder {
        LinearLayout ll_body;
        TextView tv_alarm_morning_after;//上午 下午
        TextView tv_alarm_time;//时间
        TextView tv_alarm_days;//日期
        TextView tv_alarm_function;//备注
        TextView tv_alarm_music;//音乐

        TextView tv_alarm_time_do;//闹钟倒计时
        ImageView iv_alarm_switch;//开关
        ImageView iv_alarm_next;
        ImageView iv_delete;//删除
        LinearLayout ll_delete;// 删除所在的LinearLayout
        LinearLayout ll_alarm_item_content_last;
        View view_bottom;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the editor, whatever its request or result code, refreshes the
        // countdowns now and reloads the list from the server.
        updateDate();
        getAlarmList(mUdid);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's last index opens the editor in add mode. Other rows react only in edit mode,
        // passing the tapped item to the editor; outside edit mode a tap does nothing.
        if (position == mAlarmEditMgDatas.size() - 1) {
            Intent connect_intent = new Intent(this, YLAlarmClockEditerActivity.class);
            connect_intent.putExtra("udid", mUdid);
            startActivityForResult(connect_intent, REQUEST_CODE_START_ALARM_EDIT_ADD);
        } else {
            if (mIsAlarmEditing) {
                currentItem = position;
                Intent connect_intent = new Intent(this, YLAlarmClockEditerActivity.class);
                connect_intent.putExtra(INTENT_PARAMETER_TAG, mAlarmEditMgDatas.get(position));
                connect_intent.putExtra("udid", mUdid);
                startActivityForResult(connect_intent, REQUEST_CODE_START_ALARM_EDIT);
                rightToLeft();
            }
        }
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Leaves out the empty trailing item, so an empty list gives 0 rows and N+1 items give
            // N rows.
            if (mAlarmEditMgDatas.size() == 0) {
                return 0;
            } else {
                return mAlarmEditMgDatas.size() - 1;
            }
        }


        @Override
        public Object getItem(int position) {
            return mAlarmEditMgDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.yl_activity_alarm_clock_item, parent, false);
                mViewHolder.iv_alarm_next = (ImageView) convertView.findViewById(R.id.iv_alarm_next);
                mViewHolder.iv_alarm_switch = (ImageView) convertView.findViewById(R.id.iv_alarm_switch);
                mViewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_alarm_clock_delete);
                mViewHolder.ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
                mViewHolder.ll_body = (LinearLayout) convertView.findViewById(R.id.ll_body);
                mViewHolder.tv_alarm_time = (TextView) convertView.findViewById(R.id.tv_alarm_time);
                mViewHolder.tv_alarm_morning_after = (TextView) convertView.findViewById(R.id.tv_alarm_morning_after);
                mViewHolder.tv_alarm_days = (TextView) convertView.findViewById(R.id.tv_alarm_days);
                mViewHolder.tv_alarm_function = (TextView) convertView.findViewById(R.id.tv_alarm_function);

                mViewHolder.ll_alarm_item_content_last = (LinearLayout) convertView.findViewById(R.id.ll_alarm_item_content_last);
                mViewHolder.tv_alarm_time_do = (TextView) convertView.findViewById(R.id.tv_alarm_time_do);
                mViewHolder.view_bottom = convertView.findViewById(R.id.view_bottom);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }


            // Only the last visible row, index size minus two, shows the bottom divider.
            if (position == mAlarmEditMgDatas.size() - 2) {
                mViewHolder.view_bottom.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.view_bottom.setVisibility(View.GONE);
            }
            mViewHolder.ll_alarm_item_content_last.setVisibility(View.GONE);
            mViewHolder.ll_body.setVisibility(View.VISIBLE);
            mViewHolder.iv_alarm_switch.setVisibility(View.VISIBLE);
            mViewHolder.iv_alarm_next.setVisibility(View.GONE);


            // If the time fails to parse, hours and minutes stay at -1 for the formatting below.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            int hours = -1;
            int minutes = -1;
            try {
                Date date = simpleDateFormat.parse(mAlarmEditMgDatas.get(position).getAlarmClockTime());
                hours = date.getHours();
                minutes = date.getMinutes();

            } catch (ParseException e) {
                e.printStackTrace();
            }
            StringBuffer buffer = new StringBuffer();
            // 12-hour display: hours above 12 lose 12, so 13:05 shows 01:05, while 12:30 and 00:15
            // stay as they are. The am/pm label from initData counts 12 as 下午.
            if (hours > 12) {
                hours = hours - 12;
            }
            if (hours < 10) {
                buffer.append("0" + hours + ":");
            } else {
                buffer.append(hours + ":");
            }
            if (minutes > 9) {
                buffer.append(minutes);
            } else {
                buffer.append("0" + minutes);
            }


            mViewHolder.tv_alarm_time.setText(buffer.toString());

            // An empty week list shows the "rings once" text; otherwise listToString builds the
            // day text.
            if (mAlarmEditMgDatas.get(position).getWeekDays().size() == 0) {
                mViewHolder.tv_alarm_days.setText(R.string.alarm_clock_nomal_ring_once);// 只响一次
            } else {

                mViewHolder.tv_alarm_days.setText(listToString(mAlarmEditMgDatas.get(position).getWeekDays()));
            }

            mViewHolder.tv_alarm_function.setText(mAlarmEditMgDatas.get(position).getMark());//备注

            mViewHolder.tv_alarm_morning_after.setText(mAlarmEditMgDatas.get(position).getAmOrPm());

            // Alarms that are off show the "not on" text instead of a countdown.
            if (!mAlarmEditMgDatas.get(position).isChecked()) {
                mViewHolder.tv_alarm_time_do.setText(getResources().getString(R.string.alarm_clock_not_open));//未开启
            } else {
                mViewHolder.tv_alarm_time_do.setText(mAlarmEditMgDatas.get(position).getCountdownTimer());//距离闹钟响的时间
            }
            // In edit mode the switch gives way to delete and next icons. Tapping delete stores
            // the id and removes the row from the local list at once; the server deletion waits
            // until deleteAlarm. The listener keeps this binding's position, and
            // notifyDataSetChanged rebinds the rows so positions match again.
            if (mAlarmEditMgDatas.get(position).isShowDeleteView()) {
                mViewHolder.iv_alarm_switch.setVisibility(View.GONE);
                mViewHolder.iv_delete.setVisibility(View.VISIBLE);
                mViewHolder.iv_alarm_next.setVisibility(View.VISIBLE);
                mViewHolder.ll_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String alarm_id = mAlarmEditMgDatas.get(position).getAlarmClockId();
                        mDeleteAlarm.put(alarm_id, alarm_id);
                        mAlarmEditMgDatas.remove(position);
                        notifyDataSetChanged();

                    }
                });
            } else {
                mViewHolder.iv_delete.setVisibility(View.GONE);
                mViewHolder.iv_alarm_next.setVisibility(View.GONE);
                mViewHolder.iv_alarm_switch.setVisibility(View.VISIBLE);
                // On alarms use dark text and show the note; off alarms turn all text light gray
                // and hide the note, keeping its space.
                if (mAlarmEditMgDatas.get(position).isChecked()) {
                    mViewHolder.iv_alarm_switch.setImageResource(R.drawable.yl_btn_lock_on);
                    mViewHolder.tv_alarm_time.setTextColor(getResources().getColor(R.color.color_black));
                    mViewHolder.tv_alarm_morning_after.setTextColor(getResources().getColor(R.color.color_alarm_eidt_text));
                    mViewHolder.tv_alarm_days.setTextColor(getResources().getColor(R.color.color_black));
                    mViewHolder.tv_alarm_time_do.setTextColor(getResources().getColor(R.color.color_alarm_eidt_text));
                    mViewHolder.tv_alarm_function.setTextColor(getResources().getColor(R.color.color_alarm_eidt_text));
                    mViewHolder.tv_alarm_function.setVisibility(View.VISIBLE);

                } else {
                    mViewHolder.iv_alarm_switch.setImageResource(R.drawable.yl_btn_lock_off);

                    mViewHolder.tv_alarm_time.setTextColor(getResources().getColor(R.color.color_text_light_gray));
                    mViewHolder.tv_alarm_morning_after.setTextColor(getResources().getColor(R.color.color_text_light_gray));
                    mViewHolder.tv_alarm_days.setTextColor(getResources().getColor(R.color.color_text_light_gray));
                    mViewHolder.tv_alarm_time_do.setTextColor(getResources().getColor(R.color.color_text_light_gray));
                    mViewHolder.tv_alarm_function.setTextColor(getResources().getColor(R.color.color_text_light_gray));
                    mViewHolder.tv_alarm_function.setVisibility(View.INVISIBLE);

                }
                // The switch asks the server for the opposite state; the image changes only after
                // the reload that follows a successful reply.
                mViewHolder.iv_alarm_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAlarmEditMgDatas.get(position).isChecked()) {
                            editAlarm(position, 0);
                        } else {
                            editAlarm(position, 1);
                        }
                    }
                });

            }
            return convertView;
        }

    }

    /**
     * Looks up the server bean whose id matches the item, by string comparison, and sets its
     * isOpen. If its time has passed, it moves the time forward before sending: a one-time alarm
     * goes to tomorrow at the same time, a weekly alarm to its next ring through getAlarmTimeDo.
     * If no bean matches, no request is sent.
     */
    private void editAlarm(int position, int isOpen) {
        String expireTime = mAlarmEditMgDatas.get(position).getAlarmClockTime();
        AlarmInfoBean.ResultBean.AlarmClockListBean alarmClock = null;
        for (AlarmInfoBean.ResultBean.AlarmClockListBean alarmClockListBean : mAlarmInfoBean.getResult().getAlarmClockList()) {
            if (mAlarmEditMgDatas.get(position).getAlarmClockId().equals(String.valueOf(alarmClockListBean.getAlarmClockId()))) {
                alarmClockListBean.setIsOpen(isOpen);
                alarmClock = alarmClockListBean;
                break;
            }
        }
        if (alarmClock != null) {
            // Whether time has passed is checked on the bean's time, while the new date is built
            // from the item's time string.
            if (isTimeout(alarmClock.getExpireTime())) {
                Date current_date = new Date();
                Calendar currentCal = Calendar.getInstance();
                currentCal.setTime(current_date);
                try {
                    Calendar c = Calendar.getInstance();
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expireTime);
                    c.setTime(date);
                    // 以当天为基准日期，时间点不变
                    c.set(Calendar.YEAR, currentCal.get(Calendar.YEAR));
                    c.set(Calendar.MONTH, currentCal.get(Calendar.MONTH));
                    // The Calendar is lenient by default, so day 31 plus one rolls into the next
                    // month; an alarm at 07:00:00 that has passed becomes tomorrow at 07:00:00,
                    // keeping its own seconds.
                    c.set(Calendar.DAY_OF_MONTH, currentCal.get(Calendar.DAY_OF_MONTH) + 1);
                    if (mAlarmEditMgDatas.get(position).getWeekDays().size() == 0) {
                        alarmClock.setExpireTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));//常规时间点加一天
                    } else {
                        alarmClock.setExpireTime(getAlarmTimeDo(expireTime, weekToNumberString(mAlarmEditMgDatas.get(position).getWeekDays())));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            HttpUtils.editAlarm(mUdid, alarmClock, mContext, EDIT_ALARM_BY_ID, okCallBack);
        }

    }

    private void deleteAlarm() {
        // Copies the picked ids into an array for the batch request; HashMap order is unspecified,
        // so the ids are not sent in tap order.
        String[] alarms = new String[mDeleteAlarm.size()];
        int count = 0;
        for (String alarmId : mDeleteAlarm.keySet()) {
            if (mDeleteAlarm.get(alarmId) != null && count < alarms.length) {
                alarms[count] = mDeleteAlarm.get(alarmId);
                count++;
            }
        }
        // With nothing picked, edit mode ends locally without a request.
        if (alarms.length > 0) {
            HttpUtils.deleteAlarm(mUdid, alarms, mContext, DELETE_ALARM, okCallBack);
        } else {
            completeViewEdit();
        }
    }

    private int getDaysId() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so subtracting one gives the 0 to
        // 6 encoding used by the week lists.
        int id = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (id < 0) {
            id = 0;
        }
        return id;
    }

    private void getAlarmList(String udid) {
        // Asynchronous: the reply arrives in okCallBack.onResponse with the SEARCH_ALARM_LIST tag.
        HttpUtils.searchAlarmByUdid(udid, this, SEARCH_ALARM_LIST, okCallBack);
    }

    /**
     * Called every 30 seconds and on return from the editor. Recomputes the countdown of every
     * item except the trailing one, turning day names back into numbers for getAlarmTimeDo, and
     * switches off one-time alarms whose time has passed. Unlike initData, it stores the countdown
     * even when it is empty.
     */
    private void updateDate() {
        if (mAlarmEditMgDatas != null && mAlarmEditMgDatas.size() > 0) {
            for (int i = 0; i < mAlarmEditMgDatas.size() - 1; i++) {
                Date date = null;
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mAlarmEditMgDatas.get(i).getAlarmClockTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                mAlarmEditMgDatas.get(i).setCountdownTimer(getAlarmTimeDo(date, weekToNumberString(mAlarmEditMgDatas.get(i).getWeekDays())));
                if (mAlarmEditMgDatas.get(i).getWeekDays().size() == 0 && isTimeout(mAlarmEditMgDatas.get(i).getAlarmClockTime())) {
                    mAlarmEditMgDatas.get(i).setChecked(false);
                }
            }


            mMyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when the parsed time is at or before the current time, so an alarm set for the
     * current millisecond already counts as passed.
     */
    private boolean isTimeout(String time) {
        Date date1 = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(date1);

        try {
            Date date = formatter.parse(time);
            cal.setTime(date);
            System.out.print("data getHours = " + date.getHours() + " ; " + date.getMinutes());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (cal.getTimeInMillis() <= currentCal.getTimeInMillis()) {
            return true;
        }
        return false;
    }

}
