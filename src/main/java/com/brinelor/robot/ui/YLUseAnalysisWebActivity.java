package com.brinelor.robot.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.brinelor.robot.R;

/**
 * 使用分析报告：显示 web_url 页面中 notificationDate 那一天的报告
 */
public class YLUseAnalysisWebActivity extends YLWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.use_analysis_msg_title));
    }

    @Override
    protected String getWebUrl() {
        String url = super.getWebUrl();
        String notificationDate = getIntent().getStringExtra("notificationDate");
        // The page picks the day's report from the notificationDate query parameter; the caller
        // sends no date when the tapped row was outside its list.
        if (url != null && !TextUtils.isEmpty(notificationDate)) {
            url = Uri.parse(url).buildUpon()
                    .appendQueryParameter("notificationDate", notificationDate).build().toString();
        }
        return url;
    }
}
