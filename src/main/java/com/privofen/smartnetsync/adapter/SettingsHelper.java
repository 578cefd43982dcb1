/*
 * Reads and writes app settings and content records through ContentDatabase and reports results by
 * toast. Each operation opens its own ContentDatabase on "SmartNetsyncDB" and catches every
 * exception, logging it. In the settings and favourite methods a SyncException also shows a
 * failure toast. Success messages go through showToast, which reuses one shared Toast, while
 * failure messages build a fresh Toast each time.
 */
package com.privofen.smartnetsync.adapter;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.widget.Toast;

import com.privofen.smartnetsync.core.SyncException;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.database.StoragePath;

public class SettingsHelper {

	/**
	 * Static and shared across instances, so it holds the application context of its first caller.
	 */
	public static Toast lastToast = null;
	private Context context = null; 

	public SettingsHelper(Context context) {
		// Every instance method uses this context for database access, strings and toasts.
		this.context = context;
	}

	// Reuses a single toast so a new message replaces the one on screen.
	public static void showToast(Context context, String text) {
		if (lastToast == null)
			lastToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		else
			lastToast.setText(text);
		lastToast.show();
	}	

	public boolean deleteContent(int id) {
		
		boolean result = false;

		try {
			ContentDatabase db = new ContentDatabase(context, "SmartNetsyncDB");
			// Looks the bookmark up by id and deletes it by the found record's id; if the lookup
			// returns null, the dereference throws, is logged, and false is returned.
			db.deleteBookmark(db.getBookmarkById(id).id);
			// True only when both calls return without throwing.
			result = true;
		}
		catch(SyncException e) {
			SyncLogger.logException(context, "EXCEPTION", e);
		}
		catch(Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
		}
		
		return result;
	}

	public void setFavorite(ContentItem contentItem, boolean checked) {
		try {
			ContentDatabase db = new ContentDatabase(context, "SmartNetsyncDB");
			if (!checked) {
				// The record is changed and the success toast shown before the update, so if
				// updateContent throws, contentItem keeps the new flag and the failure toast
				// follows the success one.
				contentItem.isFavoriteContent = 0;
				showToast(context, context.getString(R.string.adapter_result_favorite_content_no_use));
			}
			else {
				contentItem.isFavoriteContent = 1;
				showToast(context, context.getString(R.string.adapter_result_favorite_content_use));
			}
			db.updateContent(contentItem);
		}
		catch(SyncException e) {
			// A duration of 0 equals Toast.LENGTH_SHORT.
			Toast.makeText(context, context.getString(R.string.adapter_result_favorite_content_fail), 0).show();
			SyncLogger.logException(context, "EXCEPTION", e);
		}
		catch(Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
		}
	}
	
	/**
	 * The 3G/LTE flag lives in lteUse. A value of 1 returns 1; anything else, a missing
	 * settings row, or an error returns 0.
	 */
	public int get3gLteUse() {
		int result = 0;
		try {
			ContentDatabase db = new ContentDatabase(context, "SmartNetsyncDB");
			// A null row here shows its own long toast instead of throwing, and leaves the result
			// at 0.
			StoragePath storagePath = db.getSetting();
			if (storagePath == null) {
				Toast.makeText(context, context.getString(R.string.database_error_get_setting_database_fail),
						Toast.LENGTH_LONG).show();
			}
			else if (storagePath.getLteUse() != 0) {
				if (storagePath.getLteUse() == 1) {
					result = 1;
				}
				else {
					result = 0;
				}
			}
			else {
				result = 0;
			}
		}
		catch(SyncException e) {
			Toast.makeText(context, context.getString(R.string.adapter_get_3g_lte_fail), 0).show();
			SyncLogger.logException(context, "EXCEPTION", e);
		}
		catch(Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
		}
		return result;
	}

	/**
	 * Writes 1 or 0 to lteUse. A null settings row throws inside the try and is only
	 * logged.
	 */
	public void set3gLteUse(boolean checked) {
		try {
			ContentDatabase db = new ContentDatabase(context, "SmartNetsyncDB");
			StoragePath storagePath = db.getSetting();
			if (!checked) {
				storagePath.setLteUse(0);
				showToast(context, context.getString(R.string.adapter_result_3g_lte_no_use));
			}
			else {
				storagePath.setLteUse(1);
				showToast(context, context.getString(R.string.adapter_result_3g_lte_use));
			}
			// The flag and the toast come before the write, so a failed updateSetting shows the
			// failure toast after the success toast.
			db.updateSetting(storagePath);
		}
		catch(SyncException e) {
			Toast.makeText(context, context.getString(R.string.adapter_result_3g_lte_fail), 0).show();
			SyncLogger.logException(context, "EXCEPTION", e);
		}
		catch(Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
		}
	}
	
	/**
	 * The native-player flag lives in playerType. A value of 1 returns 1; anything else, a
	 * missing row, or an error returns 0.
	 */
	public int getNativePlayerUse() {
		int result = 0;
		try {
			ContentDatabase db = new ContentDatabase(context, "SmartNetsyncDB");
			StoragePath storagePath = db.getSetting();
			if (storagePath == null) {
				Toast.makeText(context, context.getString(R.string.database_error_get_setting_database_fail),
						Toast.LENGTH_LONG).show();
			}
			else if (storagePath.getPlayerType() != 0) {
				if (storagePath.getPlayerType() == 1) {
					result = 1;
				}
				else {
					result = 0;
				}
			}
			else {
				result = 0;
			}
		}
		catch(SyncException e) {
			Toast.makeText(context, context.getString(R.string.adapter_get_native_player_fail), 0).show();
			SyncLogger.logException(context, "EXCEPTION", e);
		}
		catch(Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
		}
		return result;
	}

	/**
	 * Writes 1 or 0 to playerType. A null settings row is only logged, with no failure
	 * toast.
	 */
	public void setNativePlayerUse(boolean checked) {
		try {
			ContentDatabase db = new ContentDatabase(context, "SmartNetsyncDB");
			StoragePath storagePath = db.getSetting();
			if (!checked) {
				storagePath.setPlayerType(0);
				showToast(context, context.getString(R.string.adapter_result_native_player_no_use));
			}
			else {
				storagePath.setPlayerType(1);
				showToast(context, context.getString(R.string.adapter_result_native_player_use));		
			}
			// Written back only after the success toast, as in set3gLteUse, so a failed write also
			// follows that toast with a failure toast.
			db.updateSetting(storagePath);
		}
		catch(SyncException e) {
			Toast.makeText(context, context.getString(R.string.adapter_result_native_player_fail), 0).show();
			SyncLogger.logException(context, "EXCEPTION", e);
		}
		catch(Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
		}
	}
}
