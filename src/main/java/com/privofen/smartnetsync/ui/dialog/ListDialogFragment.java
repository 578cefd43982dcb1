/*
 * Base dialog fragment for the list dialogs, giving them row click and long-click handlers and a
 * shared cancel/confirm callback interface.
 */
package com.privofen.smartnetsync.ui.dialog;

import android.support.v4.app.DialogFragment;
import android.view.View;

public abstract class ListDialogFragment extends DialogFragment
{
	public interface DialogCallback
	{
		void onCancel();

		void onConfirm();
	}

	public abstract void onItemClick( View itemView, int index, long rowId, int position );
	public abstract void onItemLongClick( View itemView, int index, long rowId, int position );
}
