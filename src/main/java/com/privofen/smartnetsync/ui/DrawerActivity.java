/*
 * Base for drawer-style screens. onCreate loads the main layout, finds the navigation drawer
 * fragment, initializes the NCG SDK agent if needed, locates the web view and fragment containers,
 * and colors the action bar from themeColorRes. Subclasses must set themeColorRes before
 * super.onCreate reaches setupActionBar. onDestroy unregisters the broadcast receivers, and a
 * cancelled result for request 1000 triggers refreshFragments.
 */
package com.privofen.smartnetsync.ui;

import com.privofen.smartnetsync.core.R;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.widget.FrameLayout;

import com.privofen.ncg2.Ncg2FatalException;
import com.privofen.ncg2.Ncg2SdkFactory;
import com.privofen.smartnetsync.core.NcgSdkInitializer;
import com.privofen.smartnetsync.core.SyncLogger;

public abstract class DrawerActivity extends BaseActivity implements
		NavigationDrawerFragment.DrawerEventListener, BaseFragment.ContentListener {
	private final String logTag = DrawerActivity.class.toString();

	public enum SectionType {
		SECTION_TYPE_MAIN, SECTION_TYPE_STORAGE, SECTION_TYPE_FUNCTION, SECTION_TYPE_INFORMATION
	};

	/**
	 * Color resource id read by setupActionBar; an invalid id, including 0, makes getColor throw,
	 * and that is caught and reported as a false result.
	 */
	protected int themeColorRes;

	public NavigationDrawerFragment drawerFragment = null;
	public BaseFragment.EmptyState tabManager = null;

	protected Menu optionsMenu = null;

	protected FrameLayout webViewContainer = null;
	protected FrameLayout fragmentContainer = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
			// Only request 1000 is handled here, and only a cancelled result reloads the
			// fragments; other codes go straight to super.
			case 1000:
				if (resultCode == RESULT_CANCELED) {
					refreshFragments();
				}
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			SyncLogger.logException(this, "EXCEPTION", e);
			// The exception is logged and super is still called, so the base class sees every
			// result even if the refresh fails.
			super.onActivityResult(requestCode, resultCode, data);
		} // try-catch
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_mainscreen_sd_activity);

		uiType = AppUiType.APPUITYPE_DRAWER;
		drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fm_navigation_drawer);

		// Initialization is skipped when the agent already reports itself initialized.
		if (!Ncg2SdkFactory.getNcgAgentInstance().isInitialized()) {
			try {
				NcgSdkInitializer.initNcgSdk(this);
			} catch (Ncg2FatalException e) {
				// finish() does not return early, so the rest of onCreate still runs after a fatal
				// SDK error.
				finish();
			} // try-catch
		} // if

		webViewContainer = (FrameLayout) findViewById(R.id.fl_webviewfragment_area);
		fragmentContainer = (FrameLayout) findViewById(R.id.fl_fragment_area);
		boolean result = setupActionBar();

		if (!result) {
			SyncLogger.logEvent(this, "RESULT",
					logTag + ":onCreate", "fail to create actionBar");
		} else {
			// The thread policy, which permits network calls on the calling thread, is installed
			// only when the action bar was set up successfully.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitNetwork().build();
			StrictMode.setThreadPolicy(policy);
		} // if-else
	}

	@Override
	protected void onDestroy() {
		if (networkReceiver != null) {
			// Each receiver is set to null after unregistering so that a later pass does not
			// unregister it a second time.
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}

		if (storageReceiver != null) {
			unregisterReceiver(storageReceiver);
			storageReceiver = null;
		}

		super.onDestroy();
	}

	protected boolean setupActionBar() {
		boolean result = false;

		try {
			ActionBar actionBar = getSupportActionBar();
			int color = getResources().getColor(themeColorRes);
			ColorDrawable drawable = new ColorDrawable(color);
			// A missing action bar makes this throw a NullPointerException, which the catch below
			// turns into a false result.
			actionBar.setBackgroundDrawable(drawable);
			result = true;
		} catch (Exception e) {
			SyncLogger.logException(this, "EXCEPTION", e);
		} // try-catch

		return result;
	}

	public boolean isDrawerOpen() {
		return drawerFragment.isDrawerOpen();
	}
}
