/*
 * Binds one row per RecordSnapshot, showing the name of its source content item, a download
 * progress bar, the transferred and total sizes, and a percentage. The percentage is computed once
 * per row from the snapshot's elapsed and total counts, and it feeds both the bar and the text.
 * replaceItems swaps the list by reference. Binding errors are logged rather than thrown.
 */
package com.privofen.smartnetsync.adapter;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privofen.smartnetsync.core.DownloadMetadata;
import com.privofen.smartnetsync.core.RecordSnapshot;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.BaseRecord;
import com.privofen.smartnetsync.util.FileUtils;

import java.util.ArrayList;

// 프로그래스 아이템 파일
class ProgressListAdapter extends ItemListAdapter {
    ArrayList<RecordSnapshot> snapshots = null;
 
    public ProgressListAdapter(Context context, int layoutId, ArrayList<? extends BaseRecord> items) {
        super(context, layoutId);
        // The cast is unchecked, so the list has to hold RecordSnapshot objects.
        snapshots = (ArrayList<RecordSnapshot>)items;
    }

    @Override
    public void replaceItems(ArrayList<? extends BaseRecord> items) {
        snapshots = (ArrayList<RecordSnapshot>)items;
    }
    
    @Override
    public int getCount() {
        return snapshots.size();
    }

    @Override
    public Object getItem(int position) {
        return snapshots.get(position).toString();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // This read happens before the try block, so a bad position or element type throws to the
        // caller.
        final RecordSnapshot item = snapshots.get(position);
        final DownloadMetadata.ContentItem content = item.source;
        
        int percent = 0;
        
        try {
            // A total of 0 leaves percent at 0 instead of dividing by zero. Otherwise the float
            // ratio is truncated: 512 of 2048 gives 25 and 1023 of 1024 gives 99, so 100 appears
            // only once elapsed reaches total.
            if (item.total != 0) {
                percent = (int)(((float)item.elapsed / (float)item.total) * 100.0f);
            }
            
            if (rowView == null) {
                rowView = inflater.inflate(layoutId, parent, false);
            }
            
            // 연결 진행 상태
            LinearLayout connectionView = (LinearLayout) rowView.findViewById(R.id.connection_progress);
            if(connectionView != null) {
                // The connection indicator is hidden on every bind, including on recycled rows.
                connectionView.setVisibility(View.GONE);
            }
            // 컨텐츠 명칭
            TextView titleView = (TextView) rowView.findViewById(R.id.content_name);
            if (titleView != null) {
                titleView.setText(content.getContentName());
            }
            
            // 다운로드 프로그래스
            ProgressBar progressView = (ProgressBar) rowView.findViewById(R.id.download_progress);
            if (progressView != null) {
                // Both branches set the maximum to 100, so the bar uses the same 0 to 100 scale as
                // percent.
                if (item.total == 0) {
                    progressView.setMax(100);
                    progressView.setProgress(0);
                } else {
                    progressView.setMax(100);
                    progressView.setProgress(percent);
                }
            }
            
            // 다운로드 진행상태 바이트 정보
            TextView infoView = (TextView) rowView.findViewById(R.id.download_size1);
            if (infoView != null) {
                infoView.setText(FileUtils.formatSize(item.elapsed) + "/" + FileUtils.formatSize(item.total));
            }
            
            // 다운로드 진행상태 퍼센트 정보
            TextView percentView = (TextView) rowView.findViewById(R.id.download_percent);
            if (percentView != null) {
                percentView.setText(percent + "%");
            }
        } catch (Exception ex) {
            SyncLogger.logException(context, "EXCEPTION", ex);
        }
        return rowView;
    }
}
