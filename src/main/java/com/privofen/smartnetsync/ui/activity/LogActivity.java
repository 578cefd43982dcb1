/*
 * Shows the log text that SyncLogger.readLog returns for the enterprise code in the launching
 * intent. It closes itself when that text is empty or when anything throws.
 */
package com.privofen.smartnetsync.ui.activity;

import com.privofen.smartnetsync.core.R;
import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.privofen.smartnetsync.core.SyncLogger;

public class LogActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.layout_log_activity);
	    
	    /* init */ 
	    String id = getIntent().getStringExtra("enterpriseCode");
	    
	    try {
		    TextView tv = (TextView)findViewById(R.id.log_content);
	    	if(tv != null){
		        String str = SyncLogger.readLog(this,id);
		        // An empty log calls finish() but the text is still set, because no return
		        // follows; the activity closes once onCreate returns.
		        if(str.equals(""))
		        	finish();
		        tv.setText(str);
			}
		} catch (Exception e) {
	        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
	        finish();
		}
	}
}
