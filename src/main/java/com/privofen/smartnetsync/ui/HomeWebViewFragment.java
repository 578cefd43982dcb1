/*
 * Hosts a WebView that shows the app's home page, using a bundled local page when offline and a
 * web URL when online, and asks the user for a URL when none is configured. initialize must run
 * before onCreateView, because the WebViewClientImpl built there takes the stored URL, fallback,
 * agent and referer. Page events from that client come back through webViewCallbacks, which
 * toggles the WebView's visibility and forwards loading and request events to contentCallback.
 * Reloading, and going back to a non-local page, happen only while FileUtils reports a network
 * connection.
 */
package com.privofen.smartnetsync.ui;

import com.privofen.smartnetsync.core.R;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.privofen.smartnetsync.core.SessionInfo;
import com.privofen.smartnetsync.core.WebViewClientImpl;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.util.FileUtils;

/**
 * <br>
 * 
 * 홈 페이지를 보여주는 웹뷰 프래그먼트
 *
 */
public class HomeWebViewFragment extends BaseFragment {
	
	private final String logTag = HomeWebViewFragment.class.toString();

	protected WebView webView = null;
	
	protected WebViewClientImpl webClient = null;
	
	protected WebChromeClient chromeClient = null;
	
	protected ContentDatabase pageListener = null;
	
	/**
	 * Applied to the reload button in onCreateView, together with reloadTextColorRes, which is
	 * resolved there with getColorStateList.
	 */
	protected int reloadBackgroundRes = -1;
	
	protected int reloadTextColorRes = -1;
	
	/**
	 * Read only in onCreateView, so setting it later has no effect on an existing WebView; when
	 * true the page uses a wide viewport and is zoomed out to fit.
	 */
	protected boolean useWideViewport = false;
	
	protected String initialUrl = "";
	
	protected String fallbackUrl = "";
	
	protected String userAgent = "";
	
	protected String referer = "";
	
	protected boolean backEnabled = true;
	
	/** 웹뷰에서 발생하는 Event 처리 관련한 인터페이스 */
	protected WebViewClientImpl.WebViewEventListener webViewCallbacks = new WebViewClientImpl.WebViewEventListener() {

		@Override
		public void onLoadingStarted() {
			// Each forwarding method checks contentCallback first, so events that arrive while no
			// callback is set are dropped.
			if (contentCallback != null) {
				contentCallback.onLoadingStarted();
			}
		}

		@Override
		public void onLoadingFinished(int result) {
			if (contentCallback != null) {
				contentCallback.onLoadingFinished(result);
			}
		}
		
		@Override
		public void onUpdateActionBar() {
			setupActionBar();
		}

		@Override
		public void onHideWebView() {
			// Visibility calls are ignored until onCreateView has assigned webView.
			if (webView != null) {
				webView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onShowWebView() {
			if (webView != null) {
				webView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onDownloadRequested() {
			if (contentCallback != null) {
				contentCallback.onDownloadRequested();
			}
		}

		@Override
		public void onPlayRequested() {
			if (contentCallback != null) {
				contentCallback.onPlayRequested();
			}
		}

		@Override
		public void onLoginRequested() {
			if (contentCallback != null) {
				contentCallback.onLoginRequested();
			}
		}

		@Override
		public void onLogoutRequested() {
			if (contentCallback != null) {
				contentCallback.onLogoutRequested();
			}
		}

		@Override
		public void onCloseRequested() {
			if (contentCallback != null) {
				contentCallback.onCloseRequested();
			}
		}
	};

	/**
	 * Overrides nothing, so the client gets WebViewDefaultListener's own behaviour for this
	 * channel.
	 */
	private WebViewClientImpl.WebViewDefaultListener emptyCallbacks = new WebViewClientImpl.WebViewDefaultListener() {
	};

	
	/** Reload 버튼 실행에 대한 Click Listener */
	View.OnClickListener reloadClickListener  = new View.OnClickListener() {
		
		public void onClick (View view) {
			reloadPage();
		}
	};	


	/**
	 * <br>
	 * 
	 * 웹뷰의 이전페이지가 존재하면, 이동한다<br>
	 * 
	 * - 이전페이지가 로컬파일이면 바로 이동한다<br>
	 * - 그 외의 경우, 네트워크가 연결되어 있을 때만 이동한다<br> 
	 */
	public void goBackIfPossible() {
	
		// Works on a copy of the history: with the current entry at index 2, the entry checked is
		// index 1, and at index 0 there is nothing to go back to.
		WebBackForwardList historyList = webView.copyBackForwardList();
		
		// 이전페이지가 있는지 여부
		if(historyList.getCurrentIndex() > 0) {
			
			// 이전페이지가 로컬페이지인지 여부 
			String url = historyList.getItemAtIndex(historyList.getCurrentIndex() - 1).getUrl();
			if(url.contains("file:///android_asset")) {
				if(webView.canGoBack()) {
					webView.goBack();
					return;
				}
			}

			// Any other previous page, or an asset page when canGoBack is false, is reached only
			// while a network is available; offline the call does nothing.
			if(FileUtils.isNetworkAvailable(getActivity())) {
				if(webView.canGoBack()) {
					webView.goBack();
				}
			}
		}
	}
	
	/**
	 * <br>
	 * 
	 * HomeWebViewFragment 초기화 함수
	 * 
	 * @param savedInstanceState  이전 상태 번들
	 */
	public void initialize (Bundle savedInstanceState, String url, String urlBykey, String agent, String refer) {
		
		// Calls the base onCreate directly with the given bundle; the four strings are only read
		// in onCreateView, so calling this after the view exists does not change the running
		// client.
		super.onCreate(savedInstanceState);
		
		initialUrl = url;
		fallbackUrl = urlBykey;
		userAgent = agent;
		referer = refer;
	}

	/**
	 * <br>
	 * 
	 * 네트워크가 연결되어 있으면 현재 페이지를 다시 읽는다
	 */
	public void reloadPage() {
		
		// Offline the press does nothing and the WebView keeps its current visibility.
		if (FileUtils.isNetworkAvailable(getActivity())) {
			webView.reload();
			webViewCallbacks.onShowWebView();
		}
	}
	
	/**
	 * <br>
	 * 
	 * 네트워크 상태에 따라 로컬 또는 웹 홈페이지를 연다
	 */
	public void loadHomePage() {

		// 네트워크 상태에 따른 로컬/웹 페이지 결정
		if(!FileUtils.isNetworkAvailable(getActivity())) {
			// 로컬파일
			String localUrl = SessionInfo.getInstance().getLocalHomeUrl();
			// With no local home URL the WebView is hidden instead of loading anything; reloadPage
			// makes it visible again once a network is available.
			if(localUrl.equals("")) {
				webViewCallbacks.onHideWebView();
				return;
			}
			
			webView.loadUrl(localUrl);
		}
		else {
			// 웹페이지
			final String webUrl = SessionInfo.getInstance().getHomeUrl();
			if(webUrl.equals("")) {
				
				View inputView = getActivity().getLayoutInflater().inflate(R.layout.layout_input_homeurl, null);
				final EditText homeUrlInput = (EditText) inputView.findViewById(R.id.edit_homeurl);

	            // Open Dialog for URL-input
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
				dialogBuilder.setTitle(getActivity().getString(R.string.dialog_title_input_homeurl));
				dialogBuilder.setView(inputView, 0, 40, 0, 0);
				dialogBuilder.setPositiveButton(getActivity().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
					public void onClick (DialogInterface dialog, int id) {
						if (homeUrlInput != null) {
							String inputUrl = homeUrlInput.getText().toString().trim();
							// The trimmed input is saved under PREF_KEY_HOMEURL and then loaded as
							// typed; Cancel leaves both the preference and the WebView untouched.
							FileUtils.setPreference(getActivity(), getString(R.string.PREF_KEY_HOMEURL), inputUrl);
							
							webView.loadUrl(inputUrl);
							webViewCallbacks.onShowWebView();
						}
					}
				});
				dialogBuilder.setNegativeButton(getActivity().getString(R.string.dialog_button_cancel), null);

				AlertDialog alert = dialogBuilder.create();
	            if (homeUrlInput != null) {
	            	String homeurl = FileUtils.getPreference(getActivity(), getString(R.string.PREF_KEY_HOMEURL), "");
	            	if (homeurl.equals("")) {
	            		homeUrlInput.setText("http://");
	            	}
	            	else {
	            		homeUrlInput.setText(homeurl);
	            	}
				}
				alert.show();
			}
			else {
				webView.loadUrl(webUrl);
				webViewCallbacks.onShowWebView();
			}
		}
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.layout_webview_fragment, container, false);
		rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.color_webview_main));
		
		webView = (WebView) rootView.findViewById(R.id.web_view);
		// The client is created from the fields set by initialize, and its own chrome client is
		// installed alongside it.
		webClient = new WebViewClientImpl(getActivity(), webView, webViewCallbacks, emptyCallbacks, initialUrl, fallbackUrl, userAgent, referer);
		chromeClient = webClient.getChromeClient();
		webView.setWebViewClient(webClient);
		webView.setWebChromeClient(chromeClient);
		
		webView.requestFocus(View.FOCUS_DOWN);
		
		// 웹뷰설정
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 자바스크립트 사용 유무

		// 기본 문자 인코딩
		webSettings.setDefaultTextEncodingName("UTF-8");
		
		// Fixing text zoom at 100 keeps page text from following the system font size; it is
		// applied only above SDK level 14.
		if (Build.VERSION.SDK_INT > 14) {
			webSettings.setTextZoom(100); // WebView 글자크기 (Sdk레벨 14이상)
		}
		
		//웹뷰 페이지에 대한 가로*세로 적용 옵션
		if(useWideViewport) {
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
		}
		
		// Home Page
		loadHomePage();
		
		Button reloadButton = (Button) rootView.findViewById(R.id.btn_reload);
		reloadButton.setBackgroundResource(reloadBackgroundRes);
		// getColorStateList needs reloadTextColorRes to name a color or color-state-list resource,
		// otherwise Resources throws.
		reloadButton.setTextColor(getResources().getColorStateList(reloadTextColorRes));
		reloadButton.setOnClickListener(reloadClickListener);
		return rootView;
	}

	@Override
	public void onDestroy () {
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged (boolean hidden) {
		
		super.onHiddenChanged(hidden);
	}
}
