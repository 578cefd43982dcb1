/*
 * Shows the play history as a flat list. onActivityCreated finds the container, creates the
 * adapter, opens ContentDatabase and calls refreshList, which loads getPlayHistory into the
 * adapter. Clicks go through PlaybackChecker.checkAndPlay with the same result handling as the
 * favorites screen: play, or delete license, content or category, with a toast and a log entry
 * when a delete returns false. The action bar title is read from the fragment arguments, and the
 * options menu is inflated with every listed action hidden unless the drawer is open.
 */
package com.privofen.smartnetsync.ui;

import com.privofen.smartnetsync.core.R;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.privofen.smartnetsync.core.PlaybackChecker;
import com.privofen.smartnetsync.core.SyncException;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.database.ItemHolder;
import com.privofen.smartnetsync.ui.activity.PlayerActivity;

import java.util.ArrayList;

/**
 * This class defines PlayedList fragment class.
 */

public class PlayedListFragment extends BaseFragment {
	/**
	 * Prefix for the source tag of the event log entries written by onItemClicked, for example tag
	 * + ":checkValidity".
	 */
	private final String tag			= PlayedListFragment.class.toString();
	/**
	 * Created only when the list container is found; refreshList loads the history into it.
	 */
	protected ContentListView2		playedAdapter		= null;
	/**
	 * Set when a click is accepted and cleared 3000 ms later by a Runnable posted from
	 * onItemClicked.
	 */
	protected boolean	clickLocked		= false;	
	/**
	 * Updated by onSelectionChanged; stays -1 until then.
	 */
	protected int		position		= -1;
	
	/**
	 * consturct content fragment with arg0, arg1, arg2 and arg3 string argument.
	 *
	 * @param	arg0	argument 0 name.
	 * @param	arg1	argument 1 value.
	 * @param	arg2	argument 2 name.
	 * @param	arg3	argument 3 value.
	 * @return			current fragment.
	 */
	
	public static PlayedListFragment newInstance(final String arg0, final String arg1, final String arg2, final String arg3) {
		// setupActionBar reads its title from the argument stored under the key_name_fragment
		// string, so one of arg0 or arg2 must be that key or the title is null.
		PlayedListFragment fragment	= new PlayedListFragment();
		Bundle b					= new Bundle();

		b.putString(arg0, arg1);
		b.putString(arg2, arg3);
		fragment.setArguments(b);

		return fragment;
	}	
	
	public void createAdapter() {
		// create adapter.
		playedAdapter		= new ContentListView2(getActivity(), contentContainer, 4, this, true);		
	}

	@Override
	public void onSelectionChanged(int p){
		position	= p;
	}
	
	@Override
	public void onItemClicked(View view, int groupPosition, long id, int cId) {
		// Unlike the favorites screen, editModeFlag is not checked here. Only the 3000 ms lock
		// limits repeated clicks.
		if(!clickLocked){
			clickLocked	= true;
			(new Handler()).postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	clickLocked	= false;
	            }
	        },3000);			
			
			try {
				ContentItem contentItem = this.contentDb.getContentById(cId);
				// A new checker is created per accepted click and stored in the inherited
				// playbackState field.
				playbackState			= new PlaybackChecker(getActivity());
				
				// A result of 0 plays, 1 deletes the license, 4 deletes the content and 2 deletes
				// the item's category; other values do nothing.
				switch(playbackState.checkAndPlay(cId)){
				case 0:
					playContent(contentItem.contentId, -1);
					break;
				case 1:					
					if(!deleteLicense(contentItem.contentId)){
						Toast.makeText(getActivity(), contentItem.contentName+getActivity().getString((R.string.function_delete_license))	, Toast.LENGTH_SHORT).show();
						SyncLogger.logEvent(getActivity(), "RESULT", tag+":checkValidity", 
								getActivity().getString(R.string.function_delete_license));
					}
					break;
				case 4:				
					if(!deleteContent(contentItem.contentId)){
						Toast.makeText(getActivity(), contentItem.contentName+getActivity().getString( R.string.function_delete_content)	, Toast.LENGTH_SHORT).show();
						SyncLogger.logEvent(getActivity(), "RESULT", tag+":checkValidity", 
								getActivity().getString(R.string.function_delete_content));
					}
					break;
				case 2:				
					// The category delete uses the item's categoryId, while the other two cases
					// use its contentId.
					if(!deleteCategory(contentItem.categoryId)){
						Toast.makeText(getActivity(), contentItem.contentName+getActivity().getString(R.string.function_delete_category)	, Toast.LENGTH_SHORT).show();
						SyncLogger.logEvent(getActivity(), "RESULT", tag+":checkValidity", 
								getActivity().getString(R.string.function_delete_category));
					}
					break;
				default :
					break;
				}
				
			} catch(Exception e){
				// Every failure in lookup, check or deletion is only logged here.
				SyncLogger.logException(getActivity(), "EXCEPTION", e);
			}
		}
	}	
	
	@Override
	public void onItemLongClicked(View view, int groupPosition, long id, int cID) {
		super.onItemLongClicked(view, groupPosition, id, cID);
	}	
	
	@Override
	public void refreshList() {
		if(this.contentDb != null){
			try {				
				// The whole history is loaded and handed to the adapter in one call; nothing is
				// filtered here.
				ArrayList<ItemHolder> itemList	= contentDb.getPlayHistory();
				playedAdapter.setListData(itemList);
				
			} catch(Exception e){
				SyncLogger.logException(getActivity(), "EXCEPTION", e);
			}
		}
	}	

	@Override
	protected void setupActionBar(){
		ActionBar ab	= getActionBar();
		BaseActivity activity	= (BaseActivity)getActivity();
		if(activity.getUiType() == BaseActivity.AppUiType.APPUITYPE_MAIN){
			ab.setTitle(this.getArguments().getString(getString(R.string.key_name_fragment)));
			ab.setSubtitle(null);
			ab.setDisplayHomeAsUpEnabled(false);
			ab.setHomeButtonEnabled(true);
			ab.setDisplayShowHomeEnabled(true);			
		}else if(activity.getUiType() == BaseActivity.AppUiType.APPUITYPE_DRAWER){
			ab.setTitle(this.getArguments().getString(getString(R.string.key_name_fragment)));
			ab.setSubtitle(null);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
			ab.setDisplayShowHomeEnabled(true);
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// If this view is missing, no adapter is created and refreshList's setListData call
			// throws, which its catch logs.
			this.contentContainer 	= (ViewGroup)getView().findViewById(R.id.playedlistarea);
			// findviewby id and create adapter.
			if(contentContainer != null){
				createAdapter();
			}

			// refresh data from database.
			this.contentDb	= new ContentDatabase(getActivity(), "SmartNetsyncDB");
			if(this.contentDb != null){
				refreshList();
			}
		} catch(SyncException e){
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		} catch(Exception e){
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}
		
	}	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both fields are assigned before super.onCreate; editModeFlag is reset on each onResume.
		playbackCallback = PlayerActivity.PlayType.PLAYTYPE_PLAYEDLIST;
		editModeFlag	= new StateFlag();
		super.onCreate(savedInstanceState);
		// Needed so that the framework calls this fragment's options menu callbacks.
		setHasOptionsMenu(true);		
	}	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		FragmentActivity activity = getActivity();
		// With the drawer open nothing is inflated and the action bar is left alone.
		if (activity instanceof DrawerActivity
				&& ((DrawerActivity) activity).isDrawerOpen()) {
			return;
		}
		inflater.inflate(R.menu.menu_mainscreen_sd, menu);
		setupActionBar();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view			= null;
		view				= inflater.inflate(R.layout.layout_playedlist_fragment, container, false);
		return view;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		FragmentActivity activity = getActivity();
		// Must match the check in onCreateOptionsMenu: with the drawer open the items weren't
		// inflated, so findItem would return null.
		if (activity instanceof DrawerActivity
				&& ((DrawerActivity) activity).isDrawerOpen()) {
			return;
		}

		// Every item inflated from menu_mainscreen_sd is hidden on this screen.
		menu.findItem(R.id.action_search).setVisible(false);
		menu.findItem(R.id.action_refresh).setVisible(false);
		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_edit).setVisible(false);
		menu.findItem(R.id.action_overflow).setVisible(false);
		menu.findItem(R.id.action_sort).setVisible(false);
		menu.findItem(R.id.action_view).setVisible(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// editModeFlag is reset every time the fragment resumes.
		this.editModeFlag.reset();
	}
	
	
}
