package com.privofen.smartnetsync.core;

/**
 * Failure while reading a link, deciphering a value or talking to the servers. It is a
 * SyncException, so callers that handle SyncException handle it too.
 */
public class SchemeException extends SyncException {
    public SchemeException(String message) {
        super(message);
    }

    public SchemeException(Throwable cause) {
        super(cause);
    }
}
