/*
 * Full-area fragment that shows a text message and swallows every touch, so the views behind it
 * can't be used. The text comes in through the "show_msg" argument from newInstance, is read in
 * onCreate and is displayed in onCreateView.
 */
package com.privofen.smartnetsync.ui;

import com.privofen.smartnetsync.core.R;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


public class ProgressFragment extends Fragment{
	private String message				= "";
	/**
	 * Null until onCreateView runs; setMessage checks it for that reason.
	 */
	private TextView messageView		= null;
	
	public static ProgressFragment newInstance(String text){
		ProgressFragment fragment	= new ProgressFragment();
		Bundle b	= new Bundle();
		b.putString("show_msg", text);
		fragment.setArguments(b);

		return fragment;	
	}
	
	/**
	 * Does nothing before the view exists, and doesn't update message, so a recreated view shows
	 * the original argument text.
	 */
	public void setMessage(String str){
		if(messageView != null){
			messageView.setText(str);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requires arguments, as newInstance supplies; without them getArguments() is null and
		// this throws.
		message		= getArguments().getString("show_msg");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view	= inflater.inflate(R.layout.layout_progress_fragment, container, false);

		messageView				= (TextView)view.findViewById(R.id.txt_message);
		messageView.setText(message);
		view.setOnTouchListener(touchBlocker);

		return view;
	}
	
	// avoid background click.
	View.OnTouchListener touchBlocker	= new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes each touch event, so it never reaches the views underneath.
			return true;
		}
	};
}
