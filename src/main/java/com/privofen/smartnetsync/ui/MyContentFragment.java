/*
 * Shows the downloaded contents of one category as a checkable list, with a one-row header list
 * for the category itself, and plays or cleans up items when they are tapped. onActivityCreated
 * builds both ContentListView2 lists and the database, then refreshList fills them using
 * categoryId, which onSelectionChanged sets. A tap asks PlaybackChecker what to do, then either
 * plays the content or deletes its license, its category or the content. A long tap, or the edit
 * menu item followed by a dialog, deletes contents. editModeFlag, toggled by the edit item, blocks
 * playback while rows are being selected, and clickLocked keeps accepted taps at least two seconds
 * apart.
 */
package com.privofen.smartnetsync.ui;

import com.privofen.smartnetsync.core.R;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

/**
 * 나의 컨텐츠 생성 Fragment
 *
 */
public class MyContentFragment extends BaseFragment
{
	/**
	 * Class.toString gives "class " followed by the fully qualified name, and that string prefixes
	 * every event log tag here.
	 */
	private final String logTag = MyContentFragment.class.toString();	
	// REFERENCE _ 다운로드 완료된 Content ListView
	protected ContentListView2 contentListView = null;
	/**
	 * Header list holding only the current category; refreshList replaces its data only when the
	 * category has contents.
	 */
	protected ContentListView2 categoryListView = null;
	/**
	 * Category whose contents are listed; it stays -1 until onSelectionChanged sets it and is
	 * passed as-is to every category and content lookup.
	 */
	protected int categoryId = -1;

	// REFERENCE _ Button Resource Value
	protected int bookmarkBackground = -1;
	/**
	 * For these four fields, -1 keeps the layout's own background or text color; any other value
	 * is used by onCreateView as a drawable or color-state-list resource id, so it must be set
	 * before the view is created.
	 */
	protected int favoriteBackground = -1;
	protected int bookmarkTextColor = -1;
	protected int favoriteTextColor = -1;
	
	/**
	 * Set for two seconds after each accepted tap so that repeated taps in that window are
	 * dropped.
	 */
	protected boolean clickLocked = false;

	// 리스트 아이템 모드
	protected int categoryListMode = 2;
	/**
	 * Passed to ContentListView2 as the mode of the content list; categoryListMode does the same
	 * for the header list.
	 */
	protected int contentListMode = 3;

	/**
	 * newInstance
	 * @return MyContentFragment
	 */
	public static MyContentFragment newInstance(String param1, String param2, String param3, String param4)
	{
		// Stores the value param2 under the key param1 and the value param4 under the key param3
		// as the fragment arguments.
		MyContentFragment fragment = new MyContentFragment();
		Bundle args = new Bundle();
		args.putString(param1, param2);
		args.putString(param3, param4);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	//Delete 임시 list 으로 삭제
	protected void showDeleteConfirmDialog() {
		// Counts the checked positions so the dialog can state how many contents will go. For
		// example, with positions 0 and 2 checked in a list of four, count is 2 and the message
		// starts with "2". When nothing is checked, no dialog appears.
		int count = 0;
		SparseBooleanArray checkedIds = contentListView.getCheckedItemPositions();
		for(int i = contentListView.getCount() - 1; i >= 0; --i) {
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
				R.string.dialog_message_delete_contents));
		alert.setPositiveButton(this.getActivity().getString(
				R.string.dialog_button_ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Deletion runs only from the OK button, after this method has returned, so the
				// caller has already switched the adapter back out of edit mode by then.
				deleteCheckedContents();
			}
		});
		alert.setNegativeButton(this.getActivity().getString(
				R.string.dialog_button_cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancelling drops the selection so that no checked rows carry over to the next
				// edit.
				contentListView.clearChoices();
			}
		});
		alert.create().show();
	}
	
	private void deleteCheckedContents() {
		
		SyncLogger.logEvent(getActivity(), "APPROACH",
				logTag + ":_deleteListData", "");
		
		// Checked positions are read again when OK is pressed rather than reusing the count shown
		// in the dialog.
		SparseBooleanArray checkedIds = contentListView.getCheckedItemPositions();

		try {
			if(checkedIds.size() != 0) {
				// Each checked position is mapped to its item key with getItemKey and handed to
				// deleteContent; the boolean that deleteContent returns is not used here.
				for (int i = contentListView.getCount() - 1; i >= 0; --i) {
					if (checkedIds.get(i)) {
						deleteContent(contentListView.getItemKey(i));
					}
				}
			
				// Choices are cleared only when the array held entries; an exception part way
				// through is logged, leaving the later rows unprocessed and the choices as they
				// were.
				contentListView.clearChoices();
			}
			}
	      catch (Exception e)
	      {
	      	SyncLogger.logException(getActivity(), "EXCEPTION", e);
	      }
	}
	
	@Override
	public void onSelectionChanged(int categoryIndex)
	{
		// The index is stored unchanged and then used as the category id in all later database
		// lookups.
		this.categoryId = categoryIndex;
	}

	/* ************************************************************
	 * 
	 * interface methods = callback
	 * 
	 * ************************************************************
	 */
	@Override
	public void onItemClicked(View view, int pos, long id, int ctrtKey)
	{
		//Edit 모드일 때에는 재생시키지 않는다.
		if(editModeFlag.isFlag() == true)
			return;
		// A tap while locked is dropped. For example, a second tap 500 ms after the first is
		// ignored, while one after 2000 ms is handled.
		if(clickLocked == true)
			return;
		clickLocked = true;
		// new Handler() binds to the calling thread's Looper, so the unlock and refreshList run on
		// that thread two seconds later, which also reloads the list after any deletion below.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		  @Override
		  public void run() {
			  clickLocked = false;
			  refreshList();
		  }
		}, 2000);
		
		
		try {
			// The content row is read before the check so that its contentId, categoryId and name
			// are ready for every branch.
			ContentItem content = contentDb.getContentById(ctrtKey);
			playbackState = new PlaybackChecker(getActivity());
			// The result picks the action: 0 calls playContent with -1 as its second argument, 1
			// deletes the license, 2 deletes the category, and 4 deletes the content; any other
			// result does nothing.
			int check = playbackState.checkAndPlay(ctrtKey);
			
			switch(check) {
			
			case 0:
			{	
				playContent(content.contentId, -1);
			}
			break;
			case 1:
			{
				// A failed delete shows the content name followed by the failure text and logs a
				// RESULT event; a successful delete stays silent.
				if(!deleteLicense(content.contentId)){
					Toast.makeText(
							this.getActivity(),
							content.contentName+this.getActivity().getString(R.string.function_delete_license),
							Toast.LENGTH_SHORT).show();
					SyncLogger.logEvent(this.getActivity(), "RESULT",
							logTag + ":checkValidity", getActivity().getString(
									R.string.function_delete_license));	
				}
			}
			break;
			case 2:
			{
				// Deletes by the categoryId stored on the content row, not by the categoryId field
				// of this fragment.
				if(!deleteCategory(content.categoryId)){
				Toast.makeText(
						this.getActivity(),
						content.contentName+this.getActivity().getString(R.string.function_delete_category),
						Toast.LENGTH_SHORT).show();
				SyncLogger.logEvent(this.getActivity(), "RESULT",
						logTag + ":checkValidity", getActivity().getString(
								R.string.function_delete_category));
				}
			}
			break;
			case 4:
			{
				if(!deleteContent(content.contentId)){
					Toast.makeText(
							this.getActivity(),
							content.contentName+this.getActivity().getString(R.string.function_delete_content),
							Toast.LENGTH_SHORT).show();
					SyncLogger.logEvent(this.getActivity(), "RESULT",
							logTag + ":checkValidity", getActivity().getString(
									R.string.function_delete_content));
				}
				
			}break;
				
			}
			
			
			   
		} catch (Exception e) {
			// Any failure, including a null content row, is logged here, and the click lock still
			// releases through the runnable posted above.
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}
		
		
	}

	protected void clearSelection()
	{
		contentListView.clearChoices();
	}

	@Override
	public void onItemLongClicked(View view, int pos, long id, final int ctrtKey)
	{
		// A long press offers a single deletion whether or not edit mode is on; ctrtKey is final
		// so the OK listener can still use it after this method returns.
		AlertDialog.Builder alert = new AlertDialog.Builder(
				this.getActivity());
		alert.setTitle(this.getActivity().getString(
				R.string.dialog_title_delete));
		alert.setMessage(this.getActivity().getString(
				R.string.dialog_message_delete_content));
		alert.setPositiveButton(this.getActivity().getString(
				R.string.dialog_button_ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (!deleteContent(ctrtKey))
				{
					Toast.makeText(
							MyContentFragment.this.getActivity(),
							MyContentFragment.this.getActivity().getString(
									R.string.function_delete_content),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		alert.setNegativeButton(this.getActivity().getString(
				R.string.dialog_button_cancel), null);
		alert.create().show();
	}

	@Override
	public void refreshList()
	{
		// Raw list of label strings kept in the same order as the contents, so label i belongs to
		// content i.
		ArrayList	entries = new ArrayList();
		String name;
		Ncg2Agent agent = Ncg2SdkFactory.getNcgAgentInstance();
		if(contentDb != null)
		{
			try {
				ArrayList<ContentItem> contentsOfCategories = contentDb.getContentsByCategory(categoryId);
				//Category Name 을 ListView item 에 출력
				if(contentsOfCategories.size()==0&&getFragmentManager().getBackStackEntryCount()>0){
					getFragmentManager().popBackStack();
					return;
				}
				
				for(int i=0; i<contentsOfCategories.size(); i++)
				{
					// The existence test comes first, so isNcgContent only sees paths of files
					// that exist; a missing file gets the not-exist label whatever its type.
					if(!FileUtils.fileExists(contentsOfCategories.get(i).contentFilePath)){
						name = getActivity().getString(R.string.fragment_narmal_file_not_exist);
					}
					else if(agent.isNcgContent(contentsOfCategories.get(i).contentFilePath)){//ncg이면 ncg컨텐츠 이름을 제공해준다. 
						name = contentsOfCategories.get(i).licenseInfo;
					}
					else{
						name = getActivity().getString(R.string.license_not_ncg_file);
					}
					
					entries.add(name);
				}
				contentListView.setListData(contentsOfCategories);
				contentListView.setExtraListData(entries);
				// The header row is replaced only when there is content; otherwise it keeps its
				// previous data.
				if(contentsOfCategories.size()>0){
					ArrayList<CategoryItem> entries2 = new ArrayList<CategoryItem>();
					CategoryItem categoryItem;
					categoryItem = contentDb.getCategoryById(categoryId);
					entries2.add(categoryItem);
					categoryListView.setListData(entries2);
				}
			} catch (Ncg2Exception e) {
				SyncLogger.logException(getActivity(), "EXCEPTION", e);
		      } catch (Exception e)
		      {
		      	SyncLogger.logException(getActivity(), "EXCEPTION", e);
		      }
		}
	}

	@Override
	protected void setupActionBar()
	{
		// super runs first, so if the lookup below fails and this method returns early, the bar
		// keeps whatever super set.
		super.setupActionBar();
		String titleString;
		ContentDatabase cdb;
		try {
			// Opens a separate ContentDatabase instead of reading contentDb, so this method does
			// not depend on onActivityCreated having run.
			cdb = new ContentDatabase(getActivity(),
					"SmartNetsyncDB");
			CategoryItem categoryItem = cdb.getCategoryById(categoryId);
			if(categoryItem != null)
			{
				titleString = categoryItem.categoryName;
			}
			else
			{
				// When the lookup returns null, the title is an empty string.
				titleString = "";
			}
		} catch (SyncException e) {
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
			return;
		} catch (Exception e)
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
			return;
		}
		ActionBar actionbar = getActionBar();
		BaseActivity parentActivity = (BaseActivity)getActivity();
		actionbar.setTitle(titleString);
		// Both the MAIN and DRAWER ui types show the up arrow; any other type leaves that setting
		// as super left it.
		if(parentActivity.getUiType() == BaseActivity.AppUiType.APPUITYPE_MAIN)
		{
			actionbar.setDisplayHomeAsUpEnabled(true);
		}else if(parentActivity.getUiType() == BaseActivity.AppUiType.APPUITYPE_DRAWER){
			actionbar.setDisplayHomeAsUpEnabled(true);
	}
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		try {
			// REFERENCE _ 하단 category fragment listview 생성
			contentContainer = (ViewGroup) getView().findViewById(
					R.id.onemycategorylistarea);
			if (contentContainer != null) {
				categoryListView = new ContentListView2(getActivity(), contentContainer, categoryListMode, this, false);
				categoryListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				categoryListView.clearChoices();
			}
			// REFERENCE _ 하단 mycontent fragment listview 생성
			secondaryContainer = (ViewGroup) getView().findViewById(
					R.id.mycontentlistarea);
			if (secondaryContainer != null) {
				contentListView = new ContentListView2(getActivity(), secondaryContainer, contentListMode, this, true);
				contentListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				contentListView.clearChoices();
			}
			// The database is opened after the lists exist so that refreshList can fill them
			// straight away.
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
		// editModeFlag must exist before onItemClicked, onOptionsItemSelected or onResume
		// dereference it.
		playbackCallback = PlayerActivity.PlayType.PLAYTYPE_DOWNLOAD;
		editModeFlag = new StateFlag();
		super.onCreate(savedInstanceState);
		// setHasOptionsMenu lets the fragment receive the menu callbacks below.
		setHasOptionsMenu(true);
	}
	
	//OptionsMenu 는 Action Bar 와 연관해서 생각
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
	{
		super.onCreateOptionsMenu(menu, menuInflater);
		// While the drawer is open, no menu is inflated and the action bar is left alone.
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
		// Both buttons are wired here, before onActivityCreated runs, so their listeners only read
		// contentDb and categoryId when they are clicked.
		View fragmentView = inflater.inflate(
				R.layout.layout_mycontent_fragment, container,
				false);
		Button bookmarkBtn = (Button) fragmentView
				.findViewById(R.id.btnBookmark);
		if (bookmarkBackground != -1)
			bookmarkBtn.setBackgroundResource(bookmarkBackground);
		if (bookmarkTextColor != -1)
			bookmarkBtn.setTextColor(this.getResources().getColorStateList(bookmarkTextColor));
		bookmarkBtn.setOnClickListener(bookmarkClickListener);

		Button favoriteBtn = (Button) fragmentView
				.findViewById(R.id.btnFavorite);
		if (favoriteBackground != -1)
			favoriteBtn.setBackgroundResource(favoriteBackground);
		if (favoriteTextColor != -1)
			favoriteBtn.setTextColor(this.getResources().getColorStateList(favoriteTextColor));
		favoriteBtn.setOnClickListener(favoriteClickListener);

		return fragmentView;
	}
	
	/**
	 * Checks that the category has at least one bookmarked content, then sends request 7 with the
	 * category id. If the check throws, the exception is logged and the request is still sent.
	 */
	View.OnClickListener bookmarkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				//북마크가 없는 사용자라면
				if(contentDb.getContentsWithBookmarks(categoryId).size() == 0) {
					Toast.makeText(
							MyContentFragment.this.getActivity(),
							MyContentFragment.this.getActivity().getString(
									R.string.fragment_normal_no_bookmark_content),
							Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
				SyncLogger.logException(getActivity(), "EXCEPTION", e);
			}
			
			//나의 컨텐츠에서 클릭되었을 때는 이 카테고리 값만 가지고 온다
			contentCallback.onPlayRequested(7, categoryId);// mycontent에서 북마크클릭시
		}
	};
	/**
	 * Looks up the current category and sends request 6 with its enterpriseId when favorites
	 * exist; otherwise it shows a toast.
	 */
	View.OnClickListener favoriteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CategoryItem category = contentDb.getCategoryById(categoryId);
			// Favorites are looked up by the enterprise of the stored category.
			if(contentDb.getFavoriteCategories(category.enterpriseId).size() == 0) {
				Toast.makeText(
						MyContentFragment.this.getActivity(),
						MyContentFragment.this.getActivity().getString(
								R.string.fragment_normal_no_favorite_content),
						Toast.LENGTH_SHORT).show();
			} else {
				contentCallback.onPlayRequested(6,
										category.enterpriseId);// mycontent에서 favorite클릭시
			}
		}
	};
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The edit item toggles. The first press clears choices, sets adapter mode 1, raises
		// editModeFlag and retitles the item to delete. The second press opens the delete dialog
		// and then, without waiting for it, returns to mode 0, lowers the flag and retitles the
		// item to edit.
		int selectedItem = item.getItemId();
		if(selectedItem == R.id.action_edit) {
			if(editModeFlag.isFlag() == false) {
				clearSelection();
				contentListView.setAdapterMode(1);
				editModeFlag.setFlag(true);
				item.setTitle(getString(R.string.menu_multi_edit_delete));
			} else {
				showDeleteConfirmDialog();
				contentListView.setAdapterMode(0);	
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
			// Of the items in the shared menu, only edit is shown; search, refresh, home,
			// overflow, sort and view are hidden.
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
	public void onResume(){
		super.onResume();
		// Resets the flag on every resume, using the instance created in onCreate.
		editModeFlag.reset();
	}

}
