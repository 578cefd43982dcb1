/*
 * Adds a text field, starting empty, to a RecordSnapshot built from download metadata.
 */
package com.privofen.smartnetsync.core;

public class ConfigEntry extends RecordSnapshot {
    public String text;

    public ConfigEntry(DownloadMetadata meta) {
        super(meta);
        this.text = "";
    }
}
