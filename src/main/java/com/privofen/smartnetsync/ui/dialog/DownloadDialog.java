/*
 * Shows download progress for the contents of a DownloadMetadata in a list dialog. The caller
 * creates it with newInstance and must call setDownloader and setListener before it is shown.
 * onActivityCreated builds the list view and fills items with one row per content file. updateItem
 * later swaps in fresh snapshots by title. The instance is retained across configuration changes,
 * so items and both setter values survive a rotation. While the dialog is started the application
 * state is set to downloading, and it goes back to ready when the fragment is destroyed.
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

import com.privofen.smartnetsync.core.DownloadMetadata;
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
public class DownloadDialog extends ListDialogFragment
{
	private ContentDatabase database = null;
	private int dialogId = -1;
	protected ViewGroup listContainer = null;
	ContentListView listView = null;
	private View view = null;
	private DialogCallback listener = null;
	private DownloadMetadata downloader = null;
	/**
	 * Kept by this retained instance and matched by title in updateItem, so rows that share a
	 * title are all updated together.
	 */
	private ArrayList<RecordSnapshot> items = new ArrayList<RecordSnapshot>();
	 
	/**
	 * 이 클래스의 새로운 인스턴스를 생성하여 반환한다.
	 * 
	 * @param  id - 대화상자 식별자
	 * @return 이 클래스의 새로운 인스턴스
	 */
	public static DownloadDialog newInstance( int id )
	{
		DownloadDialog dialog = new DownloadDialog();
		
		// 인자를 설정한다.
		Bundle args = new Bundle();
		
		// The same key string is read back in onCreateDialog, so the two must match exactly.
		args.putInt("dilaog_id", id);
		dialog.setArguments(args);		
		
		return(dialog);
	}
			
	private void loadItems()
	{
		// Each row starts with the content file name as its title, zero elapsed, and the content
		// item as its source.
		for( DownloadMetadata.ContentItem item:downloader.getContents() )
		{
			RecordSnapshot  recordItem = new RecordSnapshot(downloader);
			
			String title = item.getContentFile();
			recordItem.source = item;
			recordItem.title = title;
			recordItem.elapsed = 0;		
							
			items.add(recordItem);						
			
		}
	}	
		
	@Override
	public void onItemClick(View itemView, int index, long rowId, int position)
	{
		
	}
	
	public void setDownloader( DownloadMetadata downloader )
	{
		this.downloader = downloader;
	}	

	public void setListener( DialogCallback listener )
	{
		this.listener = listener;
	}
	
	public void updateItem( ArrayList<RecordSnapshot> data )
	{
		if( data != null )
		{
			// Only the first snapshot in data is applied, so data must hold at least one element.
			RecordSnapshot updatedItem = data.get(0);
			
			for( int itemIndex=0; itemIndex<items.size(); itemIndex++ )
			{
				RecordSnapshot recordItem = items.get(itemIndex);				
				// Every row whose title equals the update is replaced, and a title with no
				// matching row is ignored rather than added. With rows a and b and an update
				// titled b, row 1 is replaced and a is kept.
				if( recordItem.title.equals(updatedItem.title))
				{
					items.set(itemIndex, updatedItem);
				}
			}
			
			// The whole list is handed to the view again after each update.
			listView.setListData(items);
		}		
	}
	
	@Override
	public void onItemLongClick(View itemView, int index, long rowId, int position)
	{

	}	
	
	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
        super.onActivityCreated(savedInstanceState);
        
        // 다운로드 정보 영역을 설정한다.        
    	listContainer = (ViewGroup)view.findViewById(R.id.downlaodlistarea);
        if( listContainer != null )
        {
        	listView = new ContentListView(getActivity(), listContainer, 2, this);
        }        

		try
		{
			database = new ContentDatabase(getActivity(), "SmartNetsyncDB");	
			if( database != null )
			{
				// Called with null, this changes nothing.
				updateItem(null);
				// After a rotation the retained items are not empty, so the rows are not built a
				// second time. Freshly built rows reach the view on the next non-null updateItem
				// call.
				if( items.isEmpty() )
				{
					loadItems();
				}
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
        // 재시작 시에 재생성하지 않도록 한다.
        setRetainInstance(true);                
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
                
        // Only id 0 inflates the layout and sets view, which onActivityCreated then reads.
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
            
        builder.setNegativeButton(getActivity().getString(R.string.dialog_button_cancel), 
                                  new DialogInterface.OnClickListener()
        {
        	@Override
        	public void onClick(DialogInterface dialog, int id)
        	{
        		// Cancel reports to the listener set by setListener, and the dialog then closes
        		// through the button's default dismissal.
        		listener.onCancel();
        	}
        });
        
        // background click not dismiss dialog
        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        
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
	public void onDestroyView() 
	{
		Dialog dialog = getDialog();
		// For a retained dialog the dismiss message is cleared before the view is torn down. A
		// rotation then does not dismiss the dialog along with its old window.
		if( dialog != null && getRetainInstance() )
		{
		    getDialog().setDismissMessage(null);		    
		}
	    super.onDestroyView();
	}  
    
	@Override
	public void onStart()
	{
       	((SyncApplication)getActivity().getApplication()).setState(SyncApplication.PlaybackState.STATE_DOWNLOAD);    	
		super.onStart();
	}
        
}
