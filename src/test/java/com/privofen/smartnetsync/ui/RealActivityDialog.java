/*
 * Robolectric shadow for Activity that routes showDialog(id, args) to the activity's
 * onCreateDialog(int, Bundle) by reflection and shows the result. Dialogs are cached per id in
 * this shadow, so a later showDialog for the same id shows the first dialog again, and its args
 * never reach onCreateDialog.
 */
package com.privofen.smartnetsync.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric's showDialog(id, args) calls onCreateDialog(id) without the args; Android calls
 * onCreateDialog(id, args), which the app overrides. This shadow does what Android does.
 */
@Implements(Activity.class)
public class RealActivityDialog extends ShadowActivity {
    @RealObject
    private Activity activity;
    private final Map<Integer, Dialog> dialogs = new HashMap<>();

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            dialog = ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onCreateDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
            // A null dialog is not cached, so the next call for that id asks onCreateDialog again.
            if (dialog == null) return false;
            dialogs.put(id, dialog);
        }
        dialog.show();
        return true;
    }
}
