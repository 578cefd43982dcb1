/*
 * Builds and shows a single-choice alert list over a list of strings, starting with a given row
 * checked. Each tap records that row in selectedIndex, and OK passes the last recorded index to
 * the listener. Cancel does nothing. The choice is kept on the object, so a later show starts from
 * the previous selection.
 */
package com.privofen.smartnetsync.ui.dialog;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;


import java.util.ArrayList;

public class SingleChoiceDialog
{	
	public static interface SingleChoiceListener
	{
		void onSelected( int selectedIndex );
	}
	
	private Context context = null;
	private String title = "";
	/**
	 * -1 means no row is checked, and OK then shows a toast instead of calling the listener.
	 */
	private int selectedIndex = -1;
	private ArrayList<String> items = null;
	private SingleChoiceListener listener = null;
	
	public SingleChoiceDialog( Context context, String title, int selectedIndex, ArrayList<String> list, SingleChoiceListener listener )
	{
		this.context = context;
		this.title = title;
		this.items = list;
		this.listener = listener;
		this.selectedIndex = selectedIndex;
	}	
	
	public void show()
	{
		// 항목 배열을 설정한다.
		String[] itemsArray = new String[items.size()]; 
		items.toArray(itemsArray);
		// 대화상자를 생성한다.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);		                    
        builder.setSingleChoiceItems(itemsArray, selectedIndex, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				selectedIndex = which;
			}
		}); 
        // 선택버튼
        builder.setPositiveButton(context.getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 선택했는지 확인한다.
				if( selectedIndex < 0 )
				{
					Toast.makeText( context, context.getString(R.string.dialog_result_no_selected), Toast.LENGTH_SHORT).show();
					// The dialog still closes after the toast, because AlertDialog buttons dismiss
					// it on click.
					return;
				}
				// 선택결과를 전달한다.
				listener.onSelected(selectedIndex);
			}
		});
        // 취소버튼
        builder.setNegativeButton(context.getString(R.string.dialog_button_cancel), null );                  
		
        // 대화상자를 표시한다.
        AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	

}
