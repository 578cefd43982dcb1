/*
 * Hosts the home web view on the main screen and drives its action bar and options menu.
 * initialize turns on the options menu, so the framework calls onCreateOptionsMenu and
 * onPrepareOptionsMenu. Both skip all their work while a DrawerActivity has its drawer open.
 * Creating the menu also re-runs setupActionBar, and the refresh item reloads the home page.
 */
package com.privofen.smartnetsync.ui;

import com.privofen.smartnetsync.core.R;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;


public class MainScreenFragment extends HomeWebViewFragment
{
	private final String TAG = MainScreenFragment.class.toString();
		
	@Override
	public void initialize( Bundle args, String tag, String initUrl, String preHeader, String urlHeader )
	{
		super.initialize(args, tag, initUrl, preHeader, urlHeader );
		setHasOptionsMenu(true);
	}
	
	@Override
	protected void setupActionBar()
	{
		super.setupActionBar();
			
		ActionBar actionBar = getActionBar();
		
		BaseActivity activity = (BaseActivity)getActivity();
		// The main UI shows the up arrow only while the web view has history to go back to. The
		// drawer UI always shows it, and any other UI type keeps whatever the superclass set.
		if(activity.getUiType() == BaseActivity.AppUiType.APPUITYPE_MAIN )
		{

			if( webView.canGoBack() )
			{
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
			else
			{
				actionBar.setDisplayHomeAsUpEnabled(false);
			}					
		}
		else if( activity.getUiType() == BaseActivity.AppUiType.APPUITYPE_DRAWER)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater )
	{
		super.onCreateOptionsMenu(menu, inflater);		
	    FragmentActivity activity = getActivity();        
	    // 드로어가 닫혀있을 때만 실행한다.
	    if( activity instanceof DrawerActivity )
	    {
	    	if(((DrawerActivity)activity).isDrawerOpen())
	    	{
	    		// Returning here leaves the menu without this fragment's items and skips the
	    		// action bar update while the drawer is open.
	    		return;
	    	}    	
	    }
	    // 메뉴 생성
	    inflater.inflate(R.menu.menu_mainscreen_sd, menu);
	    // 액션바 설정
	    setupActionBar();		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item )
	{
		int itemId = item.getItemId();
		if(itemId == R.id.action_refresh )
		{
			// Refresh reloads the home page and then still falls through to the superclass, so the
			// framework gets the superclass result for every item, refresh included.
			loadHomePage();						
		}
		return(super.onOptionsItemSelected(item));		
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu )
	{
		super.onPrepareOptionsMenu(menu);
	    FragmentActivity activity = getActivity();
        
	    // 드로어가 닫혀있을 때만 실행한다.
	    if( activity instanceof DrawerActivity ) 
	    {
	    	if(((DrawerActivity)activity).isDrawerOpen())
	    	{
	    		return;
	    	}    	
	    }
	    // 처리가 필요없는 메뉴는 안보이도록 한다.
		menu.findItem(R.id.action_search).setVisible(false);
		
		// Refresh is visible only while backEnabled is set. Search, home, edit, overflow and sort
		// are always hidden on this screen.
		if( backEnabled )
		{
			menu.findItem(R.id.action_refresh).setVisible(true);
		}
		else
		{
			menu.findItem(R.id.action_refresh).setVisible(false);
		}
		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_edit).setVisible(false);
		menu.findItem(R.id.action_overflow).setVisible(false);
		menu.findItem(R.id.action_sort).setVisible(false);
			   		
		
	}
		
}
