/*
 * Shows and removes one progress fragment, found by a fixed tag, in the activity's
 * R.id.progresscontent container, through one lazily created shared instance. The activity last
 * passed to showProgress or dismissProgress is stored. setProgressText and isProgressShowing then
 * use it, so one of those two calls must come first. Removal is posted to the main thread and
 * retried every five seconds while it throws.
 */
package com.privofen.smartnetsync.core;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.privofen.smartnetsync.ui.ProgressFragment;

/*
 * 프로그레스와 관련된 클래스
 */
public class ProgressManager {
    

	
	private static ProgressManager instance;
	/**
	 * Static but written through this. It only stops showProgress from adding a second fragment,
	 * and dismissProgress clears it before the removal has actually run.
	 */
	private static boolean progressShowing = false;
	
	private final String logTag = ProgressManager.class.toString();	
	private FragmentActivity activity = null;

	
	
	public static ProgressManager getInstance() {
		if(instance == null) {
			instance = new ProgressManager();
		}
		return instance;
	}
	
	/**
	 * Bound to the main looper, so removal runs on the UI thread even when dismissProgress is
	 * called from elsewhere.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	
	/**
	 * Removes the tagged fragment from the activity last stored in the field.
	 * commitAllowingStateLoss lets the commit go through after the activity's state is saved. Any
	 * exception reposts this same runnable after 5000 ms, with no limit on retries.
	 */
	private final Runnable dismissRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				FragmentManager manager = activity.getSupportFragmentManager();
    			FragmentTransaction ft = manager.beginTransaction();
    			Fragment frag = manager.findFragmentByTag(activity.getString(R.string.tag_progress_fragment));
                if (frag != null) {
    		        ft.remove(frag);
    		        ft.commitAllowingStateLoss();
    		        SyncLogger.logEvent(activity, "APPROACH", logTag + ":stopProgress", "");
                }
			} catch(Exception ex) {
				SyncLogger.logException(activity, "EXCEPTION", ex);
				// 실패 시 5초 후 다시 시도
				handler.postDelayed(dismissRunnable, 1000 * 5);
			}
		}
	};
	
	/*
	 * 프로그레스 뷰를 닫는다.
	 */
    public void dismissProgress(FragmentActivity activity) {
		this.activity = activity;
    	
    	this.progressShowing = false;
        // A delay of 0 still defers the removal to a later main-thread turn instead of running it
        // inside this call.
        this.handler.postDelayed(dismissRunnable, 0);
    }
    
    /*
	 * 프로그레스를 표시한다.
	 */
    public void showProgress(FragmentActivity activity, String progress) {
    	try {
	    	// While the flag is set, a call does nothing, even when it comes with a new activity
	    	// or message.
	    	if (this.progressShowing == false) {
	    		this.activity = activity;
	                	
	        	// change flag
	        	this.progressShowing = true;
	        	
	        	FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
	            ProgressFragment newFragment = ProgressFragment.newInstance(progress);
	            ft.add(R.id.progresscontent, newFragment, this.activity.getString(R.string.tag_progress_fragment));
	            ft.commitAllowingStateLoss();
	            SyncLogger.logEvent(this.activity, "APPROACH", logTag + ":showProgress", "");
	    	}
        } catch(Exception ex) {
        	SyncLogger.logException(this.activity, "EXCEPTION", ex);
        }
    }
    
    /*
	 * 프로그레스 문구를 설정한다.
	 */
    public void setProgressText(String text) {
    	try {
	    	Fragment fragmentProgress = this.activity.getSupportFragmentManager().findFragmentByTag(this.activity.getString(R.string.tag_progress_fragment));
	        if (fragmentProgress != null) {
	        	ProgressFragment progressFragment = (ProgressFragment)fragmentProgress;
	        	progressFragment.setMessage(text);
	        	SyncLogger.logEvent(this.activity, "APPROACH", logTag + ":setText", "");
	        }
    	} catch(Exception ex) {
    		SyncLogger.logException(this.activity, "EXCEPTION",  ex);
        }
    	
    }
    
    /*
	 * 프로그레스가 화면에 띄어져 있는지 여부 확인
	 */
    public boolean isProgressShowing() {
    	// Checks for the fragment itself rather than the flag. Before any activity is stored, the
    	// exception is caught and the result is false.
    	boolean isProgressShowing = false;
    	try {
    		Fragment frag = this.activity.getSupportFragmentManager().findFragmentByTag(this.activity.getString(R.string.tag_progress_fragment));
    		if (frag != null)
    			isProgressShowing = true;
        } catch(Exception ex) {
        	SyncLogger.logException(this.activity, "EXCEPTION", ex);
        }
    	
    	return isProgressShowing;
    }
}
