/*
 * Builds and shows the navigation drawer's menu, then reports the chosen row to the hosting
 * activity, which has to implement DrawerEventListener. onActivityCreated creates the list
 * adapter, wires the DrawerLayout to an ActionBarDrawerToggle and fills menuItems through
 * updateListData, which joins the four sections from buildSection. A click on a row only records
 * it in selectedPosition and pendingSelection and closes the drawer; the listener is called from
 * onDrawerClosed, once the drawer has settled. While ProgressManager shows a progress indicator,
 * drawer events and option items are ignored.
 */
package com.privofen.smartnetsync.ui;

import com.privofen.smartnetsync.core.R;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.privofen.smartnetsync.core.ProgressManager;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.ListItem;

import java.util.ArrayList;

/**
 * <br>
 * 
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 * 
 */
@SuppressWarnings("javadoc")
public class NavigationDrawerFragment extends Fragment {

	/** DrawerEventListener 인터페이스를 이용한 네비게이션 드로워 이벤트 관련 리스너 */
	private DrawerEventListener drawerListener = null;
	
	protected DrawerLayout drawerLayout = null;
	
	protected ActionBarDrawerToggle drawerToggle = null;
	
	protected NavigationListView menuAdapter = null;
	
	protected ViewGroup drawerListArea = null;
	
	private View drawerView = null;
	
	/** 선택된 아이템 */
	private int selectedPosition = 1;
	
	/** 선택 아이템 여부 */
	private boolean pendingSelection = false;

	/** 메뉴용 목록 데이터 */
	private ArrayList<DrawerItem> menuItems = new ArrayList<>();
	
	/** 메인섹션의 Home메뉴항목 보여주는 여부 */
	public boolean showHomeSection = false;
	
	/** 정보섹션의 Help메뉴항목 보여주는 여부 */
	public boolean showHelpSection = false;

	/** 기능섹션의 MyFavorite메뉴항목 보여주는 여부 */
	public boolean showFavoriteSection = true;

	/** 정보섹션의 타사앱 메뉴항목 보여주는 여부 */
	public boolean showThirdPartySection = false;
	
	/** 타사앱 실행을 위한 패키지명 */
	public String thirdPartyPackage = "";
	
	private final String logTag = NavigationDrawerFragment.class.toString();
	
	/**
	 * Runs updateListData first, so the menu is rebuilt before the progress indicator goes away
	 * and drawer events are accepted again.
	 */
	Runnable updateRunnable = new Runnable() {

		@Override
		public void run() {
			updateListData();
			ProgressManager.getInstance().dismissProgress(getActivity());
		}
	};

	/** DrawerItem */
	public class DrawerItem extends ListItem {
		
		/**
		 * type 0 marks a section header and 1 a selectable entry, as set in buildSection; itemId
		 * is -1 for headers.
		 */
		public int type = -1;
		public long itemId = -1;
		public String tabTag = "";
		public String title = "";
		public int menuType;
		public int extraFlag;
		public int iconRes = -1;
		
		public DrawerItem(int type, long id, String tag, String str, int menutype) {
			this.type = type;
			this.itemId = id;
			this.tabTag = tag;
			this.title = str;
			this.iconRes = menutype;
		}
	}

	private void onItemSelected (int position, long id) {
		// Set only for rows that move the selection. The third-party row leaves it untouched, so
		// onDrawerClosed does not report the current item again.
		
		DrawerItem item = menuItems.get(position);
		// Positions index menuItems with headers included, so the list's position maps straight to
		// a DrawerItem.
		if(item.tabTag.equals("TAB_3RDPARTY")) {
			launchThirdParty();
		}
		else {
			// Reported later in onDrawerClosed; checking the row right away shows it as selected
			// while the drawer slides shut.
			pendingSelection = true;
			selectedPosition = position;
			if (menuAdapter != null) {
				menuAdapter.setItemChecked(position, true);
			}
		}
		
		if (drawerLayout != null) {
			// The drawer closes for every row, and that close is what triggers the deferred
			// report.
			drawerLayout.closeDrawer(drawerView);
		}
	}

	private void configureActionBar() {
		
		ActionBar actionbar = getSupportBar();
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	private ActionBar getSupportBar() {
		return ((ActionBarActivity) getActivity()).getSupportActionBar();
	}

	protected ArrayList<DrawerItem> buildSection (DrawerActivity.SectionType type) {

		ArrayList<DrawerItem> items = new ArrayList<>();
		// Header rows are type 0 with id -1 and no tag; entries carry ids 0 to 6 and the tab tag
		// that the listener receives with the item.
		if (type == DrawerActivity.SectionType.SECTION_TYPE_MAIN) {
			// Section: Main
			if (showHomeSection) {
				items.add(new DrawerItem(0, -1L, "", getString(R.string.drawermenu_section_main), -1));
				items.add(new DrawerItem(1, 0L, "TAB_WEBVIEW", getString(R.string.drawermenu_title_home), R.drawable.img_drawer_main));
			}
		}
		else if (type == DrawerActivity.SectionType.SECTION_TYPE_STORAGE) {
			// Section: Storage
			items.add(new DrawerItem(0, -1L, "", getString(R.string.drawermenu_section_storage), -1));
			items.add(new DrawerItem(1, 1L, "TAB_MYFOLDER", getString(R.string.drawermenu_title_storage), R.drawable.img_drawer_storage));
		}
		else if (type == DrawerActivity.SectionType.SECTION_TYPE_FUNCTION) {
			// Section: Function
			items.add(new DrawerItem(0, -1L, "", getString(R.string.drawermenu_section_function), -1));
			items.add(new DrawerItem(1, 2L, "TAB_PLAYEDLIST", getString(R.string.drawermenu_title_playedlist), R.drawable.img_drawer_playedlist));
			if (showFavoriteSection) {
				items.add(new DrawerItem(1, 3L, "TAB_FAVORITE", getString(R.string.drawermenu_title_favorite), R.drawable.img_drawer_favorite));
			}
		}
		else if (type == DrawerActivity.SectionType.SECTION_TYPE_INFORMATION) {
			// Section: Information
			items.add(new DrawerItem(0, -1L, "", getString(R.string.drawermenu_section_information), -1));
			if (showThirdPartySection) {
				items.add(new DrawerItem(1, 4L, "TAB_3RDPARTY", getString(R.string.drawermenu_title_3rdparty), R.drawable.img_drawer_dic));
			}
			items.add(new DrawerItem(1, 5L, "TAB_SETTING", getString(R.string.drawermenu_title_setting), R.drawable.img_drawer_setting));
			if (showHelpSection) {
				items.add(new DrawerItem(1, 6L, "TAB_HELP", getString(R.string.drawermenu_title_help), R.drawable.img_drawer_help));
			}
		}

		// Only the main section can come back empty, when showHomeSection is false, and it is then
		// returned as null; the other three always add their header row.
		return ((items.size() == 0) ? null : items);
	}
	
	/**
	 * <br>
	 * 
	 * 드로어 목록 메뉴 갱신
	 */
	public void updateListData() {
		
		SyncLogger.logEvent(getActivity(), "APPROACH", logTag + ":updateListData", "");
		
		// With the default flags the list is Storage header, Storage, Function header, Played
		// list, Favorite, Information header, Setting, so the default selectedPosition of 1 lands
		// on the Storage entry; turning showHomeSection on shifts every row down by two and puts
		// Home at 1.
		menuItems.clear();
		ArrayList<DrawerItem> accountItems = buildSection(DrawerActivity.SectionType.SECTION_TYPE_MAIN); 
		// Only the main section is null-checked, since the other sections always contain at least
		// a header.
		if(accountItems != null) menuItems.addAll(accountItems);
		menuItems.addAll(buildSection(DrawerActivity.SectionType.SECTION_TYPE_STORAGE));
		menuItems.addAll(buildSection(DrawerActivity.SectionType.SECTION_TYPE_FUNCTION));
		menuItems.addAll(buildSection(DrawerActivity.SectionType.SECTION_TYPE_INFORMATION));

		if(menuItems != null) menuAdapter.setListData(menuItems);
	}

	/**
	 * <br>
	 * 
	 * 네비게이션 드로어 열기/닫기 여부
	 * 
	 * @return  결과 { 열림<{@code true}>, 닫힘<{@code false}> }
	 */
	public boolean isDrawerOpen() {
		return ((drawerLayout == null) ? false : drawerLayout.isDrawerOpen(drawerView));
	}
	
	protected void launchThirdParty() {
		
		 // getLaunchIntentForPackage returns null when the package is not installed or has no
		 // launcher activity; the toast then shows the package name followed by a fixed message.
		 Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(thirdPartyPackage);
		 if (intent == null) {
			 
			 Toast.makeText(getActivity(), thirdPartyPackage + "\uc571\uc774 \uc124\uce58\ub418\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
		 } else {
			 
			 intent.addCategory(Intent.CATEGORY_LAUNCHER);
			 startActivity(intent);    
		 }
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		drawerListArea = (ViewGroup) getView().findViewById(R.id.mydrawerlistarea);
		if (drawerListArea != null) {
			
			menuAdapter = new NavigationListView(getActivity(), drawerListArea, this, true);
			menuAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> list, View view, int position, long id) {
					onItemSelected(position, id);
				}
			});
			
			// Restores the check on the saved or default row before any list data is loaded.
			menuAdapter.setItemChecked(selectedPosition, true);
		}

		drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.dl_main_container_area);
		if (drawerLayout != null) {
			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		}
		// Both views belong to the activity's layout, not this fragment's, so the activity must
		// have set its content view by now.
		drawerView = getActivity().findViewById(R.id.fm_navigation_drawer);
		
		// ties the drawer open/close events to the action bar
		drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close) {
			
			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed (View view) {
				
				super.onDrawerClosed(view);
				// A close that arrives after the fragment is detached is ignored, since
				// getActivity would then return null.
				if (!isAdded()) {
					return;
				}
				
				// pendingSelection stays set in that case, so the item is reported at the next
				// close.
				if (ProgressManager.getInstance().isProgressShowing()) {
					// Progress가 보이는 경우는 명령을 수행하지 않는다
					return;
				}
				
				if (drawerListener != null) {
					// The flag makes each click report once; a close without a new selection only
					// refreshes the options menu.
					if (pendingSelection) {
						DrawerItem item = menuItems.get(selectedPosition);
						drawerListener.onMenuItemSelected(item);
						pendingSelection = false;
					}
					
					getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
				}
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened (View drawerView) {
				
				super.onDrawerOpened(drawerView);
				if (!isAdded()) {
					return;
				}
				
				if (ProgressManager.getInstance().isProgressShowing()) {
					return;
				}
				
				getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}
		};

		// Defer code dependent on restoration of previous instance state.
		drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				drawerToggle.syncState();
			}
		});

		// Registered as the DrawerLayout's listener, the toggle receives the open and close events
		// and runs the overrides above.
		drawerLayout.setDrawerListener(drawerToggle);

		// 목록 데이터 갱신
		updateListData();
	}

	@Override
	public void onAttach (Activity activity) {
		
		super.onAttach(activity);
		try {
			// Fails as soon as the fragment attaches when the host activity lacks the interface,
			// not later at the first menu selection.
			drawerListener = (DrawerEventListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement IDrawerEventListener.");
		}
	}

	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Restores the row saved in onSaveInstanceState; pendingSelection is not saved, so a
			// selection not yet reported is dropped on recreation.
			selectedPosition = savedInstanceState.getInt(getString(R.string.key_selected_drawer), selectedPosition);
		}

		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called on this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		
		// If the drawer is open, show the global app actions in the action bar.
		if (drawerLayout != null && isDrawerOpen()) {
			
			// supportInvalidateOptionsMenu in the drawer callbacks rebuilds the menu, so the
			// global actions appear only while the drawer is open.
			inflater.inflate(R.menu.menu_global, menu);
			configureActionBar();
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.layout_drawer_fragment, container, false);
	}

	@Override
	public void onDetach () {
		
		super.onDetach();
		// Without a listener, onDrawerClosed neither reports a selection nor refreshes the options
		// menu.
		drawerListener = null;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		 
		// Consumes every option item, the drawer toggle included, while progress is showing.
		if (ProgressManager.getInstance().isProgressShowing()) {
			return true;
		}
		
		// The toggle handles the home button by opening or closing the drawer.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		
		super.onSaveInstanceState(outState);

		outState.putInt(getString(R.string.key_selected_drawer), selectedPosition);
	}

	/** 드로어 액티비티에 부착하는 인터페이스: 드로어 이벤트와 관련한 외부 리스너 */
	public interface DrawerEventListener {

		/**
		 * <br>
		 * 
		 * 드로어 항목 선택 시 처리할 루틴을 구현하는 메소드
		 * 
		 * @param item  선택된 드로어 항목
		 */
		public void onMenuItemSelected(DrawerItem item);
	}
}
