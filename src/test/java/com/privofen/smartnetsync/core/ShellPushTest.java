/*
 * Tests the push path on a ShellDevice with Wi-Fi connectivity. One test registers the push token
 * against the local push endpoint. The others deliver a message while the main screen, the splash
 * screen or no activity is on top. push mimics delivery by setting the running-task list,
 * broadcasting the RECEIVE intent, taking the service intent that the receiver started and running
 * GcmIntentService on it directly. The three message tests show that a dialog or a notification
 * results depending on that top activity. device.settle runs after each asynchronous step so
 * posted work has finished before the assertions.
 */
package com.privofen.smartnetsync.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.obdafen.smartnetsync.middle.MainActivityEx;
import com.obdafen.smartnetsync.middle.R;
import com.obdafen.smartnetsync.middle.SplashActivityEx;
import com.privofen.smartnetsync.ui.RealActivityDialog;
import com.privofen.smartnetsync.ui.RealTabHost;
import com.privofen.smartnetsync.ui.ShellDevice;
import com.privofen.smartnetsync.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** J14: the push token goes to the push server; a push message reaches the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class, RealActivityDialog.class})
public class ShellPushTest {

    @Test
    public void registrationSendsTheTokenToThePushServer() throws Exception {
        // Started before the device is built and stopped in finally, so a failing assertion does
        // not leave it running.
        ShellDevice.startServer();
        try {
            ShellDevice device = new ShellDevice(ConnectivityManager.TYPE_WIFI);
            // Enterprise certification must succeed before the push registration is attempted.
            assertTrue(new DefaultEnterpriseUpdater(device.app).certificateEnterprise(""));
            // Sends registration to the local server's /push path on ShellDevice.port.
            SessionInfo.getInstance().setPushUrl("http://localhost:" + ShellDevice.port + "/push");
            new GcmRegistrar(device.app).register(null);
            device.settle();
            // The stored registration id must begin with the package name, a colon and sender_id,
            // which shows the saved preference came from this registration.
            String token = FileUtils.getPreference(device.app, device.app.getString(R.string.PREF_KEY_REGISTRATION_ID), "");
            assertTrue(token, token.startsWith(device.app.getPackageName() + ":" + device.app.getString(R.string.sender_id)));
        } finally {
            ShellDevice.stopServer();
        }
    }

    /** A message as GCM delivers it: broadcast to GcmBroadcastReceiver, which hands it to GcmIntentService. */
    private void push(ShellDevice device, Activity top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // With no top activity the task list is left empty, as when the app is closed.
        if (top != null)
            task.topActivity = new ComponentName(device.app, top.getClass());
        shadowOf((ActivityManager) device.app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(top == null ? Collections.<ActivityManager.RunningTaskInfo>emptyList() : Collections.singletonList(task));
        // Addressed with the app package as category; title and desc carry the message text the
        // tests check.
        device.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(device.app.getPackageName())
                .putExtra("title", "New lecture").putExtra("desc", "Lesson 3 is out"));
        device.settle();
        // The receiver only starts the service, so the test runs onHandleIntent itself on that
        // same intent.
        Intent service = shadowOf(device.app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, service).create().get().onHandleIntent(service);
        device.settle();
    }

    @Test
    public void messageShowsADialogOnTheMainScreen() {
        ShellDevice device = new ShellDevice(ConnectivityManager.TYPE_WIFI);
        MainActivityEx main = Robolectric.buildActivity(MainActivityEx.class).setup().get();
        device.settle();
        push(device, main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message text is the desc extra of the push.
        assertEquals("Lesson 3 is out", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void messageBecomesANotificationThatOpensTheSplash() {
        ShellDevice device = new ShellDevice(ConnectivityManager.TYPE_WIFI);
        SplashActivityEx splash = Robolectric.buildActivity(SplashActivityEx.class).setup().get();
        push(device, splash);
        // With the splash on top the message becomes notification id 1 instead of a dialog.
        Notification notification = shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(device.app.getPackageName(), 1);
        assertNotNull(notification);
        // The notification's intent opens SplashActivityEx and carries the pushed extras in a
        // "push" bundle.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivityEx.class.getName(), open.getComponent().getClassName());
        assertEquals("New lecture", open.getBundleExtra("push").getString("title"));
        // No dialog may be showing in this case.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void messageWithTheAppClosedBecomesANotification() {
        ShellDevice device = new ShellDevice(ConnectivityManager.TYPE_WIFI);
        push(device, null);
        assertNotNull(shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(device.app.getPackageName(), 1));
    }
}
