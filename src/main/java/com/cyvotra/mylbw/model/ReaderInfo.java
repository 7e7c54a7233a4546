/*
 * A Gson bean with one exposed field; displayName stays null when the stored JSON has no such key.
 */
package com.cyvotra.mylbw.model;

import com.google.gson.annotations.Expose;

/**
 * What the server reports about the logged-in reader; stored as JSON under "reader.info".
 */
public class ReaderInfo {
    /** The name the reader's social-network account shows. */
    @Expose
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
