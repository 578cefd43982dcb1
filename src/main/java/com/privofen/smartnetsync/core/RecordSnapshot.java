/*
 * Holds one record's row id, title, source, path, elapsed and total values and status, and
 * duplicates them field by field.
 */
package com.privofen.smartnetsync.core;

import com.privofen.smartnetsync.database.BaseRecord;

/**
 * Record belonging to a DownloadMetadata; clone() returns a copy with the same parent.
 */
public class RecordSnapshot extends BaseRecord {

    @Override
    public Object clone() {
        return copy();
    }

    public RecordSnapshot(DownloadMetadata parent) {
        this.parent = parent;
    }

    /**
     * A shallow copy: source and parent are the same objects in both records, so changes made
     * through one record's source show in the other.
     */
    public RecordSnapshot copy() {
        RecordSnapshot recorder = new RecordSnapshot(parent);
        recorder.contentRowId = contentRowId;
        recorder.title = title;
        recorder.source = source;
        recorder.path = path;
        recorder.elapsed = elapsed;
        recorder.total = total;
        recorder.status = status;
        return recorder;
    }

    public long contentRowId = 0;
    public DownloadMetadata.ContentItem source = null;
    public String title = "";
    public String path = "";
    public long elapsed = 0;
    public long total = 0;
    public int status = 0;
    public DownloadMetadata parent = null;
}
