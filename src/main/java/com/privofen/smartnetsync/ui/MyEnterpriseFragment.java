/*
 * Lists every enterprise in the database and lets the user open one or remove it.
 * onActivityCreated builds the list and the database, and refreshList loads all enterprises into
 * it. Tapping an enterprise that has categories logs the session out and hands its key to
 * contentCallback. Removal goes through deleteEnterprise, which fetches the enterprise, releases
 * the device through SettingFragment and reloads the list. It runs for one item after a long
 * press, or for each checked item after the edit-menu dialog. editModeFlag, toggled by the edit
 * item, stops taps from opening enterprises while rows are being selected.
 */
package com.privofen.smartnetsync.ui;

import com.privofen.smartnetsync.core.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.privofen.smartnetsync.core.SessionInfo;
import com.privofen.smartnetsync.core.SyncException;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.ui.activity.PlayerActivity;

import java.util.ArrayList;

/**
 * 나의 기관 생성 Fragment
 *
 */
public class MyEnterpriseFragment extends BaseFragment	
{
	/**
	 * Holds "class " plus the qualified name, as Class.toString gives it, and prefixes the event
	 * log tags.
	 */
	private final String logTag = MyEnterpriseFragment.class.toString();	
	// REFERENCE
	protected ContentListView2 enterpriseListView = null;

	/**
	 * newInstance
	 * @return MyEnterpriseFragment
	 */
	public static MyEnterpriseFragment newInstance(String param1, String param2, String param3, String param4)
	{
		// Stores the value param2 under the key param1 and the value param4 under the key param3
		// as the fragment arguments.
		MyEnterpriseFragment fragment = new MyEnterpriseFragment();
		Bundle args = new Bundle();
		args.putString(param1, param2);
		args.putString(param3, param4);
		fragment.setArguments(args);	
		return fragment;
	}
	
	//Delete 임시 list 으로 삭제
		protected void showDeleteConfirmDialog() {
			// Counts the checked positions for the message; with none checked no dialog appears,
			// and two checked rows give a message starting with "2".
			int count = 0;
			SparseBooleanArray checkedIds = enterpriseListView.getCheckedItemPositions();
			for(int i = enterpriseListView.getCount() - 1; i >= 0; --i) {
				if(checkedIds.get(i)) {
					++count;
				}
			}
			
			if(count == 0) {
				return;
			}
			
			AlertDialog.Builder alert = new AlertDialog.Builder(
					this.getActivity());
			alert.setTitle(this.getActivity().getString(
					R.string.dialog_title_delete));
			alert.setMessage(count + this.getActivity().getString(
					R.string.dialog_message_delete_enterprises));
			alert.setPositiveButton(this.getActivity().getString(
					R.string.dialog_button_ok), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Deletion happens only on OK, after the caller has already left edit mode.
					deleteCheckedEnterprises();
				}
			});
			alert.setNegativeButton(this.getActivity().getString(
					R.string.dialog_button_cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					enterpriseListView.clearChoices();
				}
			});
			alert.create().show();
		}
		
		private void deleteCheckedEnterprises() {
			
			SyncLogger.logEvent(getActivity(), "APPROACH",
					logTag + ":_deleteListData", "");
			
			// Release must be allowed first; when canReleaseDevice returns false, nothing is
			// deleted and the selection is dropped.
			if(SettingFragment.canReleaseDevice(getActivity(), true) == false) {
				enterpriseListView.clearChoices();
				return;
			}
			
			SparseBooleanArray checkedIds = enterpriseListView.getCheckedItemPositions();

			try {
				// An empty array returns early and leaves the choices as they are.
				if(checkedIds.size() == 0) return;
				
					// Each checked position's key goes to deleteEnterprise, which reloads the list
					// after every removal, so the list is refreshed once per removed enterprise.
					for (int i = enterpriseListView.getCount() - 1; i >= 0; --i) {
						if (checkedIds.get(i)) {
							deleteEnterprise(enterpriseListView.getItemKey(i));
						}
					}
				
					enterpriseListView.clearChoices();
				}
		      catch (Exception e)
		      {
		      	SyncLogger.logException(getActivity(), "EXCEPTION", e);
		      }
		}

		private void deleteEnterprise(int enterpriseKey) {
			
			SyncLogger.logEvent(getActivity(), "APPROACH",
					logTag + ":deleteEnterprise", "");
			
			try {
				// The enterprise is fetched by key and passed whole to releaseDevice; a failure at
				// either step is logged and skips the reload.
				EnterpriseItem enterprise = contentDb.getEnterpriseById(enterpriseKey);
				SettingFragment.releaseDevice(getActivity(), enterprise);
				refreshList();
			} catch (SyncException e) {
				SyncLogger.logException(getActivity(), "EXCEPTION", e);
			} catch (Exception e) {
				SyncLogger.logException(getActivity(), "EXCEPTION", e);
			}
		}
	
	/**
	 * Selection changes are ignored because this screen always shows all enterprises.
	 */
	@Override
	public void onSelectionChanged(int categoryIndex)
	{
	}

	/* ************************************************************
	 * 
	 * interface methods = callback
	 * 
	 * ************************************************************
	 */

	@Override
	public void onItemClicked(View view, int position, long id, int itemKey)
	{
		if(editModeFlag.isFlag() == true)//Edit mode로 설정되었을 때 아이템 삭제용임.
			return;
		try {
			// An enterprise with no categories only shows a toast, logs a RESULT event and drops
			// the selection. Otherwise the session is logged out before request 4 is sent with the
			// enterprise key.
			ArrayList<CategoryItem> entries = contentDb.getCategoriesByEnterprise(itemKey);
			
			if(entries.size() == 0) {
				Toast.makeText(
						this.getActivity(),
						this.getActivity().getString(
								R.string.fragment_normal_no_category),
						Toast.LENGTH_SHORT).show();
				SyncLogger.logEvent(this.getActivity(), "RESULT",
						logTag + ":itemClick", getActivity().getString(
								R.string.fragment_normal_no_category));
				enterpriseListView.clearChoices();
			}
			else {
				SessionInfo.getInstance().logout();
				contentCallback.onPlayRequested(4,
										itemKey);
			}
		} catch (Exception e) {
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}
		
		
	}

	protected void clearSelection()
	{
		enterpriseListView.clearChoices();
	}

	@Override
	public void onItemLongClicked(View view, int position, long id, final int itemKey)
	{
		// A long press removes a single enterprise through deleteEnterprise; itemKey is final so
		// the OK listener can use it later, and Cancel with a null listener only dismisses.
		AlertDialog.Builder alert = new AlertDialog.Builder(
				this.getActivity());
		alert.setTitle(this.getActivity().getString(
				R.string.dialog_title_delete));
		alert.setMessage(this.getActivity().getString(
				R.string.dialog_message_delete_enterprise));
		alert.setPositiveButton(this.getActivity().getString(
				R.string.dialog_button_ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				deleteEnterprise(itemKey);
			}
		});
		alert.setNegativeButton(this.getActivity().getString(
				R.string.dialog_button_cancel), null);
		alert.create().show();
	}

	@Override
	public void refreshList()
	{

		if(contentDb != null)
		{
			try {
				// Loads every enterprise, with no filter by selection, and replaces the list data.
				ArrayList<EnterpriseItem> entries = contentDb.getAllEnterprises();
				
				enterpriseListView.setListData(entries);
				
			} catch (SyncException e) {
				SyncLogger.logException(getActivity(), "EXCEPTION", e);
		      } catch (Exception e)
		      {
		      	SyncLogger.logException(getActivity(), "EXCEPTION", e);
		      }
		}
	}

	//setupActionBar는 BaseFragment설정을 따른다. 
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		try {
			// The list uses ContentListView2 mode 1 in multiple-choice mode with nothing checked,
			// and it is built only if the container exists.
			contentContainer = (ViewGroup) getView().findViewById(
					R.id.myenterpriselistarea);
			if (contentContainer != null) {
				enterpriseListView = new ContentListView2(getActivity(), contentContainer,
						1, this, true);
				enterpriseListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				enterpriseListView.clearChoices();
			}
			// The database is opened after the list exists so that refreshList can fill it at
			// once.
			contentDb = new ContentDatabase(getActivity(),
					"SmartNetsyncDB");

			if (contentDb != null)
			{
				refreshList();
			}
		} catch (SyncException e) {
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		} catch (Exception e)
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		playbackCallback = PlayerActivity.PlayType.PLAYTYPE_DOWNLOAD;
		// editModeFlag must exist before clicks, menu handling or onResume use it.
		editModeFlag = new StateFlag();
		super.onCreate(savedInstanceState);
		// setHasOptionsMenu lets the menu callbacks below run.
		setHasOptionsMenu(true);
	}
	
	//OptionsMenu 는 Action Bar 와 연관해서 생각
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
	{
		super.onCreateOptionsMenu(menu, menuInflater);
		// While the drawer is open, no menu is inflated and setupActionBar is skipped.
		FragmentActivity faActivity = getActivity();
		if (faActivity instanceof DrawerActivity
				&& ((DrawerActivity) faActivity).isDrawerOpen()) {
		} else {
			menuInflater.inflate(R.menu.menu_mainscreen_sd, menu);
			setupActionBar();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(
				R.layout.layout_myenterprise_fragment, container,
				false);
		
		return fragmentView;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The first press of edit clears choices, sets adapter mode 1 and raises the flag; the
		// second opens the delete dialog and, without waiting for it, returns to mode 0 and lowers
		// the flag.
		int selectedItem = item.getItemId();
		if(selectedItem == R.id.action_edit) {
			if(editModeFlag.isFlag() == false) {
				//삭제모드 설정
				clearSelection();
				enterpriseListView.setAdapterMode(1);
				editModeFlag.setFlag(true);
				item.setTitle(getString(R.string.menu_multi_edit_delete));
			} else {
				showDeleteConfirmDialog();
				enterpriseListView.setAdapterMode(0);	
				editModeFlag.setFlag(false);
				item.setTitle(getString(R.string.menu_multi_edit_edit));
			}
			
			// The list is reloaded in either case; other items go straight to super, whose result
			// is returned.
			refreshList();
		}
		return super.onOptionsItemSelected(item);
	}
	

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		FragmentActivity faActivity = getActivity();
		if (faActivity instanceof DrawerActivity
				&& ((DrawerActivity) faActivity).isDrawerOpen())
		{
		} else
		{
			// Only the edit item stays visible; search, refresh, home, overflow, sort and view are
			// hidden.
			MenuItem itemSearch = 
					menu.findItem(R.id.action_search);
			itemSearch.setVisible(false);
			MenuItem itemRefresh = 
					menu.findItem(R.id.action_refresh);
			itemRefresh.setVisible(false);
			MenuItem itemHome = 
					menu.findItem(R.id.action_home);
			itemHome.setVisible(false);
			MenuItem itemEdit = 
					menu.findItem(R.id.action_edit);
			itemEdit.setVisible(true);
			MenuItem itemOverflow = 
					menu.findItem(R.id.action_overflow);
			itemOverflow.setVisible(false);
			MenuItem itemSort = 
					menu.findItem(R.id.action_sort);
			itemSort.setVisible(false);
			MenuItem itemView = 
					menu.findItem(R.id.action_view);
			itemView.setVisible(false);
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Resets the flag on every resume, using the instance created in onCreate.
		editModeFlag.reset();
	}
}
