/*
 * Shows a list of per-entry results during a download, with success and failure counters and an OK
 * button. After newInstance the caller sets the listener. updateItem adds or refreshes one row per
 * title, and incrementSuccess and incrementFailure bump the counters. enableOkButton lets the user
 * confirm, which calls onConfirm, and the OK button starts disabled each time the dialog is shown.
 * The application is marked as downloading while the dialog is started and as ready once it is
 * destroyed, but this instance is not retained.
 */
package com.privofen.smartnetsync.ui.dialog;

import com.privofen.smartnetsync.core.R;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privofen.smartnetsync.core.ConfigEntry;
import com.privofen.smartnetsync.core.RecordSnapshot;
import com.privofen.smartnetsync.core.SyncApplication;
import com.privofen.smartnetsync.core.SyncException;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.ui.ContentListView;

import java.util.ArrayList;

/**
 * 다운로드 진행 대화상자 클래스.
 * 대화상자의 ID에 따라 분기하여 초기화를 실행한다.
 * 
 */
public class ProgressDialog extends ListDialogFragment
{
	private ContentDatabase database = null;
	private int dialogId = -1;
	protected ViewGroup listContainer = null;
	protected ViewGroup countArea = null;	
	protected TextView successCountView = null;
	protected TextView failureCountView = null;	
	ContentListView listView = null;
	private View view = null;
	private DialogCallback listener = null;
	private Button okButton = null;
	/**
	 * Keyed by title: updateItem either replaces a matching entry or appends a new one, so the
	 * list holds at most one entry per title.
	 */
	private ArrayList<ConfigEntry> items = new ArrayList<ConfigEntry>();
	/**
	 * Counted here and only written to the views; both start at zero for each new instance.
	 */
	protected int successCount = 0;
	protected int failureCount = 0;	
	 
	/**
	 * 이 클래스의 새로운 인스턴스를 생성하여 반환한다.
	 * 
	 * @param  id - 대화상자 식별자
	 * @return 이 클래스의 새로운 인스턴스
	 */
	public static ProgressDialog newInstance( int id )
	{
		ProgressDialog dialog = new ProgressDialog();
		
		// 인자를 설정한다.
		Bundle args = new Bundle();
		
		args.putInt("dilaog_id", id);
		dialog.setArguments(args);		
		
		return(dialog);
	}
			
	/**
	 * 항목의 개수를 반환한다.
	 * 
	 * @return 항목의 개수
	 */
	public int getItemCount()
	{
		// Counts distinct titles seen so far, not the number of updates.
		return(items.size());
	}
			
	@Override
	public void onItemClick(View itemView, int index, long rowId, int position )
	{
		
	}
	
	public void setListener( DialogCallback listener )
	{
		this.listener = listener;
	}

	public void updateItem( ArrayList<RecordSnapshot> data )
	{
		if( data != null )
		{
			// The first element must actually be a ConfigEntry, or the cast fails. Only that one
			// element is applied.
			ConfigEntry updatedItem = (ConfigEntry)data.get(0);
			
			boolean isNewTitle = true;
			
			for( int itemIndex=0; itemIndex<items.size(); itemIndex++ )
			{
				ConfigEntry recordItem = items.get(itemIndex);				
				if( recordItem.title.equals(updatedItem.title))
				{
					items.set(itemIndex, updatedItem);
					// isNewTitle stays true only when no item has this title. A known title replaces
					// the old entry and a new one is appended.
					isNewTitle = false;
				}
			}
			
			// 기존 항목이 아닐 때만 추가한다.
			if( isNewTitle == true )
			{
				// With rows a and b, an update titled c gives a, b, c, while one titled b replaces
				// row 1 and keeps two rows.
				items.add(updatedItem);			
			}
			listView.setListData(items);
		}		
	}
	
	public void enableOkButton()
	{
		// Before the dialog is shown okButton is still null, so an early call does nothing and the
		// button stays disabled when it appears.
		if( okButton != null )
		{
			okButton.setEnabled(true);
		}
	}

	@Override
	public void onItemLongClick(View itemView, int index, long rowId, int position)
	{
		
	}	
	
	public void incrementSuccess()
	{
		successCount++;
		// The count views are set in onActivityCreated and only if the layout has the count area,
		// so these calls must come after that.
		successCountView.setText(String.valueOf(successCount));
	}
	
	public void incrementFailure()
	{
		failureCount++;
		failureCountView.setText(String.valueOf(failureCount));
	}	
	
	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
        super.onActivityCreated(savedInstanceState);
        
        // 다운로드 정보 영역을 설정한다.        
    	listContainer = (ViewGroup)view.findViewById(R.id.downlaodlistarea);
        if( listContainer != null )
        {
        	listView = new ContentListView(getActivity(), listContainer, 3, this);
        }        

        // 성공/실패 개수 영역을 설정한다.
        countArea = (LinearLayout)view.findViewById(R.id.countlistarea );
        if( countArea != null )
        {
        	// The counters are shown only when the layout contains the count area; otherwise both
        	// count views stay null.
        	countArea.setVisibility(View.VISIBLE);
			successCountView = (TextView)view.findViewById(R.id.txtSuccessCount);
			failureCountView = (TextView)view.findViewById(R.id.txtFailureCount);	            
        }
                
		try
		{
			database = new ContentDatabase(getActivity(), "SmartNetsyncDB");	
			if( database != null )
			{
				// Passing null leaves the list unchanged, so rows appear only through later
				// updateItem calls.
				updateItem(null);		
			}
		}
		catch(SyncException exception)
		{
		    SyncLogger.logException(getActivity(), "EXCEPTION", exception);
		}
		catch(Exception exception)
		{
		    SyncLogger.logException(getActivity(), "EXCEPTION", exception);
		}		
		
	}	
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }   	
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    	// 대화상자의 형태를 가져온다.
    	Bundle params = getArguments();
    	dialogId = params.getInt("dilaog_id");  
    	
    	// Use the Builder class for convenient dialog construction
        // LayoutInflater 객체를 얻는다.
        
    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	
    	// 대화상자 객체를 생성한다.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                
        // Only id 0 inflates the layout into view, which onActivityCreated reads.
        switch( dialogId )
        {
	        // 다운로드 대화상자 생성
	        case 0:
	        	// 뷰 객체를 생성한다.
	            view = inflater.inflate(R.layout.layout_mainscreen_download_fragment, null);	            
	            builder.setTitle(R.string.download);		                 		                       
	            builder.setView(view, 0, 40, 0, 0);                                		            
	                 
        	break;
		default:
			break;
        }
            
        builder.setPositiveButton(getActivity().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener()
        {
        	@Override
        	public void onClick(DialogInterface dialog, int id)
        	{
        		// Confirm goes to the listener set by setListener, and the dialog then closes
        		// through the button's default dismissal.
        		listener.onConfirm();
        	}
        });
        
        // background click not dismiss dialog
        // Create the AlertDialog object and return it
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
			@Override
			public void onShow(DialogInterface dialogInterface)
			{
		        // The button exists only once the dialog is shown, so it is captured here for
		        // enableOkButton and kept disabled until that call.
		        Button b = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
		        okButton  = b;
		        b.setEnabled(false);
			}
		});
        
        return(dialog);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	View v = super.onCreateView(inflater, container, savedInstanceState);
 	
        return(v);
    }    
        
    @Override
    public void onDestroy()
    {
       	((SyncApplication)getActivity().getApplication()).setState(SyncApplication.PlaybackState.STATE_READY);    	
    	super.onDestroy();
    }  
 
	@Override
	public void onStart()
	{
       	((SyncApplication)getActivity().getApplication()).setState(SyncApplication.PlaybackState.STATE_DOWNLOAD);    	
		super.onStart();
	}
        
}
