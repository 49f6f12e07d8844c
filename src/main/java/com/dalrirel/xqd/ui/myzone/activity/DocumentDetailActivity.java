/*
 * Shows one document. Its detail is fetched by the "documentId" extra, and the returned HTML
 * content is rendered in a WebView. A placeholder layout stays over the page until it finishes
 * loading and serves both as the loading message and as a tap-to-retry error message. A page that
 * finishes without a main-frame error sets RESULT_OK, which the list screen treats as the document
 * having been read.
 */
package com.dalrirel.xqd.ui.myzone.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.ui.myzone.bean.DocumentDetail;

import okhttp3.Headers;

public class DocumentDetailActivity extends BaseActivity {
	public static final String KEY_IS_READ = "is_read";

	private WebView mWebView;
	private int documentId;
	private View mContentEmptyLayout;
	/**
	 * Set by main-frame errors and cleared when a new page starts; onPageFinished reads it to
	 * decide whether to hide the placeholder.
	 */
	private boolean isError;
	private TextView mContentEmptyTxt;
	private HTTP mHttp = new HTTP(true);
	/**
	 * Read flag from the intent; it decides whether a cached detail is used instead of loading.
	 */
	private boolean isRead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_simple_webview);
		setTitle("公文详情");
		setSupportBack(true);

		mContentEmptyLayout = findViewById(R.id.content_empty);
		mContentEmptyTxt = (TextView) mContentEmptyLayout.findViewById(R.id.tv);
		mContentEmptyTxt.setText("努力加载中...");
		mContentEmptyLayout.setVisibility(View.VISIBLE);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links load inside this WebView, so onBackPressed can walk back through them.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				isError = false;
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Subresource failures are ignored, so a single broken asset does not cover the
				// page.
				if (!request.isForMainFrame())
					return;
				isError = true;
				mContentEmptyLayout.setVisibility(View.VISIBLE);
				mContentEmptyTxt.setText("网页加载失败,点击重新尝试");
				mContentEmptyLayout.setOnClickListener(mClick);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!isError) {
					mContentEmptyLayout.setVisibility(View.GONE);
					// The result is set only after a clean load, so leaving after a failure
					// returns without RESULT_OK.
					setResult(RESULT_OK);
				}
			}
		});
		// Defaults to 0 when the extra is absent.
		documentId = getIntent().getIntExtra("documentId", 0);
		isRead = getIntent().getBooleanExtra(KEY_IS_READ, false);
		request();
	}

	private View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Resets the message before retrying; the placeholder stays visible until a page
			// finishes.
			mContentEmptyTxt.setText("努力加载中...");
			request();
		}
	};

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	private void request() {
		SimpleRequest request = new SimpleRequest(URL.getDocumentDetail(documentId), mCallback, true);
		// 已阅读则使用缓存
		request.setIfHasCacheNotLoad(isRead);
		mHttp.execute(request);
	}

	private ObjectCallback<DocumentDetail> mCallback = new ObjectCallback<DocumentDetail>(DocumentDetail.class) {
		@Override
		public void onSuccess(Headers headers, DocumentDetail result, boolean isCache, Object... extra) {
			// With no base or history URL, the content string is rendered directly as UTF-8 HTML.
			mWebView.loadDataWithBaseURL(null, result.content, "text/html", "UTF-8", null);
		}

		@Override
		public void onFailure(Exception e) {
			// A request failure shows the same retry prompt as a WebView error but leaves isError
			// untouched.
			mContentEmptyLayout.setVisibility(View.VISIBLE);
			mContentEmptyTxt.setText("网页加载失败,点击重新尝试");
			mContentEmptyLayout.setOnClickListener(mClick);

		}
	};

}
