package com.brinelor.robot.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brinelor.robot.R;

/**
 * 使用分析报告：显示 web_url 页面中 notificationDate 那一天的报告
 */
public class YLUseAnalysisWebActivity extends YLBaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        layoutBody.addView(mWebView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.rl_right).setVisibility(View.GONE);
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        setTitle(getString(R.string.use_analysis_msg_title));

        String url = getIntent().getStringExtra("web_url");
        String notificationDate = getIntent().getStringExtra("notificationDate");
        if (url != null) {
            // The page picks the day's report from the notificationDate query parameter; the caller
            // sends no date when the tapped row was outside its list.
            if (!TextUtils.isEmpty(notificationDate)) {
                url = Uri.parse(url).buildUpon()
                        .appendQueryParameter("notificationDate", notificationDate).build().toString();
            }
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
        leftToRight();
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    protected void receivedMsg(String msg) {

    }
}
