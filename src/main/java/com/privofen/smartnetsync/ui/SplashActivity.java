/*
 * Launch screen that either exits at once or forwards to targetActivity. onCreate finishes with a
 * toast for a non-primary user (API 17 and up) or while the app is downloading or playing.
 * Otherwise it shows splashImageRes full screen, records the launch URI, scheme and "push" bundle,
 * and checks the network. On Wi-Fi it posts launchRunnable after delayMillis; on any other network
 * it shows a warning dialog whose OK button posts the same Runnable. launchRunnable starts the
 * target with the push bundle and stores the URI and scheme in SessionInfo. targetActivity,
 * splashImageRes and delayMillis are not assigned in this class.
 */
package com.privofen.smartnetsync.ui;

import com.privofen.smartnetsync.core.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.privofen.smartnetsync.core.CrashReporter;
import com.privofen.smartnetsync.core.SessionInfo;
import com.privofen.smartnetsync.core.SyncApplication;
import com.privofen.smartnetsync.core.SyncException;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.util.FileUtils;

/**
 * This Class Represents a "SplashAcitivity" of the application.
 */
public class SplashActivity extends Activity {
	protected String mainTag				= "PALLYCON_MAIN_TAG";
	private final String logTag		= SplashActivity.class.toString();	
	/**
	 * One Handler is used for both the delayed launch posts and the removeCallbacks in onDestroy.
	 */
	protected final Handler handler	= new Handler();
	protected Class<?> targetActivity	= null;
	protected int splashImageRes		= -1;
	/**
	 * Parsed with Integer.valueOf as a decimal count of milliseconds, for example "1500" gives a
	 * 1500 ms delay.
	 */
	protected String delayMillis		= null;
	protected ImageView splashImage	= null;
	/**
	 * Set once in onCreate and read in startTarget.
	 */
	private String uriString			= "";
	private String uriScheme			= "";
	private Bundle pushBundle			= null;
	
	/**
	 * Returns "" when the activity was relaunched from history, when there is no intent or no data
	 * URI, or when anything throws; otherwise it returns the data URI's text.
	 */
	private String getIntentUri(){
		String uri		= "";
		
		try{
			// Bit test on the launch flags, so reopening from recents doesn't replay an old link.
			if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0){
				// launch for home key or history.
				uri	= "";
			}else{
				Intent i	= getIntent();
				if(i == null){
					uri		= "";
				}else{
					Uri u	= i.getData();
					if(u == null){
						uri	="";
					}else{
						uri	= u.toString();
					}
				}
			}
		}catch(Exception e){
			SyncLogger.logException(this, "EXCEPTION", e);
		}
		
		return uri;		
	}
	
	/**
	 * Same cases as getIntentUri, but returns the URI's scheme, which Uri.getScheme gives as null
	 * for a URI without one.
	 */
	private String getIntentScheme(){
		String scheme		= "";

		try{
			if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0){
				// launch for home key or history.
				scheme	= "";
			}else{
				Intent i	= getIntent();
				if(i == null){
					scheme		= "";
				}else{
					Uri u	= i.getData();
					if(u == null){
						scheme	="";
					}else{
						scheme	= u.getScheme();				
					}
				}
			}
		}catch(Exception e){
			SyncLogger.logException(this, "EXCEPTION", e);
		}
		
		return scheme;		
	}
	
	/**
	 * Returns the intent's "push" bundle extra, or null for a history launch or when there is
	 * none; any exception is logged.
	 */
	private Bundle getPushBundle(){
		Bundle b		= null;
		
		try{
			if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0){
				// launch for home key or history.
				b		= null;
			}else{
				Intent i	= getIntent();
				if(i != null){
					b	= i.getBundleExtra("push");
					String title 	= b.getString("title");
					String desc 	= b.getString("desc");
					

				}
			}
		}catch(Exception e){
			SyncLogger.logException(this, "EXCEPTION", e);
		}
		
		return b;
	}	
	
	/**
	 * Entry point after setup; here it only runs the network check.
	 */
	protected void startNext(){
		checkNetworkAndProceed();
	}
	
	protected void startTarget(Class<?> cls){
		// The push bundle is passed on only when one was found.
		Intent i	= new Intent(this, cls);

		// set bundle.
		if(pushBundle != null){
			i.putExtra("push", pushBundle);
		}
		
		// NEW_TASK plus CLEAR_TOP, and finish() below, mean back navigation doesn't return to the
		// splash.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The launch URI and its scheme are handed on through SessionInfo's pending link URI and
		// scheme fields.
		SessionInfo.getInstance().setPendingLinkUri(uriString);
		SessionInfo.getInstance().setPendingLinkScheme(uriScheme);
		startActivity(i);
		
		finish();
	}
	
	protected void checkNetworkAndProceed(){
		// The result is compared with ConnectivityManager's TYPE_WIFI and TYPE_MOBILE values.
		int networkType	= FileUtils.getNetworkType(this);
		// Only Wi-Fi proceeds directly. Mobile selects the 3G warning text and any other value
		// the no-connection text.
		if(ConnectivityManager.TYPE_WIFI != networkType){
			// mobile network or no connection warning.
			int	text_id	= networkType==ConnectivityManager.TYPE_MOBILE ? 
					R.string.splash_3g_warning : R.string.splash_no_connection;
			
			Bundle b	= new Bundle();
			b.putString(getString(R.string.bundle_key_dialog_message), getString(text_id));
			// Dialog id 0 is the only one onCreateDialog builds; the Bundle carries the message
			// under the bundle_key_dialog_message key.
			showDialog(0, b);
		}else{
			// delay before launching the target activity.
			int delay	= Integer.valueOf(delayMillis).intValue();
			handler.postDelayed(launchRunnable, delay);
		}		
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try{
			// isPrimaryUser is consulted only on API 17 and above; if the check throws, the error
			// is logged and reported and the splash continues.
			if((Build.VERSION.SDK_INT >= 17) 
					&& !(FileUtils.isPrimaryUser(this))){
				Toast.makeText(this, getString(R.string.application_status_guest_user), Toast.LENGTH_LONG).show();
				SyncLogger.logEvent(this, "RESULT", logTag+":onCreate", 
						getString(R.string.application_status_guest_user));
				finish();
				return;
			}
		}catch(Exception e){
			SyncLogger.logException(this, "EXCEPTION", e);
			CrashReporter.getInstance().logException(e);
		}
		
		// initialize state.
		SyncApplication application = (SyncApplication)getApplication();
		// While the app is downloading or playing, the splash only shows a toast, logs the event
		// and closes.
		if(application.getState() == SyncApplication.PlaybackState.STATE_DOWNLOAD){
			Toast.makeText(this, getString(R.string.application_status_downloading), Toast.LENGTH_LONG).show();
			SyncLogger.logEvent(this, "RESULT", logTag+":onCreate", 
					getString(R.string.application_status_downloading));
			finish();
			return;
		}else if(application.getState() == SyncApplication.PlaybackState.STATE_PLAY){
			Toast.makeText(this, getString(R.string.application_status_playing), Toast.LENGTH_LONG).show();			
			SyncLogger.logEvent(this, "RESULT", logTag+":onCreate", 
					getString(R.string.application_status_playing));
			finish();
			return;
		}
			
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_splashscreen_activity);
		
		splashImage	= (ImageView)findViewById(R.id.img_splash_screen);
		splashImage.setImageResource(this.splashImageRes);
		splashImage.setScaleType(ScaleType.CENTER_CROP);
		// All three values are captured before startNext so that startTarget can use them.
		uriString		= getIntentUri();
		uriScheme		= getIntentScheme();
		pushBundle		= getPushBundle();
		
		startNext();
		
	}	
	
	@Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
		Dialog dialog	= null;
		switch (id) {
		case 0:
			dialog = new AlertDialog.Builder(this)
            .setMessage(args.getString(getString(R.string.bundle_key_dialog_message)))
            .setTitle(getString(R.string.dialog_title_warning))            
            .setPositiveButton(getString(R.string.dialog_button_ok),
			new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                	// delay before launching the target activity.
        			int delay	= Integer.valueOf(delayMillis).intValue();
        			handler.postDelayed(launchRunnable, delay);
                }
            }
		)
        .setCancelable(false)
       .create();
			break;			
		default: break;
		}
		
		return dialog;
	}	
	
	@Override
	protected void onDestroy(){
		// Removes any pending launch so that a destroyed splash never starts the target.
		handler.removeCallbacks(launchRunnable);
	
		super.onDestroy();
	}	
	
	/**
	 * Any exception from startTarget is logged here instead of escaping to the Handler.
	 */
	protected final Runnable launchRunnable	= new Runnable() {
        @Override
        public void run() {
        	try {
				startTarget(targetActivity);			
        	} catch(Exception e){
    			SyncLogger.logException(SplashActivity.this, "EXCEPTION", e);
    		}			
        }
    };
}
