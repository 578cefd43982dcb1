/*
 * Lists protected content files from device storage in three modes: storage folders, the files
 * inside one folder, and search results by name. Users can sort, filter, mark favorites, and open
 * a file. A LoadFilesTask fills fileItems and displayItems in the background and then binds them
 * to listView. viewMode, currentPath and searchQuery decide what that task scans. Tapping a file
 * asks the agent about its license. A missing license leads to the serial dialog, server
 * authentication and a PcDownloadTask2, which reports back through messageHandler so the content
 * is played or a failure toast is shown.
 */
package com.privofen.smartnetsync.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2HttpException;
import com.privofen.smartnetsync.adapter.SettingsHelper;
import com.privofen.ncg2.Ncg2SdkFactory;
import com.privofen.smartnetsync.core.R;
import com.privofen.smartnetsync.core.ProgressManager;
import com.privofen.smartnetsync.core.SchemeMetadata;
import com.privofen.smartnetsync.core.NcgFileScanner;
import com.privofen.smartnetsync.core.PcDownloadTask2;
import com.privofen.smartnetsync.core.ServerRequestManager;
import com.privofen.smartnetsync.core.ServerMessages;
import com.privofen.smartnetsync.core.SyncException;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.database.FileItem;
import com.privofen.smartnetsync.database.Serial;
import com.privofen.smartnetsync.ui.activity.PlayerActivity;
import com.privofen.smartnetsync.ui.dialog.ChoiceDialogFragment;
import com.privofen.smartnetsync.ui.dialog.MessageDialog;
import com.privofen.smartnetsync.ui.dialog.SingleChoiceDialog;
import com.privofen.smartnetsync.util.FileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 SD 카드에서 콘텐츠를 다운로드해서 즐겨찾기를 설정하거나, 플레이하는 Fragment
 */

public class SdExplorerFragment extends BaseFragment implements View.OnClickListener, ChoiceDialogFragment.OnDialogEventListener {

	// log tag
	private final String logTag = SdExplorerFragment.class.toString();

	// NCG_SDK 객체
	protected Ncg2Agent ncgAgent = null;

	// 정렬 옵션 전역 변수
	protected static SortOrder sortDefault = SortOrder.NAME_ASC;
	/**
	 * These sort orders are static, so every instance of this fragment in the process shares them.
	 * The sort dialog writes folderSort or fileSort depending on viewMode, and updateViews
	 * reapplies the matching one after each reload.
	 */
	protected static SortOrder folderSort  = SortOrder.NAME_ASC;
	protected static SortOrder fileSort    = SortOrder.NAME_ASC;

	/**
	 * Positions preselected in the sort dialog, one per mode; each indexes the string array shown
	 * for that mode.
	 */
	protected static int folderSortIndex = 0;
	protected static int fileSortIndex = 0;

	// fragment 내의 view들
	protected TextView     currentPathView   = null;
	protected TextView     folderCountView   = null;
	protected TextView     fileCountView     = null;
	/**
	 * Created in onActivityCreated only when the list container exists, so it stays null before
	 * that.
	 */
	protected ContentListView2 listView = null;
	/**
	 * Made visible by updateViews whenever displayItems ends up empty.
	 */
	protected ImageView    noSdCardImage     = null;
	/**
	 * Assigned only when onCreateOptionsMenu inflates the menu with the drawer closed;
	 * onItemClicked collapses it in search mode.
	 */
	protected MenuItem     searchMenuItem    = null;
	/**
	 * Hidden while the search view is expanded and shown again when it collapses.
	 */
	protected Button upButton = null;

	// 현재 경로(파일목록 보여주는 경로)
	protected String currentPath = "";

	// 검색어
	protected String searchQuery = "";

	// 선택된 경로
	protected String selectedPath = "";

	// 결과 메시지
	protected String resultMessage = "";

	// empty 메시지
	protected String emptyMessage = "";

	// 검색 중인지
	protected boolean isSearching = false;

	// 뷰 필터
	protected String viewFilter = "";

	// 연속 터치 방지 flag
	protected boolean isClickLocked = false;

	// view와 표시될 데이터
	protected ArrayList<FileItem> fileItems = null;
	/**
	 * Holds the directory items followed by every file item; this is the list bound to listView,
	 * and onItemClicked indexes it by the clicked position.
	 */
	protected ArrayList<FileItem> displayItems = null;

	// 현재 표시 상태 정보 (폴더/파일/검색)
	protected ViewMode viewMode = ViewMode.FOLDER;

	// enum
	enum ViewMode {
		/**
		 * FOLDER lists storage roots, FILE lists the files found in currentPath, and SEARCH lists
		 * files whose names match searchQuery.
		 */
		FOLDER, FILE, SEARCH
	}

	// enum
	enum SortOrder {
		/**
		 * sortItems has no branch for the PLAYDATE values, so passing either one leaves the list
		 * order unchanged.
		 */
		DEFAULT,
		NAME_ASC, NAME_DES,
		DATE_ASC, DATE_DES,
		DATA_ASC, DATA_DES,
		PLAYDATE_ASC, PLAYDATE_DES
	}

	// Pc다운로드-기업명 목록
	protected ArrayList<String> pcNames = null;

	// 선택된 파일
	protected File selectedFile = null;

	//팝업메뉴 인덱스
	protected int viewIndex = 0;
	/**
	 * Remembered choice in each of the three filter sub-dialogs, passed back as the preselected
	 * position the next time that dialog opens.
	 */
	protected int view1Index = 0;
	protected int view2Index = 0;
	protected int view3Index = 0;

	/**
	 * Receives results from the PcDownloadTask2 started in startSdDownloadTask. The no-argument
	 * Handler constructor binds it to the Looper of the thread that builds this fragment, so
	 * handleMessage runs there.
	 */
	protected Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// what 0 reports success and what 3 reports failure with extra text in msg.obj; any
			// other value is ignored.
			switch (msg.what) {
				case 0:
					String message = String.valueOf(getString(R.string.business_logic_success_to_file_certification));
					SyncLogger.logEvent(getActivity(), "RESULT", logTag + ":sdDownloadHandler", message);

					try
					{
						// selectedFile must still point at the file handed to the download task.
						// If no content row is found, the null contentItem throws and the catch
						// blocks below take over.
						ContentItem contentItem = contentDb.getContentByFilePath(selectedFile.getAbsolutePath());

						playContent(contentItem.contentId, -1);
						// The return leaves on success. Without it, or after any exception,
						// control runs on into case 3.
						return;
					}
					catch (SyncException se)
					{
						SyncLogger.logException(getActivity(), "EXCEPTION", se);
					}
					catch (Exception e)
					{
						SyncLogger.logException(getActivity(), "EXCEPTION", e);
					}
					// 재생 준비에 실패하면 실패 메시지를 표시한다.
				case 3:
					// msg.obj is appended as it is, so a case-0 message that falls through shows
					// the failure text followed by whatever object it carried.
					message = String.valueOf(getString(R.string.business_logic_fail_to_file_certification) + msg.obj);
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

					SyncLogger.logEvent(getActivity(), "RESULT", logTag + ":handleMessage", message);

					break;
			}
		}
	};

	/**
	 * The caller chooses both bundle keys, and both values are stored as strings. The argument
	 * bundle is kept by the framework when the fragment is recreated.
	 */
	public static SdExplorerFragment newInstance(
			String userKey, String userValue, String targetFolderKey, String targetFolderValue) {

		SdExplorerFragment f = new SdExplorerFragment();
		Bundle bundle = new Bundle();
		bundle.putString(userKey, userValue);
		bundle.putString(targetFolderKey, targetFolderValue);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Download is the default playback type; onItemClicked switches it to the search type when
		// a tap comes from search results.
		playbackCallback = PlayerActivity.PlayType.PLAYTYPE_DOWNLOAD;

		try {
			// Both lists are created in the same try as the agent, so if obtaining the agent
			// throws, fileItems and displayItems are never created.
			ncgAgent = Ncg2SdkFactory.getNcgAgentInstance();
			fileItems = new ArrayList<FileItem>();
			displayItems = new ArrayList<FileItem>();
		} catch (Exception e) {
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}

		// Without this call the framework never invokes onCreateOptionsMenu or
		// onOptionsItemSelected for this fragment.
		setHasOptionsMenu(true);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View fragmentRootView = inflater.inflate(
				R.layout.layout_explorer_fragment, container, false);

		// fragment상의 view들 초기화
		currentPathView = (TextView) fragmentRootView.findViewById(R.id.tv_current_path);
		folderCountView = (TextView) fragmentRootView.findViewById(R.id.tv_folder_number);
		fileCountView = (TextView) fragmentRootView.findViewById(R.id.tv_file_number);
		noSdCardImage = (ImageView) fragmentRootView.findViewById(R.id.iv_nosdcard);
		noSdCardImage.setBackgroundResource(R.drawable.img_nosdcard);
		upButton = (Button)fragmentRootView.findViewById(R.id.btn_up);
		upButton.setBackgroundResource(R.drawable.img_directoryup);
		// upClickListener is a field initializer, so it is already set when onCreateView runs.
		upButton.setOnClickListener(upClickListener);

		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		try
		{
			// The list view is built inside this container, and this fragment is passed in as its
			// owner. Multiple choice mode is set and any earlier checks are cleared.
			contentContainer = (ViewGroup)getView().findViewById(R.id.myexplorerlistarea);
			if(contentContainer != null) {
				listView = new ContentListView2(getActivity(), contentContainer, 6, this, true);
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listView.clearChoices();
			}

			// The database must exist before refreshList, because buildItemList queries it to read
			// each file's favorite flag.
			contentDb = new ContentDatabase(getActivity(), "SmartNetsyncDB");

			if (contentDb != null)
			{
				refreshList();
			}
		}
		catch (Exception e)
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The cast requires the host activity to be a DrawerActivity. With the drawer open no menu
		// is inflated and the search flag is cleared.
		if (!((DrawerActivity)getActivity()).isDrawerOpen()) {
			inflater.inflate(R.menu.menu_mainscreen_sd, menu);

			searchMenuItem = menu.findItem(R.id.action_search);
			MenuItemCompat.setOnActionExpandListener(searchMenuItem,
					new MenuItemCompat.OnActionExpandListener() {

						@Override
						@SuppressLint("NewApi")
						public boolean onMenuItemActionCollapse(MenuItem item) {
							// Collapsing always returns to FOLDER mode, even if a folder's files
							// were showing before the search opened.
							viewMode = ViewMode.FOLDER;
							upButton.setVisibility(View.VISIBLE);
							isSearching = false;
							// isSearching is updated before the menu is invalidated because
							// onPrepareOptionsMenu reads it to choose which items to show.
							if (android.os.Build.VERSION.SDK_INT >= 11)
								getActivity().invalidateOptionsMenu();

							// 검색어가 있었을 때만 새로고침을 한다.
							if(!searchQuery.equals(""))
								SdExplorerFragment.this.refreshList();
							// The query is cleared after the emptiness test. The reload started
							// above runs in FOLDER mode, which does not read searchQuery.
							searchQuery = "";
							return true;
						}

						@Override
						@SuppressLint("NewApi")
						public boolean onMenuItemActionExpand(MenuItem item) {
							// Expanding only switches the mode and menu; the list keeps its
							// previous contents until a query is submitted.
							viewMode = ViewMode.SEARCH;
							upButton.setVisibility(View.INVISIBLE);
							isSearching = true;
							if (android.os.Build.VERSION.SDK_INT >= 11)
								getActivity().invalidateOptionsMenu();
							return true;
						}

					});

			SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextChange(String newText) {
					// Returning false leaves typing to the SearchView's default handling, so the
					// list is not filtered while the user types.
					return false;
				}

				@Override
				public boolean onQueryTextSubmit(String query) {
					// The stored query is read by LoadFilesTask, which calls findNcgByName while
					// viewMode is SEARCH.
					searchQuery = query;
					refreshList();
					return true;
				}

			});

			setupActionBar();
		}
		else {
			isSearching = false;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Refresh first makes the scanner search the storage roots again; RescanTask then reloads
		// the list when that finishes.
		if (id == R.id.action_refresh) {
			rescanSdCard();
		} else if (id == R.id.action_sort) {
			// Both values stay 0 outside FOLDER and FILE mode. onPrepareOptionsMenu hides the sort
			// item while searching, and SEARCH mode is entered together with isSearching.
			int sortMenuName = 0;
			int sortIndex = 0;
			if (viewMode == ViewMode.FOLDER) {
				sortMenuName = R.array.menu_sort_folder;
				sortIndex = folderSortIndex;
			} else if (viewMode == ViewMode.FILE) {
				sortMenuName = R.array.menu_sort_file;
				sortIndex = fileSortIndex;
			}

			String[] sortMenuList = this.getResources().getStringArray(sortMenuName);
			final ArrayList<String> items = new ArrayList<String>(Arrays.asList(sortMenuList));
			SingleChoiceDialog sortmenuDialog = new SingleChoiceDialog(
					getActivity(), getString(R.string.menu_multi_sort), sortIndex, items,
					new SingleChoiceDialog.SingleChoiceListener() {

				@Override
				public void onSelected(int selectedIndex) {
					// NAME_ASC is kept when the chosen label matches none of the strings below.
					SortOrder sortOrder = SortOrder.NAME_ASC;
					if (viewMode == ViewMode.FOLDER) {
						folderSortIndex = selectedIndex;
					} else if (viewMode == ViewMode.FILE) {
						fileSortIndex = selectedIndex;
					}
					// Choosing the name-ascending label matches this first test and yields
					// DEFAULT, which sortItems sorts with the same comparator as NAME_ASC.
					// Item-count labels in folder mode and size labels in file mode both map to
					// the DATA orders.
					if(items.get(selectedIndex).equals(getString(R.string.menu_multi_sort_name_asc)))
						sortOrder = SortOrder.DEFAULT;
					else if(items.get(selectedIndex).equals(getString(R.string.menu_multi_sort_name_asc)))
						sortOrder = SortOrder.NAME_ASC;
					else if(items.get(selectedIndex).equals(getString(R.string.menu_multi_sort_name_des)))
						sortOrder = SortOrder.NAME_DES;
					else if(items.get(selectedIndex).equals(getString(R.string.menu_multi_sort_date_asc)))
						sortOrder = SortOrder.DATE_ASC;
					else if(items.get(selectedIndex).equals(getString(R.string.menu_multi_sort_date_des)))
						sortOrder = SortOrder.DATE_DES;
					else if(items.get(selectedIndex).equals(getString(R.string.menu_multi_sort_item_count_asc))
						|| items.get(selectedIndex).equals(getString(R.string.menu_multi_sort_size_asc)))
						sortOrder = SortOrder.DATA_ASC;
					else if(items.get(selectedIndex).equals(getString(R.string.menu_multi_sort_item_count_des))
						|| items.get(selectedIndex).equals(getString(R.string.menu_multi_sort_size_des)))
						sortOrder = SortOrder.DATA_DES;

					// Storing the order lets updateViews reapply it after every later reload in
					// the same mode.
					if (viewMode == ViewMode.FOLDER) {
						folderSort = sortOrder;
					} else if (viewMode == ViewMode.FILE) {
						fileSort = sortOrder;
					}

					// This re-sorts the items already loaded and redraws them; it does not reload
					// from storage.
					sortItems(sortOrder);
					listView.refresh(true);
				}
			});
			sortmenuDialog.show();
		} else if (id == R.id.action_view) {
			// View Dialog 표시
			int viewMenuName = R.array.menu_sort_view;
			// onPrepareOptionsMenu sets this menu item invisible in both of its branches.
			String[] sortMenuList = this.getResources().getStringArray(viewMenuName);
			final ArrayList<String> items = new ArrayList<String>(Arrays.asList(sortMenuList));
			SingleChoiceDialog viewMenuDialog = new SingleChoiceDialog(
					getActivity(), getString(R.string.menu_multi_view), viewIndex, items,
					new SingleChoiceDialog.SingleChoiceListener() {

				@Override
				public void onSelected(int selectedIndex) {
					// The rescan is asynchronous, so the filter sub-dialogs below open and set
					// viewFilter while it runs; each sub-dialog then starts a rescan of its own.
					viewIndex = selectedIndex;
					rescanSdCard();
					listView.refresh(true);
					// The first view label clears the filter; the other three open a second dialog
					// to pick a specific filter.
					if(items.get(selectedIndex).equals(getString(R.string.menu_multi_view0)))
						viewFilter = "";
					else if(items.get(selectedIndex).equals(getString(R.string.menu_multi_view1)))
						showView1Menu();
					else if(items.get(selectedIndex).equals(getString(R.string.menu_multi_view2)))
						showView2Menu();
					else if(items.get(selectedIndex).equals(getString(R.string.menu_multi_view3)))
						showView3Menu();
					listView.refresh(true);
				}
			});
			viewMenuDialog.show();
		}

		return super.onOptionsItemSelected(item);
	}

	// View Dialog 표시
	protected void showView1Menu() {
		int viewMenuName = R.array.menu_sort_view1;
		String[] sortMenuList = this.getResources().getStringArray(viewMenuName);
		final ArrayList<String> items = new ArrayList<String>(Arrays.asList(sortMenuList));
		SingleChoiceDialog viewMenuDialog = new SingleChoiceDialog(
				getActivity(), getString(R.string.menu_multi_view1), view1Index, items,
				new SingleChoiceDialog.SingleChoiceListener() {

			@Override
			public void onSelected(int selectedIndex) {
				// Each label maps to a fixed filter code; if no label matches, viewFilter keeps
				// its previous value. The choice then triggers a rescan and redraw.
				view1Index = selectedIndex;
				if(items.get(selectedIndex).equals(getString(R.string.menu_multi_view1_type1)))
					viewFilter = "A01";
				else if(items.get(selectedIndex).equals(getString(R.string.menu_multi_view1_type2)))
					viewFilter = "A02";
				else if(items.get(selectedIndex).equals(getString(R.string.menu_multi_view1_type3)))
					viewFilter = "A03";
				rescanSdCard();
				listView.refresh(true);
			}
		});
		viewMenuDialog.show();
	}

	// View Dialog 표시
	protected void showView2Menu() {
		int viewMenuName = R.array.menu_sort_view2;
		String[] sortMenuList = this.getResources().getStringArray(viewMenuName);
		final ArrayList<String> items = new ArrayList<String>(Arrays.asList(sortMenuList));
		SingleChoiceDialog viewMenuDialog = new SingleChoiceDialog(
				getActivity(), getString(R.string.menu_multi_view2), view2Index, items,
				new SingleChoiceDialog.SingleChoiceListener() {

			@Override
			public void onSelected(int selectedIndex) {
				// Same mapping as showView1Menu, over ten labels and their codes; an unmatched
				// label leaves viewFilter unchanged.
				view2Index = selectedIndex;
				if(items.get(selectedIndex).equals(getString(R.string.menu_multi_view2_type1)))
					viewFilter = "B01";
				else if(items.get(selectedIndex).equals(getString(R.string.menu_multi_view2_type2)))
					viewFilter = "B02";
				else if(items.get(selectedIndex).equals(getString(R.string.menu_multi_view2_type3)))
					viewFilter = "B03";
				else if(items.get(selectedIndex).equals(getString(R.string.menu_multi_view2_type4)))
					viewFilter = "B04";
				else if(items.get(selectedIndex).equals(getString(R.string.menu_multi_view2_type5)))
					viewFilter = "B05";
				else if(items.get(selectedIndex).equals(getString(R.string.menu_multi_view2_type6)))
					viewFilter = "B06";
				else if(items.get(selectedIndex).equals(getString(R.string.menu_multi_view2_type7)))
					viewFilter = "B07";
				else if(items.get(selectedIndex).equals(getString(R.string.menu_multi_view2_type8)))
					viewFilter = "B08";
				else if(items.get(selectedIndex).equals(getString(R.string.menu_multi_view2_type9)))
					viewFilter = "B09";
				else if(items.get(selectedIndex).equals(getString(R.string.menu_multi_view2_type10)))
					viewFilter = "B10";
				rescanSdCard();
				listView.refresh(true);
			}
		});
		viewMenuDialog.show();
	}

	// View Dialog 표시
	protected void showView3Menu() {
		int viewMenuName = R.array.menu_sort_view3;
		String[] sortMenuList = this.getResources().getStringArray(viewMenuName);
		final ArrayList<String> items = new ArrayList<String>(Arrays.asList(sortMenuList));
		SingleChoiceDialog viewMenuDialog = new SingleChoiceDialog(
				getActivity(), getString(R.string.menu_multi_view3), view3Index, items,
				new SingleChoiceDialog.SingleChoiceListener() {

			@Override
			public void onSelected(int selectedIndex) {
				// Same mapping over two labels; an unmatched label leaves viewFilter unchanged.
				view3Index = selectedIndex;
				if(items.get(selectedIndex).equals(getString(R.string.menu_multi_view3_type1)))
					viewFilter = "C01";
				else if(items.get(selectedIndex).equals(getString(R.string.menu_multi_view3_type2)))
					viewFilter = "C02";
				rescanSdCard();
				listView.refresh(true);
			}
		});
		viewMenuDialog.show();
	}


	@Override
	public void onPrepareOptionsMenu(Menu menu){
		super.onPrepareOptionsMenu(menu);
		FragmentActivity activity = getActivity();
		// Unlike onCreateOptionsMenu, this checks the activity type first. With the drawer open,
		// item visibility is left as it is.
		if (!(activity instanceof DrawerActivity)
				|| !((DrawerActivity) activity).isDrawerOpen()) {
			// While searching, only the search item stays visible.
			if (isSearching) {
				menu.findItem(R.id.action_search).setVisible(true);
				menu.findItem(R.id.action_refresh).setVisible(false);
				menu.findItem(R.id.action_home).setVisible(false);
				menu.findItem(R.id.action_overflow).setVisible(false);
				menu.findItem(R.id.action_edit).setVisible(false);
				menu.findItem(R.id.action_sort).setVisible(false);
				menu.findItem(R.id.action_view).setVisible(false);

			} else {
				// Outside search, the search, refresh, overflow and sort items are shown.
				menu.findItem(R.id.action_search).setVisible(true);
				menu.findItem(R.id.action_refresh).setVisible(true);
				menu.findItem(R.id.action_home).setVisible(false);
				menu.findItem(R.id.action_overflow).setVisible(true);
				menu.findItem(R.id.action_edit).setVisible(false);
				menu.findItem(R.id.action_sort).setVisible(true);
				menu.findItem(R.id.action_view).setVisible(false);
			}
		}
	}

	/**
	 * Dialog results are not handled here; the serial dialog's OK button calls dispatchResult
	 * directly.
	 */
	@Override
	public void onDialogResult(int requestCode, int resultCode, String result) {
	}

	/**
	 * Only tag 6 is acted on, and any other tag does nothing. index selects an enterprise name
	 * from pcNames, which showSerialAuthDialog fills.
	 */
	public void dispatchResult(int dialogTag,  int index, File file, String serialNumber, String serialSecret)
	{
		switch (dialogTag)
		{
			case 6:
				downloadFromPc(index, file, serialNumber, serialSecret);
				break;
		}
	}

	// 정렬 기능
	public void sortItems(SortOrder sortOrder){
		// Sorts displayItems in place with the FileItem comparator for the order. Directory and
		// file items are sorted together in one list.
		if(sortOrder == SortOrder.DEFAULT){
			Collections.sort(displayItems, FileItem.nameAscending);
			Collections.sort(displayItems, FileItem.nameAscending);
		}
		else if(sortOrder == SortOrder.NAME_ASC){
			Collections.sort(displayItems, FileItem.nameAscending);
			Collections.sort(displayItems, FileItem.nameAscending);
		}
		else if(sortOrder == SortOrder.NAME_DES){
			Collections.sort(displayItems, FileItem.nameDescending);
			Collections.sort(displayItems, FileItem.nameDescending);
		}
		else if(sortOrder == SortOrder.DATE_ASC){
			Collections.sort(displayItems, FileItem.dateAscending);
			Collections.sort(displayItems, FileItem.dateAscending);
		}
		else if(sortOrder == SortOrder.DATE_DES){
			Collections.sort(displayItems, FileItem.dateDescending);
			Collections.sort(displayItems, FileItem.dateDescending);
		}
		else if(sortOrder == SortOrder.DATA_ASC){
			Collections.sort(displayItems, FileItem.numberAscending);
			Collections.sort(displayItems, FileItem.numberAscending);
		}
		else if(sortOrder == SortOrder.DATA_DES){
			Collections.sort(displayItems, FileItem.numberDescending);
			Collections.sort(displayItems, FileItem.numberDescending);
		}
	}

	/**
	 * Runs one load. onPreExecute shows progress and clears both lists on the UI thread,
	 * doInBackground scans and fills them, and onPostExecute sorts and binds them. getFileName,
	 * getFileTitle and isListable are protected hooks that subclasses can override.
	 */
	class LoadFilesTask extends AsyncTask<Void, Void, Void> {
		/**
		 * foundFiles comes from the scanner for the current mode. fileCount totals the matching
		 * files inside the listed directories.
		 */
		ArrayList<File> foundFiles = null;
		int fileCount = 0;

		protected Void queryFiles(Void... params)
		{
			// Locking on the activity stops two loads from this fragment from scanning and filling
			// the shared lists at the same time. A null activity here would make the synchronized
			// statement throw.
			synchronized (getActivity()) {
				SyncLogger.logEvent(getActivity(), "APPROACH", logTag + ":doInBackground++", "");

				if (viewMode == ViewMode.FOLDER) {
					foundFiles = NcgFileScanner.getInstance(getActivity()).getStorageRoots();
				} else if (viewMode == ViewMode.FILE) {
					File searchDir = new File(currentPath);
					foundFiles = NcgFileScanner.getInstance(getActivity()).findNcgFiles(searchDir);
				} else if (viewMode == ViewMode.SEARCH) {
					foundFiles = NcgFileScanner.getInstance(getActivity()).findNcgByName(searchQuery);
				}

				buildItemList();
				SyncLogger.logEvent(getActivity(), "APPROACH", logTag + ":doInBackground--", "");
				return null;
			}
		}

		protected void buildItemList()
		{
			// Copies the scanner result into an array so the loop below walks a fixed snapshot.
			File[] files  = new File[foundFiles.size()];
			files = foundFiles.toArray(files);

			try
			{
				fileCount = 0;
				for (File file : files)
				{
					// Hidden entries are skipped entirely; they become neither items nor counted
					// files.
					if(file.isHidden()) continue;

					Date lastModified = new Date(file.lastModified());
					String fileName = getFileName(file);
					String fileTitle = getFileTitle(file);
					String filePath = file.getAbsolutePath();

					if(file.isDirectory())
					{
						// listFiles returns null for a directory it cannot read. The loop would
						// then throw, and the catch below ends the build with only the items added
						// so far.
						File[] directoryFiles = file.listFiles();
						int subDirectoryCount = 0;

						for(File f : directoryFiles)
						{
							// Only direct child regular files ending in ".sd.ncg" are counted. For
							// a folder holding a.sd.ncg, b.ncg and a subfolder, the count is 1.
							// fileCount adds this across all directories for the folder-mode
							// header.
							if(f.isFile() && f.getName().endsWith(".sd.ncg"))
							{
								subDirectoryCount++;
								fileCount++;
							}
						}

						String fileData	= getString(R.string.sd_main_layout_total) + " " + subDirectoryCount + " " + getString(R.string.sd_main_layout_lectures);

						// isListable returns true here, so every non-hidden directory is listed
						// unless a subclass overrides it.
						if(isListable(file))
						{
							FileItem item = new FileItem(FileItem.ItemType.ITEMTYPE_DIRECTORY,
									fileName, fileTitle, fileData, lastModified, filePath, 0);

							displayItems.add(item);
						}
					}
					else
					{
						// Files show their formatted size. The favorite flag comes from the
						// database and is 0 when the path has no content row.
						long size = file.length();
						String fileSize	= FileUtils.formatSize(size);
						int isFavorite = 0;

						ContentItem contentItem = contentDb.getContentByFilePath(filePath);
						isFavorite = (contentItem == null)? 0 : contentItem.isFavoriteContent;

						FileItem item = new FileItem(
								FileItem.ItemType.ITEMTYPE_FILE, fileName, fileTitle, fileSize, lastModified, filePath, isFavorite);

						fileItems.add(item);
					}
				}

				// Each group is sorted by natural order before the files are appended after the
				// directories; updateViews then re-sorts the whole list by the chosen order.
				Collections.sort(displayItems);
				Collections.sort(fileItems);

				displayItems.addAll(fileItems);
			}
			catch (Exception e)
			{
				SyncLogger.logException(getActivity(), "EXCEPTION", e);
			}
		}

		protected String getFileName(File file)
		{
			return file.getName();
		}

		protected String getFileTitle(File file) { return file.getName(); }

		protected boolean isListable(File file)
		{
			return true;
		}

		protected void updateViews()
		{
			// 정렬 옵션에 따라 리스트의 항목을 재정렬한다.
			if (viewMode == ViewMode.FOLDER)
			{
				sortItems(folderSort);
			}
			else if (viewMode == ViewMode.FILE)
			{
				sortItems(fileSort);
			}

			// The same displayItems object is handed to the list view on every load.
			listView.setListData(displayItems);

			// An empty result replaces the header with a fixed "/No SD Files" path and the no-file
			// image.
			if (displayItems.isEmpty())
			{
				currentPathView.setVisibility(View.VISIBLE);
				folderCountView.setVisibility(View.INVISIBLE);
				fileCountView.setVisibility(View.INVISIBLE);
				currentPathView.setText("/No SD Files");
				noSdCardImage.setBackgroundResource(R.drawable.img_nofile);
				noSdCardImage.setVisibility(View.VISIBLE);
			}
			else
			{
				noSdCardImage.setVisibility(View.INVISIBLE);

				if(viewMode == ViewMode.FOLDER)
				{
					currentPathView.setVisibility(View.INVISIBLE);
					folderCountView.setVisibility(View.VISIBLE);
					fileCountView.setVisibility(View.VISIBLE);
					// The folder count is foundFiles.size(), which includes hidden and unlisted
					// entries. Three roots with one hidden show "3" while two are listed.
					folderCountView.setText(getString(R.string.sd_main_layout_folders) + " : " + foundFiles.size());
					fileCountView.setText(getString(R.string.sd_main_layout_files) + " : " + fileCount);
				}
				else if (viewMode == ViewMode.FILE) {
					currentPathView.setVisibility(View.VISIBLE);
					folderCountView.setVisibility(View.INVISIBLE);
					fileCountView.setVisibility(View.INVISIBLE);
					currentPathView.setText(currentPath);
				}
				else if(viewMode == ViewMode.SEARCH)
				{
					currentPathView.setVisibility(View.INVISIBLE);
					folderCountView.setVisibility(View.GONE);
					fileCountView.setVisibility(View.VISIBLE);
					// fileItems holds only files, so the search count leaves out any directories
					// the search returned.
					fileCountView.setText(getString(R.string.sd_main_layout_searched_lectures) + fileItems.size());
				}
			}
		}

		@Override
		protected void onPreExecute()
		{
			// Clearing here, on the UI thread before the background fill, means each load starts
			// from empty lists.
			ProgressManager.getInstance().showProgress(getActivity(), getString(R.string.class_normal_please_wait));
			fileItems.clear();
			displayItems.clear();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return queryFiles(params);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// updateViews must run first so the sort and the view changes finish before the
			// progress indicator goes away.
			updateViews();
			ProgressManager.getInstance().dismissProgress(getActivity());
			super.onPostExecute(result);
		}
	}

	/**
	 * Asks the scanner to search the storage roots again in the background, then reloads the list
	 * through refreshList once that finishes.
	 */
	public class RescanTask extends AsyncTask<Void, Void, Void> {

		protected Void rescanInBackground(Void... params)
		{
			NcgFileScanner.getInstance(getActivity()).searchStorageRoots();
			return null;
		}

		protected void afterRescan(Void result)
		{
			// onPostExecute runs on the UI thread, which is where AsyncTask requires the new
			// LoadFilesTask to be started.
			refreshList();
			ProgressManager.getInstance().dismissProgress(getActivity());
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute()
		{
			ProgressManager.getInstance().showProgress(getActivity(), getString(R.string.class_normal_please_wait));
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return rescanInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			afterRescan(result);
		}
	}

	/**
	 * Logged as an ejected-card event. The progress is shown now and the rescan runs 2000 ms later
	 * on the Looper of the calling thread.
	 */
	@Override
	public void onDataCleared() {
		SyncLogger.logEvent(getActivity(), "APPROACH", logTag + ":onSDcardEjectedEvent", "");

		try {
			ProgressManager.getInstance().showProgress(getActivity(), getString(R.string.class_normal_please_wait));
			// The progress shown here stays until RescanTask's afterRescan dismisses it.
			new Handler().postDelayed(refreshRunnable, 2000);
		} catch (Exception e) {
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}
	}

	/**
	 * Both delayed posts share this one Runnable, so two events in quick succession start two
	 * rescans.
	 */
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			rescanSdCard();
		}
	};

	/**
	 * Handled the same way as onDataCleared and logged as a mounted-card event: the progress is
	 * shown and a rescan follows 2000 ms later.
	 */
	@Override
	public void onTitleChanged(String newTitle) {
		SyncLogger.logEvent(getActivity(), "APPROACH", logTag + ":onSDcardMountedEvent", "");

		try {
			ProgressManager.getInstance().showProgress(getActivity(), getString(R.string.class_normal_please_wait));
			new Handler().postDelayed(refreshRunnable, 2000);
		} catch (Exception e) {
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}
	}

	/**
	 * A new task is needed on each call because an AsyncTask instance can be executed only once.
	 */
	@Override
	public void refreshList() {
		LoadFilesTask task = new LoadFilesTask();
		task.execute();
	}

	public void rescanSdCard() {
		RescanTask task = new RescanTask();
		task.execute();
	}

	/**
	 * Only FILE mode goes up to the storage folder list. In FOLDER or SEARCH mode the button does
	 * nothing, and currentPath keeps its old value.
	 */
	public void navigateUp()
	{
		try
		{
			if (viewMode == ViewMode.FILE)
			{
				viewMode = ViewMode.FOLDER;
				refreshList();
			}
		}
		catch (Exception e)
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}
	}

	View.OnClickListener upClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			navigateUp();
		}
	};

	/**
	 * Builds a dialog with four serial boxes that move focus forward automatically and lists the
	 * stored enterprises. If none exist, a toast is shown instead of the dialog. OK joins the
	 * boxes into one serial and sends it to dispatchResult with enterprise index 0.
	 */
	public void showSerialAuthDialog(FragmentTransaction ft, final File selectedFile)
	{
		FragmentActivity activity = getActivity();

		View serialDialogLayout = activity.getLayoutInflater().inflate(R.layout.layout_setting_serial_authentication, null);

		// 시리얼번호 입력창 4개 선언
		final EditText serialNumber1 = (EditText) serialDialogLayout.findViewById(R.id.edit_serial_number1);
		final EditText serialNumber2 = (EditText) serialDialogLayout.findViewById(R.id.edit_serial_number2);
		final EditText serialNumber3 = (EditText) serialDialogLayout.findViewById(R.id.edit_serial_number3);
		final EditText serialNumber4 = (EditText) serialDialogLayout.findViewById(R.id.edit_serial_number4);

		// 시리얼번호 입력창 키패드 세팅(영어 키패드로 입장시 동작)
		serialNumber1.setPrivateImeOptions("defaultInputmode=english;");
		serialNumber2.setPrivateImeOptions("defaultInputmode=english;");
		serialNumber3.setPrivateImeOptions("defaultInputmode=english;");
		serialNumber4.setPrivateImeOptions("defaultInputmode=english;");

		// Typing the sixth character in the first box, for example "ABCDEF", moves focus to the
		// second box. Nothing here limits how many characters a box accepts.
		serialNumber1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// These two callbacks only write debug logs; the focus logic lives in
				// afterTextChanged.
				Log.d("PALLYCON_MAIN_TAG", "start : " + start+ " before : " + before+ " count : " + count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				Log.d("PALLYCON_MAIN_TAG", "start : " + start + " count : " + count + " after : " + after);
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() >= 6) {
					serialNumber2.requestFocus();
				}

				Log.d("PALLYCON_MAIN_TAG", "Editable length : " + s.length());
			}
		});

		// Same six-character jump from the second box to the third; the fourth box has no watcher.
		serialNumber2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() >= 6) {
					serialNumber3.requestFocus();
				}

			}
		});

		serialNumber3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() >= 6) {
					serialNumber4.requestFocus();
				}

			}
		});


		// 저장된 PC다운로드 기업명을 다이얼로그로 조회하는 부분
		try
		{
			// pcNames is rebuilt in database order each time, so an index passed to dispatchResult
			// maps to the matching enterprise in contentDb.
			ArrayList<EnterpriseItem> enterprises = contentDb.getAllEnterprises();
			if(pcNames != null)
				pcNames.clear();
			pcNames = new ArrayList<String>();

			for(int index = 0; index < enterprises.size(); index++)
				pcNames.add( enterprises.get(index).enterpriseName );

			// With no stored enterprise the user gets only a toast, and downloadFromPc is never
			// reached.
			if (pcNames.size() == 0)
			{
				Toast.makeText(getActivity(), getActivity().getString(R.string.setting_normal_no_pc_download_enterprise), Toast.LENGTH_SHORT).show();
			}
			else
			{
				AlertDialog.Builder pcDownloadAlert = new AlertDialog.Builder(getActivity());
				String title = getActivity().getString(R.string.dialog_title_pc_download);

				pcDownloadAlert.setTitle(title);
				// The custom layout is set with 40 pixels of top spacing.
				pcDownloadAlert.setView(serialDialogLayout, 0, 40, 0, 0);

				pcDownloadAlert.setPositiveButton(getActivity().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						// For boxes "ab-123", "cd4567", "" and "x", the result is "AB-123CD4567X",
						// which becomes "AB123CD4567X" once the dashes are removed.
						String serial = "";
						if(serialNumber1 != null
								&& serialNumber2 != null
								&& serialNumber3 != null
								&& serialNumber4 != null) {
							serial  = serialNumber1.getText().toString().trim().toUpperCase();
							serial += serialNumber2.getText().toString().trim().toUpperCase();
							serial += serialNumber3.getText().toString().trim().toUpperCase();
							serial += serialNumber4.getText().toString().trim().toUpperCase();

							serial = serial.replace("-", "");
						}

						// Index 0 always selects the first enterprise in pcNames. The non-empty
						// secret lets downloadFromPc pass its empty-input check.
						dispatchResult(6, 0, selectedFile, serial, "NOPASSWD");
					}
				});

				// A null listener means Cancel just closes the dialog.
				pcDownloadAlert.setNegativeButton(getActivity().getString(R.string.dialog_button_cancel), null);
				pcDownloadAlert.create().show();
			}
		}
		catch (SyncException se)
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", se);
		}
		catch (Exception e)
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}

	}

	// PC 다운로드 담당 -> 인증서버에 시리얼넘버를 전달해서 적법한 시리얼번호가 맞는지 확인하는 함수
	public boolean authenticateSerial(Context context, EnterpriseItem enterpriseItem, File file, String serialNumber, String serialSecret)
	{
		// Starts as true and becomes false on a non-"0" response code or on any exception. In
		// every outcome it also sets resultMessage, which downloadFromPc shows to the user.
		boolean resultValue = true;
		SyncLogger.logEvent(context, "APPROACH", logTag + ":serialAuthentication", "");

		try
		{
			// Requests are built with the enterprise's own AES key, IV and code.
			ServerRequestManager requestManager = new ServerRequestManager(
					context, enterpriseItem.aes256Key, enterpriseItem.aes256Iv, enterpriseItem.enterpriseCode);

			ServerMessages.SerialAuthRequest requestMessage = new ServerMessages.SerialAuthRequest();
			ServerMessages.SerialAuthResponse responseMessage = new ServerMessages.SerialAuthResponse();

			// The header is read from the selectedFile field, which onItemClicked set.
			Ncg2Agent.HeaderInformation headerInfo = ncgAgent.getHeaderInfo(selectedFile.getAbsolutePath());
			requestMessage.serial = serialNumber;
			// The first four characters of the content ID are dropped, so "ABCD1234" is sent as
			// "1234". An ID shorter than four characters throws and ends in the generic catch.
			requestMessage.cid = headerInfo.contentID.substring(4);
			requestMessage.deviceId = FileUtils.getDeviceId(context);
			requestMessage.deviceModel = FileUtils.getDeviceModel();
			requestMessage.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

			responseMessage = requestManager.sendSerialAuthenticationRequest(requestMessage);

			String result = responseMessage.code;

			// The code "0" is the only success value; any other code runs the failure branch.
			if(result.equals("0"))
			{
				SimpleDateFormat dateFormat = FileUtils.createDateFormat();

				String currentDate = dateFormat.format(new Date());

				// The enterprise is marked registered with today's formatted date. It is then read
				// back by id so the current enterprise code and name come from the stored row.
				enterpriseItem.userId = responseMessage.serial;
				enterpriseItem.isRegistered = 1;
				enterpriseItem.registerDate = currentDate;
				enterpriseItem.logType = responseMessage.logType;
				contentDb.updateEnterprise(enterpriseItem);

				EnterpriseItem updatedEnterpriseItem = contentDb.getEnterpriseById(enterpriseItem.enterpriseId);

				SchemeMetadata.setCurrentEnterpriseCode(updatedEnterpriseItem.enterpriseCode);
				SchemeMetadata.setCurrentEnterpriseName(updatedEnterpriseItem.enterpriseName);

				// The lookup uses the serial returned by the server, but the new row stores the
				// typed serial and the full content ID. onItemClicked later finds it by that full
				// content ID.
				if (contentDb.getSerialByNumber(responseMessage.serial) == null)
				{
					Serial serialItem = new Serial();
					serialItem.serialNumber = serialNumber;
					serialItem.cid = headerInfo.contentID;
					int serialID = (int) contentDb.insertSerial(serialItem);
					contentDb.getSerialById(serialID);
				}

				// An empty server message is replaced by the local success text; otherwise the
				// server's text is shown.
				if(responseMessage.message.equals(""))
				{
					resultMessage = context.getString(R.string.business_logic_serial_authentication_success);
					SyncLogger.logEvent(context, "RESULT", logTag + ":serialAuthentication", context.getString(R.string.business_logic_serial_authentication_success));
				}
				else
				{
					resultMessage = responseMessage.message;
					SyncLogger.logEvent(context, "RESULT", logTag + ":serialAuthentication", context.getString(R.string.business_logic_serial_authentication_success));
				}
			}
			else
			{
				// On failure the server text is preferred; if it is empty, a local
				// buyer-certificate failure text is shown.
				if(responseMessage.message.equals(""))
				{
					resultMessage = getString(R.string.business_logic_buyer_certificate_fail);
					SyncLogger.logEvent(context, "RESULT", logTag + ":serialAuthentication", context.getString(R.string.business_logic_serial_authentication_fail) + "\n" + responseMessage.message	);
				}
				else
				{
					resultMessage = responseMessage.message;
					SyncLogger.logEvent(context, "RESULT", logTag + ":serialAuthentication", context.getString(R.string.business_logic_serial_authentication_fail) + "\n" +  responseMessage.message	);
				}

				resultValue = false;
			}
		}
		catch (SyncException se)
		{
			// Every exception type maps to the same default network message and a false result.
			SyncLogger.logException(context, "EXCEPTION", se);
			resultValue = false;

			resultMessage = getString(R.string.exception_network_default_reason);
		}
		catch (UnsupportedEncodingException uee)
		{
			SyncLogger.logException(context, "EXCEPTION", uee);
			resultValue = false;

			resultMessage = getString(R.string.exception_network_default_reason);
		}
		catch (PackageManager.NameNotFoundException nfe)
		{
			SyncLogger.logException(context, "EXCEPTION", nfe);
			resultValue = false;

			resultMessage = getString(R.string.exception_network_default_reason);
		}
		catch (Exception e)
		{
			SyncLogger.logException(context, "EXCEPTION", e);
			resultValue = false;

			resultMessage = getString(R.string.exception_network_default_reason);
		}

		return resultValue;
	}

	@Override
	@SuppressLint("NewApi")
	public void onItemClicked(View view, int position, long id, final int adapter) {
		// Any earlier custom dialog fragment is removed before the tap is handled.
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		Fragment prev = manager.findFragmentByTag("fragment_tag_customdialog");

		// In search mode, an empty query collapses the search view, which also sends the fragment
		// back to FOLDER mode.
		if(viewMode == ViewMode.SEARCH) {
			playbackCallback = PlayerActivity.PlayType.PLAYTYPE_SEARCH;

			if(searchQuery.equals(""))
				searchMenuItem.collapseActionView();
		}
		else {
			playbackCallback = PlayerActivity.PlayType.PLAYTYPE_DOWNLOAD;
		}

		if (prev != null) {
			ft.remove(prev);
			ft.commitAllowingStateLoss();
		}

		try
		{
			// position indexes displayItems. An index out of range falls through to the outer
			// catch, which empties both lists.
			FileItem item = displayItems.get(position);
			selectedFile = new File(item.absolutePath);

			// A directory opens its file list through a reload in FILE mode; no license checks run
			// for it.
			if (selectedFile.isDirectory())
			{
				currentPath = item.absolutePath;
				viewMode = ViewMode.FILE;
				refreshList();
			}
			else
			{
				// The lock drops any further file taps for 3000 ms. A tap at 0 s is handled, one
				// at 2 s is ignored, and one at 3.1 s is handled.
				if(!isClickLocked)
				{
					isClickLocked = true;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isClickLocked = false;
						}
					}, 3000);

					Ncg2Agent.LicenseValidation lv = null;
					try
					{
						if (FileUtils.fileExists(selectedFile.getAbsolutePath()))
						{
							// The file must exist and carry the agent's content format before its
							// license is checked.
							if (ncgAgent.isNcgContent(selectedFile.getAbsolutePath()))
							{
								lv = ncgAgent.checkLicenseValid(selectedFile.getAbsolutePath());

								SyncLogger.logEvent(getActivity(), "RESULT", logTag + ":itemClick", "LicenseValidation : " + lv);

								// With no license the user enters a serial, and the file is then
								// authenticated and downloaded through downloadFromPc.
								if (lv == Ncg2Agent.LicenseValidation.NotExistLicense)
								{
									showSerialAuthDialog(ft, selectedFile);
								}
								else if (lv == Ncg2Agent.LicenseValidation.ScreenRecorderDetected)
								{
									// The extra data supplies the package name of the detected
									// app, which is shown in the toast.
									Map extraData = lv.getExtraData();
									String detectedAppPackageName = (String) extraData.get("AppPackageName");

									SyncLogger.logEvent(getActivity(), "RESULT", logTag + ":itemClick", getString(R.string.license_screen_recorder_detected));
									Toast.makeText(getActivity(), getString(R.string.license_screen_recorder_detected, detectedAppPackageName), Toast.LENGTH_LONG).show();
								}
								else
								{
									// A valid license plays at once if the database knows the
									// file. Otherwise a serial saved earlier for the file's
									// content ID is used to fetch it again.
									ContentItem contentItem = contentDb.getContentByFilePath(selectedFile.getAbsolutePath());
									if (contentItem == null)
									{
										Ncg2Agent.HeaderInformation headerInfo = ncgAgent.getHeaderInfo(selectedFile.getAbsolutePath());
										String cid = headerInfo.contentID;
										// An empty content ID means the header is unusable, so the
										// file is rejected.
										if (cid.equals(""))
										{
											SyncLogger.logEvent(getActivity(), "RESULT", logTag + ":itemClick", "cid : " + cid);
											Toast.makeText(getActivity(), getString(R.string.business_logic_invalid_ncg_file), Toast.LENGTH_LONG).show();
										}
										else
										{
											Serial serialItem = contentDb.getSerialByCid(cid);
											if (serialItem == null)
											{
												SyncLogger.logEvent(getActivity(), "RESULT", logTag + ":itemClick", getString(R.string.database_error_get_serial_database_fail));
												Toast.makeText(getActivity(), getString(R.string.database_error_get_serial_database_fail), Toast.LENGTH_LONG).show();
											}
											else
											{
												// A fixed non-empty secret is passed because no
												// secret is stored with the serial.
												certifyAndDownload(selectedFile, serialItem.serialNumber, "NOPASSWORD");
											}
										}
									}
									else
									{
										playContent(contentItem.contentId, -1);
									}
								}
							}
							else
							{
								Toast.makeText(getActivity(), getString(R.string.log_result_is_not_ncg_file), Toast.LENGTH_SHORT).show();
								SyncLogger.logEvent(getActivity(), "RESULT", logTag + ":itemClick", getString(R.string.log_result_is_not_ncg_file));
							}
						}
						else
						{
							Toast.makeText(getActivity(), getString(R.string.fragment_narmal_file_not_exist), Toast.LENGTH_SHORT).show();
							SyncLogger.logEvent(getActivity(), "RESULT", logTag + ":onPreExecute", getString(R.string.fragment_narmal_file_not_exist));
						}
					}
					catch (Ncg2HttpException ne)
					{
						// Network failures from the agent get the network error text; other agent
						// errors get the generic agent error text.
						SyncLogger.logException(getActivity(), "EXCEPTION", ne);

						MessageDialog messageDialog = new MessageDialog(
								getActivity(),
								getString(R.string.dialog_title_error),
								getString(R.string.license_exception_network_error));

						messageDialog.show();
					}
					catch (Ncg2Exception ne)
					{
						SyncLogger.logException(getActivity(), "EXCEPTION", ne);

						MessageDialog messageDialog = new MessageDialog(
								getActivity(),
								getString(R.string.dialog_title_error),
								getString(R.string.license_exception_ncg_error));

						messageDialog.show();
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any other failure empties both backing lists.
			displayItems.clear();
			fileItems.clear();

			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}
	}

	// PC 다운로드 : 선택한 기업 정보로 시리얼 인증 후 SD 다운로드를 요청하는 함수
	protected void downloadFromPc(int whichButton, File file, String serialNumber, String serialSecret)
	{
		// whichButton indexes pcNames. The finally block clears the list, so the serial dialog
		// must rebuild it before the next call.
		SyncLogger.logEvent(getActivity(), "APPROACH", logTag + ":wrapperPcDownload", "");

		String name = pcNames.get(whichButton);

		try
		{
			EnterpriseItem enterpriseItem = contentDb.getEnterpriseByName(name);

			// An empty serial or secret skips authentication and shows emptyMessage, which starts
			// as "" and is not changed in this class.
			if (serialNumber.equals("") || serialSecret.equals(""))
			{
				resultMessage = emptyMessage;
				SyncLogger.logEvent(getActivity(), "RESULT", logTag + ":wrapperPcDownload", resultMessage);
			}
			else if (authenticateSerial(getActivity(), enterpriseItem, file, serialNumber, serialSecret))
			{
				SyncLogger.logEvent(getActivity(), "RESULT", logTag + ":wrapperPcDownload", getString(R.string.business_logic_serial_authentication_success));

				// On success the download starts and the return skips the result dialog; the
				// finally block still clears pcNames.
				certifyAndDownload(file, serialNumber, serialSecret);
				return;
			}
			else
			{
				SyncLogger.logEvent(getActivity(), "RESULT", logTag + ":wrapperPcDownload", getString(R.string.business_logic_serial_authentication_fail));
			}

			// Reached for empty input or failed authentication, and shows whatever resultMessage
			// holds.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setTitle(getActivity().getString(R.string.dialog_title_pc_download));
			alertDialog.setMessage(resultMessage);

			alertDialog.setPositiveButton(getActivity().getString(R.string.dialog_button_ok), null);

			AlertDialog alert = alertDialog.create();

			// Neither the back key nor a touch outside closes this alert, so the user must press
			// OK.
			alert.setCancelable(false);
			alert.setCanceledOnTouchOutside(false);

			alert.show();
		}
		catch (SyncException se)
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", se);
		}
		catch(Exception e)
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}
		finally
		{
			pcNames.clear();
		}
	}

	/**
	 * A toast appears only when the download task cannot be created or started; later download
	 * failures come through messageHandler.
	 */
	public void certifyAndDownload(File file, String serialNumber, String serialSecret)
	{
		if (!startSdDownloadTask(file, serialNumber, serialSecret))
		{
			Toast.makeText(getActivity(), getString(R.string.business_logic_file_certificate_fail), Toast.LENGTH_SHORT).show();
			SyncLogger.logEvent(getActivity(), "RESULT", logTag + ":onDoSdDownload", getString(R.string.business_logic_file_certificate_fail));
		}
	}

	protected boolean startSdDownloadTask(File file, String serialNumber, String serialSecret)
	{
		SyncLogger.logEvent(getActivity(), "APPROACH", logTag + ":resultSdDownloadInfo", "");

		boolean result = false;
		try
		{
			// The task reports to messageHandler, which plays the content or shows the failure.
			// The host activity must be a DrawerActivity.
			PcDownloadTask2 downloadTask = new PcDownloadTask2((DrawerActivity) getActivity(), messageHandler, file, serialNumber, serialSecret);
			downloadTask.execute();

			// true means only that the task started, not that the download or certification
			// succeeded.
			result = true;
		}
		catch (Exception e)
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
		}

		return result;
	}

	@Override
	public void onClick(View v) {
		// The toggle's tag holds the FileItem it belongs to, and its path finds the content row.
		if (v.getId() == R.id.is_favorite) {

			FileItem clickedData = (FileItem) v.getTag();

			try
			{
				ContentItem contentItem = contentDb.getContentByFilePath(clickedData.absolutePath);

				// Only content already recorded in the database can become a favorite, so unknown
				// files are refused and their toggle is reset.
				if (contentItem == null)
				{
					// 즐겨찾기-즐겨찾기 해제를 하려는 콘텐츠에 대한 정보가 DB에 저장되어 있지 않을 경우, 토스트 메시지 출력하고, 버튼 다시 원상복귀
					Toast.makeText(getActivity(), getString(R.string.business_logic_use_favorite_after_certification), Toast.LENGTH_LONG).show();

					((ToggleButton) v).setChecked(false);
				}
				else
				{
					// ".sd.ncg" content whose name contains this fixed phrase is never made a
					// favorite: the toggle is reset and the database is not changed.
					if (contentItem.contentFilePath.endsWith(".sd.ncg") && contentItem.contentName.contains("복습 프로그램으로"))
					{
						((ToggleButton) v).setChecked(false);
					}
					else
					{
						// favorite 0 turns the favorite on, and any other value turns it off. The
						// reload then redraws the toggle from the database.
						if (clickedData.favorite == 0)
						{
							contentItem.isFavoriteContent = 1;
							SettingsHelper.showToast(getActivity(), getString(R.string.adapter_result_favorite_content_use));
						}
						else
						{
							contentItem.isFavoriteContent = 0;
							SettingsHelper.showToast(getActivity(), getString(R.string.adapter_result_favorite_content_no_use));
						}

						contentDb.updateContent(contentItem);
						// The reload redraws every toggle from the stored flags rather than
						// trusting the toggle's own state.
						refreshList();
					}
				}
			}
			catch (SyncException se)
			{
				SyncLogger.logException(getActivity(), "EXCEPTION", se);

				Toast.makeText(getActivity(), getString(R.string.adapter_result_favorite_content_fail), Toast.LENGTH_SHORT).show();
			}
			catch (Exception e)
			{
				SyncLogger.logException(getActivity(), "EXCEPTION", e);

				Toast.makeText(getActivity(), getString(R.string.adapter_result_favorite_content_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rebuilding the menu on resume runs onPrepareOptionsMenu again with the current
		// isSearching value.
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SyncLogger.logEvent(getActivity(), "APPROACH", logTag + ":onActivityResult", "");

		try {
			switch (requestCode) {
				case 1000:
					// Only RESULT_CANCELED for request 1000 reloads the list.
					if (resultCode == Activity.RESULT_CANCELED) {
						refreshList();
					}
					break;
			}

			// super.onActivityResult is called on the normal path and again after any caught
			// exception.
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
