/*
 * Shows one web page in a WebView that is created in code and placed into the body container of
 * the base layout. JavaScript is on, and the page is loaded from whatever getWebUrl returns once
 * the views are set up. Subclasses change the address by overriding getWebUrl, and they can
 * replace the title after super.onCreate. The back button and the back key share one path that
 * steps back through web history before it leaves the screen.
 */
package com.brinelor.robot.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brinelor.robot.R;

/**
 * 网页：显示 web_url 指向的页面
 */
public class YLWebActivity extends YLBaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebView = new WebView(this);
        // Pages that rely on scripts would not run without this.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen instead of in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        layoutBody.addView(mWebView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.rl_right).setVisibility(View.GONE);
        LinearLayout btnBack = (LinearLayout) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        setTitle(getString(R.string.help));

        // This comes last in onCreate, so an override of getWebUrl can use the intent but not
        // anything a subclass sets up after calling super.onCreate.
        String url = getWebUrl();
        // With no address, the screen stays blank rather than loading an empty URL.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Reads the "web_url" extra and returns null when the intent lacks it.
     */
    protected String getWebUrl() {
        return getIntent().getStringExtra("web_url");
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
        // Back first walks back through the pages opened inside the web view.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
        leftToRight();
    }

    @Override
    protected void onDestroy() {
        // The WebView is released before the activity finishes its own teardown.
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    protected void receivedMsg(String msg) {

    }
}
