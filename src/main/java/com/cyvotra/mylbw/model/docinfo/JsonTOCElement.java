/*
 * Gson target for one table-of-contents entry. inners nests entries of the same type and is null
 * when absent.
 */
package com.cyvotra.mylbw.model.docinfo;

import com.google.gson.annotations.Expose;

/**
 * An entry of a version's table of contents with its nested entries.
 */
public class JsonTOCElement {
    @Expose
    private int pageDst;
    @Expose
    private String caption;
    @Expose
    private JsonTOCElement[] inners;
    /**
     * Boxed, so an absent key stays null instead of becoming false.
     */
    @Expose
    private Boolean fromPageStart;

    public int getPageDst() {
        return pageDst;
    }

    public String getCaption() {
        return caption;
    }

    public JsonTOCElement[] getInners() {
        return inners;
    }
}
