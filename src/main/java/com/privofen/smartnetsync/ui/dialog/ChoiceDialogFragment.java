/*
 * Presents a single-choice list dialog whose items, initial selection and purpose code travel in
 * the argument Bundle from newInstance to onCreateDialog. The purpose code (0 to 7) picks the
 * title and the OK handler. Each OK handler rejects a missing selection with a toast; otherwise it
 * passes the purpose code, index and chosen string to the parent fragment's OnDialogEventListener,
 * which onAttach captures. Radio clicks only update selectedIndex, so a result is reported just
 * once, on OK.
 */
package com.privofen.smartnetsync.ui.dialog;

import com.privofen.smartnetsync.core.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.privofen.smartnetsync.core.SyncLogger;

import java.util.ArrayList;

public class ChoiceDialogFragment extends DialogFragment {
	/*****************************************************************************************
	 * Custom Listener
	 *****************************************************************************************/
	public interface OnDialogEventListener {
		/**
		 * 
		 * @param dialogID
		 * @param resultID
		 * @param data
		 */
		void onDialogResult(int dialogID, int resultID, String data);
	}
	
	/**
	 * Used only to prefix the message of the ClassCastException thrown from onAttach.
	 */
	private final String tag = BookmarkDialog.class.toString();
	
	/** Sub data */
	private ArrayList<String>	items = null;
	/**
	 * Read from the arguments; it selects the title and OK behaviour, and a value outside 0..7
	 * leaves only a Cancel button with no title.
	 */
	private int 	dialogId = -1;
	/**
	 * -1 means nothing chosen, which the OK handlers reject. It is seeded from the arguments and
	 * overwritten by each list click.
	 */
	private int 	selectedIndex = -1;

	/** Listener */
	private OnDialogEventListener listener = null;

	/**
	 * The framework recreates fragments through this no-argument constructor, so all state must
	 * come from the arguments set in newInstance.
	 */
	public ChoiceDialogFragment() {
	}
	
	/********************************************************************************
	 * Static functions
	 ********************************************************************************/
	/**
	 * 
	 * @param param initially selected index
	 * @param dialogID
	 * @param data items to choose from
	 * @return
	 */
	public static ChoiceDialogFragment newInstance(int param, int dialogID, ArrayList<String> data) {
		ChoiceDialogFragment dialog =  new ChoiceDialogFragment();
		Bundle dataBundle = new Bundle();
		// These key strings must match the ones read in onCreateDialog exactly, spelling included;
		// arguments survive recreation while fields do not.
		dataBundle.putStringArrayList("dilaog_data", data);
		dataBundle.putInt("dilaog_id", dialogID);
		dataBundle.putInt("dilaog_index", param);
		dialog.setArguments(dataBundle);
		
		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The callback target is the parent fragment, so it is found only when this dialog is
			// added through that fragment's child fragment manager; a parent not implementing the
			// interface makes the cast fail.
			listener = (OnDialogEventListener) getParentFragment();
		} catch (ClassCastException e) {
			SyncLogger.logException(getActivity(), "EXCEPTION", e);
			// After logging, the failure is rethrown as a ClassCastException carrying tag, so
			// attaching stops.
			throw new ClassCastException(tag + ":onAttach + \nmust declation OnDialogEventListener");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		/** Get argument */
		Bundle dataBundle = getArguments();
		// Fields are re-read each time the dialog is built, so a recreated dialog starts again
		// from the initial index, not the last click.
		items = dataBundle.getStringArrayList("dilaog_data");
		dialogId = dataBundle.getInt("dilaog_id");
		selectedIndex = dataBundle.getInt("dilaog_index");

		/** Convert argurment data */
		final String[] list = new String[items.size()];
		// Example: items [A, B, C] with index 1 give three radio rows with B checked.
		items.toArray(list);

		/** Create dialog */
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A checked index of -1 shows no row checked. Clicks only store the index and leave the
		// dialog open, so OK is what confirms.
		builder.setSingleChoiceItems(list,  selectedIndex,  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedIndex = which;
			}
		});
		
		/** Configure dialog */
		switch (dialogId) {
		case 0 :
			// Only this handler wraps the callback in try/catch, so an exception from the listener
			// is logged instead of propagating.
			builder.setTitle(getActivity().getString(R.string.dialog_title_device_release));
			builder.setPositiveButton(getActivity().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// AlertDialog buttons dismiss the dialog after their handler runs, so with no
					// selection the toast shows and the dialog closes without a result.
					if (selectedIndex < 0) {
						Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_result_no_selected), Toast.LENGTH_SHORT).show();
						return;
					}
					
					try {
						listener.onDialogResult(0, selectedIndex, items.get(selectedIndex));
					} catch (Exception e) {
						SyncLogger.logException(getActivity(), "EXCEPTION", e);
					}
				}
			});
			break;

		case 1 :
			builder.setTitle(getActivity().getString(R.string.dialog_title_swxplay));
			builder.setPositiveButton(getActivity().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (selectedIndex < 0) {
						Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_result_no_selected), Toast.LENGTH_SHORT).show();
						return;
					}
					
					listener.onDialogResult(1, selectedIndex, items.get(selectedIndex));
				}
			});
			break;

		case 2 :
			builder.setTitle(getActivity().getString(R.string.dialog_title_content_path));
			builder.setPositiveButton(getActivity().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (selectedIndex < 0) {
						Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_result_no_selected), Toast.LENGTH_SHORT).show();
					}

					/** If sdcard is not mount, selected index is 2. */
					else if (selectedIndex == 2) {
						// Index 2 never reaches the listener in this case; the user only sees the
						// toast.
						Toast.makeText(getActivity(), getActivity().getString(R.string.setting_result_cannot_no_sdcard), Toast.LENGTH_SHORT).show();
					} 

					else {
						// Indices 0, 1 and any above 2 are passed on with their string from items.
						listener.onDialogResult(2, selectedIndex, items.get(selectedIndex));
					}
				}
			});
			break;

		case 3 :
			builder.setTitle(getActivity().getString(R.string.dialog_title_log_level));
			builder.setPositiveButton(getActivity().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (selectedIndex < 0) {
						Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_result_no_selected), Toast.LENGTH_SHORT).show();
						return;
					}
					
					listener.onDialogResult(3, selectedIndex, items.get(selectedIndex));
				}
			});
			break;

		case 4 :
			builder.setTitle(getActivity().getString(R.string.dialog_title_confirm_log));
			builder.setPositiveButton(getActivity().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (selectedIndex < 0) {
						Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_result_no_selected), Toast.LENGTH_SHORT).show();
						return;
					}
					
					listener.onDialogResult(4, selectedIndex, items.get(selectedIndex));
				}
			});
			break;

		case 5 :
			builder.setTitle(getActivity().getString(R.string.dialog_title_refund));
			builder.setPositiveButton(getActivity().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (selectedIndex < 0) {
						Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_result_no_selected), Toast.LENGTH_SHORT).show();
						return;
					}

					listener.onDialogResult(5, selectedIndex, items.get(selectedIndex));
				}
			});
			break;

		case 6 :
			builder.setTitle(getActivity().getString(R.string.dialog_title_pc_download));
			builder.setPositiveButton(getActivity().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (selectedIndex < 0) {
						Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_result_no_selected), Toast.LENGTH_SHORT).show();
						return;
					}

					listener.onDialogResult(6, selectedIndex, items.get(selectedIndex));
				}
			});
			break;

		case 7 :
			builder.setTitle(getActivity().getString(R.string.dialog_title_crash_report));
			builder.setPositiveButton(getActivity().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (selectedIndex < 0) {
						Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_result_no_selected), Toast.LENGTH_SHORT).show();
						return;
					}

					listener.onDialogResult(7, selectedIndex, items.get(selectedIndex));
				}
			});
			break;
		}
		
		// Cancel has no listener, so dismissing this way reports nothing to the parent.
		builder.setNegativeButton(getActivity().getString(R.string.dialog_button_cancel), null);

		return builder.create();
	}
}
