/*
 * Runs the app's main tabbed screen and turns a pending deep link into a download, a
 * progressive-play hand-off or a refund. initMainScreen sets the layout, asks for runtime
 * permissions and builds the tabs. Once the permissions are granted, the Ncg2 SDK is initialized
 * and DbConvertTask runs; its message 1 on mainWorkHandler calls refreshFragments and then
 * doMainWork. doMainWork takes the link out of SessionInfo, certifies it, parses it into
 * syncManager, updates the enterprise record and registers the device, then picks an action by
 * matching uriScheme against the four scheme strings given to initMainScreen. Tab changes go
 * through TabChangeHandler to replaceFragment, which keeps one web-view fragment alive in its own
 * frame and swaps the other tab content into realtabcontent.
 */
package com.privofen.smartnetsync.ui;

import com.privofen.smartnetsync.core.R;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2FatalException;
import com.privofen.ncg2.Ncg2SdkFactory;
import com.privofen.smartnetsync.core.ServerMessages;
import com.privofen.smartnetsync.core.AppSettings;
import com.privofen.smartnetsync.core.CrashReporter;
import com.privofen.smartnetsync.core.DbConvertTask;
import com.privofen.smartnetsync.core.DownloadMetadata;
import com.privofen.smartnetsync.core.DownloadSchemeParser;
import com.privofen.smartnetsync.core.DownloadTask;
import com.privofen.smartnetsync.core.NcgSdkInitializer;
import com.privofen.smartnetsync.core.PdSchemeParser;
import com.privofen.smartnetsync.core.ProgressManager;
import com.privofen.smartnetsync.core.RefundMetadata;
import com.privofen.smartnetsync.core.RefundMetadata.RefundCategory;
import com.privofen.smartnetsync.core.RefundSchemeParser;
import com.privofen.smartnetsync.core.SchemeMetadata;
import com.privofen.smartnetsync.core.ServerRequestManager;
import com.privofen.smartnetsync.core.SessionInfo;
import com.privofen.smartnetsync.core.SyncException;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.database.StoragePath;
import com.privofen.smartnetsync.util.FileUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class MainActivityBase extends BaseActivity implements BaseFragment.ContentListener
{
	/**
	 * Holds the class's toString() text, which is prefixed to every SyncLogger source string so
	 * each entry names this class and the method that wrote it.
	 */
	private final String logTag = MainActivityBase.class.toString();
	/**
	 * A final field with a constant initializer is a compile-time constant, which is what lets it
	 * serve as a case label in onCreateDialog; showDialog passes it with the push bundle.
	 */
	private final int dialogId = 1;
	/**
	 * Sent with the phone-state and storage permission request and matched in
	 * onRequestPermissionsResult, where it drives SDK start-up. onActivityResult also switches on
	 * this value.
	 */
	private final int permissionRequestCode = 1000;
	/**
	 * Used only for the GET_ACCOUNTS request; its result does nothing but clear the first-run
	 * preference for that dialog.
	 */
	private final int accountsRequestCode = 1001;

	/**
	 * Holds the whole pending link string read from SessionInfo in doMainWork; fetchMetaData
	 * parses it and checkCertificate passes it on unchanged.
	 */
	protected String userId = "";
	/**
	 * Scheme of the link now being handled. It chooses the parser, the user-id rules in
	 * resolveUserIdStatus, whether updateEnterprise talks to the session, and the final action in
	 * doMainWork.
	 */
	protected String uriScheme = "";
	protected int currentIndex = -1;
	
	/**
	 * Verdict of resolveUserIdStatus. ERROR stops processing, SKIP bypasses device registration
	 * (only for schemeDownload links carrying the pass marker), and NOSKIP registers the device
	 * and lets the download and refund branches go ahead.
	 */
	public enum UserIdStatus
	{
		USERID_ERROR,
		USERID_SKIP,
		USERID_NOSKIP
	};
	
	/**
	 * Read directly by selectTab, getCurrentTabTag, setupTabListener, TabChangeHandler and the
	 * fragment callbacks, so it has to be set before any of them runs.
	 */
	protected TabHost tabHost = null;
	protected Menu menu = null;
	/**
	 * Filled by initMainScreen. schemeOne and schemeTwo both select DownloadSchemeParser and the
	 * download path; schemeDownload selects the progressive path; schemeRefund selects the refund
	 * path.
	 */
	protected String schemeOne = "";
	protected String schemeTwo = "";
	protected String schemeDownload = "";
	protected String schemeRefund = "";
	/**
	 * Passed to createTabs by initMainScreen; the base class never changes it from -1.
	 */
	protected int initialTab = -1;
	protected ProgressFragment loginResult = null;
	
	/**
	 * The realtabwebview and realtabcontent frames. replaceFragment makes exactly one of them
	 * visible, so the web-view fragment stays attached while another tab is shown.
	 */
	private FrameLayout webviewContainer = null;
	private FrameLayout contentContainer = null;
	
	/**
	 * Bound when setupTabListener runs. If the web tab is current at that moment, its indicator
	 * gets a click listener so tapping it while already selected reloads the page; TabHost raises
	 * no tab change for the tab already current.
	 */
	protected class TabChangeHandler implements TabHost.OnTabChangeListener
	{
		public TabChangeHandler()
		{
			if (tabHost.getCurrentTabTag().equals("TAB_WEBVIEW") == true)
			{
				tabHost.getCurrentTabView().setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Setting this listener replaces the indicator's own click handling. The
						// else branch therefore has to switch to the web tab itself when another
						// tab is showing.
						String previousTabTag = tabHost.getCurrentTabTag();
						// 디버그용 로그
						SyncLogger.logEvent(MainActivityBase.this, "RESULT", logTag + ":onClick", "previousTabTag : " + previousTabTag);
						if (previousTabTag.equals("TAB_WEBVIEW") == true)
							notifyWebViewReload();
						else
							tabHost.setCurrentTabByTag("TAB_WEBVIEW");
					}
				});	
			}
		}
		
		/**
		 * The TabHost calls this only when the selected tag actually changes; selectTab covers the
		 * same-tag case by calling replaceFragment directly.
		 */
		@Override
		public void onTabChanged(final String tabTag)
		{
			// 이 시점에서 tabHost의 tag는 이미 tabIndicator의 tag로 변경되어 있다.
			replaceFragment(tabTag);	
		}
	}

	/**
	 * Every TabHost tab needs a content view. This one supplies a zero-size placeholder because
	 * the real content lives in fragments placed in the two frames.
	 */
	protected class EmptyTabContentFactory implements TabHost.TabContentFactory
	{
		private final Context context;
		
		public EmptyTabContentFactory(Context context)
		{
			this.context = context;
		}
		
		@Override
		public View createTabContent(String s)
		{
			View view = new View(context);
			view.setMinimumWidth(0);
			view.setMinimumHeight(0);

			return view;
		}
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that builds the activity. The first link processing after start-up waits for DbConvertTask
	 * to post message 1.
	 */
	Handler mainWorkHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:				// DbConvertTask에서 호출한 핸들러임!!
				{
					MainActivityBase.this.refreshFragments();
					MainActivityBase.this.doMainWork();
					break;
				}
				default:
					break;
			}
		}
	};
	
	// DownloadTask의 결과 메시지 처리
	Handler downloadHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:		// 전체 다운로드 완료
				{
					String toastMsg = MainActivityBase.this.getString(R.string.download_all_complete);
					Toast.makeText(MainActivityBase.this, toastMsg, Toast.LENGTH_SHORT).show();
					SyncLogger.logEvent(MainActivityBase.this, "RESULT", logTag + ":handleMessage", toastMsg);
					// selectTab is used so that if the folder tab is already current its fragment
					// is rebuilt anyway and the newly downloaded items appear.
					selectTab("TAB_MYFOLDER");
					break;
				}
				case 1:		// 다운로드 완료
				{
					// A single finished item only refreshes the lists in place; the tab switch
					// happens on code 0, when everything has finished.
					MainActivityBase.this.refreshFragments();
					String logDescription = MainActivityBase.this.getString(R.string.download_complete);
					SyncLogger.logEvent(MainActivityBase.this, "RESULT", logTag + ":handleMessage", logDescription);
					break;
				}			
				case 2:		// 다운로드 취소
				{
					String toastMsg = MainActivityBase.this.getString(R.string.download_cancel);
					Toast.makeText(MainActivityBase.this, toastMsg, Toast.LENGTH_LONG).show();
					SyncLogger.logEvent(MainActivityBase.this, "RESULT", logTag + ":handleMessage", toastMsg);
					break;
				}	
				case 3:		// 다운로드 실패
				{
					String toastMsg = MainActivityBase.this.getString(R.string.download_fail) + msg.obj;
					Toast.makeText(MainActivityBase.this, toastMsg, Toast.LENGTH_LONG).show();
					SyncLogger.logEvent(MainActivityBase.this, "RESULT", logTag + ":handleMessage", toastMsg);
					break;
				}
				case 4:		// 일반 오류
				{
					String toastMsg = String.valueOf(msg.obj);
					Toast.makeText(MainActivityBase.this, toastMsg, Toast.LENGTH_LONG).show();
					SyncLogger.logEvent(MainActivityBase.this, "RESULT", logTag + ":handleMessage", toastMsg);
					break;
				}
				case 5:		// DB 저장 실패
				{
					String toastMsg = MainActivityBase.this.getString(R.string.download_db_insert_fail) + msg.obj;
					Toast.makeText(MainActivityBase.this, toastMsg, Toast.LENGTH_LONG).show();
					SyncLogger.logEvent(MainActivityBase.this, "RESULT", logTag + ":handleMessage", toastMsg);
					break;
				}	
				case 6:		// 이미 다운로드된 파일
				{
					String toastMsg = MainActivityBase.this.getString(R.string.download_already_downloaded_file);
					Toast.makeText(MainActivityBase.this, toastMsg, Toast.LENGTH_LONG).show();
					SyncLogger.logEvent(MainActivityBase.this, "RESULT", logTag + ":handleMessage", toastMsg);
					break;					
				}
				case 7:		// 이미 다운로드된 파일(경로 포함)
				{
					String toastMsg = MainActivityBase.this.getString(R.string.download_already_downloaded_file) + msg.obj;
					Toast.makeText(MainActivityBase.this, toastMsg, Toast.LENGTH_LONG).show();
					SyncLogger.logEvent(MainActivityBase.this, "RESULT", logTag + ":handleMessage", toastMsg);
					break;
				}
				default:
					break;
			}
		}
	};
		
	/**
	 * The subclass builds the tabs here, starting from initialTab. Returning false makes
	 * initMainScreen show a toast and skip restoring the saved tab.
	 */
	protected abstract boolean createTabs(int initialTab);

	/**
	 * Returns the fragment for a tab tag, or null to leave the screen unchanged. replaceFragment
	 * reads key_tag_fragment from the result's arguments, so a non-null fragment needs those
	 * arguments.
	 */
	protected abstract Fragment createFragment(String tag);

	/**
	 * Each of these fragment callbacks jumps to a fixed tab by tag. setCurrentTabByTag reaches
	 * replaceFragment only when the tag differs from the current one.
	 */
	@Override
	public void onDownloadStarted()
	{
		tabHost.setCurrentTabByTag("TAB_MYFOLDER");
	}

	@Override
	public void onDownloadFinished()
	{
		tabHost.setCurrentTabByTag("TAB_PLAYEDLIST");
	}

	@Override
	public void onPlayerReady()
	{
		tabHost.setCurrentTabByTag("TAB_FAVORITE");
	}

	@Override
	public void onDataLoaded()
	{
		tabHost.setCurrentTabByTag("TAB_SETTING");
	}

	/**
	 * Re-initializes the Ncg2 SDK after the storage directory changes; a fatal init error closes
	 * the activity.
	 */
	@Override
	public void onDirectoryChanged()
	{
		try
		{
			NcgSdkInitializer.initNcgSdk(this);
		}
		catch (Ncg2FatalException ex)
		{
			finish();
		}
	}
	
	/**
	 * doMainWork consumes the pending link in SessionInfo, so a repeat call without a new link
	 * only logs that there is no link. Exceptions are logged here so that callers in fragments are
	 * not unwound.
	 */
	@Override
	public void onRefreshRequested()
	{
		try
		{
			doMainWork();
		}
		catch(Exception ex)
		{
			SyncLogger.logException(this, "EXCEPTION", ex);
		}
	}
	
	/**
	 * Switches to the folder tab, pops the top back-stack entry and then pushes fragment type 5 at
	 * the given position. The FragmentManager queues the pop and the new transaction and runs them
	 * in that order.
	 */
	@Override
	public void onItemRemoved(final int position)
	{
		selectTab("TAB_MYFOLDER");
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack();
		showFragment(5, position);
	}

	@Override
	public void onListReset()
	{
	}

	// 웹뷰에서 스킴 링크를 받으면 onRefreshRequested 와 같이 링크를 처리한다.
	@Override
	public void onDownloadRequested()
	{
		onRefreshRequested();
	}

	@Override
	public void onPlayRequested()
	{
		onRefreshRequested();
	}

	/**
	 * Shows the same close dialog as the Back key.
	 */
	@Override
	public void onCloseRequested()
	{
		onBackKeyPressed();
	}

	@Override
	public void onLoadingStarted() {}

	@Override
	public void onLoadingFinished(int result) {}

	@Override
	public void onLoginRequested() {}

	@Override
	public void onLogoutRequested() {}

	/**
	 * Walks every fragment the support FragmentManager holds and asks each BaseFragment to reload
	 * its list. getFragments can contain null slots, hence the null check.
	 */
	@Override
	public void refreshFragments()
	{
		try
		{
			FragmentManager fm = getSupportFragmentManager();
			List<Fragment> fragments = fm.getFragments();
			for(Fragment fragment : fragments)
			{
				if (fragment != null && fragment instanceof BaseFragment)
				{
					BaseFragment baseFragment = (BaseFragment)fragment;
					baseFragment.refreshList();
				}
			}
		}
		catch(Exception ex)
		{
			SyncLogger.logException(this, "EXCEPTION", ex);
		}
	}

	/**
	 * The first argument names the fragment type that showFragment builds; it is not a tab tag
	 * string.
	 */
	@Override
	public void onPlayRequested(final int previousTabTag, final int position)
	{
		try
		{
			showFragment(previousTabTag, position);
		}
		catch(Exception ex)
		{
			SyncLogger.logException(this, "EXCEPTION", ex);
		}
	}

	/**
	 * Shows a toast when startPcDownload reports false; the toast is the only feedback on failure.
	 */
	@Override
	public void onPcDownloadRequested(final EnterpriseItem enterprise, final String packageName, final String saveBasePath)
	{
		if (startPcDownload(enterprise, packageName, saveBasePath) == false)
		{
			String toastMsg = getString(R.string.business_logic_pc_download_fail);
			Toast.makeText(MainActivityBase.this, toastMsg, Toast.LENGTH_SHORT).show();
			SyncLogger.logEvent(MainActivityBase.this, "RESULT", logTag + ":onDoPcDownload", toastMsg);
		}
	}

	/**
	 * Does nothing in this class. handlePlayInfo calls it once the network check passes, so
	 * progressive play happens only where a subclass overrides it.
	 */
	public void onDownloadInfo(final DownloadMetadata param, boolean cellularAllowed)
	{
		
	}

	/**
	 * For the web tab, an existing web fragment found by tag_webview_fragment is reused; otherwise
	 * the new one is added to realtabwebview. Any fragment in realtabcontent is removed and the
	 * frames are flipped. For any other tab, realtabcontent is replaced and the web fragment is
	 * only hidden, so its page stays loaded.
	 */
	private void replaceFragment(String tag)
	{
		SyncLogger.logEvent(this, "RESULT", logTag + ":replaceFragment", "tabTag : " + tag);

		try
		{
			Fragment newContent = createFragment(tag);
			if (newContent == null)
				return;

			// The reuse lookup uses the tag_webview_fragment resource, while a newly added
			// fragment is tagged with the value from its own arguments. Reuse therefore works only
			// when createFragment for the web tab stores that same value under key_tag_fragment.
			String fragmentTag = getString(R.string.tag_webview_fragment);

			FragmentManager fm = getSupportFragmentManager();
			Fragment webviewFragment = fm.findFragmentByTag(fragmentTag);
			Fragment contentFragment = null;

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// If the fragment carries no arguments, the getString call throws; the outer catch
			// logs it and no transaction is committed.
			Bundle arguments = newContent.getArguments();
			fragmentTag = arguments.getString(getString(R.string.key_tag_fragment));

			if (tag.equals("TAB_WEBVIEW"))
			{
				if (webviewFragment == null)
					transaction.add(R.id.realtabwebview, newContent, fragmentTag);
				else
					newContent = webviewFragment;

				if (newContent != null)
				{
					// Showing a hidden fragment does not run its lifecycle resume, so onResume is
					// called by hand to let the reused web fragment react to being shown again.
					newContent.onResume();
					transaction.show(newContent);
				}
				contentFragment = findFragment(R.id.realtabcontent);
				if (contentFragment != null)
					transaction.remove(contentFragment);

				if (webviewContainer != null)
					webviewContainer.setVisibility(View.VISIBLE);
				if (contentContainer != null)
					contentContainer.setVisibility(View.GONE);
			}
			else
			{
				transaction.replace(R.id.realtabcontent, newContent, fragmentTag);
				if (webviewFragment != null)
					transaction.hide(webviewFragment);

				if (webviewContainer != null)
					webviewContainer.setVisibility(View.GONE);
				if (contentContainer != null)
					contentContainer.setVisibility(View.VISIBLE);
			}

			// commitAllowingStateLoss lets a tab switch that follows onSaveInstanceState (for
			// example one triggered by a download callback) go through instead of throwing.
			transaction.commitAllowingStateLoss();
		}
		catch(Exception ex)
		{
			SyncLogger.logException(this, "EXCEPTION", ex);
		}
	}

	/**
	 * TabHost ignores a request for the tab already selected, so for the same tag the fragment is
	 * rebuilt directly; any other tag goes through the tab change listener.
	 */
	protected void selectTab(final String tag)
	{
		if (getCurrentTabTag().equals(tag) == true)
			replaceFragment(tag);
		else
			tabHost.setCurrentTabByTag(tag);
	}

	/**
	 * Returns the fragment now in the given container, or null when it is empty or the lookup
	 * throws.
	 */
	public Fragment findFragment(int id)
	{
		Fragment fragment = null;
		try
		{
			FragmentManager fm = getSupportFragmentManager();
			fragment = fm.findFragmentById(id);
		}
		catch (Exception ex)
		{
			SyncLogger.logException(this, "EXCEPTION", ex);
			fragment = null;
		}

		return fragment;
	}

	/**
	 * Unlike replaceFragment, this adds a back-stack entry, which is what onKeyDown and the home
	 * button later pop on the folder tab.
	 */
	private void showFragment(final int fragmentType, final int position)
	{
		try
		{
			// createFragment must return a fragment with key_tag_fragment in its arguments.
			// The same tag names the back stack entry, and the pop animations play when Back
			// returns to the tab content.
			BaseFragment fragment = createFragment(fragmentType);
			// Called before the transaction is committed, so the fragment already has its position
			// when it is attached.
			fragment.onSelectionChanged(position);

			Bundle arguments = fragment.getArguments();
			String fragmentTag = arguments.getString(getString(R.string.key_tag_fragment));
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
			transaction.replace(R.id.realtabcontent, fragment, fragmentTag);
			transaction.addToBackStack(fragmentTag);

			transaction.commitAllowingStateLoss();
		}
		catch(Exception ex)
		{
			SyncLogger.logException(this, "EXCEPTION", ex);
		}
	}

	/**
	 * Returns true whenever the storage setting row could be read, even when the network rules
	 * start no download. Example: on mobile data with lteUse 0 only the no-Wi-Fi toast appears and
	 * true is returned, so doMainWork adds no second failure toast. It returns false for a null
	 * param, a missing setting row or an exception.
	 */
	private boolean startDownloadInfo(DownloadMetadata param)
	{
		SyncLogger.logEvent(this, "APPROACH", logTag + ":resultDownloadInfo", "");
		boolean returnValue = false;

		if (param != null)
		{
			try
			{
				ContentDatabase contentDatabase = new ContentDatabase(this, "SmartNetsyncDB");
				StoragePath storage = contentDatabase.getSetting();
				if (storage == null)
				{
					String alertError = getString(R.string.database_error_get_setting_database_fail);
					Toast.makeText(this, alertError, Toast.LENGTH_LONG).show();
					SyncLogger.logEvent(this, "RESULT", logTag + ":resultDownloadInfo", alertError);
				}
				else
				{
					// An lteUse value of 1 is what lets the network type 0 branch start a
					// download.
					boolean isCellularAllowed = (storage.getLteUse() == 1) ? true : false;
					int iNetworkType = FileUtils.getNetworkType(this);
					// Wi-Fi starts at once. Mobile starts only with that setting, after a warning
					// toast. Any other type only warns.
					if (iNetworkType == ConnectivityManager.TYPE_WIFI)
					{
						// DownloadTask reports progress and outcome back through downloadHandler
						// using the codes handled above.
						new DownloadTask(MainActivityBase.this, downloadHandler, param, isCellularAllowed).execute();
					}
					else if (iNetworkType == ConnectivityManager.TYPE_MOBILE)
					{
						if (isCellularAllowed == true)
						{
							String msg1 = getString(R.string.download_3g_alert2);
							Toast.makeText(this, msg1, Toast.LENGTH_LONG).show();
							SyncLogger.logEvent(this, "RESULT", logTag + ":resultDownloadInfo", msg1);
							new DownloadTask(MainActivityBase.this, downloadHandler, param, isCellularAllowed).execute();
						}
						else
						{
							String msg2 = getString(R.string.download_no_wifi_connection);
							Toast.makeText(this, msg2, Toast.LENGTH_LONG).show();
							SyncLogger.logEvent(this, "RESULT", logTag + ":resultDownloadInfo", msg2);
						}
					}
					else
					{
						String msg3 = getString(R.string.download_no_connection);
						Toast.makeText(this, msg3, Toast.LENGTH_LONG).show();
						SyncLogger.logEvent(this, "RESULT", logTag + ":resultDownloadInfo", msg3);
					}

					returnValue = true;
				}
			}
			catch (Exception ex)
			{
				SyncLogger.logException(this, "EXCEPTION", ex);
			}
		}

		return returnValue;
	}

	/**
	 * 현재 uriScheme 에 맞는 파서로 userId 데이터를 파싱하여 메타 정보를 만든다.
	 */
	private SchemeMetadata fetchMetaData(final String userId, final String uriScheme) throws SyncException
	{
		SchemeMetadata retValue = null;

		SyncLogger.logEvent(this, "RESULT", logTag + ":getSchemeMetaDataFromUriData", "uriScheme : " + uriScheme);
		if (userId.equals("") == false && uriScheme.equals("") == false)
		{
			try
			{
				if (this.uriScheme.equals(schemeOne) == true || this.uriScheme.equals(schemeTwo) == true)
				{
					retValue = new DownloadSchemeParser().parseMeta(this, userId);
				}
				else if (this.uriScheme.equals(this.schemeDownload) == true)
				{
					retValue = new PdSchemeParser().parseMeta(this, userId);
				}
				else if (this.uriScheme.equals(this.schemeRefund) == true)
				{
					retValue = new RefundSchemeParser().parseMeta(this, userId);
				}
			}
			catch (SyncException ex)
			{
				SyncLogger.logException(this, "EXCEPTION", ex);
				throw ex;
			}
		}

		return retValue;
	}

	/**
	 * @return 등록되지 않은 사업자이거나 등록된 사용자 ID 와 같으면 true
	 */
	protected boolean isSameUser(EnterpriseItem enterprise, String userId)
	{
		boolean retValue = true;

		if (enterprise.isRegistered != 1)
		{
			retValue = true;
		}
		else
		{
			if (enterprise.userId.equals(userId) == false)
				retValue = false;
		}
		return retValue;
	}

	/**
	 * 단말 등록을 하는 메서드
	 */
	protected boolean registerDevice(SchemeMetadata param, boolean isFirstRun)
	{
		SyncLogger.logEvent(this, "APPROACH", logTag + ":registerDevice", "");
		boolean returnValue = false;

		if (param != null)
		{
			try
			{
				ContentDatabase database = new ContentDatabase(this, "SmartNetsyncDB");
				// If no enterprise row matches the code, the field access below throws and the
				// final catch toasts the error and returns false.
				EnterpriseItem enterprise = database.getEnterpriseByCode(SchemeMetadata.getCurrentEnterpriseCode());
				ServerRequestManager serverRequestManager = new ServerRequestManager(this, enterprise.aes256Key,
						enterprise.aes256Iv, enterprise.enterpriseCode);

				ServerMessages.RegisterDeviceRequest registerDeviceRequest = new ServerMessages.RegisterDeviceRequest();
				ServerMessages.RegisterDeviceResponse registerDeviceResponse = new ServerMessages.RegisterDeviceResponse();

				// 사용자 ID 설정
				registerDeviceRequest.userId = param.getUserId();
				registerDeviceRequest.siteId = enterprise.enterpriseCode;
				registerDeviceRequest.deviceId = FileUtils.getDeviceId(this);
				registerDeviceRequest.deviceModel = FileUtils.getDeviceModel();
				registerDeviceRequest.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				if (FileUtils.isSupportedDevice(this) == true)
					registerDeviceRequest.invalidTelephonyId = "Y";
				else
					registerDeviceRequest.invalidTelephonyId = "N";

				registerDeviceResponse = serverRequestManager.sendRegisterDeviceRequest(registerDeviceRequest);
				// A server success for a different registered user still returns false and leaves
				// the stored enterprise record unchanged.
				if (registerDeviceResponse.success == true)
				{
					// 기기 등록에 성공한 경우 사용자 ID 를 비교한다.
					if (isSameUser(enterprise, param.getUserId()) == true)
					{
						SimpleDateFormat sdf = FileUtils.createDateFormat();

						// 현재 사용자 아이디와 FLAG 를 모두 업데이트한다.
						enterprise.userId = param.getUserId();
						enterprise.isRegistered = 1;
						String date = sdf.format(new Date());
						enterprise.registerDate = date;

						database.updateEnterprise(enterprise);

						// A non-empty server message replaces the default success toast, but the
						// log always records the default success text.
						if (registerDeviceResponse.message.equals("") == true)
						{
							String succMsg = getString(R.string.business_logic_register_device_success);
							Toast.makeText(this, succMsg, Toast.LENGTH_SHORT).show();
							SyncLogger.logEvent(this, "RESULT", logTag + ":registerDevice", succMsg);
						}
						else
						{
							Toast.makeText(this, registerDeviceResponse.message, Toast.LENGTH_SHORT).show();
							String succMsg = getString(R.string.business_logic_register_device_success);
							SyncLogger.logEvent(this, "RESULT", logTag + ":registerDevice", succMsg);
						}
						returnValue = true;
					}
					else
					{
						Exception ex = new Exception(String.format("MainActivity.registerDevice() : class name : %s user id : %s " + "new user id : %s ", this.getClass().toString(),
								enterprise.userId, param.getUserId()));
						CrashReporter.getInstance().logException(ex);

						// Only for the enterprise whose code equals enterprise_code_land3 does the
						// toast list the current and the new user id; every other enterprise gets
						// the generic text.
						if (enterprise.enterpriseCode.equals(getString(R.string.enterprise_code_land3)))
						{
							String errMsg = getString(R.string.business_logic_register_device_fail_due_to_different_userid) + "\n" +
									getString(R.string.business_logic_register_device_fail_current_user_id) + " : " + enterprise.userId + "\n" +
									getString(R.string.business_logic_register_device_fail_new_user_id) + " : " + registerDeviceRequest.userId;
							Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
						}
						else
						{
							String errMsg = getString(R.string.business_logic_register_device_fail_due_to_different_userid);
							Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
						}
						SyncLogger.logEvent(this, "RESULT", logTag + ":registerDevice", getString(R.string.business_logic_register_device_fail_due_to_different_userid));
					}
				}
				else
				{
					Exception ex = new Exception(String.format("MainActivity.registerDevice() : class name : %s \nuserID : %s \n"
									+ "new userID : %s \nmessage : %s \n"
									+ "messageTwo : %s\n"
									+ "deviceID : %s\n"
									+ "deviceModel : %s", this.getClass().toString(),
							enterprise.userId, param.getUserId(), registerDeviceResponse.message,
							registerDeviceResponse.messageTwo, FileUtils.getDeviceId(this), FileUtils.getDeviceModel()));
					CrashReporter.getInstance().logException(ex);

					// Only this messageTwo value triggers a second attempt, made once with the
					// alternate device id; any other failure just reports the server message or
					// the default failure text.
					if (registerDeviceResponse.messageTwo.equals("NOT_SUPPORT_DEVICE_MODEL") == true)
					{
						// 지원하지 않는 모델이면 다른 기기 ID 로 다시 등록한다.
						registerDeviceRequest.deviceId = FileUtils.getAlternateDeviceId(this);
						registerDeviceResponse = serverRequestManager.sendRegisterDeviceRequest(registerDeviceRequest);
						if (registerDeviceResponse.success == true)
						{
							// A Ncg2FatalException here is caught by the final catch, so the
							// enterprise record is not updated and false is returned.
							NcgSdkInitializer.initNcgSdk(this);

							SimpleDateFormat sdf = FileUtils.createDateFormat();
							// 현재 사용자 아이디와 FLAG 를 모두 업데이트한다.
							enterprise.userId = param.getUserId();
							enterprise.isRegistered = 1;
							String date = sdf.format(new Date());
							enterprise.registerDate = date;

							database.updateEnterprise(enterprise);

							if (registerDeviceResponse.message.equals("") == true)
							{
								String succMsg = getString(R.string.business_logic_register_device_success);
								Toast.makeText(this, succMsg, Toast.LENGTH_SHORT).show();
								SyncLogger.logEvent(this, "RESULT", logTag + ":registerDevice", succMsg);
							}
							else
							{
								Toast.makeText(this, registerDeviceResponse.message, Toast.LENGTH_SHORT).show();
								String succMsg = getString(R.string.business_logic_register_device_success);
								SyncLogger.logEvent(this, "RESULT", logTag + ":registerDevice", succMsg);
							}

							returnValue = true;
						}
						else
						{
							if (registerDeviceResponse.message.equals("") == false)
							{
								Toast.makeText(this, registerDeviceResponse.message, Toast.LENGTH_LONG).show();
								SyncLogger.logEvent(this, "RESULT", logTag + ":registerDevice", getString(R.string.business_logic_register_device_fail) + "\n" + registerDeviceResponse.message);
							}
							else
							{
								Toast.makeText(this, getString(R.string.business_logic_register_device_fail), Toast.LENGTH_LONG).show();
								SyncLogger.logEvent(this, "RESULT", logTag + ":registerDevice", getString(R.string.business_logic_register_device_fail) + "\n" + registerDeviceResponse.message);
							}
						}
					}
					else
					{
						if (registerDeviceResponse.message.equals("") == false)
						{
							Toast.makeText(this, registerDeviceResponse.message, Toast.LENGTH_LONG).show();
							SyncLogger.logEvent(this, "RESULT", logTag + ":registerDevice", getString(R.string.business_logic_register_device_fail) + "\n" + registerDeviceResponse.message);
						}
						else
						{
							Toast.makeText(this, getString(R.string.business_logic_register_device_fail), Toast.LENGTH_LONG).show();
							SyncLogger.logEvent(this, "RESULT", logTag + ":registerDevice", getString(R.string.business_logic_register_device_fail) + "\n" + registerDeviceResponse.message);
						}
					}
				}
			}
			catch (SyncException ex)
			{
				Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
				SyncLogger.logException(this, "EXCEPTION", ex);
				CrashReporter.getInstance().logException(ex);
			}
			catch (UnsupportedEncodingException ex)
			{
				Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
				SyncLogger.logException(this, "EXCEPTION", ex);
				CrashReporter.getInstance().logException(ex);
			}
			catch (PackageManager.NameNotFoundException ex)
			{
				Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
				SyncLogger.logException(this, "EXCEPTION", ex);
				CrashReporter.getInstance().logException(ex);
			}
			catch (Exception ex)
			{
				Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
				SyncLogger.logException(this, "EXCEPTION", ex);
				CrashReporter.getInstance().logException(ex);
			}
		}

		return returnValue;
	}

	/**
	 * The messages follow refundType: "0" picks the refund texts and "1" the suspend texts, while
	 * any other type leaves both empty. Returns true whenever the request completes without an
	 * exception, whatever refundFlag was. refundTitleCount is sent as the deleted-category count
	 * in decimal text.
	 */
	public boolean refund(RefundMetadata param, final String refundFlag, final int refundTitleCount)
	{
		SyncLogger.logEvent(this, "APPROACH", logTag + ":refund", "");
		boolean returnValue = false;
		String msgRefundSuccess = "";
		String msgRefundFail = "";

		if (param != null)
		{
			if (param.getRefundType().equals("0") == true)
			{
				msgRefundSuccess = getString(R.string.business_logic_refund_success);
				msgRefundFail = getString(R.string.business_logic_refund_fail);
			}
			else if (param.getRefundType().equals("1") == true)
			{
				msgRefundSuccess = getString(R.string.business_logic_refund_suspend_success);
				msgRefundFail = getString(R.string.business_logic_refund_suspend_fail);
			}

			try
			{
				ContentDatabase database = new ContentDatabase(this, "SmartNetsyncDB");
				EnterpriseItem enterprise = database.getEnterpriseByCode(SchemeMetadata.getCurrentEnterpriseCode());
				ServerRequestManager serverRequestManager = new ServerRequestManager(this, enterprise.aes256Key,
						enterprise.aes256Iv, enterprise.enterpriseCode);
				ServerMessages.RefundRequest refundRequest = new ServerMessages.RefundRequest();
				ServerMessages.RefundResponse refundResponse = new ServerMessages.RefundResponse();

				refundRequest.userId = param.getUserId();
				refundRequest.siteId = enterprise.enterpriseCode;
				refundRequest.deviceId = FileUtils.getDeviceId(this);
				refundRequest.deviceModel = FileUtils.getDeviceModel();
				refundRequest.refundStatus = refundFlag;
				refundRequest.refundType = param.getRefundType();
				refundRequest.refundInfo = param.getRefundInfo();
				refundRequest.deletedCategoriesCount = String.valueOf(refundTitleCount);

				refundResponse = serverRequestManager.sendRefundRequest(refundRequest);
				// An empty server message means the local outcome is reported: the success text
				// for flag "Y", otherwise the failure text. A non-empty message is shown as is.
				if (refundResponse.message.equals("") == true)
				{
					if (refundFlag.equals("Y") == true)
					{
						Toast.makeText(this, msgRefundSuccess, Toast.LENGTH_SHORT).show();
						SyncLogger.logEvent(this, "RESULT", logTag + ":refund", msgRefundSuccess);
					}
					else
					{
						Toast.makeText(this, msgRefundFail, Toast.LENGTH_SHORT).show();
						SyncLogger.logEvent(this, "RESULT", logTag + ":refund", msgRefundFail);
					}
				}
				else
				{
					Toast.makeText(this, refundResponse.message, Toast.LENGTH_SHORT).show();
					SyncLogger.logEvent(this, "RESULT", logTag + ":refund", refundResponse.message);
				}
				returnValue = true;
			}
			catch (SyncException ex)
			{
				SyncLogger.logException(this, "EXCEPTION", ex);
			}
			catch (UnsupportedEncodingException ex)
			{
				SyncLogger.logException(this, "EXCEPTION", ex);
			}
			catch (Exception ex)
			{
				SyncLogger.logException(this, "EXCEPTION", ex);
			}
		}

		return returnValue;
	}

	/**
	 * 사용자 아이디를 확인하고 필요하면 단말 등록을 수행한다.
	 */
	protected boolean checkUserIdAndRegister(boolean isFirstRun)
	{
		boolean retValue = true;
		UserIdStatus userIdStatus = resolveUserIdStatus(syncManager);
		if (userIdStatus == UserIdStatus.USERID_ERROR)
		{
			SyncLogger.logEvent(this, "RESULT", logTag + ":resultCheckUserId", getString(R.string.business_logic_fail_to_check_user_id));
			retValue = false;
		}
		else if (userIdStatus == UserIdStatus.USERID_SKIP)
		{
			SyncLogger.logEvent(this, "RESULT", logTag + ":resultCheckUserId", getString(R.string.business_logic_success_to_check_user_id));
		}
		else
		{
			SyncLogger.logEvent(this, "RESULT", logTag + ":resultCheckUserId", getString(R.string.business_logic_success_to_check_user_id));
			retValue = registerDevice(syncManager, true);
		}
		return retValue;
	}

	/**
	 * Calls BaseActivity's onCreate itself, so it stands in for super.onCreate in a subclass's
	 * onCreate. The scheme strings are stored before the permission flow can start DbConvertTask,
	 * whose completion leads into doMainWork.
	 */
	protected void initMainScreen(Bundle savedInstanceState, String schemeOne, String schemeTwo, String schemeDownload, String schemeRefund)
	{
		super.onCreate(savedInstanceState);
		
		// 초기 레이아웃 설정!!
		setContentView(R.layout.layout_mainscreen_activity);	
		
		this.schemeOne = schemeOne;
		this.schemeTwo = schemeTwo;
		this.schemeDownload = schemeDownload;
		this.schemeRefund = schemeRefund;

		uiType = BaseActivity.AppUiType.APPUITYPE_MAIN;

		// 푸시 알림으로 실행된 경우 알림을 지우고 내용을 보여준다.
		Intent intent = getIntent();
		// The notification is cancelled with the package name as tag and id 1, which must match
		// how it was posted. The bundle's "title" and "desc" entries become the dialog built in
		// onCreateDialog.
		Bundle pushBundle = intent.getBundleExtra("push");
		if (pushBundle != null)
		{
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(getPackageName(), 1);
			showDialog(dialogId, pushBundle);
		}

		// The preferences are stored as the strings "true" and "false", defaulting to "true" on
		// first launch; Boolean.valueOf reads any other text as false.
		boolean isFirstGetAccounts = Boolean.valueOf(FileUtils.getPreference(this, getString(R.string.PREF_KEY_IS_FIRST_GETACCOUNTS_RUN), "true"));
		boolean isFirstExplanation = Boolean.valueOf(FileUtils.getPreference(this, getString(R.string.PREF_KEY_IS_FIRST_EXPLANATION_RUN), "true"));
		final AppSettings appConfig = AppSettings.getInstance();
		// The GET_ACCOUNTS prompt is shown only when AppSettings reports resume as enabled.
		if (appConfig.isResumeEnabled())
			checkGetAccountsPermission(isFirstGetAccounts);	// 안드로이드 6.0 (API 23) RUNTIME 권한 처리

		checkPermissions(isFirstExplanation);				// 안드로이드 6.0 (API 23) RUNTIME 권한 처리
        
		// The frames are looked up before createTabs so any tab switch it causes can flip them;
		// replaceFragment skips the flip while they are still null.
		webviewContainer = (FrameLayout)findViewById(R.id.realtabwebview);
		contentContainer = (FrameLayout)findViewById(R.id.realtabcontent);

		// Keeps StrictMode from flagging network use on this thread; doMainWork runs here through
		// mainWorkHandler and waits for its server responses synchronously.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
		StrictMode.setThreadPolicy(policy);

		if (createTabs(initialTab) == false)
		{
			String logMsg = getString(R.string.function_logic_create_tab_fail);
			Toast.makeText(this, logMsg, Toast.LENGTH_SHORT).show();
			SyncLogger.logEvent(this, "RESULT", logTag + ":onCreate", logMsg);
		}
		else
		{
			if (savedInstanceState != null)
			{
				try
				{
					// getInt falls back to 0 when the key is absent, so a saved state without this
					// key selects the first tab.
					int selectedTabIndex = savedInstanceState.getInt(getString(R.string.key_selected_tab));
					tabHost.setCurrentTab(selectedTabIndex);
				}
				catch(Exception ex)
				{
					SyncLogger.logException(this, "EXCEPTION", ex);
				}
			}
		}
	}

	/**
	 * Lets each MainScreenFragment step back in its own history; the home button uses it while the
	 * web tab is showing.
	 */
	public void notifyBackPressed()
	{
		try
		{
			FragmentManager fm = getSupportFragmentManager();
			List<Fragment> fragments = fm.getFragments();
			for (Fragment fragment : fragments)
			{
				if (fragment != null && fragment instanceof MainScreenFragment)
					((MainScreenFragment)fragment).goBackIfPossible();
			}
		}
		catch(Exception ex)
		{
			SyncLogger.logException(this, "EXCEPTION", ex);
		}
	}

	/**
	 * Asked for by a tap on the web tab's indicator while that tab is already selected.
	 */
	public void notifyWebViewReload()
	{
		try
		{
			FragmentManager fm = getSupportFragmentManager();
			List<Fragment> fragments = fm.getFragments();
			for (Fragment fragment : fragments)
			{
				if (fragment != null && fragment instanceof MainScreenFragment)
					((MainScreenFragment)fragment).reloadPage();
			}
		}
		catch(Exception ex)
		{
			SyncLogger.logException(this, "EXCEPTION", ex);
		}
	}
	
	/**
	 * Must run after the tabs exist and one is current, because TabChangeHandler reads the current
	 * tab tag and indicator view when it is built. On API 12 and later, TabHost is removed from
	 * the tree observer's touch-mode listeners once attached, so touch-mode changes no longer move
	 * focus through its handler.
	 */
	@SuppressLint("NewApi")
	protected void setupTabListener()
	{
		TabChangeHandler tabChangeHandler = new TabChangeHandler();
		tabHost.setOnTabChangedListener(tabChangeHandler);
		if (12 <= Build.VERSION.SDK_INT)
		{
			tabHost.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
			{
				@Override
				public void onViewAttachedToWindow(View view)
				{
					tabHost.getViewTreeObserver().removeOnTouchModeChangeListener(tabHost);
				}

				@Override
				public void onViewDetachedFromWindow(View view) {}
			});			
		}
	}

	protected String getCurrentTabTag()
	{
		return tabHost.getCurrentTabTag();
	}	

	/**
	 * Runs the link steps in a fixed order: read the link, certify, parse into syncManager, update
	 * the enterprise, register, then act by scheme. Each failure logs and returns early, most of
	 * them with a toast, so later steps only see state the earlier ones prepared.
	 */
	protected void doMainWork()
	{
		Log.d("APP_MAIN_TAG", "doMainwork++");
		// SessionInfo values are one-shot: the pending link and scheme are read and then cleared. A
		// repeated call without new data stops at the no-uri-data branch.
		userId = SessionInfo.getInstance().getPendingLinkUri();
		SyncLogger.setLogTag(userId);
		SessionInfo.getInstance().setPendingLinkUri("");

		if (userId != null && userId.equals("") == false) {
			// The scheme is carried in SessionInfo's pending link scheme slot.
			uriScheme = SessionInfo.getInstance().getPendingLinkScheme();
			SessionInfo.getInstance().setPendingLinkScheme("");
		}
		else
		{
			SyncLogger.logEvent(this, "RESULT", logTag + ":doMainWork", getString(R.string.business_logic_no_uri_data));
			return;
		}

		if (uriScheme == null || uriScheme.equals("") == true) {
			Toast.makeText(this, getString(R.string.business_logic_no_uri_scheme), Toast.LENGTH_SHORT).show();
			SyncLogger.logEvent(this, "RESULT", logTag + ":doMainWork", getString(R.string.business_logic_no_uri_scheme));
			return;
		}

		// 인증/인가처리
		if (checkCertificate() == false) {
			String logEvent = getString(R.string.business_logic_certificate_enterprise_fail);
			Toast.makeText(this, logEvent, Toast.LENGTH_SHORT).show();
			SyncLogger.logEvent(this, "RESULT", logTag + ":doMainWork", logEvent);
			return;
		}
		else {
			String logEvent = getString(R.string.business_logic_certificate_enterprise_success);
			SyncLogger.logEvent(this, "RESULT", logTag + ":doMainWork", logEvent);
		}

		// URL 파싱을 통해 얻은 정보에 따라 다운로드 정보를 생성한다.
		try {
			syncManager = fetchMetaData(userId, uriScheme);
			if (syncManager == null) {
				SyncLogger.logEvent(this, "RESULT", logTag + ":doMainWork", getString(R.string.business_logic_parsing_meta_fail));
				return;
			}
			else {
				SyncLogger.logEvent(this, "RESULT", logTag + ":doMainWork", getString(R.string.business_logic_parsing_meta_success));
			}
		}
		catch (SyncException ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			SyncLogger.logException(this, "EXCEPTION", ex);
			return;
		}
		catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			SyncLogger.logException(this, "EXCEPTION", ex);
			return;
		}

		// 사이트 갱신 정보를 업데이트 한다.
		if (updateEnterprise() == false) {
			String logEvent = getString(R.string.business_logic_update_enterprise_fail);
			Toast.makeText(this, logEvent, Toast.LENGTH_SHORT).show();
			SyncLogger.logEvent(this, "RESULT", logTag + ":doMainWork", logEvent);
			return;
		}
		else {
			String logEvent = getString(R.string.business_logic_update_enterprise_success);
			SyncLogger.logEvent(this, "RESULT", logTag + ":doMainWork", logEvent);
		}

		// Hook for subclasses, called only on API 14 and later; it does nothing here.
		if (Build.VERSION.SDK_INT >= 14) {
			onEnterpriseUpdated();
		}

		// 다운로드 및 환불 관련 처리
		if (checkUserIdAndRegister(true) == false) {
			String logEvent = getString(R.string.business_logic_register_device_fail);
			SyncLogger.logEvent(this, "RESULT", logTag + ":doMainWork", logEvent);	
			return;
		}
		
		// resolveUserIdStatus runs again on the same metadata, so it reaches the same verdict
		// checkUserIdAndRegister did and may show its toast a second time.
		if ((uriScheme.equals(this.schemeOne) == true) || (uriScheme.equals(this.schemeTwo) == true))
		{
			if (resolveUserIdStatus(syncManager) == UserIdStatus.USERID_NOSKIP)
			{
				if (startDownloadInfo((DownloadMetadata)syncManager) == false) {
					Toast.makeText(this, getString(R.string.business_logic_download_fail), Toast.LENGTH_SHORT).show();
					SyncLogger.logEvent(this, "RESULT", logTag + ":onCreate", getString(R.string.business_logic_download_fail));
				}
			}
			else {
				Toast.makeText(this, getString(R.string.business_logic_webpage_expired_relogin), Toast.LENGTH_SHORT).show();
				SyncLogger.logEvent(this, "RESULT", logTag + ":onCreate", getString(R.string.business_logic_webpage_expired_relogin));
			}
		}
		else if (uriScheme.equals(this.schemeDownload) == true)
		{
			if (handlePlayInfo((DownloadMetadata)syncManager) == false)	{
				Toast.makeText(this, getString(R.string.business_logic_progressive_download_fail), Toast.LENGTH_SHORT).show();
				SyncLogger.logEvent(this, "RESULT", logTag + ":onCreate", getString(R.string.business_logic_progressive_download_fail));
			}
		}
		else if (uriScheme.equals(this.schemeRefund) == true)
		{
			UserIdStatus userIdStatus = resolveUserIdStatus(syncManager);
			if (userIdStatus == UserIdStatus.USERID_NOSKIP)
			{
				RefundMetadata refundMetadata = (RefundMetadata)syncManager;
				// Deletion runs before canRefund, so canRefund sees the state after the cleanup.
				// For type "0" any category still present makes the flag "N"; for type "1" any NCG
				// file still holding a license does.
				final int deletedCount = deleteRefundedContents(refundMetadata);
				final String refundFlag = (canRefund(refundMetadata) == true) ? "Y" : "N";
				final boolean ret = refund(refundMetadata, refundFlag, deletedCount);
				if (ret == false) {
					SyncLogger.logEvent(this, "RESULT", logTag + ":onCreate", getString(R.string.custom_uri_refund_fail));
				}
			}
			else
			{
				String logMsg = getString(R.string.business_logic_webpage_expired_relogin);
				Toast.makeText(this, logMsg, Toast.LENGTH_SHORT).show();
				SyncLogger.logEvent(this, "RESULT", logTag + ":onCreate", logMsg);
			}
		}
		else
		{
			String logError = getString(R.string.business_logic_incorrent_scheme);
			Toast.makeText(this, logError, Toast.LENGTH_SHORT).show();
			SyncLogger.logEvent(this, "RESULT", logTag + ":onCreate", logError);
		}
	}

	/**
	 * For schemeDownload, an id containing "||PassDeviceRegister||" gives SKIP; other schemes
	 * never give SKIP. Example: "abc||PassDeviceRegister||" under schemeDownload gives SKIP, while
	 * "abc" under schemeRefund gives NOSKIP. An empty id or any exception, such as a null id,
	 * gives ERROR with a relogin toast.
	 */
	protected UserIdStatus resolveUserIdStatus(SchemeMetadata param)
	{
		UserIdStatus retValue = UserIdStatus.USERID_ERROR;

		if (param == null) {
			retValue = UserIdStatus.USERID_ERROR;
		}
		else
		{
			try
			{
				if (uriScheme.equals(schemeDownload) == true)
				{
					if (param.getUserId().equals("") == true) // userId
					{
						String logError = getString(R.string.business_logic_webpage_expired_relogin);
						Toast.makeText(this, logError, Toast.LENGTH_SHORT).show();
						SyncLogger.logEvent(this, "RESULT", logTag + ":resultCheckUserId", getString(R.string.business_logic_no_user_id));
						retValue = UserIdStatus.USERID_ERROR;
					}
					else if (param.getUserId().contains("||PassDeviceRegister||") == true)
					{
						SyncLogger.logEvent(this, "RESULT", logTag + ":resultCheckUserId", getString(R.string.business_logic_skip_device_register));
						retValue = UserIdStatus.USERID_SKIP;
					}
					else
					{
						SyncLogger.logEvent(this, "RESULT", logTag + ":resultCheckUserId", getString(R.string.business_logic_no_skip_device_register));
						retValue = UserIdStatus.USERID_NOSKIP;
					}
				}
				else
				{
					if (param.getUserId().equals("") == true) // userId
					{
						String logError = getString(R.string.business_logic_webpage_expired_relogin);
						Toast.makeText(this, logError, Toast.LENGTH_SHORT).show();
						SyncLogger.logEvent(this, "RESULT", logTag + ":resultCheckUserId", getString(R.string.business_logic_no_user_id));
						retValue = UserIdStatus.USERID_ERROR;
					}
					else
					{
						SyncLogger.logEvent(this, "RESULT", logTag + ":resultCheckUserId", getString(R.string.business_logic_no_skip_device_register));
						retValue = UserIdStatus.USERID_NOSKIP;
					}
				}
			}
			catch(Exception ex)
			{
				String logError = getString(R.string.business_logic_webpage_expired_relogin);
				Toast.makeText(this, logError, Toast.LENGTH_SHORT).show();
				SyncLogger.logException(this, "EXCEPTION", ex);
				retValue = UserIdStatus.USERID_ERROR;
			}

		}

		return retValue;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		SyncLogger.logEvent(this, "APPROACH", logTag + ":onActivityResult", "");
		try
		{
			// super.onActivityResult is called both after the switch and from the catch, so the
			// base class sees every result even when handling throws.
			switch (requestCode)
			{
				case permissionRequestCode:
					// RESULT_FIRST_USER starts the restore. When AppSettings has notifications
					// enabled, temporary licenses are cleared before onAfterRestore. Every other
					// result only refreshes the lists.
					if (resultCode == RESULT_CANCELED) {
						refreshFragments();
					}
					else if (resultCode == RESULT_FIRST_USER) {
						// 복원을 시작한다.
						final AppSettings appConfig = AppSettings.getInstance();
						if(appConfig.isNotifyEnabled()) {
							Ncg2SdkFactory.getNcgAgentInstance().removeAllTemporaryLicense();
						}
						onAfterRestore();
					}
					else
					{
						refreshFragments();
					}
					break;
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		catch(Exception ex)
		{
			SyncLogger.logException(this, "EXCEPTION", ex);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void onEnterpriseUpdated()
	{
	}

	protected void onBackKeyPressed()
	{
		showCloseDialog();
	}

	/**
	 * Passes the raw link string to the session's enterprise certificate check.
	 */
	protected boolean checkCertificate()
	{
		return session.certificateEnterprise(userId);
	}
	
	/**
	 * The refund scheme skips the session update and counts as success; every other scheme hands
	 * the parsed syncManager to the session.
	 */
	protected boolean updateEnterprise()
	{
		boolean retValue = true;
		if (uriScheme.equals(this.schemeRefund) == false)
			retValue = session.updateEnterprise(syncManager);
		return retValue;
	}

	/**
	 * 환불 또는 환불 재판매의 처리를 위해 컨텐츠의 라이선스와 파일을 정리한다.
	 *
	 * @return 처리한 타이틀(CategoryItem)의 갯수
	 */
	private int deleteRefundedContents(RefundMetadata param)
	{
		SyncLogger.logEvent(this, "APPROACH", logTag + ":resultRefundInfo", "");

		int titleCount = 0;
		if (param == null) {
			titleCount = 0;
		}
		else
		{
			ArrayList<RefundCategory> categories = param.getCategories();

			try
			{
				if (param.getRefundType().equals("0") == true)
				{
					for (RefundCategory category : categories)
					{
						ContentDatabase database = new ContentDatabase(this, "SmartNetsyncDB");
						EnterpriseItem enterprise = database.getEnterpriseByCode(SchemeMetadata.getCurrentEnterpriseCode());
						if (enterprise == null)
							return titleCount;

						// enterprise id와 categoryName을 이용하여 카테고리를 알아낸다.
						CategoryItem oldCategory = database.getCategoryByName(enterprise.enterpriseId, category.getCategoryName());
						if (oldCategory == null)
							continue;

						ArrayList<ContentItem> contents = database.getContentsByCategory(oldCategory.categoryId);
						if (contents == null)
							continue;

						Ncg2Agent agent = Ncg2SdkFactory.getNcgAgentInstance();
						for (ContentItem content : contents)
						{
							if (FileUtils.isNcgFile(content.contentFilePath) == true)
							{
								if (agent.isNcgContent(content.contentFilePath) == true)
								{
									// A license removal error for one file is logged and the file
									// is still deleted, so one bad license does not stop the loop.
									try
									{
										// 라이선스 삭제
										agent.removeLicenseByPath(content.contentFilePath);
									}
									catch(Ncg2Exception ex)
									{
										SyncLogger.logException(this, "EXCEPTION", ex);
									}
								}
							}

							if (FileUtils.deleteFile(content.contentFilePath) == true)
								SyncLogger.logEvent(this, "RESULT", logTag + ":resultRefundInfo", getString(R.string.log_result_success_to_delete_file, content.contentFilePath));
							else
								SyncLogger.logEvent(this, "RESULT", logTag + ":resultRefundInfo", getString(R.string.log_result_fail_to_delete_file, content.contentFilePath));

							// The .smi file with the same base path is removed as well; whether
							// that deletion succeeds is not checked.
							String smi = FileUtils.getPathWithoutExtension(content.contentFilePath) + ".smi";
							FileUtils.deleteFile(smi);
						}

						database.deleteContentsByCategory(oldCategory.categoryId);
						database.deleteCategory(oldCategory.categoryId);

						titleCount++;
					}
				}
				else if (param.getRefundType().equals("1") == true)
				{
					for (RefundCategory category : categories)
					{
						ContentDatabase database = new ContentDatabase(this, "SmartNetsyncDB");
						EnterpriseItem enterprise = database.getEnterpriseByCode(SchemeMetadata.getCurrentEnterpriseCode());
						if (enterprise == null)
							return titleCount;

						// enterprise id와 categoryName을 이용하여 카테고리를 알아낸다.
						CategoryItem oldCategory = database.getCategoryByName(enterprise.enterpriseId, category.getCategoryName());
						if (oldCategory == null)
							continue;

						ArrayList<ContentItem> contents = database.getContentsByCategory(oldCategory.categoryId);
						if (contents == null)
							continue;

						Ncg2Agent agent = Ncg2SdkFactory.getNcgAgentInstance();
						for (ContentItem content : contents)
						{
							if (FileUtils.isNcgFile(content.contentFilePath) == true)
							{
								if (agent.isNcgContent(content.contentFilePath) == true)
								{
									// 라이선스만 삭제
									agent.removeLicenseByPath(content.contentFilePath);
								}
							}
						}
						titleCount++;
					}
				}
			}
			catch(SyncException ex)
			{
				SyncLogger.logException(this, "EXCEPTION", ex);
			}
			catch(Ncg2Exception ex)
			{
				SyncLogger.logException(this, "EXCEPTION", ex);
			}
			catch(Exception ex)
			{
				SyncLogger.logException(this, "EXCEPTION", ex);
			}
		}

		return titleCount;
	}

	/**
	 * A null or empty category list gives false, and so does a missing enterprise. Type "0" is
	 * refundable only if none of the named categories still exists. Type "1" is refundable only if
	 * every NCG file in the remaining categories reports NotExistLicense. Any other type passes
	 * both checks and yields true for a non-empty list.
	 */
	private boolean canRefund(RefundMetadata param)
	{
		SyncLogger.logEvent(this, "APPROACH", logTag + ":checkRefund", "");

		boolean retValue = false;

		if (param == null)
		{
			retValue = false;
		}
		else
		{
			ArrayList<RefundCategory> categories = param.getCategories();
			if (categories == null)
			{
				retValue = false;
			}
			else if (categories.size() == 0)
			{
				retValue = false;
			}
			else
			{
				try
				{
					if (param.getRefundType().equals("0") == true)
					{
						for (RefundCategory category : categories)
						{
							ContentDatabase database = new ContentDatabase(this, "SmartNetsyncDB");
							EnterpriseItem enterprise = database.getEnterpriseByCode(SchemeMetadata.getCurrentEnterpriseCode());
							if (enterprise == null)
								return false;

							// enterprise id와 categoryName을 이용하여 카테고리를 알아낸다.
							CategoryItem oldCategory = database.getCategoryByName(enterprise.enterpriseId, category.getCategoryName());

							// 카테고리가 남아 있으면 환불할 수 없다.
							if (oldCategory != null)
								return false;
						}
					}
					else if (param.getRefundType().equals("1") == true)
					{
						for (RefundCategory category : categories)
						{
							ContentDatabase database = new ContentDatabase(this, "SmartNetsyncDB");
							EnterpriseItem enterprise = database.getEnterpriseByCode(SchemeMetadata.getCurrentEnterpriseCode());
							if (enterprise == null)
								return false;

							// enterprise id와 categoryName을 이용하여 카테고리를 알아낸다.
							CategoryItem oldCategory = database.getCategoryByName(enterprise.enterpriseId, category.getCategoryName());
							if (oldCategory == null)
								continue;

							ArrayList<ContentItem> contents = database.getContentsByCategory(oldCategory.categoryId);
							if (contents == null)
								continue;

							Ncg2Agent agent = Ncg2SdkFactory.getNcgAgentInstance();
							for (ContentItem content : contents)
							{
								if (FileUtils.isNcgFile(content.contentFilePath) == true)
								{
									if (agent.isNcgContent(content.contentFilePath) == true)
									{
										// 라이선스가 남아 있으면 환불할 수 없다.
										if (agent.checkLicenseValid(content.contentFilePath) != Ncg2Agent.LicenseValidation.NotExistLicense)
											return false;
									}
								}
							}
						}
					}
					retValue = true;
				}
				catch(SyncException ex)
				{
					retValue = false;
					SyncLogger.logException(this, "EXCEPTION", ex);
				}
				catch(Exception ex)
				{
					retValue = false;
					SyncLogger.logException(this, "EXCEPTION", ex);
				}
			}
		}

		return retValue;
	}

	/**
	 * Applies the same network and setting rules as startDownloadInfo but hands the metadata to
	 * onDownloadInfo instead of starting DownloadTask. It returns true whenever the setting row
	 * was read; the no-connection branch shows a toast but writes no log entry.
	 */
	private boolean handlePlayInfo(DownloadMetadata param)
	{
		SyncLogger.logEvent(this, "APPROACH", logTag + ":resultPlayInfo", "");
		boolean returnValue = false;

		if (param != null)
		{
			try
			{
				ContentDatabase contentDatabase = new ContentDatabase(this, "SmartNetsyncDB");
				StoragePath storage = contentDatabase.getSetting();
				if (storage == null)
				{
					String logMsg = this.getString(R.string.database_error_get_setting_database_fail);
					Toast.makeText(this, logMsg, Toast.LENGTH_LONG).show();
					SyncLogger.logEvent(this, "RESULT", logTag + ":resultDownloadInfo", getString(R.string.database_error_get_setting_database_fail));
				}
				else
				{
					final boolean isCellularAllowed = (storage.getLteUse() == 1) ? true : false;
					final int networkType = FileUtils.getNetworkType(this);
					if (networkType == ConnectivityManager.TYPE_WIFI)
					{
						onDownloadInfo(param, isCellularAllowed);
					}
					else if (networkType == ConnectivityManager.TYPE_MOBILE)
					{
						if (isCellularAllowed == true)
						{
							String logMsg = this.getString(R.string.download_3g_alert2);
							Toast.makeText(this, logMsg, Toast.LENGTH_LONG).show();
							SyncLogger.logEvent(this, "RESULT", logTag + ":resultDownloadInfo", getString(R.string.download_3g_alert2));
							onDownloadInfo(param, isCellularAllowed);
						}
						else
						{
							String logMsg = this.getString(R.string.download_no_wifi_connection);
							Toast.makeText(this, logMsg, Toast.LENGTH_LONG).show();
							SyncLogger.logEvent(this, "RESULT", logTag + ":resultDownloadInfo", getString(R.string.download_no_wifi_connection));
						}
					}
					else
					{
						String logMsg = this.getString(R.string.download_no_connection);
						Toast.makeText(this, logMsg, Toast.LENGTH_LONG).show();
					}

					returnValue = true;
				}
			}
			catch (Exception ex)
			{
				SyncLogger.logException(this, "EXCEPTION", ex);
			}
		}

		return returnValue;
	}	

    /**
     * Back on the folder tab with back-stack entries goes to the default handling, which pops the
     * entry; otherwise Back opens the close dialog. Menu is consumed with no action, and any other
     * key returns false without passing through super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		boolean result = true;
    	
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				String tabTag = getCurrentTabTag();
				// 내 폴더 탭에서 백스택이 남아 있으면 이전 화면으로 돌아간다.
				if (tabTag.equals("TAB_MYFOLDER") == true && getSupportFragmentManager().getBackStackEntryCount() != 0)
				{
					result = super.onKeyDown(keyCode, event);
					break;
				}
				onBackKeyPressed();
				break;
			}
			case KeyEvent.KEYCODE_MENU:
				break;
			default:
				result = false;
				break;
		}
    	
		return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// The up button steps back in web history on the web tab and pops the fragment back stack
    	// on any other tab; the item then still goes to super.
    	if (item.getItemId() == android.R.id.home)
    	{
    		String currentTabTag = getCurrentTabTag();
    		if(currentTabTag.equals("TAB_WEBVIEW") == true)
    		{
    			notifyBackPressed();
    		}
    		else 
    		{
    			FragmentManager fragmentManager = getSupportFragmentManager();
    			fragmentManager.popBackStack();
    		}
    	}
    	return super.onOptionsItemSelected(item);
    }

    // 안드로이드 6.0 런타임 권한 처리
    private void checkGetAccountsPermission(boolean isFirstGetAccountsRun) {
			// The explanation dialog cannot be dismissed, so the only way out is OK, which sends
			// the request. If the user has blocked the prompt and this is not the first run,
			// nothing is shown.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)   {
				if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS) == true) || (isFirstGetAccountsRun == true)) {
					LayoutInflater factory = getLayoutInflater();

					View textEntryView = factory.inflate(R.layout.layout_permission_get_accounts, null);

					AlertDialog.Builder alertInternetBuilder = new AlertDialog.Builder(this);
					alertInternetBuilder.setTitle(getString(R.string.dialog_title_permission));
					alertInternetBuilder.setView(textEntryView, 0, 40, 0, 0);

					TextView message = (TextView) textEntryView.findViewById(R.id.permission_agree);
					message.setText(String.format(getString(R.string.dialog_message_agree), getString(R.string.app_name)));

					alertInternetBuilder.setPositiveButton(this.getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(MainActivityBase.this, new String[]{Manifest.permission.GET_ACCOUNTS}, accountsRequestCode);
						}
					});
					Dialog dialog = alertInternetBuilder.create();
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}
    }

    private void checkPermissions(boolean isFirstExplanation)
    {
    	// With all three permissions already granted, start-up continues here at once; otherwise
    	// the request result reaches onRequestPermissionsResult, which repeats the same SDK init
    	// and DbConvertTask start. Since && binds tighter than ||, the dialog shows when both
    	// storage rationales are due, when the phone-state rationale is due, or on first run.
    	if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
			{
				// 퍼미션이 미리 부여되어져 있는 상태
				if (Ncg2SdkFactory.getNcgAgentInstance().isInitialized() == false) {
					try {
						NcgSdkInitializer.initNcgSdk(this);
					}
					catch (Ncg2FatalException ex) {
						finish();
					}
				}

				new DbConvertTask(this, mainWorkHandler).execute();
			}
			else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) == true && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == true ||
					ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE) == true ||
					isFirstExplanation == true) {
				// need explanation to the user!
				LayoutInflater factory = getLayoutInflater();

				View textEntryView = factory.inflate(R.layout.layout_permission_explanation, null);

				AlertDialog.Builder alertInternetBuilder = new AlertDialog.Builder(this);
				alertInternetBuilder.setTitle(getString(R.string.dialog_title_permission));
				alertInternetBuilder.setView(textEntryView, 0, 40, 0, 0);

				TextView message = (TextView) textEntryView.findViewById(R.id.permission_agree);
				message.setText(String.format(getString(R.string.dialog_message_agree), getString(R.string.app_name)));

				alertInternetBuilder.setPositiveButton(this.getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(MainActivityBase.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
					}
				});
				Dialog dialog = alertInternetBuilder.create();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
			else
			{
				// request permissions
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
			}
		}

		//Callback received when a permissions request has been completed.
		@Override
		public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
		{
			Log.d("APP_MAIN_TAG", "onRequestPermissionsResult++");
			switch (requestCode)
			{
				case permissionRequestCode:
				{
					// If request is cancelled, the result arrays are empty.
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						Log.d("APP_MAIN_TAG", "Permissions granted!");
						// 로딩 화면 노출 후 NCG 처리
						ProgressManager.getInstance().showProgress(this, getString(R.string.class_normal_please_wait));
						if (Ncg2SdkFactory.getNcgAgentInstance().isInitialized() == false) {
							try {
								NcgSdkInitializer.initNcgSdk(this);
							}
							catch (Ncg2FatalException ex) {
								finish();
							}
						}

						new DbConvertTask(this, mainWorkHandler).execute();
					} else {
						// Permission denied, 앱을 종료한다.
						AlertDialog.Builder builder = new AlertDialog.Builder(this);

						builder.setTitle(getString(R.string.dialog_title_close));
						builder.setMessage(getString(R.string.dialog_message_must_agree));
						builder.setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						Dialog dialog = builder.create();
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}
					// Cleared whether the request was granted or denied, so later launches explain
					// only when the system asks for a rationale.
					FileUtils.setPreference(this, getString(R.string.PREF_KEY_IS_FIRST_EXPLANATION_RUN), "false");
					break;
				}
				case accountsRequestCode:
					FileUtils.setPreference(this, getString(R.string.PREF_KEY_IS_FIRST_GETACCOUNTS_RUN), "false");
					break;
				default:
					break;
			}
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		@Override
		protected void onDestroy()
		{
			// These receivers belong to the base activity; each is set to null after unregistering
			// so a second pass does not unregister it again.
			if (networkReceiver != null) {
				unregisterReceiver(networkReceiver);
				networkReceiver = null;
			}

			if (storageReceiver != null) {
				unregisterReceiver(storageReceiver);
				storageReceiver = null;
			}
			super.onDestroy();
		}

		@Override
		protected void onPause() {
			super.onPause();
		}

		@Override
		protected void onResume() {
			super.onResume();
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}

		/**
		 * Builds the push-notification dialog from the "title" and "desc" entries in the bundle
		 * passed to showDialog; any other id returns null. The managed-dialog API creates the
		 * dialog once per id.
		 */
		@Override
		@Deprecated
		protected Dialog onCreateDialog(int id, Bundle args) {
			AlertDialog dialog = null;
			switch (id) {

				case dialogId: // 알림도착 Dialog...
					AlertDialog.Builder alertGcmBuilder = new AlertDialog.Builder(this);
					alertGcmBuilder.setTitle(args.getString("title"));
					alertGcmBuilder.setMessage(args.getString("desc"));
					alertGcmBuilder.setPositiveButton(this.getString(R.string.dialog_button_ok), null);
					alertGcmBuilder.setCancelable(false);
					dialog = alertGcmBuilder.create();
					break;

				default:
					break;
			}
			return dialog;
		}
}
