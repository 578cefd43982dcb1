/*
 * Shows the bookmarks of one category as an expandable list. Each group is a content item that has
 * bookmarks, and each child is one of its bookmarks. onCreate sets the play type and a new edit
 * flag before the base class runs. onActivityCreated then builds the list adapter, opens the
 * database and calls refreshList, which fills the groups, a status line per group and the
 * children. Deleting one entry from a dialog or all checked entries in edit mode goes through the
 * database, reloads the list and pops this fragment once the category has no bookmarked content
 * left. Tapping a bookmark asks a playback checker whether the content can still be played, then
 * either plays it or calls the matching base-class delete.
 */
package com.privofen.smartnetsync.ui;

import com.privofen.smartnetsync.core.R;
import com.privofen.smartnetsync.core.R.layout;
import com.privofen.smartnetsync.core.R.string;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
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
import com.privofen.smartnetsync.database.ParcelableRecord;
import com.privofen.smartnetsync.ui.activity.PlayerActivity;
import com.privofen.smartnetsync.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarkFragment extends BaseFragment
{
	/**
	 * Prefix for the event names written through SyncLogger.
	 */
	private final String logTag = BookmarkFragment.class.toString();
	/**
	 * Null until onActivityCreated finds the list area, so the methods that use it depend on that
	 * step having run.
	 */
	protected ExpandableContentListView bookmarkAdapter = null;
	/**
	 * Set for three seconds after onItemClicked accepts a tap, so quick repeated taps do not start
	 * playback twice.
	 */
	protected boolean clickLocked = false;
	/**
	 * Category whose bookmarks are shown; onSelectionChanged sets it and refreshList,
	 * popBackStackIfEmpty and setupActionBar read it. It stays -1 until a selection arrives.
	 */
	protected int categoryIndex = -1;

	/**
	 * Both key/value pairs go into the argument bundle as strings; if key1 equals key2, the second
	 * value replaces the first.
	 */
	public static BookmarkFragment newInstance(String key1, String value1, 
		String key2, String value2)
	{
		BookmarkFragment newInstance = new BookmarkFragment();

		Bundle args = new Bundle();

		args.putString(key1, value1);
		args.putString(key2, value2);

		newInstance.setArguments(args);

		return newInstance;
	}

	/**
	 * Database failures are only logged, and the list is still reloaded and the empty check still
	 * runs, so the screen matches whatever the database now holds.
	 */
	private void deleteBookmark(final int assignedId)
	{
		SyncLogger.logEvent(getActivity(), "APPROACH", logTag + ":deleteBookmark", "");

		try
		{
			contentDb.deleteBookmark(assignedId);
		}
		catch (SyncException e)
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}
		catch (Exception e)
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}

		refreshList();
		popBackStackIfEmpty();
	}

	/**
	 * Removes every bookmark of one content item, which takes that whole group out of the list.
	 */
	private void deleteBookmarkByContentId(final int contentId)
	{
		SyncLogger.logEvent(getActivity(), "APPROACH", logTag + ":deleteBookmarkUsingContentId", "");

		try
		{
			contentDb.deleteBookmarksByContent(contentId);
		}
		catch(SyncException e)
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}
		catch (Exception e)
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}

		refreshList();
		popBackStackIfEmpty();
	}

	/**
	 * Leaves the screen when the current category has no content with bookmarks left, for example
	 * after its last bookmark is deleted. It pops only when the back stack has entries, so a
	 * fragment at the root stays shown with an empty list.
	 */
	private void popBackStackIfEmpty()
	{
		try
		{
			ArrayList<ContentItem> childList = contentDb.getContentsWithBookmarks(categoryIndex);
			
			if ((

				childList.size() == 0))
			{
				if (getFragmentManager().getBackStackEntryCount() > 0)
				{
					getFragmentManager().popBackStack();
				}
			}
		}
		catch (Exception e)
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}
	}

	private void deleteCheckedBookmarks()
	{
		SyncLogger.logEvent(getActivity(), "APPROACH", logTag + ":_deleteListData", "");

		// These values are packed list positions. For each one the adapter gives a database id,
		// and its packed type says whether it is a single bookmark (child) or a whole content
		// group.
		long[] selectedItems = bookmarkAdapter.getCheckedItemIds();

		try
		{
			// Walks the checked entries from last to first. Each delete call reloads the list
			// through refreshList before the next id is resolved.
			for (int idx = selectedItems.length - 1; idx >= 0; idx--)
			{
				int assignedId = bookmarkAdapter.resolveItemKey(selectedItems[idx]);
				int itemType =ExpandableListView.getPackedPositionType(selectedItems[idx]);

			  if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
			  {
			  	deleteBookmark(assignedId);
				}
			  else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP)
			  {
			  	deleteBookmarkByContentId(assignedId);
				}
			}

			// If resolving a key throws, the catch ends the loop and also skips clearing the
			// checks.
			bookmarkAdapter.clearChoices();
		}
		catch (Exception e)
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}
	}

	/**
	 * Binds the list to the container found in onActivityCreated, with multiple choice, and passes
	 * this fragment as the listener for taps and selections.
	 */
	public void createAdapter()
	{
		bookmarkAdapter = new ExpandableContentListView(getActivity(),
		contentContainer, AbsListView.CHOICE_MODE_MULTIPLE, this);
	}

	@Override
	public void onSelectionChanged(int categoryId)
	{
		this.categoryIndex = categoryId;
	}

	@Override
	public void onItemClicked(View v, int position, long id, int contentId)
	{
		// Taps are ignored in edit mode and while the three-second lock set below is active.
		if (!editModeFlag.isFlag() && !clickLocked)
		{
			// Ignore further clicks for three seconds
			clickLocked = true;
      // The handler is created on the calling thread, so the unlock runs there after 3000 ms even
      // if the playback steps below throw.
      Handler handler = new Handler();
      
      handler.postDelayed(new Runnable()
      {
          @Override
          public void run() 
          {
         		clickLocked = false;
          }
      
      }, 3000);

      try 
			{
				// The id passed in is looked up as a bookmark, and that bookmark's content id
				// loads the content row whose name and ids the cases below use.
				ParcelableRecord prop = contentDb.getBookmarkById(contentId);
				ContentItem contentItem = contentDb.getContentById(prop.contentId);
				
			 	int startPos = prop.contentId;
			  int bookmarkId = prop.id;

			  playbackState = new PlaybackChecker(getActivity());

			  // The checker's result chooses the action: 0 plays from this bookmark; 4, 2 and 1
			  // call deleteContent, deleteCategory and deleteLicense; any other value does
			  // nothing. When a delete call returns false, a toast joins the content name with the
			  // matching message, and the same message is logged.
			  switch (playbackState.checkValidityAndPlay(startPos, bookmarkId))
				{
				case 0:
				{
					playContent(startPos, bookmarkId);
					break;
				}
				case 4:
				{
					if (!deleteContent(contentItem.contentId))
				  {
				  	Toast.makeText(getActivity(), contentItem.contentName 
				  		+ getActivity().getString(string.function_delete_content), 
				  		Toast.LENGTH_SHORT).show();

				  	SyncLogger.logEvent(getActivity(), "RESULT", logTag + ":checkValidity", 
				  		getActivity().getString(string.function_delete_content));
				  }

					break;
				}
				case 2:
				{
					if (!deleteCategory(contentItem.categoryId))
				  {
				  	Toast.makeText(getActivity(), contentItem.contentName 
				  		+ getActivity().getString(string.function_delete_category), 
				  		Toast.LENGTH_SHORT).show();

				  	SyncLogger.logEvent(getActivity(), "RESULT", logTag + ":checkValidity", 
				  		getActivity().getString(string.function_delete_category));
				  }

					break;
				}
				case 1:
				{
					if (!deleteLicense(contentItem.contentId))
				  {
				  	Toast.makeText(getActivity(), contentItem.contentName 
				  		+ getActivity().getString(string.function_delete_license), 
				  		Toast.LENGTH_SHORT).show();

				  	SyncLogger.logEvent(getActivity(), "RESULT", logTag + ":checkValidity", 
				  		getActivity().getString(string.function_delete_license));
				  }

					break;
				}
				default:
				}
			}
			catch (Exception e)
			{
				SyncLogger.logException(getActivity(), "EXCEPTION", e);
			}
		}
	}

	@Override
	public void onItemDetailClicked(View v, int position, long id, final int assignedId, final int itemType)
	{	
		// No dialog appears for itemType 0. For other types a delete confirmation is shown, and OK
		// deletes the given id as one bookmark when itemType is 1.
		if (itemType == 0)
		{
			return;
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

		dialog.setTitle(getActivity().getString(string.dialog_title_delete));
		dialog.setMessage(getActivity().getString(string.dialog_message_delete_bookmark));

		dialog.setPositiveButton(getActivity().getString(string.dialog_button_ok),
			new DialogInterface.OnClickListener()
		{
			 public void onClick(DialogInterface dialog, int which)
			 {
			 	if (itemType == 1)
			 	{
			 		deleteBookmark(assignedId);
			 	}
			 	else if (itemType == 0)
			 	{
			 		deleteBookmarkByContentId(assignedId);
			 	}
			}
		});

		dialog.setNegativeButton(getActivity().getString(string.dialog_button_cancel), null);

		dialog.create().show();
	}

	/**
	 * Nothing is shown when no entry is checked. The message starts with the count, so 3 checked
	 * entries give "3" followed by the bookmarks message. Cancel unchecks everything.
	 */
	protected void confirmDeleteSelected()
	{
		long[] selectedItems = bookmarkAdapter.getCheckedItemIds();
		final int selectedItemCount = selectedItems.length;

		if (selectedItemCount == 0)
		{
			return;
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

		dialog.setTitle(getActivity().getString(string.dialog_title_delete));
		dialog.setMessage((selectedItemCount)
			+ getActivity().getString(string.dialog_message_delete_bookmarks));

		dialog.setPositiveButton(getActivity().getString(string.dialog_button_ok),
			new DialogInterface.OnClickListener()
		{
			 public void onClick(DialogInterface dialog, int which)
			 {
			 	deleteCheckedBookmarks();
			 }
		});

		dialog.setNegativeButton(getActivity().getString(string.dialog_button_cancel),
			new DialogInterface.OnClickListener()
		{
			 public void onClick(DialogInterface dialog, int which)
			 {
			 	bookmarkAdapter.clearChoices();
			 }
		});

		dialog.create().show();
	}

	protected void clearSelection()
	{
		bookmarkAdapter.clearChoices();
	}

	@Override
	public void refreshList()
	{	
		// Three lists run in parallel by group index: groupList holds each content item under
		// "prov", extra1List its status text under "extra", and childList its bookmarks, each
		// under "city". Index i must mean the same content in all three.
		List<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> extra1List = new ArrayList<Map<String, Object>>();
		List<List<Map<String, Object>>> childList = new ArrayList<List<Map<String, Object>>>();

		Ncg2Agent ncg2Agent = Ncg2SdkFactory.getNcgAgentInstance();
		ArrayList<ContentItem> contents = null;
		ArrayList<String> contentPaths = null;
		ArrayList<?> bookmarks = null;

		List<Map<String, Object>> childListInfo = null;

		if (contentDb != null)
		{
			try
			{
				contents = contentDb.getContentsWithBookmarks(categoryIndex);
				contentPaths = new ArrayList<String>();

				// The first pass builds one status string per content item. An existing file the
				// SDK recognises gets its stored license info, other existing files get a
				// not-that-type message, and a missing file gets the missing-file text without the
				// SDK being asked.
				for (int i = 0; i < contents.size(); i++)
				{
					final String filePath = contents.get(i).contentFilePath;
					boolean bExists = FileUtils.fileExists(filePath);
					String notFound = "";

					if (bExists)
					{
						if (ncg2Agent.isNcgContent(contents.get(i).contentFilePath))
						{
							notFound = contents.get(i).licenseInfo;
						}
						else
						{
							notFound = getActivity().getString(string.license_not_ncg_file);							
						}
					}
					else
					{
						notFound = getActivity().getString(string.fragment_narmal_file_not_exist);
					}

					contentPaths.add(notFound);
				}

				// The second pass loads each content item's bookmarks with one database call per
				// group.
				for (int i = 0; i < contents.size(); i++)
				{
					bookmarks = contentDb.getBookmarksByContent(contents.get(i).contentId);
					
					Map<String, Object> provInfo = new HashMap<String, Object>();

					provInfo.put("prov", contents.get(i));
					groupList.add(provInfo);

					Map<String, Object> extraInfo = new HashMap<String, Object>();
					extraInfo.put("extra", contentPaths.get(i));
					extra1List.add(extraInfo);
					childListInfo = new ArrayList<Map<String, Object>>();
					for (int k = 0; k < bookmarks.size(); k++)
					{
						Map<String, Object> cityInfo = new HashMap<String, Object>();
						cityInfo.put("city", bookmarks.get(k));
						childListInfo.add(cityInfo);
					}
					
					childList.add(childListInfo);
				}

				// The data is set before expanding, so every group opens with its bookmarks
				// visible. An exception earlier in the try leaves the adapter with its previous
				// data.
				bookmarkAdapter.setData(groupList, childList);
				bookmarkAdapter.setGroupExtraListData(extra1List);
				bookmarkAdapter.expandAllGroups();
			}
			catch (Ncg2Exception e)
			{
				SyncLogger.logException(getActivity(), "EXCEPTION", e);
			}
			catch (Exception e)
			{
				SyncLogger.logException(getActivity(), "EXCEPTION", e);
			}
		}
	}

	@Override
	protected void setupActionBar()
	{
		super.setupActionBar();
		
		String title = null;
		
		try
		{
			// Uses a new database handle of its own instead of the contentDb field.
			ContentDatabase contentDb = new ContentDatabase(getActivity(), "SmartNetsyncDB");
			CategoryItem item = contentDb.getCategoryById(categoryIndex);
			
			// The title is a fixed label joined to the category name; an unknown category gives an
			// empty title. On a database error the method returns before touching the action bar.
			if (item != null)
				title = "북마크"+"-"+item.categoryName;
			else
				title = "";
		}
		catch (SyncException e)
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
			return;
		}
		catch (Exception e)
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
			return;
		}	
		
		ActionBar actionBar = getActionBar();
		BaseActivity baseActivity = (BaseActivity)getActivity();
		
		actionBar.setTitle(title);		
		
		// Both known UI types show the up arrow; any other type leaves it as the base class set
		// it.
		if (baseActivity.getUiType() == BaseActivity.AppUiType.APPUITYPE_MAIN)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		else if (baseActivity.getUiType() == BaseActivity.AppUiType.APPUITYPE_DRAWER)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		try
		{
			// The adapter is created only if the list area exists in the inflated layout; the
			// database is opened and the list loaded either way.
			contentContainer = (android.view.ViewGroup)getView().findViewById(R.id.mybookmarklistarea);

			if (contentContainer != null)
			{
				createAdapter();
				bookmarkAdapter.setGroupIndicator(null);
				bookmarkAdapter.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
				bookmarkAdapter.clearChoices();
			}

			contentDb = new ContentDatabase(getActivity(), "SmartNetsyncDB");

			if (contentDb != null)
			{
				refreshList();
			}
		}
		catch (SyncException e)
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}
		catch (Exception e)
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Both fields are set before the base class onCreate runs.
		playbackCallback = PlayerActivity.PlayType.PLAYTYPE_BOOKMARK;
		editModeFlag = new StateFlag();

		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{ 
		super.onCreateOptionsMenu(menu, inflater);

		final FragmentActivity activity = getActivity();

		// The menu is added and the title set only when the activity is not a drawer activity or
		// its drawer is closed.
		if ((!(activity instanceof DrawerActivity))
			|| !((DrawerActivity) activity).isDrawerOpen())
		{
			inflater.inflate(R.menu.menu_mainscreen_sd, menu);
			setupActionBar();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
			return inflater.inflate(layout.layout_mybookmark_fagment, container, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int menuItemId = item.getItemId();
		
		// The edit item toggles between modes. The first tap clears checks and switches the
		// adapter to mode 1; the second asks to delete what is checked, returns to mode 0 and
		// restores the title. The list reloads after either tap.
		if (menuItemId == R.id.action_edit)
		{
			if (!editModeFlag.isFlag())
			{
				clearSelection();
				bookmarkAdapter.setAdapterMode(1);
				editModeFlag.setFlag(true);
				item.setTitle(getString(string.menu_multi_edit_delete));
			}
			else
			{
				// This call only opens the dialog. Deletion happens later, when OK is pressed,
				// after the mode and flag have already been reset.
				confirmDeleteSelected();
				bookmarkAdapter.setAdapterMode(0);
				editModeFlag.setFlag(false);
				item.setTitle(getString(string.menu_multi_edit_edit));
			}

			refreshList();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		final FragmentActivity activity = getActivity();

		// Of the shared menu, only the edit item stays visible on this screen.
		if ((!(activity instanceof DrawerActivity))
			|| !((DrawerActivity) activity).isDrawerOpen())
		{
			menu.findItem(R.id.action_search).setVisible(false);
			menu.findItem(R.id.action_refresh).setVisible(false);
			menu.findItem(R.id.action_home).setVisible(false);
			menu.findItem(R.id.action_edit).setVisible(true);
			menu.findItem(R.id.action_overflow).setVisible(false);
			menu.findItem(R.id.action_sort).setVisible(false);
			menu.findItem(R.id.action_view).setVisible(false);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Leaves edit mode on return and closes the screen if the category no longer has
		// bookmarked content.
		editModeFlag.reset();
		popBackStackIfEmpty();
	}
}
