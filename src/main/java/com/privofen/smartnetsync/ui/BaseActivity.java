/*
 * Provides the shared base for the app's activities. It builds the list fragments from string
 * resources and registers receivers for connectivity, push and storage broadcasts in onCreate.
 * Those events go to whichever fragment last set itself as fragmentListener. Storage mount and
 * eject events first update the saved manual SD path preference and then notify that fragment.
 * Background PC downloads report back through messageHandler, which shows each message as a toast
 * and logs it. Subclasses are expected to assign uiType and syncManager and to override the
 * creation hooks, which return null here.
 */
package com.privofen.smartnetsync.ui;

import com.privofen.smartnetsync.core.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.privofen.ncg2.Ncg2SdkFactory;
import com.privofen.smartnetsync.core.AppSettings;
import com.privofen.smartnetsync.core.EnterpriseUpdater;
import com.privofen.smartnetsync.core.GcmRegistrar;
import com.privofen.smartnetsync.core.PcDownloadTask;
import com.privofen.smartnetsync.core.SchemeMetadata;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.ui.dialog.MessageDialog;
import com.privofen.smartnetsync.util.FileUtils;

import java.util.List;

public abstract class BaseActivity extends ActionBarActivity {
	/**
	 * BaseFragment.setupActionBar reads this value. MAIN hides the up arrow and DRAWER shows it;
	 * the two are otherwise configured alike.
	 */
	public enum AppUiType {
		APPUITYPE_MAIN,
		APPUITYPE_DRAWER,
	}

	public interface ActivityListener {
	}

	/**
	 * name of this class, used as log tag
	 */
	private final String tag = BaseActivity.class.toString();
	public ActivityListener listener = null;
	/**
	 * BaseFragment.onActivityCreated sets this to itself, so it holds the most recently created
	 * fragment. Both receivers check it for null because a broadcast can arrive before any
	 * fragment has attached.
	 */
	public ListEventHandler fragmentListener = null;
	/**
	 * Stays null unless a subclass assigns it. With null, setupActionBar matches neither branch
	 * and only resets the navigation mode and tabs.
	 */
	protected AppUiType uiType = null;
	/**
	 * Passed as is to GcmRegistrar.register in restartSync, so it is still null there if no
	 * subclass has set it.
	 */
	protected SchemeMetadata syncManager = null;
	/**
	 * Each call to registerNetworkReceiver creates a fresh instance and replaces this reference.
	 */
	protected NetworkReceiver networkReceiver = null;
	/**
	 * Replaced on every registerStorageReceiver call, in the same way as networkReceiver.
	 */
	protected StorageReceiver storageReceiver = null;
	protected EnterpriseUpdater session = null;
	protected String pendingMessage = "";
	protected Uri contentUri = null;

	/**
	 * Empty hook that subclasses may override; nothing in this class calls it.
	 */
	protected void onAfterRestore() {
	}

	public AppUiType getUiType() {
		return uiType;
	}

	/**
	 * Returns null here, so callers must handle a missing fragment unless a subclass overrides it.
	 */
	protected BaseFragment createDefaultFragment() {
		return null;
	}

	protected BaseFragment createSecondaryFragment() {
		return null;
	}

	/**
	 * Maps a navigation position to a fragment. Positions 2, 3 and any value not listed leave
	 * result null, so callers must handle null. For example, 6 yields the favorites fragment and 2
	 * yields null.
	 */
	protected BaseFragment createFragment(int position) {
		BaseFragment result = null;
		switch (position) {
			case 1:
				result = this.createMyEnterpriseFragment();
				break;
			case 4:
				result = this.createMyCategoryFragment();
				break;
			case 5:
				result = this.createMyContentFragment();
				break;
			case 6:
				result = this.createMyFavoriteFragment();
				break;
			case 7:
				result = this.createMyBookmarkFragment();
				break;
			case 8:
				result = this.createExplorerFragment();
				break;
		}
		return result;
	}

	/**
	 * Each factory below passes the two argument keys from resources, paired with a
	 * fragment-specific tag and title. setupActionBar later reads the title back under
	 * key_name_fragment.
	 */
	protected BaseFragment createMyEnterpriseFragment() {
		String tagName = getString(R.string.key_tag_fragment);
		String name = getString(R.string.key_name_fragment);
		return MyEnterpriseFragment.newInstance(tagName,
				getString(R.string.tag_myenterprise_fragment), name,
				getString(R.string.title_myenterprise_fragment_tag));
	}

	/**
	 * createFragment never returns this fragment; a subclass has to call it directly.
	 */
	protected BaseFragment createPlayedListFragment() {
		String tagName = getString(R.string.key_tag_fragment);
		String name = getString(R.string.key_name_fragment);
		return PlayedListFragment.newInstance(tagName,
				getString(R.string.tag_playedlist_fragment), name,
				getString(R.string.title_playedlist_fragment_tag));
	}

	/**
	 * Like the played-list factory, this one is not reachable through createFragment's position
	 * switch.
	 */
	protected BaseFragment createSettingFragment() {
		String tagName = getString(R.string.key_tag_fragment);
		String name = getString(R.string.key_name_fragment);
		return SettingFragment.newInstance(tagName,
				getString(R.string.tag_setting_fragment), name,
				getString(R.string.title_setting_fragment_tag));
	}

	protected BaseFragment createExplorerFragment() {
		String tagName = getString(R.string.key_tag_fragment);
		String name = getString(R.string.key_name_fragment);
		return SdExplorerFragment.newInstance(tagName,
				getString(R.string.tag_explorer_fragment), name,
				getString(R.string.title_explorer_fragment_tag));
	}

	protected BaseFragment createMyCategoryFragment() {
		String tagName = getString(R.string.key_tag_fragment);
		String name = getString(R.string.key_name_fragment);
		return CategoryFragment.newInstance(tagName,
				getString(R.string.tag_mycategory_fragment), name,
				getString(R.string.title_mycategory_fragment_tag));
	}

	protected BaseFragment createMyContentFragment() {
		String tagName = getString(R.string.key_tag_fragment);
		String name = getString(R.string.key_name_fragment);
		return MyContentFragment.newInstance(tagName,
				getString(R.string.tag_mycontent_fragment), name,
				getString(R.string.title_mycontent_fragment_tag));
	}

	protected BaseFragment createMyBookmarkFragment() {
		String tagName = getString(R.string.key_tag_fragment);
		String name = getString(R.string.key_name_fragment);
		return BookmarkFragment.newInstance(tagName,
				getString(R.string.tag_mybookmark_fragment), name,
				getString(R.string.title_mybookmark_fragment_tag));
	}

	protected BaseFragment createMyFavoriteFragment() {
		String tagName = getString(R.string.key_tag_fragment);
		String name = getString(R.string.key_name_fragment);
		return FavoritesFragment.newInstance(tagName,
				getString(R.string.tag_myfavorite_fragment), name,
				getString(R.string.title_myfavorite_fragment_tag));
	}

	/**
	 * A registration failure is only logged, not thrown, so the activity still starts without that
	 * receiver.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The register methods return false only when registration threw an exception.
		if (!this.registerNetworkReceiver()) {
			SyncLogger.logEvent(this,
					"RESULT",
					tag + ":onCreate",
					getString(R.string.function_logic_fail_to_register_network_change_receiver));
		}
		if (!this.registerStorageReceiver()) {
			SyncLogger.logEvent(this,
					"RESULT",
					tag + ":onCreate",
					getString(R.string.function_logic_fail_to_register_sdcard_change_receiver));
		}
	}

	/**
	 * Stores the path under PREF_KEY_MANUAL_EXTERNAL_SD and overwrites any earlier value. The
	 * toast and result log appear only when showToast is true, and any exception is logged and
	 * swallowed.
	 */
	protected void saveManualSdPath(String sdcardPath, boolean showToast) {
		SyncLogger.logEvent(this,
				"APPROACH",
				tag + ":saveManualExternalSDPath",
				"");

		try {
			String externalSDPath = sdcardPath;
			FileUtils.setPreference(
					this,
					this.getString(R.string.PREF_KEY_MANUAL_EXTERNAL_SD),
					externalSDPath);

			if (showToast) {
				Toast.makeText(
						this,
						String.valueOf(this
								.getString(R.string.setting_result_complete_sdcard_recognition)),
						Toast.LENGTH_LONG).show();

				SyncLogger.logEvent(this,
						"RESULT",
						tag + ":saveManualExternalSDPath",
						"externalSDPath:" + externalSDPath);
			}

        } catch (Exception ex) {
            SyncLogger.logException(this, "EXCEPTION", ex);
        }
    }

    /**
     * Clears the stored preference only when it equals the given path, so ejecting a different
     * volume leaves the saved path in place. getPreference is given an empty fallback for the case
     * where nothing was saved.
     */
    protected void removeManualSdPath(String sdcardPath, boolean showToast) {
        SyncLogger.logEvent(this, "APPROACH", tag + ":removeManualExternalSDPath", "");
        try {
            String externalSDPathCur = FileUtils.getPreference(this, this.getString(R.string.PREF_KEY_MANUAL_EXTERNAL_SD), "");
            // For example, if /mnt/sdcard1 is saved and /mnt/sdcard2 is ejected, the comparison
            // fails and /mnt/sdcard1 stays stored.
            if(externalSDPathCur.equals(sdcardPath)) {
                FileUtils.setPreference(this, this.getString(R.string.PREF_KEY_MANUAL_EXTERNAL_SD), "");
            }
            if (showToast) {
                Toast.makeText(this, String.valueOf(this.getString(R.string.setting_result_complete_sdcard_recognition)), Toast.LENGTH_LONG).show();

                SyncLogger.logEvent(this, "RESULT", tag + ":saveManualExternalSDPath", "externalSDPath:" + sdcardPath);
            }

        } catch (Exception ex) {
            SyncLogger.logException(this, "EXCEPTION", ex);
        }
    }

    /**
     * Asks for confirmation before closing. Cancel only dismisses the dialog.
     */
    protected void showCloseDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(getString(R.string.dialog_title_close));
        alertBuilder.setMessage(getString(R.string.dialog_message_close_application));
        alertBuilder.setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The activity is finished first, and the license agent instance is released after
                // that on the same click.
                BaseActivity.this.finish();
                Ncg2SdkFactory.getNcgAgentInstance().release();
            }
        });
        alertBuilder.setNegativeButton(getString(R.string.dialog_button_cancel), null);
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    /**
     * Asks each BaseFragment held by the support fragment manager to reload its list. Any
     * exception during the walk is logged, and fragments after the failing one are skipped.
     */
    public void refreshFragments() {
        try {
            FragmentManager manager = this.getSupportFragmentManager();
            List<Fragment> fragmentList = manager.getFragments();
            for (Fragment fragment : fragmentList) {
                // Null slots and fragments that are not BaseFragment subclasses are skipped,
                // because only BaseFragment has refreshList.
                if (fragment == null || !(fragment instanceof BaseFragment)) {
                    continue;
                }
                BaseFragment baseFragment = (BaseFragment) fragment;
                baseFragment.refreshList();
            }
        } catch (Exception ex) {
            SyncLogger.logException(this, "EXCEPTION", ex);
        }
    }

    /**
     * Returns true only when registration did not throw. Calling it again registers a second
     * receiver and drops the reference to the first, so the first can no longer be unregistered
     * through this field.
     */
    public boolean registerNetworkReceiver() {
        SyncLogger.logEvent(this, "APPROACH", tag + ":registerNetworkChangeReceiver", "");
        boolean result = false;
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Built from the package name; NetworkReceiver compares the incoming action against
            // this same string.
            filter.addAction(this.getPackageName() + ".push_main");
            networkReceiver = new NetworkReceiver();
            // Only senders holding the app's signature permission reach the push dialog.
            this.registerReceiver(networkReceiver, filter,
                    this.getPackageName() + ".permission.C2D_MESSAGE", null);
            result = true;
        } catch (Exception ex) {
            SyncLogger.logException(this, "EXCEPTION", ex);
        }
        return result;
    }

    /**
     * Returns true only when registration succeeded; failures are logged.
     */
    public boolean registerStorageReceiver() {
        SyncLogger.logEvent(this, "APPROACH", tag + ":registerSDcardChangeReceiver", "");
        boolean result = false;
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            // Media broadcasts carry the volume as a file: URI. A filter with no data scheme
            // matches only intents without data, so without this line mount and eject would never
            // be delivered.
            filter.addDataScheme("file");
            storageReceiver = new StorageReceiver();
            this.registerReceiver(storageReceiver, filter);
            result = true;
        } catch (Exception ex) {
            SyncLogger.logException(this, "EXCEPTION", ex);
        }
        return result;
    }

    /**
     * Does nothing unless resume is enabled in AppSettings. When it runs, it prepares the
     * registrar before registering syncManager with it.
     */
    protected void restartSync() {
        AppSettings appConfig = AppSettings.getInstance();
        if (appConfig.isResumeEnabled()) {
            GcmRegistrar.getInstance(this).prepareGcmJar();
            GcmRegistrar.getInstance(this).register(syncManager);
        }
    }

    /**
     * Connectivity changes only ask the current fragment to refresh its data. push_main broadcasts
     * show a dialog with the push bundle's title and desc, and a broadcast with no bundle is
     * ignored.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SyncLogger.logEvent(BaseActivity.this, "APPROACH", BaseActivity.this.tag + ":onReceive", "");

            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (BaseActivity.this.fragmentListener != null) {
                    BaseActivity.this.fragmentListener.onDataRefreshed();
                }
            } else if (action.equals(BaseActivity.this.getPackageName() + ".push_main")) {
                Bundle bundle = intent.getBundleExtra("push");
                if (bundle != null) {
                    MessageDialog dialog = new MessageDialog(BaseActivity.this, bundle.getString("title"), bundle.getString("desc"));
                    dialog.show();
                }
            }

            SyncLogger.logEvent(BaseActivity.this, "FINISH", BaseActivity.this.tag + ":onReceive", "");
        }
    }

    /**
     * Launches a PcDownloadTask wired to messageHandler, so its results come back as toasts. A
     * true return means the task was started, not that the download succeeded.
     */
    protected boolean startPcDownload(EnterpriseItem item, String logicUniqueIdx,
            String taskUniqueIdx) {
		SyncLogger.logEvent(this,
				"APPROACH",
				tag + ":resultPcDownloadInfo",
				"");
		boolean result = false;
		try {
			PcDownloadTask pcDownloadTask = new PcDownloadTask(
					this, messageHandler, item, logicUniqueIdx, taskUniqueIdx);
			pcDownloadTask.execute();
			result = true;

		} catch (Exception ex) {
			SyncLogger.logException(this, "EXCEPTION", ex);
		}
		return result;
	}

	/**
	 *
	 * Handler for Activity's Control for Data
	 *
	 */
	protected Handler messageHandler = new Handler() {
		// Created in a field initializer with no Looper argument, so it handles messages on the
		// thread that built the activity. Codes 0 and 1 behave the same: msg.obj goes through
		// String.valueOf, so a null obj shows "null". Any other code is ignored.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					String message = String.valueOf(msg.obj);
					Toast.makeText(BaseActivity.this, message,
							Toast.LENGTH_LONG).show();
					SyncLogger.logEvent(BaseActivity.this,
							"RESULT",
							tag + ":handleMessage", message);
				}
				break;

				case 1: {
					String message = String.valueOf(msg.obj);
					Toast.makeText(BaseActivity.this, message,
							Toast.LENGTH_LONG).show();
					SyncLogger.logEvent(BaseActivity.this,
							"RESULT",
							tag + ":handleMessage", message);
				}
				break;
			}
		}
	};

	/**
	 * On mount, saves the volume path with a toast and passes the path to the fragment as a new
	 * title. On eject, clears the matching saved path without a toast and tells the fragment its
	 * data is gone.
	 */
	public class StorageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			SyncLogger.logEvent(BaseActivity.this, "APPROACH", getClass().toString() + ":onReceive", "");

			String action = intent.getAction();
			String data = intent.getData().getPath();
			// The read-only flag is only logged; neither branch acts on it.
			boolean isReadOnly = intent.getBooleanExtra("read-only", false);

			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				SyncLogger.logEvent(BaseActivity.this, "SETTING", getClass().toString() + ":onReceive", "action : " + action + "\ndata : " + data + "\nisReadOnly : " + isReadOnly);
				BaseActivity.this.saveManualSdPath(data, true);
				if (BaseActivity.this.fragmentListener != null) {
					BaseActivity.this.fragmentListener.onTitleChanged(data);
				}
			} else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
				SyncLogger.logEvent(BaseActivity.this, "SETTING", getClass().toString() + ":onReceive", "action : " + action + "\ndata : " + data + "\nisReadOnly : " + isReadOnly);
				BaseActivity.this.removeManualSdPath(data, false);
				if (BaseActivity.this.fragmentListener != null) {
					BaseActivity.this.fragmentListener.onDataCleared();
				}
			}

			SyncLogger.logEvent(BaseActivity.this, "FINISH", getClass().toString() + ":onReceive", "");
		}
	}
}
