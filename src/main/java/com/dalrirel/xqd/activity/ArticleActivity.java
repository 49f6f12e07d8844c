/*
 * Shows one article in a WebView from a WebBrowseBundle passed as the KEY_DATA intent extra,
 * loading its url when set and otherwise rendering its content as HTML. A placeholder with a
 * loading message covers the page until a load finishes. A main-frame error turns the placeholder
 * into a retry message whose click calls loadContent again. Back steps through the WebView's
 * history before leaving the screen.
 */
package com.dalrirel.xqd.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.CookiesManager;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.ui.operatecontrol.bean.WebBrowseBundle;

public class ArticleActivity extends BaseActivity {

    public static final String KEY_DATA = "data";

    private WebView wv;

    private View vEmpty;

    private TextView tvTip;

    private WebBrowseBundle data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        setSupportBack(true);
        // When the extra is missing, no views are looked up and the WebView is never configured.
        data = (WebBrowseBundle) getIntent().getSerializableExtra(KEY_DATA);
        if (data != null) {
            setTitle(data.title);

            vEmpty = findViewById(R.id.content_empty);
            tvTip = (TextView) vEmpty.findViewById(R.id.tv);
            tvTip.setText("努力加载中...");
            vEmpty.setVisibility(View.VISIBLE);

            initWebView();

            loadContent();
        }
    }

    private void initWebView() {
        // Copies the cookie string held by CookiesManager into the WebView cookie store for
        // Config.HOST before any page is requested.
        CookieManager.getInstance().setCookie(Config.HOST, CookiesManager.getInstance().get());
        wv = (WebView) findViewById(R.id.webview);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.setWebViewClient(new WebViewClient() {

            // Set when the current load fails in its main frame; onPageStarted clears it so a
            // successful retry can hide the placeholder.
            boolean isError;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every followed link inside this WebView; returning true marks the
                // navigation as handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isError = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of images, scripts and other subresources are ignored, so only a failed
                // page shows the retry prompt.
                if (!request.isForMainFrame())
                    return;
                isError = true;
                vEmpty.setVisibility(View.VISIBLE);
                tvTip.setText("网页加载失败,点击重新尝试");
                vEmpty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadContent();
                    }
                });
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished also fires after a failed load, so the flag keeps the error
                // placeholder visible.
                if (!isError) {
                    vEmpty.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadContent() {
        // A null url means the bundle carries inline HTML, loaded with no base URL.
        if (data.url == null) {
            wv.loadDataWithBaseURL(null, data.content, "text/html", "UTF-8", null);
        } else {
            wv.loadUrl(data.url);
        }
    }

    @Override
    public void onBackPressed() {
        // wv is only set up when the intent carried data
        if (wv != null && wv.canGoBack()) {
            wv.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
