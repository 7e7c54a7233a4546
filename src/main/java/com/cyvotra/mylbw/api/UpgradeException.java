/*
 * A checked exception, so callers must handle it; it keeps both a message and the underlying
 * cause.
 */
package com.cyvotra.mylbw.api;

/**
 * A failed upgrade step of the local data store.
 */
public class UpgradeException extends Exception {

    public UpgradeException(String message, Throwable cause) {
        super(message, cause);
    }
}
