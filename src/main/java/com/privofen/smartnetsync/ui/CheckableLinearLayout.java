/*
 * A LinearLayout whose checked state lives in one child view, chosen by the app-namespace
 * "checkable" attribute in the layout XML; the constructor stores that child's resource id, and
 * each Checkable call looks the child up again and delegates to it.
 */
package com.privofen.smartnetsync.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * <br>
 * 
 * 체크 상태를 "checkable" 속성으로 지정한 자식 뷰에 위임하는 LinearLayout
 *
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

	Checkable checkedView;

	final String resNamespace = "http://schemas.android.com/apk/res-auto";
	
	final String attrName = "checkable";
	
	int checkableId = 0;
	
	/**
	 * <br>
	 * 
	 * @param context
	 * @param attrs
	 */
	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		// Holds 0 when the attribute is absent or is not a resource reference.
		checkableId = attrs.getAttributeResourceValue(resNamespace, attrName, 0);
	}

	/* (non-Javadoc)
	 * @see android.widget.Checkable#isChecked()
	 */
	@Override
	public boolean isChecked() {
	
		checkedView = (Checkable) findViewById(checkableId);
		// A missing child reads as unchecked, and setChecked and toggle then do nothing.
		if(checkedView == null) return false;
		
		return checkedView.isChecked();
	}

	/* (non-Javadoc)
	 * @see android.widget.Checkable#setChecked(boolean)
	 */
	@Override
	public void setChecked(boolean checked) {

		checkedView = (Checkable) findViewById(checkableId);
		if(checkedView != null) checkedView.setChecked(checked);
	}

	/* (non-Javadoc)
	 * @see android.widget.Checkable#toggle()
	 */
	@Override
	public void toggle() {
	
		checkedView = (Checkable) findViewById(checkableId);
		if(checkedView != null) checkedView.toggle();
	}
}
