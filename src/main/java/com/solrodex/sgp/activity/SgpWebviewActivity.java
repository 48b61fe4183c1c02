/*
 * Shows the page whose address arrives in the URL extra, with JavaScript on, and relays ad results
 * into that page by calling global functions in it.
 */
package com.solrodex.sgp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrodex.sgp.R;

/**
 * ゲームページ. URL extra のページを WebView で表示する.
 */
public class SgpWebviewActivity extends SgpBaseActivity {
	static final String TAG = SgpWebviewActivity.class.getSimpleName();

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sgp_webview_layout);
		// 広告の結果 (Tapjoy) をこの画面で受ける
		setActivity(this);
		mWebView = findViewById(R.id.sgpWebview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each page start passes its URL and the WebView's user agent to sendCrashlytics.
				sendCrashlytics(url, view.getSettings().getUserAgentString());
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("URL"));
	}

	/** Tapjoyの結果をページのスクリプトへ */
	public void execTapjoyCb(String name) {
		// name is placed between single quotes, e.g. done becomes sgpTapjoyCallback('done'); the
		// script's return value is ignored.
		mWebView.evaluateJavascript("sgpTapjoyCallback('" + name + "')", null);
	}

	/** FB Audience広告の結果をページのスクリプトへ */
	public void sendWebAudienceCB(String id, boolean result) {
		// result prints as true or false, e.g. sgpAudienceCallback('7',true).
		mWebView.evaluateJavascript("sgpAudienceCallback('" + id + "'," + result + ")", null);
	}
}
