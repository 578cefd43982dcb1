/*
 * Provides the shared base for the app's list fragments. It supplies empty ListEventHandler
 * callbacks, helpers that play, delete or unlicense stored content, and action bar setup driven by
 * the host BaseActivity's ui type. In onActivityCreated it casts the host to ContentListener and
 * registers itself as the host's fragmentListener, so the latest fragment to reach that point
 * receives broadcast events. The delete helpers look records up through contentDb, remove files
 * and protected-content licenses, update the database and then call refreshList, so contentDb has
 * to be set beforehand.
 */
package com.privofen.smartnetsync.ui;

import com.privofen.smartnetsync.core.R;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2SdkFactory;
import com.privofen.smartnetsync.core.AppSettings;
import com.privofen.smartnetsync.core.PlaybackChecker;
import com.privofen.smartnetsync.core.PlaybackLicenseTask;
import com.privofen.smartnetsync.core.SyncException;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.ui.activity.PlayerActivity;
import com.privofen.smartnetsync.util.FileUtils;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment implements
        ListEventHandler {
    /**
     * name of this class, used as log tag
     */
    private static final String tag = BaseFragment.class.toString();
    private static long lastActionTime = 0L;
    public class EmptyState {
    }

    /**
     * Holds a single boolean; reset has the same effect as setFlag(false).
     */
    protected class StateFlag {
        private boolean flag = false;
        public void reset() {
            flag = false;
        }
        public void setFlag(boolean flag) {
            this.flag = flag;
        }
        public boolean isFlag() {
            return this.flag;
        }
    }
    /**
     * Host Activity interface
     */
    public interface ContentListener {
        /**
         * The host activity is expected to implement this; onActivityCreated casts it to this
         * type.
         */
        void onListReset();
        void onDirectoryChanged();
        void onPlayerReady();

        void onDownloadStarted();

        void onDownloadFinished();

        void onDataLoaded();

        void onRefreshRequested();

        void onPlayRequested(int id, int playbackPosition);

        void onItemRemoved(int contentId);

        void onPcDownloadRequested(EnterpriseItem enterpriseItem,
                                   String logicUniqueIdx, String taskUniqueIdx);

        void onLoadingStarted();
        void onLoadingFinished(int result);
        void onDownloadRequested();
        void onPlayRequested();
        void onLoginRequested();
        void onLogoutRequested();
        void onCloseRequested();
    }

    /**
     * Stays null when the host does not implement ContentListener, because the failed cast is only
     * logged.
     */
    protected ContentListener contentCallback = null;
    /**
     * Null unless a subclass sets it. The delete helpers then fail inside their try, log the error
     * and return false.
     */
    protected ContentDatabase contentDb = null;
    protected ViewGroup contentContainer = null;
    protected ViewGroup secondaryContainer = null;
    protected PlaybackChecker playbackState = null;
    protected Class<?> activityClass = null;
    protected StateFlag editModeFlag = null;
    /**
     * Handed unchanged to PlaybackLicenseTask by playContent.
     */
    protected PlayerActivity.PlayType playbackCallback;

	/**
	 * Casts the host to ActionBarActivity, so a host of another type throws ClassCastException
	 * here.
	 */
	protected ActionBar getActionBar() {
		ActionBarActivity activity = (ActionBarActivity) this.getActivity();
		ActionBar actionBar = activity.getSupportActionBar();
		return actionBar;
	}

	/**
	 * Does nothing here; the delete helpers call it after a successful change so a subclass can
	 * reload its view.
	 */
	public void refreshList() {
	}

	/**
	 * Passes the id and resume position to an asynchronous license task. A true return only means
	 * the task was launched.
	 */
	protected boolean playContent(int contentId, int playbackPosition) {
		boolean result = false;
		SyncLogger.logEvent(this.getActivity(), "APPROACH", tag + ":playContent", "");
		try {
            new PlaybackLicenseTask((ActionBarActivity) this.getActivity(),
                    contentId, playbackPosition, playbackCallback).execute();

            result = true;
        } catch (Exception ex) {
            SyncLogger.logException(this.getActivity(), "EXCEPTION", ex);
        }
        return result;
    }

    /**
     * In strict mode the files stay on disk and only the database record is deleted. Any exception
     * from the lookup, file deletion or database call is logged and gives false, and refreshList
     * is skipped.
     */
    protected boolean deleteContent(int contentId) {
        boolean result = false;
        SyncLogger.logEvent(this.getActivity(), "APPROACH", tag + ":deleteContent", "");
        try {
            ContentItem content = contentDb.getContentById(contentId);
            if (!AppSettings.getInstance().isStrictMode()) {
                FileUtils.deleteFile(content.contentFilePath);

                // also removes the subtitle file next to the content
                String strTemp = FileUtils.getPathWithoutExtension(content.contentFilePath) + ".smi";
                FileUtils.deleteFile(strTemp);
            }
            contentDb.deleteContent(content.contentId);
            refreshList();
            result = true;

        } catch (SyncException syncEx) {
            SyncLogger.logException(this.getActivity(), "EXCEPTION", syncEx);
        } catch (Exception ex) {
            SyncLogger.logException(this.getActivity(), "EXCEPTION", ex);
        }
        return result;
    }

    /**
     * Licenses are removed for each existing protected file whatever the strict-mode setting,
     * while files are deleted only outside strict mode. A license-removal failure is logged for
     * that item and the loop goes on. Any other exception stops before the database deletes and
     * returns false.
     */
    protected boolean deleteCategory(int categoryId) {
        SyncLogger.logEvent(this.getActivity(), "APPROACH", tag + ":deleteCategory",
                "");
        boolean result = false;
        try {
            ArrayList<ContentItem> contents = contentDb
                    .getContentsByCategory(categoryId);

            Ncg2Agent agent = Ncg2SdkFactory.getNcgAgentInstance();
            for (ContentItem content : contents) {
                if (FileUtils.fileExists(content.contentFilePath)) {
                    // Only files that still exist are checked for protection and have their
                    // license removed.
                    if (agent.isNcgContent(content.contentFilePath)) {
                        // Removes license of download contents if it is
                        // protected
                        try {
                            agent.removeLicenseByPath(content.contentFilePath);
                        } catch (Ncg2Exception ex) {
                            SyncLogger.logException(this.getActivity(), "EXCEPTION", ex);
                        }
                    }
                }

                // Strict mode keeps the content and subtitle files on disk; only the database rows
                // go.
                if (!AppSettings.getInstance().isStrictMode()) {
                    if (FileUtils.deleteFile(content.contentFilePath)) {
                        SyncLogger.logEvent(
                                this.getActivity(),
                                "RESULT",
                                tag + ":deleteCategory",
                                getString(
                                        R.string.log_result_success_to_delete_file,
                                        content.contentFilePath));
                    } else {
                        SyncLogger.logEvent(
                                this.getActivity(),
                                "RESULT",
                                tag + ":deleteCategory",
                                getString(
                                        R.string.log_result_fail_to_delete_file,
                                        content.contentFilePath));
                    }

                    String strTemp = FileUtils.getPathWithoutExtension(content.contentFilePath) + ".smi";
                    FileUtils.deleteFile(strTemp);

                }
            }
            // The category's content rows are deleted before the category row itself.
            contentDb.deleteContentsByCategory(categoryId);
            contentDb.deleteCategory(categoryId);
            refreshList();
            result = true;

        } catch (SyncException syncEx) {
            SyncLogger.logException(this.getActivity(), "EXCEPTION", syncEx);
        }

        catch (Exception ex) {
            SyncLogger.logException(this.getActivity(), "EXCEPTION", ex);
        }
        return result;
    }

    /**
     * Removes only the license; the file and database record stay. An error from
     * removeLicenseByPath is logged in the inner catch and still yields true. Errors outside that
     * inner try reach the outer catches and yield false.
     */
    protected boolean deleteLicense(int contentId) {
        boolean result = false;
        SyncLogger.logEvent(this.getActivity(), "APPROACH", tag + ":deleteLicense", "");
        try {
            ContentItem content = contentDb.getContentById(contentId);
            Ncg2Agent agent = Ncg2SdkFactory.getNcgAgentInstance();

            // Removes license of download contents if it is protected
            if (agent.isNcgContent(content.contentFilePath)) {
                try {
                    // License deletion with NCG SDK method
                    agent.removeLicenseByPath(content.contentFilePath);

                } catch (Ncg2Exception ex) {
                    SyncLogger.logException(this.getActivity(), "EXCEPTION", ex);
                }
            }

            refreshList();
            result = true;
        } catch (Ncg2Exception ncgEx) {
			SyncLogger.logException(this.getActivity(), "EXCEPTION", ncgEx);
		} catch (Exception ex) {
			SyncLogger.logException(this.getActivity(), "EXCEPTION", ex);
		}
		return result;
	}

	/**
	 * Both ui types take the title from the fragment arguments under key_name_fragment and clear
	 * the subtitle; they differ only in the up arrow. The navigation mode and tab removal run for
	 * any ui type, including null. Arguments must be present for either branch.
	 */
	protected void setupActionBar() {
		ActionBar actionBar = this.getActionBar();
		BaseActivity baseActivity = (BaseActivity) this.getActivity();

		if (baseActivity.getUiType() == BaseActivity.AppUiType.APPUITYPE_MAIN) {
			actionBar.setTitle(this.getArguments().getString(
					this.getString(R.string.key_name_fragment)));
			actionBar.setSubtitle(null);

			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		} else if (baseActivity.getUiType() == BaseActivity.AppUiType.APPUITYPE_DRAWER) {
			actionBar.setTitle(this.getArguments().getString(
					this.getString(R.string.key_name_fragment)));
			actionBar.setSubtitle(null);

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.removeAllTabs();
	}

	/**
	 * Empty defaults; subclasses override only the events they handle.
	 */
	public void onItemClicked(View view, int position, long id, int extraId) {
	}

	public void onItemLongClicked(View view, int position, long id, int extraId) {
	}

	public void onItemDetailClicked(View view, int position, long id,
			int detailRes, int extraId) {
	}

	public void onSelectionChanged(int regionIdx) {
	}

	/**
	 * BaseActivity's receivers call these three hooks; by default the events are ignored.
	 */
	@Override
	public void onTitleChanged(String title) {
	}

	@Override
	public void onDataRefreshed() {
	}

	@Override
	public void onDataCleared() {
	}

	/**
	 * Each cast sits in its own try, so a host that is a BaseActivity but not a ContentListener
	 * still gets fragmentListener set.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			this.contentCallback = (ContentListener) this.getActivity();
		} catch (ClassCastException cex) {
			SyncLogger.logException(this.getActivity(), "EXCEPTION", cex);
		} catch (Exception ex) {
			SyncLogger.logException(this.getActivity(), "EXCEPTION", ex);
		}

		// Overwrites any fragment registered earlier, so host broadcasts reach only the most
		// recently created fragment.
		try {
			((BaseActivity) this.getActivity()).fragmentListener = this;
		} catch (ClassCastException cex) {
			SyncLogger.logException(this.getActivity(), "EXCEPTION", cex);
		} catch (Exception ex) {
			SyncLogger.logException(this.getActivity(), "EXCEPTION", ex);
		}
	}

	/**
	 * These lifecycle overrides only delegate to the superclass and add no behavior.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
