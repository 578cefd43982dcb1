/*
 * Shows a one-button AlertDialog with the given title and message. Back-press and outside taps are
 * disabled, so only OK closes it.
 */
package com.privofen.smartnetsync.ui.dialog;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.support.v7.app.AlertDialog;


public class MessageDialog {
    private Context context = null;
    private String message = "";
    private String title = "";

    /**
     *
     * @param context
     * @param title
     * @param message
     */
    public MessageDialog(Context context, String title, String message) {
        // Nothing is built here; each show() call creates a new dialog from these stored values.
        this.context = context;
        this.message = message;
        this.title = title;
    }

    public void show() {
        /** Create dialog */
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.dialog_button_ok), null);

        /** show dialog */
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }
}
