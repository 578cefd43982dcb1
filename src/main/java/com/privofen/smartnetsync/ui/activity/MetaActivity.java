/*
 * Shows the string from SyncLogger.getLogTag() in the log_meta view. If anything throws, its
 * message is toasted, the stack trace printed, and the activity finished.
 */
package com.privofen.smartnetsync.ui.activity;

import com.privofen.smartnetsync.core.R;
import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.privofen.smartnetsync.core.SyncLogger;

public class MetaActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.layout_meta_activity);
	    
	    try {
		    TextView tv = (TextView)findViewById(R.id.log_meta);
	    	// A layout without log_meta leaves the screen blank instead of failing.
	    	if(tv != null){
		        String str = SyncLogger.getLogTag();
		        tv.setText(str);
			}
		} catch (Exception e) {
	        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
	        finish();
		}
	}
}
