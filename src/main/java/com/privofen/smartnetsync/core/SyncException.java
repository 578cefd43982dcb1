/*
 * Checked exception for failures in the core package, with the four usual constructors of
 * Exception.
 */
package com.privofen.smartnetsync.core;

public class SyncException extends Exception {
    public SyncException() {
        super();
    }

    public SyncException(String message) {
        super(message);
    }

    public SyncException(String message, Throwable cause) {
        super(message, cause);
    }

    public SyncException(Throwable cause) {
        super(cause);
    }
}
