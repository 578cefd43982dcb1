package com.privofen.smartnetsync.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Web client of the home web view. A tapped link with one of the app's schemes, or an intent: URL
 * carrying one, is handed to the link processing through SessionInfo (pending link URI = link,
 * pending link scheme = scheme), the same hand-off SplashActivity makes for a link opened from a
 * browser.
 */
public class WebViewClientImpl extends IntentUrlWebClient {

	/** 웹뷰에서 발생하는 Event 를 전달받는 인터페이스 */
	public interface WebViewEventListener {
		void onLoadingStarted();
		void onLoadingFinished(int result);
		void onUpdateActionBar();
		void onHideWebView();
		void onShowWebView();
		void onDownloadRequested();
		void onPlayRequested();
		void onLoginRequested();
		void onLogoutRequested();
		void onCloseRequested();
	}

	public interface WebViewDefaultListener {
	}

	//////////////////////////////////////////////////
	// WebViewClientImpl members.

	protected WebViewEventListener eventListener = null;
	protected WebViewDefaultListener defaultListener = null;
	protected WebView webView = null;

	/** download, downloads, play, refund 스킴 */
	protected String[] schemes = null;

	public WebViewClientImpl(Activity activity, WebView webView, WebViewEventListener eventListener, WebViewDefaultListener defaultListener,
			String schemeDownload, String schemeDownloads, String schemePlay, String schemeRefund) {
		this.context = activity;
		this.webView = webView;
		this.eventListener = eventListener;
		this.defaultListener = defaultListener;
		this.schemes = new String[]{ schemeDownload, schemeDownloads, schemePlay, schemeRefund };
	}

	public WebChromeClient getChromeClient() {
		return new WebChromeClient();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String scheme = Uri.parse(url).getScheme();
		String link = url;

		// intent: URL 이면 데이터 URI 를 꺼낸다.
		if ("intent".equals(scheme)) {
			link = parseIntentUrl(url);
			scheme = parseIntentScheme(url);
		}

		for (int i = 0; i < schemes.length; i++) {
			if (schemes[i].equals(scheme)) {
				SyncLogger.logEvent(context, "RESULT", "WebViewClientImpl:shouldOverrideUrlLoading", "scheme : " + scheme);
				SessionInfo.getInstance().setPendingLinkUri(link);
				SessionInfo.getInstance().setPendingLinkScheme(scheme);
				if (i == 2)
					eventListener.onPlayRequested();
				else
					eventListener.onDownloadRequested();
				return true;
			}
		}

		if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme))
			return false;

		// 그 외의 스킴은 다른 앱에 맡긴다.
		try {
			if (url.startsWith("intent:")) {
				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				intent.setComponent(null);
				intent.setSelector(null);
				context.startActivity(intent);
			} else
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
		}
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		currentUrl = url;
		eventListener.onLoadingStarted();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		eventListener.onLoadingFinished(0);
		eventListener.onUpdateActionBar();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		eventListener.onHideWebView();
		eventListener.onLoadingFinished(errorCode);
	}
}
