/*
 * Lists the categories under one parent id and lets the user open one, play the favorites, or
 * delete categories one at a time or in bulk. onActivityCreated builds a multiple-choice list,
 * opens the database and loads the list. If auto update is enabled in AppSettings, it also starts
 * an LmsSyncTask for the same parent id. refreshList may first delete categories that hold no
 * content, but only when a stored preference marks the database as converted. The edit menu item
 * switches between browsing and a check mode, and its second tap asks to delete the checked rows.
 */
package com.privofen.smartnetsync.ui;

import com.privofen.smartnetsync.core.R;
import com.privofen.smartnetsync.core.R.layout;
import com.privofen.smartnetsync.core.R.string;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.privofen.smartnetsync.core.AppSettings;
import com.privofen.smartnetsync.core.LmsSyncTask;
import com.privofen.smartnetsync.core.SyncException;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.ui.activity.PlayerActivity;
import com.privofen.smartnetsync.util.FileUtils;

import java.util.ArrayList;

public class CategoryFragment extends BaseFragment
{
	private final String logTag = CategoryFragment.class.toString();
	/**
	 * Created in onActivityCreated and null before that.
	 */
	protected ContentListView2 categoryAdapter = null;
	/**
	 * Parent id whose categories are listed, set by onSelectionChanged. At -1, refreshList logs
	 * that no id has been given and then queries anyway.
	 */
	protected int parentId = -1;
	protected int favoriteIconRes = -1;
	protected int favoriteTextColorRes = -1;

	public static CategoryFragment newInstance(String key1, String value1, 
		String key2, String value2)
	{
		CategoryFragment newInstance = new CategoryFragment();

		Bundle args = new Bundle();

		args.putString(key1, value1);
		args.putString(key2, value2);

		newInstance.setArguments(args);

		return newInstance;
	}

	/**
	 * Walks positions from last to first and deletes the category at each checked one through the
	 * base class deleteCategory. An empty checked array skips both the deletes and the clearing of
	 * choices.
	 */
	private void deleteSelectedCategories()
	{
		SyncLogger.logEvent(getActivity(), "APPROACH", logTag + ":_deleteListData", "");

		SparseBooleanArray isSelected = categoryAdapter.getCheckedItemPositions();
		int itemCount = categoryAdapter.getCount();

		try
		{
			if (isSelected.size() != 0)
			{
				for (int i = itemCount - 1; i >= 0; i--)
				{
					if (isSelected.get(i))
					{
						int assignedId = categoryAdapter.getItemKey(i);
						deleteCategory(assignedId);
					}
				}

				categoryAdapter.clearChoices();
			}
		}
		catch (Exception e)
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}
	}

	/**
	 * With no favorite categories under the parent, a short toast is shown and nothing plays.
	 * Otherwise the callback is asked to play with type 6 and the parent id.
	 */
	View.OnClickListener favoriteClickListener 
		= new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			ArrayList<CategoryItem> startIds = contentDb.getFavoriteCategories(parentId);

			if (startIds.size() == 0)
			{
				Toast.makeText(getActivity(), 
					getActivity().getString(string.fragment_normal_no_favorite_content),
					Toast.LENGTH_SHORT).show();

				return;
			}

			contentCallback.onPlayRequested(6, parentId);
		}
	};

	/**
	 * Counts the checked positions so the message can start with the number, so 2 checked rows
	 * give "2" followed by the categories message. With none checked, no dialog appears. Cancel
	 * unchecks everything.
	 */
	protected void confirmDeleteSelectedCategories()
	{
		SparseBooleanArray isSelected = categoryAdapter.getCheckedItemPositions();
		int itemCount = categoryAdapter.getCount();
		int selectedItemCount = 0;

		for (int i = itemCount - 1; i >= 0; i--)
		{
			if (isSelected.get(i))
			{
				selectedItemCount++;
			}
		}

		if (selectedItemCount == 0)
		{
			return;
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

		dialog.setTitle(getActivity().getString(string.dialog_title_delete));
		dialog.setMessage((selectedItemCount) 
			+ getActivity().getString(string.dialog_message_delete_categorys));

		dialog.setPositiveButton(getActivity().getString(string.dialog_button_ok),
			new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				deleteSelectedCategories();
			}
		});

		dialog.setNegativeButton(getActivity().getString(string.dialog_button_cancel),
			new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				categoryAdapter.clearChoices();
			}
		});

		dialog.create().show();
	}

	@Override
	public void onSelectionChanged(int categoryId)
	{
		this.parentId = categoryId;
	}

	@Override
	public void onItemClicked(View v, int position, long id, int contentId)
	{
		// Outside edit mode a tap asks the callback to play with type 5 and the tapped id; in edit
		// mode this method ignores the tap.
		if (!editModeFlag.isFlag())
		{
			contentCallback.onPlayRequested(5, contentId);
		}
	}

	protected void clearSelection()
	{
		categoryAdapter.clearChoices();
	}

	/**
	 * A long press offers to delete that one category, whatever the edit mode.
	 */
	@Override
	public void onItemLongClicked(View v, int position, long id, final int assignedId)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

		dialog.setTitle(getActivity().getString(string.dialog_title_delete));
		dialog.setMessage(getActivity().getString(string.dialog_message_delete_category));

		dialog.setPositiveButton(getActivity().getString(string.dialog_button_ok),
			new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				deleteCategory(assignedId);
			}
		});

		dialog.setNegativeButton(getActivity().getString(string.dialog_button_cancel), null);

		dialog.create().show();
	}

	@Override
	public void refreshList()
	{
		if (parentId == -1)
		{
			SyncLogger.logEvent(getActivity(), "APPROACH", 
				logTag + ":updateListData", "enterprise index is empty");
		}

		if (contentDb != null)
		{
			try
			{
				ArrayList<CategoryItem> childList = contentDb.getCategoriesByEnterprise(parentId); 
				// The preference is read as text and parsed with case ignored. Anything other than
				// "true" counts as not converted, and a missing key defaults to "false".
				Boolean bConverted = Boolean.valueOf(FileUtils.getPreference(getActivity(),
					getActivity().getString(string.PREF_KEY_IS_DB_CONVERTED), "false"));

				if (bConverted)
				{
					// Remove categories that no longer hold any content
					for (CategoryItem item : childList)
					{
						int childCount = contentDb.countContentsByCategory(item.categoryId);

						if (childCount == 0)
						{
							contentDb.deleteCategory(item.categoryId);
						}
					}
				}

				// Queried again so the list does not show any category removed above.
				ArrayList<CategoryItem> items = contentDb.getCategoriesByEnterprise(parentId);

				categoryAdapter.setListData(items);
			}
			catch (Exception e)
			{
				SyncLogger.logException(getActivity(), "EXCEPTION", e);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		try
		{
			contentContainer = (android.view.ViewGroup)getView().findViewById(R.id.mycategorylistarea);

			if (contentContainer != null)
			{
				categoryAdapter = new ContentListView2(getActivity(), contentContainer, 
					AbsListView.CHOICE_MODE_MULTIPLE, this, true);
				categoryAdapter.setItemsCanFocus(false);
				categoryAdapter.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				categoryAdapter.clearChoices();
			}

			contentDb = new ContentDatabase(getActivity(), "SmartNetsyncDB");

			if (contentDb != null)
			{
				refreshList();
			}

			// Started after the first load, using the parentId known at this point.
			if (AppSettings.getInstance().isAutoUpdate())
			{
				new LmsSyncTask((ActionBarActivity) getActivity(), parentId).execute();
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
		// Marks playback started from here as the download type; set before the base class
		// onCreate runs.
		playbackCallback = PlayerActivity.PlayType.PLAYTYPE_DOWNLOAD;
		editModeFlag = new StateFlag();

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		final FragmentActivity activity = getActivity();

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
		View rootView = inflater.inflate(layout.layout_mycategory_fragment, container, false);

		Button btnFavorite = (Button) rootView.findViewById(R.id.btnFavorite);

		// Each field is applied only when it holds a real resource id; the -1 defaults are not
		// resource ids and leave the layout's own styling.
		if (favoriteIconRes != -1)
		{
			btnFavorite.setBackgroundResource(favoriteIconRes);
		}
		if (favoriteTextColorRes != -1)
		{
			btnFavorite.setTextColor(getResources().getColorStateList(favoriteTextColorRes));
		}
		btnFavorite.setOnClickListener(favoriteClickListener);

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int menuItemId = item.getItemId();

		// Same toggle as the bookmark screen. The first tap enters mode 1 with cleared checks; the
		// second opens the delete dialog and returns to mode 0. Deletion happens only when OK is
		// pressed, after the refreshList below has already run.
		if (menuItemId == R.id.action_edit)
		{
			if (!editModeFlag.isFlag())
			{
				clearSelection();
				categoryAdapter.setAdapterMode(1);
				editModeFlag.setFlag(true);
				item.setTitle(getString(string.menu_multi_edit_delete));
			}
			else
			{
				confirmDeleteSelectedCategories();
				categoryAdapter.setAdapterMode(0);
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

		// Of the shared menu, only the edit item stays visible here.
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

		// Leaves edit mode whenever the screen comes back to the front.
		editModeFlag.reset();
	}
}
