package com.brinera.massagemat.ui.function;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinera.massagemat.R;
import com.brinera.massagemat.ui.BaseActivity;

/**
 * A Toolbar and a WebView that loads the page named by the "url" extra (the transaction history).
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setTitle(pageTitle());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // links open inside this screen, not in a browser
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pageUrl());
    }

    protected int pageTitle() {
        return R.string.title_history;
    }

    protected String pageUrl() {
        return getIntent().getStringExtra("url");
    }
}
