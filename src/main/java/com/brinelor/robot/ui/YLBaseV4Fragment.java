/*
 * A base support-library fragment that gives subclasses the same 1-second double-click check and
 * program-selection storage as the base activity. It also clears the fragment's private child
 * fragment manager by reflection each time it is detached.
 */
package com.brinelor.robot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;

import com.brinelor.robot.model.YLSelectStoryData;
import com.brinelor.robot.util.YLJsonParseUtil;

import java.lang.reflect.Field;

public class YLBaseV4Fragment extends Fragment implements View.OnClickListener {
    /**
     * Minimum gap in milliseconds between accepted clicks; only judgeClikFast uses mStartTime and
     * mEndTime.
     */
    private static final long DEFINE_TIME = 1000L;
    private long mStartTime;
    private long mEndTime;

    @Override
    public void onClick(View v) {

    }

    //判断点击是否过于频繁
    public boolean judgeClikFast() {
        mEndTime = System.currentTimeMillis();//记录当前的系统时间

        // The first call returns false, since mStartTime starts at 0. Calls within 1000 ms of the
        // last accepted click return true and leave mStartTime unchanged.
        if ((mEndTime - mStartTime) <= DEFINE_TIME) {//如果和上次记录的时间间隔不大于1秒
            return true;
        } else {
            mStartTime = mEndTime;//赋值给记录时间的全局变量
            return false;
        }
    }

    //播放
    public void play(long fID, Activity activity) {
        // Writes to the given activity's "karrobot_shared" preferences, so the activity must be
        // non-null; album and subfolder are stored empty.
        SharedPreferences preferences = activity.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
        YLSelectStoryData selectStoryData = new YLSelectStoryData();
        selectStoryData.setAlbum("");
        selectStoryData.setSubfolder("");
        selectStoryData.setfID(fID);
        String data = YLJsonParseUtil.object2Json(selectStoryData);
        preferences.edit().putString("select_program", data).commit();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Sets the support Fragment's private mChildFragmentManager field to null after detach. If
        // the field is missing or not accessible, the error is rethrown unchecked and detach
        // fails.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
