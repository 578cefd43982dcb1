/*
 * Tab-based main screen that maps tab tags to fragments and builds image-only tab indicators.
 * createTabs must run before addTab because it assigns and sets up tabHost. It then colors the tab
 * widget and the action bar from tabBackgroundRes and titleBarColorRes, which subclasses fill.
 */
package com.privofen.smartnetsync.ui;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;
import android.widget.TabHost;

public class MainTabActivity extends MainActivityBase {

	@SuppressWarnings("unused")
	private final String logTag = MainTabActivity.class.toString();
	
	protected int titleBarColorRes;
	protected int tabBackgroundRes;

	@Override
	public Fragment createFragment(String tag) {
		Fragment fragment = null;
		// The back stack depth decides whether the folder tab reuses an existing fragment.
		int stackCount = getSupportFragmentManager().getBackStackEntryCount();

		if (tag.equals("TAB_WEBVIEW")) {
			fragment = createDefaultFragment();
		} else if (tag.equals("TAB_MYFOLDER")) {
			if (stackCount > 0) {
				// Reuses the fragment from the top back-stack entry, looked up with the entry's
				// name as its tag; this only finds it if entries were pushed with the fragment tag
				// as their name, and otherwise returns null.
				FragmentManager.BackStackEntry entry = getSupportFragmentManager()
						.getBackStackEntryAt(stackCount - 1);
				fragment = getSupportFragmentManager().findFragmentByTag(entry
						.getName());
			} else {
				fragment = createSecondaryFragment();
			} // if-else
		} else if (tag.equals("TAB_PLAYEDLIST")) {
			fragment = createPlayedListFragment();
		} else if (tag.equals("TAB_SETTING")) {
			fragment = createSettingFragment();
		} // if-else

		// Unknown tags return null.
		return fragment;
	}
	
	public void addTab(String tag, int resource) {
		TabHost.TabSpec tab = null;
		ImageView imageView = new ImageView(this);
		imageView.setImageDrawable(getResources().getDrawable(resource));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		tab = tabHost.newTabSpec(tag).setIndicator(imageView);
		// Tab content comes from EmptyTabContentFactory, so each tab supplies only an indicator.
		tab.setContent(new EmptyTabContentFactory(this));		
		tabHost.addTab(tab);		
	}
	
	@Override
	public boolean createTabs(int bgnd) {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must be called before tabs are added to a TabHost obtained through findViewById.
		tabHost.setup();
		
		tabHost.getTabWidget().setBackgroundResource(tabBackgroundRes);

		ActionBar actionBar = getSupportActionBar();
		// titleBarColorRes must be a valid color resource id here, otherwise getColor throws.
		int color = getResources().getColor(titleBarColorRes);
		ColorDrawable drawable = new ColorDrawable(color);
		actionBar.setBackgroundDrawable(drawable);
		
		return true;
	} 
}
