/*
 * Shows the bookmarks stored for one playlist in a list dialog and lets the user jump to one or
 * delete one. The host activity must implement BookmarkListener, because onAttach casts it. A tap
 * reports the bookmark position through onBookmarkSelected and closes the dialog, and onDestroy
 * calls onClosed. onCreateDialog inflates the layout into view before onActivityCreated looks up
 * the list area, opens the database and fills the list. A long press asks for confirmation before
 * deleting, and any reload that finds no bookmarks dismisses the dialog.
 */
package com.privofen.smartnetsync.ui.dialog;

import com.privofen.smartnetsync.core.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.privofen.smartnetsync.core.SyncException;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ParcelableRecord;
import com.privofen.smartnetsync.ui.ContentListView;
import com.privofen.smartnetsync.util.FileUtils;

import java.util.ArrayList;

public class BookmarkDialog extends ListDialogFragment
{
	private final String TAG = BookmarkDialog.class.toString();
	
	private ContentDatabase database = null;
	private ViewGroup container = null;
	private ContentListView listView = null;
	/**
	 * Stays -1 unless setPlaylistId is called before onActivityCreated, which is when reloadList
	 * first queries bookmarks for this id.
	 */
	private int playlistId = -1;
	private View view = null;
	/**
	 * Set from the host activity in onAttach and used by gotoBookmark and onDestroy without a null
	 * check.
	 */
	private BookmarkListener listener = null;
	
	public static interface BookmarkListener
	{
		/**
		 * 북마크 위치를 선택했을 때 호출한다.
		 * @param position - 이동할 북마크 위치
		 */
		void onBookmarkSelected( int position );
		/**
		 * 대화상자가 종료될 때 호출한다.
		 */
		void onClosed();
	}	

	/**
	 * 이 클래스의 새로운 인스턴스를 생성하여 반환한다.
	 * 
	 * @return 이 클래스의 새로운 인스턴스
	 */
	public static BookmarkDialog newInstance()
	{
		return new BookmarkDialog();
	}
	
	/**
	 * 선택한 항목을 삭제한다.
	 * 
	 * @param position - 삭제할 북마크의 목록 위치
	 * @return 성공했을 경우는 <code>true</code>,
	 *         실패했을 경우에는 <code>false</code> 를 반환한다.
	 */
	private boolean deleteBookmark( int position )
	{
		// Any exception from the lookup, delete or reload is logged and leaves the result false.
		// The list is reloaded only after the delete has gone through.
		boolean result = false;
		
		try
		{
			ParcelableRecord record = (ParcelableRecord)database.getBookmarkById(position);			
			database.deleteBookmark(record.id);
			reloadList();
			result = true;
		}
		catch( SyncException syncExcepton )
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", syncExcepton);
		}
		catch( Exception exception )
		{
			SyncLogger.logException(getActivity(), "EXCEPTION", exception);
		}
		
		return(result);
	}

	private void gotoBookmark( int position )
	{
		// The formatted text is only for the toast; the listener receives the raw integer.
		String positionString = FileUtils.formatTime(position);

		Toast.makeText(
			getActivity(), 
			getActivity().getString(R.string.fragment_narmal_go_bookmark_location,positionString), Toast.LENGTH_SHORT).show();
		
		listener.onBookmarkSelected(position);
		// Dismissing ends the dialog, which in turn leads to onDestroy and the onClosed callback.
		dismiss();
	}
	
	public void setPlaylistId( int playlistId )
	{
		this.playlistId = playlistId;
	}	
	
	@Override
	public void onItemClick(View itemView, int index, long rowId, int position)
	{
		// The list position is used as the key to fetch the bookmark record, the same way
		// deleteBookmark does.
		ParcelableRecord recordItem = database.getBookmarkById(position);
		// position holds the location as decimal text. Non-numeric text throws
		// NumberFormatException, which is not caught here.
		int bookmarkLocation = Integer.valueOf(recordItem.position);

		gotoBookmark(bookmarkLocation);
	}

	public void reloadList()
	{
		try
		{
			ArrayList<ParcelableRecord> records = database.getBookmarksByContent(playlistId);
			listView.setListData(records);
			// An empty result closes the dialog. Deleting the last bookmark, or opening with none
			// stored, therefore leaves nothing on screen.
			if( records.size() == 0 )
			{
				dismiss();
			}
		}
		catch(Exception exception)
		{
		    SyncLogger.logException(getActivity(), "EXCEPTION", exception);
		}		
	}	

	@Override
	public void onItemLongClick(View itemView, int index, long rowId, final int position)
	{
		// 다이얼로그 생성을 위하여 빌더 객체를 생성한다
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// 제목/메시지 설정
		builder.setTitle(getActivity().getString( R.string.dialog_title_delete));
		builder.setMessage(getActivity().getString( R.string.dialog_message_delete_bookmark));

		// 버튼 클릭 이벤트 리스너를 설정한다
		builder.setPositiveButton(
			getActivity().getString(R.string.dialog_button_ok), 
			                      new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which )
				{
					// position is declared final so this later click handler can use it. The
					// cancel button has no listener and only closes the confirmation.
					deleteBookmark(position);
				}
			});
		
		builder.setNegativeButton(
			getActivity().getString(R.string.dialog_button_cancel), null);
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
        super.onActivityCreated(savedInstanceState);
                
        // 북마크 목록 영역을 설정한다.
        
        container = (ViewGroup)view.findViewById(R.id.playerbookmarklistarea);
        if( container != null )
        {
        	// The list is built only when the layout holds the bookmark area. This relies on
        	// onCreateDialog having already set view.
        	listView = new ContentListView(getActivity(), container, 1, this);
        	listView.setChoiceMode(2);
        }
        
		try
		{
			// A SyncException or any other failure while opening the database is logged, and the
			// list then stays empty.
			database = new ContentDatabase(getActivity(), "SmartNetsyncDB");	
			if( database != null )
			{
				reloadList();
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
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
        // 액티비티에서 인터페이스를 구현했는지 검사한다.
        try
        {
            // A host that does not implement BookmarkListener fails here with a ClassCastException
            // after the cause is logged.
            listener = (BookmarkListener)activity;
        }
        catch(ClassCastException exception)
        {
		    SyncLogger.logException(getActivity(), "EXCEPTION", exception);
            throw new ClassCastException(TAG+":onAttach + \nmust declation OnCustomDialogEventListener");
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
    	// Use the Builder class for convenient dialog construction
        // LayoutInflater 객체를 얻는다.
        
    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	
    	// 대화상자 객체를 생성한다.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                       
        // 뷰 객체를 생성한다.
        view = inflater.inflate(R.layout.layout_player_bookmark_view, null);
        
        builder.setTitle(R.string.bookmark_list);		                 
                 
        // The view gets 40 pixels of top spacing inside the dialog and none on the other sides.
        builder.setView(view, 0, 40, 0, 0);    
        
        // The cancel handler is empty; the button's default dismissal closes the dialog.
        builder.setNegativeButton(getActivity().getString(R.string.dialog_button_cancel), 
                                  new DialogInterface.OnClickListener()
        {
        	@Override
        	public void onClick(DialogInterface dialog, int id)
        	{
        	}
        });
        
        // background click not dismiss dialog
        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        // Touching outside does not close the dialog, but the back key still can.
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
    	// onClosed fires on every destroy, whether the dialog ended by a tap, by cancel or because
    	// the host went away.
    	listener.onClosed();   	
    	       	
    	super.onDestroy();
    } 
        
}
