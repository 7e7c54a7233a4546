/*
 * Gson target for one entry of pagesInfo. box stays an unparsed JsonElement whose layout the
 * caller decodes, and id becomes 0 when the key is absent.
 */
package com.cyvotra.mylbw.model.docinfo;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

/**
 * One page of a version's doc info file: its page id, label and page box (kept as read).
 */
public class ClientPageInfo {
    @Expose
    private long id;
    @Expose
    private String label;
    @Expose
    private JsonElement box;

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public JsonElement getBox() {
        return box;
    }
}
