/*
 * Shows the user's favorite contents as an expandable list grouped by category. onActivityCreated
 * finds the list container, builds and configures the adapter, opens ContentDatabase and calls
 * refreshList. refreshList fills three index-aligned lists (categories, their contents, and one
 * status line per content) and hands them to the adapter. A click runs
 * PlaybackChecker.checkAndPlay on the item and, depending on the result, plays it or deletes its
 * license, content or category. The options menu is inflated with every listed action hidden, and
 * nothing is done to the menu while the navigation drawer is open.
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
import android.widget.ListView;
import android.widget.Toast;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2SdkFactory;
import com.privofen.smartnetsync.core.PlaybackChecker;
import com.privofen.smartnetsync.core.SyncException;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.ui.activity.PlayerActivity;
import com.privofen.smartnetsync.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class defines Favorite fragment class.
 */

public class FavoritesFragment extends BaseFragment {
	/**
	 * Prefix for the source tag in the event log entries written by onItemClicked, for example
	 * tag + ":checkValidity".
	 */
	private final String tag			= FavoritesFragment.class.toString();
	/**
	 * Created by createAdapter only when the list container exists; refreshList writes all list
	 * data into it.
	 */
	protected ExpandableContentListView 
						expandableAdapter	= null;	
	/**
	 * Set by onItemClicked and cleared by the Runnable it posts, so at most one click is handled
	 * per lock window.
	 */
	protected boolean	clickLocked		= false;
	/**
	 * Stays -1 until onSelectionChanged runs; refreshList passes it to getFavoriteCategories each
	 * time.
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
	public static FavoritesFragment newInstance(final String arg0, final String arg1, final String arg2, final String arg3) {
		// The two pairs go into one Bundle, so if arg0 equals arg2 the second value replaces the
		// first.
		FavoritesFragment fragment	= new FavoritesFragment();
		Bundle b					= new Bundle();

		b.putString(arg0, arg1);
		b.putString(arg2, arg3);
		fragment.setArguments(b);

		return fragment;
	}

	/**
	 * Needs contentContainer to be set first, as onActivityCreated does; calling it again replaces
	 * the previous adapter.
	 */
	public void createAdapter() {
		// create adapter.
		expandableAdapter	= new ExpandableContentListView(getActivity(), contentContainer, 1, this);		
		
	}
	
	@Override
	public void onSelectionChanged(int p){
		// Only stores the value; the shown categories change the next time refreshList runs.
		position	= p;
	}	
	
	@Override
	public void onItemClicked(View view, int groupPosition, long id, int cId) {
		// A click is ignored while editModeFlag is set, or for 3000 ms after the previous accepted
		// click.
		if(!editModeFlag.isFlag() && !clickLocked){
			// The lock is taken before any work, so a second tap during the window is dropped even
			// if this one throws.
			clickLocked	= true;
			(new Handler()).postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	clickLocked	= false;
	            }
	        },3000);
			
			try {
				// If this returns null, the field reads below throw a NullPointerException, which
				// the catch at the end logs.
				ContentItem contentItem = this.contentDb.getContentById(cId);
				// A new checker is built on every accepted click and kept in the inherited
				// playbackState field.
				playbackState			= new PlaybackChecker(getActivity());
				// A result of 0 plays the item, 1 deletes its license, 4 deletes the content and 2
				// deletes its category; any other value does nothing.
				switch(playbackState.checkAndPlay(cId)){
				case 0:
					playContent(contentItem.contentId, -1);
					break;
				case 1:					
					// The toast (content name followed by the message text) and the log entry
					// appear only when the delete call returns false.
					if(!deleteLicense(contentItem.contentId)){
						Toast.makeText(getActivity(), contentItem.contentName+getActivity().getString(R.string.function_delete_license)	, Toast.LENGTH_SHORT).show();
						SyncLogger.logEvent(getActivity(), "RESULT", tag+":checkValidity", 
								getActivity().getString((R.string.function_delete_license)));
					}
					break;
				case 4:				
					if(!deleteContent(contentItem.contentId)){
						Toast.makeText(getActivity(), contentItem.contentName+getActivity().getString(R.string.function_delete_content)	, Toast.LENGTH_SHORT).show();
						SyncLogger.logEvent(getActivity(), "RESULT", tag+":checkValidity", 
								getActivity().getString(R.string.function_delete_content));
					}
					break;
				case 2:				
					// Unlike the two cases above, this one passes the item's category id, not its
					// content id.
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
				// Every exception from the lookup, the check or the delete calls ends here and is
				// only logged; the click lock still clears on its timer.
				SyncLogger.logException(getActivity(), "EXCEPTION", e);
			}
		}
	}
	
	@Override
	public void onItemDetailClicked(View view, int groupPosition, long id, int cID, int qos) {
	}	
	
	@Override
	public void refreshList() {
		// groupList, childList and e2List are kept index-aligned: entry i of each belongs to
		// category i, and child j in childList and e2List refers to the same content.
		List<Map<String, ? extends Object>> groupList	= new ArrayList<Map<String, ? extends Object>>();
		List<List<Map<String, ? extends Object>>> childList	= new ArrayList<List<Map<String, ? extends Object>>>();		
		List<List<Map<String, ? extends Object>>> e2List = new ArrayList<List<Map<String, ? extends Object>>>();
		ArrayList<CategoryItem> categoryList	= contentDb.getFavoriteCategories(position);
		List<Map<String, ? extends Object>> children;
		List<Map<String, ? extends Object>> extra2;
		Map<String, Object> groupMap;
		Map<String, Object> childMap;
		ArrayList<ContentItem> contentList		= null;
		ArrayList<String> extra2Text = null;
		// The agent is fetched once per refresh and reused for every content file.
		Ncg2Agent ncgAgent = Ncg2SdkFactory.getNcgAgentInstance();
		if(this.contentDb != null){
			int i = 0, j = 0;
			try {
				
				for( i=0; i<categoryList.size(); i++){
					contentList = contentDb.getFavoriteContentsByCategory(categoryList.get(i).categoryId);
					extra2Text = new ArrayList<String>();
					for(j=0; j<contentList.size(); j++){
						// Per content: if the file exists and is NCG content, its licenseInfo is
						// shown; if it exists but isn't, the not-NCG text; if the file is missing,
						// the file-not-exist text. For two items, the first missing and the second
						// a plain file, the list becomes [file-not-exist text, not-NCG text].
						extra2Text.add(FileUtils.fileExists(contentList.get(j).contentFilePath)  ?
								(ncgAgent.isNcgContent(contentList.get(j).contentFilePath))? 
										contentList.get(j).licenseInfo : getActivity().getString(R.string.license_not_ncg_file) 
									:getActivity().getString(R.string.fragment_narmal_file_not_exist));
					}
					groupMap	= new HashMap<String, Object>();
					// The keys "prov", "city" and "extra" are how the adapter's maps are filled
					// here; each map holds one entry.
					groupMap.put("prov", categoryList.get(i));
					groupList.add(groupMap);

					children	= new ArrayList<Map<String, ? extends Object>>();
					for( j=0; j<contentList.size(); j++){
						childMap	= new HashMap<String, Object>();
						childMap.put("city", contentList.get(j));
						children.add(childMap);
					}
					childList.add(children);					
							
					extra2	= new ArrayList<Map<String, ? extends Object>>();
					// extra2Text has one entry per content, so this loop yields as many maps as
					// the children loop above.
					for( j=0; j<extra2Text.size(); j++){
						childMap	= new HashMap<String, Object>();
						childMap.put("extra", extra2Text.get(j));
						extra2.add(childMap);
					}
					e2List.add(extra2);
				}

				// The adapter is updated only after every category is built, so an exception part
				// way leaves the previously shown data in place.
				expandableAdapter.setData(groupList, childList);
				expandableAdapter.setChildExtraListData(e2List);
				expandableAdapter.expandAllGroups();
				
			}catch (Ncg2Exception e) {
				SyncLogger.logException(getActivity(), "EXCEPTION", e);
			} catch(Exception e){
				SyncLogger.logException(getActivity(), "EXCEPTION", e);
			}
		}
	}

	@Override
	protected void setupActionBar(){
		super.setupActionBar();
		ActionBar ab	= getActionBar();
		// The cast requires the host activity to be a BaseActivity; any other host throws
		// ClassCastException.
		BaseActivity activity	= (BaseActivity)getActivity();
		if(activity.getUiType() == BaseActivity.AppUiType.APPUITYPE_MAIN){
			ab.setDisplayHomeAsUpEnabled(true);
		}else if(activity.getUiType() == BaseActivity.AppUiType.APPUITYPE_DRAWER){
			ab.setDisplayHomeAsUpEnabled(true);
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			this.contentContainer = (ViewGroup)getView().findViewById(R.id.myfavoritelistarea);
			// findviewby id and create adapter.
			if(contentContainer != null){
				createAdapter();
				// The adapter is set up with no group indicator, multiple-choice mode and no
				// initial selections.
				expandableAdapter.setGroupIndicator(null);
				expandableAdapter.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				expandableAdapter.clearChoices();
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
		// Both fields are assigned before super.onCreate runs; editModeFlag is the flag
		// onItemClicked checks and onResume resets.
		playbackCallback = PlayerActivity.PlayType.PLAYTYPE_FAVORITE;
		editModeFlag	= new StateFlag();
		super.onCreate(savedInstanceState);
		// Without this the framework never calls onCreateOptionsMenu or onPrepareOptionsMenu for
		// this fragment.
		setHasOptionsMenu(true);		
	}	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		FragmentActivity activity = getActivity();
		// While the drawer is open the fragment adds no menu items and leaves the action bar
		// untouched.
		if (activity instanceof DrawerActivity
				&& ((DrawerActivity) activity).isDrawerOpen()) {
			return;
		}
		inflater.inflate(R.menu.menu_mainscreen_sd, menu);
		// The action bar is set up again each time the options menu is built.
		setupActionBar();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view			= null;
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view				= inflater.inflate(R.layout.layout_myfavorite_fragment, container, false);
		return view;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		FragmentActivity activity = getActivity();
		// This check must mirror onCreateOptionsMenu: when the drawer is open the items were not
		// inflated, so findItem would return null and setVisible would throw.
		if (activity instanceof DrawerActivity
				&& ((DrawerActivity) activity).isDrawerOpen()) {
			return;
		}

		// All seven items come from menu_mainscreen_sd and are hidden, so this screen shows none
		// of them.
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
		// editModeFlag is checked by onItemClicked. It is reset every time the fragment resumes.
		this.editModeFlag.reset();
	}
}
