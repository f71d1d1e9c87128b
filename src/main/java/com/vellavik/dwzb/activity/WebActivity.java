/*
 * Shows the page named by the "url" extra in a WebView with JavaScript on, with the optional
 * "title" extra as the header text. Every link opens inside the same view, and the progress bar is
 * shown only while loading is at 70% or below. The back key first steps back through the WebView's
 * history and finishes the activity only when there is nothing to go back to.
 */
package com.vellavik.dwzb.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.base.BaseActivity;
import com.dawang.live.tank.R;

public class WebActivity extends BaseActivity{

    private WebView            webView;
    private TextView           titleView;
    private ProgressBar        progressBar;

    private WebActivity        activity;
    private String             url;
    private String             title;

    private View               backButton;
    private View               progressPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.act_web);
        // Both extras are read before initViews, which uses the title and starts loading the URL.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        initViews();
    }

    private void initViews() {

        progressBar = (ProgressBar) findViewById(R.id.view_progress);
        progressPanel = findViewById(R.id.progress_panel);

        titleView = (TextView) findViewById(R.id.public_title);
        // An empty or missing title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        backButton = findViewById(R.id.view_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(activity);
            }
        });


        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the link in this same view and returns true, so the link is not handed to
                // another app.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

                // At 85 the bar is hidden; at 40 it is shown again if needed and set to 40.
                if (progress > 70) {
                    progressBar.setVisibility(View.GONE);
                }else {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress);
                }
            }
        });

        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventMark;
        // Back first walks the WebView's history; only when it cannot go back does the activity
        // finish with the push-left animation, and super.onKeyDown still runs after that.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            eventMark = true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                // 向左淡出动画
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
            eventMark = super.onKeyDown(keyCode, event);
        }
        return eventMark;
    }
}
